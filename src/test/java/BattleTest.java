import org.junit.Test;

import static org.junit.Assert.*;

/** A random encounter and a scripted battle open the battle scene; enemies take turns. */
public class BattleTest {
    @Test
    public void randomEncounterThenScriptedBattle() {
        Play.toMapOne();
        GameScene.sceneData.oneEnemyOdds = 0;
        Play.randomBattle();
        int n = BattleScreen.enemies.length;
        assertTrue("1 to 3 enemies", n >= 1 && n <= 3);
        assertEquals("the enemies, the hero and the companion take turns", n + 2, BattleScreen.units.size());
        for (Enemy e : BattleScreen.enemies) {
            assertTrue("monsters of map 1", e.nameIndex == 7 || e.nameIndex == 9);
        }
        assertNotNull(Play.awaitTurn());
        Play.paint();
        assertTrue("the enemies acted first", GameScene.player.hp + GameScene.player.companion.hp < 125);
        assertTrue(BattleScreen.canFlee);

        // Every enemy now casts its first magic: the wind-up (frame 7, then 8 at the hit) shows on
        // the caster's own sprite, in whatever slot it stands.
        for (Enemy e : BattleScreen.enemies) {
            e.firstSkillChance = 100;
            e.hp = 500;
        }
        GameScene.player.hp = GameScene.player.maxHp;
        GameScene.player.companion.hp = GameScene.player.companion.maxHp;
        Play.command(0);
        Play.press(Play.OK);
        Play.awaitTurn();
        Play.command(0);
        Play.press(Play.OK);
        Play.waitFor("the second enemy's magic", () -> Play.mode() == 9 && BattleScreen.activeEnemy.unitSlot != 0);
        int frame = BattleScreen.enemyAnims[BattleScreen.activeEnemy.unitSlot].frameIndex;
        assertTrue("frame " + frame, frame == 7 || frame == 8);

        // Win it quickly, then walk to the scripted battle at tile 100.
        for (Enemy e : BattleScreen.enemies) {
            e.hp = 1;
        }
        while (Play.awaitTurn() != null) {
            Play.command(0);
            Play.press(Play.OK);
        }
        while (!Play.in(GameScene.class, 0)) {
            Play.press(Play.OK);
            Play.sleep(200);
        }
        GameScene.encounterChance = 100;
        GameScene.stepCount = 0;
        Play.goTo(85);
        Play.step(Play.DOWN);
        Play.waitFor("the scripted battle", () -> Play.in(BattleScreen.class, 2));
        assertEquals(1, BattleScreen.enemies.length);
        assertEquals("the first boss", 0, BattleScreen.enemies[0].nameIndex);
        assertEquals("a lone enemy stands in the middle", 1, BattleScreen.enemies[0].unitSlot);
        assertFalse("no fleeing from a scripted battle", BattleScreen.canFlee);
    }
}
