/*
 * Starts a new game and walks from map 0's start through the door onto map 1. There it checks the
 * arrival tile, the facing and that random encounters are on. It then takes the door back and
 * checks the map 0 tile it lands on.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** A door (event type 8) loads the other map and puts the hero on the given tile. */
public class ChangeMapTest {
    @Test
    public void doorsLeadToMapOneAndBack() {
        Play.newGame();
        Play.walk(Play.UP, Play.UP, Play.UP, Play.UP, Play.UP, Play.RIGHT, Play.RIGHT, Play.RIGHT);
        Play.step(Play.RIGHT);
        Play.waitFor("map 1", () -> GameScene.sceneData.mapId == 1 && Play.in(GameScene.class, 0));
        assertEquals(46, GameScene.player.tileIndex);
        assertEquals("facing down", 2, GameScene.player.direction);
        assertTrue("map 1 has random encounters", GameScene.sceneData.map.hasEncounters);
        // Draws one frame on the test thread, so a drawing fault on map 1 fails the test.
        Play.paint();
        GameScene.encounterChance = 100;
        Play.step(Play.UP);
        Play.step(Play.UP);
        // The wait needs both map 0 and walk mode 0, so the tile is read only once the hero stands
        // on the new map.
        Play.waitFor("map 0", () -> GameScene.sceneData.mapId == 0 && Play.in(GameScene.class, 0));
        assertEquals(51, GameScene.player.tileIndex);
    }
}
