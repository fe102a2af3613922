/*
 * Runs the title flow: a logo splash, a sound on/off prompt, a five-entry main menu, a three-slot
 * save chooser with a two-way confirm, help and credits pages, and a sound settings screen. tick
 * draws the screen for the current mode, handleKey sends each key to that mode's handler, and the
 * handlers move between screens by setting mode and choice, which all screens share. Save slot
 * headers come from a record store through initRecords, and loadRecord reads a full save into
 * GameScene.player and MapEvent before the game scene takes over. attach must run before any tick
 * because every draw goes through the cached graphics, and loadLogo starts the sequence by setting
 * mode 0.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * One scene object: the shared field mode decides which screen tick draws and which handler a key
 * reaches, and choice is the highlighted entry on that screen.
 */
public final class MenuScene extends GameRenderer {
    /**
     * Big-endian int read from record 4 by initRecords; a new store writes 1 there, matching this
     * starting value.
     */
    public static int sessionCount = 0x1;
    
    /**
     * One state byte per save slot, taken from the first byte of records 1 to 3. -1 marks an empty
     * slot: initRecords resets every entry to -1 before reading, and handleSlotConfirmKey loads a
     * save only when the byte is above -1.
     */
    public static byte[] slotStates = new byte[3];
    /**
     * Per-slot int stored one higher than held here: initRecords sets it from bytes 1 to 4 of a
     * slot record minus one, only when the record is longer than one byte, and loadRecord sets it
     * the same way.
     */
    public static int[] slotValues = new int[3];
    
    /**
     * Highlighted entry on the current screen: 0 to 4 on the main menu, 0 to 2 on the slot list, 0
     * or 1 on the confirm and sound screens.
     */
    private byte choice = 0;
    /**
     * Slot index kept while choice holds the confirm answer; loadRecord reads this slot, and
     * backing out of the confirm restores choice from it.
     */
    public byte savedSelection;
    
    /**
     * Animation clock shared by every draw method: the far band scrolls at half this rate, the
     * near band at full rate and the small sprites at a third.
     */
    public int frameCount = 0;
    /**
     * False means the next help or credits frame repaints and darkens the background; it is then
     * set so later frames only redraw text over the darkened image.
     */
    public boolean backgroundDrawn = false;
    
    public Image logo = null;
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    
    /**
     * Frame picker for the small sprites, indexed by frameCount / 3 % 4; each value shifts the
     * source left by 6 pixels per unit, so 2 shows the third 6-pixel frame of images[6]. Example:
     * frameCount 9 gives 3, value 2, a 12-pixel shift.
     */
    public short[] waveTable = new short[]{0x0, 0x1, 0x0, 0x2};
    
    /**
     * Eight x,y offsets for the 6x6 sprites, added to a scrolling base x and to y 157; the first
     * pair is zero.
     */
    public short[][] offsets = new short[][]{new short[2], {-11, 8}, {-22, 16},
        {-1, 17}, {-13, 23}, {11, 25}, {22, 18}, {35, 23}};

    /**
     * mode -1 matches no case in tick or handleKey, so the scene draws nothing and ignores keys
     * until loadLogo sets mode 0. initRecords fills the slot headers right away.
     */
    public MenuScene() {
        this.mode = -1;
        this.items = new Vector<>();
        initRecords();
        this.sceneKind = 1;
    }

    /**
     * mode selects the active screen: 3 main menu, 4 and 6 text pages, 5 slot choice, 7
     * sound choice, 8 slot confirm, 9 the sound choice opened by beginSoundPrompt.
     */
    public final void handleKey(int keyCode) {
        switch(this.mode) {
            case 3:
                handleMenuInput(keyCode);
                break;
            case 4:
                handleHelpKey(keyCode);
                break;
            case 5:
                handleSlotInput(keyCode);
                break;
            case 6:
                handleAboutKey(keyCode);
                break;
            case 7:
                handleSoundKey(keyCode);
                break;
            case 8:
                handleSlotConfirmKey(keyCode);
                break;
            case 9:
                handleSoundPromptKey(keyCode);
                break;
            default:
                break;
        }
    }

    /**
     * No actions are handled here; all input for this scene goes through handleKey.
     */
    public final void handleAction(int action) {
    }

