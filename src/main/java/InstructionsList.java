/*
 * Shows an implicit list of three help topics; selecting one builds a fresh text form for that
 * topic and makes it current. Each topic form's Ok command calls onReturn("Ok") on the list, which
 * puts the list back on the display. The list's Back command hands control to mainApp.showMenu.
 * The topic forms keep no state beyond their owner reference.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public final class InstructionsList extends List implements CommandListener
    {
    private Main mainApp;
    private Display display;
    private Command backCommand=new Command("Back",Command.BACK,1);
    
    //contructor...
    public InstructionsList(Main mainApp, Display display)
        {
        // IMPLICIT means choosing an entry itself sends List.SELECT_COMMAND to commandAction, so
        // no separate select command is added.
        super("Instructions",List.IMPLICIT);
        //set the objects
        this.mainApp=mainApp;
        this.display=display;
        // commandAction dispatches on these exact strings, so renaming an entry here needs the
        // same change there or the selection does nothing.
        this.append("Main Password",null);
        this.append("Security Level",null);
        this.append("Usage",null);
        //addcommands
        this.addCommand(backCommand);
        //set listeners
        this.setCommandListener(this);
        }
    
    //operates according to command pushed
    public final void commandAction(Command c, Displayable d)
        {
        // In an implicit list, getSelectedIndex is -1 only when the list is empty, so with the
        // three entries added in the constructor this guard passes on every selection.
        if ((c==List.SELECT_COMMAND)&&(this.getSelectedIndex()!=-1))
            {
            String s=this.getString(this.getSelectedIndex());
            if (this.getSelectedIndex()!=-1)
                {
                if (s.equals("Main Password"))
                    {
                    // A new form is built on every selection instead of being reused, so each
                    // opening starts from the text set in its constructor.
                    MainPasswordForm f=new MainPasswordForm(this);
                    display.setCurrent(f);
                    }
                else if (s.equals("Security Level"))
                    {
                    SecurityLevelForm f=new SecurityLevelForm(this);
                    display.setCurrent(f);
                    }
                else if (s.equals("Usage"))
                    {
                    UsageHelpForm f=new UsageHelpForm(this);
                    display.setCurrent(f);
                    }
                }
            }
        
        // Back is tested apart from the select branch; any given Command matches at most one of
        // the two tests.
        if (c==backCommand)
            {mainApp.showMenu();}
        }
    
    //operates according to the response pushed
    public final void onReturn(String s)
        {
        // Any response other than "Ok" is ignored, and the current screen stays as it is.
        if (s.equals("Ok"))
            {display.setCurrent(this);}
        }
  
    
    //main password instructions
    private final class MainPasswordForm extends Form implements CommandListener
        {
        /**
         * Set from the constructor argument; it is the list whose onReturn runs when Ok is chosen.
         */
        private InstructionsList owner;
        private Command okCommand=new Command("Ok",Command.OK,0);
        
        //constructor...
        public MainPasswordForm(InstructionsList owner)
            {
            super("Instructions");
            super.append("You login with the main password to ensure only you have access to your info.");
            super.append("\nNote that it is recommended to change the main password once in a while.");
            //set owner
            this.owner=owner;
            //addcommands
            this.addCommand(okCommand);
            //set listeners
            this.setCommandListener(this);
            }
        
        //operates according to command pushed
        public final void commandAction(Command c, Displayable d)
            {
            if (c==okCommand)
                {owner.onReturn("Ok");}
            }
        
        }
     
    //security level instructions
    private final class SecurityLevelForm extends Form implements CommandListener
        {
        private InstructionsList owner;
        private Command okCommand;
        
        //constructor...
        public SecurityLevelForm(InstructionsList owner)
            {
            super("Instructions");
            super.append("Secret Recall does not use strong encoding methods, and therefore is more suitable for basic, personal use of sensitive data.");
            // The three-attempt figure in this text matches the attemptsLeft start value in
            // LoginScreen, so changing one makes the other wrong.
            super.append("\nFor your own privacy, once a user fails to login with the main password 3 times, ");
            super.append("\nSecret Keeper destroys all your data to prevent unauthorized access.");
            okCommand=new Command("Ok",Command.OK,0);
            //set owner
            this.owner=owner;
            //addcommands
            this.addCommand(okCommand);
            //set listeners
            this.setCommandListener(this);
            }
        
        //operates according to command pushed
        public final void commandAction(Command c, Displayable d)
            {
            if (c==okCommand)
                {owner.onReturn("Ok");}
            }
        
        }
    
    //usage instructions
    private final class UsageHelpForm extends Form implements CommandListener
        {
        private InstructionsList owner;
        private Command okCommand;
        
        //constructor...
        public UsageHelpForm(InstructionsList owner)
            {
            super("Instructions");
            super.append("You add an item by giving it a label, for example: 'my secret', and then enter the ");
            super.append("\npersonal info you wish to save under that label. the data gets automatically encoded.");
            super.append("\nThen you can access your data using the 'secret list' or 'search' under the 'view' menu.");
            okCommand=new Command("Ok",Command.OK,0);
            //set owner
            this.owner=owner;
            //addcommands
            this.addCommand(okCommand);
            //set listeners
            this.setCommandListener(this);
            }
        
        //operates according to command pushed
        public final void commandAction(Command c, Displayable d)
            {
            // Ok is the only command added to each topic form, so returning to the list is the
            // only way out of a topic screen.
            if (c==okCommand)
                {owner.onReturn("Ok");}
            }
        
        }
    
    }
