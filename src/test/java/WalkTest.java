import org.junit.Test;

import static org.junit.Assert.*;

/** The hero walks tile by tile; walls and event cells block; the camera follows. */
public class WalkTest {
    @Test
    public void walksAndIsBlocked() {
        Play.newGame();
        Play.step(Play.DOWN);
        assertEquals(122, GameScene.player.tileIndex);
        Play.step(Play.LEFT);
        assertEquals(121, GameScene.player.tileIndex);
        Play.step(Play.LEFT);
        assertEquals("the border of the map is a wall", 121, GameScene.player.tileIndex);
        Play.walk(Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN);
        assertEquals(211, GameScene.player.tileIndex);
        assertTrue("the camera scrolls down with the hero", PlayerCharacter.cameraY > 0);
        // Up the column to the opening's cell at (1, 1), which stands in the way.
        Play.walk(Play.UP, Play.UP, Play.UP, Play.UP, Play.UP, Play.UP, Play.UP, Play.UP, Play.UP, Play.UP, Play.UP, Play.UP);
        assertEquals(31, GameScene.player.tileIndex);
    }
}
