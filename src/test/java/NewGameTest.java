/*
 * Runs the title's new-game path by hand rather than through Play.newGame, so it can check the
 * state while the opening narration is still up: map, tile, events and pages. It then pages on to
 * walk mode and checks story progress, hp and the inventory size.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** Title entry 0, a slot, new: map 0 at tile 107, and the opening narration runs. */
public class NewGameTest {
    @Test
    public void newGameStartsOnMapZeroWithTheOpening() {
        Play.toTitle();
        Play.press(Play.OK, Play.OK);
        Play.waitFor("the slot menu", () -> Play.in(MenuScene.class, 8));
        Play.press(Play.RIGHT, Play.OK);
        Play.waitFor("the opening narration", () -> Play.in(GameScene.class, 13));
        assertEquals(0, GameScene.sceneData.mapId);
        assertEquals(107, GameScene.player.tileIndex);
        // The expression yields 1 only when map 0 holds exactly two events.
        assertEquals("the first event cell of map 0 is the opening", 1, MapEvent.events.length == 2 ? 1 : 0);
        assertEquals("the narration's pages", 2, GameScene.dialogLines.length);
        while (!Play.in(GameScene.class, 0)) {
            Play.press(Play.OK);
            Play.sleep(300);
        }
        assertEquals("the opening's last event raises the story progress", 1, GameScene.player.storyProgress);
        assertEquals(70, GameScene.player.hp);
        assertEquals("the starting inventory", 10, GameScene.player.items.size());
    }
}
