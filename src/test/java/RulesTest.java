/*
 * Checks the game's rule methods by calling them directly on freshly built fighters, enemies,
 * cards and maps, without going through key input. One setup hook starts the game once, and every
 * test then runs against that started game. Several tests set static fields on GameScene, Enemy
 * and MapEvent before calling in, because the rules read and write those shared fields. Random
 * rolls are checked against bounds or over repeated trials rather than for exact values. The last
 * test writes its own binary sprite file beside the compiled classes and reads it back through
 * Sprite.
 */
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** The rules the game rests on: hits and heals, the critical roll, level-ups, refining, the data. */
public class RulesTest {
    /**
     * Runs once, before any test in the class; the tests share whatever static state this start
     * leaves behind.
     */
    @BeforeClass
    public static void host() {
        Play.start();
    }

    /**
     * The id is narrowed to a byte, so ids above 127 would wrap; the tests read the enemy's hp,
     * exp and monsterType right after this call.
     */
    static Enemy enemy(int id) {
        Enemy e = new Enemy();
        e.setMonsterId((byte) id);
        return e;
    }

    @Test
    public void physicalHitsAreScaledByDefenceAndElement() {
        PlayerCharacter hero = new PlayerCharacter();
        hero.initStats();
        Enemy e = enemy(7);
        e.damage = 20;
        e.hitKind = 1;
        // Fifty trials cover the random roll, and each trial starts again from 70 hp so that the
        // loss is that single hit alone.
        for (int i = 0; i < 50; i++) {
            hero.hp = 70;
            hero.act(e);
            int hit = 70 - hero.hp;
            // 20 * roll(90..110) * 100 / (10000 + 75 * 6)
            assertTrue("hit " + hit, hit >= 17 && hit <= 21);
            // hitAmount must record exactly what the hero lost.
            assertEquals(hit, hero.hitAmount);
        }
        // A defender of element 1 hit by element 2 takes 60%; of element 2 hit by 1, 160%.
        hero.element = 1;
        // At 60% the 17.2 to 21.05 range becomes about 10.3 to 12.6, which the 10 to 12 bounds
        // allow.
        e.element = 2;
        hero.hp = 70;
        hero.act(e);
        assertTrue(70 - hero.hp >= 10 && 70 - hero.hp <= 12);
        hero.element = 2;
        e.element = 1;
        hero.hp = 70;
        hero.act(e);
        // At 160% the range becomes about 27.5 to 33.7, and the bounds here are 27 to 33.
        assertTrue(70 - hero.hp >= 27 && 70 - hero.hp <= 33);
        // With zero damage and the hero's element reset to 0, the hit still floors at 1, so 70 hp
        // falls to 69.
        e.damage = 0;
        hero.element = 0;
        hero.hp = 70;
        hero.act(e);
        assertEquals("at least 1", 69, hero.hp);
    }

    @Test
    public void magicHurtsEnemiesAndTheCompanionHealsAllies() {
        PlayerCharacter hero = new PlayerCharacter();
        // The static player is set before initStats and before the companion acts, so any code
        // that reads GameScene.player sees this hero.
        GameScene.player = hero;
        hero.initStats();
        Companion companion = hero.companion;
        // skills[0] is the kind 5 heal; skills[1] below is attack magic.
        companion.currentSkill = companion.skills[0];
        hero.hp = 1;
        companion.strikeEnemy(hero);
        // From 1 hp the heal adds 66, which is 60 plus an agility of 6.
        assertEquals("kind 5 heals 60 + agility", 1 + 66, hero.hp);
        hero.hp = 60;
        companion.strikeEnemy(hero);
        // 60 + 66 would be 126, but the result is held at maxHp, which is 70.
        assertEquals("capped at the maximum", 70, hero.hp);

        Enemy e = enemy(9);
        int hp = e.hp;
        companion.currentSkill = companion.skills[1];
        companion.strikeEnemy(e);
        assertTrue("a companion's attack magic hurts", e.hp < hp);
        hp = e.hp;
        companion.currentSkill = companion.skills[0];
        companion.strikeEnemy(e);
        // The heal skill cast on an enemy still lowers its hp.
        assertTrue("and never heals an enemy", e.hp < hp);

        hero.currentSkill = hero.skills[0];
        // With magicAttack at 0 the computed damage floors at 1, and the skill keeps that value in
        // its long damage field.
        hero.magicAttack = 0;
        hp = e.hp;
        hero.strikeEnemy(e);
        assertEquals("a magic does at least 1", hp - 1, e.hp);
        assertEquals(1L, hero.currentSkill.damage);
    }

