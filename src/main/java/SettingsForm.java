/*
 * Lets the user choose between lock and reset for the case labelled as three failed logins, stored
 * as one ASCII byte in record 4 of the "secrets" store. show rebuilds the choice from the stored
 * byte each time and displays the form. Ok writes the chosen byte back and returns to the menu
 * through main.handle("Ok").
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final public class SettingsForm extends Form implements CommandListener {

  private Command okCommand = new Command("Ok", Command.BACK, 1);
  /**
   * Replaced on every show, so commandAction reads the group currently on screen.
   */
  private ChoiceGroup lockChoice = null;
  private Main main;
  private Display display;

  public SettingsForm (Main m, Display d) {
    super("Settings");

    main = m;
    display = d;
    this.setCommandListener(this);
    this.addCommand(okCommand);
  }

  public final void show () {
    RecordStore rs = null;
    byte[] lockDownSetting = null;
    int selected = 0;

    lockChoice = new ChoiceGroup (
            "If you fail to login 3 times, you can:",
            Choice.EXCLUSIVE,
            new String[] {"Lock (default)", "Reset"},
            null);

    //retrieve current setting
    try{
      rs = RecordStore.openRecordStore("secrets", false); //open secrets DB
      // A missing store or record leaves lockDownSetting null, which selects the default Lock.
      lockDownSetting = rs.getRecord (4); //security type setting : default security is "Lock down", not "Erase". "1" - erase / "0" lock for an hour (default)
    }catch(RecordStoreException rse)
    {
    }finally{
      try {
        if (rs != null) { rs.closeRecordStore(); }
      }catch(RecordStoreException rse) {
        display.setCurrent(new Alert("Error", "A critical error has occured - please reinstall the application", null,null));
      }
    }

    // Only '1' selects Reset; any other byte keeps Lock.
    if (lockDownSetting != null &&
        lockDownSetting[0] == '1') {
          selected = 1;
    }
    lockChoice.setSelectedIndex(selected, true); 

    //clear the items of an earlier show
    for (int i=this.size()-1;i>=0;i--) {
      // Deleting from the last index down keeps the remaining indices valid.
      this.delete(i);
    }
    this.append(lockChoice);

    this.append("* Lock - The application will be locked for an hour.");
    this.append("\n* Reset - All your secrets will be erased.");
    display.setCurrent(this);

  }

  public final void commandAction(Command c, Displayable d) {
    if (c == okCommand) {
      // Matches on the display strings, so these must stay equal to the ones given to the
      // ChoiceGroup.
      if (lockChoice.getString(lockChoice.getSelectedIndex()).equals("Reset")) {
        saveLockSetting (1); //erase
      }
      else if (lockChoice.getString(lockChoice.getSelectedIndex()).equals("Lock (default)")) {
        saveLockSetting (0);
      }

      main.handle("Ok");
    }
  }


  /**
   * Writes '0' for lock or '1' for reset as a single byte. setRecord only overwrites an existing
   * record, so record 4 must already exist; otherwise the exception's message is shown.
   */
  private void saveLockSetting (int opt) {
    byte[] setting;
    if (opt == 0) //0 - lock
    {
      setting = new byte[] {'0'};
    }
    else {
    setting = new byte[] {'1'}; //1 - reset
    }

    RecordStore rs = null;
    try{
      rs = RecordStore.openRecordStore("secrets", false); //open secrets DB
      rs.setRecord(4, setting, 0, 1);
    }
    catch(RecordStoreException rse){ //record 4 is the lock down type record
      display.setCurrent(new Alert("Error", rse.getMessage(), null,null));
    }finally{
      try{
        if (rs != null) { rs.closeRecordStore(); }
      }catch(RecordStoreException rse){
        display.setCurrent(new Alert("Error", "A critical error has occured - please reinstall the application", null,null));
      }
    }
  }
}
