/*
 * Builds a tile map from a resource of big-endian ints: a two-int header, then one packed decimal
 * int per cell. The path constructor runs loadMap, which reads the resource twice: first to count
 * event cells and size npcs and GameScene.sortKeys, then to fill tiles and place MapEvent objects.
 * Saved positions in MapEvent.savedPositions can move an event off the cell it was read from.
 * loadMap then picks monsterIds and hasEncounters from mapType and GameScene.player.storyProgress.
 * draw later cuts one 24-pixel cell from a tile sheet and offsets it by PlayerCharacter.cameraX
 * and cameraY.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class TileMap {
    /**
     * Map size in pixels at 24 per cell. pixelWidth follows rowCount and pixelHeight follows
     * colCount, so a header of 20 and 15 gives 480 by 360.
     */
    public short pixelWidth, pixelHeight;
    /**
     * Header ints are narrowed to byte, so values above 127 wrap. The code uses rowCount as the
     * number of cells in one row (x comes from i % rowCount) and colCount as the number of rows.
     */
    public byte rowCount, colCount;
    /**
     * Cells whose packed int is 10000 or more, counted in the first pass. npcs and
     * GameScene.sortKeys get one slot more than this.
     */
    public byte npcCount;
    /**
     * Two or three ids chosen by mapType in loadMap. A load that falls to the default case leaves
     * the previous array in place.
     */
    public byte[]       monsterIds;
    /**
     * Set to true by every listed mapType case and back to false by the default case.
     */
    public boolean      hasEncounters = false;
    /**
     * One row per cell in file order. [0] is the sheet frame (low two digits minus one), [1] and
     * [2] are the cell's pixel x and y, and [3] is 1 when the middle two digits are nonzero, else
     * 0.
     */
    public short[][]    tiles;
    /**
     * Events from cells whose packed int is 10000 or more, stored from index 0 in cell order. It
     * is only reassigned when npcCount is nonzero, and loadMap leaves its last slot empty.
     */
    public MapEvent[] npcs;

    /**
     * Leaves tiles null, so draw cannot be called on an instance built this way until tiles is
     * set.
     */
    public TileMap() {
    }

    /**
     * Read errors are caught inside loadMap, so a missing or short resource gives a partly filled
     * map instead of an exception from here.
     */
    public TileMap(String path, short mapType) {
        loadMap(path, mapType);
    }

    //攞 地图 文件
    private void loadMap(String path, short mapType)
    {
        System.out.println("path:"+path);
        Object object = null;
        // First pass: only the header and the count of event cells are taken from this stream.
        java.io.DataInputStream datainputstream = new DataInputStream(getClass().getResourceAsStream(path));
        try
        {

            // The first header int is the per-row cell count and the second the number of rows.
            // Cell ints follow in row-major order.
            rowCount = (byte)datainputstream.readInt();
            colCount = (byte)datainputstream.readInt();
            System.out.println("m_byt_verNum:"+rowCount);
            System.out.println("m_byt_horNum:"+colCount);
            int npcIndex = 0;
            npcCount = 0;

            // The integer quotient by 10000 is at least 1 only for values of 10000 and up, so
            // smaller and negative cells are skipped. The second pass must use the same test,
            // since npcs is sized from this count.
            for(npcIndex = 0; npcIndex < colCount * rowCount; npcIndex++)
            {
                if((datainputstream.readInt() / 10000) - 1 >= 0)
                    npcCount++;
            }
            datainputstream.close();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        // The first stream has been read to its end, so the resource is opened again and the
        // header is read again to line up the cell ints.
        datainputstream = new DataInputStream(getClass().getResourceAsStream(path));
        try
        {
            rowCount = (byte)datainputstream.readInt();
            colCount = (byte)datainputstream.readInt();
            System.out.println("m_byt_verNum:"+rowCount);
            System.out.println("m_byt_horNum:"+colCount);
            pixelWidth = (short)(rowCount * 24);
            pixelHeight = (short)(colCount * 24);
            // With no events, npcs and GameScene.sortKeys are not reassigned and keep whatever
            // they held before this load.
            if(npcCount != 0)
            {
                npcs = new MapEvent[npcCount+1];
                GameScene.sortKeys=new int[npcCount+1];
            }
            // Four shorts per cell; the cell count is cast to short before the allocation.
            tiles = new short[(short)(colCount * rowCount)][4];
            int npcIndex = 0;
            for(int i = 0; i < tiles.length; i++)
            {
                // Digits are read from the right: two for the frame, two for the flag, and the
                // rest as the event code. For example 10203 gives frame 3 - 1 = 2, flag digits 02
                // so tiles[i][3] = 1, and event code 1.
                int buf = datainputstream.readInt();
                // A frame field of 00 stores -1.
                tiles[i][0] = (short)((buf % 100) - 1);
                // Example with rowCount 20: cell 45 is at x = (45 % 20) * 24 = 120 and y = (45 /
                // 20) * 24 = 48.
                tiles[i][1] = (short)((i % rowCount) * 24);
                tiles[i][2] = (short)((i / rowCount) * 24);
                tiles[i][3] = 0;
                if(((buf / 100) % 100) - 1 >= 0)
                    tiles[i][3] = 1;
                // Same test as the counting pass, so when both reads see the same data npcIndex
                // stays below npcCount and the array never overflows.
                if((buf / 10000) - 1 >= 0)
                {
                    npcs[npcIndex] = new MapEvent();
                    // Event codes under 200 use the first formula, including codes 100 to 199.
                    // Codes of 200 and up add 50 for each full hundred.
                    if((buf / 10000) / 100 < 2)
                    {
                        // Code c gives ((c-1)/20)*10 + (c-1)%10. Codes 1-10 and 11-20 both give
                        // 0-9, and 21-30 and 31-40 both give 10-19. For example c = 23 gives 10 +
                        // 2 = 12, and c = 13 gives 2, the same as c = 3.
                        npcs[npcIndex].pointIndex = (short)(((((buf / 10000) - 1) / 20) * 10) + (((buf / 10000) - 1) % 10));
                    } else
                    {
                        // Example code 215: 2*50 + ((15-1)/20)*10 + (14 % 10) = 100 + 0 + 4 = 104.
                        // The low two digits go through the same block-of-20 mapping as the first
                        // formula.
                        npcs[npcIndex].pointIndex = (short)(((buf / 10000) / 100) * 50 + ((((buf / 10000) % 100) - 1) / 20) * 10 + ((((buf / 10000) % 100) - 1) % 10));
                    }
                    System.out.println("m_npcs[npcIndex].m_sNPCID:"+npcs[npcIndex].pointIndex);
                    // The start position is the cell the event was read from.
                    npcs[npcIndex].posIndex = (short)i;
                    // An entry other than -1 for this pointIndex replaces the start cell.
                    // pointIndex must therefore be a valid index into MapEvent.savedPositions.
                    if(MapEvent.savedPositions[npcs[npcIndex].pointIndex] != -1)
                        npcs[npcIndex].posIndex = MapEvent.savedPositions[npcs[npcIndex].pointIndex];
                    // The pixel position uses the same per-row count as tiles, but is taken from
                    // posIndex, so a saved position moves the event's pixels as well.
                    npcs[npcIndex].pixelX = (short)((npcs[npcIndex].posIndex % rowCount) * 24);
                    npcs[npcIndex].pixelY = (short)((npcs[npcIndex].posIndex / rowCount) * 24);
                    npcIndex++;
                }
            }
            datainputstream.close();
        }
        catch(Exception exception1) { }
        // mapType picks the frame ids to animate. Some cases also depend on
        // GameScene.player.storyProgress, with thresholds at 5, 15 and 23, and those cases give a
        // different set once the value reaches the threshold.
        switch(mapType)
        {
        // Types without a case only clear hasEncounters. monsterIds is left as it was.
        default:
            hasEncounters = false;
            break;

        // Types 18 and 19 start with the same two ids as this case and add a third.
        case 1:
            monsterIds = new byte[2];
            monsterIds[0] = 7;
            monsterIds[1] = 9;
            hasEncounters = true;
            break;

        // Types 27-29 get the same two sets as this case. Type 25 differs only in the first id
        // below the threshold, and type 26 only at or above it.
        case 5:
            monsterIds = new byte[3];
            if(GameScene.player.storyProgress < 5)
            {
                monsterIds[0] = 11;
                monsterIds[1] = 20;
                monsterIds[2] = 23;
            } else
            {
                monsterIds[0] = 12;
                monsterIds[1] = 21;
                monsterIds[2] = 24;
            }
            hasEncounters = true;
            break;

        case 9:
            monsterIds = new byte[2];
            monsterIds[0] = 12;
            monsterIds[1] = 13;
            hasEncounters = true;
            break;

        case 13:
            monsterIds = new byte[2];
            monsterIds[0] = 16;
            monsterIds[1] = 44;
            hasEncounters = true;
            break;

        // Types 46, 49, 52 and 53 share one set below 15. None of them matches this case on either
        // side of the threshold.
        case 14:
            monsterIds = new byte[3];
            if(GameScene.player.storyProgress < 15)
            {
                monsterIds[0] = 17;
                monsterIds[1] = 49;
                monsterIds[2] = 52;
            } else
            {
                monsterIds[0] = 18;
                monsterIds[1] = 46;
                monsterIds[2] = 50;
            }
            hasEncounters = true;
            break;

        // Type 63 gets exactly the same two sets as this case. Types 59 and 60 differ only in the
        // last id at or above 23.
        case 15:
            monsterIds = new byte[3];
            if(GameScene.player.storyProgress < 23)
            {
                monsterIds[0] = 41;
                monsterIds[1] = 61;
                monsterIds[2] = 65;
            } else
            {
                monsterIds[0] = 42;
                monsterIds[1] = 58;
                monsterIds[2] = 62;
            }
            hasEncounters = true;
            break;

        case 18:
        case 19:
            monsterIds = new byte[3];
            monsterIds[0] = 7;
            monsterIds[1] = 9;
            monsterIds[2] = 34;
            hasEncounters = true;
            break;

        // Types 20 and 22 share this set. Types 21 and 23 differ from it only in the last id.
        case 20:
        case 22:
            monsterIds = new byte[3];
            monsterIds[0] = 8;
            monsterIds[1] = 9;
            monsterIds[2] = 35;
            hasEncounters = true;
            break;

        case 21:
        case 23:
            monsterIds = new byte[3];
            monsterIds[0] = 8;
            monsterIds[1] = 9;
            monsterIds[2] = 36;
            hasEncounters = true;
            break;

        // The set below 5 is type 25's set without its last id. The set at or above 5 equals type
        // 26's set at or above 5.
        case 24:
            if(GameScene.player.storyProgress < 5)
            {
                // Below the threshold this type gets two frames, and otherwise it gets three, so
                // readers of monsterIds must use its length.
                monsterIds = new byte[2];
                monsterIds[0] = 10;
                monsterIds[1] = 20;
            } else
            {
                monsterIds = new byte[3];
                monsterIds[0] = 12;
                monsterIds[1] = 24;
                monsterIds[2] = 25;
            }
            hasEncounters = true;
            break;

        case 25:
            monsterIds = new byte[3];
            if(GameScene.player.storyProgress < 5)
            {
                monsterIds[0] = 10;
                monsterIds[1] = 20;
                monsterIds[2] = 23;
            } else
            {
                monsterIds[0] = 12;
                monsterIds[1] = 21;
                monsterIds[2] = 24;
            }
            hasEncounters = true;
            break;

        case 26:
            monsterIds = new byte[3];
            if(GameScene.player.storyProgress < 5)
            {
                monsterIds[0] = 11;
                monsterIds[1] = 20;
                monsterIds[2] = 23;
            } else
            {
                monsterIds[0] = 12;
                monsterIds[1] = 24;
                monsterIds[2] = 25;
            }
            hasEncounters = true;
            break;

        case 27:
        case 28:
        case 29:
            monsterIds = new byte[3];
            if(GameScene.player.storyProgress < 5)
            {
                monsterIds[0] = 11;
                monsterIds[1] = 20;
                monsterIds[2] = 23;
            } else
            {
                monsterIds[0] = 12;
                monsterIds[1] = 21;
                monsterIds[2] = 24;
            }
            hasEncounters = true;
            break;

        // The two ids here are the first and last of the set shared by types 31, 33 and 34.
        case 30:
            monsterIds = new byte[2];
            monsterIds[0] = 13;
            monsterIds[1] = 37;
            hasEncounters = true;
            break;

        case 31:
        case 33:
        case 34:
            monsterIds = new byte[3];
            monsterIds[0] = 13;
            monsterIds[1] = 27;
            monsterIds[2] = 37;
            hasEncounters = true;
            break;

        case 32:
        case 35:
            monsterIds = new byte[3];
            monsterIds[0] = 13;
            monsterIds[1] = 28;
            monsterIds[2] = 37;
            hasEncounters = true;
            break;

        case 36:
        case 37:
        case 38:
        case 39:
            monsterIds = new byte[3];
            monsterIds[0] = 14;
            monsterIds[1] = 29;
            monsterIds[2] = 38;
            hasEncounters = true;
            break;

        case 40:
        case 41:
        case 42:
            monsterIds = new byte[3];
            monsterIds[0] = 14;
            monsterIds[1] = 30;
            monsterIds[2] = 39;
            hasEncounters = true;
            break;

        // Types 50 and 51 share this case's set at or above 15, and differ from it below 15 only
        // in the middle id.
        case 44:
        case 45:
        case 48:
            monsterIds = new byte[3];
            if(GameScene.player.storyProgress < 15)
            {
                monsterIds[0] = 16;
                monsterIds[1] = 44;
                monsterIds[2] = 48;
            } else
            {
                monsterIds[0] = 47;
                monsterIds[1] = 51;
                monsterIds[2] = 54;
            }
            hasEncounters = true;
            break;

        case 46:
        case 49:
            monsterIds = new byte[3];
            if(GameScene.player.storyProgress < 15)
            {
                monsterIds[0] = 17;
                monsterIds[1] = 45;
                monsterIds[2] = 49;
            } else
            {
                monsterIds[0] = 18;
                monsterIds[1] = 47;
                monsterIds[2] = 51;
            }
            hasEncounters = true;
            break;

        case 50:
        case 51:
            monsterIds = new byte[3];
            if(GameScene.player.storyProgress < 15)
            {
                monsterIds[0] = 16;
                monsterIds[1] = 45;
                monsterIds[2] = 48;
            } else
            {
                monsterIds[0] = 47;
                monsterIds[1] = 51;
                monsterIds[2] = 54;
            }
            hasEncounters = true;
            break;

        // Below 15 this matches types 46 and 49. At or above 15 only the last id differs from
        // them.
        case 52:
        case 53:
            monsterIds = new byte[3];
            if(GameScene.player.storyProgress < 15)
            {
                monsterIds[0] = 17;
                monsterIds[1] = 45;
                monsterIds[2] = 49;
            } else
            {
                monsterIds[0] = 18;
                monsterIds[1] = 47;
                monsterIds[2] = 53;
            }
            hasEncounters = true;
            break;

        // Type 77 shares this case's set below 23, and at or above it differs only in the first
        // id.
        case 54:
            monsterIds = new byte[3];
            if(GameScene.player.storyProgress < 23)
            {
                monsterIds[0] = 40;
                monsterIds[1] = 56;
                monsterIds[2] = 60;
            } else
            {
                monsterIds[0] = 43;
                monsterIds[1] = 63;
                monsterIds[2] = 66;
            }
            hasEncounters = true;
            break;

        case 55:
        case 56:
        case 61:
        case 62:
            monsterIds = new byte[3];
            if(GameScene.player.storyProgress < 23)
            {
                monsterIds[0] = 40;
                monsterIds[1] = 57;
                monsterIds[2] = 61;
            } else
            {
                monsterIds[0] = 43;
                monsterIds[1] = 59;
                monsterIds[2] = 66;
            }
            hasEncounters = true;
            break;

        // Type 58 shares this case's set below 23, and at or above it the two differ in the last
        // two ids.
        case 57:
            monsterIds = new byte[3];
            if(GameScene.player.storyProgress < 23)
            {
                monsterIds[0] = 41;
                monsterIds[1] = 61;
                monsterIds[2] = 64;
            } else
            {
                monsterIds[0] = 42;
                monsterIds[1] = 59;
                monsterIds[2] = 62;
            }
            hasEncounters = true;
            break;

        case 58:
            monsterIds = new byte[3];
            if(GameScene.player.storyProgress < 23)
            {
                monsterIds[0] = 41;
                monsterIds[1] = 61;
                monsterIds[2] = 64;
            } else
            {
                monsterIds[0] = 42;
                monsterIds[1] = 58;
                monsterIds[2] = 63;
            }
            hasEncounters = true;
            break;

        case 59:
        case 60:
            monsterIds = new byte[3];
            if(GameScene.player.storyProgress < 23)
            {
                monsterIds[0] = 41;
                monsterIds[1] = 61;
                monsterIds[2] = 65;
            } else
            {
                monsterIds[0] = 42;
                monsterIds[1] = 58;
                monsterIds[2] = 63;
            }
            hasEncounters = true;
            break;

        case 63:
            monsterIds = new byte[3];
            if(GameScene.player.storyProgress < 23)
            {
                monsterIds[0] = 41;
                monsterIds[1] = 61;
                monsterIds[2] = 65;
            } else
            {
                monsterIds[0] = 42;
                monsterIds[1] = 58;
                monsterIds[2] = 62;
            }
            hasEncounters = true;
            break;

        case 65:
        case 66:
        case 67:
            monsterIds = new byte[3];
            monsterIds[0] = 31;
            monsterIds[1] = 68;
            monsterIds[2] = 70;
            hasEncounters = true;
            break;

        case 68:
        case 69:
        case 70:
        case 71:
            monsterIds = new byte[3];
            monsterIds[0] = 32;
            monsterIds[1] = 69;
            monsterIds[2] = 72;
            hasEncounters = true;
            break;

        case 72:
            monsterIds = new byte[3];
            monsterIds[0] = 33;
            monsterIds[1] = 69;
            monsterIds[2] = 71;
            hasEncounters = true;
            break;

        case 73:
        case 74:
            monsterIds = new byte[3];
            monsterIds[0] = 71;
            monsterIds[1] = 73;
            monsterIds[2] = 75;
            hasEncounters = true;
            break;

        case 75:
            monsterIds = new byte[3];
            monsterIds[0] = 71;
            monsterIds[1] = 74;
            monsterIds[2] = 75;
            hasEncounters = true;
            break;

        // These two ids are the last two of type 75's set.
        case 76:
            monsterIds = new byte[2];
            monsterIds[0] = 74;
            monsterIds[1] = 75;
            hasEncounters = true;
            break;

        case 77:
            monsterIds = new byte[3];
            if(GameScene.player.storyProgress < 23)
            {
                monsterIds[0] = 40;
                monsterIds[1] = 56;
                monsterIds[2] = 60;
            } else
            {
                monsterIds[0] = 59;
                monsterIds[1] = 63;
                monsterIds[2] = 66;
            }
            hasEncounters = true;
            break;
        }
    }

    /**
     * Cuts the frame in tiles[index][0] from img, read as a grid of 24-pixel frames with
     * img.getWidth()/24 per row. A 240-pixel-wide sheet has 10 per row, so frame 23 comes from
     * (72, 48). The screen position is the cell's pixel x and y minus the camera, and any index at
     * or past tiles.length draws nothing.
     */
    public final void draw(Game g, Image img, short index) {
        if(index < tiles.length)
            g.drawSprite(tiles[index][1] - PlayerCharacter.cameraX, tiles[index][2] - PlayerCharacter.cameraY, 24, 24, (tiles[index][0] % (img.getWidth() / 24)) * 24, (tiles[index][0] / (img.getWidth() / 24)) * 24, img);
    }
}
