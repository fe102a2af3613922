/*
 * Plays a new game into a known state, saves it through the in-game menu, toggles sound, leaves to
 * the title and loads the save. The reloaded hero is then compared with a text snapshot taken just
 * before saving. The two helpers flatten both fighters and every card into one string, so a single
 * equality checks every field they list; a field they leave out is not checked. Play sends the key
 * presses, and the mode numbers asserted after them show which screen each step reaches.
 */
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.*;

/** In the game: 系統 -> 存檔, 音效 and 退出; then continue from the title. */
public class SaveTest {
    /**
     * Joins fourteen int stats with commas, then appends 'k' and the kind for every entry of the
     * skills array, so both the order and the number of skills count.
     */
    static String fighter(Fighter f) {
        StringBuilder b = new StringBuilder();
        for (int v : new int[] {f.hp, f.mp, f.maxHp, f.maxMp, f.attack, f.defense, f.magicAttack, f.magicDefense, f.critRate,
                f.level, f.exp, f.nextExp, f.element, f.evadeRate}) {
            b.append(v).append(',');
        }
        for (Skill k : f.skills) {
            b.append('k').append(k.kind);
        }
        return b.toString();
    }

    /**
     * Order: the hero, its skillCount, the companion, its skillCount, storyProgress, then each
     * card in list order, with attack and magicAttack added for Character cards; it ends with the
     * worn typeId, or -1 when nothing is equipped.
     */
    static String snapshot(PlayerCharacter hero) {
        StringBuilder b = new StringBuilder(fighter(hero)).append(hero.skillCount).append('|')
                .append(fighter(hero.companion)).append(hero.companion.skillCount).append('|').append(hero.storyProgress);
        for (int i = 0; i < hero.items.size(); i++) {
            Card c = (Card) hero.items.elementAt(i);
            b.append('|').append(c.category).append(',').append(c.typeId).append(',').append(c.count).append(',')
                    .append(c.equipped).append(',').append(c.usedSlots).append(',').append(c.slotCapacity).append(',')
                    .append(c.usedSockets).append(',').append(c.socketCapacity).append(',').append(c.level).append(',').append(c.maxLevel);
            if (c instanceof Character) {
                b.append(',').append(((Character) c).attack).append(',').append(((Character) c).magicAttack);
            }
        }
        return b.append("|worn ").append(hero.equipment == null ? -1 : hero.equipment.typeId).toString();
    }

    @Test
    public void saveSoundExitContinue() throws Exception {
        Play.newGame();
        Play.walk(Play.DOWN, Play.RIGHT);
        PlayerCharacter hero = GameScene.player;
        // Each value changed here differs from a fresh game, so a load that dropped any of them
        // would fail the comparison below.
        hero.companion.levelUp();
        hero.hp = 33;
        hero.mp = 21;
        hero.companion.mp = 44;
        hero.money = 1234;
        MapEvent.activeFlags[4] = false;
        MapEvent.savedPositions[7] = 141;
        // Equipping before the snapshot makes the worn typeId part of the saved string.
        hero.equipItem(hero, (short) 0, 0);
        ((Card) hero.items.elementAt(0)).usedSlots = 2;
        ((Card) hero.items.elementAt(0)).usedSockets = 1;
        String saved = snapshot(hero);

        Play.menu(6);
        assertEquals(28, Play.mode());
        Play.press(Play.DOWN, Play.OK);
        assertEquals("the save slots", 7, Play.mode());
        Play.paint();
        Play.press(Play.OK);
        assertEquals(0, Play.mode());
        // Opens the first record store without creating it; record 1 must hold more than one byte.
        RecordStore store = RecordStore.openRecordStore(RecordStore.listRecordStores()[0], false);
        assertTrue("slot 1 holds the game", store.getRecordSize(1) > 1);
        store.closeRecordStore();

        // 音效: on plays the map's track, off stops it.
        Play.menu(6);
        Play.press(Play.OK);
        assertEquals(31, Play.mode());
        Play.press(Play.OK);
        // Polled with waitFor because the player may not exist yet when the key press returns.
        Play.waitFor("the track", () -> GameRenderer.players[5] != null);
        assertTrue(GameRenderer.soundOn);
        Play.press(Play.DOWN, Play.OK);
        Play.waitFor("silence", () -> !GameRenderer.soundOn);

        // 退出 goes back to the title.
        Play.press(Play.BACK);
        Play.press(Play.DOWN, Play.DOWN, Play.OK);
        Play.waitFor("the title", () -> Play.in(MenuScene.class, 3));

        // Continue: entry 0 (the title still marks entry 1, the new-game choice), slot 1, choice 0.
        Play.press(Play.RIGHT, Play.OK, Play.OK, Play.OK);
        Play.waitFor("the saved game", () -> Play.in(GameScene.class, 0));
        hero = GameScene.player;
        assertEquals(0, GameScene.sceneData.mapId);
        // Down then right from the starting cell 107 gives 107 + 15 + 1 = 123, since rows are 15
        // cells wide.
        assertEquals(123, hero.tileIndex);
        assertEquals(33, hero.hp);
        assertEquals(21, hero.mp);
        // maxHp is still 70 because the hero never levelled.
        assertEquals(70, hero.maxHp);
        assertEquals(44, hero.companion.mp);
        assertEquals(1234, hero.money);
        assertEquals("every field of both fighters and every card", saved, snapshot(hero));
        assertFalse(MapEvent.activeFlags[4]);
        assertEquals(141, MapEvent.savedPositions[7]);
    }
}
