import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Runs the MIDlet in MicroEmulator's headless host, as a player would: keys go in through the
 * display, the game's own thread ticks, and the test reads the game's state.
 */
public final class Play {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -6, BACK = -7;

    public static Game game;
    private static DisplayAccess display;

    /** Starts the MIDlet once per test JVM (surefire forks one per test class). */
    public static void start() {
        if (game != null) {
            return;
        }
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--usesystemclassloader", "GameAppBase"});
        waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != null
                && ((GameAppBase) MIDletBridge.getCurrentMIDlet()).gameCanvas != null);
        display = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
        game = ((GameAppBase) MIDletBridge.getCurrentMIDlet()).gameCanvas;
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + (game == null ? ""
                        : ", in " + game.scene.getClass().getName() + " mode " + game.scene.mode));
            }
            sleep(20);
        }
    }

    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** One key press and release, each held for two frames of the game's 40 ms loop. */
    public static void press(int... keys) {
        for (int key : keys) {
            display.keyPressed(key);
            sleep(90);
            display.keyReleased(key);
            sleep(90);
        }
    }

    public static int mode() {
        return game.scene.mode;
    }

    public static boolean in(Class<?> scene, int mode) {
        return scene.isInstance(game.scene) && game.scene.mode == mode;
    }

    /**
     * The sound prompt is up once the transition that loads the title's seven images has ended
     * (mode 9 is set before it starts, and the transition drops keys).
     */
    public static boolean atSoundPrompt() {
        return in(MenuScene.class, 9) && game.imageCount == 7;
    }

    /** From the start of the MIDlet to the title menu, sound off. */
    public static void toTitle() {
        start();
        if (in(MenuScene.class, 3)) {
            return;
        }
        waitFor("the sound prompt", Play::atSoundPrompt);
        press(RIGHT, OK);
        waitFor("the title menu", () -> in(MenuScene.class, 3));
    }

    /** Title entry 0, the first slot, a new game; the opening narration is paged through. */
    public static void newGame() {
        toTitle();
        press(OK, OK);
        waitFor("the slot menu", () -> in(MenuScene.class, 8));
        press(RIGHT, OK);
        waitFor("map 0", () -> in(GameScene.class, 13));
        while (!in(GameScene.class, 0)) {
            press(OK);
            sleep(400);
        }
    }

    /** Walks one tile, or bumps into what stands there, and waits until the hero stands still. */
    public static void step(int direction) {
        short from = GameScene.player.tileIndex;
        press(direction);
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end && mode() == 0
                && !(GameScene.player.frame == 3 && GameScene.player.tileIndex != from)) {
            sleep(20);
        }
        sleep(100);
    }

    /** Walks along a path of directions, one tile each. */
    public static void walk(int... directions) {
        for (int d : directions) {
            step(d);
        }
    }

    /** Opens the in-game menu bar and the given entry (0 status ... 6 system). */
    public static void menu(int entry) {
        press(BACK);
        waitFor("the menu bar", () -> in(GameScene.class, 2));
        while (GameScene.selectedIndex != entry) {
            press(RIGHT);
        }
        press(OK);
    }

    /**
     * Draws one frame of the current scene on the test's thread, so that a drawing fault fails the
     * test, and returns its pixels. The game's loop is held meanwhile: it paints through the same
     * fields.
     */
    public static int[] paint() {
        Thread loop = game.thread;
        game.thread = null;
        waitFor("the frame in progress", () -> !loop.isAlive());
        Image image = Image.createImage(240, 320);
        try {
            display.paint(image.getGraphics());
        } finally {
            game.start();
        }
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        return pixels;
    }

    /** A new game, then through the door of map 0 onto map 1, the map with random encounters. */
    public static void toMapOne() {
        newGame();
        walk(UP, UP, UP, UP, UP, RIGHT, RIGHT, RIGHT);
        step(RIGHT);
        waitFor("map 1", () -> GameScene.sceneData.mapId == 1 && in(GameScene.class, 0));
    }

    /** Walks to and fro on map 1 until a random encounter opens the battle. */
    public static void randomBattle() {
        for (int i = 0; !(game.scene instanceof BattleScreen); i++) {
            if (game.scene instanceof GameScene && mode() == 0) {
                step(i % 2 == 0 ? RIGHT : LEFT);
            }
            sleep(20);
        }
    }

    public static boolean battleOver() {
        return !(game.scene instanceof BattleScreen) || mode() == 5 || mode() == 13;
    }

    /** Waits for the command menu of the hero (tier 0) or the companion (tier 1), or the end. */
    public static Fighter awaitTurn() {
        waitFor("a turn", () -> battleOver() || in(BattleScreen.class, 2));
        return battleOver() ? null : (Fighter) BattleScreen.units.elementAt(BattleScreen.unitIndex);
    }

    /** Picks a command in the menu: 0 attack, 1 magic, 2 flee, 3 item; then confirms it. */
    public static void command(int choice) {
        if (game.battleScreen.menuChoice != choice) {
            press(choice == 0 ? UP : choice == 1 ? LEFT : choice == 2 ? DOWN : RIGHT);
        }
        press(OK);
    }

    /** Walks across, then up or down, to a tile of the current map (the way must be free). */
    public static void goTo(int tile) {
        int width = GameScene.sceneData.map.rowCount;
        while (GameScene.player.tileIndex % width != tile % width) {
            step(GameScene.player.tileIndex % width < tile % width ? RIGHT : LEFT);
        }
        while (GameScene.player.tileIndex != tile) {
            step(GameScene.player.tileIndex < tile ? DOWN : UP);
        }
    }

    /** From the start of map 0 to the chest at tile 53; its events run and it goes. */
    public static void openChest() {
        walk(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, UP, UP, UP);
        step(UP);
        waitFor("the chest", () -> in(GameScene.class, 0) && !MapEvent.activeFlags[4]);
    }
}
