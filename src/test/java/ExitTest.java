/*
 * Starts Dragon, picks Exit from the main menu with the list's select command, then waits until
 * the emulator drops the MIDlet and checks that its display field has been cleared.
 */
import javax.microedition.lcdui.List;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

import static org.junit.jupiter.api.Assertions.assertNull;

class ExitTest extends Phone {

    @Test
    void exitEndsTheMidlet() {
        start();
        List menu = menu();
        menu.setSelectedIndex(index(menu, "Exit"), true);
        access().commandAction(List.SELECT_COMMAND, menu);
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() != dragon);
        assertNull(get(dragon, "display"));
    }
}
