import org.junit.Test;

import static org.junit.Assert.*;

/** Walking into an event cell runs its list: a dialog with a portrait, then a story scene. */
public class TalkTest {
    @Test
    public void dialogAndStoryScene() {
        Play.newGame();
        Play.walk(Play.UP, Play.UP, Play.UP, Play.UP, Play.RIGHT);
        Play.step(Play.RIGHT);
        Play.waitFor("the teacher's dialog", () -> Play.in(GameScene.class, 4));
        assertEquals("the speaker of the first page", "童淵", GameScene.dialogLines[0][0]);
        assertNotNull("the speaker has a portrait", Game.portraits[2]);
        Play.paint();
        while (!Play.in(GameScene.class, 0)) {
            Play.press(Play.OK);
            Play.sleep(300);
        }
        assertEquals(48, GameScene.player.tileIndex);

        // The scene at tile 124: a caption, a soldier who appears and walks, a camera pan and a
        // scripted walk of the hero; then the story moves on.
        Play.walk(Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN);
        short cameraX = PlayerCharacter.cameraX;
        Play.step(Play.RIGHT);
        Play.waitFor("the caption", () -> Play.in(GameScene.class, 12));
        assertEquals("村外傳來一陣喧嘩。", GameScene.dialogLines[0][0]);
        Play.paint();
        Play.press(Play.OK);
        Play.waitFor("the end of the scene", () -> Play.in(GameScene.class, 0));
        assertEquals("the soldier was placed on 142 and walked left", 141, MapEvent.savedPositions[7]);
        assertEquals("the hero walked one tile up", 108, GameScene.player.tileIndex);
        assertTrue("the hero is shown again", PlayerCharacter.visible);
        assertEquals("the hero's stand-in", 0, GameScene.sceneData.map.npcs[GameScene.sceneData.map.npcs.length - 1].pointIndex);
        assertEquals("the camera panned right", cameraX + 40, PlayerCharacter.cameraX);
        assertEquals("story progress", 2, GameScene.player.storyProgress);
    }
}
