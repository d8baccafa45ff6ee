/*
 * These tests drive one Dragon, started once in startDragon, so every test shares its screens, its
 * in-memory high-score store and its static scores. Each test therefore first reaches the main
 * menu or a new game through Phone's helpers. Moves are made as key presses, so the canvas handles
 * them as it handles a user's. Fields are read, and the private methods loadHighScore and
 * calcMoveScore are called, by reflection.
 */
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The game's jobs and rules, played in one running Dragon. */
class GameTest extends Phone {

    /**
     * Runs once for the class; menu() gets past the splash screen, so the first test begins on the
     * main menu.
     */
    @BeforeAll
    static void startDragon() {
        start();
        menu();
    }

    /**
     * Draws each board row as one character per cell: -1 gives '#', 1 gives 'K', and any other
     * value gives '.'. Rows are joined by '/', so the row {-1, 1, 0} draws as "#K.".
     */
    static String picture(BattlefieldCanvas canvas) {
        StringBuilder picture = new StringBuilder();
        for (byte[] row : board(canvas)) {
            picture.append('/');
            for (byte cell : row) {
                picture.append(cell == -1 ? '#' : cell == 1 ? 'K' : '.');
            }
        }
        // Drops the '/' written before the first row.
        return picture.substring(1);
    }

    /**
     * Field.get hands back the canvas's own array, so later reads see the moves made since.
     */
    static byte[][] board(BattlefieldCanvas canvas) {
        return (byte[][]) get(canvas, "board");
    }

    /**
     * Besides waiting for the alert, checks that the first entry of gameMenu2 reads "Last View",
     * which is how the tests expect the menu to look after a game.
     */
    static Alert endOfGame() {
        Alert alert = waitFor(Alert.class);
        assertEquals("Last View", ((List) get(dragon, "gameMenu2")).getString(0));
        return alert;
    }

    @Test
    void eachLevelLaysOutItsBoard() {
        // Seven rows of nine cells, row 0 at the top. Only columns 3 to 5 are open in rows 0, 1, 5
        // and 6. The dragon's cell (4, 0) draws as '.'.
        String[] levels = {
            "###...###/###KKK###/KKKKKKKKK/KKKKKKKKK/KKKKKKKKK/###KKK###/###KKK###",
            "###...###/###...###/........./KKKKKKKKK/KKKKKKKKK/###KKK###/###KKK###",
            "###...###/###...###/K.......K/K.......K/KKKKKKKKK/###KKK###/###KKK###",
            "###...###/###...###/........./........./KKKKKKKKK/###KKK###/###KKK###",
            "###...###/###...###/........./........./.KKKKKKK./###KKK###/###KKK###"};
        // These counts equal the 'K's above; level 1 has 3 + 27 + 6 = 36 knights.
        int[] knights = {36, 24, 19, 15, 13};
        for (int level = 1; level <= 5; level++) {
            BattlefieldCanvas canvas = newGame(level);
            assertEquals(levels[level - 1], picture(canvas), "level " + level);
            assertEquals(knights[level - 1], ((Byte) get(canvas, "numberOfKnightsLeft")).intValue());
        }
    }

    @Test
    void aKnightMovesToAnAdjacentEmptyCell() {
        BattlefieldCanvas canvas = newGame(4);
        // Both the game-action codes and the number keys move the cursor; 5 pressed on another
        // knight changes the selection rather than moving.
        key(canvas.getKeyCode(Canvas.DOWN));
        key(canvas.getKeyCode(Canvas.FIRE)); // selects the knight at (4, 4)
        key(Canvas.KEY_NUM6);
        key(Canvas.KEY_NUM5); // selects the knight at (5, 4) instead
        key(Canvas.KEY_NUM2);
        key(Canvas.KEY_NUM5); // moves it to (5, 3)
        // The board is indexed [y][x], so board[3][5] is cell (5, 3).
        assertEquals(1, board(canvas)[3][5]);
        assertEquals(0, board(canvas)[4][5]);
        assertEquals(1, board(canvas)[4][4]);
        assertEquals(1, get(canvas, "turns"));
    }

    @Test
    void refusedMovesLeaveTheBoardAndTheCursorInTheCross() {
        BattlefieldCanvas canvas = newGame(1);
        String before = picture(canvas);
        // On level 1, (4, 1) and (3, 1) are knights, so 5 on (3, 1) only changes the selection,
        // and no move counts as a turn.
        go(canvas, 4, 1);
        key(Canvas.KEY_NUM5);
        go(canvas, 4, 0);
        key(Canvas.KEY_NUM5); // the dragon's cell
        go(canvas, 3, 1);
        key(Canvas.KEY_NUM5);
        go(canvas, 5, 0);
        key(Canvas.KEY_NUM5); // two cells away
        assertEquals(before, picture(canvas));
        assertEquals(0, get(canvas, "turns"));
        // From (5, 0), the keys 6, 3 and 9 all point off the cross, and the cursor does not move.
        key(Canvas.KEY_NUM6);
        key(Canvas.KEY_NUM3);
        key(Canvas.KEY_NUM9);
        assertEquals((byte) 5, get(canvas, "cursorX"));
        assertEquals((byte) 0, get(canvas, "cursorY"));
    }

