/*
 * Runs once the login attempts are used up. handleFailure reads the security level from record 4
 * of the "secrets" store, then either writes the current time into record 2 or deletes the whole
 * store, and appends a message saying which happened. The form becomes current at the end of
 * handleFailure, and its Ok command passes "Exit" to mainApp.handle.
 */
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

//this screen shows if the login has failed too many times
public final class LoginFailedScreen extends Form implements CommandListener
    {
    private Main mainApp;
    private Display display;
    private Command okCommand=new Command("Ok",Command.BACK, 1);
    
    //constructor...
    public LoginFailedScreen(Main mainApp,Display display)
        {
        super("Login failed");
        this.mainApp=mainApp;
        this.display=display;
        //set listeners
        this.setCommandListener(this);
        //create commands
        this.addCommand(okCommand);
        }
    
    /**
    * handles a login failure according to the security level.
    */
    public final void handleFailure()
        {
        // A local starting at null, so the finally block can tell whether a store is still open.
        RecordStore store = null;
        // The time in milliseconds is stored as decimal ASCII; for example, a getTime of 123456
        // becomes the six bytes "123456".
        Date date = new Date();//first get the date
        String dateString=Long.toString(date.getTime());//convert to string
        byte[] b;//byte array to later be written to the record store
        //open the store
        try
            {
            // Only the first byte of record 4 is tested. '0', the value SetPasswordScreen writes,
            // takes the lock branch, and any other byte deletes the store.
            store=RecordStore.openRecordStore("secrets",false);
            //check for the security level
            if ((b=store.getRecord(4))[0]=='0')
                {
                //set the timestamp
                b=dateString.getBytes();
                // This replaces record 2 whatever its earlier length; SetPasswordScreen resets it
                // to the single byte '0'.
                store.setRecord(2,b,0,b.length);
                //show some info
                super.append("You have failed to log-in. Secret Keeper will be locked for an hour.");
                }
            else//destroy all data
                {
                //close the record store
                try {store.closeRecordStore();store=null;}
                catch(RecordStoreException rse) {display.setCurrent(new Alert("Error","A critical error has occured - please reinstall the application",null,null));}
                //delete its data
                RecordStore.deleteRecordStore("secrets");
                //show some info
                super.append("You have failed to log-in. All secrets were permanently deleted.");
                }
            }
        catch(RecordStoreException rse) {display.setCurrent(new Alert("Error",rse.getMessage(),null,null));}
        finally{
                // In the delete branch the store was closed and nulled before deleteRecordStore,
                // which RMS refuses while a store is open. This close therefore only runs for the
                // lock branch or after an error.
                try {if (store!=null) {store.closeRecordStore();}}
                catch(RecordStoreException rse) {display.setCurrent(new Alert("Error","A critical error has occured - please reinstall the application",null,null));}
                }
        //now show the screen on the display
        display.setCurrent(this);
        }
    
    //operates according to command pushed
    public final void commandAction(Command c, Displayable d)
        {
        // Ok never leads back to login; it always passes "Exit" to mainApp.
        if (c==okCommand)
            {mainApp.handle("Exit");}
        }
    
    }
