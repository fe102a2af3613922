/*
 * Draws a 240x320 game interface and plays looping MIDI tracks. loadImages and loadSmallImages
 * read two packed resources once into the static images and smallImages arrays, which the draw
 * methods index, so the loaders must run before any drawing. Pictures are often cut from strips: a
 * clip rectangle marks the cell on screen, and the image is drawn at an offset so only the wanted
 * row or column falls inside it. The popups read static state held elsewhere, chiefly
 * GameScene.player and its companion, and draw through the static graphics field or game.graphics,
 * which must be set beforehand. Sound uses a table of twelve players that are created on demand.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Subclasses supply attach, init, the two input handlers and tick, while the drawing helpers here
 * work mostly on static fields, so every instance shares one set of images, one message, one
 * graphics target and one sound table.
 */
public abstract class GameRenderer
{
    /**
     * Copied from Game.screenWidth and Game.screenHeight once, when this class is initialized;
     * later changes to those fields do not reach these copies.
     */
    public static int width = Game.screenWidth;
    public static int height = Game.screenHeight;
    /**
     * Half the width, computed at the same moment; a 240-px screen gives 120, the x that the
     * popups below use as their horizontal center.
     */
    public static int centerX = width / 2;

    /**
     * Frames left for the current message. drawMessage draws and decrements it once per call, so
     * the value a caller sets is the message's lifetime in frames, at most 127 because the field
     * is a byte.
     */
    public static byte messageTimer = 0;
    /**
     * Read only while messageTimer is above zero, so it must hold text whenever the timer is set
     * to a positive value.
     */
    public static StringBuffer message = null;
    /**
     * During the flashing phase of drawMessage the text alternates between textColor and
     * shadowColor each frame; in the last six frames it stays textColor.
     */
    public static int textColor = 0xFFFFFF;
    public static int shadowColor = 0x000000;

    /**
     * Static link to the running game. drawMessage and the popup methods reach game.graphics and
     * the scene's images through it, so it must be assigned before any of them runs.
     */
    public static Game game;

    /**
     * Hands a subclass the game it will work with; each subclass supplies the body.
     */
    public abstract void attach(
            Game game);

    public abstract void init();

    /**
     * Shared drawing target for the static helpers and the popups. drawMenu and drawBottomBar mix
     * it with game.graphics, so both must refer to the same Graphics for a clip set through one to
     * bound draws made through the other.
     */
    public static Graphics graphics;

    /**
     * Reads the 25 large images from the packed resource /20.h on the first call; later calls
     * return at once because images is already set, so a failed entry leaves a null slot that is
     * never retried.
     */
    public final void loadImages()
    {
        if (images != null) return;

        // The array is assigned before any entry loads, so even if a read fails partway, the guard
        // above treats the set as loaded on the next call.
        images = new Image[25];
        for (int i = 0; i < images.length; i++)
        {
            // imageSlots maps the i-th stored entry to its slot in images, and imageOffsets gives its
            // byte offset. imageSlots must hold each of 0-24 once, or slots stay null or get
            // overwritten.
            images[GameData.imageSlots[i]] = loadImage(
                    "/20.h", GameData.imageOffsets[i]);
        }
    }

    /**
     * Same scheme as loadImages for the 26 smaller images in /21.h, with its own slot and offset
     * tables and the same load-once guard.
     */
    public final void loadSmallImages()
    {
        if (smallImages != null) return;

        smallImages = new Image[26];
        for (int i = 0; i < smallImages.length; i++)
        {
            // smallImageSlots must hold each of 0-25 once, for the same reason as imageSlots.
            smallImages[GameData.smallImageSlots[i]] = loadImage(
                    "/21.h", GameData.smallImageOffsets[i]);
        }
    }

    /**
     * Both stay null until the loaders run; any draw that indexes them before that throws a
     * NullPointerException.
     */
    public static Image[] images = null;
    public static Image[] smallImages = null;

    public abstract void handleKey(
            int keyCode);

    public abstract void handleAction(
            int gameAction);

    public abstract void tick();

    public Vector items;
    public byte mode;

    public int index;
    public int[] shadePixels;

    /**
     * When false, playSound returns before touching any player, so a track already playing keeps
     * playing.
     */
    public static boolean soundOn;
    public static byte lastSound = -1;

    public static byte nextSound;
    public byte sceneKind;

    public String label = null;

    /**
     * Sets label to the quest text for a progress index. Ranges of indices share one text, for
     * example 7 and 8 both give questTexts[4]; negative values fall into the first branch, and any
     * index above 31 leaves label as it was.
     */
    public final void selectLabel(
            int index)
    {
        // Tests run in ascending order, so each bound only needs to exclude what earlier branches
        // took: index 11 fails every test up to the bound 12 and gets questTexts[6].
        if (index <= 3) label = GameData.questTexts[0];
        else if (index == 4) label = GameData.questTexts[1];
        else if (index == 5) label = GameData.questTexts[2];
        else if (index == 6) label = GameData.questTexts[3];
        else if (index <= 8) label = GameData.questTexts[4];
        else if (index == 9) label = GameData.questTexts[5];
        else if (index <= 12) label = GameData.questTexts[6];
        else if (index == 13) label = GameData.questTexts[7];
        else if (index == 14) label = GameData.questTexts[8];
        else if (index == 15) label = GameData.questTexts[9];
        else if (index <= 18) label = GameData.questTexts[10];
        else if (index == 19) label = GameData.questTexts[11];
        else if (index <= 21) label = GameData.questTexts[12];
        else if (index <= 23) label = GameData.questTexts[13];
        else if (index <= 25) label = GameData.questTexts[14];
        else if (index <= 27) label = GameData.questTexts[15];
        else if (index == 28) label = GameData.questTexts[16];
        else if (index == 29) label = GameData.questTexts[17];
        else if (index == 30) label = GameData.questTexts[18];
        else if (index == 31) label = GameData.questTexts[19];
    }

    static
    {
        byte[] amountA = { 0, 1, 5, 4 };
        byte[] amountB = { 3, 1, 2, 4 };
    }

    /**
     * Highlighted entry of the current menu. drawMenu reads it as a skill slot in menus 0 and 3
     * and as a card position in the grids, where values of 14 or more scroll the grid.
     */
    public short selection = 0;
    /**
     * Size of the sound table; playSound and loadSound index players directly, so a sound index
     * must lie in 0 to 11.
     */
    public static int playerCount = 12;
    /**
     * Slots are filled on demand by playSound. When it starts a new track it closes and clears the
     * slot named by currentPlayer, so that track is rebuilt from its resource the next time it
     * plays.
     */
    public static Player[] players = new Player[playerCount];
    /**
     * Index of the player last started by playSound, or -1 when none is held.
     */
    public static int currentPlayer = -1;

    /**
     * Draws message centered on x with its top at y and spends one frame of messageTimer; once the
     * timer is zero nothing is drawn, so callers can invoke it every frame.
     */
    public static void drawMessage(
            int x,
            int y)
    {
        if (messageTimer > 0)
        {
            // Above 6 the color follows the timer's parity, giving a flash: a timer set to 10
            // draws shadow, text, shadow, text on its first four frames and plain text for the
            // last six.
            if (messageTimer > 6)
            {
                if (messageTimer % 2 == 0) game.graphics.setColor(shadowColor);
                else game.graphics.setColor(textColor);
            }
            else game.graphics.setColor(textColor);
            // The font is set on each call because the shared Graphics keeps whatever font was set
            // last by other drawing.
            game.graphics.setFont(Game.smallFont);
            // HCENTER | TOP makes x the middle of the text and y its top edge.
            game.graphics.drawString(
                    message.toString(),
                    x,
                    y,
                    Graphics.HCENTER | Graphics.TOP);
            // The decrement comes after drawing, so a timer of 1 still shows one last frame; the
            // clamp then pins it at zero and the outer test fails from the next call on.
            if ((--messageTimer) <= 0) messageTimer = 0;
        }
    }