    @Test
    void theDragonStepsOrJumpsOverAKnightAndKillsIt() {
        BattlefieldCanvas canvas = newGame(5);
        // The dragon steps diagonally from (4, 0) to (5, 1). The next move puts a knight at (4,
        // 2), and the dragon jumps over it to (3, 3). The knight count then drops from 13 to 12.
        play(canvas, 2, 4, 3, 3);
        assertEquals((byte) 5, get(canvas, "dragonX"));
        assertEquals((byte) 1, get(canvas, "dragonY"));
        play(canvas, 3, 3, 4, 2);
        assertEquals((byte) 3, get(canvas, "dragonX"));
        assertEquals((byte) 3, get(canvas, "dragonY"));
        assertEquals(0, board(canvas)[2][4]);
        assertEquals((byte) 12, get(canvas, "numberOfKnightsLeft"));
        int cell = (Integer) get(canvas, "cell");
        // The drawing position is checked as the cell index 3 times the cell size plus 2 pixels.
        assertEquals(3 * cell + 2, get(canvas, "printDragonAtX"));
        assertEquals(3 * cell + 2, get(canvas, "printDragonAtY"));
    }

    @Test
    void theDragonScoresJumpsOverEmptyCellsAndBlockedMoves() throws Exception {
        BattlefieldCanvas canvas = newGame(5);
        // The board is an untouched level 5 with the dragon at (4, 0). For example, (1, 4) holds a
        // knight and (0, 4) is empty, which gives the first case.
        Method score = BattlefieldCanvas.class.getDeclaredMethod("calcMoveScore", byte.class, byte.class, byte.class, byte.class);
        score.setAccessible(true);
        int[][] moves = { // from x, y, to x, y, score
            {2, 4, 0, 4, 10}, // over a knight onto an empty cell
            {3, 3, 3, 5, 0}, // over a knight onto a knight
            {4, 3, 2, 5, 0}, // over a knight off the cross
            {4, 0, 4, -2, 0}, // off the board
            {4, 0, 4, 2, 2}, // over an empty cell onto an empty cell
            {4, 2, 4, 4, 5}, // over an empty cell onto a knight
            {4, 0, 6, 0, 1}}; // over an empty cell off the cross
        for (int[] m : moves) {
            // invoke boxes the byte result as a Byte, so the expected score is cast to byte to
            // match.
            assertEquals((byte) m[4], score.invoke(canvas, (byte) m[0], (byte) m[1], (byte) m[2], (byte) m[3]));
        }
    }

    @Test
    void aWinBeatingTheRecordStoresItAndOneThatDoesNotLeavesIt() throws Exception {
        // The same three-move win is played twice on level 1. The first run beats the starting
        // 9999 and gives "High Score". The second only equals the stored 3, so it gives "You Won"
        // and leaves the record as it was.
        for (String title : new String[] {"High Score", "You Won"}) {
            BattlefieldCanvas canvas = newGame(1);
            play(canvas, 4, 1, 3, 0);
            play(canvas, 3, 1, 4, 0);
            play(canvas, 4, 2, 4, 1);
            Alert alert = endOfGame();
            assertEquals(title, alert.getTitle());
            assertTrue(alert.getString().contains("3"), alert.getString());
            // Image 0 belongs to a plain win and image 2 to a new record; a loss uses image 1.
            assertSame(Dragon.endgameImages[title.equals("You Won") ? 0 : 2], alert.getImage());
            assertArrayEquals(new byte[] {0, 3}, record(1));
            // Level 1's score is kept both in record 1 and in the static highScores[0].
            assertEquals(3, Dragon.highScores[0]);
        }
    }

    @Test
    void aGameIsLostWhenFewerThanSixKnightsAreLeft() {
        BattlefieldCanvas canvas = newGame(5);
        // Nine level-5 moves that let the dragon take knights until 5 of the 13 are left.
        int[][] moves = {{2, 4, 3, 3}, {3, 3, 4, 2}, {1, 4, 2, 3}, {3, 4, 2, 3}, {4, 4, 4, 3}, {5, 4, 4, 3},
                         {3, 5, 3, 4}, {4, 5, 3, 4}, {5, 5, 4, 4}};
        for (int[] m : moves) {
            play(canvas, m[0], m[1], m[2], m[3]);
        }
        Alert alert = endOfGame();
        assertEquals("You Lost", alert.getTitle());
        assertSame(Dragon.endgameImages[1], alert.getImage());
        assertEquals((byte) 5, get(canvas, "numberOfKnightsLeft"));
    }

