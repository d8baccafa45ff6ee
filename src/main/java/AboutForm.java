/*
 * Shows the given text on a form with a Back command; constructing it makes the form the current
 * screen at once, and Back returns the display to the supplied menu list.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

//This class displays about text.
public class AboutForm extends Form {
    private final Display disp;
    private final List menu;
    private Command backCommand=new Command("Back",Command.BACK,0);

    AboutForm(Display disp, List menu, String text) {
        super("About Dragon");
        this.disp=disp;
        this.menu=menu;
        //Append text
        this.append(text);
        this.addCommand(backCommand);//attach command to form
        // The listener ignores which command fired, so any command on this form switches back to
        // the menu.
        this.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                disp.setCurrent(menu);
            }
        });
        disp.setCurrent(this);//set form as current
    }

}