    @Test
    public void criticalRollDoublesUpToTheRate() {
        PlayerCharacter hero = new PlayerCharacter();
        hero.attack = 7;
        hero.critRate = 100;
        Enemy e = enemy(9);
        // 999 hp keeps the enemy standing through both hits, so neither attack lands on a fallen
        // enemy.
        e.hp = 999;
        hero.attackEnemy(e);
        // A critRate of 100 always crits, doubling 7 to 14; a rate of 0 never does.
        assertEquals(14, hero.damage);
        hero.critRate = 0;
        hero.attackEnemy(e);
        assertEquals(7, hero.damage);
    }

    @Test
    public void levelUps() {
        PlayerCharacter hero = new PlayerCharacter();
        hero.initStats();
        // 40 exp is enough for one level, and the 10 left over carries into level 2.
        hero.exp = 40;
        hero.levelUp();
        assertEquals(2, hero.level);
        assertEquals(85, hero.maxHp);
        assertEquals(48, hero.maxMp);
        assertEquals(6, hero.attack);
        assertEquals(10, hero.exp);
        assertEquals(36, hero.nextExp);

        Companion companion = hero.companion;
        companion.exp = 33;
        companion.levelUp();
        assertEquals(2, companion.level);
        assertEquals(65, companion.maxHp);
        assertEquals(66, companion.maxMp);
        // A level-up refills the companion's hp to its new maxHp.
        assertEquals(65, companion.hp);
        assertEquals(5, companion.attack);
        assertEquals(0, companion.exp);
        assertEquals(40, companion.nextExp);
        assertEquals(2, companion.skillCount);
        // Three more levels take the companion from rank 2 to rank 5.
        companion.levelUp();
        companion.levelUp();
        companion.levelUp();
        assertEquals("a magic is learnt at rank 5", 3, companion.skillCount);
    }

    @Test
    public void anEnemyPaysOnceWhenItFalls() {
        // These static reward totals persist between tests, so they are cleared first.
        Enemy.pendingDrops = null;
        Enemy.pendingExp = 0;
        Enemy.pendingMoney = 0;
        Enemy e = enemy(9);
        PlayerCharacter hero = new PlayerCharacter();
        // An attack of 100 fells monster 9 with one blow.
        hero.attack = 100;
        hero.attackEnemy(e);
        assertTrue(e.hp <= 0);
        assertNotNull("the victory screen needs the list even without drops", Enemy.pendingDrops);
        assertEquals(e.exp, Enemy.pendingExp);
        // The money paid is taken from the enemy's nextExp field.
        assertEquals(e.nextExp, Enemy.pendingMoney);
        int drops = Enemy.pendingDrops.length;
        // A second attack on the fallen enemy leaves every total and the drop list unchanged.
        hero.attackEnemy(e);
        assertEquals("a fallen enemy pays nothing more", e.exp, Enemy.pendingExp);
        assertEquals(drops, Enemy.pendingDrops.length);
        assertEquals("bosses use their own sprites", 3, enemy(3).monsterType);
        // Monster 28 takes the last index of the sprite table.
        assertEquals(GameData.monsterSprites.length - 1, enemy(28).monsterType);
    }

    @Test
    public void refiningStopsAtTheLimitsAndUsesUpTheStone() {
        PlayerCharacter hero = new PlayerCharacter();
        hero.addItem((byte) 0);
        Card blade = (Card) hero.items.elementAt(0);
        int successes = 0, failures = 0;
        // Up to 200 trials run until both outcomes have been seen; each trial adds one stone at
        // index 1 while the blade stays at index 0.
        for (int i = 0; i < 200 && (successes == 0 || failures == 0); i++) {
            hero.addItem((byte) 26);
            hero.currentItem = (Card) hero.items.elementAt(1);
            hero.targetItem = blade;
            int used = blade.usedSlots, level = blade.level, sockets = blade.socketCapacity;
            String result = hero.enhanceItem();
            assertEquals("the stone is used up either way", 1, hero.items.size());
            // A success either fills one more slot or, once the bar fills, raises the level,
            // empties the bar and adds sockets.
            if (result.equals(RefineTest.SUCCESS)) {
                successes++;
                if (blade.level > level) {
                    assertEquals("a full bar raises the level and the sockets", 0, blade.usedSlots);
                    assertTrue(blade.socketCapacity > sockets);
                } else {
                    assertEquals(used + 1, blade.usedSlots);
                }
            } else {
                failures++;
                assertEquals(used, blade.usedSlots);
            }
            // Setting the level back to 0 keeps the blade below maxLevel, so no trial takes the
            // top-level branch.
            blade.level = 0;
        }
        assertTrue("a 30% stone both succeeds and fails", successes > 0 && failures > 0);

        // At maxLevel the stone is refused and both cards remain.
        blade.level = blade.maxLevel;
        hero.addItem((byte) 26);
        hero.currentItem = (Card) hero.items.elementAt(1);
        assertEquals("已到達最高級", hero.enhanceItem());
        assertEquals("nothing is used at the top level", 2, hero.items.size());

        // Item 29 goes to index 2; with every socket used it is refused and all three cards
        // remain.
        hero.addItem((byte) 29);
        hero.currentItem = (Card) hero.items.elementAt(2);
        blade.usedSockets = blade.socketCapacity;
        assertEquals("無法嵌入更多", hero.enhanceItem());
        assertEquals(3, hero.items.size());
    }

