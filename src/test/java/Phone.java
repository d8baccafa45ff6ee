import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Starts Dragon in MicroEmulator without a window (one MIDlet a JVM) and uses it as a phone's user does. */
class Phone {
    /**
     * The one Dragon of this JVM, set by start().
     */
    static Dragon dragon;

    static void start() {
        // "memory" keeps record stores in memory, so each JVM starts with none; the system class
        // loader makes Dragon the same class these tests cast to and read.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Dragon",
                                    "--propertiesjad", "src/main/jad/Dragon.jad"});
        dragon = (Dragon) MIDletBridge.getCurrentMIDlet();
    }

    static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return access().getCurrent();
    }

    static void waitUntil(BooleanSupplier condition) {
        // A 15 s limit, polled every 20 ms, so a stuck screen fails instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            sleep(20);
        }
    }

    static <T> T waitFor(Class<T> type) {
        waitUntil(() -> type.isInstance(current()));
        return type.cast(current());
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the events queued so far have been handled. */
    static void sync() {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events already queued; polling rather than await keeps the
        // 15 s limit.
        Display.getDisplay(dragon).callSerially(done::countDown);
        waitUntil(() -> done.getCount() == 0);
    }

    /** Presses the soft key of the screen's first command (Back, or OK on an alert). */
    static void back() {
        CommandUI command = (CommandUI) access().getCurrentUI().getCommandsUI().elementAt(0);
        access().commandAction(command.getCommand(), current());
    }

    /** Goes back to the main menu from wherever the game is. */
    static List menu() {
        // Each pass handles one screen and looks again, until the main menu is shown.
        waitUntil(() -> {
            Displayable d = current();
            if (d instanceof SplashScreen) {
                // Key 0 leaves the splash screen.
                key(Canvas.KEY_NUM0);
            } else if (d != null && !(d instanceof List) && !access().getCurrentUI().getCommandsUI().isEmpty()) {
                back();
                sync();
            }
            // The title tells the main menu from the level list.
            return current() instanceof List && "Dragon".equals(current().getTitle());
        });
        return (List) current();
    }

    /** Chooses an item of the menu on screen, as the joystick's press does. */
    static void choose(String item) {
        // Waits until a list holding the item is on screen, e.g. after the previous choice.
        waitUntil(() -> current() instanceof List && index((List) current(), item) >= 0);
        List list = (List) current();
        list.setSelectedIndex(index(list, item), true);
        access().commandAction(List.SELECT_COMMAND, list);
        sync();
    }

    static int index(List list, String item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                return i;
            }
        }
        // -1 when absent, which setSelectedIndex would reject.
        return -1;
    }

    static BattlefieldCanvas newGame(int level) {
        menu();
        choose("Level");
        // choose waits for New Game to be listed again after the level is picked.
        choose("Level " + level);
        choose("New Game");
        return waitFor(BattlefieldCanvas.class);
    }

    static void key(int keyCode) {
        access().keyPressed(keyCode);
        access().keyReleased(keyCode);
        // Syncs so that the key's effect is done before the caller reads fields.
        sync();
    }

    /** Moves the cursor with the keypad through the middle of the cross, where every row and column is open. */
    static void go(BattlefieldCanvas board, int x, int y) {
        // The cross: columns 3 to 5 are open in every row, and rows 2 to 4 in every column.
        int cx = ((Byte) get(board, "cursorX")).intValue(), cy = ((Byte) get(board, "cursorY")).intValue();
        // Inside columns 3 to 5 it goes to row 3 first, otherwise to column 4, staying on open
        // cells.
        if (cx >= 3 && cx <= 5) {
            walk(0, 3 - cy);
            cy = 3;
        } else {
            walk(4 - cx, 0);
            cx = 4;
        }
        // e.g. from (0, 2) to (4, 6): right 4 to (4, 2), then down 4.
        if (x >= 3 && x <= 5) {
            walk(x - cx, 0);
            walk(0, y - cy);
        } else {
            walk(0, y - cy);
            walk(x - cx, 0);
        }
    }

    static void walk(int dx, int dy) {
        for (int i = 0; i < Math.abs(dx); i++) {
            key(dx < 0 ? Canvas.KEY_NUM4 : Canvas.KEY_NUM6);
        }
        for (int i = 0; i < Math.abs(dy); i++) {
            key(dy < 0 ? Canvas.KEY_NUM2 : Canvas.KEY_NUM8);
        }
    }

    /** Moves the knight at (x, y) to (toX, toY) and waits for the dragon's reply or the end of the game. */
    static void play(BattlefieldCanvas board, int x, int y, int toX, int toY) {
        go(board, x, y);
        key(Canvas.KEY_NUM5);
        go(board, toX, toY);
        key(Canvas.KEY_NUM5);
        // A game's end replaces the board with an alert, and that too ends the wait.
        waitUntil(() -> !(Boolean) get(board, "dragonsTurn") || !(current() instanceof BattlefieldCanvas));
    }

    static byte[] record(int id) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore("highScores", false);
        byte[] record = store.getRecord(id);
        store.closeRecordStore();
        return record;
    }

    static Object get(Object object, String name) {
        try {
            // Only the object's own class is searched, not its superclasses.
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