    public final void tick() {
        // Advanced once per tick before drawing, so every screen animates from the same clock.
        frameCount++;
        if(frameCount > Integer.MAX_VALUE) {
            frameCount = 0;
        }

        switch(this.mode) {
            case 0:
                // Splash: white over the whole 240x320 screen with the logo centred. index counts
                // ticks here and is reset when the splash ends so the next screen starts from 0.
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(logo, (240 - logo.getWidth()) / 2, (320 - logo.getHeight()) / 2, 0);
                // The logo stays up for 50 ticks, then the title items are queued and the sound choice opens.
                if(++this.index == 50) {
                    this.index = 0;
                    beginSoundPrompt((byte)0);
                    game.transition.changeScene(this, game.menuScene);
                }
                return;
            case 3:
                drawMenu();
                return;
            case 4:
                drawHelp();
                return;
            case 5:
                drawSlots();
                return;
            case 6:
                drawAbout();
                return;
            case 7:
            case 9:
                drawSoundChoice();
                return;
            case 8:
                drawSlotConfirm();
                return;
        }
    }

    /**
     * Stores the game and caches its Graphics; the draw methods use graphics directly, so this
     * must run before tick.
     */
    public final void attach(Game newGame) {
        game = newGame;
        graphics = game.graphics;
    }

    public final void init() {
        // Releases the game's loaded images when the scene is initialised.
        this.game.clearImages();
    }

    /**
     * Fills items with seven entries from "/22.h", sets choice to the given one and opens state
     * 9.
     */
    private void beginSoundPrompt(byte choice) {
        // Earlier items are removed first so the list holds exactly these seven entries.
        this.items.removeAllElements();
        this.items.addElement(new ArchiveEntry(0x1AD0L, "/22.h"));
        this.items.addElement(new ArchiveEntry(0x16BCL, "/22.h"));
        this.items.addElement(new ArchiveEntry(0x1373L, "/22.h"));
        this.items.addElement(new ArchiveEntry(0x125AL, "/22.h"));
        this.items.addElement(new ArchiveEntry(0x0973L, "/22.h"));
        this.items.addElement(new ArchiveEntry(0x008CL, "/22.h"));
        this.items.addElement(new ArchiveEntry(0x0L, "/22.h"));
        // index restarts at 0 for the new screen; the choice passed in becomes the highlighted
        // option.
        this.index = 0;
        this.choice = choice;
        this.mode = 9;
    }

    /**
     * Loads the splash logo and starts the splash at tick 0. On an IOException the trace is
     * printed and mode still becomes 0.
     */
    public final void loadLogo() {
        try {
            logo = Image.createImage("/logo.png");
        } catch(IOException ex) {
            ex.printStackTrace();
        }
        this.index = 0;
        this.mode = 0;
    }

    /**
     * -5 and -6 activate the highlighted entry, -4 and -3 step through the five entries with
     * wraparound. Example: choice 0 and key -4 gives -1, which wraps to 4.
     */
    private void handleMenuInput(int key) {
        switch(key) {
            case -6:
            case -5:
                this.index = 0;
                switch(this.choice) {
                    case 0:
                        // Re-reads the store before the slot list opens so slotStates shows the
                        // current saves.
                        initRecords();
                        this.mode = 5;
                        return;
                    case 1:
                        this.choice = 0;
                        // The sound screen opens with its first option highlighted; leaving it
                        // returns here with entry 1 highlighted.
                        this.mode = 7;
                        return;
                    case 2:
                        // shadePixels holds two 240-pixel rows of black at alpha 0xAF. Clearing
                        // backgroundDrawn makes the next frame repaint and darken the background
                        // once.
                        this.backgroundDrawn = false;
                        this.shadePixels = new int[480];
                        for(int i = 0; i < this.shadePixels.length; ++i) {
                            this.shadePixels[i] = 0xAF000000;
                        }
                        this.mode = 4;
                        return;
                    case 3:
                        this.backgroundDrawn = false;
                        this.shadePixels = new int[480];
                        for(int i = 0; i < this.shadePixels.length; ++i) {
                            this.shadePixels[i] = 0xAF000000;
                        }
                        this.mode = 6;
                        return;
                    case 4:
                        // Only sets the exit flag; mode stays 3, so the menu keeps drawing until
                        // the game acts on it.
                        game.exitRequested = true;
                }
                break;
            case -4:
                --this.choice;
                if(choice < 0) {
                    choice = 4;
                }
                break;
            case -3:
                ++this.choice;
                if(choice >= 5) {
                    choice = 0;
                }
        }
    }

    /**
     * -7 returns to the main menu on entry 0; -5 and -6 move to the confirm screen; -4 and -3
     * cycle through the three slots.
     */
    private void handleSlotInput(int key) {
        switch(key) {
            case -7:
                this.choice = 0;
                this.mode = 3;
                break;
            case -6:
            case -5:
                // choice is reused for the two-way confirm choice, so the slot is kept in
                // savedSelection. Backing out of the confirm restores it.
                this.savedSelection = this.choice;
                this.choice = 0;
                this.mode = 8;
                break;
            case -4:
                // Adding 2 modulo 3 steps back without going negative: choice 0 becomes 2, 2
                // becomes 1.
                this.choice = (byte)((this.choice + 2) % 3);
                break;
            case -3:
                this.choice = (byte)((this.choice + 1) % 3);
        }

    }

