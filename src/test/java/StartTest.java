import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** Logo, then the sound prompt, then the title menu with its five entries. */
public class StartTest {
    @Test
    public void logoThenSoundPromptThenTitle() throws Exception {
        Play.start();
        assertTrue("the logo shows first", Play.in(MenuScene.class, 0));
        assertNotNull(((MenuScene) Play.game.scene).logo);
        Play.waitFor("the sound prompt", Play::atSoundPrompt);
        assertNotNull("the title art is loaded", Play.game.images[6]);
        Play.press(Play.RIGHT, Play.OK);
        Play.waitFor("the title menu", () -> Play.in(MenuScene.class, 3));
        // Five entries: five steps bring the highlight round to the first again, which opens
        // the slot menu.
        Play.press(Play.LEFT, Play.LEFT, Play.LEFT, Play.LEFT, Play.LEFT, Play.OK);
        assertEquals(5, Play.mode());

        // The platform pauses and resumes the MIDlet: the same game goes on, on one loop.
        Thread loop = Play.game.thread;
        MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).pauseApp();
        MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).startApp();
        assertSame(Play.game, ((GameAppBase) MIDletBridge.getCurrentMIDlet()).gameCanvas);
        Play.waitFor("the earlier loop to end", () -> !loop.isAlive());
        assertEquals(5, Play.mode());
    }
}
