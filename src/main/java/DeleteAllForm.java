/*
 * Confirmation screen that removes the whole "secrets" record store on Yes and then ends the app
 * through main.handle("Exit"). No returns to the screen given at construction or, when that is
 * null, to the main menu.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final public class DeleteAllForm extends Form implements CommandListener {

  private Command yesCommand = new Command("Yes", Command.ITEM, 0);
  private Command noCommand = new Command("No", Command.BACK, 1);
  private Main main;
  private Display display;
  private Displayable returnTo;

  public DeleteAllForm(Main m, Display d, Displayable returnScreen) {
    super("Delete All");
    this.append("WARNING: this will delete all your secrets permanently and exit the application. Are you sure ?");

    main = m;
    display = d;
    returnTo = returnScreen;

    this.addCommand(noCommand);
    this.addCommand(yesCommand);

    this.setCommandListener(this);
  }

  public final void commandAction(Command c, Displayable d) {
    if (c == yesCommand) {
      try {
        RecordStore.deleteRecordStore("secrets");
      }
      catch (RecordStoreException rse) {
        display.setCurrent(new Alert("Error",  "Cannot delete the database", null, null));
      }
      // Runs even when the deletion failed, so Yes always ends the app.
      main.handle("Exit");
    }
    else if (c == noCommand) {
      // Main builds this form with a null return screen, so from there No goes through "Ok" to the
      // menu.
      if (returnTo != null) {
        display.setCurrent (returnTo);
      }
      else {
        main.handle("Ok");
      }
    }
  }
}
