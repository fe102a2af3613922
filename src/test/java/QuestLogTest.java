/*
 * Opens the quest log on a new game and checks its label. It then sets storyProgress to 4 and
 * reopens the log to see the next quest text.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** 日誌 shows the quest text for the story progress. */
public class QuestLogTest {
    @Test
    public void questOfTheProgress() {
        Play.newGame();
        Play.menu(5);
        assertEquals(27, Play.mode());
        assertEquals("progress 0 to 3: the first quest", GameData.questTexts[0], Play.game.gameScene.label);
        Play.paint();
        // Two BACK presses close the log and the menu bar, so that menu can open the log again.
        Play.press(Play.BACK, Play.BACK);
        GameScene.player.storyProgress = 4;
        Play.menu(5);
        assertEquals(GameData.questTexts[1], Play.game.gameScene.label);
    }
}
