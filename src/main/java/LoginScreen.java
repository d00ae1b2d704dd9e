/*
 * Detects first run by trying to open the "secrets" store without creating it, then asks either
 * for the main password or for an Ok that leads to SetPasswordScreen. initialize must be called
 * once after construction, because the constructor adds no items or commands. A typed password is
 * checked against record 1; on a match it goes to mainApp.setMainPassword and "Ok" goes to
 * mainApp.handle. Each wrong password lowers attemptsLeft, and the third one hands over to
 * LoginFailedScreen.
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
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

//the login screen used in order to authenticate users
public final class LoginScreen extends Form implements CommandListener, ItemStateListener
    {
    private Main mainApp;
    private Display display;
    private Command okCommand=new Command("Ok",Command.BACK, 1),exitCommand=new Command("Exit",Command.BACK, 1);
    private TextField passwordField;
    private boolean firstRun;
    private RecordStore store;
    /**
     * Counts down from 3 and lives only in this object, so a new LoginScreen starts at 3 again.
     */
    private int attemptsLeft;
    
    //constructor... create a login screen
    public LoginScreen(Main mainApp, Display display)
        {
        super("Log in");
        attemptsLeft=3;
        this.mainApp=mainApp;
        this.display=display;
        //set listeners
        this.setCommandListener(this);
        this.setItemStateListener(this);
        }
    
    //called from the main app to initialize the screen
    public final void initialize()
        {
        //open a record store for reading and check if first run
        try
            {
            // Without create, opening throws RecordStoreNotFoundException when no store exists,
            // which marks first run; the store is closed at once because only its existence
            // matters here.
            store=RecordStore.openRecordStore("secrets", false);
            store.closeRecordStore();
            //show a password text field
            passwordField=new TextField("Enter your password:","",50,TextField.ANY);
            this.append(passwordField);
            //create the commands
            this.updateCommands(false);
            firstRun=false;
            }
        //record store was not found...a new record store is created when password is set.
        catch (RecordStoreNotFoundException rsnfe)
            {
            // This handler sits before the general RecordStoreException one because
            // RecordStoreNotFoundException is its subclass; in the other order the code would not
            // compile.
            this.append("Hello and welcome to Secret Keeper.");
            this.append("\nSince this is the first time you are using this program, you need to set your main password.");
            // On first run no password field is added, so itemStateChanged never enables Ok and it
            // is shown here at once.
            this.updateCommands(true);
            firstRun=true;
            }
        //some other error
        catch (RecordStoreException re)
            {this.append("There has been a critical error. please re-install the application");}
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
    
    //check that the password is correct
    private boolean verifyPassword()
        {
        // Starts false, so any path that never reaches the comparison counts as a wrong password.
        boolean verified=false;
        try
            {
            //open the store
            store=RecordStore.openRecordStore("secrets",false);
            //get the main password
            String pass="";
            // SetPasswordScreen stores the password encrypted with itself as key, so the check
            // passes when decrypting with the typed text gives back that same text. If decryption
            // throws, pass stays empty, which never matches because Ok is only offered for a
            // non-empty field.
            try {pass=Cipher.decrypt(store.getRecord(1),passwordField.getString(),display);}
            catch(Exception e) {display.setCurrent(new Alert("Error","There has been a formatting error. your device does not support the proper format.",null,null));}
            //close the record store
            store.closeRecordStore();
            //check if the passwords are equal or not
            if (pass.compareTo(passwordField.getString())!=0)
                {verified=false;}
            else
                {verified=true;}
            }
        catch (RecordStoreException e) 
            {display.setCurrent(new Alert("Error","There has been a critical error. please re-install the application",null,null));}
        return verified;
        }
    
    //operates according to the command used
    public final void commandAction(Command c, Displayable d)
        {
        //ok command was pressed...login
        if (c==okCommand)
            {
            if (firstRun)
                {
                //show the set password screen
                SetPasswordScreen pass=new SetPasswordScreen(mainApp,display,true);
                // A new screen with mandatory true is made each time, so its Exit passes "Exit" to
                // mainApp instead of coming back here.
                display.setCurrent(pass);
                }
            else
                {
                //verifying password
                if (this.verifyPassword())
                    {
                    //show the main menu
                    mainApp.setMainPassword(passwordField.getString());
                    //make sure field is clean
                    passwordField.setString("");
                    // The password is handed to mainApp before the field is cleared, and the
                    // command is reset by hand because setString does not fire itemStateChanged.
                    this.updateCommands(false);
                    mainApp.handle("Ok");
                    }
                else
                    {
                    //make sure field is clean
                    passwordField.setString("");
                    this.updateCommands(false);
                    //show alert
                    display.setCurrent(new Alert("Incorrect","The password is incorrect. you have "+(attemptsLeft-1)+" more attempts.",null,null));
                    //count the failed attempt
                    attemptsLeft--;
                    // The alert shows attemptsLeft-1 before the decrement, so the counts agree.
                    // The first failure from 3 reads "2 more attempts" and leaves 2, and the third
                    // failure reaches 0 here.
                    if (attemptsLeft==0)
                        {
                        // handleFailure makes its own form current, replacing the alert just
                        // shown.
                        LoginFailedScreen failedScreen=new LoginFailedScreen(mainApp,display);
                        failedScreen.handleFailure();
                        }
                    }
                }
            }
        //exit command pushed...exit the application
        if (c==exitCommand)
            {mainApp.handle("Exit");}
        }
    
    }
