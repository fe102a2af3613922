/*
 * Walks map 1 to tile 193 and steps down onto the ending event, then presses OK until the title
 * menu shows. On each press it checks that only the map, a transition or the title is on screen.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** The ending event (type 11) scrolls the credits, then returns to the title. */
public class EndingTest {
    @Test
    public void creditsThenTitle() {
        Play.toMapOne();
        GameScene.encounterChance = 100;
        GameScene.stepCount = 0;
        Play.goTo(193);
        Play.step(Play.DOWN);
        Play.waitFor("the credits", () -> Play.in(GameScene.class, 11));
        Play.paint();
        Play.press(Play.OK);
        assertEquals("keys wait for the end of the scroll", 11, Play.mode());
        while (!Play.in(MenuScene.class, 3)) {
            Play.press(Play.OK);
            Play.sleep(500);
            assertTrue(Play.game.scene instanceof GameScene || Play.game.scene instanceof SceneTransition
                    || Play.in(MenuScene.class, 3));
        }
    }
}
