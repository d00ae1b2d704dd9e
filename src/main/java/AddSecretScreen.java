/*
 * Collects a label and a secret and appends them as one encoded record to the "secrets" record
 * store, unless some stored record already decodes to the same label. Typing in either field runs
 * itemStateChanged, which swaps the single visible command between Exit and Add. Add first runs
 * labelExists, then encodes through SecretCodec and writes the record; each of these steps opens
 * and closes the store on its own. Both a successful add and Exit clear the fields and pass "Ok"
 * to mainApp.handle.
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

//the add secret screen that enables user to enter a new secret
public final class AddSecretScreen extends Form implements CommandListener, ItemStateListener
    {
    private Main mainApp;
    private Display display;
    /**
     * Both commands are BACK type with equal priority, and updateCommands keeps exactly one of
     * them on the form at a time, so the soft key reads either Add or Exit.
     */
    private Command addSecretCommand = new Command("Add",Command.BACK, 1), exitCommand = new Command("Exit",Command.BACK, 1);
    private TextField labelField,secretField;
    /**
     * Holds whichever store handle labelExists or commandAction opened last; each closes it in a
     * finally block before returning.
     */
    private RecordStore store;
    
    //constructor...
    public AddSecretScreen(Main mainApp, Display display)
        {
        super("Add Secret");
        this.mainApp=mainApp;
        this.display=display;
        //create the fields
        labelField=new TextField("Enter the secret's label:","",50,TextField.ANY);
        secretField=new TextField("Enter the secret:","",50,TextField.ANY);
        //create the commands
        this.updateCommands(false);
        //append them to the form
        this.append(labelField);
        this.append(secretField);
        //set listeners
        this.setCommandListener(this);
        this.setItemStateListener(this);
        }
    
    //shows the add command when b is true, otherwise the exit command
    private void updateCommands(boolean b)
        {
        // In LCDUI, adding a command that is already present and removing one that is absent both
        // do nothing, so repeated calls with the same value are harmless.
        if (b)
            {
            this.removeCommand(exitCommand);
            this.addCommand(addSecretCommand);
            }
        else
            {
            this.removeCommand(addSecretCommand);
            this.addCommand(exitCommand);
            }
        }
    
    //check if both fields are not empty
    public final void itemStateChanged(Item item)
        {
        if ((item==labelField)||(item==secretField))
            {
            // Add appears only when both fields hold text. For example, label "bank" with an empty
            // secret keeps Exit; typing one character into the secret then brings up Add.
            if (labelField.getString().equals("")||secretField.getString().equals(""))
                {this.updateCommands(false);}
            else
                {this.updateCommands(true);}
            }
        }
    
    //check if the label entered already exists
    private boolean labelExists(String s)
        {
        // Stays false when the store cannot be opened or read, so after a read error the caller
        // goes on to the save step.
        boolean b=false;
        try {
            //open the store
            store=RecordStore.openRecordStore("secrets",false);
            //read from the record store
            RecordEnumeration recEnum=store.enumerateRecords(null,null,false);
            //go through the records
            String label;
            boolean s_exists=false;
            // With no filter or comparator, records come in no set order; the loop stops at the
            // first record whose decoded label equals s exactly, case included.
            while((recEnum.hasNextElement())&&(!s_exists))
                {
                // Records for which decodeLabel yields null are skipped instead of being compared.
                label=SecretCodec.decodeLabel(recEnum.nextRecord(),display,mainApp);
                 if ((label!=null)&&(label.equals(s)))
                    {s_exists=true;}
                }
            if (s_exists)
                {b = true;}
            else
                {b = false;}
            }
        catch(RecordStoreException rse) {display.setCurrent(new Alert("Error","Cannot read data source",null,null));}
        finally {
            //close the record store
            try {if (store!=null) {store.closeRecordStore();}}
            catch(RecordStoreException rse) {display.setCurrent(new Alert("Error","A critical error has occured - please reinstall the application",null,null));}
            }
        return b;
        }
    
    //operates accoring to the command pushed
    public final void commandAction(Command c,Displayable d)
        {
        //add secret command was pushed
        if (c==addSecretCommand)
            {
            //check if label already exists
            if (!this.labelExists(labelField.getString()))
                {
                //open a record store and save to it
                try {
                    //open the store
                    store=RecordStore.openRecordStore("secrets",false);
                    //write to the record store
                    try {
                        // Encoding and adding share one catch, so a failure in either shows the
                        // format alert and returns before the fields are cleared; the outer
                        // finally still closes the store.
                        byte[] rec = SecretCodec.encode(labelField.getString(),secretField.getString(),display,mainApp);
                        store.addRecord(rec,0,rec.length);    
                        }
                    catch(Exception e) {display.setCurrent(new Alert("Error","There has been a formatting error. your device does not support the proper format.",null,null));return;}
                    //clean fields, this is just good practice
                    labelField.setString("");
                    secretField.setString("");
                    // setString does not notify the item state listener, so the command is reset
                    // to Exit here by hand.
                    this.updateCommands(false);
                    }
                catch(RecordStoreException rse) {display.setCurrent(new Alert("Error","Cannot find saved data - please reinstall the application.",null,null));return;}
                //close record store
                finally {try {if (store!=null) {store.closeRecordStore();}}
                catch(RecordStoreException rse) {display.setCurrent(new Alert("Error","Critical error - please reinstall the application.",null,null));}}
                //now show the main menu
                mainApp.handle("Ok");
                }
            else
                {display.setCurrent(new Alert("Cannot add","This label already exists. please select another label.",null,null));}
            }
        //exit command was pushed
        if (c==exitCommand)
            {
             //clean fields.
            labelField.setString("");
            // Clearing on Exit as well means text typed before leaving does not stay in the
            // fields.
            secretField.setString("");
            this.updateCommands(false);
            //show the main menu
            mainApp.handle("Ok");
            }
        }
    }