    /**
     * Draws text centered in a 150x25 banner at y 147, but only once GameScene.charCounter has
     * climbed to zero; each call while it is negative adds one and draws nothing, so a counter of
     * -3 delays the banner by three calls.
     */
    public static void drawBanner(
            String text)
    {
        // Both branches add one and return, so the counter reaches zero after as many calls as its
        // magnitude, and from then on every call draws.
        if (GameScene.charCounter < -1)
        {
            ++GameScene.charCounter;
            return;
        }
        else if (GameScene.charCounter < 0)
        {
            ++GameScene.charCounter;
            return;
        }
        // The clip spans the banner from x 45 to 195, so the caps and bands below cannot spill
        // outside it.
        graphics.setClip(45, 147, 150, 25);
        // The two end caps go first; the middle bands from 56 to 184 then paint over any part of a
        // cap that reaches inward.
        graphics.drawImage(images[22], 45, 147, 0);
        graphics.drawImage(
                images[23],
                184,
                147,
                0);
        // Eight one-color bands, 1, 1, 1, 10, 9, 1, 1 and 1 px tall, fill rows 147 to 171, exactly
        // the banner's 25 px; the same band recipe recurs in drawHeader and drawBottomBar with
        // other positions and widths.
        graphics.setColor(526344);
        graphics.fillRect(56, 147, 128, 1);
        graphics.setColor(11843252);
        graphics.fillRect(56, 148, 128, 1);
        graphics.setColor(4671304);
        graphics.fillRect(56, 149, 128, 1);
        graphics.setColor(3035984);
        graphics.fillRect(56, 150, 128, 10);
        graphics.setColor(1784633);
        graphics.fillRect(56, 160, 128, 9);
        graphics.setColor(1315860);
        graphics.fillRect(56, 169, 128, 1);
        graphics.setColor(3355443);
        graphics.fillRect(56, 170, 128, 1);
        graphics.setColor(131586);
        graphics.fillRect(56, 171, 128, 1);
        graphics.setFont(Game.smallFont);
        // The width of one wide glyph serves as the text height for vertical centering: a width of
        // 12 gives 147 + (25 - 12) / 2 = 153.
        int yOffset = 147 + (25 - Game.smallFont.charWidth('正')) / 2;
        graphics.setColor(16777215);
        // Center x 120 is the banner's midpoint, 45 + 150 / 2.
        graphics.drawString(text, 120, yOffset, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Draws the 25-px top bar with the enemy's name and, in parentheses, the entry of elementNames
     * at its element. Both indexes must lie within their tables.
     */
    public static void drawHeader(
            Enemy enemy)
    {
        // Each end cap gets its own 11-px clip, at 0 and at 229, so the caps are cut to 11 px
        // here, unlike the caps drawn under the one banner clip in drawBanner.
        graphics.setClip(0, 0, 11, 25);
        graphics.drawImage(images[22], 0, 0, Graphics.LEFT | Graphics.TOP);
        graphics.setClip(229, 0, 11, 25);
        graphics.drawImage(images[23], 229, 0, Graphics.LEFT | Graphics.TOP);
        // The middle clip covers 11 to 229, matching the 218-px bands, which use the same height
        // recipe over rows 0 to 24.
        graphics.setClip(11, 0, 218, 25);
        graphics.setColor(526344);
        graphics.fillRect(11, 0, 218, 1);
        graphics.setColor(11843252);
        graphics.fillRect(11, 1, 218, 1);
        graphics.setColor(4671304);
        graphics.fillRect(11, 2, 218, 1);
        graphics.setColor(3035984);
        graphics.fillRect(11, 3, 218, 10);
        graphics.setColor(1784633);
        graphics.fillRect(11, 13, 218, 9);
        graphics.setColor(1315860);
        graphics.fillRect(11, 22, 218, 1);
        graphics.setColor(3355443);
        graphics.fillRect(11, 23, 218, 1);
        graphics.setColor(131586);
        graphics.fillRect(11, 24, 218, 1);
        // Font and color are set after the bands, since each band changed the current color.
        graphics.setFont(Game.smallFont);
        graphics.setColor(7508326);
        // The line is centered on x 120 and, with the same glyph-width rule as drawBanner, a width
        // of 12 puts its top at y 6 in the 25-px bar.
        graphics.drawString(
                new StringBuffer(String.valueOf(GameData.monsterNames[enemy.nameIndex]))
                        .append(" (")
                        .append(GameData.elementNames[enemy.element])
                        .append(")")
                        .toString(),
                120,
                (25 - Game.smallFont.charWidth('正')) / 2,
                Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Draws the party status popup: the player's figures fill the upper half, rows 83 to 158, and
     * the companion's the lower half, rows 159 to 234. type selects the title row and
     * GameScene.subMode chooses which half gets the darker body fill. Each half shows a picture, a
     * level icon, HP and MP bars, current and maximum values, and the remaining experience.
     */
    public final void drawPanel(
            int type)
    {
        // The full-screen clip comes first so that a clip left by earlier drawing cannot cut the
        // frame.
        graphics.setClip(0, 0, 240, 320);
        // Outer border, then an inner fill one pixel smaller on every side; arcs of 0 make these
        // plain rectangles.
        graphics.setColor(13089135);
        graphics.fillRoundRect(39, 81, 162, 172, 0, 0);
        graphics.setColor(16775052);
        graphics.fillRoundRect(40, 82, 160, 170, 0, 0);
        graphics.setColor(9189665);
        // Only one half is darkened: subMode 0 marks the player half, any other value the
        // companion half.
        if (GameScene.subMode == 0)
            graphics.fillRoundRect(42, 83, 156, 76, 0, 0);
        else graphics.fillRoundRect(42, 159, 156, 76, 0, 0);
        graphics.setColor(13408108);
        graphics.fillRoundRect(42, 236, 156, 16, 0, 0);
        graphics.setColor(5447953);
        graphics.fillRoundRect(43, 237, 154, 14, 0, 0);
        // images[6] holds two 17-px cells side by side: drawn at 39 under a clip at 39 it shows
        // the left cell, and drawn at 167 under a clip at 184 it shows columns 17 to 33, the right
        // cell.
        graphics.setClip(39, 246, 17, 13);
        graphics.drawImage(images[6], 39, 246, 0);
        graphics.setClip(184, 246, 17, 13);
        graphics.drawImage(images[6], 167, 246, 0);
        graphics.setFont(Game.smallFont);
        graphics.setColor(16777215);
        // smallImages[5] is cut in 11-px rows: the left clip shows row 0, and drawing at 226 under
        // a clip at 237 shows row 1 on the right.
        graphics.setClip(54, 237, 23, 11);
        graphics.drawImage(smallImages[5], 54, 237, 0);
        graphics.setClip(163, 237, 23, 11);
        graphics.drawImage(smallImages[5], 163, 226, 0);
        // The top corners come from images[4] in the same left-cell, right-cell way as images[6],
        // and eight 16-px copies of images[5] tile the 128 px between them.
        graphics.setClip(39, 60, 17, 21);
        graphics.drawImage(images[4], 39, 60, 0);
        graphics.setClip(184, 60, 17, 21);
        graphics.drawImage(images[4], 167, 60, 0);
        graphics.setClip(56, 60, 128, 20);
        for (int i = 0; i < 8; i++)
            graphics.drawImage(images[5], 56 + i * 16, 60, 0);
        graphics.setClip(96, 63, 47, 11);
        // type picks an 11-px row of the title strip: type 2 draws at 41, so row 2 lands in the
        // clip at 63.
        graphics.drawImage(smallImages[4], 96, 63 - type * 11, 0);
        graphics.setClip(0, 0, 240, 320);
        // These fixed pieces frame the player's figures; the images[19] copies at 161 sit between
        // the current values right-aligned to 159 and the maxima starting at 170.
        graphics.drawImage(images[16], 115, 97, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[17], 115, 117, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[13], 132, 98, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[13], 132, 118, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[19], 161, 87, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[19], 161, 108, Graphics.LEFT | Graphics.TOP);
        // iconImage sits just above the experience row at 145.
        graphics.drawImage(
                game.gameScene.iconImage,
                115,
                129,
                Graphics.LEFT | Graphics.TOP);
        // One images[10] piece fills 129 to 163 with its first 34 columns; the second, drawn 19 px
        // left of its clip, shows columns 19 to 52 and extends the bar to 197.
        graphics.setClip(129, 145, 34, 8);
        graphics.drawImage(images[10], 129, 145, Graphics.LEFT | Graphics.TOP);
        graphics.setClip(163, 145, 34, 8);
        graphics.drawImage(images[10], 144, 145, Graphics.LEFT | Graphics.TOP);
        graphics.setClip(0, 0, 240, 320);
        // The same pieces repeat 76 px lower for the companion half, so each y here is the
        // player's y plus 76.
        graphics.drawImage(images[16], 115, 173, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[17], 115, 193, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[13], 132, 174, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[13], 132, 194, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[19], 161, 163, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[19], 161, 184, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(
                game.gameScene.iconImage,
                115,
                205,
                Graphics.LEFT | Graphics.TOP);
        graphics.setClip(129, 221, 34, 8);
        graphics.drawImage(images[10], 129, 221, Graphics.LEFT | Graphics.TOP);
        graphics.setClip(163, 221, 34, 8);
        graphics.drawImage(images[10], 144, 221, Graphics.LEFT | Graphics.TOP);
        graphics.setClip(0, 0, 240, 320);
        // The picture area is a 72x72 clip at 47, 83; drawing images[1] at 37 shows its columns 10
        // to 81.
        graphics.setClip(47, 83, 72, 72);
        graphics.drawImage(images[1], 37, 83, Graphics.LEFT | Graphics.TOP);
        // drawIcon prints the level as a label cell followed by digits just below the picture.
        drawIcon(game.graphics, GameScene.player.level, 69, 147);
        // The clip width scales the bar: 64 * hp / maxHp, so hp 45 of 90 shows 32 px of
        // images[14]. The product comes before the division so small ratios keep their width, and
        // maxHp must not be zero.
        graphics.setClip(
                134,
                99,
                64 * GameScene.player.hp / GameScene.player.maxHp,
                5);
        graphics.drawImage(images[14], 134, 99, Graphics.LEFT | Graphics.TOP);
        // MP uses the same scaling into images[15] on the row at 119: mp 10 of 40 shows 16 px.
        graphics.setClip(
                134,
                119,
                64 * GameScene.player.mp / GameScene.player.maxMp,
                5);
        graphics.drawImage(images[15], 134, 119, Graphics.LEFT | Graphics.TOP);
        // Current values are right-aligned to end at 159 and maxima left-aligned from 170, all
        // with the digit strip images[18].
        drawRightNumber(
                GameScene.player.hp,
                159,
                87,
                0,
                images[18],
                graphics);
        drawLeftNumber(
                GameScene.player.maxHp,
                170,
                87,
                0,
                images[18],
                graphics);
        drawRightNumber(
                GameScene.player.mp,
                159,
                108,
                0,
                images[18],
                graphics);
        drawLeftNumber(
                GameScene.player.maxMp,
                170,
                108,
                0,
                images[18],
                graphics);
        // The figure shown is nextExp minus exp, right-aligned to 189.
        drawRightNumber(
                GameScene.player.nextExp - GameScene.player.exp,
                189,
                145,
                0,
                images[18],
                graphics);
        // The companion's picture comes from images[0], cut by a clip at 159, the lower half's
        // twin of the player's picture area.
        graphics.setClip(47, 159, 72, 72);
        graphics.drawImage(images[0], 37, 159, Graphics.LEFT | Graphics.TOP);
        drawIcon(
                game.graphics,
                GameScene.player.companion.level,
                69,
                223);
        // Companion bars use the same 64-px scaling, so companion.maxHp and companion.maxMp must
        // be non-zero too.
        graphics.setClip(
                134,
                175,
                64 * GameScene.player.companion.hp / GameScene.player.companion.maxHp,
                5);
        graphics.drawImage(images[14], 134, 175, Graphics.LEFT | Graphics.TOP);
        graphics.setClip(
                134,
                195,
                64 * GameScene.player.companion.mp / GameScene.player.companion.maxMp,
                5);
        graphics.drawImage(images[15], 134, 195, Graphics.LEFT | Graphics.TOP);
        drawRightNumber(
                GameScene.player.companion.hp,
                159,
                163,
                0,
                images[18],
                graphics);
        drawLeftNumber(
                GameScene.player.companion.maxHp,
                170,
                163,
                0,
                images[18],
                graphics);
        drawRightNumber(
                GameScene.player.companion.mp,
                159,
                184,
                0,
                images[18],
                graphics);
        drawLeftNumber(
                GameScene.player.companion.maxMp,
                170,
                184,
                0,
                images[18],
                graphics);
        // The companion's remaining experience is right-aligned to 189, like the player's, on the
        // lower experience row at 221.
        drawRightNumber(
                GameScene.player.companion.nextExp - GameScene.player.companion.exp,
                189,
                221,
                0,
                images[18],
                graphics);
    }

    /**
     * Draws the bottom toolbar: a 25-px band across rows 290 to 314 with seven 18-px icon cells 31
     * px apart, a marker behind the cell at GameScene.selectedIndex, and a smaller band above the
     * right end naming the selected category. The game parameter shadows the static field within
     * this method.
     */
    public static void drawBottomBar(
            Game game)
    {
        // Caps and bands follow the same recipe as drawHeader, moved down to y 290.
        graphics.setClip(0, 290, 11, 25);
        graphics.drawImage(images[22], 0, 290, Graphics.LEFT | Graphics.TOP);
        graphics.setClip(229, 290, 11, 25);
        graphics.drawImage(images[23], 229, 290, Graphics.LEFT | Graphics.TOP);
        // This clip is set through game.graphics while the bands are filled through graphics, so
        // the two must be one object for the clip to hold.
        game.graphics.setClip(11, 290, 218, 25);
        graphics.setColor(526344);
        graphics.fillRect(11, 290, 218, 1);
        graphics.setColor(11843252);
        graphics.fillRect(11, 291, 218, 1);
        graphics.setColor(4671304);
        graphics.fillRect(11, 292, 218, 1);
        graphics.setColor(3035984);
        graphics.fillRect(11, 293, 218, 10);
        graphics.setColor(1784633);
        graphics.fillRect(11, 303, 218, 9);
        graphics.setColor(1315860);
        graphics.fillRect(11, 312, 218, 1);
        graphics.setColor(3355443);
        graphics.fillRect(11, 313, 218, 1);
        graphics.setColor(131586);
        graphics.fillRect(11, 314, 218, 1);
        // The marker goes under the cells: selectedIndex 3 puts it at 24 + 93 = 117, behind the
        // fourth cell.
        graphics.drawImage(
                game.gameScene.panelImage,
                24 + GameScene.selectedIndex * 31,
                290,
                Graphics.LEFT | Graphics.TOP);
        // Each pass cuts cell i of frameImage: the clip starts at 24 + 31i and the image at 24 +
        // 13i, so the visible columns begin at 18i; for i = 2 the clip is at 86 and the image at
        // 50, showing columns 36 to 53.
        for (int i = 0; i < 7; i++)
        {
            graphics.setClip(24 + i * 31, 294, 18, 22);
            graphics.drawImage(
                    game.gameScene.frameImage,
                    24 + i * 13,
                    294,
                    Graphics.LEFT | Graphics.TOP);
        }
        // The category band spans 158 to 240 on rows 265 to 289, with caps clipped at 158 and 229
        // and 60-px bands between them.
        graphics.setClip(158, 265, 11, 25);
        graphics.drawImage(images[22], 158, 265, Graphics.LEFT | Graphics.TOP);
        graphics.setClip(229, 265, 11, 25);
        graphics.drawImage(images[23], 229, 265, Graphics.LEFT | Graphics.TOP);
        // As above, the clip goes through game.graphics and the fills through graphics.
        game.graphics.setClip(169, 265, 60, 25);
        graphics.setColor(526344);
        graphics.fillRect(169, 265, 60, 1);
        graphics.setColor(11843252);
        graphics.fillRect(169, 266, 60, 1);
        graphics.setColor(4671304);
        graphics.fillRect(169, 267, 60, 1);
        graphics.setColor(3035984);
        graphics.fillRect(169, 268, 60, 10);
        graphics.setColor(1784633);
        graphics.fillRect(169, 278, 60, 9);
        graphics.setColor(1315860);
        graphics.fillRect(169, 287, 60, 1);
        graphics.setColor(3355443);
        graphics.fillRect(169, 288, 60, 1);
        graphics.setColor(131586);
        graphics.fillRect(169, 289, 60, 1);
        graphics.setFont(Game.smallFont);
        graphics.setColor(16777215);
        // categoryNames is indexed by the same selectedIndex as the marker, so it needs an entry
        // for each cell 0 to 6; the name centers on 199, the middle of the 169 to 229 band.
        graphics.drawString(
                GameData.categoryNames[GameScene.selectedIndex],
                199,
                265 + (25 - Game.smallFont.charWidth('正')) / 2,
                Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Draws one popup chosen by menuIndex. Cases 0 and 3 show skills, 1 and 8 show filteredItems, 4 and
     * 9 show items, 7 compares two cards, 2 shows stats and 6 shows equipped items. Case 5
     * shows only the frame. menuIndex also picks the 11-px title row.
     */
    public final void drawMenu(
            Game game,
            byte menuIndex)
    {
        // The frame, footer and corners match drawPanel, except that the darker body covers only
        // the lower half from 159; the upper half keeps the light fill for grids and pictures.
        game.graphics.setClip(0, 0, 240, 320);
        game.graphics.setColor(13089135);
        game.graphics.fillRoundRect(39, 81, 162, 172, 0, 0);
        game.graphics.setColor(16775052);
        game.graphics.fillRoundRect(40, 82, 160, 170, 0, 0);
        game.graphics.setColor(9189665);
        game.graphics.fillRoundRect(47, 159, 146, 75, 0, 0);
        game.graphics.setColor(13408108);
        game.graphics.fillRoundRect(42, 236, 156, 16, 0, 0);
        game.graphics.setColor(5447953);
        game.graphics.fillRoundRect(43, 237, 154, 14, 0, 0);
        game.graphics.setClip(39, 246, 17, 13);
        game.graphics.drawImage(images[6], 39, 246, 0);
        game.graphics.setClip(184, 246, 17, 13);
        game.graphics.drawImage(images[6], 167, 246, 0);
        game.graphics.setFont(Game.smallFont);
        game.graphics.setColor(16777215);
        // Footer pieces come from smallImages[5] rows 0 and 1, drawn through the static graphics
        // field.
        graphics.setClip(54, 237, 23, 11);
        graphics.drawImage(smallImages[5], 54, 237, 0);
        graphics.setClip(163, 237, 23, 11);
        graphics.drawImage(smallImages[5], 163, 226, 0);
        game.graphics.setClip(39, 60, 17, 21);
        game.graphics.drawImage(images[4], 39, 60, 0);
        game.graphics.setClip(184, 60, 17, 21);
        game.graphics.drawImage(images[4], 167, 60, 0);
        game.graphics.setClip(56, 60, 128, 20);
        for (int i = 0; i < 8; i++)
            game.graphics.drawImage(images[5], 56 + i * 16, 60, 0);
        game.graphics.setColor(10921380);
        graphics.setClip(96, 63, 47, 11);
        // menuIndex doubles as the title row: menu 9 draws at 63 - 99 = -36, which puts row 9 in
        // the clip.
        graphics.drawImage(smallImages[4], 96, 63 - menuIndex * 11, 0);
        // Each case draws its own content over the shared frame; an index outside 0 to 9 leaves
        // only the frame and title.
        switch (menuIndex)
        {
            // Battle skill menu. The acting battle unit decides whose skills appear, and selection
            // marks one of up to five slots for the player or six for the companion.
            case 0 :
                // Picture clip shared by both branches; the player branch draws images[1] and the
                // companion branch images[0] into it.
                game.graphics.setClip(47, 83, 72, 72);
                // BattleScreen.units must hold a Fighter at unitIndex, or the cast throws a
                // ClassCastException; tier 0 picks the player's skills and any other tier the
                // companion's.
                if (((Fighter) BattleScreen.units
                        .elementAt(BattleScreen.unitIndex)).tier == 0)
                {
                    game.graphics.drawImage(images[1], 37, 83, 0);
                    drawIcon(
                            game.graphics,
                            GameScene.player.level,
                            69,
                            147);
                    // Slots 0 to 2 fill the top row only up to skillCount, so a player with two
                    // skills shows two icons and an empty third place.
                    for (int i = 0; i < 3; i++)
                        if (i < GameScene.player.skillCount)
                        {
                            game.graphics.setClip(
                                    120 + 20 * i,
                                    105,
                                    17,
                                    18);
                            // The image sits 17i px left of its clip at 120 + 20i, so slot i shows
                            // the i-th 17-px icon of images[3]; for i = 2 the clip is at 160 and
                            // the image at 126, showing column 34 on.
                            game.graphics.drawImage(
                                    images[3],
                                    120 + 3 * i,
                                    105,
                                    0);
                            // selection is compared as a slot number, so a selection past
                            // skillCount highlights nothing.
                            if (i == selection)
                            {
                                // The 20x22 highlight from images[11] starts 2 px left of and 2 px
                                // above the 17x18 icon, framing it.
                                game.graphics.setClip(
                                        120 + 20 * i - 2,
                                        103,
                                        20,
                                        22);
                                game.graphics.drawImage(
                                        images[11],
                                        120 + 20 * i - 2,
                                        103,
                                        0);
                            }
                        }
                    // Slots 3 and 4 form the second row; the extra 51-px shift selects icons 3 and
                    // 4 of the strip, since 17 * 3 = 51.
                    for (int i = 0; i < 2; i++)
                        if (i + 3 < GameScene.player.skillCount)
                        {
                            game.graphics.setClip(
                                    120 + 20 * i,
                                    126,
                                    17,
                                    18);
                            game.graphics.drawImage(
                                    images[3],
                                    120 + 3 * i - 51,
                                    126,
                                    0);
                            // The second-row highlight compares i + 3 against selection, matching
                            // the slot numbering of the row.
                            if (i + 3 == selection)
                            {
                                game.graphics.setClip(
                                        120 + 20 * i - 2,
                                        124,
                                        20,
                                        22);
                                game.graphics.drawImage(
                                        images[11],
                                        120 + 20 * i - 2,
                                        124,
                                        0);
                            }
                        }
                }
                else
                {
                    // The companion branch mirrors the player's with images[0], the companion's
                    // level and its skillCount.
                    game.graphics.drawImage(images[0], 37, 83, 0);
                    drawIcon(
                            game.graphics,
                            GameScene.player.companion.level,
                            69,
                            147);
                    for (int i = 0; i < 3; i++)
                        if (i < GameScene.player.companion.skillCount)
                        {
                            game.graphics.setClip(
                                    120 + 20 * i,
                                    105,
                                    17,
                                    18);
                            // A shift of 85 = 17 * 5 means companion slot i shows icon i + 5, so
                            // the companion's icons follow the player's five in images[3]; for i =
                            // 0 the clip at 120 shows column 85 on.
                            game.graphics.drawImage(
                                    images[3],
                                    120 + 3 * i - 85,
                                    105,
                                    0);
                            if (i == selection)
                            {
                                game.graphics.setClip(
                                        120 + 20 * i - 2,
                                        103,
                                        20,
                                        22);
                                game.graphics.drawImage(
                                        images[11],
                                        120 + 20 * i - 2,
                                        103,
                                        0);
                            }
                        }
                    // The companion's second row runs three slots, 3 to 5, where the player's runs
                    // two.
                    for (int i = 0; i < 3; i++)
                        if (i + 3 < GameScene.player.companion.skillCount)
                        {
                            game.graphics.setClip(
                                    120 + 20 * i,
                                    126,
                                    17,
                                    18);
                            // A shift of 136 = 17 * 8 gives icon i + 8 for slot i + 3, so
                            // companion slot 3 uses icon 8 and slot 5 uses icon 10.
                            game.graphics.drawImage(
                                    images[3],
                                    120 + 3 * i - 136,
                                    126,
                                    0);
                            if (i + 3 == selection)
                            {
                                game.graphics.setClip(
                                        120 + 20 * i - 2,
                                        124,
                                        20,
                                        22);
                                game.graphics.drawImage(
                                        images[11],
                                        120 + 20 * i - 2,
                                        124,
                                        0);
                            }
                        }
                }
                // The details strip at 159 is darkened before the skill name is printed over it.
                game.graphics.setClip(0, 0, 240, 320);
                game.graphics.setColor(5447953);
                game.graphics.fillRoundRect(47, 159, 146, 15, 0, 0);
                // The acting unit is looked up again to choose whose skill details to show,
                // matching the icons above.
                if (((Fighter) BattleScreen.units
                        .elementAt(BattleScreen.unitIndex)).tier == 0)
                {
                    game.graphics.setColor(16777215);
                    game.graphics.setClip(97, 159, 47, 11);
                    // Skill names are 11-px rows of smallImages[0] indexed by selection; selection
                    // 2 draws at 137, so row 2 shows in the clip at 159.
                    game.graphics.drawImage(
                            smallImages[0],
                            97,
                            159 - selection * 11,
                            0);
                    game.graphics.setClip(101, 175, 17, 13);
                    // Drawn at 162 under a clip at 175, smallImages[16] shows its row 1, the label
                    // printed before the cost.
                    game.graphics.drawImage(smallImages[16], 101, 162, 0);
                    // skills[selection] is read without comparing to skillCount, so selection must
                    // stay inside the skills array.
                    drawLeftNumber(
                            GameScene.player.skills[selection].mpCost,
                            122,
                            175,
                            0,
                            smallImages[18],
                            game.graphics);
                    // Descriptions are 13-px rows of smallImages[1], one per selection: selection
                    // 1 draws at 177.
                    game.graphics.setClip(48, 190, 145, 13);
                    game.graphics.drawImage(
                            smallImages[1],
                            48,
                            190 - selection * 13,
                            0);
                }
                else
                {
                    game.graphics.setColor(16777215);
                    game.graphics.setClip(97, 159, 47, 11);
                    // Companion names start five rows down: selection 1 shows row 6, so rows 0 to
                    // 4 hold the player's skill names.
                    game.graphics.drawImage(
                            smallImages[0],
                            97,
                            159 - (selection + 5) * 11,
                            0);
                    game.graphics.setClip(101, 175, 17, 13);
                    game.graphics.drawImage(smallImages[16], 101, 162, 0);
                    drawLeftNumber(
                            GameScene.player.companion.skills[selection].mpCost,
                            122,
                            175,
                            0,
                            smallImages[18],
                            game.graphics);
                    game.graphics.setClip(48, 190, 145, 13);
                    // Descriptions shift by the same five rows as names for the companion:
                    // selection 0 shows row 5.
                    game.graphics.drawImage(
                            smallImages[1],
                            48,
                            190 - (selection + 5) * 13,
                            0);
                }
                break;
            // Card grid over filteredItems; menu 8 also prints prices in the details below.
            case 1 :
            case 8 :
                game.graphics.setClip(0, 0, 240, 320);
                // Money box: images[9] as its left part, two images[10] pieces as its bar, and
                // GameScene.player.money right-aligned to 191.
                game.graphics.drawImage(images[9], 93, 85, 0);
                game.graphics.setClip(134, 88, 31, 8);
                game.graphics.drawImage(images[10], 134, 88, 0);
                // The second images[10] piece is drawn 22 px left of its clip at 165, so its
                // columns 22 to 52 continue the bar to 196.
                game.graphics.setClip(165, 88, 31, 8);
                game.graphics.drawImage(images[10], 143, 88, 0);
                drawRightNumber(
                        GameScene.player.money,
                        191,
                        88,
                        0,
                        images[18],
                        game.graphics);
                // Each pass draws column i of both rows, the top row at y 105 and the bottom row
                // at 126, with cells 20 px apart from x 46.
                for (int i = 0; i < 7; i++)
                {
                    game.graphics.setClip(46 + 20 * i, 105, 17, 18);
                    // Below 14 the grid shows positions 0 to 13 unscrolled; from 14 up it scrolls
                    // one row at a time.
                    if (selection < 14)
                    {
                        if (i == selection)
                        {
                            // images[8] has two 17-px frames: drawn at 29 + 20i under the clip at
                            // 46 + 20i it shows the second, highlighted frame, and at 46 + 20i it
                            // shows the first.
                            game.graphics.drawImage(
                                    images[8],
                                    29 + 20 * i,
                                    105,
                                    0);
                        }
                        else
                        {
                            game.graphics.drawImage(
                                    images[8],
                                    46 + 20 * i,
                                    105,
                                    0);
                        }
                        // Columns past the end of filteredItems keep only the empty frame.
                        if (i < GameScene.player.filteredItems.size())
                        {
                            // filteredItems must hold Card objects, since each element is cast.
                            Card card = (Card) GameScene.player.filteredItems
                                    .elementAt(i);
                            // iconIndex selects a 17-px icon in images[2]: iconIndex 3 draws the
                            // strip 51 px left, so icon 3 fills the cell.
                            game.graphics.drawImage(
                                    images[2],
                                    46 + 20 * i - card.iconIndex * 17,
                                    105,
                                    0);
                            // Equipped cards get ornamentImage 1 px inside the cell, still cut by
                            // the cell's clip.
                            if (card.equipped)
                            {
                                game.graphics.drawImage(
                                        game.gameScene.ornamentImage,
                                        47 + 20 * i,
                                        106,
                                        0);
                            }
                            // The stack number is count + 1 right-aligned to 62 + 20i with the
                            // small digits of images[12], so a count of 0 shows 1.
                            drawRightNumber(
                                    card.count + 1,
                                    62 + 20 * i,
                                    115,
                                    0,
                                    images[12],
                                    game.graphics);
                            // Only kinds 26 to 55 carry level marks; level 0 and any level above 2
                            // draw none.
                            if (card.typeId > 25 && card.typeId < 56)
                            {
                                if (card.level == 1)
                                {
                                    // Level 1 uses a 7x7 clip with images[24] drawn 7 px left,
                                    // showing its columns 7 to 13; level 2 widens the clip to 14
                                    // px at the image's origin, showing columns 0 to 13.
                                    game.graphics.setClip(
                                            47 + 20 * i,
                                            106,
                                            7,
                                            7);
                                    game.graphics.drawImage(
                                            images[24],
                                            40 + 20 * i,
                                            106,
                                            0);
                                }
                                else if (card.level == 2)
                                {
                                    game.graphics.setClip(
                                            47 + 20 * i,
                                            106,
                                            14,
                                            7);
                                    game.graphics.drawImage(
                                            images[24],
                                            47 + 20 * i,
                                            106,
                                            0);
                                }
                            }
                        }
                    }
                    else
                    {
                        // The scrolled top row starts at 7 * (selection / 7 - 1): selection 17
                        // gives 7, so the top row shows positions 7 to 13 and the bottom row 14 to
                        // 20.
                        if (i + 7 * (selection / 7 - 1) == selection)
                        {
                            game.graphics.drawImage(
                                    images[8],
                                    29 + 20 * i,
                                    105,
                                    0);
                        }
                        else
                        {
                            game.graphics.drawImage(
                                    images[8],
                                    46 + 20 * i,
                                    105,
                                    0);
                        }
                        // Positions past the end of filteredItems keep only the frame, as in the
                        // unscrolled view.
                        if (i + 7 * (selection / 7 - 1) < GameScene.player.filteredItems
                                .size())
                        {
                            // The card is fetched only after the size guard, so elementAt never
                            // receives a position past the end.
                            Card card = (Card) GameScene.player.filteredItems
                                    .elementAt(i + 7 * (selection / 7 - 1));
                            game.graphics.drawImage(
                                    images[2],
                                    46 + 20 * i - card.iconIndex * 17,
                                    105,
                                    0);
                            if (card.equipped)
                            {
                                game.graphics.drawImage(
                                        game.gameScene.ornamentImage,
                                        47 + 20 * i,
                                        106,
                                        0);
                            }
                            drawRightNumber(
                                    card.count + 1,
                                    62 + 20 * i,
                                    115,
                                    0,
                                    images[12],
                                    game.graphics);
                            if (card.typeId > 25 && card.typeId < 56)
                            {
                                if (card.level == 1)
                                {
                                    game.graphics.setClip(
                                            47 + 20 * i,
                                            106,
                                            7,
                                            7);
                                    game.graphics.drawImage(
                                            images[24],
                                            40 + 20 * i,
                                            106,
                                            0);
                                }
                                else if (card.level == 2)
                                {
                                    game.graphics.setClip(
                                            47 + 20 * i,
                                            106,
                                            14,
                                            7);
                                    game.graphics.drawImage(
                                            images[24],
                                            47 + 20 * i,
                                            106,
                                            0);
                                }
                            }
                        }
                    }
                    // The bottom-row cell clip sits at 126, 21 px below the top row.
                    game.graphics.setClip(46 + 20 * i, 126, 17, 18);
                    if (selection < 14)
                    {
                        // Unscrolled, bottom-row cell i is position i + 7, so selection 9
                        // highlights column 2.
                        if (i + 7 == selection)
                        {
                            game.graphics.drawImage(
                                    images[8],
                                    29 + 20 * i,
                                    126,
                                    0);
                        }
                        else
                        {
                            game.graphics.drawImage(
                                    images[8],
                                    46 + 20 * i,
                                    126,
                                    0);
                        }
                        if (i + 7 < GameScene.player.filteredItems.size())
                        {
                            // Position i + 7 is read only when the list is longer than that, so a
                            // list of 9 cards fills bottom columns 0 and 1.
                            Card card2 = (Card) GameScene.player.filteredItems
                                    .elementAt(i + 7);
                            game.graphics.drawImage(
                                    images[2],
                                    46 + 20 * i - card2.iconIndex * 17,
                                    126,
                                    0);
                            if (card2.equipped)
                            {
                                game.graphics.drawImage(
                                        game.gameScene.ornamentImage,
                                        47 + 20 * i,
                                        127,
                                        0);
                            }
                            drawRightNumber(
                                    card2.count + 1,
                                    62 + 20 * i,
                                    136,
                                    0,
                                    images[12],
                                    game.graphics);
                            if (card2.typeId > 25 && card2.typeId < 56)
                            {
                                if (card2.level == 1)
                                {
                                    game.graphics.setClip(
                                            47 + 20 * i,
                                            127,
                                            7,
                                            7);
                                    game.graphics.drawImage(
                                            images[24],
                                            40 + 20 * i,
                                            127,
                                            0);
                                }
                                else if (card2.level == 2)
                                {
                                    game.graphics.setClip(
                                            47 + 20 * i,
                                            127,
                                            14,
                                            7);
                                    game.graphics.drawImage(
                                            images[24],
                                            47 + 20 * i,
                                            127,
                                            0);
                                }
                            }
                        }
                    }
                    else
                    {
                        // Scrolled, the bottom row starts at 7 * (selection / 7): selection 17
                        // gives 14, and column 3 carries the highlight.
                        if (i + 7 * (selection / 7) == selection)
                        {
                            game.graphics.drawImage(
                                    images[8],
                                    29 + 20 * i,
                                    126,
                                    0);
                        }
                        else
                        {
                            game.graphics.drawImage(
                                    images[8],
                                    46 + 20 * i,
                                    126,
                                    0);
                        }
                        // The scrolled bottom row stops at the end of the list: selection 20 with
                        // 16 cards fills only columns 0 and 1, positions 14 and 15.
                        if (i + 7 * (selection / 7) < GameScene.player.filteredItems
                                .size())
                        {
                            Card card = (Card) GameScene.player.filteredItems
                                    .elementAt(i + 7 * (selection / 7));
                            game.graphics.drawImage(
                                    images[2],
                                    46 + 20 * i - card.iconIndex * 17,
                                    126,
                                    0);
                            if (card.equipped)
                            {
                                game.graphics.drawImage(
                                        game.gameScene.ornamentImage,
                                        47 + 20 * i,
                                        127,
                                        0);
                            }
                            drawRightNumber(
                                    card.count + 1,
                                    62 + 20 * i,
                                    136,
                                    0,
                                    images[12],
                                    game.graphics);
                            if (card.typeId > 25 && card.typeId < 56)
                            {
                                if (card.level == 1)
                                {
                                    game.graphics.setClip(
                                            47 + 20 * i,
                                            127,
                                            7,
                                            7);
                                    game.graphics.drawImage(
                                            images[24],
                                            40 + 20 * i,
                                            127,
                                            0);
                                }
                                else if (card.level == 2)
                                {
                                    game.graphics.setClip(
                                            47 + 20 * i,
                                            127,
                                            14,
                                            7);
                                    game.graphics.drawImage(
                                            images[24],
                                            47 + 20 * i,
                                            127,
                                            0);
                                }
                            }
                        }
                    }
                }
                // The details strip behind the card name is darkened; everything below it depends
                // on currentItem.
                game.graphics.setClip(0, 0, 240, 320);
                game.graphics.setColor(5447953);
                game.graphics.fillRoundRect(47, 159, 146, 15, 0, 0);
                // With no current card the details area stays empty apart from that strip.
                if (GameScene.player.currentItem != null)
                {
                    game.graphics.setColor(16777215);
                    // A full-width 11-px clip shows a single name row, centered on x 120 by the
                    // HCENTER anchor.
                    game.graphics.setClip(0, 159, 240, 11);
                    // Kinds 0 to 25 have a name strip per level: smallImages[10] for level 0,
                    // smallImages[11] for level 1 and smallImages[12] for every other level, each
                    // with one 11-px row per kind.
                    if (GameScene.player.currentItem.typeId < 26)
                    {
                        if (GameScene.player.currentItem.level == 0)
                        {
                            game.graphics.drawImage(
                                    smallImages[10],
                                    120,
                                    159 - 11 * GameScene.player.currentItem.typeId,
                                    Graphics.HCENTER | Graphics.TOP);
                        }
                        else if (GameScene.player.currentItem.level == 1)
                        {
                            game.graphics.drawImage(
                                    smallImages[11],
                                    120,
                                    159 - 11 * GameScene.player.currentItem.typeId,
                                    Graphics.HCENTER | Graphics.TOP);
                        }
                        else
                        {
                            game.graphics.drawImage(
                                    smallImages[12],
                                    120,
                                    159 - 11 * GameScene.player.currentItem.typeId,
                                    Graphics.HCENTER | Graphics.TOP);
                        }
                    }
                    else if (GameScene.player.currentItem.typeId < 56)
                    {
                        // Kinds 26 to 55 share names in threes: 26 to 28 use row 0, 29 to 31 row
                        // 1, and so on up to 53 to 55 on row 9.
                        game.graphics.drawImage(
                                smallImages[13],
                                120,
                                159 - 11 *
                                        ((GameScene.player.currentItem.typeId - 26) /
                                                3),
                                Graphics.HCENTER | Graphics.TOP);
                    }
                    else
                    {
                        // Kinds from 56 take row kind - 56 of smallImages[14], so kind 58 draws at
                        // 137.
                        game.graphics.drawImage(
                                smallImages[14],
                                120,
                                159 - 11 * (GameScene.player.currentItem.typeId - 56),
                                Graphics.HCENTER | Graphics.TOP);
                    }
                    // The full clip is restored before the kind-specific rows, each of which sets
                    // its own clips.
                    game.graphics.setClip(0, 0, 240, 320);
                    // Kinds outside 26 to 55 get figure rows; kinds 26 to 55 go to the else branch
                    // with a success rate.
                    if (GameScene.player.currentItem.typeId < 26 ||
                            GameScene.player.currentItem.typeId >= 56)
                    {
                        // Kinds above 55 are cast to Trap, so such a card must be a Trap instance.
                        if (GameScene.player.currentItem.typeId > 55)
                        {
                            int y = 0;
                            // A zero hpGain skips its row, and y stays 0 for the next row.
                            if (((Trap) GameScene.player.currentItem).hpGain != 0)
                            {
                                // The first gain row uses row 0 of smallImages[16], a 9x11 mark
                                // from smallImages[17] and the number left-aligned at 125.
                                game.graphics.setClip(97, 175, 17, 13);
                                game.graphics.drawImage(smallImages[16], 97, 175, 0);
                                game.graphics.setClip(115, 176, 9, 11);
                                game.graphics.drawImage(
                                        smallImages[17],
                                        115,
                                        176,
                                        0);
                                drawLeftNumber(
                                        ((Trap) GameScene.player.currentItem).hpGain,
                                        125,
                                        175,
                                        0,
                                        smallImages[18],
                                        game.graphics);
                                // y counts the gain rows drawn so far. Each non-zero gain takes
                                // one 15-px row, and the description row follows them.
                                ++y;
                            }
                            if (((Trap) GameScene.player.currentItem).mpGain != 0)
                            {
                                // The MP row sits right under the HP row when hpGain was drawn, or
                                // at 175 when hpGain was zero, so no gap is left.
                                game.graphics.setClip(97, 175 + 15 * y, 17, 13);
                                // smallImages[16] has 13-px rows. Drawing at 162 + 15 * y under a
                                // clip at 175 + 15 * y shows row 1, while the first gain at 175
                                // shows row 0.
                                game.graphics.drawImage(
                                        smallImages[16],
                                        97,
                                        162 + 15 * y,
                                        0);
                                // The mark moves down with its row, one pixel below the row top
                                // like the first mark.
                                game.graphics.setClip(115, 176 + 15 * y, 9, 11);
                                game.graphics.drawImage(
                                        smallImages[17],
                                        115,
                                        176 + 15 * y,
                                        0);
                                drawLeftNumber(
                                        ((Trap) GameScene.player.currentItem).mpGain,
                                        125,
                                        175 + 15 * y,
                                        0,
                                        smallImages[18],
                                        game.graphics);
                                ++y;
                            }
                            // The description row moves down 15 px for each gain row drawn. With
                            // both gains non-zero it sits at 205, and the strip row is kind - 56
                            // in 13-px steps.
                            game.graphics.setClip(0, 175 + 15 * y, 240, 13);
                            game.graphics.drawImage(
                                    smallImages[19],
                                    120,
                                    175 + 15 * y -
                                            (GameScene.player.currentItem.typeId - 56) *
                                            13,
                                    Graphics.HCENTER | Graphics.TOP);
                            // Only menu 8 prints a price for these cards, with row 0 of
                            // smallImages[9] as the label and the value at 87.
                            if (menuIndex == 8)
                            {
                                game.graphics.setClip(62, 218, 36, 13);
                                game.graphics.drawImage(
                                        smallImages[9],
                                        62,
                                        218,
                                        0);
                                // The price is left-aligned at 87 on row 223, right of the label
                                // that starts at 62.
                                drawLeftNumber(
                                        GameScene.player.currentItem.price,
                                        87,
                                        223,
                                        0,
                                        images[18],
                                        game.graphics);
                            }
                        }
                        else
                        {
                            // Kinds 0-7 are cast to StatCard, 8-15 to Buff, 16-21 to Accessory and
                            // 22-25 to ChargeCard. A card of another class in these ranges throws
                            // a ClassCastException.
                            if (GameScene.player.currentItem.typeId < 8)
                            {
                                // Kinds 0 to 7 show attack and magicAttack through a cast to
                                // Character; a card of another class here throws a
                                // ClassCastException.
                                game.graphics.setClip(62, 173, 36, 13);
                                // Label rows come from where the strip is drawn under the clip at
                                // 173: at 160 the row is (173 - 160) / 13 = 1, and at 147 it is 2.
                                game.graphics.drawImage(smallImages[9], 62, 160, 0);
                                game.graphics.setClip(122, 173, 36, 13);
                                game.graphics.drawImage(
                                        smallImages[9],
                                        122,
                                        147,
                                        0);
                                // bgImage drawn 8 px left of an 8x8 clip shows its second 8-px
                                // cell, once before each value.
                                game.graphics.setClip(87, 178, 8, 8);
                                game.graphics.drawImage(
                                        GameRenderer.game.gameScene.bgImage,
                                        79,
                                        178,
                                        0);
                                game.graphics.setClip(147, 178, 8, 8);
                                game.graphics.drawImage(
                                        GameRenderer.game.gameScene.bgImage,
                                        139,
                                        178,
                                        0);
                                // Values start at 97 and 157, just right of the two small cells at
                                // 87 and 147.
                                drawLeftNumber(
                                        ((Character) GameScene.player.currentItem).attack,
                                        97,
                                        178,
                                        0,
                                        images[18],
                                        game.graphics);
                                drawLeftNumber(
                                        ((Character) GameScene.player.currentItem).magicAttack,
                                        157,
                                        178,
                                        0,
                                        images[18],
                                        game.graphics);
                            }
                            else if (GameScene.player.currentItem.typeId < 16)
                            {
                                // Kinds 8 to 15 read defense and magicDefense from a Buff, with
                                // label rows 3 and 4, from (173 - 134) / 13 and (173 - 121) / 13.
                                game.graphics.setClip(62, 173, 36, 13);
                                game.graphics.drawImage(smallImages[9], 62, 134, 0);
                                game.graphics.setClip(122, 173, 36, 13);
                                game.graphics.drawImage(
                                        smallImages[9],
                                        122,
                                        121,
                                        0);
                                game.graphics.setClip(87, 178, 8, 8);
                                game.graphics.drawImage(
                                        GameRenderer.game.gameScene.bgImage,
                                        79,
                                        178,
                                        0);
                                game.graphics.setClip(147, 178, 8, 8);
                                game.graphics.drawImage(
                                        GameRenderer.game.gameScene.bgImage,
                                        139,
                                        178,
                                        0);
                                drawLeftNumber(
                                        ((Buff) GameScene.player.currentItem).defense,
                                        97,
                                        178,
                                        0,
                                        images[18],
                                        game.graphics);
                                drawLeftNumber(
                                        ((Buff) GameScene.player.currentItem).magicDefense,
                                        157,
                                        178,
                                        0,
                                        images[18],
                                        game.graphics);
                            }
                            else if (GameScene.player.currentItem.typeId < 22)
                            {
                                // Kinds 16 to 21 read defense and critRate from an Accessory;
                                // label row 3 repeats and row 5 comes from (173 - 108) / 13.
                                game.graphics.setClip(62, 173, 36, 13);
                                game.graphics.drawImage(smallImages[9], 62, 134, 0);
                                game.graphics.setClip(122, 173, 36, 13);
                                game.graphics.drawImage(
                                        smallImages[9],
                                        122,
                                        108,
                                        0);
                                game.graphics.setClip(87, 178, 8, 8);
                                game.graphics.drawImage(
                                        GameRenderer.game.gameScene.bgImage,
                                        79,
                                        178,
                                        0);
                                game.graphics.setClip(147, 178, 8, 8);
                                game.graphics.drawImage(
                                        GameRenderer.game.gameScene.bgImage,
                                        139,
                                        178,
                                        0);
                                drawLeftNumber(
                                        ((Accessory) GameScene.player.currentItem).defense,
                                        97,
                                        178,
                                        0,
                                        images[18],
                                        game.graphics);
                                drawLeftNumber(
                                        ((Accessory) GameScene.player.currentItem).critRate,
                                        157,
                                        178,
                                        0,
                                        images[18],
                                        game.graphics);
                            }
                            else if (GameScene.player.currentItem.typeId < 26)
                            {
                                // Kinds 22 to 25 use label rows 6 and 7, an element icon instead
                                // of a number after the first label, and evadeRate from a
                                // ChargeCard.
                                game.graphics.setClip(62, 173, 36, 13);
                                game.graphics.drawImage(smallImages[9], 62, 95, 0);
                                game.graphics.setClip(122, 173, 36, 13);
                                game.graphics.drawImage(smallImages[9], 122, 82, 0);
                                game.graphics.setColor(16777215);
                                // element picks an 11-px row of smallImages[15] inside the 11x11
                                // clip at 98, 173; element 2 draws at 151.
                                game.graphics.setClip(98, 173, 11, 11);
                                game.graphics.drawImage(
                                        smallImages[15],
                                        98,
                                        173 -
                                                11 *
                                                        ((ChargeCard) GameScene.player.currentItem).element,
                                        0);
                                // Here the small bgImage cell moves to 161, ahead of evadeRate at
                                // 171, because the element icon holds the left side.
                                game.graphics.setClip(161, 178, 8, 8);
                                game.graphics.drawImage(
                                        GameRenderer.game.gameScene.bgImage,
                                        153,
                                        178,
                                        0);
                                drawLeftNumber(
                                        ((ChargeCard) GameScene.player.currentItem).evadeRate,
                                        171,
                                        178,
                                        0,
                                        images[18],
                                        game.graphics);
                            }
                            // Three lower labels for all kinds 0 to 25: rows 8 and 9, from (188 -
                            // 84) / 13 and (203 - 86) / 13, and row 0 beside the price.
                            game.graphics.setClip(62, 188, 36, 13);
                            game.graphics.drawImage(smallImages[9], 62, 84, 0);
                            game.graphics.setClip(62, 203, 36, 13);
                            game.graphics.drawImage(smallImages[9], 62, 86, 0);
                            game.graphics.setClip(62, 218, 36, 13);
                            game.graphics.drawImage(smallImages[9], 62, 218, 0);
                            game.graphics.setClip(0, 0, 240, 320);
                            // Each bar is a 43x5 border with a black 41x3 inside; the fill drawn
                            // later covers part of the black.
                            game.graphics.setColor(5710613);
                            game.graphics.fillRect(92, 195, 43, 5);
                            game.graphics.fillRect(92, 210, 43, 5);
                            game.graphics.setColor(0);
                            game.graphics.fillRect(93, 196, 41, 3);
                            game.graphics.fillRect(93, 211, 41, 3);
                            // images[19] at 154 separates the used count, right-aligned to 153,
                            // from the capacity starting at 163.
                            game.graphics.drawImage(
                                    images[19],
                                    154,
                                    193,
                                    Graphics.LEFT | Graphics.TOP);
                            game.graphics.drawImage(
                                    images[19],
                                    154,
                                    208,
                                    Graphics.LEFT | Graphics.TOP);
                            drawRightNumber(
                                    GameScene.player.currentItem.usedSlots,
                                    153,
                                    193,
                                    0,
                                    images[18],
                                    game.graphics);
                            // slotCapacity is left-aligned from 163, after the separator;
                            // socketCapacity follows the same pattern one row down at 208.
                            drawLeftNumber(
                                    GameScene.player.currentItem.slotCapacity,
                                    163,
                                    193,
                                    0,
                                    images[18],
                                    game.graphics);
                            drawRightNumber(
                                    GameScene.player.currentItem.usedSockets,
                                    153,
                                    208,
                                    0,
                                    images[18],
                                    game.graphics);
                            drawLeftNumber(
                                    GameScene.player.currentItem.socketCapacity,
                                    163,
                                    208,
                                    0,
                                    images[18],
                                    game.graphics);
                            // Menus 1 and 8 both show the full price for these kinds.
                            drawLeftNumber(
                                    GameScene.player.currentItem.price,
                                    87,
                                    223,
                                    0,
                                    images[18],
                                    game.graphics);
                            // The fill width is 41 * usedSlots / slotCapacity, so 20 of 40 gives 20 px.
                            // The multiplication comes first so the integer division does not floor
                            // small ratios to 0. A slotCapacity of 0 shows the full 41 px.
                            if (GameScene.player.currentItem.slotCapacity != 0)
                            {
                                game.graphics.setClip(
                                        93,
                                        196,
                                        41 *
                                                GameScene.player.currentItem.usedSlots /
                                                GameScene.player.currentItem.slotCapacity,
                                        3);
                            }
                            else game.graphics.setClip(93, 196, 41, 3);
                            // overlayImage is cut by the clip above, so only the filled share of
                            // the 41 px appears over the black.
                            game.graphics.drawImage(
                                    game.gameScene.overlayImage,
                                    93,
                                    196,
                                    Graphics.LEFT | Graphics.TOP);
                            // The second bar scales the same way, with usedSockets over socketCapacity.
                            game.graphics.setClip(
                                    93,
                                    211,
                                    41 *
                                            GameScene.player.currentItem.usedSockets /
                                            GameScene.player.currentItem.socketCapacity,
                                    3);
                            // headerImage fills the socket bar under the scaled clip, so
                            // socketCapacity must be non-zero when this runs.
                            game.graphics.drawImage(
                                    game.gameScene.headerImage,
                                    93,
                                    211,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                    }
                    else
                    {
                        // Kinds 26 to 28 use one fixed description row and print their rate on row
                        // 190; later kinds need row 190 for another line.
                        if (GameScene.player.currentItem.typeId < 29)
                        {
                            // smallImages[20] is drawn at its origin, so only its top 13 px show
                            // in the 145x13 clip.
                            game.graphics.setClip(48, 175, 145, 13);
                            game.graphics.drawImage(smallImages[20], 48, 175, 0);
                            // smallImages[21] labels the rate, and smallImages[22], 9 px wide at
                            // 143, follows the number.
                            game.graphics.setClip(89, 190, 37, 13);
                            game.graphics.drawImage(smallImages[21], 89, 190, 0);
                            // successRates is indexed by kind - 26, so it must cover indices 0
                            // through 29 for kinds up to 55.
                            drawLeftNumber(
                                    GameData.successRates[GameScene.player.currentItem.typeId - 26],
                                    126,
                                    190,
                                    0,
                                    smallImages[18],
                                    game.graphics);
                            game.graphics.setClip(143, 190, 9, 13);
                            game.graphics.drawImage(smallImages[22], 143, 190, 0);
                        }
                        else
                        {
                            // Kinds 29 to 55 take a description row from smallImages[23] by group
                            // of three: kind 35 gives (35 - 29) / 3 = 2 and a draw at 149.
                            game.graphics.setClip(54, 175, 133, 13);
                            game.graphics.drawImage(
                                    smallImages[23],
                                    54,
                                    175 -
                                            13 *
                                                    ((GameScene.player.currentItem.typeId - 29) /
                                                            3),
                                    0);
                            // The rate drops to row 205, below the line at 190.
                            game.graphics.setClip(89, 205, 37, 13);
                            game.graphics.drawImage(smallImages[21], 89, 205, 0);
                            drawLeftNumber(
                                    GameData.successRates[GameScene.player.currentItem.typeId - 26],
                                    126,
                                    205,
                                    0,
                                    smallImages[18],
                                    game.graphics);
                            game.graphics.setClip(143, 205, 9, 13);
                            game.graphics.drawImage(smallImages[22], 143, 205, 0);
                            // Kinds 29 to 43 show a stat label and gain; kinds 44 to 55 show
                            // another strip row and a fixed piece instead.
                            if (GameScene.player.currentItem.typeId < 44)
                            {
                                game.graphics.setClip(99, 190, 25, 13);
                                // The label is row 1 + (kind - 29) / 3 of smallImages[9], since
                                // drawing at 177 - 13g under a clip at 190 shows row g + 1; kind
                                // 41 shows row 5.
                                game.graphics.drawImage(
                                        smallImages[9],
                                        99,
                                        177 -
                                                13 *
                                                        ((GameScene.player.currentItem.typeId - 29) /
                                                                3),
                                        0);
                                // The mark from smallImages[17] sits at 124, before the gain
                                // printed at 134.
                                game.graphics.setClip(124, 191, 9, 11);
                                game.graphics.drawImage(
                                        smallImages[17],
                                        124,
                                        191,
                                        0);
                                // statGains is indexed by kind - 29 and is only reached for
                                // kinds 29 to 43, so it needs 15 entries.
                                drawLeftNumber(
                                        GameData.statGains[GameScene.player.currentItem.typeId -
                                                29],
                                        134,
                                        190,
                                        0,
                                        smallImages[18],
                                        game.graphics);
                            }
                            else
                            {
                                game.graphics.setClip(77, 190, 61, 13);
                                // Kinds 44 to 55 step through smallImages[24] in threes: 44 to 46
                                // use row 0, up to 53 to 55 on row 3; smallImages[25] follows at
                                // 138.
                                game.graphics.drawImage(
                                        smallImages[24],
                                        77,
                                        190 -
                                                13 *
                                                        ((GameScene.player.currentItem.typeId - 44) /
                                                                3),
                                        0);
                                game.graphics.setClip(138, 190, 25, 13);
                                game.graphics.drawImage(
                                        smallImages[25],
                                        138,
                                        190,
                                        0);
                            }
                        }
                        // Menu 8 prints the full price for kinds 26 to 55 too.
                        if (menuIndex == 8)
                        {
                            game.graphics.setClip(62, 218, 36, 13);
                            game.graphics.drawImage(smallImages[9], 62, 218, 0);
                            drawLeftNumber(
                                    GameScene.player.currentItem.price,
                                    87,
                                    223,
                                    0,
                                    images[18],
                                    game.graphics);
                        }
                    }
                    // level + 1 is printed, so a level-0 card shows 1; this call passes the static
                    // graphics field while the rest of the case used game.graphics.
                    drawIcon(
                            graphics,
                            GameScene.player.currentItem.level + 1,
                            58,
                            163);
                }
                break;
            // Stats page for the player when GameScene.subMode is 0, otherwise for the companion:
            // bars and values on top, six labeled boxes below.
            case 2 :
                // The top-right pieces match drawPanel's player half, at the same coordinates.
                game.graphics.setClip(0, 0, 240, 320);
                game.graphics.drawImage(images[16], 115, 97, 0);
                game.graphics.drawImage(images[17], 115, 117, 0);
                game.graphics.drawImage(images[13], 132, 98, 0);
                game.graphics.drawImage(images[13], 132, 118, 0);
                game.graphics.drawImage(images[19], 161, 87, 0);
                game.graphics.drawImage(images[19], 161, 108, 0);
                game.graphics.drawImage(game.gameScene.iconImage, 115, 129, 0);
                game.graphics.setClip(129, 145, 34, 8);
                game.graphics.drawImage(images[10], 129, 145, 0);
                game.graphics.setClip(163, 145, 34, 8);
                game.graphics.drawImage(images[10], 144, 145, 0);
                game.graphics.setClip(0, 0, 240, 320);
                // Six labels from smallImages[9], each row found as clip y minus draw y over 13:
                // rows 1 and 2 on the first line, 3 and 4 on the second, then 5 and 6.
                game.graphics.setClip(53, 163, 36, 13);
                game.graphics.drawImage(smallImages[9], 53, 150, 0);
                game.graphics.setClip(124, 163, 36, 13);
                game.graphics.drawImage(smallImages[9], 124, 137, 0);
                game.graphics.setClip(53, 181, 36, 13);
                game.graphics.drawImage(smallImages[9], 53, 142, 0);
                game.graphics.setClip(124, 181, 36, 13);
                game.graphics.drawImage(smallImages[9], 124, 129, 0);
                game.graphics.setClip(53, 199, 36, 13);
                game.graphics.drawImage(smallImages[9], 53, 134, 0);
                game.graphics.setClip(53, 217, 36, 13);
                game.graphics.drawImage(smallImages[9], 53, 139, 0);
                // Value boxes: four 31-px boxes in two columns, one for the fifth label, and a
                // 97-px box at 218 that holds the element icon and evadeRate.
                game.graphics.setColor(5710613);
                game.graphics.setClip(0, 0, 240, 320);
                game.graphics.fillRoundRect(88, 164, 31, 14, 0, 0);
                game.graphics.fillRoundRect(155, 164, 31, 14, 0, 0);
                game.graphics.fillRoundRect(88, 182, 31, 14, 0, 0);
                game.graphics.fillRoundRect(155, 182, 31, 14, 0, 0);
                game.graphics.fillRoundRect(88, 200, 31, 14, 0, 0);
                game.graphics.fillRoundRect(88, 218, 97, 14, 0, 0);
                // The picture area and bars follow; both branches fill the same places as
                // drawPanel's upper half.
                game.graphics.setClip(47, 83, 72, 72);
                if (GameScene.subMode == 0)
                {
                    game.graphics.drawImage(images[1], 37, 83, 0);
                    drawIcon(
                            game.graphics,
                            GameScene.player.level,
                            69,
                            147);
                    // maxHp and maxMp must be non-zero for the bar widths here.
                    game.graphics.setClip(
                            134,
                            99,
                            64 * GameScene.player.hp / GameScene.player.maxHp,
                            5);
                    game.graphics.drawImage(
                            images[14],
                            134,
                            99,
                            Graphics.LEFT | Graphics.TOP);
                    game.graphics.setClip(
                            134,
                            119,
                            64 * GameScene.player.mp / GameScene.player.maxMp,
                            5);
                    game.graphics.drawImage(
                            images[15],
                            134,
                            119,
                            Graphics.LEFT | Graphics.TOP);
                    drawRightNumber(
                            GameScene.player.hp,
                            159,
                            87,
                            0,
                            images[18],
                            game.graphics);
                    drawLeftNumber(
                            GameScene.player.maxHp,
                            170,
                            87,
                            0,
                            images[18],
                            game.graphics);
                    drawRightNumber(
                            GameScene.player.mp,
                            159,
                            108,
                            0,
                            images[18],
                            game.graphics);
                    drawLeftNumber(
                            GameScene.player.maxMp,
                            170,
                            108,
                            0,
                            images[18],
                            game.graphics);
                    // Remaining experience is nextExp - exp, right-aligned to 189.
                    drawRightNumber(
                            GameScene.player.nextExp - GameScene.player.exp,
                            189,
                            145,
                            0,
                            images[18],
                            game.graphics);
                    // Stat values are left-aligned at 91 and 158, three pixels inside boxes
                    // starting at 88 and 155.
                    drawLeftNumber(
                            GameScene.player.attack,
                            91,
                            167,
                            0,
                            images[18],
                            game.graphics);
                    drawLeftNumber(
                            GameScene.player.magicAttack,
                            158,
                            167,
                            0,
                            images[18],
                            game.graphics);
                    drawLeftNumber(
                            GameScene.player.defense,
                            91,
                            185,
                            0,
                            images[18],
                            game.graphics);
                    drawLeftNumber(
                            GameScene.player.magicDefense,
                            158,
                            185,
                            0,
                            images[18],
                            game.graphics);
                    // critRate takes the third row's only box.
                    drawLeftNumber(
                            GameScene.player.critRate,
                            91,
                            203,
                            0,
                            images[18],
                            game.graphics);
                    game.graphics.setClip(0, 0, 240, 320);
                    game.graphics.setColor(16777215);
                    game.graphics.setClip(116, 219, 11, 11);
                    // element picks an 11-px row of smallImages[15].
                    game.graphics.drawImage(
                            smallImages[15],
                            116,
                            219 - 11 * GameScene.player.element,
                            0);
                    // The small bgImage cell at 136 comes before evadeRate at 146 in the wide box.
                    game.graphics.setClip(136, 221, 8, 8);
                    game.graphics.drawImage(game.gameScene.bgImage, 128, 221, 0);
                    drawLeftNumber(
                            GameScene.player.evadeRate,
                            146,
                            221,
                            0,
                            images[18],
                            game.graphics);
                }
                else
                {
                    // The companion branch reads the same fields from GameScene.player.companion
                    // at identical positions.
                    game.graphics.drawImage(images[0], 37, 83, 0);
                    drawIcon(
                            game.graphics,
                            GameScene.player.companion.level,
                            69,
                            147);
                    // The companion's bars scale the same way, so its maxima must be non-zero too.
                    game.graphics.setClip(
                            134,
                            99,
                            64 *
                                    GameScene.player.companion.hp /
                                    GameScene.player.companion.maxHp,
                            5);
                    game.graphics.drawImage(
                            images[14],
                            134,
                            99,
                            Graphics.LEFT | Graphics.TOP);
                    game.graphics.setClip(
                            134,
                            119,
                            64 *
                                    GameScene.player.companion.mp /
                                    GameScene.player.companion.maxMp,
                            5);
                    game.graphics.drawImage(
                            images[15],
                            134,
                            119,
                            Graphics.LEFT | Graphics.TOP);
                    drawRightNumber(
                            GameScene.player.companion.hp,
                            159,
                            87,
                            0,
                            images[18],
                            game.graphics);
                    drawLeftNumber(
                            GameScene.player.companion.maxHp,
                            170,
                            87,
                            0,
                            images[18],
                            game.graphics);
                    drawRightNumber(
                            GameScene.player.companion.mp,
                            159,
                            108,
                            0,
                            images[18],
                            game.graphics);
                    drawLeftNumber(
                            GameScene.player.companion.maxMp,
                            170,
                            108,
                            0,
                            images[18],
                            game.graphics);
                    drawRightNumber(
                            GameScene.player.companion.nextExp -
                                    GameScene.player.companion.exp,
                            189,
                            145,
                            0,
                            images[18],
                            game.graphics);
                    drawLeftNumber(
                            GameScene.player.companion.attack,
                            91,
                            167,
                            0,
                            images[18],
                            game.graphics);
                    drawLeftNumber(
                            GameScene.player.companion.magicAttack,
                            158,
                            167,
                            0,
                            images[18],
                            game.graphics);
                    drawLeftNumber(
                            GameScene.player.companion.defense,
                            91,
                            185,
                            0,
                            images[18],
                            game.graphics);
                    drawLeftNumber(
                            GameScene.player.companion.magicDefense,
                            158,
                            185,
                            0,
                            images[18],
                            game.graphics);
                    drawLeftNumber(
                            GameScene.player.companion.critRate,
                            91,
                            203,
                            0,
                            images[18],
                            game.graphics);
                    // The companion's element row comes from the same strip as the player's.
                    game.graphics.setClip(0, 0, 240, 320);
                    game.graphics.setColor(16777215);
                    game.graphics.setClip(116, 219, 11, 11);
                    game.graphics.drawImage(
                            smallImages[15],
                            116,
                            219 - 11 * GameScene.player.companion.element,
                            0);
                    game.graphics.setClip(136, 221, 8, 8);
                    game.graphics.drawImage(game.gameScene.bgImage, 128, 221, 0);
                    drawLeftNumber(
                            GameScene.player.companion.evadeRate,
                            146,
                            221,
                            0,
                            images[18],
                            game.graphics);
                }
                break;
            // Same skill view as menu 0, but GameScene.subMode picks player or companion rather
            // than the acting battle unit, so no BattleScreen state is read.
            case 3 :
                game.graphics.setClip(47, 83, 72, 72);
                if (GameScene.subMode == 0)
                {
                    game.graphics.drawImage(images[1], 37, 83, 0);
                    drawIcon(
                            game.graphics,
                            GameScene.player.level,
                            69,
                            147);
                    // Top-row icons 0 to 2 for the player, cut from images[3] by the 17-px shift.
                    for (int i = 0; i < 3; i++)
                        if (i < GameScene.player.skillCount)
                        {
                            game.graphics.setClip(
                                    120 + 20 * i,
                                    105,
                                    17,
                                    18);
                            game.graphics.drawImage(
                                    images[3],
                                    120 + 3 * i,
                                    105,
                                    0);
                            if (i == selection)
                            {
                                game.graphics.setClip(
                                        120 + 20 * i - 2,
                                        103,
                                        20,
                                        22);
                                game.graphics.drawImage(
                                        images[11],
                                        120 + 20 * i - 2,
                                        103,
                                        0);
                            }
                        }
                    // Player slots 3 and 4; a skillCount above 5 has no place in this layout.
                    for (int i = 0; i < 2; i++)
                        if (i + 3 < GameScene.player.skillCount)
                        {
                            game.graphics.setClip(
                                    120 + 20 * i,
                                    126,
                                    17,
                                    18);
                            game.graphics.drawImage(
                                    images[3],
                                    120 + 3 * i - 51,
                                    126,
                                    0);
                            if (i + 3 == selection)
                            {
                                game.graphics.setClip(
                                        120 + 20 * i - 2,
                                        124,
                                        20,
                                        22);
                                game.graphics.drawImage(
                                        images[11],
                                        120 + 20 * i - 2,
                                        124,
                                        0);
                            }
                        }
                }
                else
                {
                    game.graphics.drawImage(images[0], 37, 83, 0);
                    drawIcon(
                            game.graphics,
                            GameScene.player.companion.level,
                            69,
                            147);
                    // Companion slots on the top row show icons 5 to 7.
                    for (int i = 0; i < 3; i++)
                        if (i < GameScene.player.companion.skillCount)
                        {
                            game.graphics.setClip(
                                    120 + 20 * i,
                                    105,
                                    17,
                                    18);
                            game.graphics.drawImage(
                                    images[3],
                                    120 + 3 * i - 85,
                                    105,
                                    0);
                            if (i == selection)
                            {
                                game.graphics.setClip(
                                        120 + 20 * i - 2,
                                        103,
                                        20,
                                        22);
                                game.graphics.drawImage(
                                        images[11],
                                        120 + 20 * i - 2,
                                        103,
                                        0);
                            }
                        }
                    // Companion slots 3 to 5 show icons 8 to 10.
                    for (int i = 0; i < 3; i++)
                        if (i + 3 < GameScene.player.companion.skillCount)
                        {
                            game.graphics.setClip(
                                    120 + 20 * i,
                                    126,
                                    17,
                                    18);
                            game.graphics.drawImage(
                                    images[3],
                                    120 + 3 * i - 136,
                                    126,
                                    0);
                            if (i + 3 == selection)
                            {
                                game.graphics.setClip(
                                        120 + 20 * i - 2,
                                        124,
                                        20,
                                        22);
                                game.graphics.drawImage(
                                        images[11],
                                        120 + 20 * i - 2,
                                        124,
                                        0);
                            }
                        }
                }
                game.graphics.setClip(0, 0, 240, 320);
                game.graphics.setColor(5447953);
                game.graphics.fillRoundRect(47, 159, 146, 15, 0, 0);
                // Details follow the same subMode choice as the icons.
                if (GameScene.subMode == 0)
                {
                    game.graphics.setColor(16777215);
                    game.graphics.setClip(97, 159, 47, 11);
                    game.graphics.drawImage(
                            smallImages[0],
                            97,
                            159 - selection * 11,
                            0);
                    game.graphics.setClip(101, 175, 17, 13);
                    game.graphics.drawImage(smallImages[16], 101, 162, 0);
                    drawLeftNumber(
                            GameScene.player.skills[selection].mpCost,
                            122,
                            175,
                            0,
                            smallImages[18],
                            game.graphics);
                    game.graphics.setClip(48, 190, 145, 13);
                    game.graphics.drawImage(
                            smallImages[1],
                            48,
                            190 - selection * 13,
                            0);
                }
                else
                {
                    game.graphics.setColor(16777215);
                    game.graphics.setClip(97, 159, 47, 11);
                    // Companion name and description rows are offset by five, as in menu 0.
                    game.graphics.drawImage(
                            smallImages[0],
                            97,
                            159 - (selection + 5) * 11,
                            0);
                    game.graphics.setClip(101, 175, 17, 13);
                    game.graphics.drawImage(smallImages[16], 101, 162, 0);
                    drawLeftNumber(
                            GameScene.player.companion.skills[selection].mpCost,
                            122,
                            175,
                            0,
                            smallImages[18],
                            game.graphics);
                    game.graphics.setClip(48, 190, 145, 13);
                    game.graphics.drawImage(
                            smallImages[1],
                            48,
                            190 - (selection + 5) * 13,
                            0);
                }
                break;
            // Grid over the full items list instead of filteredItems; menu 9 shows prices divided
            // by four.
            case 4 :
            case 9 :
                game.graphics.setClip(0, 0, 240, 320);
                // Menus 4 and 9 draw the same grid as menus 1 and 8, but over items.
                game.graphics.drawImage(images[9], 93, 85, 0);
                game.graphics.setClip(134, 88, 31, 8);
                game.graphics.drawImage(images[10], 134, 88, 0);
                game.graphics.setClip(165, 88, 31, 8);
                game.graphics.drawImage(images[10], 143, 88, 0);
                // Money box and digits as in menu 1.
                drawRightNumber(
                        GameScene.player.money,
                        191,
                        88,
                        0,
                        images[18],
                        game.graphics);
                // Same scrolling rule as menu 1: unscrolled up to selection 13, then one row at a
                // time.
                for (int i = 0; i < 7; i++)
                {
                    game.graphics.setClip(46 + 20 * i, 105, 17, 18);
                    if (selection < 14)
                    {
                        if (i == selection)
                        {
                            game.graphics.drawImage(
                                    images[8],
                                    29 + 20 * i,
                                    105,
                                    0);
                        }
                        else
                        {
                            game.graphics.drawImage(
                                    images[8],
                                    46 + 20 * i,
                                    105,
                                    0);
                        }
                        // The end-of-list guard here applies to items, not filteredItems.
                        if (i < GameScene.player.items.size())
                        {
                            Card card = (Card) GameScene.player.items
                                    .elementAt(i);
                            game.graphics.drawImage(
                                    images[2],
                                    46 + 20 * i - card.iconIndex * 17,
                                    105,
                                    0);
                            if (card.equipped)
                            {
                                game.graphics.drawImage(
                                        game.gameScene.ornamentImage,
                                        47 + 20 * i,
                                        106,
                                        0);
                            }
                            // Stack numbers follow the count + 1 rule of menu 1.
                            drawRightNumber(
                                    card.count + 1,
                                    62 + 20 * i,
                                    115,
                                    0,
                                    images[12],
                                    game.graphics);
                            // Level marks apply to kinds 26 to 55 in this grid as well.
                            if (card.typeId > 25 && card.typeId < 56)
                            {
                                if (card.level == 1)
                                {
                                    game.graphics.setClip(
                                            47 + 20 * i,
                                            106,
                                            7,
                                            7);
                                    game.graphics.drawImage(
                                            images[24],
                                            40 + 20 * i,
                                            106,
                                            0);
                                }
                                else if (card.level == 2)
                                {
                                    game.graphics.setClip(
                                            47 + 20 * i,
                                            106,
                                            14,
                                            7);
                                    game.graphics.drawImage(
                                            images[24],
                                            47 + 20 * i,
                                            106,
                                            0);
                                }
                            }
                        }
                    }
                    else
                    {
                        // The scrolled top row starts at 7 * (selection / 7 - 1); selection 28
                        // gives 21, so the rows show 21 to 27 and 28 to 34.
                        if (i + 7 * (selection / 7 - 1) == selection)
                        {
                            game.graphics.drawImage(
                                    images[8],
                                    29 + 20 * i,
                                    105,
                                    0);
                        }
                        else
                        {
                            game.graphics.drawImage(
                                    images[8],
                                    46 + 20 * i,
                                    105,
                                    0);
                        }
                        // Positions past items.size() keep the empty frame.
                        if (i + 7 * (selection / 7 - 1) < GameScene.player.items
                                .size())
                        {
                            // The card is cast after the guard, so positions beyond items.size()
                            // never reach elementAt.
                            Card card = (Card) GameScene.player.items
                                    .elementAt(
                                            i +
                                                    7 * (selection / 7 - 1));
                            game.graphics.drawImage(
                                    images[2],
                                    46 + 20 * i - card.iconIndex * 17,
                                    105,
                                    0);
                            if (card.equipped)
                            {
                                game.graphics.drawImage(
                                        game.gameScene.ornamentImage,
                                        47 + 20 * i,
                                        106,
                                        0);
                            }
                            drawRightNumber(
                                    card.count + 1,
                                    62 + 20 * i,
                                    115,
                                    0,
                                    images[12],
                                    game.graphics);
                            if (card.typeId > 25 && card.typeId < 56)
                            {
                                if (card.level == 1)
                                {
                                    game.graphics.setClip(
                                            47 + 20 * i,
                                            106,
                                            7,
                                            7);
                                    game.graphics.drawImage(
                                            images[24],
                                            40 + 20 * i,
                                            106,
                                            0);
                                }
                                else if (card.level == 2)
                                {
                                    game.graphics.setClip(
                                            47 + 20 * i,
                                            106,
                                            14,
                                            7);
                                    game.graphics.drawImage(
                                            images[24],
                                            47 + 20 * i,
                                            106,
                                            0);
                                }
                            }
                        }
                    }
                    game.graphics.setClip(46 + 20 * i, 126, 17, 18);
                    if (selection < 14)
                    {
                        if (i + 7 == selection)
                        {
                            game.graphics.drawImage(
                                    images[8],
                                    29 + 20 * i,
                                    126,
                                    0);
                        }
                        else
                        {
                            game.graphics.drawImage(
                                    images[8],
                                    46 + 20 * i,
                                    126,
                                    0);
                        }
                        // In the unpaged view the bottom row shows items entries 7-13.
                        if (i + 7 < GameScene.player.items.size())
                        {
                            Card card2 = (Card) GameScene.player.items
                                    .elementAt(i + 7);
                            game.graphics.drawImage(
                                    images[2],
                                    46 + 20 * i - card2.iconIndex * 17,
                                    126,
                                    0);
                            if (card2.equipped)
                            {
                                game.graphics.drawImage(
                                        game.gameScene.ornamentImage,
                                        47 + 20 * i,
                                        127,
                                        0);
                            }
                            drawRightNumber(
                                    card2.count + 1,
                                    62 + 20 * i,
                                    136,
                                    0,
                                    images[12],
                                    game.graphics);
                            if (card2.typeId > 25 && card2.typeId < 56)
                            {
                                if (card2.level == 1)
                                {
                                    game.graphics.setClip(
                                            47 + 20 * i,
                                            127,
                                            7,
                                            7);
                                    game.graphics.drawImage(
                                            images[24],
                                            40 + 20 * i,
                                            127,
                                            0);
                                }
                                else if (card2.level == 2)
                                {
                                    game.graphics.setClip(
                                            47 + 20 * i,
                                            127,
                                            14,
                                            7);
                                    game.graphics.drawImage(
                                            images[24],
                                            47 + 20 * i,
                                            127,
                                            0);
                                }
                            }
                        }
                    }
                    else
                    {
                        // When paged, the bottom row of items holds the selection's page, so it
                        // always carries the highlight.
                        if (i + 7 * (selection / 7) == selection)
                        {
                            game.graphics.drawImage(
                                    images[8],
                                    29 + 20 * i,
                                    126,
                                    0);
                        }
                        else
                        {
                            game.graphics.drawImage(
                                    images[8],
                                    46 + 20 * i,
                                    126,
                                    0);
                        }
                        // Guard for the scrolled bottom row: selection 29 with 30 items gives base
                        // 28 and fills only columns 0 and 1.
                        if (i + 7 * (selection / 7) < GameScene.player.items
                                .size())
                        {
                            Card card = (Card) GameScene.player.items
                                    .elementAt(
                                            i + 7 * (selection / 7));
                            game.graphics.drawImage(
                                    images[2],
                                    46 + 20 * i - card.iconIndex * 17,
                                    126,
                                    0);
                            if (card.equipped)
                            {
                                game.graphics.drawImage(
                                        game.gameScene.ornamentImage,
                                        47 + 20 * i,
                                        127,
                                        0);
                            }
                            drawRightNumber(
                                    card.count + 1,
                                    62 + 20 * i,
                                    136,
                                    0,
                                    images[12],
                                    game.graphics);
                            if (card.typeId > 25 && card.typeId < 56)
                            {
                                if (card.level == 1)
                                {
                                    game.graphics.setClip(
                                            47 + 20 * i,
                                            127,
                                            7,
                                            7);
                                    game.graphics.drawImage(
                                            images[24],
                                            40 + 20 * i,
                                            127,
                                            0);
                                }
                                else if (card.level == 2)
                                {
                                    game.graphics.setClip(
                                            47 + 20 * i,
                                            127,
                                            14,
                                            7);
                                    game.graphics.drawImage(
                                            images[24],
                                            47 + 20 * i,
                                            127,
                                            0);
                                }
                            }
                        }
                    }
                }
                game.graphics.setClip(0, 0, 240, 320);
                game.graphics.setColor(5447953);
                game.graphics.fillRoundRect(47, 159, 146, 15, 0, 0);
                // Details for currentItem, as in menu 1 but with the branch order swapped.
                if (GameScene.player.currentItem != null)
                {
                    game.graphics.setColor(16777215);
                    game.graphics.setClip(0, 159, 240, 11);
                    if (GameScene.player.currentItem.typeId < 26)
                    {
                        if (GameScene.player.currentItem.level == 0)
                        {
                            game.graphics.drawImage(
                                    smallImages[10],
                                    120,
                                    159 - 11 * GameScene.player.currentItem.typeId,
                                    Graphics.HCENTER | Graphics.TOP);
                        }
                        else if (GameScene.player.currentItem.level == 1)
                        {
                            game.graphics.drawImage(
                                    smallImages[11],
                                    120,
                                    159 - 11 * GameScene.player.currentItem.typeId,
                                    Graphics.HCENTER | Graphics.TOP);
                        }
                        else
                        {
                            game.graphics.drawImage(
                                    smallImages[12],
                                    120,
                                    159 - 11 * GameScene.player.currentItem.typeId,
                                    Graphics.HCENTER | Graphics.TOP);
                        }
                    }
                    else if (GameScene.player.currentItem.typeId < 56)
                    {
                        game.graphics.drawImage(
                                smallImages[13],
                                120,
                                159 - 11 *
                                        ((GameScene.player.currentItem.typeId - 26) /
                                                3),
                                Graphics.HCENTER | Graphics.TOP);
                    }
                    else
                    {
                        game.graphics.drawImage(
                                smallImages[14],
                                120,
                                159 - 11 * (GameScene.player.currentItem.typeId - 56),
                                Graphics.HCENTER | Graphics.TOP);
                    }
                    // Kinds 26 to 55 are tested first here; menu 1 tested the other ranges first,
                    // with matching drawings either way.
                    if (GameScene.player.currentItem.typeId >= 26 &&
                            GameScene.player.currentItem.typeId < 56)
                    {
                        if (GameScene.player.currentItem.typeId < 29)
                        {
                            game.graphics.setClip(48, 175, 145, 13);
                            game.graphics.drawImage(smallImages[20], 48, 175, 0);
                            game.graphics.setClip(89, 190, 37, 13);
                            game.graphics.drawImage(smallImages[21], 89, 190, 0);
                            drawLeftNumber(
                                    GameData.successRates[GameScene.player.currentItem.typeId - 26],
                                    126,
                                    190,
                                    0,
                                    smallImages[18],
                                    game.graphics);
                            game.graphics.setClip(143, 190, 9, 13);
                            game.graphics.drawImage(smallImages[22], 143, 190, 0);
                        }
                        else
                        {
                            // Description row by group of three, as in menu 1.
                            game.graphics.setClip(54, 175, 133, 13);
                            game.graphics.drawImage(
                                    smallImages[23],
                                    54,
                                    175 -
                                            13 *
                                                    ((GameScene.player.currentItem.typeId - 29) /
                                                            3),
                                    0);
                            game.graphics.setClip(89, 205, 37, 13);
                            game.graphics.drawImage(smallImages[21], 89, 205, 0);
                            drawLeftNumber(
                                    GameData.successRates[GameScene.player.currentItem.typeId - 26],
                                    126,
                                    205,
                                    0,
                                    smallImages[18],
                                    game.graphics);
                            game.graphics.setClip(143, 205, 9, 13);
                            game.graphics.drawImage(smallImages[22], 143, 205, 0);
                            // Stat line for kinds 29 to 43, strip row for kinds 44 to 55.
                            if (GameScene.player.currentItem.typeId < 44)
                            {
                                game.graphics.setClip(99, 190, 25, 13);
                                game.graphics.drawImage(
                                        smallImages[9],
                                        99,
                                        177 -
                                                13 *
                                                        ((GameScene.player.currentItem.typeId - 29) /
                                                                3),
                                        0);
                                game.graphics.setClip(124, 191, 9, 11);
                                game.graphics.drawImage(
                                        smallImages[17],
                                        124,
                                        191,
                                        0);
                                drawLeftNumber(
                                        GameData.statGains[GameScene.player.currentItem.typeId -
                                                29],
                                        134,
                                        190,
                                        0,
                                        smallImages[18],
                                        game.graphics);
                            }
                            else
                            {
                                game.graphics.setClip(77, 190, 61, 13);
                                game.graphics.drawImage(
                                        smallImages[24],
                                        77,
                                        190 -
                                                13 *
                                                        ((GameScene.player.currentItem.typeId - 44) /
                                                                3),
                                        0);
                                game.graphics.setClip(138, 190, 25, 13);
                                game.graphics.drawImage(
                                        smallImages[25],
                                        138,
                                        190,
                                        0);
                            }
                        }
                        // Menu 9 shows a quarter of the price by integer division: 250 shows 62.
                        if (menuIndex == 9)
                        {
                            game.graphics.setClip(62, 218, 36, 13);
                            game.graphics.drawImage(smallImages[9], 62, 218, 0);
                            // Menu 4 prints no price for kinds 26 to 55.
                            drawLeftNumber(
                                    GameScene.player.currentItem.price / 4,
                                    87,
                                    223,
                                    0,
                                    images[18],
                                    game.graphics);
                        }
                    }
                    else
                    {
                        // Traps: the gain rows and description match menu 1.
                        if (GameScene.player.currentItem.typeId > 55)
                        {
                            // This counts the gain rows drawn, exactly as in the menu 1 trap
                            // layout.
                            int y = 0;
                            if (((Trap) GameScene.player.currentItem).hpGain != 0)
                            {
                                game.graphics.setClip(97, 175, 17, 13);
                                game.graphics.drawImage(smallImages[16], 97, 175, 0);
                                game.graphics.setClip(115, 176, 9, 11);
                                game.graphics.drawImage(
                                        smallImages[17],
                                        115,
                                        176,
                                        0);
                                drawLeftNumber(
                                        ((Trap) GameScene.player.currentItem).hpGain,
                                        125,
                                        175,
                                        0,
                                        smallImages[18],
                                        game.graphics);
                                ++y;
                            }
                            if (((Trap) GameScene.player.currentItem).mpGain != 0)
                            {
                                game.graphics.setClip(97, 175 + 15 * y, 17, 13);
                                game.graphics.drawImage(
                                        smallImages[16],
                                        97,
                                        162 + 15 * y,
                                        0);
                                game.graphics.setClip(115, 176 + 15 * y, 9, 11);
                                game.graphics.drawImage(
                                        smallImages[17],
                                        115,
                                        176 + 15 * y,
                                        0);
                                drawLeftNumber(
                                        ((Trap) GameScene.player.currentItem).mpGain,
                                        125,
                                        175 + 15 * y,
                                        0,
                                        smallImages[18],
                                        game.graphics);
                                ++y;
                            }
                            // The description row moves down 15 px per non-zero gain.
                            game.graphics.setClip(0, 175 + 15 * y, 240, 13);
                            game.graphics.drawImage(
                                    smallImages[19],
                                    120,
                                    175 + 15 * y -
                                            (GameScene.player.currentItem.typeId - 56) *
                                            13,
                                    Graphics.HCENTER | Graphics.TOP);
                            // Traps show their quartered price only in menu 9.
                            if (menuIndex == 9)
                            {
                                game.graphics.setClip(62, 218, 36, 13);
                                game.graphics.drawImage(
                                        smallImages[9],
                                        62,
                                        218,
                                        0);
                                drawLeftNumber(
                                        GameScene.player.currentItem.price / 4,
                                        87,
                                        223,
                                        0,
                                        images[18],
                                        game.graphics);
                            }
                        }
                        else
                        {
                            // Figure rows for kinds 0 to 25 repeat menu 1's layout and casts.
                            if (GameScene.player.currentItem.typeId < 8)
                            {
                                game.graphics.setClip(62, 173, 36, 13);
                                game.graphics.drawImage(smallImages[9], 62, 160, 0);
                                game.graphics.setClip(122, 173, 36, 13);
                                game.graphics.drawImage(
                                        smallImages[9],
                                        122,
                                        147,
                                        0);
                                game.graphics.setClip(87, 178, 8, 8);
                                game.graphics.drawImage(
                                        GameRenderer.game.gameScene.bgImage,
                                        79,
                                        178,
                                        0);
                                game.graphics.setClip(147, 178, 8, 8);
                                game.graphics.drawImage(
                                        GameRenderer.game.gameScene.bgImage,
                                        139,
                                        178,
                                        0);
                                drawLeftNumber(
                                        ((Character) GameScene.player.currentItem).attack,
                                        97,
                                        178,
                                        0,
                                        images[18],
                                        game.graphics);
                                drawLeftNumber(
                                        ((Character) GameScene.player.currentItem).magicAttack,
                                        157,
                                        178,
                                        0,
                                        images[18],
                                        game.graphics);
                            }
                            else if (GameScene.player.currentItem.typeId < 16)
                            {
                                game.graphics.setClip(62, 173, 36, 13);
                                game.graphics.drawImage(smallImages[9], 62, 134, 0);
                                game.graphics.setClip(122, 173, 36, 13);
                                game.graphics.drawImage(
                                        smallImages[9],
                                        122,
                                        121,
                                        0);
                                game.graphics.setClip(87, 178, 8, 8);
                                game.graphics.drawImage(
                                        GameRenderer.game.gameScene.bgImage,
                                        79,
                                        178,
                                        0);
                                game.graphics.setClip(147, 178, 8, 8);
                                game.graphics.drawImage(
                                        GameRenderer.game.gameScene.bgImage,
                                        139,
                                        178,
                                        0);
                                drawLeftNumber(
                                        ((Buff) GameScene.player.currentItem).defense,
                                        97,
                                        178,
                                        0,
                                        images[18],
                                        game.graphics);
                                drawLeftNumber(
                                        ((Buff) GameScene.player.currentItem).magicDefense,
                                        157,
                                        178,
                                        0,
                                        images[18],
                                        game.graphics);
                            }
                            else if (GameScene.player.currentItem.typeId < 22)
                            {
                                game.graphics.setClip(62, 173, 36, 13);
                                game.graphics.drawImage(smallImages[9], 62, 134, 0);
                                game.graphics.setClip(122, 173, 36, 13);
                                game.graphics.drawImage(
                                        smallImages[9],
                                        122,
                                        108,
                                        0);
                                game.graphics.setClip(87, 178, 8, 8);
                                game.graphics.drawImage(
                                        GameRenderer.game.gameScene.bgImage,
                                        79,
                                        178,
                                        0);
                                game.graphics.setClip(147, 178, 8, 8);
                                game.graphics.drawImage(
                                        GameRenderer.game.gameScene.bgImage,
                                        139,
                                        178,
                                        0);
                                drawLeftNumber(
                                        ((Accessory) GameScene.player.currentItem).defense,
                                        97,
                                        178,
                                        0,
                                        images[18],
                                        game.graphics);
                                drawLeftNumber(
                                        ((Accessory) GameScene.player.currentItem).critRate,
                                        157,
                                        178,
                                        0,
                                        images[18],
                                        game.graphics);
                            }
                            else if (GameScene.player.currentItem.typeId < 26)
                            {
                                game.graphics.setClip(62, 173, 36, 13);
                                game.graphics.drawImage(smallImages[9], 62, 95, 0);
                                game.graphics.setClip(122, 173, 36, 13);
                                game.graphics.drawImage(smallImages[9], 122, 82, 0);
                                game.graphics.setColor(16777215);
                                game.graphics.setClip(98, 173, 11, 11);
                                game.graphics.drawImage(
                                        smallImages[15],
                                        98,
                                        173 -
                                                11 *
                                                        ((ChargeCard) GameScene.player.currentItem).element,
                                        0);
                                game.graphics.setClip(161, 178, 8, 8);
                                game.graphics.drawImage(
                                        GameRenderer.game.gameScene.bgImage,
                                        153,
                                        178,
                                        0);
                                drawLeftNumber(
                                        ((ChargeCard) GameScene.player.currentItem).evadeRate,
                                        171,
                                        178,
                                        0,
                                        images[18],
                                        game.graphics);
                            }
                            // Lower labels and bars, as in menu 1.
                            game.graphics.setClip(62, 188, 36, 13);
                            game.graphics.drawImage(smallImages[9], 62, 84, 0);
                            game.graphics.setClip(62, 203, 36, 13);
                            game.graphics.drawImage(smallImages[9], 62, 86, 0);
                            game.graphics.setClip(62, 218, 36, 13);
                            game.graphics.drawImage(smallImages[9], 62, 218, 0);
                            game.graphics.setClip(0, 0, 240, 320);
                            game.graphics.setColor(5710613);
                            game.graphics.fillRect(92, 195, 43, 5);
                            game.graphics.fillRect(92, 210, 43, 5);
                            game.graphics.setColor(0);
                            game.graphics.fillRect(93, 196, 41, 3);
                            game.graphics.fillRect(93, 211, 41, 3);
                            game.graphics.drawImage(
                                    images[19],
                                    154,
                                    193,
                                    Graphics.LEFT | Graphics.TOP);
                            game.graphics.drawImage(
                                    images[19],
                                    154,
                                    208,
                                    Graphics.LEFT | Graphics.TOP);
                            drawRightNumber(
                                    GameScene.player.currentItem.usedSlots,
                                    153,
                                    193,
                                    0,
                                    images[18],
                                    game.graphics);
                            drawLeftNumber(
                                    GameScene.player.currentItem.slotCapacity,
                                    163,
                                    193,
                                    0,
                                    images[18],
                                    game.graphics);
                            drawRightNumber(
                                    GameScene.player.currentItem.usedSockets,
                                    153,
                                    208,
                                    0,
                                    images[18],
                                    game.graphics);
                            drawLeftNumber(
                                    GameScene.player.currentItem.socketCapacity,
                                    163,
                                    208,
                                    0,
                                    images[18],
                                    game.graphics);
                            // Unlike the other ranges, these kinds print a price in both menus: a
                            // quarter in menu 9, the full price in menu 4.
                            if (menuIndex == 9)
                            {
                                drawLeftNumber(
                                        GameScene.player.currentItem.price / 4,
                                        87,
                                        223,
                                        0,
                                        images[18],
                                        game.graphics);
                            }
                            else drawLeftNumber(
                                    GameScene.player.currentItem.price,
                                    87,
                                    223,
                                    0,
                                    images[18],
                                    game.graphics);
                            // A zero slotCapacity shows the full bar.
                            if (GameScene.player.currentItem.slotCapacity != 0)
                            {
                                game.graphics.setClip(
                                        93,
                                        196,
                                        41 *
                                                GameScene.player.currentItem.usedSlots /
                                                GameScene.player.currentItem.slotCapacity,
                                        3);
                            }
                            else game.graphics.setClip(93, 196, 41, 3);
                            game.graphics.drawImage(
                                    game.gameScene.overlayImage,
                                    93,
                                    196,
                                    Graphics.LEFT | Graphics.TOP);
                            // The socket bar scales to usedSockets over socketCapacity: 3 of 6
                            // gives 41 * 3 / 6 = 20 px.
                            game.graphics.setClip(
                                    93,
                                    211,
                                    41 *
                                            GameScene.player.currentItem.usedSockets /
                                            GameScene.player.currentItem.socketCapacity,
                                    3);
                            game.graphics.drawImage(
                                    game.gameScene.headerImage,
                                    93,
                                    211,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                    }
                    // The level icon for currentItem closes the details.
                    drawIcon(
                            graphics,
                            GameScene.player.currentItem.level + 1,
                            58,
                            163);
                }
                break;
            // Menu 5 draws nothing beyond the shared frame and title.
            case 5 :
                break;
            // Equipped page: the stats header plus four rows, each naming the card held in one
            // slot.
            case 6 :
                game.graphics.setClip(0, 0, 240, 320);
                game.graphics.drawImage(images[16], 115, 97, 0);
                game.graphics.drawImage(images[17], 115, 117, 0);
                game.graphics.drawImage(images[13], 132, 98, 0);
                game.graphics.drawImage(images[13], 132, 118, 0);
                game.graphics.drawImage(images[19], 161, 87, 0);
                game.graphics.drawImage(images[19], 161, 108, 0);
                game.graphics.drawImage(game.gameScene.iconImage, 115, 129, 0);
                game.graphics.setClip(129, 145, 34, 8);
                game.graphics.drawImage(images[10], 129, 145, 0);
                game.graphics.setClip(163, 145, 34, 8);
                game.graphics.drawImage(images[10], 144, 145, 0);
                // Four labels from smallImages[8], one per 18-px row: the draw y of 163 + 18i -
                // 13i under a clip at 163 + 18i shows row i.
                for (int i = 0; i < 4; i++)
                {
                    game.graphics.setClip(53, 163 + i * 18, 25, 13);
                    game.graphics
                            .drawImage(smallImages[8], 53, 163 + i * 18 - 13 * i, 0);
                }
                game.graphics.setClip(0, 0, 240, 320);
                // Row boxes: the row at GameScene.subIndex takes the other color, marking the
                // chosen slot; a subIndex outside 0 to 3 marks none.
                for (int i = 0; i < 4; i++)
                {
                    if (i != GameScene.subIndex)
                    {
                        game.graphics.setColor(5710613);
                        game.graphics.fillRect(91, 164 + 18 * i, 98, 14);
                    }
                    else
                    {
                        game.graphics.setColor(1450041);
                        game.graphics.fillRect(91, 164 + 18 * i, 98, 14);
                    }
                }
                // Picture, bars and values as in menu 2; subMode picks whose.
                game.graphics.setClip(47, 83, 72, 72);
                if (GameScene.subMode == 0)
                {
                    game.graphics.drawImage(images[1], 37, 83, 0);
                    drawIcon(
                            game.graphics,
                            GameScene.player.level,
                            69,
                            147);
                    game.graphics.setClip(
                            134,
                            99,
                            64 * GameScene.player.hp / GameScene.player.maxHp,
                            5);
                    game.graphics.drawImage(
                            images[14],
                            134,
                            99,
                            Graphics.LEFT | Graphics.TOP);
                    game.graphics.setClip(
                            134,
                            119,
                            64 * GameScene.player.mp / GameScene.player.maxMp,
                            5);
                    game.graphics.drawImage(
                            images[15],
                            134,
                            119,
                            Graphics.LEFT | Graphics.TOP);
                    drawRightNumber(
                            GameScene.player.hp,
                            159,
                            87,
                            0,
                            images[18],
                            game.graphics);
                    drawLeftNumber(
                            GameScene.player.maxHp,
                            170,
                            87,
                            0,
                            images[18],
                            game.graphics);
                    drawRightNumber(
                            GameScene.player.mp,
                            159,
                            108,
                            0,
                            images[18],
                            game.graphics);
                    drawLeftNumber(
                            GameScene.player.maxMp,
                            170,
                            108,
                            0,
                            images[18],
                            game.graphics);
                    drawRightNumber(
                            GameScene.player.nextExp - GameScene.player.exp,
                            189,
                            145,
                            0,
                            images[18],
                            game.graphics);
                    game.graphics.setClip(0, 0, 240, 320);
                    // Each of the four slots is drawn only when filled; an empty slot leaves its
                    // box blank.
                    if (GameScene.player.equipment != null)
                    {
                        // Slot names come from the level strips used in the card details, row
                        // typeId, cut to a 47x11 clip at 116.
                        game.graphics.setClip(116, 164, 47, 11);
                        if (GameScene.player.equipment.level == 0)
                        {
                            game.graphics.drawImage(
                                    smallImages[10],
                                    116,
                                    164 - 11 * GameScene.player.equipment.typeId,
                                    0);
                        }
                        else if (GameScene.player.equipment.level == 1)
                        {
                            game.graphics.drawImage(
                                    smallImages[11],
                                    116,
                                    164 - 11 * GameScene.player.equipment.typeId,
                                    0);
                        }
                        else
                        {
                            game.graphics.drawImage(
                                    smallImages[12],
                                    116,
                                    164 - 11 * GameScene.player.equipment.typeId,
                                    0);
                        }
                    }
                    // The second row, at 182, names buff.
                    if (GameScene.player.buff != null)
                    {
                        game.graphics.setClip(116, 182, 47, 11);
                        if (GameScene.player.buff.level == 0)
                        {
                            game.graphics.drawImage(
                                    smallImages[10],
                                    116,
                                    182 - 11 * GameScene.player.buff.typeId,
                                    0);
                        }
                        else if (GameScene.player.buff.level == 1)
                        {
                            game.graphics.drawImage(
                                    smallImages[11],
                                    116,
                                    182 - 11 * GameScene.player.buff.typeId,
                                    0);
                        }
                        else
                        {
                            game.graphics.drawImage(
                                    smallImages[12],
                                    116,
                                    182 - 11 * GameScene.player.buff.typeId,
                                    0);
                        }
                    }
                    // The third row, at 200, names accessory.
                    if (GameScene.player.accessory != null)
                    {
                        game.graphics.setClip(116, 200, 47, 11);
                        if (GameScene.player.accessory.level == 0)
                        {
                            game.graphics.drawImage(
                                    smallImages[10],
                                    116,
                                    200 - 11 * GameScene.player.accessory.typeId,
                                    0);
                        }
                        else if (GameScene.player.accessory.level == 1)
                        {
                            game.graphics.drawImage(
                                    smallImages[11],
                                    116,
                                    200 - 11 * GameScene.player.accessory.typeId,
                                    0);
                        }
                        else
                        {
                            game.graphics.drawImage(
                                    smallImages[12],
                                    116,
                                    200 - 11 * GameScene.player.accessory.typeId,
                                    0);
                        }
                    }
                    // The fourth row, at 218, names chargeCard.
                    if (GameScene.player.chargeCard != null)
                    {
                        game.graphics.setClip(116, 218, 47, 11);
                        if (GameScene.player.chargeCard.level == 0)
                        {
                            game.graphics.drawImage(
                                    smallImages[10],
                                    116,
                                    218 - 11 * GameScene.player.chargeCard.typeId,
                                    0);
                        }
                        else if (GameScene.player.chargeCard.level == 1)
                        {
                            game.graphics.drawImage(
                                    smallImages[11],
                                    116,
                                    218 - 11 * GameScene.player.chargeCard.typeId,
                                    0);
                        }
                        else
                        {
                            game.graphics.drawImage(
                                    smallImages[12],
                                    116,
                                    218 - 11 * GameScene.player.chargeCard.typeId,
                                    0);
                        }
                    }
                }
                else
                {
                    // Companion branch: the same rows, read from GameScene.player.companion.
                    game.graphics.drawImage(images[0], 37, 83, 0);
                    drawIcon(
                            game.graphics,
                            GameScene.player.companion.level,
                            69,
                            147);
                    game.graphics.setClip(
                            134,
                            99,
                            64 *
                                    GameScene.player.companion.hp /
                                    GameScene.player.companion.maxHp,
                            5);
                    game.graphics.drawImage(
                            images[14],
                            134,
                            99,
                            Graphics.LEFT | Graphics.TOP);
                    game.graphics.setClip(
                            134,
                            119,
                            64 *
                                    GameScene.player.companion.mp /
                                    GameScene.player.companion.maxMp,
                            5);
                    game.graphics.drawImage(
                            images[15],
                            134,
                            119,
                            Graphics.LEFT | Graphics.TOP);
                    drawRightNumber(
                            GameScene.player.companion.hp,
                            159,
                            87,
                            0,
                            images[18],
                            game.graphics);
                    drawLeftNumber(
                            GameScene.player.companion.maxHp,
                            170,
                            87,
                            0,
                            images[18],
                            game.graphics);
                    drawRightNumber(
                            GameScene.player.companion.mp,
                            159,
                            108,
                            0,
                            images[18],
                            game.graphics);
                    drawLeftNumber(
                            GameScene.player.companion.maxMp,
                            170,
                            108,
                            0,
                            images[18],
                            game.graphics);
                    drawRightNumber(
                            GameScene.player.companion.nextExp -
                                    GameScene.player.companion.exp,
                            189,
                            145,
                            0,
                            images[18],
                            game.graphics);
                    game.graphics.setClip(0, 0, 240, 320);
                    // Companion equipment slot, on the same row at 164 as the player's.
                    if (GameScene.player.companion.equipment != null)
                    {
                        game.graphics.setClip(116, 164, 47, 11);
                        if (GameScene.player.companion.equipment.level == 0)
                        {
                            game.graphics.drawImage(
                                    smallImages[10],
                                    116,
                                    164 -
                                            11 *
                                                    GameScene.player.companion.equipment.typeId,
                                    0);
                        }
                        else if (GameScene.player.companion.equipment.level == 1)
                        {
                            game.graphics.drawImage(
                                    smallImages[11],
                                    116,
                                    164 -
                                            11 *
                                                    GameScene.player.companion.equipment.typeId,
                                    0);
                        }
                        else
                        {
                            game.graphics.drawImage(
                                    smallImages[12],
                                    116,
                                    164 -
                                            11 *
                                                    GameScene.player.companion.equipment.typeId,
                                    0);
                        }
                    }
                    if (GameScene.player.companion.buff != null)
                    {
                        game.graphics.setClip(116, 182, 47, 11);
                        if (GameScene.player.companion.buff.level == 0)
                        {
                            game.graphics.drawImage(
                                    smallImages[10],
                                    116,
                                    182 -
                                            11 * GameScene.player.companion.buff.typeId,
                                    0);
                        }
                        else if (GameScene.player.companion.buff.level == 1)
                        {
                            game.graphics.drawImage(
                                    smallImages[11],
                                    116,
                                    182 -
                                            11 * GameScene.player.companion.buff.typeId,
                                    0);
                        }
                        else
                        {
                            game.graphics.drawImage(
                                    smallImages[12],
                                    116,
                                    182 -
                                            11 * GameScene.player.companion.buff.typeId,
                                    0);
                        }
                    }
                    if (GameScene.player.companion.accessory != null)
                    {
                        game.graphics.setClip(116, 200, 47, 11);
                        if (GameScene.player.companion.accessory.level == 0)
                        {
                            game.graphics.drawImage(
                                    smallImages[10],
                                    116,
                                    200 -
                                            11 * GameScene.player.companion.accessory.typeId,
                                    0);
                        }
                        else if (GameScene.player.companion.accessory.level == 1)
                        {
                            game.graphics.drawImage(
                                    smallImages[11],
                                    116,
                                    200 -
                                            11 * GameScene.player.companion.accessory.typeId,
                                    0);
                        }
                        else
                        {
                            game.graphics.drawImage(
                                    smallImages[12],
                                    116,
                                    200 -
                                            11 * GameScene.player.companion.accessory.typeId,
                                    0);
                        }
                    }
                    // Companion chargeCard slot on the row at 218.
                    if (GameScene.player.companion.chargeCard != null)
                    {
                        game.graphics.setClip(116, 218, 47, 11);
                        if (GameScene.player.companion.chargeCard.level == 0)
                        {
                            game.graphics.drawImage(
                                    smallImages[10],
                                    116,
                                    218 -
                                            11 *
                                                    GameScene.player.companion.chargeCard.typeId,
                                    0);
                        }
                        else if (GameScene.player.companion.chargeCard.level == 1)
                        {
                            game.graphics.drawImage(
                                    smallImages[11],
                                    116,
                                    218 -
                                            11 *
                                                    GameScene.player.companion.chargeCard.typeId,
                                    0);
                        }
                        else
                        {
                            game.graphics.drawImage(
                                    smallImages[12],
                                    116,
                                    218 -
                                            11 *
                                                    GameScene.player.companion.chargeCard.typeId,
                                    0);
                        }
                    }
                }
                break;
            // Compare view: the filteredItems grid as in menu 1, then details that name
            // currentItem but show targetItem's figures.
            case 7 :
                game.graphics.setClip(0, 0, 240, 320);
                game.graphics.drawImage(images[9], 93, 85, 0);
                game.graphics.setClip(134, 88, 31, 8);
                game.graphics.drawImage(images[10], 134, 88, 0);
                game.graphics.setClip(165, 88, 31, 8);
                game.graphics.drawImage(images[10], 143, 88, 0);
                // Money as in menus 1 and 4.
                drawRightNumber(
                        GameScene.player.money,
                        191,
                        88,
                        0,
                        images[18],
                        game.graphics);
                // Menu 7 uses the same paged grid over filteredItems as menu 1.
                for (int i = 0; i < 7; i++)
                {
                    game.graphics.setClip(46 + 20 * i, 105, 17, 18);
                    if (selection < 14)
                    {
                        if (i == selection)
                        {
                            game.graphics.drawImage(
                                    images[8],
                                    29 + 20 * i,
                                    105,
                                    0);
                        }
                        else
                        {
                            game.graphics.drawImage(
                                    images[8],
                                    46 + 20 * i,
                                    105,
                                    0);
                        }
                        // Unscrolled top row over filteredItems.
                        if (i < GameScene.player.filteredItems.size())
                        {
                            Card card = (Card) GameScene.player.filteredItems
                                    .elementAt(i);
                            game.graphics.drawImage(
                                    images[2],
                                    46 + 20 * i - card.iconIndex * 17,
                                    105,
                                    0);
                            if (card.equipped)
                            {
                                game.graphics.drawImage(
                                        game.gameScene.ornamentImage,
                                        47 + 20 * i,
                                        106,
                                        0);
                            }
                            drawRightNumber(
                                    card.count + 1,
                                    62 + 20 * i,
                                    115,
                                    0,
                                    images[12],
                                    game.graphics);
                            if (card.typeId > 25 && card.typeId < 56)
                            {
                                if (card.level == 1)
                                {
                                    game.graphics.setClip(
                                            47 + 20 * i,
                                            106,
                                            7,
                                            7);
                                    game.graphics.drawImage(
                                            images[24],
                                            40 + 20 * i,
                                            106,
                                            0);
                                }
                                else if (card.level == 2)
                                {
                                    game.graphics.setClip(
                                            47 + 20 * i,
                                            106,
                                            14,
                                            7);
                                    game.graphics.drawImage(
                                            images[24],
                                            47 + 20 * i,
                                            106,
                                            0);
                                }
                            }
                        }
                    }
                    else
                    {
                        // Scrolled top row over filteredItems.
                        if (i + 7 * (selection / 7 - 1) == selection)
                        {
                            game.graphics.drawImage(
                                    images[8],
                                    29 + 20 * i,
                                    105,
                                    0);
                        }
                        else
                        {
                            game.graphics.drawImage(
                                    images[8],
                                    46 + 20 * i,
                                    105,
                                    0);
                        }
                        if (i + 7 * (selection / 7 - 1) < GameScene.player.filteredItems
                                .size())
                        {
                            // Scrolled top-row card for menu 7, at the same index as in menu 1.
                            Card card = (Card) GameScene.player.filteredItems
                                    .elementAt(i + 7 * (selection / 7 - 1));
                            game.graphics.drawImage(
                                    images[2],
                                    46 + 20 * i - card.iconIndex * 17,
                                    105,
                                    0);
                            if (card.equipped)
                            {
                                game.graphics.drawImage(
                                        game.gameScene.ornamentImage,
                                        47 + 20 * i,
                                        106,
                                        0);
                            }
                            drawRightNumber(
                                    card.count + 1,
                                    62 + 20 * i,
                                    115,
                                    0,
                                    images[12],
                                    game.graphics);
                            if (card.typeId > 25 && card.typeId < 56)
                            {
                                if (card.level == 1)
                                {
                                    game.graphics.setClip(
                                            47 + 20 * i,
                                            106,
                                            7,
                                            7);
                                    game.graphics.drawImage(
                                            images[24],
                                            40 + 20 * i,
                                            106,
                                            0);
                                }
                                else if (card.level == 2)
                                {
                                    game.graphics.setClip(
                                            47 + 20 * i,
                                            106,
                                            14,
                                            7);
                                    game.graphics.drawImage(
                                            images[24],
                                            47 + 20 * i,
                                            106,
                                            0);
                                }
                            }
                        }
                    }
                    game.graphics.setClip(46 + 20 * i, 126, 17, 18);
                    if (selection < 14)
                    {
                        if (i + 7 == selection)
                        {
                            game.graphics.drawImage(
                                    images[8],
                                    29 + 20 * i,
                                    126,
                                    0);
                        }
                        else
                        {
                            game.graphics.drawImage(
                                    images[8],
                                    46 + 20 * i,
                                    126,
                                    0);
                        }
                        // Unscrolled bottom row, positions 7 to 13.
                        if (i + 7 < GameScene.player.filteredItems.size())
                        {
                            Card card2 = (Card) GameScene.player.filteredItems
                                    .elementAt(i + 7);
                            game.graphics.drawImage(
                                    images[2],
                                    46 + 20 * i - card2.iconIndex * 17,
                                    126,
                                    0);
                            if (card2.equipped)
                            {
                                game.graphics.drawImage(
                                        game.gameScene.ornamentImage,
                                        47 + 20 * i,
                                        127,
                                        0);
                            }
                            drawRightNumber(
                                    card2.count + 1,
                                    62 + 20 * i,
                                    136,
                                    0,
                                    images[12],
                                    game.graphics);
                            if (card2.typeId > 25 && card2.typeId < 56)
                            {
                                if (card2.level == 1)
                                {
                                    game.graphics.setClip(
                                            47 + 20 * i,
                                            127,
                                            7,
                                            7);
                                    game.graphics.drawImage(
                                            images[24],
                                            40 + 20 * i,
                                            127,
                                            0);
                                }
                                else if (card2.level == 2)
                                {
                                    game.graphics.setClip(
                                            47 + 20 * i,
                                            127,
                                            14,
                                            7);
                                    game.graphics.drawImage(
                                            images[24],
                                            47 + 20 * i,
                                            127,
                                            0);
                                }
                            }
                        }
                    }
                    else
                    {
                        // When paged, the bottom row of filteredItems holds the selection's page.
                        if (i + 7 * (selection / 7) == selection)
                        {
                            game.graphics.drawImage(
                                    images[8],
                                    29 + 20 * i,
                                    126,
                                    0);
                        }
                        else
                        {
                            game.graphics.drawImage(
                                    images[8],
                                    46 + 20 * i,
                                    126,
                                    0);
                        }
                        if (i + 7 * (selection / 7) < GameScene.player.filteredItems
                                .size())
                        {
                            // Scrolled bottom-row card; selection 15 gives base 14, so column 1
                            // holds the selected card.
                            Card card = (Card) GameScene.player.filteredItems
                                    .elementAt(i +
                                            7 * (selection / 7));
                            game.graphics.drawImage(
                                    images[2],
                                    46 + 20 * i - card.iconIndex * 17,
                                    126,
                                    0);
                            if (card.equipped)
                            {
                                game.graphics.drawImage(
                                        game.gameScene.ornamentImage,
                                        47 + 20 * i,
                                        127,
                                        0);
                            }
                            drawRightNumber(
                                    card.count + 1,
                                    62 + 20 * i,
                                    136,
                                    0,
                                    images[12],
                                    game.graphics);
                            if (card.typeId > 25 && card.typeId < 56)
                            {
                                if (card.level == 1)
                                {
                                    game.graphics.setClip(
                                            47 + 20 * i,
                                            127,
                                            7,
                                            7);
                                    game.graphics.drawImage(
                                            images[24],
                                            40 + 20 * i,
                                            127,
                                            0);
                                }
                                else if (card.level == 2)
                                {
                                    game.graphics.setClip(
                                            47 + 20 * i,
                                            127,
                                            14,
                                            7);
                                    game.graphics.drawImage(
                                            images[24],
                                            47 + 20 * i,
                                            127,
                                            0);
                                }
                            }
                        }
                    }
                }
                // Darkened title strip as in the other grids.
                game.graphics.setClip(0, 0, 240, 320);
                game.graphics.setColor(5447953);
                game.graphics.fillRoundRect(47, 159, 146, 15, 0, 0);
                // Menu 7 needs both cards. The title row names currentItem while every detail
                // below comes from targetItem.
                if (GameScene.player.targetItem != null &&
                        GameScene.player.currentItem != null)
                {
                    game.graphics.setColor(16777215);
                    game.graphics.setClip(0, 159, 240, 11);
                    // The title row follows currentItem's kind and level, the same three-range
                    // choice as in menu 1.
                    if (GameScene.player.currentItem.typeId < 26)
                    {
                        if (GameScene.player.currentItem.level == 0)
                        {
                            game.graphics.drawImage(
                                    smallImages[10],
                                    120,
                                    159 - 11 * GameScene.player.currentItem.typeId,
                                    Graphics.HCENTER | Graphics.TOP);
                        }
                        else if (GameScene.player.currentItem.level == 1)
                        {
                            game.graphics.drawImage(
                                    smallImages[11],
                                    120,
                                    159 - 11 * GameScene.player.currentItem.typeId,
                                    Graphics.HCENTER | Graphics.TOP);
                        }
                        else
                        {
                            game.graphics.drawImage(
                                    smallImages[12],
                                    120,
                                    159 - 11 * GameScene.player.currentItem.typeId,
                                    Graphics.HCENTER | Graphics.TOP);
                        }
                    }
                    else if (GameScene.player.currentItem.typeId < 56)
                    {
                        game.graphics.drawImage(
                                smallImages[13],
                                120,
                                159 - 11 *
                                        ((GameScene.player.currentItem.typeId - 26) /
                                                3),
                                Graphics.HCENTER | Graphics.TOP);
                    }
                    else
                    {
                        game.graphics.drawImage(
                                smallImages[14],
                                120,
                                159 - 11 * (GameScene.player.currentItem.typeId - 56),
                                Graphics.HCENTER | Graphics.TOP);
                    }
                    // targetItem takes the same kind ranges and casts as currentItem above: 0-7
                    // StatCard, 8-15 Buff, 16-21 Accessory and 22-25 ChargeCard.
                    if (GameScene.player.targetItem.typeId < 26)
                    {
                        // Kinds 0 to 7 of targetItem show attack and magicAttack through a cast to
                        // Character.
                        if (GameScene.player.targetItem.typeId < 8)
                        {
                            game.graphics.setClip(62, 173, 36, 13);
                            game.graphics.drawImage(smallImages[9], 62, 160, 0);
                            game.graphics.setClip(122, 173, 36, 13);
                            game.graphics.drawImage(
                                    smallImages[9],
                                    122,
                                    147,
                                    0);
                            game.graphics.setClip(87, 178, 8, 8);
                            game.graphics.drawImage(
                                    GameRenderer.game.gameScene.bgImage,
                                    79,
                                    178,
                                    0);
                            game.graphics.setClip(147, 178, 8, 8);
                            game.graphics.drawImage(
                                    GameRenderer.game.gameScene.bgImage,
                                    139,
                                    178,
                                    0);
                            drawLeftNumber(
                                    ((Character) GameScene.player.targetItem).attack,
                                    97,
                                    178,
                                    0,
                                    images[18],
                                    game.graphics);
                            drawLeftNumber(
                                    ((Character) GameScene.player.targetItem).magicAttack,
                                    157,
                                    178,
                                    0,
                                    images[18],
                                    game.graphics);
                        }
                        else if (GameScene.player.targetItem.typeId < 16)
                        {
                            game.graphics.setClip(62, 173, 36, 13);
                            game.graphics.drawImage(smallImages[9], 62, 134, 0);
                            game.graphics.setClip(122, 173, 36, 13);
                            game.graphics.drawImage(
                                    smallImages[9],
                                    122,
                                    121,
                                    0);
                            game.graphics.setClip(87, 178, 8, 8);
                            game.graphics.drawImage(
                                    GameRenderer.game.gameScene.bgImage,
                                    79,
                                    178,
                                    0);
                            game.graphics.setClip(147, 178, 8, 8);
                            game.graphics.drawImage(
                                    GameRenderer.game.gameScene.bgImage,
                                    139,
                                    178,
                                    0);
                            drawLeftNumber(
                                    ((Buff) GameScene.player.targetItem).defense,
                                    97,
                                    178,
                                    0,
                                    images[18],
                                    game.graphics);
                            drawLeftNumber(
                                    ((Buff) GameScene.player.targetItem).magicDefense,
                                    157,
                                    178,
                                    0,
                                    images[18],
                                    game.graphics);
                        }
                        else if (GameScene.player.targetItem.typeId < 22)
                        {
                            game.graphics.setClip(62, 173, 36, 13);
                            game.graphics.drawImage(smallImages[9], 62, 134, 0);
                            game.graphics.setClip(122, 173, 36, 13);
                            game.graphics.drawImage(
                                    smallImages[9],
                                    122,
                                    108,
                                    0);
                            game.graphics.setClip(87, 178, 8, 8);
                            game.graphics.drawImage(
                                    GameRenderer.game.gameScene.bgImage,
                                    79,
                                    178,
                                    0);
                            game.graphics.setClip(147, 178, 8, 8);
                            game.graphics.drawImage(
                                    GameRenderer.game.gameScene.bgImage,
                                    139,
                                    178,
                                    0);
                            drawLeftNumber(
                                    ((Accessory) GameScene.player.targetItem).defense,
                                    97,
                                    178,
                                    0,
                                    images[18],
                                    game.graphics);
                            drawLeftNumber(
                                    ((Accessory) GameScene.player.targetItem).critRate,
                                    157,
                                    178,
                                    0,
                                    images[18],
                                    game.graphics);
                        }
                        else if (GameScene.player.targetItem.typeId < 26)
                        {
                            game.graphics.setClip(62, 173, 36, 13);
                            game.graphics.drawImage(smallImages[9], 62, 95, 0);
                            game.graphics.setClip(122, 173, 36, 13);
                            game.graphics.drawImage(smallImages[9], 122, 82, 0);
                            game.graphics.setColor(16777215);
                            game.graphics.setClip(98, 173, 11, 11);
                            game.graphics.drawImage(
                                    smallImages[15],
                                    98,
                                    173 -
                                            11 *
                                                    ((ChargeCard) GameScene.player.targetItem).element,
                                    0);
                            game.graphics.setClip(161, 178, 8, 8);
                            game.graphics.drawImage(
                                    GameRenderer.game.gameScene.bgImage,
                                    153,
                                    178,
                                    0);
                            drawLeftNumber(
                                    ((ChargeCard) GameScene.player.targetItem).evadeRate,
                                    171,
                                    178,
                                    0,
                                    images[18],
                                    game.graphics);
                        }
                        // Lower labels and bars for targetItem.
                        game.graphics.setClip(62, 188, 36, 13);
                        game.graphics.drawImage(smallImages[9], 62, 84, 0);
                        game.graphics.setClip(62, 203, 36, 13);
                        game.graphics.drawImage(smallImages[9], 62, 86, 0);
                        game.graphics.setClip(62, 218, 36, 13);
                        game.graphics.drawImage(smallImages[9], 62, 218, 0);
                        game.graphics.setClip(0, 0, 240, 320);
                        game.graphics.setColor(5710613);
                        game.graphics.fillRect(92, 195, 43, 5);
                        game.graphics.fillRect(92, 210, 43, 5);
                        game.graphics.setColor(0);
                        game.graphics.fillRect(93, 196, 41, 3);
                        game.graphics.fillRect(93, 211, 41, 3);
                        game.graphics.drawImage(
                                images[19],
                                154,
                                193,
                                Graphics.LEFT | Graphics.TOP);
                        game.graphics.drawImage(
                                images[19],
                                154,
                                208,
                                Graphics.LEFT | Graphics.TOP);
                        // Used and total slots and sockets come from targetItem.
                        drawRightNumber(
                                GameScene.player.targetItem.usedSlots,
                                153,
                                193,
                                0,
                                images[18],
                                game.graphics);
                        drawLeftNumber(
                                GameScene.player.targetItem.slotCapacity,
                                163,
                                193,
                                0,
                                images[18],
                                game.graphics);
                        drawRightNumber(
                                GameScene.player.targetItem.usedSockets,
                                153,
                                208,
                                0,
                                images[18],
                                game.graphics);
                        drawLeftNumber(
                                GameScene.player.targetItem.socketCapacity,
                                163,
                                208,
                                0,
                                images[18],
                                game.graphics);
                        // Menu 7 always shows targetItem's full price.
                        drawLeftNumber(
                                GameScene.player.targetItem.price,
                                87,
                                223,
                                0,
                                images[18],
                                game.graphics);
                        // A slotCapacity of 0 shows the full 41-px bar, and otherwise the bar scales to
                        // usedSlots over slotCapacity.
                        if (GameScene.player.targetItem.slotCapacity != 0)
                        {
                            game.graphics.setClip(
                                    93,
                                    196,
                                    41 *
                                            GameScene.player.targetItem.usedSlots /
                                            GameScene.player.targetItem.slotCapacity,
                                    3);
                        }
                        else game.graphics.setClip(93, 196, 41, 3);
                        game.graphics.drawImage(
                                game.gameScene.overlayImage,
                                93,
                                196,
                                Graphics.LEFT | Graphics.TOP);
                        // The socket bar uses targetItem's counts: 2 of 8 gives 41 * 2 / 8 = 10
                        // px.
                        game.graphics.setClip(
                                93,
                                211,
                                41 *
                                        GameScene.player.targetItem.usedSockets /
                                        GameScene.player.targetItem.socketCapacity,
                                3);
                        game.graphics.drawImage(
                                game.gameScene.headerImage,
                                93,
                                211,
                                Graphics.LEFT | Graphics.TOP);
                    }
                    else
                    {
                        // A targetItem of kind 56 or above also lands in this branch, and the
                        // table indices kind - 26 and kind - 29 then pass the ranges used above.
                        if (GameScene.player.targetItem.typeId < 29)
                        {
                            game.graphics.setClip(48, 175, 145, 13);
                            game.graphics.drawImage(smallImages[20], 48, 175, 0);
                            game.graphics.setClip(89, 190, 37, 13);
                            game.graphics.drawImage(smallImages[21], 89, 190, 0);
                            drawLeftNumber(
                                    GameData.successRates[GameScene.player.targetItem.typeId - 26],
                                    126,
                                    190,
                                    0,
                                    smallImages[18],
                                    game.graphics);
                            game.graphics.setClip(143, 190, 9, 13);
                            game.graphics.drawImage(smallImages[22], 143, 190, 0);
                        }
                        else
                        {
                            // Description row of targetItem by group of three.
                            game.graphics.setClip(54, 175, 133, 13);
                            game.graphics.drawImage(
                                    smallImages[23],
                                    54,
                                    175 -
                                            13 *
                                                    ((GameScene.player.targetItem.typeId - 29) /
                                                            3),
                                    0);
                            game.graphics.setClip(89, 205, 37, 13);
                            game.graphics.drawImage(smallImages[21], 89, 205, 0);
                            drawLeftNumber(
                                    GameData.successRates[GameScene.player.targetItem.typeId - 26],
                                    126,
                                    205,
                                    0,
                                    smallImages[18],
                                    game.graphics);
                            game.graphics.setClip(143, 205, 9, 13);
                            game.graphics.drawImage(smallImages[22], 143, 205, 0);
                            // Stat line for targetItem kinds 29 to 43.
                            if (GameScene.player.targetItem.typeId < 44)
                            {
                                game.graphics.setClip(99, 190, 25, 13);
                                game.graphics.drawImage(
                                        smallImages[9],
                                        99,
                                        177 -
                                                13 *
                                                        ((GameScene.player.targetItem.typeId - 29) /
                                                                3),
                                        0);
                                game.graphics.setClip(124, 191, 9, 11);
                                game.graphics.drawImage(
                                        smallImages[17],
                                        124,
                                        191,
                                        0);
                                drawLeftNumber(
                                        GameData.statGains[GameScene.player.targetItem.typeId -
                                                29],
                                        134,
                                        190,
                                        0,
                                        smallImages[18],
                                        game.graphics);
                            }
                            else
                            {
                                game.graphics.setClip(77, 190, 61, 13);
                                game.graphics.drawImage(
                                        smallImages[24],
                                        77,
                                        190 -
                                                13 *
                                                        ((GameScene.player.targetItem.typeId - 44) /
                                                                3),
                                        0);
                                game.graphics.setClip(138, 190, 25, 13);
                                game.graphics.drawImage(
                                        smallImages[25],
                                        138,
                                        190,
                                        0);
                            }
                        }
                    }
                    // The icon shows targetItem's state plus one, not that of currentItem.
                    drawIcon(
                            graphics,
                            GameScene.player.targetItem.level + 1,
                            58,
                            163);
                }
                break;
        }
    }

    /**
     * Draws the victory popup: two figures and a list of the dropped items' names. type picks the 11-px
     * title row of smallImages[4].
     */
    public final void drawRewards(
            byte type)
    {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(13089135);
        graphics.fillRoundRect(39, 81, 162, 172, 0, 0);
        graphics.setColor(16775052);
        graphics.fillRoundRect(40, 82, 160, 170, 0, 0);
        graphics.setColor(9189665);
        // Unlike drawMenu, the darker body covers nearly the whole panel, from 85 to 234.
        graphics.fillRoundRect(47, 85, 146, 150, 0, 0);
        graphics.setColor(13408108);
        graphics.fillRoundRect(42, 236, 156, 16, 0, 0);
        graphics.setColor(5447953);
        graphics.fillRoundRect(43, 237, 154, 14, 0, 0);
        graphics.setClip(39, 246, 17, 13);
        graphics.drawImage(images[6], 39, 246, 0);
        graphics.setClip(184, 246, 17, 13);
        graphics.drawImage(images[6], 167, 246, 0);
        graphics.setFont(Game.smallFont);
        graphics.setColor(16777215);
        graphics.setClip(54, 237, 23, 11);
        graphics.drawImage(smallImages[5], 54, 237, 0);
        graphics.setClip(163, 237, 23, 11);
        graphics.drawImage(smallImages[5], 163, 226, 0);
        graphics.setClip(39, 60, 17, 21);
        graphics.drawImage(images[4], 39, 60, 0);
        graphics.setClip(184, 60, 17, 21);
        graphics.drawImage(images[4], 167, 60, 0);
        graphics.setClip(56, 60, 128, 20);
        for (int i = 0; i < 8; i++)
            graphics.drawImage(images[5], 56 + i * 16, 60, 0);
        graphics.setColor(10921380);
        graphics.setClip(96, 63, 47, 11);
        // type picks the title row, as in drawPanel.
        graphics.drawImage(smallImages[4], 96, 63 - type * 11, 0);
        for (int i = 0; i < 3; i++)
        {
            // Three label rows 33 px apart: row 0 of smallImages[7] at the left, then row i + 1
            // drawn 26 px to its right, since drawing at 89 + 33i - 13 - 13i under a clip at 89 +
            // 33i shows row i + 1.
            graphics.setClip(53, 89 + i * 33, 51, 13);
            graphics.drawImage(smallImages[7], 53, 89 + i * 33, 0);
            graphics.drawImage(smallImages[7], 79, 89 + i * 33 - 13 - i * 13, 0);
        }
        graphics.setClip(0, 0, 240, 320);
        // Boxes for the experience and money figures, at 106 and 139.
        graphics.setColor(5710613);
        graphics.fillRect(52, 106, 61, 14);
        graphics.fillRect(52, 139, 61, 14);
        // The pending rewards are static fields of Enemy. The exp is shown halved, each side's
        // share, by integer division, so 75 shows as 37.
        drawLeftNumber(
                Enemy.pendingExp / 2,
                58,
                109,
                0,
                images[18],
                graphics);
        // pendingMoney is shown whole, left-aligned at 58.
        drawLeftNumber(
                Enemy.pendingMoney,
                58,
                142,
                0,
                images[18],
                graphics);
        graphics.setClip(0, 0, 240, 320);
        // One 19-px row per drop. Seven or more drops run past the panel's bottom edge at 235.
        for (int i = 0; i < Enemy.pendingDrops.length; i++)
        {
            graphics.setColor(5710613);
            // Each drop gets a 136x14 box at 172 + 19i.
            graphics.setClip(52, 172 + 19 * i, 136, 14);
            graphics.fillRect(52, 172 + 19 * i, 136, 14);
            graphics.setColor(16777215);
            // A full-width 11-px clip lets each item name center on x 120 inside its 19-px row.
            graphics.setClip(0, 173 + 19 * i, 240, 11);
            // Drop ids use the same ranges and name tables as card kinds: below 26 from
            // smallImages[10], 26-55 in groups of three from smallImages[13], and 56 up from
            // smallImages[14].
            if (Enemy.pendingDrops[i] < 26)
            {
                graphics.drawImage(
                        smallImages[10],
                        120,
                        173 + 19 * i - 11 * Enemy.pendingDrops[i],
                        Graphics.HCENTER | Graphics.TOP);
            }
            else if (Enemy.pendingDrops[i] >= 26 && Enemy.pendingDrops[i] <= 55)
            {
                graphics.drawImage(
                        smallImages[13],
                        120,
                        173 + 19 * i - 11 * ((Enemy.pendingDrops[i] - 26) / 3),
                        Graphics.HCENTER | Graphics.TOP);
            }
            else
            {
                graphics.drawImage(
                        smallImages[14],
                        120,
                        173 + 19 * i - 11 * (Enemy.pendingDrops[i] - 56),
                        Graphics.HCENTER | Graphics.TOP);
            }
            // Kinds 26 to 40 add a level icon: (kind + 1) % 3 + 1 steps through 1, 2, 3 across
            // each group of three, so 26 shows 1, 27 shows 2 and 28 shows 3.
            if (Enemy.pendingDrops[i] >= 26 && Enemy.pendingDrops[i] <= 40)
                drawIcon(graphics, (Enemy.pendingDrops[i] + 1) % 3 + 1, 55, 175 + 19 * i);
        }
    }

    /**
     * Draws the per-stat breakdown for the player (type 0) or the ally (any other type). Each row
     * shows the value left-aligned at 149, and the figure right-aligned before 134 comes from level
     * or from the stat minus one.
     */
    public final void drawLevelUp(
            int type)
    {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(13089135);
        graphics.fillRoundRect(39, 81, 162, 172, 0, 0);
        graphics.setColor(16775052);
        graphics.fillRoundRect(40, 82, 160, 170, 0, 0);
        graphics.setColor(9189665);
        graphics.fillRoundRect(47, 85, 146, 150, 0, 0);
        graphics.setColor(13408108);
        graphics.fillRoundRect(42, 236, 156, 16, 0, 0);
        graphics.setColor(5447953);
        graphics.fillRoundRect(43, 237, 154, 14, 0, 0);
        graphics.setClip(39, 246, 17, 13);
        graphics.drawImage(images[6], 39, 246, 0);
        graphics.setClip(184, 246, 17, 13);
        graphics.drawImage(images[6], 167, 246, 0);
        graphics.setClip(39, 60, 17, 21);
        graphics.drawImage(images[4], 39, 60, 0);
        graphics.setClip(184, 60, 17, 21);
        graphics.drawImage(images[4], 167, 60, 0);
        graphics.setClip(56, 60, 128, 20);
        for (int i = 0; i < 8; i++)
            graphics.drawImage(images[5], 56 + i * 16, 60, 0);
        graphics.setFont(Game.smallFont);
        graphics.setClip(0, 0, 240, 320);
        // HP and MP icons head the first two rows; five labels from smallImages[9] follow.
        graphics.drawImage(images[16], 53, 107, 0);
        graphics.drawImage(images[17], 53, 125, 0);
        for (int i = 0; i < 5; i++)
        {
            graphics.setClip(53, 141 + 18 * i, 36, 13);
            // Row i of the loop shows label row i + 1: clip y 141 + 18i minus draw y 141 + 18i -
            // 13 - 13i is 13(i + 1).
            graphics.drawImage(smallImages[9], 53, 141 + 18 * i - 13 - 13 * i, 0);
        }
        graphics.setColor(5710613);
        // Seven value rows 18 px apart from 106, each with panelImage from game.battleScreen at
        // 139, between the right column ending at 134 and the left column starting at 149.
        for (int i = 0; i < 7; i++)
        {
            graphics.setClip(101, 106 + 18 * i, 79, 14);
            graphics.fillRect(101, 106 + 18 * i, 79, 14);
            graphics.drawImage(game.battleScreen.panelImage, 139, 109 + 18 * i, 0);
        }
        graphics.setClip(0, 0, 240, 320);
        // type 0 reads the player; any other value reads the companion.
        if (type == 0)
        {
            graphics.setColor(10921380);
            // The header is assembled from smallImages[2]: row 0 for the player in the first clip,
            // row 2 after it, the level in smallImages[3] digits at 138, and row 3 at 160.
            graphics.setClip(78, 63, 24, 11);
            graphics.drawImage(smallImages[2], 78, 63, 0);
            graphics.setClip(102, 63, 35, 11);
            graphics.drawImage(smallImages[2], 102, 41, 0);
            drawLeftNumber(
                    GameScene.player.level,
                    138,
                    63,
                    0,
                    smallImages[3],
                    graphics);
            graphics.setClip(160, 63, 12, 11);
            graphics.drawImage(smallImages[2], 160, 30, 0);
            // Left column: maxHp, maxMp and five stats, each left-aligned at 149 on rows 18 px
            // apart.
            drawLeftNumber(
                    GameScene.player.maxHp,
                    149,
                    109,
                    0,
                    images[18],
                    graphics);
            drawLeftNumber(
                    GameScene.player.maxMp,
                    149,
                    127,
                    0,
                    images[18],
                    graphics);
            drawLeftNumber(
                    GameScene.player.attack,
                    149,
                    145,
                    0,
                    images[18],
                    graphics);
            drawLeftNumber(
                    GameScene.player.magicAttack,
                    149,
                    163,
                    0,
                    images[18],
                    graphics);
            drawLeftNumber(
                    GameScene.player.defense,
                    149,
                    181,
                    0,
                    images[18],
                    graphics);
            drawLeftNumber(
                    GameScene.player.magicDefense,
                    149,
                    199,
                    0,
                    images[18],
                    graphics);
            drawLeftNumber(
                    GameScene.player.critRate,
                    149,
                    217,
                    0,
                    images[18],
                    graphics);
            // The first right-hand column for the player is computed from level r as (r - 2)^2 / 5
            // + 15 * (r - 2) + 70. For r = 12 that is 20 + 150 + 70 = 240.
            drawRightNumber((GameScene.player.level - 2) *
                    (GameScene.player.level - 2) / 5 + 15 *
                    (GameScene.player.level - 2) + 70,
                    134,
                    109,
                    0,
                    images[18],
                    graphics);
            // Second player formula: (level - 2)^2 / 10 + 8(level - 2) + 40; level 12 gives 10 +
            // 80 + 40 = 130.
            drawRightNumber((GameScene.player.level - 2) *
                    (GameScene.player.level - 2) / 10 + 8 *
                    (GameScene.player.level - 2) + 40,
                    134,
                    127,
                    0,
                    images[18],
                    graphics);
            // Attack through magicDefense print the stat minus one on the right side: attack 20
            // shows 19.
            drawRightNumber(
                    GameScene.player.attack - 1,
                    134,
                    145,
                    0,
                    images[18],
                    graphics);
            drawRightNumber(
                    GameScene.player.magicAttack - 1,
                    134,
                    163,
                    0,
                    images[18],
                    graphics);
            drawRightNumber(
                    GameScene.player.defense - 1,
                    134,
                    181,
                    0,
                    images[18],
                    graphics);
            drawRightNumber(
                    GameScene.player.magicDefense - 1,
                    134,
                    199,
                    0,
                    images[18],
                    graphics);
            // critRate appears unchanged on both sides.
            drawRightNumber(
                    GameScene.player.critRate,
                    134,
                    217,
                    0,
                    images[18],
                    graphics);
        }
        else
        {
            graphics.setColor(10921380);
            graphics.setColor(10921380);
            graphics.setClip(78, 63, 24, 11);
            // The companion header uses row 1 in the first clip, since 63 - 52 = 11.
            graphics.drawImage(smallImages[2], 78, 52, 0);
            graphics.setClip(102, 63, 35, 11);
            graphics.drawImage(smallImages[2], 102, 41, 0);
            drawLeftNumber(
                    GameScene.player.companion.level,
                    138,
                    63,
                    0,
                    smallImages[3],
                    graphics);
            graphics.setClip(160, 63, 12, 11);
            graphics.drawImage(smallImages[2], 160, 30, 0);
            drawLeftNumber(
                    GameScene.player.companion.maxHp,
                    149,
                    109,
                    0,
                    images[18],
                    graphics);
            drawLeftNumber(
                    GameScene.player.companion.maxMp,
                    149,
                    127,
                    0,
                    images[18],
                    graphics);
            drawLeftNumber(
                    GameScene.player.companion.attack,
                    149,
                    145,
                    0,
                    images[18],
                    graphics);
            drawLeftNumber(
                    GameScene.player.companion.magicAttack,
                    149,
                    163,
                    0,
                    images[18],
                    graphics);
            drawLeftNumber(
                    GameScene.player.companion.defense,
                    149,
                    181,
                    0,
                    images[18],
                    graphics);
            drawLeftNumber(
                    GameScene.player.companion.magicDefense,
                    149,
                    199,
                    0,
                    images[18],
                    graphics);
            drawLeftNumber(
                    GameScene.player.companion.critRate,
                    149,
                    217,
                    0,
                    images[18],
                    graphics);
            // Companion formula: (level - 2)^2 / 8 + 10(level - 2) + 55; level 12 gives 12 + 100 +
            // 55 = 167, the square term truncated from 12.5.
            drawRightNumber((GameScene.player.companion.level - 2) *
                    (GameScene.player.companion.level - 2) / 8 + 10 *
                    (GameScene.player.companion.level - 2) + 55,
                    134,
                    109,
                    0,
                    images[18],
                    graphics);
            // Second companion formula: (level - 2)^2 / 10 + 16(level - 2) + 50; level 12 gives 10
            // + 160 + 50 = 220.
            drawRightNumber((GameScene.player.companion.level - 2) *
                    (GameScene.player.companion.level - 2) / 10 + 16 *
                    (GameScene.player.companion.level - 2) + 50,
                    134,
                    127,
                    0,
                    images[18],
                    graphics);
            drawRightNumber(
                    GameScene.player.companion.attack - 1,
                    134,
                    145,
                    0,
                    images[18],
                    graphics);
            drawRightNumber(
                    GameScene.player.companion.magicAttack - 1,
                    134,
                    163,
                    0,
                    images[18],
                    graphics);
            drawRightNumber(
                    GameScene.player.companion.defense - 1,
                    134,
                    181,
                    0,
                    images[18],
                    graphics);
            drawRightNumber(
                    GameScene.player.companion.magicDefense - 1,
                    134,
                    199,
                    0,
                    images[18],
                    graphics);
            drawRightNumber(
                    GameScene.player.companion.critRate,
                    134,
                    217,
                    0,
                    images[18],
                    graphics);
        }
    }

    /**
     * Draws three save slots, 46 px tall and 50 px apart from y 85, each with its name and, when
     * MenuScene.slotStates holds a non-negative progress index, the matching quest text.
     * game.gameScene.saveSlot marks the chosen slot.
     */
    public final void drawSaveSlots()
    {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(13089135);
        graphics.fillRoundRect(39, 81, 162, 172, 0, 0);
        graphics.setColor(16775052);
        graphics.fillRoundRect(40, 82, 160, 170, 0, 0);
        for (int i = 0; i < 3; i++)
        {
            // The chosen slot gets one fill color and the others another; a saveSlot outside 0 to
            // 2 marks none.
            if (i == game.gameScene.saveSlot)
                graphics.setColor(9058596);
            else graphics.setColor(5710614);
            graphics.fillRect(47, 85 + 50 * i, 146, 46);
            graphics.setColor(16777215);
            graphics.setFont(GameData.font);
            // Two text lines share the slot's 46 px: with gap (46 - 2 * charWidth) / 3, the name
            // sits one gap down and the label two gaps plus one line down. For charWidth 12 the
            // gap is 7 and the second line starts at 26.
            graphics.drawString(
                    GameData.saveSlotNames[i],
                    49,
                    85 +
                            50 * i +
                            (46 - 2 * GameData.charWidth) / 3,
                    0);
            // A negative state leaves the slot with only its name.
            if (MenuScene.slotStates[i] >= 0)
            {
                // selectLabel stores the text in the label field, which the next call draws.
                selectLabel(MenuScene.slotStates[i]);
                graphics.drawString(
                        label,
                        49,
                        85 + 50 * i + 2 *
                                (46 - 2 * GameData.charWidth) / 3 +
                                GameData.charWidth,
                        0);
            }
        }
        // Footer and corners are the same pieces as the other popups, drawn after the slots.
        graphics.setColor(13408108);
        graphics.fillRoundRect(42, 236, 156, 16, 0, 0);
        graphics.setColor(5447953);
        graphics.fillRoundRect(43, 237, 154, 14, 0, 0);
        graphics.setClip(39, 246, 17, 13);
        graphics.drawImage(images[6], 39, 246, 0);
        graphics.setClip(184, 246, 17, 13);
        graphics.drawImage(images[6], 167, 246, 0);
        graphics.setClip(39, 60, 17, 21);
        graphics.drawImage(images[4], 39, 60, 0);
        graphics.setClip(184, 60, 17, 21);
        graphics.drawImage(images[4], 167, 60, 0);
        graphics.setClip(56, 60, 128, 20);
        for (int i = 0; i < 8; i++)
            graphics.drawImage(images[5], 56 + i * 16, 60, 0);
        graphics.setClip(54, 237, 23, 11);
        graphics.drawImage(smallImages[5], 54, 237, 0);
        graphics.setClip(163, 237, 23, 11);
        graphics.drawImage(smallImages[5], 163, 226, 0);
    }

    /**
     * Prints value right-aligned so its last digit ends at x1, cutting each digit from a ten-cell
     * strip whose cell width is the image width / 10. The cells run 1 to 9 and then 0, and lead
     * adds space between digits. Negative values print nothing, since the loop needs value above
     * zero.
     */
    public static void drawRightNumber(
            int value,
            int x1,
            int y1,
            int lead,
            Image image,
            Graphics g)
    {
        int digitWidth = image.getWidth() / 10;
        int digitHeight = image.getHeight();
        // Zero is special-cased because the loop would print nothing; its single digit sits at x1
        // - 6, which lines up with the loop's last digit when cells are 6 px wide.
        if (value == 0)
        {
            g.setClip(
                    x1 - 6,
                    y1,
                    digitWidth,
                    digitHeight);
            // The zero cell is the tenth, 9 * digitWidth into the strip.
            g.drawImage(
                    image,
                    x1 - 6 - 9 * digitWidth,
                    y1,
                    Graphics.LEFT | Graphics.TOP);
            return;
        }
        else
        {
            // Digits come off the low end: 305 with 6-px cells draws 5 at x1 - 6, 0 at x1 - 12 and
            // 3 at x1 - 18.
            while (value > 0)
            {
                int digitValue = value % 10;
                value /= 10;
                x1 -= digitWidth + lead;
                g.setClip(x1, y1, digitWidth, digitHeight);
                // Digit d sits in cell d - 1, so the strip is drawn (d - 1) * digitWidth left of
                // the clip.
                if (digitValue != 0)
                {
                    g.drawImage(
                            image,
                            x1 - (digitValue - 1) * digitWidth,
                            y1,
                            Graphics.LEFT | Graphics.TOP);
                }
                else g.drawImage(image, x1 - 9 * digitWidth, y1, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Prints value so its first digit starts at x1: it counts the digits, jumps to the right end
     * and then steps left as drawRightNumber does. Negative values print nothing.
     */
    public final void drawLeftNumber(
            int value,
            int x1,
            int y1,
            int lead,
            Image image,
            Graphics g)
    {
        int digitWidth = image.getWidth() / 10;
        int digitHeight = image.getHeight();
        // getDigitCount gives at least 1, and the count fixes where the right end lies.
        int digits = getDigitCount(value);
        if (value == 0)
        {
            // A single zero sits exactly at x1. Anchor 0 is treated by MIDP as TOP | LEFT, so it
            // matches the LEFT | TOP anchor used in the loop.
            g.setClip(x1, y1, digitWidth, digitHeight);
            g.drawImage(image, x1 - 9 * digitWidth, y1, 0);
            return;
        }
        else
        {
            // For 42 with 6-px cells x1 moves 12 right; the 2 lands at x1 + 6 and the 4 at x1. A
            // non-zero lead would move the first digit off x1, since this jump leaves lead out.
            x1 = x1 + digits * digitWidth;
            while (value > 0)
            {
                int digitValue = value % 10;
                value /= 10;
                x1 -= digitWidth + lead;
                g.setClip(x1, y1, digitWidth, digitHeight);
                if (digitValue != 0)
                {
                    g.drawImage(
                            image,
                            x1 - (digitValue - 1) * digitWidth,
                            y1,
                            Graphics.LEFT | Graphics.TOP);
                }
                else g.drawImage(image, x1 - 9 * digitWidth, y1, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Counts the decimal digits of a positive value; 0 and negative values both return 1.
     */
    private static int getDigitCount(
            int value)
    {
        int count = 0;
        // Each pass drops one digit: 305 goes to 30, 3 and then 0 over three passes.
        for (; value > 0; ++count)
            value /= 10;
        if (count == 0) ++count;
        return count;
    }

    /**
     * Draws the 15x8 label cell from images[21] at (x, y), then a number from the images[20] strip
     * starting right after it, one pixel higher. Every caller passes a level, a card state plus
     * one, or a small number from the action table.
     */
    public final void drawIcon(
            Graphics g,
            int icon,
            int x,
            int y)
    {
        // The 15x8 clip keeps images[21] from showing past its label cell; drawNumberAt then sets
        // its own clip for each digit.
        g.setClip(x, y, 15, 8);
        g.drawImage(images[21], x, y, Graphics.LEFT | Graphics.TOP);
        drawNumberAt(
                icon,
                x + 15,
                y - 1,
                0,
                images[20],
                g);
    }

    /**
     * Same digit layout as drawLeftNumber, with its own copy of the steps: value 7 with 5-px cells
     * draws one cell starting at x.
     */
    public final void drawNumberAt(
            int value,
            int x,
            int y,
            int lead,
            Image image,
            Graphics g)
    {
        int digitWidth = image.getWidth() / 10;
        int digitHeight = image.getHeight();
        // The digit count, at least 1, places the right end from which the loop steps back.
        int digits = getDigitCount(value);
        if (value == 0)
        {
            g.setClip(x, y, digitWidth, digitHeight);
            g.drawImage(image, x - 9 * digitWidth, y, 0);
            return;
        }
        else
        {
            x = x + digits * digitWidth;
            while (value > 0)
            {
                int digitValue = value % 10;
                value /= 10;
                x -= digitWidth + lead;
                g.setClip(x, y, digitWidth, digitHeight);
                if (digitValue != 0)
                {
                    g.drawImage(
                            image,
                            x - (digitValue - 1) * digitWidth,
                            y,
                            Graphics.LEFT | Graphics.TOP);
                }
                else g.drawImage(image, x - 9 * digitWidth, y, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Stops each player in the table that reports the STARTED state, leaving it in the table for
     * reuse. Any exception ends the loop and is discarded.
     */
    public static void stopAll()
    {
        try
        {
            // Null slots are skipped, since players are created only when first played.
            for (int i = 0; i < playerCount; i++)
                if (players[i] != null && players[i].getState() == Player.STARTED)
                    players[i].stop();
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Starts the track at index looping without end, after stopping all players and closing the
     * one held in currentPlayer. index must lie in 0 to 11.
     */
    public final void playSound(
            int index)
    {
        if (!soundOn) return;
        stopAll();
        // Closing the previous track releases it; its slot becomes null, so playing it again
        // reloads it from its file, and playing the same index twice in a row starts a fresh
        // player.
        if (currentPlayer >= 0)
        {
            if (players[currentPlayer] != null) players[currentPlayer].close();
            players[currentPlayer] = null;
            currentPlayer = -1;
        }
        try
        {
            // Loading happens on demand; if createPlayer returns null, the realize call throws and
            // the catch below drops it, leaving currentPlayer at -1 and no sound.
            if (players[index] == null) loadSound(index);
            // realize and prefetch run before start so the player holds its resources before
            // playback begins.
            players[index].realize();
            players[index].prefetch();
            currentPlayer = index;
            if (players[index] != null)
            {
                // A loop count of -1 repeats the track until it is stopped.
                players[index].setLoopCount(-1);
                players[index].start();
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Builds a Player from a resource stream and MIME type, returning null when the platform
     * reports an IO or media error.
     */
    private Player createPlayer(
            String resource,
            String type)
    {
        // getResourceAsStream yields null for a missing resource, and that null is what
        // Manager.createPlayer then receives.
        InputStream stream = getClass().getResourceAsStream(resource);
        Player player = null;
        try
        {
            player = Manager.createPlayer(stream, type);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        catch (MediaException ex)
        {
            ex.printStackTrace();
        }
        return player;
    }

    /**
     * Names track index as /sound/ followed by the index and .mid, so index 3 reads /sound/3.mid,
     * and stores the result, possibly null, in players.
     */
    private void loadSound(
            int index)
    {
        players[index] = createPlayer(
                new StringBuffer("/sound/").append(index).append(".mid").toString(),
                "audio/midi");
    }

    /**
     * Reads one encoded image from a packed resource at a byte offset and decodes it with
     * Image.createImage; a read failure prints the error and returns null.
     */
    public final Image loadImage(
            String path,
            long offset)
    {
        byte[] bytes;
        try
        {
            InputStream stream = getClass().getResourceAsStream(path);
            // Each entry in the packed resource starts at the byte offset taken from the matching
            // offsets table. The entry holds a four-byte big-endian length followed by that
            // many bytes of encoded image. The shifts bind tighter than the masks, and the masks
            // tighter than the ORs, so each read lands in its own byte lane. For example, the
            // bytes 00 00 01 2C give a length of 300.
            stream.skip(offset);
            // the entry starts with its length as a big-endian int
            bytes = new byte[
                    stream.read() << 24 & 0xFF000000 |
                            stream.read() << 16 & 0xFF0000 |
                            stream.read() << 8 & 0xFF00 |
                            stream.read() & 0xFF];
            // readFully keeps reading until the whole length has arrived, where a single read
            // could return fewer bytes.
            new DataInputStream(stream).readFully(bytes, 0, bytes.length);
            stream.close();
            // The garbage collector is asked to run after each read, while the decoded image is
            // not yet made.
            System.gc();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            System.gc();
            return null;
        }
        // Decoding happens outside the try, so a malformed entry makes createImage throw to the
        // caller instead of returning null.
        return Image.createImage(bytes, 0, bytes.length);
    }
}
