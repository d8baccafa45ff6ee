/*
 * Starts Dragon fresh and checks three things. The gauge is already full when the splash screen
 * appears. The six-item main menu follows more than three seconds later. Each of the five
 * high-score records starts as {99, 99} and loads as 9999.
 */
import javax.microedition.lcdui.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartTest extends Phone {

    @Test
    void startLoadsTheGameAndShowsTheSplashThenTheMenu() throws Exception {
        start();
        waitFor(SplashScreen.class);
        long shown = System.currentTimeMillis();
        assertEquals(dragon.gauge.getMaxValue(), dragon.gauge.getValue());
        List menu = waitFor(List.class);
        // Timed from when the splash screen is first seen, so the splash lasts at least this long.
        assertTrue(System.currentTimeMillis() - shown > 3000);
        assertEquals("Dragon", menu.getTitle());
        String[] items = {"New Game", "Level", "High Scores", "Help", "About", "Exit"};
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], menu.getString(i));
        }
        assertEquals(items.length, menu.size());
        for (int level = 1; level <= 5; level++) {
            assertArrayEquals(new byte[] {99, 99}, record(level));
            assertEquals(9999, Dragon.highScores[level - 1]);
        }
    }
}