    /**
     * -7 returns to the slot list with the slot highlighted again. On confirm, choice 0 loads the
     * slot if it holds a save; an empty slot under choice 0, or choice 1, starts a new game the
     * same way. -4 and -3 toggle between the two options.
     */
    private void handleSlotConfirmKey(int key) {
        switch(key) {
            case -7:
                this.choice = this.savedSelection;
                this.mode = 5;
                break;
            case -6:
            case -5:
                if(this.choice == 0) {
                    // The chosen slot holds a save: restore it and fade into the game
                    if(slotStates[this.savedSelection] > -1) {
                        // Game state is reset before loading so nothing from an earlier session
                        // mixes with the loaded save.
                        GameScene.resetScene();
                        GameScene.resetGameData();
                        loadRecord(this.savedSelection);
                        game.transition.changeSceneWithMode(this, game.gameScene, (byte)16);
                        // The fade buffer is two rows of 240 pixels, created once and reused on
                        // later loads.
                        if(game.gameScene.fadePixels == null) {
                            game.gameScene.fadePixels = new int[480];
                        }

                        // -16777216 is 0xFF000000, opaque black, written into every pixel of the
                        // fade buffer.
                        game.gameScene.fadeColor = -16777216;
                        for(int i = 0; i < game.gameScene.fadePixels.length; ++i) {
                            game.gameScene.fadePixels[i] = game.gameScene.fadeColor;
                        }

                        return;
                    }

                    // New game: a fresh player with starting stats enters map 0, and startIntro is
                    // set after the scene change is requested.
                    GameScene.resetScene();
                    GameScene.resetGameData();
                    GameScene.player = new PlayerCharacter();
                    GameScene.player.initStats();
                    game.gameScene.enterScene((short)0);
                    game.transition.changeSceneWithMode(this, game.gameScene, (byte)0);
                    game.gameScene.startIntro = true;
                    return;
                }

                // Choice 1 takes this path whatever the slot holds.
                GameScene.resetScene();
                GameScene.resetGameData();
                GameScene.player = new PlayerCharacter();
                GameScene.player.initStats();
                game.gameScene.enterScene((short)0);
                game.transition.changeSceneWithMode(this, game.gameScene, (byte)0);
                game.gameScene.startIntro = true;
                return;
            case -4:
            case -3:
                ++this.choice;
                this.choice = (byte)(this.choice % 2);
        }

    }

    /**
     * Confirm on choice 0 turns sound on and plays sound 9 only when it was off, so repeated
     * confirms do not restart it; choice 1 turns it off and stops all playback. The screen stays
     * open until -7 returns to the menu on entry 1.
     */
    private void handleSoundKey(int key) {
        switch(key) {
            case -7:
                this.choice = 1;
                this.mode = 3;
                return;
            case -6:
            case -5:
                if(this.choice == 0) {
                    if(!soundOn) {
                        soundOn = true;
                        playSound(9);
                    }
                } else {
                    soundOn = false;
                    stopAll();
                }
                return;
            case -4:
            case -3:
                ++this.choice;
                this.choice = (byte)(this.choice % 2);
        }

    }

    /**
     * Any of -7, -6 or -5 closes the help page and returns to the menu with entry 2 highlighted;
     * other keys are ignored.
     */
    private void handleHelpKey(int key) {
        switch(key) {
            case -7:
            case -6:
            case -5:
                this.choice = 2;
                this.mode = 3;
        }

    }

    /**
     * Closes the credits page back to the menu with entry 3 highlighted.
     */
    private void handleAboutKey(int key) {
        switch(key) {
            case -7:
            case -6:
            case -5:
                this.choice = 3;
                this.mode = 3;
        }

    }

    /**
     * No -7 case exists here, so this prompt can only be left by confirming one of the two
     * options.
     */
    private void handleSoundPromptKey(int key) {
        switch(key) {
            case -6:
            case -5:
                // Same toggle as handleSoundKey, but any confirm also returns to the menu with entry
                // 0 highlighted.
                if(this.choice == 0) {
                    if(!soundOn) {
                        soundOn = true;
                        playSound(9);
                    }
                } else {
                    soundOn = false;
                    stopAll();
                }

                this.choice = 0;
                this.mode = 3;
                break;
            case -4:
            case -3:
                ++this.choice;
                this.choice = (byte)(this.choice % 2);
        }

    }

