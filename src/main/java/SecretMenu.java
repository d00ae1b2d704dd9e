/*
 * Lets the user pick a stored secret, either from a full list of labels or by typing a label, and
 * then hands the matching record id to SecretScreen.loadSecret. SecretMenu is the two-entry
 * chooser. Its inner SecretList and SearchForm each open the "secrets" record store, decode each
 * record's label with SecretCodec.decodeLabel, and close the store again in a finally block. All
 * three classes share the outer recordStore field, display and main, and both inner screens come
 * back here through onResult("Ok").
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SecretMenu
extends List
implements CommandListener
{
  private Main main;
  private Display display;
  private SecretScreen secretScreen;

  private Command backCommand = new Command("Back", Command.BACK, 1);

  /**
   * Shared by both inner screens, which open it before reading and close it afterwards, so it is
   * opened again on every read rather than kept open between screens.
   */
  private RecordStore recordStore;

  public SecretMenu(Main main, Display display, SecretScreen secretScreen)
  {
    super("Select Secret", List.IMPLICIT);

    this.main = main;
    this.display = display;
    this.secretScreen = secretScreen;

    append("Secret List", null);
    append("Search", null);

    addCommand(backCommand);

    setCommandListener(this);
  }

  public void commandAction(Command command, Displayable currentScreen)
  {
    if (command == SELECT_COMMAND && getSelectedIndex() != -1)
    {
      // The chosen label decides which screen is built. Each screen is created anew, so the list
      // shows the records as they are when chosen and the search field starts empty.
      String action = getString(getSelectedIndex());

      if (getSelectedIndex() != -1)
      {
        if (action.equals("Secret List"))
        {
          SecretList secLst = new SecretList(this);

          display.setCurrent(secLst);
        }
        else if (action.equals("Search"))
        {
          SearchForm sf = new SearchForm(this);

          display.setCurrent(sf);
        }
      }
    }

    if (command == backCommand)
    {
      main.showMenu();

      return;
    }
  }

  /**
   * Callback from the inner screens: only the exact string "Ok" brings this menu back to the
   * front, and any other value leaves the current screen in place.
   */
  public void onResult(String data)
  {
    if (data.equals("Ok"))
    {
      display.setCurrent(this);
    }
  }

  /**
   * Search screen whose Search command appears only while the text field holds something;
   * itemStateChanged turns it on and off.
   */
  public final class SearchForm
  extends Form
  implements CommandListener, ItemStateListener
  {
    private SecretMenu menu;
    private TextField searchField;

    private Command
      searchCommand = new Command("Search", Command.BACK, 1),
      exitCommand = new Command("Exit Search", Command.ITEM, 1);

    public SearchForm(SecretMenu menu)
    {
      super("Secret Search");

      this.menu = menu;

      searchField = new TextField("Enter secret label to search for:", "", 50, TextField.ANY);

      append(searchField);

      addCommand(exitCommand);

      updateSearchCommand(false);

      setCommandListener(this);
      setItemStateListener(this);
    }

    private void updateSearchCommand(boolean relevant)
    {
      if (relevant)
      {
        addCommand(searchCommand);
      }
      else
      {
        removeCommand(searchCommand);
      }
    }

    public void commandAction(Command command, Displayable currentScreen)
    {
      if (command == exitCommand)
      {
        // Going back to the menu also clears the field and hides Search, which leaves this form in
        // its starting state.
        menu.onResult("Ok");

        searchField.setString("");

        updateSearchCommand(false);

        return;
      }

      if (command == backCommand)
      {
        display.setCurrent(this);

        return;
      }

      if (command == searchCommand)
      {
        boolean found = false;

        try
        {
          // Opened with createIfNecessary set to false, so if no secrets have been stored yet the
          // open throws and the catch below shows the read error alert.
          recordStore = RecordStore.openRecordStore("secrets", false);

          int recordId;

          String recordLabel;

          RecordEnumeration enumerator = recordStore.enumerateRecords(null,
            null, false);

          // Two enumerations over the same store, with the same null filter and comparator, are
          // advanced together: one gives the record id and the other the record bytes. This pairs
          // each id with the entry decoded in the same pass of the loop.
          RecordEnumeration idEnumerator = recordStore.enumerateRecords(null,
            null, false);

          while (enumerator.hasNextElement() && found == false)
          {
            recordId = idEnumerator.nextRecordId();

            byte[] entry = enumerator.nextRecord();

            recordLabel = SecretCodec.decodeLabel(entry, display, main);

            if (recordLabel != null)
            {
              // The match ignores case, so typing "bank" finds a record labelled "Bank". The loop
              // stops at the first match, so with duplicate labels the earliest record in
              // enumeration order is loaded.
              if (recordLabel.toLowerCase().compareTo(searchField.getString().
                toLowerCase()) == 0)
              {
                secretScreen.loadSecret(recordId);

                found = true;
              }
            }
          }
        }
        catch (RecordStoreException error)
        {
          display.setCurrent(new Alert("Error",
            "Cannot read data source", null, null));
        }
        finally
        {
          try
          {
            if (recordStore != null)
            {
              recordStore.closeRecordStore();
            }
          }
          catch (RecordStoreException error)
          {
            display.setCurrent(new Alert("Error",
              "A critical error has occured - please reinstall the application", null, null));
          }

          // Runs whether or not an exception occurred, and uses the searched-for text as the
          // alert's title.
          if (found == false)
          {
            display.setCurrent(new Alert(searchField.getString(),
              "No such secret found", null, null));
          }
        }
      }
    }

    public void itemStateChanged(Item item)
    {
      if (item == searchField)
      {
        if (searchField.getString().equals(""))
        {
          updateSearchCommand(false);
        }
        else
        {
          updateSearchCommand(true);
        }
      }
    }
  } // end inner class

  /**
   * List of every label that decodes, built once in the constructor. It declares its own Back
   * command, which hides the outer one inside this class.
   */
  public final class SecretList
  extends List
  implements CommandListener
  {
    private SecretMenu menu;
    private Command backCommand = new Command("Back",
      Command.BACK, 1);

    public SecretList(SecretMenu menu)
    {
      super("Secret List", List.IMPLICIT);

      this.menu = menu;

      try
      {
        recordStore = RecordStore.openRecordStore("secrets", false);

        String recordLabel;

        RecordEnumeration enumerator = recordStore.enumerateRecords(null, null,
          false);

        while (enumerator.hasNextElement())
        {
          byte[] entry = enumerator.nextRecord();

          // Records whose label decodes to null are left out, so the list can be shorter than the
          // store.
          recordLabel = SecretCodec.decodeLabel(entry, display, main);

          if (recordLabel != null)
          {
            append(recordLabel, null);
          }
        }
      }
      catch (RecordStoreException error)
      {
        display.setCurrent(new Alert("Error",
          "Cannot read data source", null, null));
      }
      finally
      {
        try
        {
          if (recordStore != null)
          {
            recordStore.closeRecordStore();
          }
        }
        catch (RecordStoreException error)
        {
          display.setCurrent(new Alert("Error",
            "A critical error has occured - please reinstall the application", null, null));
        }
      }

      addCommand(backCommand);

      setCommandListener(this);
    }

    public void commandAction(Command command, Displayable currentScreen)
    {
      if (command == backCommand)
      {
        menu.onResult("Ok");

        return;
      }

      if (command == SELECT_COMMAND && getSelectedIndex() != -1)
      {
        boolean found = false;

        String action = getString(getSelectedIndex());

        try
        {
          recordStore = RecordStore.openRecordStore("secrets", false);

          int recordId;

          String recordLabel;

          RecordEnumeration enumerator = recordStore.enumerateRecords(null,
            null, false);

          RecordEnumeration idEnumerator = recordStore.enumerateRecords(null,
            null, false);

          while (enumerator.hasNextElement() && found == false)
          {
            recordId = idEnumerator.nextRecordId();

            byte[] entry = enumerator.nextRecord();

            recordLabel = SecretCodec.decodeLabel(entry, display, main);

            if (recordLabel != null)
            {
              // Exact, case-sensitive match on the shown label, using the same paired enumeration
              // as the search; duplicate labels resolve to the first record found.
              if (action.equals(recordLabel))
              {
                secretScreen.loadSecret(recordId);

                found = true;
              }
            }
          }
        }
        catch (RecordStoreException error)
        {
          display.setCurrent(new Alert("Error",
            "Cannot read data source", null, null));
        }
        finally
        {
          try
          {
            if (recordStore != null)
            {
              recordStore.closeRecordStore();
            }
          }
          catch (RecordStoreException error)
          {
            display.setCurrent(new Alert("Error",
              "A critical error has occured - please reinstall the application", null, null));
          }
        }
      }
    }
  } // end inner class
}
