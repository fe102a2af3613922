/*
 * Opens the status screen from the in-game menu of a new game and closes it with two back presses;
 * comparing painted pixel arrays shows the screen is drawn over the map.
 */
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.*;

/** Back, then 屬性 shows the hero's and the companion's stats. */
public class StatusTest {
    @Test
    public void statusScreen() {
        Play.newGame();
        int[] map = Play.paint();
        Play.menu(0);
        assertEquals(8, Play.mode());
        assertFalse("the status screen is drawn over the map", Arrays.equals(map, Play.paint()));
        Play.press(Play.BACK);
        assertEquals(2, Play.mode());
        Play.press(Play.BACK);
        assertEquals(0, Play.mode());
    }
}
