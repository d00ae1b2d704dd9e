/*
 * Shows the application's top-level choice list, with an icon for each entry, and forwards the
 * label of whichever entry the user picks to Main.handle, which decides what happens next. The
 * list is implicit, so picking an entry sends SELECT_COMMAND straight to commandAction.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class MainMenu
extends List
implements CommandListener
{
  private Main main;

  public MainMenu(Main main)
  {
    super("Secret Keeper", List.IMPLICIT);

    this.main = main;

    try
    {
      // append menu items
      append("Add Secret",
        Image.createImage("/graphics/add.png"));

      append("View Secret",
        Image.createImage("/graphics/view.png"));

      append("Delete Secret",
        Image.createImage("/graphics/deleteSecret.png"));

      append("Update Secret",
        Image.createImage("/graphics/update.png"));

      append("Instructions",
        Image.createImage("/graphics/info.png"));

      append("Set main pass",
        Image.createImage("/graphics/pass.png"));

      append("Delete all",
        Image.createImage("/graphics/delete.png"));

      append("Settings",
        Image.createImage("/graphics/settings.png"));

      append("About",
        Image.createImage("/graphics/about.png"));

      append("Exit",
        Image.createImage("/graphics/exit.png"));
    }
    catch (IOException error)
    {
    }

    setCommandListener(this);
  }

  public void commandAction(Command command, Displayable currentScreen)
  {
    // The label text itself is passed on, so renaming an appended item also means changing the
    // matching string that Main.handle recognises. The index check skips the case where nothing is
    // selected.
    if (command == SELECT_COMMAND && getSelectedIndex() != -1)
    {
      main.handle(getString(getSelectedIndex()));
    }
  }
} // end main menu class
