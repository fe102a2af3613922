/*
 * Four LEFT presses move the title cursor to entry 4. OK then stops the game loop, whose thread
 * ends and is cleared.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** Title entry 4 ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitEndsTheMidlet() {
        Play.toTitle();
        Thread loop = Play.game.thread;
        Play.press(Play.LEFT, Play.LEFT, Play.LEFT, Play.LEFT, Play.OK);
        Play.waitFor("the end of the game loop", () -> !loop.isAlive());
        assertNull(Play.game.thread);
    }
}
