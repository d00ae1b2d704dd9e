/*
 * Takes a new main password, either on first run (mandatory true) or as a later change, and writes
 * records 1 to 4 of the "secrets" store. Record 1 holds the password encrypted with itself as key.
 * Records 2 to 4 (lock timestamp, counter, security level) are each reset to the single byte '0',
 * and ids above 4 are secrets. On a change, every secret is decrypted with the old password from
 * mainApp and encrypted with the new one, and only then does mainApp receive the new password.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

//a set password screen that is used in order to set the password for users
public final class SetPasswordScreen extends Form implements CommandListener, ItemStateListener 
    {
    private Main mainApp;
    private Display display;
    private Command okCommand=new Command("Ok",Command.BACK, 1), exitCommand=new Command("Exit",Command.BACK, 1);
    private TextField passwordField;
    /**
     * LoginScreen passes true on first run.
     */
    private boolean mandatory;
    private RecordStore store = null;
    
    //constructor...
    public SetPasswordScreen(Main mainApp, Display display,boolean mandatory)
        {
        super("Set Main Password");
        this.mainApp=mainApp;
        this.display=display;
        this.mandatory=mandatory;//if set, exiting this screen leaves the application
        //create the fields
        passwordField=new TextField("Your main password:","",10,TextField.ANY);
        //append the fields to the screen
        this.append(passwordField);
        // The field above takes at most 10 characters and isValidPassword requires at least 4, so
        // a saved password is 4 to 10 characters long.
        this.append("* Note that the longer and more complicated the password is, the safer your data will be.");
        //create the commands
        this.updateCommands(false);
        //set the listeners
        this.setCommandListener(this);
        this.setItemStateListener(this);
        }
    
    //shows the ok command when b is true, otherwise the exit command
    private void updateCommands(boolean b)
        {
        if (b)
            {
            this.removeCommand(exitCommand);
            this.addCommand(okCommand);
            }
        else
            {
            this.removeCommand(okCommand);
            this.addCommand(exitCommand);
            }
        }
    
    //check if user entered a password
    public final void itemStateChanged(Item item)
        {
        if (item==passwordField)
            {
            if (!passwordField.getString().equals(""))
                {this.updateCommands(true);}
            else
                {this.updateCommands(false);}
            }
        }
    
    //check the password conditions
    private static boolean isValidPassword(String s)
        {
        boolean b=true;
        // Only length is checked: "abc" fails and "abcd" passes, whatever the characters are.
        if (s.length()<4)
            {b=false;}
        return b;
        }
    
    //operates according to commands pushed
    public final void commandAction(Command c, Displayable d)
        {
        //encode the password
        byte[] p = Cipher.encrypt(passwordField.getString(),passwordField.getString(),display);
        ///ok command was pushed
        if (c==okCommand)
            {
            //check if password is valid
            if (isValidPassword(passwordField.getString()))
                {
                // p was built above for every command, Exit included, with the field text as both
                // plaintext and key; verifyPassword in LoginScreen depends on that pairing.
                try
                    {
                    //open a new record store...create if needed
                    //open the store
                    store=RecordStore.openRecordStore("secrets",true);
                    //save the master password and all 3 security items
                    if (store.getNumRecords()!=0)
                        {
                        //these were already set
                        store.setRecord(1, p, 0, p.length);
                        //reset the lock timestamp
                        byte[] lockTime=new byte[1];
                        // setRecord needs ids 1 to 4 to exist already; if any is missing it
                        // throws, and the catch below turns that into the save error alert.
                        lockTime[0]='0';
                        store.setRecord(2, lockTime, 0, lockTime.length);
                        //reset the third item
                        byte[] loginCounter=new byte[1];
                        loginCounter[0]='0';
                        store.setRecord(3, loginCounter, 0, loginCounter.length);
                        //set basic security level
                        byte[] securityLevel=new byte[1];
                        // LoginFailedScreen treats '0' in record 4 as the lock level instead of
                        // deleting the store.
                        securityLevel[0]='0';
                        store.setRecord(4, securityLevel, 0, securityLevel.length);
                        //keep the secrets readable under the new password
                        RecordEnumeration secrets=store.enumerateRecords(null,null,false);
                        while (secrets.hasNextElement())
                            {
                            int id=secrets.nextRecordId();
                            // The enumeration covers every record, so ids 1 to 4 are skipped here
                            // to leave the password and settings untouched.
                            if (id>4)
                                {
                                // The old key comes from mainApp.getMainPassword, which must still
                                // hold the previous password at this point; that is why
                                // setMainPassword is called only after this loop.
                                byte[] secret=Cipher.encrypt(Cipher.decrypt(store.getRecord(id),mainApp.getMainPassword(),display),passwordField.getString(),display);
                                store.setRecord(id, secret, 0, secret.length);
                                }
                            }
                        }
                    else
                        {
                        // On a new store, RMS gives ids starting at 1 in the order records are
                        // added, so these four calls create records 1 to 4, which setRecord and
                        // getRecord address directly elsewhere.
                        store.addRecord(p, 0, p.length);
                        //reset the lock timestamp
                        byte[] lockTime={'0'};
                        store.addRecord(lockTime, 0, lockTime.length);
                        //reset the third item
                        byte[] loginCounter={'0'};
                        store.addRecord(loginCounter, 0, loginCounter.length);
                        //set basic security level
                        byte[] securityLevel={'0'};
                        store.addRecord(securityLevel, 0, securityLevel.length);
                        }
                    mainApp.setMainPassword(passwordField.getString());
                    //make sure the field is clean
                    passwordField.setString("");
                    this.updateCommands(false);
                    //close the record store
                    store.closeRecordStore();
                    // Nulling after the close keeps the finally block from closing the store a
                    // second time.
                    store=null;
                    }
                //delivery exception to screen
                catch (Exception e) 
                    {display.setCurrent(new Alert("Error","Cannot save your password. please re-install the application.",null,null));return;}
                finally {
                    //close the record store
                    try {if (store!=null) {store.closeRecordStore();}}
                    catch(RecordStoreException rse) {display.setCurrent(new Alert("Error","A critical error has occured - please reinstall the application",null,null));}
                    }
                //now show the main menu
                mainApp.handle("Ok");
                }
            //password is not valid...
            else
                {display.setCurrent(new Alert("Invalid","The password needs to have at lease 4 characters or numbers",null,null));}
            }
        //exit command was pressed
        if (c==exitCommand)
            {
            //do we have a password or just an ordinary come-back?
            if (mandatory)
                {mainApp.handle("Exit");}
            else
                {
                //show the main menu
                mainApp.handle("Ok");
                //make sure we keep field clean
                passwordField.setString("");
                // Leaves the field empty with only Exit showing, since setString alone would not
                // trigger the command swap.
                this.updateCommands(false);
                }   
            }
        }
    
    }
