/*
 * Drives Main under MicroEmulator's headless launcher so tests can work it as a user would. start
 * launches the MIDlet with a file-backed record store. press, select and type then find the
 * current screen's commands, list entries or text fields and feed them to the display's command
 * handling, as soft keys do. current first waits for the display's serial queue to drain, so every
 * helper sees the result of the previous action. record, setRecord, storeExists and removeStore
 * reach the store named secrets directly, so tests can inspect or alter it.
 */
import java.io.File;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the app in MicroEmulator's headless mode, as its host does, and works its screens as a user would.
 */
public final class AppDriver {

  static {
    // This is set in the static block so it holds before Headless.main first touches AWT.
    System.setProperty("java.awt.headless", "true");
    // Placing user.home under target keeps the store file in the build directory, and removeStore
    // resolves the same root.
    System.setProperty("user.home", new File("target/home").getAbsolutePath());
  }

  /** starts Main with the file record store; fresh removes the store first, for a first start */
  public static Main start(boolean fresh) {
    if (fresh) {
      // With the file gone, Main finds no store and takes its first-start path.
      removeStore();
    }
    // The file store keeps records across launches, which restart relies on. The system class
    // loader makes the started Main the same class the tests cast to.
    Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "Main"});
    return (Main) MIDletBridge.getCurrentMIDlet();
  }

  /** removes the store's file, as if it were gone from the phone */
  public static void removeStore() {
    new File(System.getProperty("user.home"), ".microemulator/suite-null/secrets.rs").delete();
  }

  /**
   * This is false once the instance has exited and the bridge no longer holds it as the current
   * MIDlet.
   */
  public static boolean running(Main main) {
    return MIDletBridge.getCurrentMIDlet() == main;
  }

  /** a first start that sets the main password and ends at the main menu */
  public static Main firstStart(String password) {
    Main main = start(true);
    // Ok dismisses the welcome screen, field 0 takes the password, and the second Ok sets it.
    press("Ok");
    type(0, password);
    press("Ok");
    return main;
  }

  private static DisplayAccess access() {
    // The MIDlet is looked up again on each call, so helpers reach the new instance after a
    // restart.
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  /** the screen shown once the display has handled what was asked of it */
  public static Displayable current() {
    final CountDownLatch done = new CountDownLatch(1);
    Display display = access().getDisplay();
    // callSerially runs only after the events already queued, so the count-down marks that earlier
    // actions were handled.
    display.callSerially(new Runnable() { public void run() { done.countDown(); } });
    try {
      // If the 5 seconds run out, await simply returns and the screen is read anyway.
      done.await(5, TimeUnit.SECONDS);
    }
    catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
    return display.getCurrent();
  }

  public static String title() {
    return current().getTitle();
  }

  /** the labels of the current screen's commands */
  public static String commands() {
    String names = "";
    Vector commands = commandsOf(current());
    for (int i = 0; i < commands.size(); i++) {
      // For example, commands Exit and Ok give "[Exit][Ok]". A screen with no commands gives an
      // empty string.
      names += "[" + ((Command) commands.elementAt(i)).getLabel() + "]";
    }
    return names;
  }

  private static Vector commandsOf(Displayable d) {
    try {
      // MIDP has no public way to read a screen's commands, so the emulator's getCommands is
      // reached by reflection and made accessible.
      java.lang.reflect.Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
      getCommands.setAccessible(true);
      return (Vector) getCommands.invoke(d);
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /** hands the current screen's command of this label to it, as its soft key does */
  public static void press(String label) {
    Displayable d = current();
    Vector commands = commandsOf(d);
    for (int i = 0; i < commands.size(); i++) {
      Command c = (Command) commands.elementAt(i);
      // Labels are compared case-sensitively, so "Ok" on a form and "OK" on an alert are different
      // presses.
      if (c.getLabel().equals(label)) {
        // The display access hands the command to the screen's listener, as a key press would.
        access().commandAction(c, d);
        return;
      }
    }
    throw new AssertionError("no command " + label + " on " + d.getTitle() + ": " + commands());
  }

  /** chooses an entry of the current list */
  public static void select(String entry) {
    List list = (List) current();
    for (int i = 0; i < list.size(); i++) {
      if (list.getString(i).equals(entry)) {
        // The entry is selected before SELECT_COMMAND is sent, so a listener that reads the
        // selection sees this entry.
        list.setSelectedIndex(i, true);
        access().commandAction(List.SELECT_COMMAND, list);
        return;
      }
    }
    throw new AssertionError("no entry " + entry + " in " + list.getTitle());
  }

  /** types into the text field at this index of the current form, which hears of it as the user types */
  public static void type(int index, String text) {
    Form form = (Form) current();
    // The cast fails if the item at this index is not a text field.
    TextField field = (TextField) form.get(index);
    field.setString(text);
    // setString does not notify item listeners, so the helper calls itemStateChanged itself on
    // forms that listen to their own items; this is what lets commands switch, for example from
    // [Exit] to [Ok].
    if (form instanceof ItemStateListener) {
      ((ItemStateListener) form).itemStateChanged(field);
    }
  }

  /** the entries of the current list */
  public static String entries() {
    List list = (List) current();
    String all = "";
    for (int i = 0; i < list.size(); i++) {
      all += "[" + list.getString(i) + "]";
    }
    return all;
  }

  /** all the text the current screen shows */
  public static String text() {
    Displayable d = current();
    if (!(d instanceof Form)) {
      // Any screen other than a form is treated as an alert.
      return ((javax.microedition.lcdui.Alert) d).getString();
    }
    Form form = (Form) d;
    String all = "";
    for (int i = 0; i < form.size(); i++) {
      Item item = form.get(i);
      // Labels and texts are joined with no separator, which is why the lock screen reads "try
      // again in04:04". The contents of text fields are not included.
      all += item.getLabel() == null ? "" : item.getLabel();
      if (item instanceof StringItem) {
        all += ((StringItem) item).getText();
      }
    }
    return all;
  }

  public static byte[] record(int id) throws Exception {
    // false means the store is not created, so this throws when the store is missing.
    RecordStore store = RecordStore.openRecordStore("secrets", false);
    try {
      return store.getRecord(id);
    }
    finally {
      // The store is closed in finally, so it is closed even when getRecord throws.
      store.closeRecordStore();
    }
  }

  public static void setRecord(int id, String value) throws Exception {
    RecordStore store = RecordStore.openRecordStore("secrets", false);
    // The length counts characters, which equals the byte count for the digit strings the tests
    // write.
    store.setRecord(id, value.getBytes(), 0, value.length());
    store.closeRecordStore();
  }

  public static boolean storeExists() {
    // listRecordStores returns null when the suite has no stores at all.
    return RecordStore.listRecordStores() != null;
  }
}
