/*
 * Shows one decrypted label and its secret. show opens a SecretMenu with this form as its
 * SecretScreen, and loadSecret appends both decoded parts for the chosen record. Ok returns to a
 * fresh SecretMenu and clears the items, so the next load starts empty.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final public class ViewSecretForm extends Form implements CommandListener, SecretScreen {

  private Command okCommand = new Command("Ok", Command.ITEM, 1);
  private Display display;
  private Main main;

  public ViewSecretForm(Display display, Main main) {
    super("Your Secret");
    this.display = display;
    this.main = main;

    this.addCommand(okCommand);
    this.setCommandListener(this);
  }

  public final void show () { display.setCurrent(new SecretMenu(main, display, this)); }

  public final void commandAction(Command c, Displayable d) {
    if (c == okCommand) {
      display.setCurrent(new SecretMenu(main, display, this));
      // Clearing is needed here because loadSecret only appends.
      for (int i=this.size()-1;i>=0;i--) {
        this.delete(i);
      }
    }
  }

  public final void loadSecret (int index) {
      String text = null;
      String secret = null;
      RecordStore rs = null;
      try{
        rs = RecordStore.openRecordStore("secrets", false); //open secrets DB
        text = SecretCodec.decodeLabel (rs.getRecord(index), display, main); //the decode will show an error if it fails
        // The record is read again because Cipher.decrypt overwrites the array it is given, so
        // decodeValue needs bytes that have not been decrypted yet.
        secret = SecretCodec.decodeValue (rs.getRecord(index), display, main); //the decode will show an error if it fails
      }catch(RecordStoreException rse){
        display.setCurrent(new Alert("Error", "Cannot read data source", null,null));
      }
      finally{
        try{
          if (rs != null) { rs.closeRecordStore(); }
        }catch(RecordStoreException rse){
          display.setCurrent(new Alert("Error", "A critical error has occured - please reinstall the application", null,null));
        }
        // Runs on every path, so the form is shown even when it stays empty.
        display.setCurrent(this);
      }

      //display on the screen
      if (text != null && secret != null) {
        this.append("The secret '" + text + "' Is:");
        this.append ("\n" + secret);
      }
  }
}
