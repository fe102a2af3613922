/*
 * Starts a random battle on map 1 with the enemies at 999 hp and both allies at 1. It attacks
 * until no turn remains, then checks the game-over banner and that OK leads on to the title.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** When the hero's hp reaches 0 the game-over banner shows, then the title. */
public class DefeatTest {
    @Test
    public void gameOverThenTitle() {
        Play.toMapOne();
        Play.randomBattle();
        for (Enemy e : BattleScreen.enemies) {
            e.hp = 999;
        }
        GameScene.player.hp = 1;
        GameScene.player.companion.hp = 1;
        while (Play.awaitTurn() != null) {
            Play.command(0);
            Play.press(Play.OK);
        }
        assertEquals("the game-over banner", 13, Play.mode());
        assertTrue(GameScene.player.hp <= 0);
        Play.paint();
        Play.press(Play.OK);
        Play.waitFor("the title", () -> Play.in(MenuScene.class, 3));
    }
}
