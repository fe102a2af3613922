import org.junit.Test;

import static org.junit.Assert.*;

/** 法術, the companion's heal: it spends mp and the target heals. */
public class MagicTest {
    @Test
    public void companionHealsTheHero() {
        Play.newGame();
        PlayerCharacter hero = GameScene.player;
        hero.hp = 2;
        Play.menu(2);
        assertEquals(10, Play.mode());
        // The hero's one magic, then the companion's first: the heal.
        Play.press(Play.RIGHT);
        assertEquals(1, GameScene.subMode);
        Play.paint();
        Play.press(Play.OK);
        assertEquals("the target choice", 30, Play.mode());
        Play.press(Play.OK);
        assertEquals(2 + 60 + hero.companion.magicAttack, hero.hp);
        assertEquals(50 - 18, hero.companion.mp);
    }
}
