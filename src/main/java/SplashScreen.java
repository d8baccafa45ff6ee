/*
 * Shows a centred intro image on a black full-screen canvas, then moves to the given screen after
 * 3.5 seconds or at the first key or pointer press. Whichever comes first cancels the timer
 * through dismiss.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SplashScreen
        extends FullCanvas {
    private Display display;
    private Displayable next;
    private Timer timer = new Timer();
    private int x, y;
    private int width, height;
    private Image img;

    public SplashScreen(Display display, Displayable next) {
        try {
            img = Image.createImage("/intro.png");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        width = getWidth();
        // Centres a 150 by 190 image; a screen width of 176 gives x = 13.
        x = (width-150)/2;
        height = getHeight();
        y = (height-190)/2;
        this.display = display;
        this.next = next;
        display.setCurrent(this);
    }

    /**
     * Dismisses the splash screen on any key press.
     * @param keyCode int
     */
    protected void keyPressed(int keyCode) {
        dismiss();
    }

    protected void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(img,x,y,Graphics.TOP | Graphics.LEFT);
    }

    protected void pointerPressed(int pointerX, int pointerY) {
        dismiss();
    }

    protected void showNotify() {
        // The countdown starts when the canvas becomes visible, not when it is built.
        timer.schedule(new CountDown(this), 3500);
    }

    private void dismiss() {
      // Cancelling the timer stops a countdown that has not yet fired after an early key or
      // pointer dismissal.
      timer.cancel();
      display.setCurrent(next);
    }


    /**
     * Timer task that dismisses the splash screen when the delay runs out.
     */
    private static class CountDown extends TimerTask {
      private final SplashScreen splashScreen;

      private CountDown(SplashScreen splashScreen) {
        this.splashScreen = splashScreen;
      }

      public void run() {
        splashScreen.dismiss();
      }
    }
}
