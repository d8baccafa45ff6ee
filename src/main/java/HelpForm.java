/*
 * Shows the game rules in a form that displays itself as soon as it is built; its Back command
 * returns to the menu it was opened from.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public class HelpForm
        extends Form {

    private final Display disp;
    private final List menu;

    private Command backCommand = new Command("Back", Command.BACK, 0);

    /**
     * Building the form is enough to show it; callers keep no reference to it.
     */
    HelpForm(Display disp, List menu) {
        super("Dragon Help");
        this.disp = disp;
        this.menu = menu;

        append("In this game you should capture the dragon. Surround him with knights so that he could not move. Dragon can kill a knight by jumping over him and landing on the next square. Therefore you should make sure that all knights that are adjacent to dragon have backup behind them!" +
               "\nKnights can move on any unoccupied adjacent cell." +
               "\nMove joystick to the left/right/up/down, select knight with joystick press, afterwards select knight's destination with joystick press.");

        addCommand(backCommand);
        setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                // Any command on this form returns to the menu passed in.
                disp.setCurrent(menu);
            }
        });
        disp.setCurrent(this);
    }

}
