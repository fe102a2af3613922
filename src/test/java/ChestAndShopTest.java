import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.*;

/** A chest gives its items and goes; the shop buys and sells for money. */
public class ChestAndShopTest {
    static Card held(int typeId) {
        Vector items = GameScene.player.items;
        for (int i = 0; i < items.size(); i++) {
            if (((Card) items.elementAt(i)).typeId == typeId) {
                return (Card) items.elementAt(i);
            }
        }
        return null;
    }

    @Test
    public void chestThenShop() {
        Play.newGame();
        Play.openChest();
        assertEquals(68, GameScene.player.tileIndex);
        assertEquals("two refining stones, one stack", 1, held(26).count);
        assertNotNull("a gem", held(29));
        assertNotNull("a blade", held(1));
        Play.step(Play.UP);
        assertEquals("the opened chest is gone", 53, GameScene.player.tileIndex);

        Play.walk(Play.DOWN, Play.LEFT, Play.LEFT, Play.LEFT);
        Play.step(Play.LEFT);
        Play.waitFor("the shop", () -> Play.in(GameScene.class, 23));
        assertEquals(0, GameScene.player.money);
        int count = GameScene.player.items.size();
        Play.press(Play.OK);
        assertEquals("the buy list", 24, Play.mode());
        Play.paint();
        Play.press(Play.OK);
        assertEquals("no money, nothing bought", count, GameScene.player.items.size());

        // Sell the first item, the starting blade (price 60): a quarter is paid.
        Play.press(Play.BACK, Play.DOWN, Play.OK);
        assertEquals("the sell list", 25, Play.mode());
        assertEquals(0, GameScene.player.currentItem.typeId);
        Play.press(Play.OK);
        assertEquals("selling gear asks first", 26, Play.mode());
        Play.paint();
        Play.press(Play.OK);
        assertEquals(15, GameScene.player.money);
        assertNull(held(0));
        assertEquals(count - 1, GameScene.player.items.size());

        // Buy a potion (price 10) with the 15 earned.
        int potions = held(56).count;
        Play.press(Play.BACK, Play.UP, Play.OK);
        Play.press(Play.RIGHT, Play.RIGHT, Play.RIGHT, Play.RIGHT, Play.RIGHT, Play.RIGHT, Play.RIGHT, Play.RIGHT);
        assertEquals(56, GameScene.player.currentItem.typeId);
        Play.press(Play.OK);
        assertEquals(5, GameScene.player.money);
        assertEquals(potions + 1, held(56).count);

        // The sell list shows what a sale pays, a quarter of the price, for a potion too: the
        // one digit 2, not 10. A blank digit is one colour, unlike what lies behind it.
        Play.press(Play.BACK, Play.DOWN, Play.OK);
        while (GameScene.player.currentItem.typeId != 56) {
            Play.press(Play.RIGHT);
        }
        int[] screen = Play.paint();
        int digit = GameRenderer.images[18].getWidth() / 10;
        assertNotEquals(screen[225 * 240 + 87], screen[225 * 240 + 87 + digit]);
    }
}
