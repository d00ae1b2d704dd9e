/*
 * Builds a fixed About screen with the version and a short description, and hands control back
 * through main.handle("Ok") when the user confirms, which Main maps to showing its menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

final public class AboutForm extends Form implements CommandListener {

  private Main main;
  private Command okCommand = new Command("Ok", Command.OK, 0);
  private String version = "";

  public AboutForm(Main m) {
    super("About");
    main = m;
    version = "1.1";
    this.append("Secret Keeper.\nVersion " + version);
    this.append(
      "\n\n" +
      "Secret Keeper lets you save personal information in your mobile device under a protective password.");
    this.append("\n\n" + "Secret Keeper was written by Jordan Example.\n");
    this.addCommand(okCommand);
    this.setCommandListener(this);
  }

  public final void commandAction(Command c, Displayable d) {
    // Only the Ok command is added to this form, so no other command reaches this listener.
    if (c == okCommand) {
      main.handle("Ok");
    }
  }
}
