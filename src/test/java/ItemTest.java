/*
 * Opens the item menu on a new game, steps right to the potion and drinks it on the first target.
 * It then checks hp and the potion count.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** 物品, a potion, a target: hp rises (capped) and the potion count drops. */
public class ItemTest {
    @Test
    public void drinkAPotion() {
        Play.newGame();
        PlayerCharacter hero = GameScene.player;
        // From 40, the potion's 50 would give 90, so the expected 70 is the cap.
        hero.hp = 40;
        Play.menu(3);
        assertEquals(9, Play.mode());
        while (hero.currentItem.typeId != 56) {
            Play.press(Play.RIGHT);
        }
        int potions = hero.currentItem.count;
        Play.paint();
        Play.press(Play.OK);
        assertEquals("the target choice", 29, Play.mode());
        Play.press(Play.OK);
        assertEquals("50 hp, capped at the maximum", 70, hero.hp);
        assertEquals(potions - 1, ChestAndShopTest.held(56).count);
    }
}
