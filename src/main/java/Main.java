/*
 * MIDlet entry point that owns every screen and routes between them. startApp picks the lock
 * screen or the login screen from a stored lock-down time, and the screens call handle with a
 * command label to move on. The main password is kept here through setMainPassword and read by
 * SecretCodec to key the cipher. Records 2 and 4 of the "secrets" store hold the lock start time
 * and the lock setting.
 */
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Secret Keeper MIDlet
 * This app lets a user store secrets (any kind of string information) in
 * the user's mobile device under password protection.
 *
 */
public class Main
  extends MIDlet
{
  /**
   * Each screen is created once and reused, so it keeps its state between visits unless it clears
   * itself.
   */
  private Display display = Display.getDisplay(this);
  private MainMenu menu = new MainMenu(this);
  private InstructionsList instructionsForm = new InstructionsList(this, display);
  private DeleteAllForm deleteAllForm = new DeleteAllForm(this, display, null);
  private DeleteSecretForm deleteSecretForm = new DeleteSecretForm(display, this);
  private SetPasswordScreen setPasswordForm = new SetPasswordScreen(this, display, false);
  private AddSecretScreen addSecretForm = new AddSecretScreen(this, display);
  private ViewSecretForm viewSecretForm = new ViewSecretForm(display, this);
  private SettingsForm settingsForm = new SettingsForm(this, display);
  private AboutForm aboutForm = new AboutForm(this);
  private LoginScreen loginForm = new LoginScreen(this, display);
  private UpdateSecretForm updateSecretForm = new UpdateSecretForm(this, display);
  private String mainPassword;

  public Main()
  {
  }

  //MIDlet
  public void startApp () {
    // Runs before any cipher use. The separator is only set up on the unlocked path, the one where
    // secrets can be read.
    Cipher.initCharset();
    long lockDownStart;
    if ((lockDownStart = checkLockDown ()) == -1) {
      SecretCodec.initSeparator ();
      loginForm.initialize ();
      display.setCurrent(loginForm);
    }
    else {
      display.setCurrent (new LockScreen (this, lockDownStart));
    }
  }

  /**
   * Returns the stored lock start in milliseconds while it is less than an hour old, else -1.
   * Example: a start of 1,000,000 locks until 4,600,000 (1,000,000 + 3,600,000).
   */
  public long checkLockDown () {
    String timeString;
    long startTimeInMillis = -1;
    RecordStore rs = null;
    try{
      rs = RecordStore.openRecordStore("secrets", false); //open secrets DB
      // Record 2 holds the start time as decimal digits.
      timeString = new String(rs.getRecord(2));
      startTimeInMillis = Long.parseLong (timeString);
    }
    catch(RecordStoreException rse){ //lock down record index is 2
    }
    finally{
      // A missing store leaves rs null, and the method returns -1. A return in finally also
      // discards any pending exception, so a non-numeric record keeps startTimeInMillis at -1 and
      // ends with -1 too.
      if (rs != null) {
        try{
          rs.closeRecordStore();
        }catch(RecordStoreException rse){
          display.setCurrent(new Alert("Error", "A critical error has occured - please reinstall the application", null,null));
        }
        
        Date now = new Date ();
        if (now.getTime () < startTimeInMillis + (60*60*1000)) {
          return startTimeInMillis;
        }
      }
      //returning here also means no lock down when the record cannot be read
      return -1;
    }
  }
  
  public void pauseApp() {}

  public void destroyApp(boolean param) { notifyDestroyed (); }

  public void setMainPassword(String s) { mainPassword = s; }
  public String getMainPassword() { return mainPassword; }

  public void showMenu() { display.setCurrent(menu); }

  /**
   * Labels must match exactly; an unknown label changes nothing.
   */
  public void handle(String pressed) {
    if (pressed.equals("Add Secret")) {
      display.setCurrent(addSecretForm);
    }
    else if (pressed.equals("View Secret")) {
      viewSecretForm.show();
    }
    else if (pressed.equals("Set main pass")) {
      display.setCurrent(setPasswordForm);
    }
    else if (pressed.equals("Delete Secret")) {
      deleteSecretForm.show();
    }
    else if (pressed.equals("Update Secret")) {
      updateSecretForm.show();
    }
    else if (pressed.equals("Delete all")) {
      display.setCurrent(deleteAllForm);
    }
    else if (pressed.equals("Instructions")) {
      display.setCurrent(instructionsForm);
    }
    else if (pressed.equals("Settings")) {
      settingsForm.show ();
    }
    else if (pressed.equals("About")) {
      display.setCurrent(aboutForm);
    }
    else if (pressed.equals("Exit")) {
      destroyApp(true);
    }
    else if (pressed.equals("Ok")) {
      showMenu();
    }
  }

};
