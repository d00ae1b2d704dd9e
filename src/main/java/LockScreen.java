/*
 * Shows a form that counts down a one-hour lockout after a failed login. The constructor records
 * when the lock began and schedules a CountdownTask on the form's own Timer to run at once and
 * then every second. Each run works out the time left from lockTime, shows it as MM:SS in the
 * message item, and sends "Exit" to Main once the hour has passed. Pressing Ok also sends "Exit"
 * straight away.
 */
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class LockScreen extends Form implements CommandListener {

    public Main mainApp;

    private Command exitCommand = new Command("Ok",Command.BACK,1);

    private StringItem messageItem = new StringItem("Secret Keeper is locked due to a failed login. You can try again in","");

    public CountdownTask countdownTask = new CountdownTask(this);

    public Timer timer = new Timer();

    /**
     * Start of the lock in milliseconds since the epoch, the same scale as Date.getTime(), which
     * the countdown subtracts it from.
     */
    public long lockTime;


    /**
     * Constructor of locking screen
     */
    public LockScreen(Main mainApp, long lockTime) {
        super("Locked");
        this.mainApp = mainApp;
        this.lockTime = lockTime;
        
        append(messageItem);
        
        // Begins countdown
        timer.schedule(countdownTask,0,1000);

        addCommand(exitCommand);
        setCommandListener(this);
    }

    // Event Handlers ---------------------------------------------------------

    /**
     * After pressing the Ok button, the "Exit" action is passed to the Main class
     */
    public final void commandAction(Command command,Displayable displayable) {
        if(command == exitCommand)
            mainApp.handle("Exit");
    }
    
    private static final class CountdownTask extends TimerTask {
        
        /**
         * Back-reference used to read lockTime and to write the outer class's private messageItem,
         * which a nested class may access.
         */
        private final LockScreen lockScreen;

        // 3600000 = 60 * 1000 * 60 = 1 hour

        private CountdownTask(final LockScreen lockScreen) {
            this.lockScreen = lockScreen;
        }

        public final void run() {
            // Exit once the lock time has expired
            Date now = new Date();
            // Time left is 3600000 ms minus the time elapsed since lockTime, so it turns negative
            // only after a full hour.
            if(3600000 - (now.getTime() - lockScreen.lockTime) < 0){
                lockScreen.mainApp.handle("Exit");
            }

            // Display countdown
            long minutes = (3600000 - (now.getTime() - lockScreen.lockTime)) / 60000;
            // Example: 125000 ms elapsed leaves 3475000 ms, so minutes = 57 and seconds = (3475000
            // - 3420000) / 1000 = 55, shown as "57:55".
            long seconds = (3600000 - (now.getTime() - lockScreen.lockTime) - minutes * 60000) / 1000;

            // Formatting string
            String minutesString = new String("");
            String secondsString = new String("");
            // Pads single digits to two places, so 7 becomes "07".
            if(minutes < 10){
                minutesString = new String("0");
            }
            minutesString = minutesString.concat(Long.toString(minutes));
            if(seconds < 10){
                secondsString = new String("0");
            }
            secondsString = secondsString.concat(Long.toString(seconds));

            lockScreen.messageItem.setText(minutesString + ":" + secondsString);
        }
    }
}