    @Test
    public void eventRecordsAndMapCells() {
        GameScene.player = new PlayerCharacter();
        TileMap map = new TileMap("/map/0.tmx.ff", (short) 0);
        GameScene.sceneData.map = map;
        assertEquals(15, map.rowCount);
        assertEquals(360, map.pixelWidth);
        assertEquals("cells with an event become points, in scan order", 1, map.npcs[0].pointIndex);
        assertEquals(16, map.npcs[0].posIndex);
        assertEquals(6, map.npcs[5].pointIndex);
        assertEquals(1, map.tiles[14][3]);
        assertEquals(0, map.tiles[107][3]);
        assertFalse("map 0 has no random encounters", map.hasEncounters);
        assertTrue(new TileMap("/map/1.tmx.ff", (short) 1).hasEncounters);

        // MapEvent.events is static, so each loadEvents call replaces the previous list, and every
        // check on one list must come before the next load.
        MapEvent door = new MapEvent();
        door.pointIndex = 2;
        door.loadEvents();
        ScriptEvent e = MapEvent.events[0];
        assertEquals(8, e.type);
        assertEquals(1, e.sceneId);
        assertEquals(2, e.param);
        assertEquals(46, e.target);

        MapEvent scene = new MapEvent();
        scene.pointIndex = 6;
        scene.loadEvents();
        // Point 6 loads eleven events and also fills MapEvent.dialogs.
        assertEquals(11, MapEvent.events.length);
        assertEquals("村外傳來一陣喧嘩。", MapEvent.dialogs[0].pages[0][0]);
        e = MapEvent.events[1];
        assertEquals(2, e.type);
        assertEquals(7, e.targetId);
        assertEquals(142, e.value);
        assertEquals(1, e.rangeMin);
        assertEquals(1, e.rangeMax);
        e = MapEvent.events[2];
        assertEquals(3, e.param);
        assertEquals(1, e.moveSteps);
        assertEquals(7, e.targetId);
        e = MapEvent.events[5];
        assertEquals(1, e.direction);
        assertEquals(4, e.delta);
        assertEquals(10, e.counter);
        assertEquals(2, MapEvent.events[10].minValue);

        MapEvent chest = new MapEvent();
        chest.pointIndex = 4;
        chest.loadEvents();
        // Point 4 yields two of item 26; point 22 yields a battle with one of monster 0.
        assertEquals(26, MapEvent.events[0].itemId);
        assertEquals(2, MapEvent.events[0].itemCount);
        MapEvent battle = new MapEvent();
        battle.pointIndex = 22;
        battle.loadEvents();
        assertEquals(0, MapEvent.events[0].monsterId);
        assertEquals(1, MapEvent.events[0].amount);
    }

    @Test
    public void aCompactSpritePaintsThePartOfItsSubFrame() throws Exception {
        // SPRX, compact: two 1x1 regions of a 2x1 sheet, a part for each, one frame whose two
        // sub-frames are pairs (part, 9).
        File file = new File(new File(RulesTest.class.getResource("/Play.class").toURI()).getParent(), "compact.sprite");
        // The file is written into the directory that holds Play.class, so the resource path
        // "/compact.sprite" resolves on the class path.
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeInt(0x53505258);
        out.writeByte(1);
        out.writeInt(2);
        // Region r covers the single pixel at x = r, y = 0.
        for (int r = 0; r < 2; r++) {
            out.writeInt(r);
            out.writeInt(0);
            out.writeInt(1);
            out.writeInt(1);
        }
        out.writeInt(2);
        for (int p = 0; p < 2; p++) {
            for (int v : new int[] {1, 0, p, 0, 0, 0}) {
                out.writeInt(v);
            }
        }
        for (int v : new int[] {1, 2, 0, 0, 9, 1, 9}) {
            out.writeInt(v);
        }
        out.close();
        // The sheet's left pixel is red and its right pixel is blue, so region 1 is the blue one.
        Image sheet = Image.createImage(2, 1);
        Graphics g = sheet.getGraphics();
        g.setColor(0xFF0000);
        g.fillRect(0, 0, 1, 1);
        g.setColor(0x0000FF);
        g.fillRect(1, 0, 1, 1);

        Sprite sprite = new Sprite("/compact.sprite", sheet);
        sprite.setSubFrame(1);
        Image screen = Image.createImage(4, 4);
        // Only sub-frame 1 is drawn, so screen pixel (0, 0) takes the colour of region 1.
        sprite.paint(screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        // The mask drops the alpha byte before the colours are compared.
        assertEquals("part 1, region 1", 0x0000FF, pixel[0] & 0xFFFFFF);
    }
}
