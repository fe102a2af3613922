/*
 * Refines the chest's blade with a stone, then embeds the chest's gem in it. Either outcome
 * passes, and the checks follow from the result text. It then sells every item below type 26 in
 * the shop and reopens the work menu to check that the list is empty.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** 煉化, an item, a stone or a gem: success or failure by its rate; the stone is used up. */
public class RefineTest {
    /**
     * The result text that marks success; any other text is taken as a failure.
     */
    static final String SUCCESS = "煉化成功";

    @Test
    public void refineThenEmbed() {
        Play.newGame();
        Play.openChest();
        PlayerCharacter hero = GameScene.player;

        Play.menu(4);
        assertEquals("the items that can be worked on", 19, Play.mode());
        Character blade = (Character) hero.currentItem;
        assertEquals(0, blade.typeId);
        Play.press(Play.OK);
        assertEquals("the stones and gems for it", 20, Play.mode());
        assertEquals(26, hero.currentItem.typeId);
        Play.press(Play.OK);
        assertEquals("確定嵌入嗎？", 21, Play.mode());
        Play.paint();
        Play.press(Play.OK);
        assertEquals("the result", 22, Play.mode());
        // usedSlots rises to 1 only on success.
        assertEquals(SUCCESS.equals(Play.game.gameScene.pendingText) ? 1 : 0, blade.usedSlots);
        // The stack's count reads one less than the stones held: 1 for the chest's two, 0 once one
        // is used.
        assertEquals("one of the two stones is used up", 0, ChestAndShopTest.held(26).count);
        Play.paint();

        Play.press(Play.OK);
        assertEquals(20, Play.mode());
        while (hero.currentItem.typeId != 29) {
            Play.press(Play.RIGHT);
        }
        EffectSlot gem = (EffectSlot) hero.currentItem;
        int attack = blade.attack;
        // The first OK picks the gem and the second confirms the embed prompt.
        Play.press(Play.OK, Play.OK);
        boolean embedded = SUCCESS.equals(Play.game.gameScene.pendingText);
        assertEquals(embedded ? 1 : 0, blade.usedSockets);
        // A successful embed adds the gem's attack to the blade's.
        assertEquals(attack + (embedded ? gem.attack : 0), blade.attack);
        assertNull("the gem is used up", ChestAndShopTest.held(29));

        // With every item that can be worked on sold, the list is empty: OK does nothing, and keys
        // still reach the game.
        Play.press(Play.OK, Play.BACK, Play.BACK, Play.BACK);
        Play.walk(Play.LEFT, Play.LEFT, Play.LEFT, Play.LEFT);
        Play.waitFor("the shop", () -> Play.in(GameScene.class, 23));
        Play.press(Play.DOWN, Play.OK);
        // Each pass steps past stones and gems (types 26 and up) to the next item below 26. It
        // then sells it with two OK presses, the second answering the prompt that gear sales ask.
        while (hero.items.stream().anyMatch(card -> ((Card) card).typeId < 26)) {
            while (hero.currentItem.typeId > 25) {
                Play.press(Play.RIGHT);
            }
            Play.press(Play.OK, Play.OK);
        }
        Play.press(Play.BACK, Play.BACK);
        Play.menu(4);
        // With nothing left to work on, currentItem is null, so OK must leave mode 19 as it is.
        // BACK then returns to the menu bar, mode 2.
        assertNull(hero.currentItem);
        Play.press(Play.OK);
        assertEquals(19, Play.mode());
        Play.press(Play.BACK);
        assertEquals(2, Play.mode());
    }
}