    @Test
    void backLeavesTheBoardAndContinueResumesIt() {
        BattlefieldCanvas canvas = newGame(4);
        // Level 4: moves the knight at (3, 4) up one cell, so the dragon's turn begins.
        go(canvas, 3, 4);
        key(Canvas.KEY_NUM5);
        key(Canvas.KEY_NUM2); // the dragon starts its one second wait
        key(Canvas.KEY_NUM5);
        // Back leaves the board mid-turn, and the menu then offers Continue as its first item.
        back();
        List menu = menu();
        assertEquals("Continue", menu.getString(0));
        // Waits longer than the dragon's one-second wait; dragonsTurn still being true shows the
        // move does not go on while the board is hidden.
        sleep(1500);
        assertTrue((Boolean) get(canvas, "dragonsTurn")); // the animation waits
        choose("Continue");
        // Continue must bring back the same canvas object, not a new game.
        assertSame(canvas, waitFor(BattlefieldCanvas.class));
        waitUntil(() -> !(Boolean) get(canvas, "dragonsTurn"));
        go(canvas, 4, 4);
        key(Canvas.KEY_NUM5);
        key(Canvas.KEY_NUM2);
        key(Canvas.KEY_NUM5);
        // Holds the canvas's monitor for the whole hide-and-show span; the dragon's turn must
        // still end afterwards.
        synchronized (canvas) { // hidden and shown again while the dragon's move looks for a pause
            canvas.hideNotify();
            sleep(1500);
            canvas.showNotify();
        }
        waitUntil(() -> !(Boolean) get(canvas, "dragonsTurn"));
    }

    @Test
    void highScoresListTheRecordStoreAsReadAtStart() throws Exception {
        RecordStore store = RecordStore.openRecordStore("highScores", false);
        // Record 2 is level 2; after the reload it should read as 42 turns.
        store.setRecord(2, new byte[] {0, 42}, 0, 2);
        store.closeRecordStore();
        Method load = Dragon.class.getDeclaredMethod("loadHighScore");
        load.setAccessible(true);
        load.invoke(dragon); // as the next start reads it
        List menu = menu();
        choose("High Scores");
        Alert alert = waitFor(Alert.class);
        assertEquals("High Scores:", alert.getTitle());
        String[] lines = alert.getString().split("\n");
        // One line per level, so lines[1] is level 2 and lines[4] is level 5.
        assertEquals(5, lines.length);
        assertEquals("level 2 : 42 turns", lines[1]);
        assertEquals("level 5 : 9999 turns", lines[4]);
        // The alert goes away on its own, and the screen returns to the same menu instance.
        waitUntil(() -> current() == menu);
        store = RecordStore.openRecordStore("highScores", false);
        store.addRecord(new byte[] {0, 7}, 0, 2); // a sixth record: the store is broken and made anew
        store.closeRecordStore();
        load.invoke(dragon);
        store = RecordStore.openRecordStore("highScores", false);
        // After the rebuild the store has five records again, and level 2 is back to 9999.
        assertEquals(5, store.getNumRecords());
        store.closeRecordStore();
        assertEquals(9999, Dragon.highScores[1]);
        Common phone = (Common) MIDletBridge.getMicroEmulator();
        RecordStoreManager stores = phone.getRecordStoreManager();
        // A manager whose every call throws RecordStoreFullException, so opening the store fails.
        // The test passes only if loadHighScore does not throw.
        phone.setRecordStoreManager((RecordStoreManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {RecordStoreManager.class}, (proxy, method, args) -> {
                    throw new RecordStoreFullException();
                }));
        try {
            load.invoke(dragon); // the store can't be opened: the start goes on
        } finally {
            // Puts the in-memory store back, because later tests in the same JVM read it.
            phone.setRecordStoreManager(stores);
        }
    }

    @Test
    void helpShowsTheRulesAndBackReturnsToTheMenu() {
        List menu = menu();
        choose("Help");
        Form help = waitFor(Form.class);
        assertEquals("Dragon Help", help.getTitle());
        assertTrue(((StringItem) help.get(0)).getText().startsWith("In this game you should capture the dragon."));
        back();
        // Back must return to the very menu object that was shown before Help.
        waitUntil(() -> current() == menu);
    }

    @Test
    void aboutShowsTheSuitesVersionVendorAndUrl() {
        List menu = menu();
        choose("About");
        Form about = waitFor(Form.class);
        assertEquals("About Dragon", about.getTitle());
        String text = ((StringItem) about.get(0)).getText();
        assertTrue(text.startsWith("Dragon, version 1.0.0\nCopyright 2002 Northwind Games Co."), text);
        assertTrue(text.contains("Developed by Northwind Games Co. http://www.northwindgames.example/dragon."), text);
        back();
        // Back must return to the very menu object that was shown before About.
        waitUntil(() -> current() == menu);
    }

    @Test
    void thePhonePausesTheGameAndStartShowsItAgain() throws Exception {
        BattlefieldCanvas canvas = newGame(4);
        // Pausing sets the canvas's pause flag and keeps the canvas as the MIDlet's
        // currentDisplayable.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue((Boolean) get(canvas, "pause"));
        assertSame(canvas, dragon.currentDisplayable);
        access().setCurrent(new Form("Incoming call")); // the phone's own screen in the meantime
        waitFor(Form.class);
        // startApp must show the canvas again from currentDisplayable, even though another screen
        // was current in between.
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(canvas, waitFor(BattlefieldCanvas.class));
    }
}
