/*
 * Wins a random battle on map one by setting every enemy to 1 hp and issuing command 0 on each of
 * the hero's turns. It then checks the victory screen's rewards and the level-up that follows.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** When every enemy is down the rewards are shown and paid, with a level-up when due. */
public class VictoryTest {
    @Test
    public void rewardsAndLevelUp() {
        Play.toMapOne();
        Play.randomBattle();
        for (Enemy e : BattleScreen.enemies) {
            e.hp = 1;
        }
        PlayerCharacter hero = GameScene.player;
        // One exp short of nextExp, so any reward levels the hero.
        hero.exp = hero.nextExp - 1;
        while (Play.awaitTurn() != null) {
            Play.command(0);
            Play.press(Play.OK);
        }
        Play.waitFor("the victory screen", () -> Play.in(BattleScreen.class, 5));
        Play.paint();
        int exp = Enemy.pendingExp;
        int money = Enemy.pendingMoney;
        int drops = Enemy.pendingDrops.length;
        assertTrue(exp > 0 && money > 0);
        // The drops add to four of item 56 already held.
        assertEquals(drops, ChestAndShopTest.held(56).count - 4);
        int companionExp = hero.companion.exp;
        Play.press(Play.OK);
        assertEquals(money, hero.money);
        assertEquals(companionExp + exp / 2, hero.companion.exp);
        assertEquals("the level-up screen", 17, Play.mode());
        assertEquals(2, hero.level);
        Play.paint();
        assertEquals(85, hero.maxHp);
        // With exp 20, the hero gains 10 from nextExp - 1, reaches nextExp + 9, and keeps 9, which
        // is 20 / 2 - 1.
        assertEquals("the surplus exp carries over", exp / 2 - 1, hero.exp);
        // The companion's level-up screen follows when its exp is due too.
        while (!Play.in(GameScene.class, 0)) {
            Play.press(Play.OK);
            Play.sleep(200);
        }
    }
}
