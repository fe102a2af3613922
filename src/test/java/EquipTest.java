import org.junit.Test;

import static org.junit.Assert.*;

/** 裝備, a tab, an item: it is worn, the stats change by its values, the old one comes off. */
public class EquipTest {
    @Test
    public void wearAndSwapABlade() {
        Play.newGame();
        // The chest at tile 53 holds a second blade.
        Play.openChest();
        PlayerCharacter hero = GameScene.player;
        int attack = hero.attack, magic = hero.magicAttack;

        Play.menu(1);
        assertEquals("the equipment tabs", 17, Play.mode());
        Play.paint();
        Play.press(Play.OK);
        assertEquals("the blades of the hero", 2, hero.filteredItems.size());
        Play.press(Play.OK);
        Character first = (Character) hero.filteredItems.elementAt(0);
        assertSame(first, hero.equipment);
        assertTrue(first.equipped);
        assertEquals(attack + first.attack, hero.attack);
        assertEquals(magic + first.magicAttack, hero.magicAttack);

        Play.press(Play.RIGHT, Play.OK);
        Character second = (Character) hero.filteredItems.elementAt(1);
        assertSame(second, hero.equipment);
        assertFalse("the old blade comes off", first.equipped);
        assertEquals(attack + second.attack, hero.attack);
        assertEquals(magic + second.magicAttack, hero.magicAttack);
        Play.paint();
    }
}
