/*
 * Loads, caches and draws the game's images and simple shapes on a screen the code treats as 240
 * by 320 pixels. Images come from "/images/<name>.png" by their index in IMAGE_NAMES, a few ids
 * are built by rewriting palette colours of another image before decoding, and map tiles are
 * loaded per tile set and addressed by combined ids. Drawing is deferred: the add methods cull
 * against TileMap.scrollX and scrollY, store the draw's fields in parallel slot arrays at
 * writeIndex, and recordDraw logs the slot in drawHistory. drawEntry later draws one slot onto a
 * Graphics in screen coordinates, and drawSprite draws image regions by clipping to the region and
 * offsetting the whole image, flipping through Nokia DirectGraphics. Rectangle collision and
 * bit-test helpers complete the class.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageRenderer
{
    public static Random rnd = new Random();
    /**
     * Map tile ids are a tile set times this value plus the tile index; getMapTile, drawSprite and
     * TileMap.drawTiles split or build them with it.
     */
    public static final int MAP_ROW_SIZE = 110;
    
    /**
     * An image id is its index here: getCachedImage loads "/images/" + name + ".png", and
     * imageCache and extraImages are sized by this array's length. Ids 17, 60, 81 to 84 and 100
     * are hard-coded in getCachedImage, so reordering entries changes which files those ids load.
     */
    public static final String[] IMAGE_NAMES = { 
        "bg", "bg2", "bg3", "bg4", "biao3", "biao4", "BOSS", "bossshot", 
        "bossshoteffect", "box", "cannibalism_follow", "cp", "deadeffect", "dialog", "dooropen", "dooropen2", 
        "dooropen3", "dragon", "eat", "enemy1", "enemy2", "enemy3", "enemy4", "enemy5", 
        "enemyshot", "enemywater1", "enemywater2", "fire", "flash1", "flash2", "flash3", "flash4", 
        "fly_bar_hit", "fork", "goldcoin", "grid", "hide", "hide1", "hit", "hostage", 
        "interface", "jar", "key", "knife", "kuang", "link", "load", "load1", 
        "load2", "load3", "lubiao", "lubiao2", "menu", "menupointer", "menustring", "monternet", 
        "number2", "poisoning", "rank2trap", "rank3trap", "role", "sandglass", "shi", "shi2", 
        "shi3", "shi4", "shi5", "shi6", "shi7", "shop", 
        "sp", "string", "sui", "water", "water1", "water2", "weapon", "xiaoguan2",
        "xiaoguan3", "yj", "yj2", "roletype1", "roletype2", "roletype3", "roletype4", "bignumber",
        "yun", "jia", "fish", "shuihua", "hide2", "hide3", "jia2", "jia3",
        "sui2", "sui3", "logo", "logostring", "kuang1", "point", "dragon2"
    };

    /**
     * Loads IMAGE_NAMES[i], recolors its palette with variant, then decodes it. Throws on any
     * read or decode failure.
     */
    private static Image loadSprite(byte i, byte variant) throws Exception
    {
        // getResourceAsStream returns null for a missing resource, so in.read then throws a
        // NullPointerException, which getCachedImage catches and prints.
        InputStream in = "".getClass().getResourceAsStream(
              "/images/" + IMAGE_NAMES[i] + ".png");
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        // The raw file bytes are needed, rather than Image.createImage on the path, so that the
        // palette can be edited before decoding.
        int read = 0;
        while ((read = in.read()) != -1) 
        {
          buffer.write((byte)read);
        }
        in.close();
        byte[] b = buffer.toByteArray();
        // Recolouring must happen before createImage, because after decoding the palette can no
        // longer be edited in place.
        recolorPixels(b, variant);
        return Image.createImage(b, 0, b.length);
    }

    /**
     * Rewrites matching 24-bit palette entries in place in a PNG byte array; variant picks the
     * colour mapping, and entries that match nothing are left unchanged.
     */
    private static void recolorPixels(byte[] b,int variant)
    {
        // Any exception, such as an index past the end of a short array, stops recolouring;
        // entries already rewritten stay rewritten and the bytes are still decoded.
        try
        {
            // the entry count in bytes is read at offset 33; the 3-byte RGB entries start 8 bytes later
            int offset = 33;
            int length = ((b[offset] & 0xFF) << 24 | (b[(offset + 1)] & 0xFF) << 16 | (b[(offset + 2)] & 0xFF) << 8 | b[(offset + 3)] & 0xFF) & ~0;
            offset += 8;

            // Steps one 3-byte RGB entry at a time over length bytes; for example a length of 48
            // covers 16 entries.
            for (int pos = offset; pos < offset + length; pos += 3)
            {
                // Builds one int from the red, green and blue bytes; for example bytes 0x00, 0x12,
                // 0x4F give 4687.
                int oldColor = ((b[pos] & 0xFF) << 16 | (b[(pos + 1)] & 0xFF) << 8 | b[(pos + 2)] & 0xFF) & 0xFFFFFF;
                int newColor = oldColor;

                // Variants 0 to 3 each map the same three source colours to their own three
                // targets; with variant 1 an entry equal to 4687 becomes 14610, and one equal to
                // 1854100 becomes 28738.
                switch (variant)
                {
                    case 0:
                        if (oldColor == 4687)
                        {
                            newColor = 7536640; break; 
                        } if (oldColor == 1854100)
                        {
                            newColor = 10944514; break; 
                        } if (oldColor != 6923238)
                            break;
                        newColor = 14695467;

                        break;
                    case 1:
                        if (oldColor == 4687)
                        {
                            newColor = 14610; break; 
                        } if (oldColor == 1854100)
                        {
                            newColor = 28738; break; 
                        } if (oldColor != 6923238)
                            break;
                        newColor = 47234;

                        break;
                    case 2:
                        if (oldColor == 4687)
                        {
                            newColor = 4980861; break; 
                        } if (oldColor == 1854100)
                        {
                            newColor = 8585391; break; 
                        } if (oldColor != 6923238)
                            break;
                        newColor = 14432767;

                        break;
                    case 3:
                        if (oldColor == 4687)
                        {
                            newColor = 9109504; break; 
                        } if (oldColor == 1854100)
                        {
                            newColor = 13063168; break; 
                        } if (oldColor != 6923238)
                            break;
                        newColor = 16753408;

                        break;
                    // Variant 4 rewrites only one colour, turning entries equal to 14766814 into
                    // 0; any other variant value changes nothing.
                    case 4:
                        if (oldColor != 14766814)
                            break;
                        newColor = 0;
                }

                // Bytes are written only for changed entries. The shifts pull out the red, green
                // and blue bytes: for 0xRRGGBB, shifting left by 8 then right by 16 leaves GG in
                // the low byte, and shifting left by 16 then right by 16 leaves BB.
                if (newColor != oldColor)
                {
                    b[pos] = (byte)(newColor >> 16 & 0xFF);
                    b[(pos + 1)] = (byte)(newColor << 8 >> 16 & 0xFF);
                    b[(pos + 2)] = (byte)(newColor << 16 >> 16 & 0xFF);
                } 

            } 
        } catch (Exception e) { } 
    } 

    /**
     * One row per image id; slot 0 holds the decoded image and slots 1 to 3 are read by
     * getImageFrame.
     */
    private static Image[][] imageCache = new Image[IMAGE_NAMES.length][4];
    /**
     * Read by drawSprite for ids of 4000 and above at index imageId % 2000.
     */
    private static Image[] extraImages = new Image[IMAGE_NAMES.length];
    /**
     * Tile sets indexed by tileId / MAP_ROW_SIZE; the static block and resetAllImages create 5
     * empty sets, so valid sets are 0 to 4.
     */
    private static Image[][] mapTiles; 

    /**
     * Loads the image on first use and then returns the cached slot 0. If loading fails, the slot
     * stays null, null is returned, and the next call tries to load again.
     */
    public static Image getCachedImage(final int imageId)
    {
        if (imageCache[imageId][0] == null)
        {
            byte variant = 0;
            byte sourceId = (byte)imageId;

            // Ids 81 to 84 reuse image 60 ("role") with palette variants 0 to 3, and id 100 reuses
            // image 17 ("dragon") with variant 4, so their own file names in IMAGE_NAMES are never
            // opened.
            switch (imageId)
            {
                case 81:
                    variant = 0;
                    sourceId = 60;
                    break;
                case 82:
                    variant = 1;
                    sourceId = 60;
                    break;
                case 83:
                    variant = 2;
                    sourceId = 60;
                    break;
                case 84:
                    variant = 3;
                    sourceId = 60;
                    break;
                case 100:
                    sourceId = 17;
                    variant = 4;
                    break;
            } 

            if ((imageId == 81) || (imageId == 82) || (imageId == 83) || (imageId == 84) || (imageId == 100))
            {
                try
                {
                    imageCache[imageId][0] = loadSprite(
                            sourceId, variant);
                } catch (Exception e) {
                    // On failure the slot stays null, so callers that read the image's width, such
                    // as addImageSprite, get a NullPointerException.
                    System.out.println("jb=" + e);
                    e.printStackTrace();
                } 
            }
            else
            {
                // loadImage returns null on failure, which leaves the slot empty for a retry on
                // the next call.
                imageCache[imageId][0] = loadImage(IMAGE_NAMES[imageId]);
            }
        }
        return imageCache[imageId][0];
    }

    /**
     * Always loads the base image first. Frame 0 falls back to it when slot 0 is empty, and any
     * other frame returns what its slot holds, which may be null.
     */
    public static Image getImageFrame(final int imageId, final int frame)
    {
        Image img = getCachedImage(imageId);
        if (imageCache[imageId][frame] == null)
        {
            switch (frame)
            {
                case 0:
                    return img;
            }
        } 
        return imageCache[imageId][frame];
    }

    /**
     * Splits a combined tile id into set and index; for example 223 gives set 2, index 3. The set
     * must have been loaded with loadMapTiles, or the row is null and this throws.
     */
    public static Image getMapTile(final int tileId)
    {
        return mapTiles[(tileId / MAP_ROW_SIZE)][(tileId % MAP_ROW_SIZE)];
    }

    /**
     * Replaces tile set tileSet with one image per name, loaded from "/images/map/". A tile whose
     * file fails to load stays null, and the method returns null, so tiles are read back through
     * getMapTile.
     */
    public static Image[] loadMapTiles(final String[] tileNames, final int tileSet)
    {
        mapTiles[tileSet] = null;
        mapTiles[tileSet] = new Image[tileNames.length];
        for (int i = 0; i < tileNames.length; i++)
        {
            try
            {
                mapTiles[tileSet][i] = Image.createImage("/images/map/" + tileNames[i] + ".png");
            } 
            catch (IOException e) { }
        } 
        return null;
    }

    public static Image createBlankImage(final int width, final int height)
    {
        return Image.createImage(width, height);
    }

    /**
     * Returns null and prints the stack trace when the resource is missing or cannot be decoded.
     */
    public static Image loadImage(final String name)
    {
        try
        {
            return Image.createImage("/images/" + name + ".png");
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return null;
    }

    /**
     * Replaces the row with four empty slots so the next getCachedImage call for this id decodes
     * the image again; System.gc only asks the VM to reclaim the dropped images.
     */
    public static void releaseImages(final int index)
    {
        imageCache[index] = null;
        imageCache[index] = new Image[4];
        System.gc();
    }

    /**
     * Drops every cached image, extra image and tile set, then reallocates empty tables of the
     * same sizes as the initial ones.
     */
    public static void resetAllImages()
    {
        imageCache = null;
        extraImages = null;
        mapTiles = null;
        imageCache = new Image[IMAGE_NAMES.length][4];
        extraImages = new Image[IMAGE_NAMES.length];
        mapTiles = new Image[5][];
        System.gc();
    }
    public static final byte KIND_0 = 0;
    public static final byte KIND_1 = 1;
    public static final byte KIND_2 = 2;
    public static final byte KIND_4 = 4;
    public static final byte KIND_5 = 5;
    public static final byte KIND_6 = 6;
    public static final byte KIND_7 = 7;
    public static final byte KIND_8 = 8;
    public static final byte KIND_9 = 9;
    public static final byte KIND_10 = 10;
    public static final byte KIND_11 = 11; 
    public static final byte KIND_12 = 12; 
    public static final byte KIND_13 = 13; 
    public static final byte KIND_17 = 17;
    public static final byte KIND_18 = 18;
    public static final byte KIND_19 = 19;
    public static final byte KIND_20 = 20; 
    public static final byte KIND_21 = 21;
    public static final byte KIND_22 = 22;
    public static final byte KIND_23 = 23;
    public static final byte KIND_24 = 24;
    public static final byte KIND_25 = 25;
    public static final byte KIND_26 = 26; 
    public static final byte KIND_27 = 27;
    public static final byte KIND_28 = 28;
    public static final byte KIND_29 = 29;
    public static final byte KIND_30 = 30; 
    public static final byte KIND_32 = 32;
    public static final byte KIND_33 = 33;
    public static final byte KIND_34 = 34;
    public static final byte KIND_35 = 35;
    public static final byte KIND_37 = 37;
    public static final byte KIND_38 = 38;
    public static final byte KIND_39 = 39;
    public static final byte KIND_40 = 40;
    public static final byte KIND_41 = 41;
    public static final byte KIND_42 = 42;
    public static final byte KIND_43 = 43;
    public static final byte KIND_44 = 44;
    public static final byte KIND_45 = 45;
    public static final byte KIND_46 = 46;
    public static final byte KIND_47 = 47;
    public static final byte KIND_48 = 48;
    public static final byte KIND_49 = 49; 
    public static final byte KIND_50 = 50;
    public static final byte KIND_51 = 51;
    public static final byte KIND_52 = 52;
    public static final byte KIND_53 = 53;
    public static final byte KIND_54 = 54;
    public static final byte KIND_55 = 55; 
    public static final byte KIND_56 = 56;
    public static final byte KIND_57 = 57;
    public static final byte KIND_58 = 58;
    public static final byte KIND_60 = 60; 
    public static final byte KIND_61 = 61;
    public static final byte KIND_62 = 62;
    public static final byte KIND_63 = 63;
    public static final byte KIND_64 = 64; 
    public static final byte KIND_65 = 65;
    public static final byte KIND_66 = 66;
    public static final byte KIND_67 = 67;
    public static final byte KIND_68 = 68; 
    public static final byte KIND_69 = 69;
    public static final byte KIND_70 = 70;
    public static final byte KIND_71 = 71;
    public static final byte KIND_72 = 72; 
    public static final byte KIND_73 = 73;
    public static final byte KIND_74 = 74;
    public static final byte KIND_76 = 76; 
    public static final byte KIND_77 = 77;
    public static final byte KIND_78 = 78;
    public static final byte KIND_79 = 79; 
    public static final byte KIND_81 = 81;
    public static final byte KIND_82 = 82;
    public static final byte KIND_83 = 83;
    public static final byte KIND_84 = 84;
    public static final byte KIND_85 = 85; 
    public static final byte KIND_86 = 86;
    public static final byte KIND_87 = 87;
    public static final byte KIND_88 = 88;
    public static final byte KIND_89 = 89; 
    public static final byte KIND_92 = 92; 
    public static final byte KIND_93 = 93;
    public static final byte KIND_94 = 94; 
    public static final byte KIND_95 = 95;
    public static final byte KIND_96 = 96; 
    public static final byte KIND_97 = 97;
    public static final byte KIND_98 = 98; 
    public static final byte KIND_99 = 99;
    public static final byte KIND_100 = 100; 
    
    /**
     * These are the MIDP Graphics anchors TOP|LEFT (16+4) and BOTTOM|LEFT (32+4). The other anchor
     * values tested below are TOP|HCENTER (17), VCENTER|HCENTER (3), TOP|RIGHT (24),
     * BOTTOM|HCENTER (33) and BOTTOM|RIGHT (40).
     */
    public static final int ANCHOR_TOP_LEFT = 20; 
    public static final int ANCHOR_BOTTOM_LEFT = 36; 
    
    public static final byte LAYER_0 = 0;
    public static final byte LAYER_1 = 1;
    public static final byte LAYER_2 = 2;
    public static final byte LAYER_3 = 3; 
    /**
     * Passed as the mode argument of the add image methods and stored in flipMode; drawSprite
     * reads 1 as a horizontal flip, 2 as vertical, 3 as both and anything else as no flip.
     */
    public static final byte MODE_0 = 0;
    public static final byte MODE_1 = 1;
    public static final byte MODE_2 = 2;
    public static final byte MODE_3 = 3;
    public static final byte MODE_4 = 4; 
    public static final byte MODE_5 = 5;
    
    /**
     * The size of the slot arrays below.
     */
    public static final int MAX_SPRITES = 500; 
    /**
     * The next slot to fill in the parallel arrays below; recordDraw advances it and wraps it to 0
     * at MAX_SPRITES, so a new draw overwrites the oldest slot.
     */
    static int writeIndex = 0;
    /**
     * Slot indices in the order they were recorded, stored at historyPos.
     */
    public static int[] drawHistory = new int[MAX_SPRITES]; 
    /**
     * recordDraw increments this without wrapping, so it must be reset before it reaches
     * MAX_SPRITES or the store throws an ArrayIndexOutOfBoundsException.
     */
    public static short historyPos = 0;
    /**
     * Parallel arrays where index n holds one recorded draw. Coordinates are world coordinates
     * truncated to short, and each add method writes only the fields its kind needs, so the other
     * fields keep the slot's earlier values.
     */
    static short[] srcX = new short[MAX_SPRITES];
    static short[] srcY = new short[MAX_SPRITES]; 
    static short[] srcW = new short[MAX_SPRITES];
    static short[] srcH = new short[MAX_SPRITES]; 
    static short[] posX = new short[MAX_SPRITES];
    static short[] posY = new short[MAX_SPRITES]; 
    static short[] width = new short[MAX_SPRITES];
    static short[] height = new short[MAX_SPRITES]; 
    /**
     * For kind 0 these are the corner arc width and height of a rounded rectangle; for kind 2 they
     * are the start angle and sweep of an arc.
     */
    static short[] arcStart = new short[MAX_SPRITES];
    static short[] arcSweep = new short[MAX_SPRITES]; 
    static short[] layer = new short[MAX_SPRITES];
    static short[] imageId = new short[MAX_SPRITES]; 
    static int[] anchorMode = new int[MAX_SPRITES];
    static byte[] flipMode = new byte[MAX_SPRITES]; 
    static boolean[] filled = new boolean[MAX_SPRITES]; 
    static int[] color = new int[MAX_SPRITES];
    static String[] text = new String[MAX_SPRITES];
    /**
     * Selects the drawEntry branch: 0 rounded rectangle, 1 rectangle, 2 arc, 3 line, 4 text and 5
     * image region.
     */
    static byte[] kind = new byte[MAX_SPRITES];
        
    public static final byte SLOT_15 = 15;
    public static final byte SLOT_14 = 14;
    public static final byte SLOT_13 = 13;
    public static final byte SLOT_12 = 12;
    public static final byte SLOT_11 = 11;
    public static final byte SLOT_10 = 10;
    public static final byte SLOT_9 = 9;
    public static final byte SLOT_8 = 8;
    public static final byte SLOT_7 = 7;
    public static final byte SLOT_6 = 6;
    public static final byte SLOT_5 = 5;
    public static final byte SLOT_4 = 4;
    public static final byte SLOT_3 = 3;
    public static final byte SLOT_2 = 2;
    public static final byte SLOT_1 = 1;
    public static final byte SLOT_0 = 0;

    /**
     * Records text without an on-screen test, so it is always stored; drawEntry draws it only when
     * type is 4.
     */
    public static void addTextSprite(final byte type, final String text, final int x, final int y, final int anchorMode, final int color, final int layer)
    {
        ImageRenderer.text[writeIndex] = text;
        ImageRenderer.kind[writeIndex] = type;
        posX[writeIndex] = (short)x;
        posY[writeIndex] = (short)y;
        ImageRenderer.anchorMode[writeIndex] = anchorMode;
        ImageRenderer.color[writeIndex] = color;
        ImageRenderer.layer[writeIndex] = (short)layer;
        recordDraw();
    }

    /**
     * Records a rounded rectangle or arc outline or fill only when isOnScreen accepts it; an
     * anchor that isOnScreen does not handle means nothing is recorded.
     */
    public static void addRectSprite(final byte type, final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight, final boolean filled, final int anchorMode, final int color, final int layer)
    {
        if (isOnScreen(x, y, width, height, anchorMode))
        {
            ImageRenderer.kind[writeIndex] = type;
            posX[writeIndex] = (short)x;
            posY[writeIndex] = (short)y;
            ImageRenderer.width[writeIndex] = (short)width;
            ImageRenderer.height[writeIndex] = (short)height;
            arcStart[writeIndex] = (short)arcWidth;
            arcSweep[writeIndex] = (short)arcHeight;
            ImageRenderer.filled[writeIndex] = filled;
            ImageRenderer.anchorMode[writeIndex] = anchorMode;
            ImageRenderer.color[writeIndex] = color;
            ImageRenderer.layer[writeIndex] = (short)layer;
            recordDraw();
        }
    }

    /**
     * Does not write filled or the arc fields, so a kind 0 to 2 entry made here draws with
     * whatever those fields held in the slot before.
     */
    public static void addShapeSprite(final byte type, final int x, final int y, final int width, final int height, final int anchorMode, final int color, final int layer)
    {
        if (isOnScreen(x, y, width, height, anchorMode))
        {
            ImageRenderer.kind[writeIndex] = type;
            posX[writeIndex] = (short)x;
            posY[writeIndex] = (short)y;
            ImageRenderer.width[writeIndex] = (short)width;
            ImageRenderer.height[writeIndex] = (short)height;
            ImageRenderer.anchorMode[writeIndex] = anchorMode;
            ImageRenderer.color[writeIndex] = color;
            ImageRenderer.layer[writeIndex] = (short)layer;
            recordDraw();
        }
    }

    /**
     * Like addShapeSprite but also stores filled; the arc fields keep the slot's earlier values.
     */
    public static void addFilledSprite(final byte type, final int x, final int y, final int width, final int height, final boolean filled, final int anchorMode, final int color, final int layer)
    {
        if (isOnScreen(x, y, width, height, anchorMode))
        {
            ImageRenderer.kind[writeIndex] = type;
            posX[writeIndex] = (short)x;
            posY[writeIndex] = (short)y;
            ImageRenderer.width[writeIndex] = (short)width;
            ImageRenderer.height[writeIndex] = (short)height;
            ImageRenderer.anchorMode[writeIndex] = anchorMode;
            ImageRenderer.color[writeIndex] = color;
            ImageRenderer.filled[writeIndex] = filled;
            ImageRenderer.layer[writeIndex] = (short)layer;
            recordDraw();
        }
    }

    /**
     * Records the whole image as the source region (0, 0, width, height). The image is loaded here
     * if needed, and a failed load throws a NullPointerException on getWidth.
     */
    public static void addImageSprite(final int imageId, final int x, final int y, final int anchorMode, final byte mode, final int layer)
    {
        if (isOnScreen(x, y, getCachedImage(imageId).getWidth(), getCachedImage(imageId).getHeight(), anchorMode))
        {
            ImageRenderer.imageId[writeIndex] = (short)imageId;
            posX[writeIndex] = (short)x;
            posY[writeIndex] = (short)y;
            srcX[writeIndex] = 0;
            srcY[writeIndex] = 0;
            srcW[writeIndex] = (short) getCachedImage(imageId).getWidth();
            srcH[writeIndex] = (short) getCachedImage(imageId).getHeight();
            ImageRenderer.anchorMode[writeIndex] = anchorMode;
            flipMode[writeIndex] = mode;
            ImageRenderer.layer[writeIndex] = (short)layer;
            ImageRenderer.kind[writeIndex] = 5;
            recordDraw();
        }
    }

    /**
     * Records a sub-rectangle of an image; width and height are used both for culling and as the
     * source size.
     */
    public static void addImageRegion(final int imageId, final int x, final int y, final int srcX, final int srcY, final int width, final int height, final int anchorMode, final byte mode, final int layer)
    {
        if (isOnScreen(x, y, width, height, anchorMode))
        {
            ImageRenderer.imageId[writeIndex] = (short)imageId;
            posX[writeIndex] = (short)x;
            posY[writeIndex] = (short)y;
            ImageRenderer.srcX[writeIndex] = (short)srcX;
            ImageRenderer.srcY[writeIndex] = (short)srcY;
            ImageRenderer.srcW[writeIndex] = (short)width;
            ImageRenderer.srcH[writeIndex] = (short)height;
            ImageRenderer.anchorMode[writeIndex] = anchorMode;
            flipMode[writeIndex] = mode;
            ImageRenderer.layer[writeIndex] = (short)layer;
            ImageRenderer.kind[writeIndex] = 5;
            recordDraw();
        }
    }

    /**
     * Reads srcX, srcY, width and height from bytes[0] to bytes[3]. Java bytes are signed, so
     * values above 127 arrive negative.
     */
    public static void addImageBytes(final int imageId, final int x, final int y, final byte[] bytes, final int anchorMode, final byte mode, final int layer)
    {
        if (isOnScreen(x, y, bytes[2], bytes[3], anchorMode))
        {
            ImageRenderer.imageId[writeIndex] = (short)imageId;
            posX[writeIndex] = (short)x;
            posY[writeIndex] = (short)y;
            srcX[writeIndex] = (short)bytes[0];
            srcY[writeIndex] = (short)bytes[1];
            srcW[writeIndex] = (short)bytes[2];
            srcH[writeIndex] = (short)bytes[3];
            ImageRenderer.anchorMode[writeIndex] = anchorMode;
            flipMode[writeIndex] = mode;
            ImageRenderer.layer[writeIndex] = (short)layer;
            ImageRenderer.kind[writeIndex] = 5;
            recordDraw();
        }
    }

    /**
     * Same layout as addImageBytes, with the region stored as shorts.
     */
    public static void addImageShorts(final int imageId, final int x, final int y, final short[] shorts, final int anchorMode, final byte mode, final int layer)
    {
        if (isOnScreen(x, y, shorts[2], shorts[3], anchorMode))
        {
            ImageRenderer.imageId[writeIndex] = (short)imageId;
            posX[writeIndex] = (short)x;
            posY[writeIndex] = (short)y;
            srcX[writeIndex] = shorts[0];
            srcY[writeIndex] = shorts[1];
            srcW[writeIndex] = shorts[2];
            srcH[writeIndex] = shorts[3];
            ImageRenderer.anchorMode[writeIndex] = anchorMode;
            flipMode[writeIndex] = mode;
            ImageRenderer.layer[writeIndex] = (short)layer;
            ImageRenderer.kind[writeIndex] = 5;
            recordDraw();
        }
    }

    /**
     * Same layout as addImageBytes, with each int truncated to short.
     */
    public static void addImageInts(final int imageId, final int x, final int y, final int[] ints, final int anchorMode, final byte mode, final int layer)
    {
        if (isOnScreen(x, y, ints[2], ints[3], anchorMode))
        {
            ImageRenderer.imageId[writeIndex] = (short)imageId;
            posX[writeIndex] = (short)x;
            posY[writeIndex] = (short)y;
            srcX[writeIndex] = (short)ints[0];
            srcY[writeIndex] = (short)ints[1];
            srcW[writeIndex] = (short)ints[2];
            srcH[writeIndex] = (short)ints[3];
            ImageRenderer.anchorMode[writeIndex] = anchorMode;
            flipMode[writeIndex] = mode;
            ImageRenderer.layer[writeIndex] = (short)layer;
            ImageRenderer.kind[writeIndex] = 5;
            recordDraw();
        }
    }

    /**
     * Draws a sprite with transformation applied.
     */
    public static void drawSprite(final Graphics tmpG, final int imageId, int x, int y, int srcX, int srcY, final int width, final int height, final int anchorMode, final int transform)
    {
        // 153 is only a marker meaning "no flip"; it selects the plain Graphics path below instead
        // of DirectGraphics.
        int flipType = 153; 
        DirectGraphics dg = null;
        Image img = null;

        // Ids from 110 up to 3999 are combined map tile ids split by getMapTile, and ids from 4000
        // up index extraImages modulo 2000; for example 4005 reads extraImages[5].
        if (imageId >= MAP_ROW_SIZE)
        {
            if (imageId < 4000)
            {
                img = getMapTile(imageId);
            }
            else
            {
                img = extraImages[(imageId % 2000)];
            }
        }
        else
        {
            img = getCachedImage(imageId);
        }

        // transform 1 flips horizontally, 2 vertically and 3 both. Any other value draws unflipped.
        switch (transform)
        {
            case 0:
                flipType = 153;
                break;
            case 1:
                flipType = DirectGraphics.FLIP_HORIZONTAL;
                // A horizontal flip mirrors the image, so the region's left edge is measured from
                // the right. For an image 100 wide, a region with srcX 10 and width 20 becomes
                // srcX 100 - 30 = 70.
                srcX = img.getWidth() - (srcX + width);
                break;
            case 2:
                flipType = DirectGraphics.FLIP_VERTICAL;
                srcY = img.getHeight() - (srcY + height);
                break;
            case 3:
                flipType = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.FLIP_VERTICAL;
                srcX = img.getWidth() - (srcX + width);
                srcY = img.getHeight() - (srcY + height);
                break;
        }

        // The clip is set to the destination rectangle and the whole image is drawn shifted by the
        // source offset, so only the region shows. For example, region srcX 32 and width 16 at
        // top-left x 100 draws the image at x 68 with clip x 100 to 116.
        if (flipType == 153)
        {
            switch (anchorMode)
            {
                case 3: 
                    // Anchor 3 centres the region on (x, y); width >>> 1 halves the width, for
                    // example 15 for a width of 31.
                    tmpG.setClip(x - (width >>> 1), 
                        y - (height >>> 1), width, height);
                    tmpG.drawImage(img, x - srcX - (width >>> 1), 
                        y - srcY - (height >>> 1), ANCHOR_TOP_LEFT);
                    break;
                case 17: 
                    tmpG.setClip(x - (width >>> 1), y, width, height);
                    tmpG.drawImage(img, x - srcX - (width >>> 1), y - srcY, 
                        ANCHOR_TOP_LEFT);
                    break;
                case ANCHOR_TOP_LEFT: 
                    tmpG.setClip(x, y, width, height);
                    tmpG.drawImage(img, x - srcX, y - srcY, ANCHOR_TOP_LEFT);
                    break;
                case 24: 
                    tmpG.setClip(x - width, y, width, height);
                    tmpG.drawImage(img, x - srcX - width, y - srcY, ANCHOR_TOP_LEFT);
                    break;
                case 33: 
                    tmpG.setClip(x - (width >>> 1), y - height, width, 
                        height);
                    tmpG.drawImage(img, x - srcX - (width >>> 1), 
                        y - srcY - height, ANCHOR_TOP_LEFT);
                    break;
                case ANCHOR_BOTTOM_LEFT: 
                    tmpG.setClip(x, y - height, width, height);
                    tmpG.drawImage(img, x - srcX, y - srcY - height, ANCHOR_TOP_LEFT);
                    break;
            } 
        }
        else
        {
            // The flipped path handles anchors 3, 17, 20, 33 and 36 only; anchor 24 and any other
            // value draw nothing here.
            dg = DirectUtils.getDirectGraphics(tmpG);

            switch (anchorMode)
            {
                case 3: 
                    tmpG.setClip(x - (width >>> 1), 
                        y - (height >>> 1), width, height);
                    dg.drawImage(img, x - srcX - (width >>> 1), 
                        y - srcY - (height >>> 1), ANCHOR_TOP_LEFT, flipType);
                    break;
                case 17: 
                    tmpG.setClip(x - (width >>> 1), y, width, height);
                    dg.drawImage(img, x - srcX - (width >>> 1), y - srcY, 
                        ANCHOR_TOP_LEFT, flipType);
                    break;
                case ANCHOR_TOP_LEFT: 
                    tmpG.setClip(x, y, width, height);
                    dg.drawImage(img, x - srcX, y - srcY, ANCHOR_TOP_LEFT, flipType);
                    break;
                case 33: 
                    tmpG.setClip(x - (width >>> 1), y - height, width, 
                        height);
                    dg.drawImage(img, x - srcX - (width >>> 1), 
                        y - srcY - height, ANCHOR_TOP_LEFT, flipType);
                    break;
                case ANCHOR_BOTTOM_LEFT: 
                    tmpG.setClip(x, y - height, width, height);
                    dg.drawImage(img, x - srcX, y - srcY - height, ANCHOR_TOP_LEFT, 
                        flipType);
                    break;
            } 
        }
        // Restores the full-screen clip so later draws on the same Graphics are not limited to
        // this region.
        tmpG.setClip(0, 0, 240,
                     320);
    } 

    /**
     * Converts world coordinates to screen coordinates by subtracting TileMap's scroll, then tests
     * the box against the 240 by 320 screen for the given anchor. Any anchor other than 17, 20,
     * 36, 3 or 40 returns false.
     */
    public static final boolean isOnScreen(final int x, final int y, 
                                           final int width, final int height, final int anchorMode)
    {
        switch (anchorMode)
        {
            // Anchor 17 gives a top-centre x, so the test allows half the width past each side;
            // for a width of 40 the screen x must be between -20 and 260.
            case 17:
                if ((x - TileMap.scrollX > -width / 2)
                    && (x - TileMap.scrollX < 240 + width / 2)
                    && (y - TileMap.scrollY > -height)
                    && (y - TileMap.scrollY < 320))
                {
                    return true;
                }
                break;
                
            // For a top-left box of width 30, a screen x of -25 passes because -25 > -30, so a
            // partly visible sprite is still recorded.
            case 20:
                if ((x - TileMap.scrollX > -width)
                    && (x - TileMap.scrollX < 240)
                    && (y - TileMap.scrollY > -height)
                    && (y - TileMap.scrollY < 320))
                {
                    return true;
                }
                break;
                
            // Anchor 36 gives a bottom y; it passes when the screen y is above 0 and below 320 +
            // height.
            case 36: 
                if ((x - TileMap.scrollX > -width)
                    && (x - TileMap.scrollX < 240)
                    && (y - TileMap.scrollY > 0)
                    && (y - TileMap.scrollY < 320 + height))
                {
                    return true;
                }
                break;
                
            case 3: 
                if ((x - TileMap.scrollX > -width / 2)
                    && (x - TileMap.scrollX < 240 + width / 2)
                    && (y - TileMap.scrollY > -height / 2)
                    && (y - TileMap.scrollY < 320 + height / 2))
                {
                    return true;
                }
                break;
                
            // Anchor 40 passes only when the screen x is above 0 and below 240 - width, and then
            // falls through to return false when the test fails.
            case 40: 
                if ((x - TileMap.scrollX > 0)
                    && (x - TileMap.scrollX < 240 - width)
                    && (y - TileMap.scrollY > 0)
                    && (y - TileMap.scrollY < 320 + height))
                {
                    return true;
                }
        }
        
        return false;
    } 

    /**
     * Edges are inclusive, so boxes that only touch count as overlapping; for example boxes at x 0
     * width 10 and at x 10 overlap.
     */
    public static boolean rectsOverlap(int x, int y, int width, int height, final int x2, 
                                       int y2, int width2, int height2)
    {
        // y coordinates are bottom edges; convert them to top edges
        y = y - height;
        y2 = y2 - height2;
        return (x <= x2 + width2) && (x2 <= x + width) && 
            (y <= y2 + height2) && 
            (y2 <= y + height);
    } 

    public static boolean boxesCollide(final TokenKind obj1, final TokenKind obj2)
    {
        // Each object's x, y, boxWidth and boxHeight are used as x, bottom y, width
        // and height.
        if (rectsOverlap(obj1.x, obj1.y, obj1.boxWidth, obj1.boxHeight, obj2.x, obj2.y, obj2.boxWidth, obj2.boxHeight))
        {
            return true;
        } 
        return false;
    }

    /**
     * Sets the small font, a full-screen clip and the colour, then draws with align as the
     * Graphics anchor; the font and colour stay set on obj afterwards.
     */
    public static void drawText(final Graphics obj, final String text, final int x, final int y, final int align, final int color)
    {
        obj.setFont(GameCanvas.smallFont);
        obj.setClip(0, 0, 240, 320);
        obj.setColor(color);
        obj.drawString(text, x, y, align);
    } 

    /**
     * Logs the slot just filled in drawHistory, then advances writeIndex; every add method calls
     * this last, after writing the slot's fields.
     */
    private static void recordDraw()
    {
        drawHistory[(historyPos++)] = writeIndex;
        
        if (++writeIndex == MAX_SPRITES)
        {
            writeIndex = 0;
        }
    }

    /**
     * Draws slot n at its world position minus the current scroll. The labelled block lets a
     * filled branch skip the outline call, and a kind outside 0 to 5 draws nothing.
     */
    public static void drawEntry(final Graphics g, final int n)
    {
        drawEntry:
        { final int x = posX[n] - TileMap.scrollX;
         final int tmpY = posY[n] - TileMap.scrollY;
         int y; 
         switch (kind[n])
         {
             case 0: 
                 g.setClip(0, 0, 240, 
                           320);
                 y = tmpY;
                 // 0x10 | 4 is TOP|LEFT (20). Any other anchor treats the stored y as the bottom
                 // edge, so the height is subtracted; for example y 200 and height 30 draw from
                 // 170.
                 if (anchorMode[n] != (0x10 | 4))
                 {
                     y = tmpY - height[n];
                 }
                 
                 g.setColor(color[n]);
                 
                 if (filled[n])
                 {
                     g.fillRoundRect(x, y, width[n], height[n], 
                             arcStart[n], arcSweep[n]); break drawEntry;
                 }
                 
                 g.drawRoundRect(x, y, width[n], height[n], 
                                 arcStart[n], arcSweep[n]);
                 break;
                 
             case 1:
                 g.setClip(0, 0, 240, 
                           320);
                 y = tmpY;
                 if (anchorMode[n] != (0x10 | 4))
                 {
                     y = tmpY - height[n];
                 }
                 
                 g.setColor(color[n]);
                 if (filled[n])
                 {
                     g.fillRect(x, y, width[n], height[n]); break drawEntry;
                 }
                 
                 g.drawRect(x, y, width[n], height[n]);
                 break;
                 
             case 2: 
                 g.setClip(0, 0, 240,
                                  320);
                 y = tmpY;
                 if (anchorMode[n] != 20)
                 {
                     y = tmpY - height[n];
                 }
                 
                 g.setColor(color[n]);
                 
                 if (filled[n])
                 {
                     g.fillArc(x, y, width[n], height[n], 
                               arcStart[n], arcSweep[n]); break drawEntry;
                 }
                 g.drawArc(x, y, width[n], height[n], arcStart[n], 
                           arcSweep[n]);
                 break;
                 
             // The line's end point is the stored width and height used as coordinates as they
             // are, without subtracting the scroll, and the clip is left as the last draw set it.
             case 3: 
                 g.setColor(color[n]);
                 g.drawLine(x, tmpY, width[n], height[n]);
                 break;
                 
             case 4: 
                 drawText(g, text[n], x, tmpY, anchorMode[n], color[n]);
                 // Clearing the string after drawing stops the slot from holding a reference to
                 // it, so a second draw of this slot passes null text.
                 text[n] = null;
                 break;
                 
             // flipMode gives the transform and anchorMode the anchor; the image id picks a cached
             // image, a map tile or an extra image in drawSprite.
             case 5: 
                 drawSprite(g, imageId[n], x, tmpY, srcX[n], srcY[n], srcW[n], 
                            srcH[n], anchorMode[n], 
                            flipMode[n]);
                 break;
         }}
    }

    /**
     * Shifts the value right by bit and tests the lowest bit; for data 5 (binary 101), bit 2 gives
     * true and bit 1 gives false. For a negative value, bits 16 and above read as 1 because of
     * sign extension.
     */
    public static boolean testBit(final short data, final byte bit)
    {
        return (data >> bit & 1) == 1;
    }

    /**
     * True when the set was never loaded or was dropped by resetAllImages; the layer must be 0 to
     * 4 or this throws.
     */
    public static boolean isMapTileEmpty(final byte layer)
    {
        return mapTiles[layer] == null;
    }

    /**
     * Creates five empty tile sets at class load, so loadMapTiles can fill any set from 0 to 4
     * before resetAllImages is called.
     */
    static
    {
        mapTiles = new Image[5][];
    }
}
