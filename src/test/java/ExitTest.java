import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;

import static org.junit.jupiter.api.Assertions.assertNull;

class ExitTest extends Phone {

    @Test
    void exitEndsTheMidlet() {
        start();
        List menu = menu();
        menu.setSelectedIndex(index(menu, "Exit"), true);
        access().keyPressed(DeviceFactory.getDevice().getInputMethod().getKeyCode(Canvas.FIRE));
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() != dragon);
        assertNull(get(dragon, "display"));
    }
}
