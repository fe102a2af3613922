/*
 * Drives the title menu by key presses: entries 2 and 3 open and close, then the sound switch
 * turns the title track on and off. The mode number read after each press tells which screen is
 * up, and the sound checks poll with waitFor.
 */
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.*;

/** On the title: help, about, and the sound switch. */
public class TitleTest {
    @Test
    public void helpAndAboutOpenAndClose() {
        Play.toTitle();
        Play.press(Play.LEFT, Play.LEFT, Play.OK);
        assertEquals("entry 2 opens the introduction", 4, Play.mode());
        Play.paint();
        Play.press(Play.BACK);
        assertEquals(3, Play.mode());
        Play.press(Play.LEFT, Play.OK);
        assertEquals("entry 3 opens the credits", 6, Play.mode());
        Play.paint();
        Play.press(Play.OK);
        assertEquals(3, Play.mode());
        // Back on entry 3: two steps right lead to entry 1, the sound switch.
        Play.press(Play.RIGHT, Play.RIGHT, Play.OK);
        assertEquals(7, Play.mode());
        Play.paint();
        assertFalse("the prompt was answered off", GameRenderer.soundOn);
        Play.press(Play.OK);
        Play.waitFor("the title track", () -> GameRenderer.players[9] != null);
        assertTrue(GameRenderer.soundOn);
        Play.press(Play.LEFT, Play.OK);
        Play.waitFor("sound off", () -> !GameRenderer.soundOn);
        // After sound is switched off the player object stays in place, but its state is no longer
        // STARTED.
        assertNotEquals(Player.STARTED, GameRenderer.players[9].getState());
        Play.press(Play.BACK);
        assertEquals(3, Play.mode());
    }
}