    // Records 1-3 hold the save slots, record 4 holds the session counter
    public static void initRecords() {
        // All slots are marked empty first, so if opening or reading fails before the headers are
        // copied, every slot stays empty.
        for(int i = 0; i < slotStates.length; ++i) {
            slotStates[i] = -1;
        }

        RecordStore store = null;

        try {
            // Opened with create set to true. An empty store gets three one-byte records holding
            // -1 and a fourth holding the int 1; record IDs are handed out in order from 1, so
            // these become records 1 to 4.
            store = RecordStore.openRecordStore("DR_DEVILDOM_RMS_GR", true);
            if(store.getNumRecords() == 0) {
                for(int i = 0; i < 3; ++i) {
                    byte[] empty = new byte[1];
                    empty[0] = -1;
                    store.addRecord(empty, 0, empty.length);
                }

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeInt(1);
                byte[] data = bytes.toByteArray();
                bytes.close();
                out.close();
                store.addRecord(data, 0, data.length);
                store.closeRecordStore();
                // A newly created store has no saves, so the method returns without reading;
                // slotStates is already all -1.
                return;
            }
        } catch(Exception ex) {
            // Any failure while opening or creating returns with the slots left empty.
            return;
        }

        try {
            for(int i = 0; i < 3; ++i) {
                byte[] record = store.getRecord(i + 1);
                slotStates[i] = record[0];
                if(record.length != 1) {
                    // Bytes 1 to 4 form a big-endian int, read the same way as readInt in
                    // loadRecord, then one is subtracted. Example: bytes 00 00 00 05 give 5,
                    // stored as 4.
                    slotValues[i] = ((record[1] & 255) << 24 | (record[2] & 255) << 16 | (record[3] & 255) << 8 | record[4] & 255) - 1;
                }
            }

            byte[] counter = store.getRecord(4);
            // Record 4 holds the counter as a big-endian int in its first four bytes.
            sessionCount = (counter[0] & 255) << 24 | (counter[1] & 255) << 16 | (counter[2] & 255) << 8 | counter[3] & 255;
            store.closeRecordStore();
        } catch(Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Opens the store without creating it and reads record slot + 1 into a new player. The bytes
     * are read strictly in order, so the field order and widths here must match whatever wrote the
     * record. Returns false when the store cannot be opened or is empty, true otherwise.
     */
    private static boolean loadRecord(int slot) {
        RecordStore rs = null;

        byte[] recordData;
        try {
            rs = RecordStore.openRecordStore("DR_DEVILDOM_RMS_GR", false);
            if(rs.getNumRecords() == 0) {
                return false;
            }

            recordData = rs.getRecord(slot + 1);
            rs.closeRecordStore();
        } catch(RecordStoreException ex) {
            return false;
        }

        ByteArrayInputStream buffer = new ByteArrayInputStream(recordData);
        DataInputStream inStream = new DataInputStream(buffer);
        // A fresh player replaces whatever GameScene.player held before.
        GameScene.player = new PlayerCharacter();

        int i;
        try {
            GameScene.player.storyProgress = inStream.readByte();
            slotValues[slot] = inStream.readInt() - 1;
            GameScene.player.tileIndex = inStream.readShort();
            GameScene.player.direction = inStream.readByte();
            // The map index sits between direction and hp in the record but is used only after the
            // max stats are read; enterScene loads that map, and moveTo then places the player on
            // the stored tile facing the stored direction.
            byte mapIndex = inStream.readByte();
            GameScene.player.hp = inStream.readShort();
            GameScene.player.mp = inStream.readShort();
            GameScene.player.maxHp = inStream.readShort();
            GameScene.player.maxMp = inStream.readShort();
            game.gameScene.enterScene((short)mapIndex);
            GameScene.player.moveTo(GameScene.player.tileIndex, GameScene.player.direction);
            GameScene.player.attack = inStream.readShort();
            GameScene.player.defense = inStream.readShort();
            GameScene.player.magicAttack = inStream.readShort();
            GameScene.player.magicDefense = inStream.readShort();
            GameScene.player.critRate = inStream.readByte();
            GameScene.player.level = inStream.readByte();
            GameScene.player.exp = inStream.readInt();
            GameScene.player.nextExp = inStream.readInt();
            GameScene.player.element = inStream.readByte();
            GameScene.player.evadeRate = inStream.readByte();
            GameScene.player.money = inStream.readInt();
            GameScene.player.skillCount = inStream.readByte();
            System.out.println("GameScene.m_girl.m_byt_magicNum:" + GameScene.player.skillCount);

            // skillCount is the number of magic type bytes that follow. It must not exceed the length
            // of magics.
            for(i = 0; i < GameScene.player.skillCount; ++i) {
                // Each byte sets the kind of the next entry in skills, starting from index 0.
                GameScene.player.skills[i].setKind(inStream.readByte());
            }

            // Number of item entries that follow; each one begins with its category byte.
            short count = inStream.readShort();
            if(GameScene.player.items == null) {
                GameScene.player.items = new Vector<>();
            }

            // Each entry starts with a category byte. Categories 0 to 7 come in pairs: the even
            // one equips on the hero and the odd one on the companion. Categories 8, 9 and 10 carry only
            // id, level and the equipped flag.
            for(i = 0; i < count; ++i) {
                byte type = inStream.readByte();
                switch(type) {
                    case 0:
                    case 1:
                        Character chara = new Character();
                        chara.category = type;
                        chara.typeId = inStream.readByte();
                        chara.setType(chara.typeId);
                        chara.count = inStream.readByte();
                        chara.equipped = inStream.readBoolean();
                        chara.attack = inStream.readShort();
                        chara.magicAttack = inStream.readShort();
                        chara.usedSlots = inStream.readByte();
                        chara.slotCapacity = inStream.readByte();
                        chara.usedSockets = inStream.readByte();
                        chara.socketCapacity = inStream.readByte();
                        chara.level = inStream.readByte();
                        chara.maxLevel = inStream.readByte();
                        GameScene.player.items.addElement(chara);
                        // An equipped item goes into the player's slot when its category is the
                        // even one of its pair, and into the companion's slot when odd.
                        if(chara.equipped) {
                            if(chara.category == 0) {
                                GameScene.player.equipment = chara;
                            } else {
                                GameScene.player.companion.equipment = chara;
                            }
                        }
                        break;
                    case 2:
                    case 3:
                        Buff buff = new Buff();
                        buff.category = type;
                        buff.typeId = inStream.readByte();
                        buff.setType(buff.typeId);
                        buff.count = inStream.readByte();
                        buff.equipped = inStream.readBoolean();
                        buff.defense = inStream.readShort();
                        buff.magicDefense = inStream.readShort();
                        buff.usedSlots = inStream.readByte();
                        buff.slotCapacity = inStream.readByte();
                        buff.usedSockets = inStream.readByte();
                        buff.socketCapacity = inStream.readByte();
                        buff.level = inStream.readByte();
                        buff.maxLevel = inStream.readByte();
                        GameScene.player.items.addElement(buff);
                        if(buff.equipped) {
                            if(buff.category == 2) {
                                GameScene.player.buff = buff;
                            } else {
                                GameScene.player.companion.buff = buff;
                            }
                        }
                        break;
                    case 4:
                    case 5:
                        Accessory skill = new Accessory();
                        skill.category = type;
                        skill.typeId = inStream.readByte();
                        skill.setType(skill.typeId);
                        skill.count = inStream.readByte();
                        skill.equipped = inStream.readBoolean();
                        skill.defense = inStream.readShort();
                        skill.critRate = inStream.readShort();
                        skill.usedSlots = inStream.readByte();
                        skill.slotCapacity = inStream.readByte();
                        skill.usedSockets = inStream.readByte();
                        skill.socketCapacity = inStream.readByte();
                        skill.level = inStream.readByte();
                        skill.maxLevel = inStream.readByte();
                        GameScene.player.items.addElement(skill);
                        if(skill.equipped) {
                            if(skill.category == 4) {
                                GameScene.player.accessory = skill;
                            } else {
                                GameScene.player.companion.accessory = skill;
                            }
                        }
                        break;
                    case 6:
                    case 7:
                        ChargeCard card = new ChargeCard();
                        card.category = type;
                        card.typeId = inStream.readByte();
                        card.setType(card.typeId);
                        card.count = inStream.readByte();
                        card.equipped = inStream.readBoolean();
                        card.element = inStream.readShort();
                        card.evadeRate = inStream.readShort();
                        card.usedSlots = inStream.readByte();
                        card.slotCapacity = inStream.readByte();
                        card.usedSockets = inStream.readByte();
                        card.socketCapacity = inStream.readByte();
                        card.level = inStream.readByte();
                        card.maxLevel = inStream.readByte();
                        GameScene.player.items.addElement(card);
                        if(card.equipped) {
                            if(card.category == 6) {
                                GameScene.player.chargeCard = card;
                            } else {
                                GameScene.player.companion.chargeCard = card;
                            }
                        }
                        break;
                    // Categories 8, 9 and 10 are only added to the item list and never set an
                    // equipment slot.
                    case 8:
                        Item item = new Item();
                        item.category = type;
                        item.typeId = inStream.readByte();
                        item.setType(item.typeId);
                        item.count = inStream.readByte();
                        item.equipped = inStream.readBoolean();
                        item.setType(item.typeId);
                        GameScene.player.items.addElement(item);
                        break;
                    case 9:
                        EffectSlot slot2 = new EffectSlot();
                        slot2.category = type;
                        slot2.typeId = inStream.readByte();
                        slot2.setType(slot2.typeId);
                        slot2.count = inStream.readByte();
                        slot2.equipped = inStream.readBoolean();
                        slot2.setType(slot2.typeId);
                        GameScene.player.items.addElement(slot2);
                        break;
                    case 10:
                        Trap trap = new Trap();
                        trap.category = type;
                        trap.typeId = inStream.readByte();
                        trap.setType(trap.typeId);
                        trap.count = inStream.readByte();
                        trap.equipped = inStream.readBoolean();
                        trap.setType(trap.typeId);
                        GameScene.player.items.addElement(trap);
                }
            }

            // The companion's stats follow the item list in the same order as the player's.
            GameScene.player.companion.hp = inStream.readShort();
            GameScene.player.companion.mp = inStream.readShort();
            GameScene.player.companion.maxHp = inStream.readShort();
            GameScene.player.companion.maxMp = inStream.readShort();
            GameScene.player.companion.attack = inStream.readShort();
            GameScene.player.companion.defense = inStream.readShort();
            GameScene.player.companion.magicAttack = inStream.readShort();
            GameScene.player.companion.magicDefense = inStream.readShort();
            GameScene.player.companion.critRate = inStream.readByte();
            GameScene.player.companion.level = inStream.readByte();
            GameScene.player.companion.exp = inStream.readInt();
            GameScene.player.companion.nextExp = inStream.readInt();
            GameScene.player.companion.element = inStream.readByte();
            GameScene.player.companion.evadeRate = inStream.readByte();
            GameScene.player.companion.skillCount = inStream.readByte();
            System.out.println("GameScene.m_girl.m_pet.m_byt_magicNum:" + GameScene.player.companion.skillCount);

            // skillCount bytes follow, one per companion magic.
            for(i = 0; i < GameScene.player.companion.skillCount; ++i) {
                GameScene.player.companion.skills[i].setKind(inStream.readByte());
            }
        } catch(Exception ex) {
            // A failed read prints the trace; fields already read stay set and the blocks below
            // still run.
            ex.printStackTrace();
        }

        try {
            // Kept in its own try so a failure here does not skip reading the map event data.
            GameScene.player.syncPosition();
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        try {
            // The record ends with one boolean per MapEvent flag and then one short per saved
            // position; the counts come from the array lengths, so the record must hold exactly
            // that many entries.
            for(i = 0; i < MapEvent.activeFlags.length; ++i) {
                MapEvent.activeFlags[i] = inStream.readBoolean();
            }

            for(i = 0; i < MapEvent.savedPositions.length; ++i) {
                MapEvent.savedPositions[i] = inStream.readShort();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * Draws the background, the five entries and the shared animated strip. Entries sit 36 pixels
     * apart from x 179 leftwards; the highlight from images[3] goes behind the selected one.
     */
    private void drawMenu() {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(game.images[0], (240 - game.images[0].getWidth()) / 2, (320 - game.images[0].getHeight()) / 2, 0);

        for(int i = 0; i < 5; ++i) {
            if(i == this.choice) {
                graphics.setClip(176 - i * 36, 191, 33, 54);
                graphics.drawImage(game.images[3], 176 - i * 36, 191, 0);
            }

            graphics.setClip(179 - i * 36, 194, 27, 48);
            // images[1] is a strip of 27-pixel labels. The draw x minus the clip x is -108 + 27i,
            // so entry i shows the column at 108 - 27i: entry 0 shows the fifth cell, entry 4 the
            // first.
            graphics.drawImage(game.images[1], 179 - i * 36 - 108 + i * 27, 194, 0);
        }

        // Band from y 273 to the bottom: images[5] scrolls left at half speed and images[4] at
        // full speed, each drawn twice 240 apart so the wrap has no gap. Example: frameCount 100
        // puts images[5] at -50 and 190 and images[4] at -100 and 140.
        graphics.setClip(0, 273, 240, 47);
        graphics.drawImage(game.images[5], -this.frameCount / 2 % 240, 273, 0);
        graphics.drawImage(game.images[5], 240 - this.frameCount / 2 % 240, 273, 0);
        graphics.drawImage(game.images[4], -this.frameCount % 240, 273, 0);
        graphics.drawImage(game.images[4], 240 - this.frameCount % 240, 273, 0);

        for(int i = 0; i < 8; ++i) {
            // The sprite group's base x is 240 - frameCount / 3 % 240, moving left one pixel every
            // three ticks and jumping back to the right edge after 240. Example: frameCount 30
            // gives base 230.
            graphics.setClip(0 + this.offsets[i][0] + 240 - this.frameCount / 3 % 240, 157 + this.offsets[i][1], 6, 6);
            graphics.drawImage(game.images[6], 0 + this.offsets[i][0] - this.waveTable[this.frameCount / 3 % 4] * 6 + 240 - this.frameCount / 3 % 240, 157 + this.offsets[i][1], 0);
        }

    }

    /**
     * Same layout as drawMenu with three slot entries 43 pixels apart starting at x 150.
     */
    private void drawSlots() {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(game.images[0], (240 - game.images[0].getWidth()) / 2, (320 - game.images[0].getHeight()) / 2, 0);

        for(int i = 0; i < 3; ++i) {
            if(i == this.choice) {
                graphics.setClip(147 - 43 * i, 191, 33, 54);
                graphics.drawImage(game.images[3], 147 - 43 * i, 191, 0);
            }

            graphics.setClip(150 - 43 * i, 194, 27, 66);
            // Labels come from images[2] in 27x66 cells. Draw x minus clip x is -54 + 27i, so slot
            // 0 shows the third cell, slot 1 the second and slot 2 the first.
            graphics.drawImage(game.images[2], 96 - 43 * i + 27 * i, 194, 0);
        }

        graphics.setClip(0, 273, 240, 47);
        graphics.drawImage(game.images[5], -this.frameCount / 2 % 240, 273, 0);
        graphics.drawImage(game.images[5], 240 - this.frameCount / 2 % 240, 273, 0);
        graphics.drawImage(game.images[4], -this.frameCount % 240, 273, 0);
        graphics.drawImage(game.images[4], 240 - this.frameCount % 240, 273, 0);

        for(int i = 0; i < 8; ++i) {
            graphics.setClip(0 + this.offsets[i][0] + 240 - this.frameCount / 3 % 240, 157 + this.offsets[i][1], 6, 6);
            graphics.drawImage(game.images[6], 0 + this.offsets[i][0] - this.waveTable[this.frameCount / 3 % 4] * 6 + 240 - this.frameCount / 3 % 240, 157 + this.offsets[i][1], 0);
        }

    }

    /**
     * Two options 69 pixels apart for the slot confirm, over the same background and animated
     * strip.
     */
    private void drawSlotConfirm() {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(game.images[0], (240 - game.images[0].getWidth()) / 2, (320 - game.images[0].getHeight()) / 2, 0);

        for(int i = 0; i < 2; ++i) {
            if(i == this.choice) {
                graphics.setClip(138 - 69 * i, 191, 33, 54);
                graphics.drawImage(game.images[3], 138 - 69 * i, 191, 0);
            }

            graphics.setClip(141 - 69 * i, 194, 27, 48);
            // Draw x minus clip x is -162 + 27i, so option 0 shows the cell at 162 in images[1]
            // and option 1 the cell at 135.
            graphics.drawImage(game.images[1], -21 - 69 * i + i * 27, 194, 0);
        }

        graphics.setClip(0, 273, 240, 47);
        graphics.drawImage(game.images[5], -this.frameCount / 2 % 240, 273, 0);
        graphics.drawImage(game.images[5], 240 - this.frameCount / 2 % 240, 273, 0);
        graphics.drawImage(game.images[4], -this.frameCount % 240, 273, 0);
        graphics.drawImage(game.images[4], 240 - this.frameCount % 240, 273, 0);

        for(int i = 0; i < 8; ++i) {
            graphics.setClip(0 + this.offsets[i][0] + 240 - this.frameCount / 3 % 240, 157 + this.offsets[i][1], 6, 6);
            graphics.drawImage(game.images[6], 0 + this.offsets[i][0] - this.waveTable[this.frameCount / 3 % 4] * 6 + 240 - this.frameCount / 3 % 240, 157 + this.offsets[i][1], 0);
        }

    }

    /**
     * Shared by mode 7 and mode 9: two options 69 pixels apart with labels from images[2].
     */
    private void drawSoundChoice() {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(game.images[0], (240 - game.images[0].getWidth()) / 2, (320 - game.images[0].getHeight()) / 2, 0);

        for(int i = 0; i < 2; ++i) {
            if(i == this.choice) {
                graphics.setClip(138 - 69 * i, 191, 33, 54);
                graphics.drawImage(game.images[3], 138 - 69 * i, 191, 0);
            }

            graphics.setClip(141 - 69 * i, 194, 27, 66);
            // Draw x minus clip x is -108 + 27i, so option 0 shows the cell at 108 and option 1
            // the cell at 81.
            graphics.drawImage(game.images[2], 33 - 69 * i + i * 27, 194, 0);
        }

        graphics.setClip(0, 273, 240, 47);
        graphics.drawImage(game.images[5], -this.frameCount / 2 % 240, 273, 0);
        graphics.drawImage(game.images[5], 240 - this.frameCount / 2 % 240, 273, 0);
        graphics.drawImage(game.images[4], -this.frameCount % 240, 273, 0);
        graphics.drawImage(game.images[4], 240 - this.frameCount % 240, 273, 0);

        for(int i = 0; i < 8; ++i) {
            graphics.setClip(0 + this.offsets[i][0] + 240 - this.frameCount / 3 % 240, 157 + this.offsets[i][1], 6, 6);
            graphics.drawImage(game.images[6], 0 + this.offsets[i][0] - this.waveTable[this.frameCount / 3 % 4] * 6 + 240 - this.frameCount / 3 % 240, 157 + this.offsets[i][1], 0);
        }

    }

    /**
     * The background, strip and darkening are drawn only on the first frame after the page opens;
     * later frames draw just the white text over that image, so the strip stays still while the
     * page is shown.
     */
    private void drawHelp() {
        int i;
        if(!this.backgroundDrawn) {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(game.images[0], (240 - game.images[0].getWidth()) / 2, (320 - game.images[0].getHeight()) / 2, 0);
            graphics.setClip(0, 273, 240, 47);
            graphics.drawImage(game.images[5], -this.frameCount / 2 % 240, 273, 0);
            graphics.drawImage(game.images[5], 240 - this.frameCount / 2 % 240, 273, 0);
            graphics.drawImage(game.images[4], -this.frameCount % 240, 273, 0);
            graphics.drawImage(game.images[4], 240 - this.frameCount % 240, 273, 0);

            for(i = 0; i < 8; ++i) {
                graphics.setClip(0 + this.offsets[i][0] + 240 - this.frameCount / 3 % 240, 157 + this.offsets[i][1], 6, 6);
                graphics.drawImage(game.images[6], 0 + this.offsets[i][0] - this.waveTable[this.frameCount / 3 % 4] * 6 + 240 - this.frameCount / 3 % 240, 157 + this.offsets[i][1], 0);
            }

            graphics.setClip(0, 0, 240, 320);

            // Darken the whole screen with the translucent overlay rows
            for(i = 0; i < 160; ++i) {
                // Each call blends two opaque-black rows at alpha 0xAF, and 160 calls cover all
                // 320 rows; processAlpha true makes the rows blend instead of overwriting.
                graphics.drawRGB(this.shadePixels, 0, 240, 0, i * 2, 240, 2, true);
            }

            this.backgroundDrawn = true;
        }

        graphics.setColor(0xFFFFFF);
        graphics.setFont(font);

        for(i = 0; i < GameData.introLines.length; ++i) {
            // Lines are centred vertically with a pitch of charWidth + 1. Example: 10 lines at
            // charWidth 12 need 130 pixels, so the first line starts at (320 - 130) / 2 = 95.
            graphics.drawString(GameData.introLines[i], GameScene.textLeft, (320 - GameData.introLines.length * (GameData.charWidth + 1)) / 2 + i * (GameData.charWidth + 1), 0);
        }

    }

    /**
     * Same one-time darkened background as drawHelp, with the credit lines drawn over it every
     * frame.
     */
    private void drawAbout() {
        int i;
        if(!this.backgroundDrawn) {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(game.images[0], (240 - game.images[0].getWidth()) / 2, (320 - game.images[0].getHeight()) / 2, 0);
            graphics.setClip(0, 273, 240, 47);
            graphics.drawImage(game.images[5], -this.frameCount / 2 % 240, 273, 0);
            graphics.drawImage(game.images[5], 240 - this.frameCount / 2 % 240, 273, 0);
            graphics.drawImage(game.images[4], -this.frameCount % 240, 273, 0);
            graphics.drawImage(game.images[4], 240 - this.frameCount % 240, 273, 0);

            for(i = 0; i < 8; ++i) {
                graphics.setClip(0 + this.offsets[i][0] + 240 - this.frameCount / 3 % 240, 157 + this.offsets[i][1], 6, 6);
                graphics.drawImage(game.images[6], 0 + this.offsets[i][0] - this.waveTable[this.frameCount / 3 % 4] * 6 + 240 - this.frameCount / 3 % 240, 157 + this.offsets[i][1], 0);
            }

            graphics.setClip(0, 0, 240, 320);

            for(i = 0; i < 160; ++i) {
                graphics.drawRGB(this.shadePixels, 0, 240, 0, i * 2, 240, 2, true);
            }

            this.backgroundDrawn = true;
        }

        graphics.setColor(0xFFFFFF);
        graphics.setFont(font);

        for(i = 0; i < GameData.credits.length; ++i) {
            // Lines are centred on x 120. The first top edge is 160 minus the width of one wide
            // character of font minus 2, and each later line is that width plus 4 lower. Example:
            // width 12 puts the first line at 146 and steps by 16.
            graphics.drawString(GameData.credits[i], 120, 0xA0 - (font.charWidth('\u4e2d') + 2) + i * (font.charWidth('\u4e2d') + 4), Graphics.HCENTER | Graphics.TOP);
        }

    }
}
