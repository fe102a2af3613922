/*
 * Loads, steps and draws scripted map points. loadEvents uses pointIndex to read this point's
 * dialog block and event records out of packed resource files. It stores them in the static
 * dialogs and events arrays, which every instance shares, and tickEvent then runs
 * events[currentEvent] once per call. Each instance sits on a map cell given by posIndex and has a
 * pixel position; setPosIndex and deactivate toggle its slot in activeFlags. startMoving,
 * updateMovement and stopMoving walk it one tile at a time in six 4-pixel ticks, and drawSprite
 * renders it as the player, a bobbing marker icon or an NPC image, depending on pointIndex.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class MapEvent extends Fighter
{
    /**
     * Indexed by pointIndex: setPosIndex sets the slot true and deactivate clears it, so the array
     * must already exist with more slots than the largest pointIndex in use.
     */
    public static boolean[] activeFlags;
    /**
     * Selects this instance's entry in event.bin and in the dialog offset tables, and which dialog
     * file is opened. It also sets how drawSprite renders the point: 0 is the player, the listed
     * values are marker icons and the rest are NPC images.
     */
    public short pointIndex;
    /**
     * Row-major cell index into the map: a step right or left changes it by 1, a step down or up
     * by map.rowCount.
     */
    public short posIndex;
    /**
     * World pixel coordinates of the cell's top-left; drawSprite subtracts PlayerCharacter.cameraX
     * and cameraY to get screen positions.
     */
    public short pixelX;
    public short pixelY;
    /**
     * When false, updateMovement sets state to 0 as soon as the tile step in progress completes,
     * so a walk always halts on a tile boundary.
     */
    public boolean moving;
    /**
     * 0 up, 1 right, 2 down, 3 left; it picks both the posIndex change in updateMovement and the
     * offset direction in drawSprite.
     */
    public byte direction;
    /**
     * One slot per direction, all zero from this initializer; a nonzero slot makes updateMovement
     * skip all progress in that direction while state stays 1.
     */
    public byte[] directionBlocked = new byte[4];
    public byte animFrame;
    /**
     * Progress through the current tile step, 0 to 5; drawSprite offsets the image by animTick * 4
     * pixels, so the sixth tick reaches 24 pixels, one tile, just as posIndex advances and the
     * tick resets.
     */
    public byte animTick;
    /**
     * This point's raw event block from event.bin: one count byte followed by 11-byte records;
     * loadEvents drops it once parsed.
     */
    public byte[] eventData = null;
    /**
     * Static, so loadEvents on any instance replaces the script for all instances.
     */
    public static ScriptEvent[] events = null;
    /**
     * Index into events of the step that tickEvent executes and whose moveSteps updateMovement
     * decrements; it must stay below events.length.
     */
    public static byte currentEvent = 0;
    public static boolean eventsFinished;
    /**
     * Built by parseDialogs; static and replaced on each loadEvents, like events.
     */
    public static DialogEntry[] dialogs;
    /**
     * Raw dialog block read by loadDialogData, kept only until parseDialogs has turned it into
     * dialogs.
     */
    public byte[] dialogBytes = null;
    /**
     * Index into sprites chosen in drawSprite. It persists between frames, so for points whose
     * choice depends on the map, a map with no matching branch keeps the previous value, which
     * starts at 0.
     */
    public byte spriteIndex;
    public static short[] savedPositions;
    /**
     * Twenty-seven slots, which covers every spriteIndex drawSprite can assign (0 to 26).
     */
    public static Image[] sprites = new Image[27];
    
    /**
     * Sets no fields itself; every instance field starts from its initializer, so no direction is
     * blocked and both animation counters are 0.
     */
    public MapEvent() {
        // Row ranges of a circular area; built but not used
        byte[][] directionCheckRanges = new byte[][] { { 10, 4 }, { 7, 10 }, { 5, 14 }, { 4, 16 }, { 3, 18 }, { 2, 20 }, { 2, 20 }, { 1, 22 }, { 1, 22 }, { 0, 24 }, { 0, 24 }, { 0, 24 }, { 0, 24 }, { 0, 24 }, { 0, 24 }, { 1, 22 }, { 1, 22 }, { 2, 20 }, { 2, 20 }, { 3, 18 }, { 4, 16 }, { 5, 14 }, { 7, 10 }, { 10, 4 } };
    }
    
    /**
     * Runs one step of the loaded script per call and does nothing while events is still null,
     * that is, before any loadEvents has completed its allocation.
     */
    public static void tickEvent() {
        if (MapEvent.events != null) {
            MapEvent.events[MapEvent.currentEvent].execute();
        }
    }
    
    /**
     * Needs pointIndex set beforehand, since all three loaders use it to locate their blocks. Each
     * record is a type byte, rangeMin and rangeMax shorts, then three shorts whose meaning depends
     * on type; every listed type reads all three and discards the ones it doesn't use, so the
     * stream stays aligned on 11-byte records.
     */
    public final void loadEvents() {
        this.loadDialogData();
        this.parseDialogs();
        this.loadEventData();
        // A read error lands in the empty catch, so events keeps whatever was parsed: the failing
        // slot holds a partly filled ScriptEvent and the later slots stay null.
        final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(this.eventData));
        try {
            // Stored as a byte, so one point holds at most 127 events.
            final byte eventNum = dis.readByte();
            System.out.println(new StringBuffer("eventNum:").append(eventNum).toString());
            MapEvent.events = new ScriptEvent[eventNum];
            for (int i = 0; i < MapEvent.events.length; ++i) {
                MapEvent.events[i] = new ScriptEvent();
                MapEvent.events[i].type = dis.readByte();
                MapEvent.events[i].rangeMin = dis.readShort();
                MapEvent.events[i].rangeMax = dis.readShort();
                switch (MapEvent.events[i].type) {
                    case 0: {
                        MapEvent.events[i].dialogId = dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        continue;
                    }
                    case 1: {
                        // A narrowing cast keeps only the low 8 bits: a stored 300 would come out
                        // as 44, and 200 as -56.
                        MapEvent.events[i].param = (byte)dis.readShort();
                        MapEvent.events[i].moveSteps = (byte)dis.readShort();
                        dis.readShort();
                        System.out.println(new StringBuffer("Girl.m_byte_moveStep:").append(MapEvent.events[i].moveSteps).toString());
                        continue;
                    }
                    case 2: {
                        MapEvent.events[i].targetId = dis.readShort();
                        MapEvent.events[i].value = dis.readShort();
                        dis.readShort();
                        continue;
                    }
                    case 3: {
                        MapEvent.events[i].targetId = dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        continue;
                    }
                    case 4: {
                        MapEvent.events[i].monsterId = (byte)dis.readShort();
                        MapEvent.events[i].amount = (byte)dis.readShort();
                        dis.readShort();
                        continue;
                    }
                    case 5: {
                        // Type 5 is the only type that keeps all three shorts.
                        MapEvent.events[i].direction = (byte)dis.readShort();
                        MapEvent.events[i].delta = (byte)dis.readShort();
                        MapEvent.events[i].counter = dis.readShort();
                        continue;
                    }
                    case 6: {
                        MapEvent.events[i].minValue = dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        continue;
                    }
                    case 7: {
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        continue;
                    }
                    case 8: {
                        MapEvent.events[i].sceneId = dis.readShort();
                        MapEvent.events[i].param = (byte)dis.readShort();
                        MapEvent.events[i].target = dis.readShort();
                        continue;
                    }
                    case 9: {
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        continue;
                    }
                    case 10: {
                        MapEvent.events[i].dialogId = dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        continue;
                    }
                    case 11: {
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        continue;
                    }
                    case 12: {
                        MapEvent.events[i].param = (byte)dis.readShort();
                        // The second short is the step count; it is held in temp because targetId
                        // must be read first to keep the three shorts in file order.
                        final byte temp = (byte)dis.readShort();
                        MapEvent.events[i].targetId = dis.readShort();
                        MapEvent.events[i].moveSteps = temp;
                        System.out.println(new StringBuffer("GameNPC.m_byte_moveStep:").append(MapEvent.events[i].moveSteps).toString());
                        continue;
                    }
                    case 13: {
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        continue;
                    }
                    case 14: {
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        continue;
                    }
                    case 15: {
                        dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        continue;
                    }
                    case 16: {
                        MapEvent.events[i].dialogId = dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        continue;
                    }
                    case 17: {
                        MapEvent.events[i].itemId = dis.readShort();
                        MapEvent.events[i].itemCount = dis.readShort();
                        dis.readShort();
                        continue;
                    }
                    case 18: {
                        MapEvent.events[i].shopId = dis.readShort();
                        dis.readShort();
                        dis.readShort();
                        continue;
                    }
                }
            }
            dis.close();
        }
        catch (Exception ex) {}
        // Cleared whether parsing finished or failed, so a retry has to call loadEvents again to
        // reread the file.
        this.eventData = null;
    }
    
    /**
     * event.bin holds a short pointNum, then pointNum shorts of running event totals, where entry
     * k counts all events of points 0 through k. Per-point blocks follow, each one count byte plus
     * 11-byte records. The method copies this point's block, count byte included, into eventData.
     */
    private void loadEventData() {
        final DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream("/event.bin"));
        try {
            final short pointNum = dis.readShort();
            System.out.println(new StringBuffer("pointNum:").append(pointNum).toString());
            short beforeEventNum;
            short afterEventNum;
            // Entry pointIndex - 1 is the number of events before this point and entry pointIndex
            // the total through it; point 0 has nothing before it.
            if (this.pointIndex > 0) {
                dis.skipBytes((this.pointIndex - 1) * 2);
                beforeEventNum = dis.readShort();
                afterEventNum = dis.readShort();
            }
            else {
                beforeEventNum = 0;
                afterEventNum = dis.readShort();
            }
            System.out.println(new StringBuffer("beforeEventNum:").append(beforeEventNum).toString());
            System.out.println(new StringBuffer("afterEventNum:").append(afterEventNum).toString());
            // Both branches leave the stream just past entry pointIndex, at offset 2 + (pointIndex
            // + 1) * 2, so this skip lands at the end of the table.
            dis.skipBytes((pointNum - this.pointIndex - 1) * 2);
            // Every earlier block adds its own count byte on top of its records, hence +
            // pointIndex. Example: pointIndex 2 with entries 5 and 9 skips 5 * 11 + 2 = 57 bytes
            // and then reads 4 * 11 + 1 = 45.
            dis.skipBytes(beforeEventNum * 11 + this.pointIndex);
            // The + 1 takes in the block's count byte, which loadEvents reads as eventNum.
            this.eventData = new byte[(afterEventNum - beforeEventNum) * 11 + 1];
            dis.readFully(this.eventData, 0, this.eventData.length);
            dis.close();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Opens dialog.bin for pointIndex below 135, dialog2.bin for 135 to 222 and dialog3.bin above
     * that. The offset table in the chosen file is still indexed by the full pointIndex, not by
     * its position within that file's range.
     */
    private void loadDialogData() {
        DataInputStream dis;
        if (this.pointIndex < 135) {
            dis = new DataInputStream(this.getClass().getResourceAsStream("/dialog.bin"));
        }
        else if (this.pointIndex < 223) {
            dis = new DataInputStream(this.getClass().getResourceAsStream("/dialog2.bin"));
        }
        else {
            dis = new DataInputStream(this.getClass().getResourceAsStream("/dialog3.bin"));
        }
        try {
            int size;
            // The byte length of the int offset table that follows, used below to skip past the
            // rest of it.
            final int totalSize = dis.readShort();
            int offset;
            // Table entries are running end offsets: entry pointIndex - 1 is where this block
            // starts and entry pointIndex where it ends. Example: pointIndex 3 with entries 40 and
            // 70 gives offset 40 and size 30; point 0 starts at 0.
            if (this.pointIndex > 0) {
                dis.skipBytes((this.pointIndex - 1) * 4);
                offset = dis.readInt();
                size = dis.readInt() - offset;
            }
            else {
                offset = 0;
                size = dis.readInt();
            }
            this.dialogBytes = new byte[size];
            // Both branches leave the stream at 2 + (pointIndex + 1) * 4; point 0 read a single
            // int, for example. So this skip reaches the end of the table and the next one reaches
            // the block's start.
            dis.skipBytes(totalSize - (this.pointIndex + 1) * 4);
            dis.skipBytes(offset);
            dis.readFully(this.dialogBytes, 0, size);
            dis.close();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Block layout: a dialog count byte; per dialog an id byte and a page count byte; per page a
     * line count byte, then that many readUTF strings. A read error stops parsing and leaves later
     * dialog slots null.
     */
    private void parseDialogs() {
        final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(this.dialogBytes));
        try {
            final byte dialogNum = dis.readByte();
            MapEvent.dialogs = new DialogEntry[dialogNum];
            for (int i = 0; i < MapEvent.dialogs.length; ++i) {
                MapEvent.dialogs[i] = new DialogEntry();
                MapEvent.dialogs[i].id = dis.readByte();
                final byte pageCount = dis.readByte();
                MapEvent.dialogs[i].pages = new String[pageCount][];
                for (int j = 0; j < pageCount; ++j) {
                    final byte lineCount = dis.readByte();
                    MapEvent.dialogs[i].pages[j] = new String[lineCount];
                    for (int k = 0; k < lineCount; ++k) {
                        // readUTF takes a 2-byte length followed by that many bytes of modified
                        // UTF-8.
                        MapEvent.dialogs[i].pages[j][k] = dis.readUTF();
                    }
                }
            }
            dis.close();
        }
        catch (Exception ex) {}
        // Dropped even after a failed parse, like eventData in loadEvents.
        this.dialogBytes = null;
    }
    
    /**
     * Places the point on a cell and marks it active. The pixel position comes from columns 1 and
     * 2 of the map's tile table, with x moved 2 pixels right, while a later walk derives it from
     * posIndex in updatePixelPos.
     */
    public final void setPosIndex(final short newPosIndex) {
        this.posIndex = newPosIndex;
        MapEvent.activeFlags[this.pointIndex] = true;
        this.pixelX = (short)(GameScene.sceneData.map.tiles[this.posIndex][1] + 2);
        this.pixelY = (short)GameScene.sceneData.map.tiles[this.posIndex][2];
    }
    
    /**
     * Only clears the flag; the position, direction and walk state are left as they are.
     */
    public final void deactivate() {
        MapEvent.activeFlags[this.pointIndex] = false;
    }
    
    /**
     * Culls with a 20 x 24 box against a 240 x 320 view. Example: cameraX 100 and pixelX 70 give
     * 70 + 20 = 90 < 100, so nothing is drawn.
     */
    public final void drawSprite(final Game game) {
        if (this.pixelX + 20 < PlayerCharacter.cameraX || this.pixelX > PlayerCharacter.cameraX + 240 || this.pixelY + 24 < PlayerCharacter.cameraY || this.pixelY > PlayerCharacter.cameraY + 320) {
            return;
        }

        // ---- Event 0 draws the player's sprite ----
        if (this.pointIndex == 0) {
            // Uses a 24 x 48 clip that starts 24 pixels above the tile, shifted by animTick * 4 in
            // the direction of travel. Every translate is matched by an exactly opposite one, so
            // the Graphics origin is restored for whatever is drawn after.
            switch (this.direction) {
                case 0:
                    // Frames 0, 1 and 2 are set for up, right and down.
                    GameScene.player.sprite.setFrameRaw(0);
                    game.graphics.setClip(this.pixelX - PlayerCharacter.cameraX, this.pixelY - PlayerCharacter.cameraY - 24 - this.animTick * 4, 24, 48);
                    game.graphics.translate(this.pixelX - PlayerCharacter.cameraX, this.pixelY - PlayerCharacter.cameraY - this.animTick * 4);
                    GameScene.player.sprite.paint(game.graphics);
                    game.graphics.translate(-this.pixelX + PlayerCharacter.cameraX, -this.pixelY + PlayerCharacter.cameraY + this.animTick * 4);
                    break;
                case 1:
                    GameScene.player.sprite.setFrameRaw(1);
                    game.graphics.setClip(this.pixelX - PlayerCharacter.cameraX + this.animTick * 4, this.pixelY - PlayerCharacter.cameraY - 24, 24, 48);
                    game.graphics.translate(this.pixelX - PlayerCharacter.cameraX + this.animTick * 4, this.pixelY - PlayerCharacter.cameraY);
                    GameScene.player.sprite.paint(game.graphics);
                    game.graphics.translate(-this.pixelX + PlayerCharacter.cameraX - this.animTick * 4, -this.pixelY + PlayerCharacter.cameraY);
                    break;
                case 2:
                    GameScene.player.sprite.setFrameRaw(2);
                    game.graphics.setClip(this.pixelX - PlayerCharacter.cameraX, this.pixelY - PlayerCharacter.cameraY - 24 + this.animTick * 4, 24, 48);
                    game.graphics.translate(this.pixelX - PlayerCharacter.cameraX, this.pixelY - PlayerCharacter.cameraY + this.animTick * 4);
                    GameScene.player.sprite.paint(game.graphics);
                    game.graphics.translate(-this.pixelX + PlayerCharacter.cameraX, -this.pixelY + PlayerCharacter.cameraY - this.animTick * 4);
                    break;
                case 3:
                    // Left reuses frame 1, the right-facing frame. The paint is bracketed by two
                    // mapAction calls and moved 24 pixels right, and the second call comes after
                    // the translate back.
                    GameScene.player.sprite.setFrameRaw(1);
                    game.graphics.setClip(this.pixelX - PlayerCharacter.cameraX - this.animTick * 4, this.pixelY - PlayerCharacter.cameraY - 24, 24, 48);
                    GameScene.player.sprite.mapAction();
                    game.graphics.translate(this.pixelX - PlayerCharacter.cameraX - this.animTick * 4 + 24, this.pixelY - PlayerCharacter.cameraY);
                    GameScene.player.sprite.paint(game.graphics);
                    game.graphics.translate(-this.pixelX + PlayerCharacter.cameraX + this.animTick * 4 - 24, -this.pixelY + PlayerCharacter.cameraY);
                    GameScene.player.sprite.mapAction();
                    break;
            }
            // Animates only while walking. Otherwise the sprite is held on sub-frame 0.
            if (this.state == 1) {
                // Steps the player animation once per drawn frame, so its speed follows the draw
                // rate rather than updateMovement.
                GameScene.player.sprite.nextSubFrame();
            }
            else {
                GameScene.player.sprite.setSubFrame(0);
            }
            return;
        }

        // ---- Marker icons, bobbing with the frame counter ----
        switch (this.pointIndex) {
            // Each of the four lists picks one icon from game.images and returns, so those points
            // never reach the NPC sprite selection. The icons sit 5 pixels inside a 24 x 24 tile
            // clip.
            case 2:
            case 14:
            case 21:
            case 61:
            case 77:
            case 81:
            case 88:
            case 93:
            case 97:
            case 98:
            case 101:
            case 104:
            case 109:
            case 110:
            case 114:
            case 117:
            case 119:
            case 121:
            case 123:
            case 126:
            case 131:
            case 136:
            case 138:
            case 140:
            case 146:
            case 152:
            case 155:
            case 160:
            case 164:
            case 168:
            case 171:
            case 175:
            case 179:
            case 184:
            case 190:
            case 194:
            case 201: {
                game.graphics.setClip(this.pixelX - PlayerCharacter.cameraX, this.pixelY - PlayerCharacter.cameraY, 24, 24);
                // frameCount / 2 % 2 is 0 for frames 0 and 1, 1 for frames 2 and 3, and so on,
                // giving a 1-pixel shift every two frames. Icons 3 and 4 move horizontally, icons
                // 2 and 1 vertically.
                game.graphics.drawImage(game.images[3], this.pixelX - PlayerCharacter.cameraX + 5 + game.frameCount / 2 % 2, this.pixelY - PlayerCharacter.cameraY + 5, 0);
                return;
            }
            case 6:
            case 11:
            case 30:
            case 33:
            case 38:
            case 43:
            case 53:
            case 57:
            case 68:
            case 71:
            case 78:
            case 82:
            case 85:
            case 90:
            case 95:
            case 100:
            case 105:
            case 112:
            case 120:
            case 130:
            case 134:
            case 139:
            case 144:
            case 147:
            case 148:
            case 151:
            case 157:
            case 159:
            case 162:
            case 166:
            case 174:
            case 177:
            case 181:
            case 186:
            case 187:
            case 192:
            case 198:
            case 199:
            case 203:
            case 204:
            case 208: {
                game.graphics.setClip(this.pixelX - PlayerCharacter.cameraX, this.pixelY - PlayerCharacter.cameraY, 24, 24);
                game.graphics.drawImage(game.images[2], this.pixelX - PlayerCharacter.cameraX + 5, this.pixelY - PlayerCharacter.cameraY + 5 + game.frameCount / 2 % 2, 0);
                return;
            }
            case 7:
            case 22:
            case 24:
            case 37:
            case 44:
            case 47:
            case 60:
            case 69:
            case 80:
            case 83:
            case 86:
            case 87:
            case 89:
            case 92:
            case 107:
            case 108:
            case 115:
            case 125:
            case 127:
            case 129:
            case 132:
            case 135:
            case 137:
            case 142:
            case 145:
            case 150:
            case 154:
            case 156:
            case 161:
            case 167:
            case 170:
            case 172:
            case 173:
            case 176:
            case 182:
            case 183:
            case 188:
            case 191:
            case 193:
            case 195:
            case 202:
            case 205:
            case 207: {
                game.graphics.setClip(this.pixelX - PlayerCharacter.cameraX, this.pixelY - PlayerCharacter.cameraY, 24, 24);
                game.graphics.drawImage(game.images[1], this.pixelX - PlayerCharacter.cameraX + 5, this.pixelY - PlayerCharacter.cameraY + 5 + game.frameCount / 2 % 2, 0);
                return;
            }
            case 9:
            case 26:
            case 36:
            case 62:
            case 64:
            case 66:
            case 76:
            case 79:
            case 84:
            case 91:
            case 94:
            case 96:
            case 99:
            case 102:
            case 103:
            case 106:
            case 111:
            case 113:
            case 116:
            case 118:
            case 122:
            case 124:
            case 128:
            case 133:
            case 141:
            case 143:
            case 149:
            case 153:
            case 158:
            case 163:
            case 165:
            case 169:
            case 178:
            case 180:
            case 185:
            case 189:
            case 196:
            case 197:
            case 200:
            case 206: {
                game.graphics.setClip(this.pixelX - PlayerCharacter.cameraX, this.pixelY - PlayerCharacter.cameraY, 24, 24);
                game.graphics.drawImage(game.images[4], this.pixelX - PlayerCharacter.cameraX + 5 + game.frameCount / 2 % 2, this.pixelY - PlayerCharacter.cameraY + 5, 0);
                return;
            }
        }

        // ---- Pick the map NPC sprite; some depend on the current map ----
        switch (this.pointIndex) {
            // Map 0 gives sprite 0 and maps 13 and 67 give sprite 1; any other map leaves
            // spriteIndex at its previous value.
            case 1: {
                final int mapId = GameScene.sceneData.mapId;
                if (mapId == 0) {
                    this.spriteIndex = 0;
                }
                else if (mapId != 13 && mapId != 67) {
                    break;
                }
                else {
                    this.spriteIndex = 1;
                    break;
                }
                break;
            }
            case 3:
            case 15:
            case 209:
            case 222:
            case 224:
            case 226:
            case 229:
            case 231:
            case 232: {
                this.spriteIndex = 11;
                break;
            }
            case 4:
            case 16:
            case 17:
            case 210:
            case 223:
            case 230: {
                this.spriteIndex = 10;
                break;
            }
            case 5: {
                this.spriteIndex = 8;
                break;
            }
            case 10: {
                this.spriteIndex = 2;
                break;
            }
            case 13: {
                this.spriteIndex = 16;
                break;
            }
            case 18:
            case 51:
            case 52:
            case 56: {
                this.spriteIndex = 9;
                break;
            }
            case 19: {
                this.spriteIndex = 7;
                break;
            }
            case 20:
            case 35: {
                this.spriteIndex = 6;
                break;
            }
            case 27: {
                // Map 3 gives 22 and map 7 gives 23; other maps keep the previous index, and point
                // 28 below does the same with 3 and 4.
                final int mapId = GameScene.sceneData.mapId;
                if (mapId == 3) {
                    this.spriteIndex = 22;
                    break;
                }
                if (mapId == 7) {
                    this.spriteIndex = 23;
                }
                break;
            }
            case 28: {
                final int mapId = GameScene.sceneData.mapId;
                if (mapId == 3) {
                    this.spriteIndex = 3;
                    break;
                }
                if (mapId == 7) {
                    this.spriteIndex = 4;
                }
                break;
            }
            case 29: {
                // The only map-dependent point with a fallback: every map other than 3 gets 18.
                final int mapId = GameScene.sceneData.mapId;
                if (mapId == 3) {
                    this.spriteIndex = 17;
                }
                else {
                    this.spriteIndex = 18;
                }
                break;
            }
            case 32: {
                this.spriteIndex = 14;
                break;
            }
            case 49: {
                this.spriteIndex = 5;
                break;
            }
            case 50: {
                // Map 42 gives 24 and map 11 gives 25; other maps keep the previous index, and
                // point 75 does the same with 12 and 11.
                final int mapId = GameScene.sceneData.mapId;
                if (mapId == 42) {
                    this.spriteIndex = 24;
                }
                else if (mapId == 11) {
                    this.spriteIndex = 25;
                }
                break;
            }
            case 63: {
                this.spriteIndex = 21;
                break;
            }
            case 65: {
                this.spriteIndex = 19;
                break;
            }
            case 67: {
                this.spriteIndex = 20;
                break;
            }
            case 74:
            case 211:
            case 213:
            case 215:
            case 218:
            case 219:
            case 220:
            case 221:
            case 227:
            case 233: {
                this.spriteIndex = 13;
                break;
            }
            case 75: {
                final int mapId = GameScene.sceneData.mapId;
                if (mapId == 11) {
                    this.spriteIndex = 12;
                }
                else if (mapId == 7) {
                    this.spriteIndex = 11;
                }
                break;
            }
            case 212:
            case 214:
            case 216:
            case 228:
            case 234: {
                this.spriteIndex = 12;
                break;
            }
            case 217: {
                this.spriteIndex = 26;
                break;
            }
            default: {
                // Every other point gets sprite 14, except points 235 to 277, which share sprite
                // 15.
                this.spriteIndex = 14;
                if (this.pointIndex >= 235 && this.pointIndex <= 277) {
                    this.spriteIndex = 15;
                    break;
                }
                break;
            }
        }

        // ---- Events 235-277 draw at their tile, shifted by the animation tick ----
        if (this.pointIndex >= 235 && this.pointIndex <= 277) {
            final Image image = MapEvent.sprites[this.spriteIndex];
            // These are drawn at the tile's top-left with no centering, and always shifted left by
            // animTick * 4, whatever direction holds; the clip matches the image size.
            game.graphics.setClip(this.pixelX - PlayerCharacter.cameraX - this.animTick * 4, this.pixelY - PlayerCharacter.cameraY, image.getWidth(), image.getHeight());
            game.graphics.drawImage(image, this.pixelX - PlayerCharacter.cameraX - this.animTick * 4, this.pixelY - PlayerCharacter.cameraY, 0);
            return;
        }

        {
            // Centers the image on the 24-pixel tile and raises it 24 pixels above the tile top.
            // Example: a 20-pixel-wide image gets drawX = tile left + 12 - 10 = tile left + 2. An
            // animTick offset applies along the direction of travel, and a direction outside 0 to
            // 3 draws nothing.
            final Image image = MapEvent.sprites[this.spriteIndex];
            int drawX;
            switch (this.direction) {
                case 0:
                    drawX = this.pixelX - PlayerCharacter.cameraX + 12 - image.getWidth() / 2;
                    game.graphics.setClip(drawX, this.pixelY - PlayerCharacter.cameraY - 24 - this.animTick * 4, image.getWidth(), image.getHeight());
                    game.graphics.drawImage(image, drawX, this.pixelY - PlayerCharacter.cameraY - 24 - this.animTick * 4, 0);
                    break;
                case 1:
                    drawX = this.pixelX - PlayerCharacter.cameraX + this.animTick * 4 + 12 - image.getWidth() / 2;
                    game.graphics.setClip(drawX, this.pixelY - PlayerCharacter.cameraY - 24, image.getWidth(), image.getHeight());
                    game.graphics.drawImage(image, drawX, this.pixelY - PlayerCharacter.cameraY - 24, 0);
                    break;
                case 2:
                    drawX = this.pixelX - PlayerCharacter.cameraX + 12 - image.getWidth() / 2;
                    game.graphics.setClip(drawX, this.pixelY - PlayerCharacter.cameraY - 24 + this.animTick * 4, image.getWidth(), image.getHeight());
                    game.graphics.drawImage(image, drawX, this.pixelY - PlayerCharacter.cameraY - 24 + this.animTick * 4, 0);
                    break;
                case 3:
                    drawX = this.pixelX - PlayerCharacter.cameraX - this.animTick * 4 + 12 - image.getWidth() / 2;
                    game.graphics.setClip(drawX, this.pixelY - PlayerCharacter.cameraY - 24, image.getWidth(), image.getHeight());
                    game.graphics.drawImage(image, drawX, this.pixelY - PlayerCharacter.cameraY - 24, 0);
                    break;
            }
        }
    }
    
    /**
     * Sets state to 1, which enables updateMovement and frame animation in drawSprite.
     */
    public final void startMoving() {
        // moving is what lets the walk carry on past the first tile; stopMoving only clears it,
        // and state returns to 0 at the next tile boundary.
        this.moving = true;
        this.state = 1;
    }
    
    /**
     * Doesn't stop at once: updateMovement finishes the current tile step and then sets state to
     * 0.
     */
    public final void stopMoving() {
        this.moving = false;
    }
    
    /**
     * Runs only while state is 1. Directions are 0 up, 1 right, 2 down and 3 left, matching
     * the posIndex steps below and the directionBlocked slots. A nonzero slot freezes the walk
     * without stopping it.
     */
    public final void updateMovement() {
        if (this.state == 1) {
            switch (this.direction) {
                case 0: {
                    if (this.directionBlocked[0] == 0) {
                        // animFrame wraps after 5, giving a six-frame cycle that runs in step with
                        // animTick.
                        ++this.animFrame;
                        if (this.animFrame > 5) {
                            this.animFrame = 0;
                        }
                        ++this.animTick;
                        // The sixth call completes the step. The shared current event's moveSteps
                        // drops by one, so a script step counting tiles sees each finished tile,
                        // and the pixel position snaps to the new cell.
                        if (this.animTick > 5) {
                            final ScriptEvent event = MapEvent.events[MapEvent.currentEvent];
                            --event.moveSteps;
                            // Up is one map row back, so posIndex drops by rowCount; the down case
                            // adds it.
                            this.posIndex -= GameScene.sceneData.map.rowCount;
                            this.updatePixelPos();
                            this.animTick = 0;
                            // Checked only at a tile boundary, which is why stopMoving never
                            // leaves the point between cells.
                            if (!this.moving) {
                                this.state = 0;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 1: {
                    if (this.directionBlocked[1] == 0) {
                        ++this.animFrame;
                        if (this.animFrame > 5) {
                            this.animFrame = 0;
                        }
                        ++this.animTick;
                        if (this.animTick > 5) {
                            final ScriptEvent event = MapEvent.events[MapEvent.currentEvent];
                            --event.moveSteps;
                            // Right and left change posIndex by 1, moving to the neighbouring cell
                            // in the same row.
                            ++this.posIndex;
                            this.updatePixelPos();
                            this.animTick = 0;
                            if (!this.moving) {
                                this.state = 0;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 2: {
                    if (this.directionBlocked[2] == 0) {
                        ++this.animFrame;
                        if (this.animFrame > 5) {
                            this.animFrame = 0;
                        }
                        ++this.animTick;
                        if (this.animTick > 5) {
                            final ScriptEvent event = MapEvent.events[MapEvent.currentEvent];
                            --event.moveSteps;
                            this.posIndex += GameScene.sceneData.map.rowCount;
                            this.updatePixelPos();
                            this.animTick = 0;
                            if (!this.moving) {
                                this.state = 0;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 3: {
                    if (this.directionBlocked[3] == 0) {
                        ++this.animFrame;
                        if (this.animFrame > 5) {
                            this.animFrame = 0;
                        }
                        ++this.animTick;
                        if (this.animTick > 5) {
                            final ScriptEvent event = MapEvent.events[MapEvent.currentEvent];
                            --event.moveSteps;
                            --this.posIndex;
                            this.updatePixelPos();
                            this.animTick = 0;
                            if (!this.moving) {
                                this.state = 0;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                    break;
                }
            }
            System.out.println(new StringBuffer("GameNPC.m_byte_moveStep:").append(MapEvent.events[MapEvent.currentEvent].moveSteps).toString());
        }
    }
    
    /**
     * Turns the row-major index into the cell's top-left pixel with 24-pixel tiles. Example:
     * rowCount 20 and posIndex 45 give column 5 and row 2, so (120, 48).
     */
    private void updatePixelPos() {
        this.pixelX = (short)(this.posIndex % GameScene.sceneData.map.rowCount * 24);
        this.pixelY = (short)(this.posIndex / GameScene.sceneData.map.rowCount * 24);
    }
    
    /**
     * The body is empty, so calls made through Fighter have no effect for map points.
     */
    public final void act(final Fighter other) {
    }
    
    /**
     * One parsed dialog: pages[page][line] holds the text lines, in the order parseDialogs read
     * them.
     */
    public static class DialogEntry
    {
        public byte id;
        public String[][] pages;
    }
}
