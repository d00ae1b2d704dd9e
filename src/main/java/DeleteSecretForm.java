/*
 * Confirms and removes one stored secret. show opens a SecretMenu with this form as its
 * SecretScreen. loadSecret decodes the record's label, fills in the warning text and remembers the
 * record id. Yes deletes that id and No returns to a fresh SecretMenu. The record store is opened
 * and closed around each operation, so no handle is kept between calls.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final public class DeleteSecretForm extends Form implements CommandListener, SecretScreen {
  private Command yesCommand = new Command("Yes", Command.ITEM, 0);
  private Command noCommand = new Command("No", Command.BACK, 1);
  private Display display;
  private Main main;
  /**
   * Record id taken from the last loadSecret that decoded a label; -1 until one does.
   */
  private int secretIndex = -1;

  public DeleteSecretForm(Display d, Main m) {
    super ("Delete ?");
    display = d;
    main = m;

    this.addCommand(noCommand);
    this.addCommand(yesCommand);

    this.setCommandListener(this);
  }

  public final void show () {
    display.setCurrent(new SecretMenu(main, display, this));
  }

  public final void commandAction(Command c, Displayable d) {
    if (c == noCommand) {
      display.setCurrent(new SecretMenu(main, display, this));
    }
    else if (c == yesCommand) {
      
      RecordStore rs = null;
      try {
        rs = RecordStore.openRecordStore("secrets", false); //open secrets DB
        try {
          // A failure here gets its own alert instead of the data-source one, and the store is
          // still closed in finally.
          rs.deleteRecord (secretIndex);
          display.setCurrent(new SecretMenu(main, display, this));
        }
        catch (Exception e) {
          display.setCurrent(new Alert("Error", "Cannot delete your secret.", null, null));
        }
      } catch (RecordStoreException rse) {
        display.setCurrent(new Alert("Error", "Cannot read data source", null,null));
        return;
      } finally {
        try {
          if (rs != null) { rs.closeRecordStore(); }
        } catch (RecordStoreException rse) {
          display.setCurrent(new Alert("Error", "A critical error has occured - please reinstall the application", null,null));
        }
      }
    }
  }

  public final void loadSecret (int index) {
      String text = null;
      RecordStore rs = null;
      try{
        rs = RecordStore.openRecordStore("secrets", false); //open secrets DB
        try {
          text = SecretCodec.decodeLabel (rs.getRecord(index), display, main); //the decode will show an error if it fails
        }
        catch (Exception e) {
          display.setCurrent(new Alert("Error", "There has been a formatting error. your device does not support the proper format.", null,null));
        }
      }
      catch(RecordStoreException rse){
        display.setCurrent(new Alert("Error", "Cannot read data source", null,null));
      }
      finally{
        try{
          if (rs != null) { rs.closeRecordStore(); }
        }catch(RecordStoreException rse){
          display.setCurrent(new Alert("Error", "A critical error has occured - please reinstall the application", null,null));
        }
        // Runs on every path, so this form is shown even when reading failed.
        display.setCurrent(this);
      }

      //display on the screen
      if (text != null) {
        // Deleting from the last index down keeps the remaining indices valid.
        for (int i=this.size()-1;i>=0;i--) {
          this.delete(i);
        }
        this.append("WARNING: this will delete the secret '" + text + "'.");
        this.append ("\nAre you sure ?");
        secretIndex = index;
      }
      
  }
}
