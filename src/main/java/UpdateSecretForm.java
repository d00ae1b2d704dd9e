/*
 * Replaces the secret stored under an existing label. show opens a SecretMenu with this form as
 * its SecretScreen. loadSecret decodes the chosen record's label, puts it into the text field's
 * prompt and remembers the record id. Update re-encodes that label with the new text and
 * overwrites the record in place, and Exit returns to a fresh SecretMenu.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final public class UpdateSecretForm extends Form implements CommandListener, SecretScreen {
  private Command updateCommand = new Command("Update", Command.BACK, 1);
  private Command exitCommand = new Command("Exit", Command.ITEM, 0);
  private Display display;
  private Main main;
  private int secretIndex = -1;
  private TextField secretField = null;
  private String secretLabel = null;

  public UpdateSecretForm(Main m, Display d) {
    super("Update");
    main = m;
    display = d;

    // A single field of up to 50 characters, reused for every load.
    secretField = new TextField("", "", 50, TextField.ANY);
    this.append (secretField);

    this.addCommand(updateCommand);
    this.addCommand(exitCommand);

    this.setCommandListener(this);
  }

  public final void show () {
    display.setCurrent(new SecretMenu(main, display, this));
  }

  public final void commandAction (Command c, Displayable d) {
    if(c == exitCommand) {
      display.setCurrent(new SecretMenu(main, display, this));
    }
    else if (c == updateCommand && !secretField.getString().equals("")) {
      RecordStore rs = null;
      try {

        // Encoding runs before the store is opened, so rs is still null if encoding throws.
        byte[] update = SecretCodec.encode (secretLabel, secretField.getString(), display, main); //if cannot encode, don't write anything

        rs = RecordStore.openRecordStore("secrets", false); //open secrets DB
        // Keeps the same record id, so the label's position in the store does not change.
        rs.setRecord (secretIndex, update, 0, update.length);
        display.setCurrent(new SecretMenu(main, display, this));
      }
      catch (RecordStoreException rse) {
        display.setCurrent(new Alert("Error", "Cannot read data source", null,null), new SecretMenu(main, display, this));
      }
      finally{
        try {
          if (rs != null) { rs.closeRecordStore(); }
        }catch(RecordStoreException rse) {
          display.setCurrent(new Alert("Error", "A critical error has occured - please reinstall the application", null,null));
        }

        //clear vars
        secretLabel = new String ("");
        // Runs on every path, so a failed update also discards the typed text and the label.
        secretField.setString ("");
      }
    }
  }

  public final void loadSecret (int index) {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore("secrets", false); //open secrets DB
      secretLabel = SecretCodec.decodeLabel (rs.getRecord(index), display, main); //the decode will show an error if it fails
    }
    catch (RecordStoreException rse) {
      display.setCurrent(new Alert("Error", "Cannot read data source", null,null));
    }
    finally{
        try {
          if (rs != null) { rs.closeRecordStore(); }
        }catch(RecordStoreException rse) {
          display.setCurrent(new Alert("Error", "A critical error has occured - please reinstall the application", null,null));
        }
        display.setCurrent(this);
        // A label that failed to decode shows as "null" in the prompt, through string
        // concatenation.
        secretField.setLabel ("Set the new secret for label '" + secretLabel + "':");
        // Set on every path, even when reading failed.
        secretIndex = index;
      }
  }
}
