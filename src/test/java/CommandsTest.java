/*
 * Plays one random battle on map 1 through each command in turn: attack, magic, item, then flee
 * until the map returns. After each action it checks the enemies' hp, the hero's hp and both
 * allies' mp. enemyHp sums every enemy's hp, so a hit on any one of them lowers it. act first
 * asserts whose turn it is, then picks the command, presses the keys and waits until the action is
 * over.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** Attack, magic (the companion's heal on an ally), item and flee in battle. */
public class CommandsTest {
    static int enemyHp() {
        int sum = 0;
        for (Enemy e : BattleScreen.enemies) {
            sum += e.hp;
        }
        return sum;
    }

    static void act(Fighter who, int command, int... keys) {
        assertEquals(who, Play.awaitTurn());
        Play.command(command);
        Play.press(keys);
        Play.waitFor("the action", () -> Play.battleOver() || Play.mode() == 3 || Play.mode() == 15);
    }

    @Test
    public void attackMagicItemFlee() {
        Play.toMapOne();
        Play.randomBattle();
        // With 500 hp each, no attack or magic ends the battle before the flee step.
        for (Enemy e : BattleScreen.enemies) {
            e.hp = 500;
        }
        PlayerCharacter hero = GameScene.player;
        Companion companion = hero.companion;

        int before = enemyHp();
        act(hero, 0, Play.OK);
        Play.paint();
        assertTrue("the attack hurts an enemy", enemyHp() < before);

        // Hero hp is set low so that the heal's whole amount shows in the sum checked below.
        hero.hp = 2;
        int mp = companion.mp;
        act(companion, 1, Play.OK, Play.OK);
        assertEquals("the first magic of the companion heals 60 + agility", 2 + 60 + companion.magicAttack, hero.hp);
        assertEquals(mp - 18, companion.mp);

        before = enemyHp();
        mp = hero.mp;
        act(hero, 1, Play.OK, Play.OK);
        assertEquals(mp - 10, hero.mp);
        assertTrue("the hero's magic hurts an enemy", enemyHp() < before);

        // From 20, the potion's 50 lands exactly on 70.
        hero.hp = 20;
        int potions = ChestAndShopTest.held(56).count;
        act(companion, 3, Play.OK, Play.OK);
        assertEquals("a potion gives 50 hp", 70, hero.hp);
        assertEquals("and is used up", potions - 1, ChestAndShopTest.held(56).count);

        // Every turn that comes up is refilled to full hp and given command 2. A flee that fails
        // just brings another turn, until the scene leaves BattleScreen.
        while (Play.game.scene instanceof BattleScreen) {
            Fighter who = Play.awaitTurn();
            if (who != null) {
                who.hp = who.maxHp;
                Play.command(2);
            }
            Play.sleep(100);
        }
        Play.waitFor("the map", () -> Play.in(GameScene.class, 0));
        assertNull("fleeing drops the rewards", Enemy.pendingDrops);
    }
}
