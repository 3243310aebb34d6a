/*
 * Runs the game's full-screen canvas as a scene state machine. currentScene picks what paint draws
 * each frame and what keyPressed does with each key, and sceneFrame, which setScene zeroes, serves
 * as each scene's frame counter or menu row. Most drawing is queued as ImageRenderer sprites with
 * a layer number; at the end of every paint the queue is insertion-sorted by layer, handed to
 * ImageRenderer.drawEntry and emptied, so direct Graphics calls made earlier in the frame end up
 * underneath. Gameplay, the shop cursor, saving and level loading live in the GameCanvas2 world,
 * which the battle, shop, walk-in and transition scenes tick or paint. Dialog text is read once
 * from dialog.dat and revealed two wrapped lines at a time while dialogOpen is set. Scroll comes
 * from TileMap, and MusicPlayer tracks 3 to 6 follow the level when soundOption is 0.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
    public static byte pendingCommand = 0;
    /**
     * These literals match the 240 x 320 rectangle that fillScreen paints and the 120, 160 centre
     * used for the logos, the pause text and the wipe pieces.
     */
    public static final int screenWidth = 240;
    public static final int screenHeight = 320;
    /**
     * Face 0 and style 0 are FACE_SYSTEM and STYLE_PLAIN in MIDP, and defaultFont's size 0 is
     * SIZE_MEDIUM; paint resets to largeFont each frame and the text scenes switch to smallFont.
     */
    protected static final Font smallFont  = Font.getFont(0, 0, Font.SIZE_SMALL);
    protected static final Font defaultFont = Font.getFont(0, 0, 0);
    protected static final Font largeFont  = Font.getFont(0, 0, Font.SIZE_LARGE);
    /**
     * Negative codes are the raw device codes keyPressed receives for the arrows, fire and soft
     * keys; they are compared directly rather than through getGameAction.
     */
    public static final int keyUp = -1;
    public static final int keyDown = -2;
    public static final int keyLeft = -3;
    public static final int keyRight = -4;
    public static final int keySoftLeft = -6;
    public static final int keySoftRight = -7;
    public static final int keyFire = -5;
    /**
     * keyPressed records keyHeld for this code but returns before storing it in lastKey or acting
     * on it.
     */
    public static final int keyIgnored = -11;
    /**
     * The digit codes are the characters '0' to '9', the values MIDP gives KEY_NUM0 to KEY_NUM9;
     * drawLogoFrame feeds key0 into keyPressed to advance the logos by itself.
     */
    public static final byte key0 = 48;
    public static final byte key1 = 49;
    public static final byte key2 = 50;
    public static final byte key3 = 51;
    public static final byte key4 = 52;
    public static final byte key5 = 53;
    public static final byte key6 = 54;
    public static final byte key7 = 55;
    public static final byte key8 = 56;
    public static final byte key9 = 57;
    /**
     * paint and keyPressed switch on the plain numbers, so what a scene does is set there: for
     * example 13 runs the intro fade, 6 the about screen and 16 the walk-in.
     */
    protected static final byte sceneTitleLoad = -3;
    protected static final byte sceneLogoFade = -2;
    protected static final byte sceneLogo = -1;
    protected static final byte sceneMainMenu = 0;
    protected static final byte sceneStory = 1;
    protected static final byte sceneCredits = 2;
    protected static final byte sceneGame = 3;
    protected static final byte sceneSettings = 4;
    protected static final byte sceneHelp = 5;
    protected static final byte sceneShop = 6;
    protected static final byte sceneBattle = 7;
    protected static final byte sceneRest = 8;
    protected static final byte scenePause = 9;
    protected static final byte sceneShopBuy = 10;
    protected static final byte sceneEnding = 11;
    protected static final byte sceneMapSelect = 12;
    protected static final byte sceneOptions = 13;
    protected static final byte sceneItems = 14;
    protected static final byte sceneAbout = 15;
    protected static final byte sceneGameOver = 16;
    protected static final byte sceneSave = 17;
    protected static final byte sceneEndText = 18;
    protected static final byte sceneDialog = 19;
    protected static final byte sceneTrade = 20;
    protected static final byte sceneIntro = 21;
    protected static final byte sceneFinal = 22;
    /**
     * Play starts on logo scene -3; setScene copies the old scene into previousScene, which the
     * help, about and settings screens return to when closed.
     */
    static byte currentScene = -3;
    static byte previousScene = -2;
    /**
     * Reused per scene: an animation frame in timed scenes, the highlighted row in the menus
     * (scenes 2, 3 and 8) and the page number in help (scene 5).
     */
    static int sceneFrame = 0;
    static int lastTick = 0;
    static boolean soundEnabled = true;
    /**
     * Raised once at the top of each paint; blinking and text scrolling test it modulo 3 or 5, so
     * their timing follows the repaint count, not the frame a scene began on.
     */
    public static int frameCount = 0;
    /**
     * Counts shop frames while browsing; the first time it reaches a multiple of 5 it sets
     * blinkOn, and only then does the item description start scrolling.
     */
    public static int shopTicks = 0;
    public static int clearTicks = 0;
    /**
     * Holds the player, enemies, shop cursor and mode, level loading and saving; the battle, shop,
     * walk-in and transition scenes paint it under their own overlays.
     */
    GameCanvas2 world;
    MusicPlayer music = new MusicPlayer();
    /**
     * Assigned in the constructor before the world is built, so it is already set while
     * GameCanvas2's constructor runs.
     */
    static GameCanvas instance;
    /**
     * Cycles 0, 1, 2 on each intro frame to pick a source rect and an offset for image 29.
     */
    int introStep;
    /**
     * Source rects {x, y, width, height} in image 54: the main menu draws rows 0-5, the in-game
     * menu 6, 7, 2, 3, 8 and the game-over menu 6, 3, 8, so several labels are shared between
     * menus.
     */
    static byte[][] menuRects;
    int idleTimer;
    static boolean blinkOn;
    /**
     * Only written when the shop scene starts at sceneFrame 0, so the purchase result screen shows
     * the marks as they stood when the shop was entered.
     */
    byte weaponTier;
    byte armorTier;
    static int scrollPos;
    /**
     * Index into the shop's ten descriptions: 0 is the top-left cell, 1 the leave entry, 2-5 the
     * second row and 6-9 the third.
     */
    byte selectedItem;
    /**
     * Static and only written in browse mode, so in any other shop mode the cursor stays where it
     * last was.
     */
    static int cursorX;
    static int cursorY;
    /**
     * drawEndingText draws its wavy letters in this colour.
     */
    int textColor;
    /**
     * While set, keyPressed hands only fire and 5 to the dialog, and paint calls drawDialogBox
     * after flushing the sprite queue, so the dialog's sprites are drawn by the next frame's flush
     * together with that frame's sprites.
     */
    public static boolean dialogOpen;
    /**
     * Parallel to dialogTexts: one speaker byte per line of each conversation, as read from
     * dialog.dat.
     */
    static byte[][] dialogSpeakers;
    String[][] dialogTexts;
    /**
     * Characters per wrapped dialog line; the box shows two such lines per page.
     */
    static int charsPerLine;
    /**
     * Conversation being shown; handleSelect branches on it when the conversation ends.
     */
    static byte dialogIndex;
    /**
     * Line within the current conversation; linePage is the first of its wrapped lines on screen.
     */
    static byte dialogEntry;
    static byte linePage;
    /**
     * dialogEnd and pageTurn are raised while the last wrapped line is drawn and are acted on at
     * the next advance request.
     */
    static boolean dialogEnd;
    static boolean pageTurn;
    /**
     * Characters of the current line revealed so far, counted from the start of the line, not of
     * the page.
     */
    static int revealCount;
    static byte revealTick;
    static byte unusedByte;
    static boolean dialogDone;
    /**
     * Speaker of the line on screen, passed to drawDialogFrame; -1 until the first dialog is
     * drawn.
     */
    int dialogSpeaker;
    boolean sceneBusy;
    /**
     * Set by fire or 5 while a dialog is open and consumed at the start of the next drawDialogBox
     * call.
     */
    boolean advanceRequested;
    /**
     * Makes drawDialogBox return once without drawing after a conversation ends.
     */
    boolean skipFrame;
    byte selectedShopItem;
    boolean confirmPending;
    /**
     * Chooses between the success and the not-enough-money messages on the purchase result screen;
     * cleared when that screen is dismissed.
     */
    boolean purchaseOk;
    static int textSpeed;
    private String pressHint;
    /**
     * A bump of 1, 2, 3, 3, 2, 1 padded with zeros; drawEndingText lifts letter i by
     * waveOffsets[waveIndex - i], so the bump passes across the four letters one frame apart.
     */
    private int[] waveOffsets;
    boolean introPlaying;
    /**
     * Starts at 6 and wraps back to 6, which with at most four letters keeps waveIndex - i at 3 or
     * more.
     */
    private int waveIndex;
    private static final String[] aboutLines = new String[]{"示例工作室版权所有", "客服电话：", "000-00000000", "邮箱：", "service@game.example", "更多详情请访问：", "www.game.example"};
    static final String[] helpLines = new String[]{"按键说明", "方向键左或数字键4-左移", "方向键右或数字键6-右移", "数字键1-左跳", "数字键3-右跳", "方向键上-向上跳", "数字5-攻击", "跳起来后按数字5可", "跳跃攻击"};
    private int helpPageCount;
    /**
     * 0 means sound on and 1 off; it also indexes the on/off labels in drawSettingsMenu.
     */
    int soundOption;
    /**
     * keyHeld follows press and release of any key; lastKey keeps the last pressed code other than
     * keyIgnored.
     */
    static boolean keyHeld;
    static int lastKey;
    /**
     * Set by up and down in the main and in-game menus and cleared by keyReleased in those two
     * scenes.
     */
    boolean upPressed;
    boolean downPressed;
    /**
     * Set by showNotify when play resumes from pause; paint then runs one battle frame and writes
     * currentScene straight to 9 without setScene, so sceneFrame and previousScene are kept, and
     * the pause frame clears the flag.
     */
    boolean resumeNeeded;

    /**
     * Fields are set before setFullScreenMode, instance is assigned before the world is created,
     * and dialog.dat is read last, once per canvas.
     */
    public GameCanvas() {
        this.introStep = 0;
        this.idleTimer = 0;
        this.weaponTier = 0;
        this.armorTier = 0;
        this.selectedItem = 0;
        this.textColor = 0xFFFFFF;
        this.dialogSpeaker = -1;
        this.sceneBusy = false;
        this.advanceRequested = false;
        this.skipFrame = false;
        this.selectedShopItem = 0;
        this.confirmPending = false;
        this.purchaseOk = false;
        this.pressHint = new String("PRESS 5");
        this.waveOffsets = new int[]{0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0};
        this.introPlaying = true;
        this.waveIndex = 6;
        this.soundOption = 0;
        this.upPressed = false;
        this.downPressed = false;
        this.resumeNeeded = false;
        this.setFullScreenMode(true);
        instance = this;
        this.world = new GameCanvas2();
        this.loadDialogs();
    }

    /**
     * Every scene change through here restarts sceneFrame at 0; callers that need another start
     * write sceneFrame afterwards, as the purchase result does with 10. The direct write to
     * currentScene in paint's battle case bypasses both updates.
     */
    public static void setScene(byte target) {
        sceneFrame = 0;
        previousScene = currentScene;
        currentScene = target;
    }

    /**
     * Shared background of the menu, settings, help, about and game-over screens: image 52 laid
     * out by TileMap at the current vertical scroll.
     */
    private void drawBackdrop(Graphics g) {
        TileMap.drawBackdrop(52, TileMap.scrollY, 1, 0);
    }

    /**
     * Scene 13 intro driven by sceneFrame 0-128: frame 0 caches images 28-30 and 96 and starts or
     * stops track 0, frames 0-2 show image 29, 3-40 grow a white line, 40-80 part two black bars,
     * 40-121 scroll the backdrop, 90-121 bring in four 44-px strips of image 30, and 121-128 open
     * bars over image 96 before the splash.
     */
    private void drawFadeScene(Graphics g) {
        if (sceneFrame == 0) {
            ImageRenderer.getCachedImage(28);
            ImageRenderer.getCachedImage(29);
            ImageRenderer.getCachedImage(30);
            ImageRenderer.getCachedImage(96);
            // Sound on plays track 0 for the intro; sound off stops whatever is playing.
            if (this.soundOption == 0) {
                this.music.play(0);
            } else {
                this.music.stop();
            }
        }
        g.setFont(smallFont);
        // From frame 40 to 80 two 480 x 110 black bars part by 2 px each per frame: at frame 40
        // the upper one ends at scrollY + 168 and the lower starts at + 166, and at frame 80 they
        // sit at + 88 and + 246. Every other frame clears the screen to black first.
        if (sceneFrame >= 40 && sceneFrame <= 80) {
            if (sceneFrame >= 40 && sceneFrame <= 80) {
                ImageRenderer.addFilledSprite((byte)1, TileMap.scrollX,
                        TileMap.scrollY + 56 - 2 * (sceneFrame - 40) + 112, 480, 110, true, ImageRenderer.ANCHOR_BOTTOM_LEFT, 0, 1001);
                ImageRenderer.addFilledSprite((byte)1, TileMap.scrollX,
                        TileMap.scrollY + 110 + 56 + 2 * (sceneFrame - 40), 480, 110, true, ImageRenderer.ANCHOR_TOP_LEFT, 0, 1001);
            }
        } else {
            this.fillScreen(g, 0);
        }
        // introStep wraps at animSeq's length of 3; nudgeX and nudgeY shift the image-29 frame
        // chosen by the same step.
        byte[] animSeq = new byte[]{0, 1, 2};
        byte[] nudgeX = new byte[]{0, -6, -8};
        byte[] nudgeY = new byte[]{0, 6, 6};
        // Skip hint anchored by its top-right corner at the screen's right edge, on layer 1000.
        ImageRenderer.addTextSprite((byte)4, "按数字5跳过动画", TileMap.scrollX + 240,
                TileMap.scrollY, Graphics.TOP | Graphics.RIGHT, 0xFFFFEE, 1000);
        // Image 29 shows only on frames 0-2, taking introStep 0, 1 and 2 in turn.
        if (sceneFrame < 3) {
            byte[][] dimData = new byte[][]{new byte[]{0, 5, 18, 18}, new byte[]{18, 1, 30, 30}, new byte[]{48, 0, 32, 32}};
            ImageRenderer.addImageBytes(29, TileMap.scrollX + nudgeX[this.introStep],
                    TileMap.scrollY + 120 + 56 + nudgeY[this.introStep], dimData[this.introStep], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 1000);
        }
        ++this.introStep;
        if (this.introStep >= animSeq.length) {
            this.introStep = 0;
        }
        int unhide;
        // From frame 3 to 40 a 1-px white line grows 8 px per frame, from 0 at frame 3 to 296 at
        // frame 40, and frameDelay is set to 10 on each of these frames.
        if (sceneFrame >= 3 && sceneFrame <= 40) {
            GameMIDlet.frameDelay = 10;
            unhide = (sceneFrame - 3) * 8;
            ImageRenderer.addFilledSprite((byte)1, TileMap.scrollX,
                    TileMap.scrollY + 107 + 56, unhide, 1, true, ImageRenderer.ANCHOR_BOTTOM_LEFT, 0xFFFFFF, 1000);
        }
        // From frame 40 to 121 the scroll moves right 5 px a frame while frameDelay is 10 and 10
        // px once it is 100, which the strip phases set from frame 90.
        if (sceneFrame >= 40 && sceneFrame < 122) {
            if (GameMIDlet.frameDelay == 100) {
                TileMap.scrollX += 10;
            } else {
                TileMap.scrollX += 5;
            }
            TileMap.drawBackdrop(28, TileMap.scrollY + 45 + 56, 5, 997);
        }
        short[] faceOffsets;
        // Strips at source x 0 and 88 rise: their top edge goes 422, 381, 302, 257 over four
        // frames, then 145, 138, 53. Strips at 44 and 132 fall: their bottom edge goes 131, 186,
        // 235, 287, then their top edge 161, 166, 172, 222, 269. Each strip shows only inside its
        // own frame window.
        if (sceneFrame >= 90 && sceneFrame < 94) {
            GameMIDlet.frameDelay = 100;
            faceOffsets = new short[]{10, 51, 130, 175};
            ImageRenderer.addImageRegion(30, TileMap.scrollX + 32, TileMap.scrollY + 112 + 320 - faceOffsets[sceneFrame - 90], 0, 0, 44, 130, ImageRenderer.ANCHOR_TOP_LEFT, (byte)0, 1000);
        }
        if (sceneFrame >= 94 && sceneFrame < 97) {
            faceOffsets = new short[]{12, 19, 104};
            ImageRenderer.addImageRegion(30, TileMap.scrollX + 32, TileMap.scrollY + 112 + 45 - faceOffsets[sceneFrame - 94], 0, 0, 44, 130, ImageRenderer.ANCHOR_TOP_LEFT, (byte)0, 1000);
        }
        if (sceneFrame >= 97 && sceneFrame < 101) {
            faceOffsets = new short[]{19, 74, 123, 175};
            ImageRenderer.addImageRegion(30, TileMap.scrollX + 44 + 32, TileMap.scrollY + 112 + faceOffsets[sceneFrame - 97], 44, 0, 44, 130, ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 1000);
        }
        if (sceneFrame >= 101 && sceneFrame < 106) {
            faceOffsets = new short[]{4, 9, 15, 65, 112};
            ImageRenderer.addImageRegion(30, TileMap.scrollX + 44 + 32, TileMap.scrollY + 112 + 45 + faceOffsets[sceneFrame - 101], 44, 0, 44, 130, ImageRenderer.ANCHOR_TOP_LEFT, (byte)0, 1000);
        }
        // The third and fourth strips repeat the first two's offsets 16 frames later, taken 88 px
        // further into image 30.
        if (sceneFrame >= 106 && sceneFrame < 110) {
            GameMIDlet.frameDelay = 100;
            faceOffsets = new short[]{10, 51, 130, 175};
            ImageRenderer.addImageRegion(30, TileMap.scrollX + 88 + 32, TileMap.scrollY + 112 + 320 - faceOffsets[sceneFrame - 106], 88, 0, 44, 130, ImageRenderer.ANCHOR_TOP_LEFT, (byte)0, 1000);
        }
        if (sceneFrame >= 110 && sceneFrame < 113) {
            faceOffsets = new short[]{12, 19, 104};
            ImageRenderer.addImageRegion(30, TileMap.scrollX + 88 + 32, TileMap.scrollY + 112 + 45 - faceOffsets[sceneFrame - 110], 88, 0, 44, 130, ImageRenderer.ANCHOR_TOP_LEFT, (byte)0, 1000);
        }
        if (sceneFrame >= 113 && sceneFrame < 117) {
            faceOffsets = new short[]{19, 74, 123, 175};
            ImageRenderer.addImageRegion(30, TileMap.scrollX + 132 + 32, TileMap.scrollY + 112 + faceOffsets[sceneFrame - 113], 132, 0, 44, 130, ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 1000);
        }
        if (sceneFrame >= 117 && sceneFrame < 122) {
            faceOffsets = new short[]{4, 9, 15, 65, 112};
            ImageRenderer.addImageRegion(30, TileMap.scrollX + 132 + 32, TileMap.scrollY + 112 + 45 + faceOffsets[sceneFrame - 117], 132, 0, 44, 130, ImageRenderer.ANCHOR_TOP_LEFT, (byte)0, 1000);
        }
        // From frame 122 image 96 sits on layer 0 under two 240 x 222 black bars on layer 1, which
        // meet at scrollY + 166 at frame 121 and move 20 px apart per frame, 140 px each by frame
        // 128.
        if (sceneFrame >= 121 && sceneFrame <= 128) {
            int shake;
            if (sceneFrame >= 122) {
                ImageRenderer.addImageSprite(96, TileMap.scrollX, TileMap.scrollY, ImageRenderer.ANCHOR_TOP_LEFT, (byte)0, 0);
            }
            shake = (sceneFrame - 121) * 20;
            ImageRenderer.addFilledSprite((byte)1, TileMap.scrollX,
                    TileMap.scrollY + 110 + 56 - shake, 240, 222, true, ImageRenderer.ANCHOR_BOTTOM_LEFT, 0, 1);
            ImageRenderer.addFilledSprite((byte)1, TileMap.scrollX,
                    TileMap.scrollY + 110 + 56 + shake, 240, 222, true, ImageRenderer.ANCHOR_TOP_LEFT, 0, 1);
        }
        // Frame 128 releases 28-30 and hands over to the splash, scene 11; setScene zeroes
        // sceneFrame there instead of the increment.
        if (sceneFrame == 128) {
            ImageRenderer.releaseImages(28);
            ImageRenderer.releaseImages(29);
            ImageRenderer.releaseImages(30);
            setScene((byte)11);
        } else {
            ++sceneFrame;
        }
    }

    /**
     * Main menu: six labels from image 54 stacked 30 px apart, with the image-53 pointer moved 30
     * px per row for sceneFrame 0-5.
     */
    private void drawMenuItems(Graphics g) {
        this.drawBackdrop(g);
        ImageRenderer.addImageSprite(53, TileMap.scrollX + 17 + 32, TileMap.scrollY + 42 + 56 + 30 * sceneFrame, ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 13);
        ImageRenderer.addImageBytes(54, TileMap.scrollX + 52 + 32, TileMap.scrollY + 45 + 56, menuRects[0], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 13);
        ImageRenderer.addImageBytes(54, TileMap.scrollX + 52 + 32, TileMap.scrollY + 45 + 30 + 56, menuRects[1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 13);
        ImageRenderer.addImageBytes(54, TileMap.scrollX + 52 + 32, TileMap.scrollY + 45 + 60 + 56, menuRects[2], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 13);
        ImageRenderer.addImageBytes(54, TileMap.scrollX + 52 + 32, TileMap.scrollY + 45 + 90 + 56, menuRects[3], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 13);
        ImageRenderer.addImageBytes(54, TileMap.scrollX + 52 + 32, TileMap.scrollY + 45 + 120 + 56, menuRects[4], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 13);
        ImageRenderer.addImageBytes(54, TileMap.scrollX + 52 + 32, TileMap.scrollY + 45 + 150 + 56, menuRects[5], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 13);
    }

    /**
     * In-game menu: five labels 30 px apart with the pointer at row sceneFrame 0-4, placed from
     * TileMap's scroll.
     */
    private void drawInGameMenu(Graphics g, int scrollX, int scrollY) {
        this.drawBackdrop(g);
        ImageRenderer.addImageSprite(53, TileMap.scrollX + 17 + 32, TileMap.scrollY + 42 + 30 * sceneFrame + 56, ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 13);
        ImageRenderer.addImageBytes(54, TileMap.scrollX + 52 + 32, TileMap.scrollY + 45 + 56, menuRects[6], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 13);
        ImageRenderer.addImageBytes(54, TileMap.scrollX + 52 + 32, TileMap.scrollY + 45 + 30 + 56, menuRects[7], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 13);
        ImageRenderer.addImageBytes(54, TileMap.scrollX + 52 + 32, TileMap.scrollY + 45 + 60 + 56, menuRects[2], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 13);
        ImageRenderer.addImageBytes(54, TileMap.scrollX + 52 + 32, TileMap.scrollY + 45 + 90 + 56, menuRects[3], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 13);
        ImageRenderer.addImageBytes(54, TileMap.scrollX + 52 + 32, TileMap.scrollY + 45 + 120 + 56, menuRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 13);
    }

    /**
     * Scene 10 shop: the panel slides in over the world for ten frames; afterwards it draws the
     * cursor, the price, either the scrolling description in browse mode 0 or the buy prompt, and
     * marks for owned gear. Descriptions are indexed by selectedItem and prices by selectedItem
     * with the leave entry skipped.
     */
    public void drawShopScene(Graphics g) {
        String[] itemDescriptions = new String[]{
                "解毒药剂：可以解除中毒状态。", "离开", "黄金利刃：用纯银制造的镰刀。锋利无比。",
                "烈焰锤：将百年岩石用烈火烧制成锤状，具有很强大的伤害。", "开天斧：同样经过烈焰的烧制，不过比巨锤经受的时间更长。传说对魔物具有更大的伤害。",
                "炎魔屠龙斧：魔龙最惧怕的武器，天神送给人类的礼物，不过制造屠龙斧需要大量的矿物和宝物。",
                "铜制铠甲：比普通盔甲的防御力高些，冒险者比较喜爱的衣服。", "狮王甲：皇家警卫队专用，防御十分出色。",
                "龙之鳞：传说用龙的鳞片一片一片拼凑而成，普通武器无法对它造成伤害。",
                "神之战衣：传说战神阿瑞斯使用的铠甲，阿瑞斯穿这这件铠甲经历过无数征战。"
        };
        String[] itemPrices = new String[]{"价格：20", "价格：350", "价格：800", "价格：2000",
                "价格：5000", "价格：150", "价格：400", "价格：800", "价格：1500"};
        if (sceneFrame == 0) {
            // The tier marks are computed once on entry: armorTier is armorLevel + 5 and weaponTier
            // is weaponKind + 1.
            armorTier = (byte)(this.world.player.armorLevel + 5);
            weaponTier = (byte)(this.world.player.weaponKind + 1);
        }
        // Ten 24-px tiles of image 35 span the 240-px width along the top.
        for (int i = 0; i < 10; ++i) {
            ImageRenderer.addImageSprite(35, TileMap.scrollX + i * 24,
                    TileMap.scrollY, ImageRenderer.ANCHOR_TOP_LEFT, (byte)0, 1099);
        }
        // The panel's bottom edge drops 20 px per frame and reaches scrollY + 200 at sceneFrame
        // 10, the spot the purchase result screen uses.
        ImageRenderer.addImageSprite(69, TileMap.scrollX + 15 + 32,
                TileMap.scrollY + sceneFrame * 20, ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 1100);
        // keyPressed ignores shop keys until sceneFrame reaches 10, so input starts when the slide
        // ends.
        if (sceneFrame < 10) {
            ++sceneFrame;
        } else {
            this.drawShopCursor();
            g.setFont(smallFont);
            if (this.selectedItem != 1) {
                // the "leave" entry has no price, so later items shift down by one
                int priceIndex = this.selectedItem < 1 ? this.selectedItem : this.selectedItem - 1;
                // For example selectedItem 6 reads itemPrices[5] and selectedItem 0 reads
                // itemPrices[0].
                ImageRenderer.addTextSprite((byte)4, itemPrices[priceIndex],
                        TileMap.scrollX + 75 + 22, TileMap.scrollY + 92, ImageRenderer.ANCHOR_BOTTOM_LEFT, 0xFFFF00, 1100);
            }
            // Mode 0 is browsing; in any other mode the description scroll is reset through the
            // world and the buy prompt is drawn instead.
            if (this.world.mode == 0) {
                ++shopTicks;
                if (shopTicks % 5 == 0) {
                    blinkOn = true;
                }
                if (blinkOn) {
                    drawScrollingText(
                            TileMap.scrollX + 26 + 32, TileMap.scrollY + 200 - 15, 5, 3,
                            itemDescriptions[this.selectedItem]);
                }
            } else {
                this.world.resetDescriptionScroll();
                if (this.selectedItem != 1) {
                    ImageRenderer.addTextSprite((byte)4, "购买",
                            TileMap.scrollX + 30 + 32, TileMap.scrollY + 200 - 17, ImageRenderer.ANCHOR_BOTTOM_LEFT, 0, 2699);
                }
                // The left button uses rect 1 when confirmYes is set and rect 0 otherwise, the
                // right button rect 2 or 3, and the image-98 pointer sits 77 or 117 px in to mark
                // the same choice.
                byte[][] dimData = new byte[][]{new byte[]{0, 0, 25, 13}, new byte[]{26, 0, 25, 13},
                        new byte[]{0, 14, 24, 13}, new byte[]{26, 14, 24, 13}};
                ImageRenderer.addImageBytes(71, TileMap.scrollX + 80 + 32,
                        TileMap.scrollY + 200 - 17, dimData[this.world.confirmYes ? 1 : 0], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 2699);
                ImageRenderer.addImageSprite(98, TileMap.scrollX + 32 + (this.world.confirmYes ? 77
                        : 117), TileMap.scrollY + 200 - 14, ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 2699);
                ImageRenderer.addImageBytes(71, TileMap.scrollX + 32 + 120,
                        TileMap.scrollY + 200 - 17, dimData[this.world.confirmYes ? 2 : 3], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 2699);
            }
            int cy;
            // On row 1, a weaponTier of 2-5 draws weaponTier - 1 marks 29 px apart, the same
            // step as the cursor's columns. For example, weaponKind 2 gives tier 3, which draws
            // marks over columns 0 and 1.
            if (this.weaponTier > 1 && this.weaponTier < 6) {
                for (cy = 0; cy <= this.weaponTier - 2; ++cy) {
                    ImageRenderer.addImageSprite(33, TileMap.scrollX + 32 + 15 + 16 + cy * 29,
                            TileMap.scrollY + 200 - 73, ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 3000);
                }
            }
            // On row 2, an armorTier of 6 or more draws armorTier - 5 marks. armorLevel 0 gives tier 5,
            // which draws none.
            if (this.armorTier > 5) {
                for (cy = 0; cy <= this.armorTier - 6; ++cy) {
                    ImageRenderer.addImageSprite(33, TileMap.scrollX + 32 + 15 + 16 + cy * 29,
                            TileMap.scrollY + 200 - 46, ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 3000);
                }
            }
        }
    }

    /**
     * This draws a window of visibleChars characters ending just before scrollPos, 20 px apart, so the
     * text moves left. scrollPos advances once every holdFrames frames, so holdFrames must be
     * non-zero. It wraps at total + visibleChars so the text fully leaves before restarting. With 10
     * characters and visibleChars 5, scrollPos runs from 0 to 14, and at scrollPos 3 characters 0-2
     * fill slots 2-4. scrollPos is static and shared by every caller.
     */
    public static void drawScrollingText(int originX, int originY, int visibleChars, int holdFrames, String text) {
        int frame = 0;
        int total = text.length();
        char[] chars = new char[total];
        char[] text2 = text.toCharArray();
        for (int i = scrollPos - visibleChars; i < scrollPos; ++i) {
            if (i >= 0 && i < total) {
                ImageRenderer.addTextSprite((byte)4, new String(new char[]{text2[i]}),
                        originX + 14 + (i - scrollPos + visibleChars) * 20, originY - 2, ImageRenderer.ANCHOR_BOTTOM_LEFT, 0, 2699);
            }
        }
        // frameCount is shared, so with holdFrames 3 the text steps on frames divisible by 3,
        // whichever frame the caller began on.
        if (frameCount % holdFrames == 0) {
            ++scrollPos;
            if (scrollPos >= total + visibleChars) {
                scrollPos = 0;
            }
        }
    }

    /**
     * Maps the world's shop cursor to a screen spot and selectedItem: row 0 has the top-left item
     * at (31, 102) and leave at (126, 86) for any column but 0; rows 1 and 2 step 29 px per column
     * at y 127 and 153 and give items col + 2 and col + 6. For example row 2, column 3 gives x 118
     * and item 9.
     */
    public void drawShopCursor() {
        if (this.world.mode == 0) {
            if (this.world.cursorRow == 0) {
                if (this.world.cursorCol == 0) {
                    cursorX = 31;
                    cursorY = 102;
                    this.selectedItem = 0;
                } else {
                    cursorX = 126;
                    cursorY = 86;
                    this.selectedItem = 1;
                }
            } else if (this.world.cursorRow == 1) {
                cursorX = 31 + 29 * this.world.cursorCol;
                cursorY = 127;
                this.selectedItem = (byte)(this.world.cursorCol + 2);
            } else if (this.world.cursorRow == 2) {
                cursorX = 31 + 29 * this.world.cursorCol;
                cursorY = 153;
                this.selectedItem = (byte)(this.world.cursorCol + 6);
            }
        } else if (this.world.mode == 1) {
        }
        // The cursor frame is rect 0 on frames divisible by 5 and rect 1 otherwise, drawn 32 px
        // right of cursorX.
        byte[][] dimData = new byte[][]{new byte[]{0, 0, 26, 24}, new byte[]{26, 0, 26, 24}};
        ImageRenderer.addImageBytes(44, TileMap.scrollX + cursorX + 32,
                TileMap.scrollY + cursorY, dimData[frameCount % 5 == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 1110);
    }

    /**
     * Paints straight onto the Graphics, so anything queued through ImageRenderer in the same
     * paint lands on top of it.
     */
    public void fillScreen(Graphics g, int fillColor) {
        g.setColor(fillColor);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * Scene 18: the four-character game-over text waves for frames 1 to 25, each letter drawn
     * twice with a 1-px offset, then play returns to scene 2 and the world clears its level.
     */
    private void drawEndingText(Graphics g) {
        // With the pre-increment, the 26th call is the one that leaves the scene.
        if (++sceneFrame <= 25) {
            g.setColor(this.textColor);
            String txt = "游戏结束";
            int originX = 20;
            for (int i = 0; i < txt.length(); ++i) {
                g.drawString(txt.substring(i, i + 1),
                        originX + i * 20 + 30, 10 - this.waveOffsets[this.waveIndex - i] + 70, 0);
                g.drawString(txt.substring(i, i + 1),
                        originX + i * 20 + 30 + 1, 10 + 1 - this.waveOffsets[this.waveIndex - i] + 70, 0);
            }
            // waveIndex advances one per frame and wraps from 19 back to 6.
            ++this.waveIndex;
            if (this.waveIndex > this.waveOffsets.length - 1) {
                this.waveIndex = 6;
            }
        } else {
            setScene((byte)2);
            this.world.clearLevel();
        }
    }

    /**
     * Runs when a conversation ends. Conversations 0, 1 and 3 unfreeze the player and put the
     * world's current NPC into state 78; conversation 2 caches images 71, 44, 98 and 69 for the
     * shop, sets frameDelay to 100 and opens scene 10. Any other index only closes the dialog.
     */
    public void handleSelect() {
        dialogOpen = false;
        switch (dialogIndex) {
            case 0:
            case 1: {
                this.world.player.frozen = false;
                this.world.enemies[this.world.npcIndex].setState((byte)78);
                break;
            }
            case 2: {
                ImageRenderer.getCachedImage(71);
                ImageRenderer.getCachedImage(44);
                ImageRenderer.getCachedImage(98);
                ImageRenderer.getCachedImage(69);
                GameMIDlet.frameDelay = 100;
                setScene((byte)10);
                break;
            }
            case 3: {
                this.world.enemies[this.world.npcIndex].setState((byte)78);
                this.world.player.frozen = false;
            }
        }
    }

    /**
     * A 130 x 50 border colour with a 128 x 48 dark fill inset by 1 px, both on layer 1099 so the
     * text on 1103 draws above them.
     */
    public static void drawDialogFrame(Graphics g, int sx, int sy, int speaker) {
        ImageRenderer.addFilledSprite((byte)1, sx, sy, 130, 50, true, ImageRenderer.ANCHOR_TOP_LEFT, 0x5EC2FF, 1099);
        ImageRenderer.addFilledSprite((byte)1, sx + 1, sy + 1, 128, 48, true, ImageRenderer.ANCHOR_TOP_LEFT, 0x1864, 1099);
    }

    /**
     * Reads the conversations from the dialog.dat resource: a count as a big-endian short, then
     * per conversation a line count byte, and per line a speaker byte, a short byte length and
     * that many UTF-8 bytes.
     */
    public void loadDialogs() {
        InputStream raw = this.getClass().getResourceAsStream("dialog.dat");
        DataInputStream in = new DataInputStream(raw);
        dialogSpeakers = null;
        this.dialogTexts = (String[][])null;
        // Any failure is printed and swallowed. A missing resource makes the first read throw and
        // leaves both arrays null; a failure midway leaves the slots not yet read null.
        try {
            short entryCount = in.readShort();
            dialogSpeakers = new byte[entryCount][];
            this.dialogTexts = new String[entryCount][];
            for (int e = 0; e < entryCount; ++e) {
                int lineCount = TileMap.toUnsigned(in.readByte());
                dialogSpeakers[e] = new byte[lineCount];
                this.dialogTexts[e] = new String[lineCount];
                for (int l = 0; l < lineCount; ++l) {
                    dialogSpeakers[e][l] = in.readByte();
                    byte[] textBuf = new byte[in.readShort()];
                    in.readFully(textBuf);
                    this.dialogTexts[e][l] = new String(textBuf, "UTF-8");
                }
            }
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies any pending advance, then draws the current line of the current conversation two
     * wrapped lines at a time, revealing one character every second call. An advance on the last
     * page of the last line ends the conversation through handleSelect; on the last page of an
     * earlier line it moves to the next line.
     */
    public void drawDialogBox(Graphics g, int cx, int cy) {
        if (this.advanceRequested) {
            if (dialogEnd) {
                dialogDone = true;
                this.skipFrame = true;
                this.sceneBusy = true;
                dialogEnd = false;
                this.advanceRequested = false;
                this.handleSelect();
                return;
            }
            // A page turn moves to the next line and restarts its reveal at 0; otherwise the box
            // moves down two wrapped lines and sets the reveal to their start, so the new page
            // begins empty and fills in again.
            if (pageTurn) {
                ++dialogEntry;
                linePage = 0;
                revealTick = (byte)(revealCount = 0);
                pageTurn = false;
            } else {
                linePage = (byte)(linePage + 2);
                revealCount = linePage * charsPerLine;
            }
            this.advanceRequested = false;
        }
        // Skips drawing for one call after a conversation ends.
        if (this.skipFrame) {
            this.skipFrame = false;
            return;
        }
        this.dialogSpeaker = dialogSpeakers[dialogIndex][dialogEntry];
        GameCanvas.drawDialogFrame(g, cx, cy, this.dialogSpeaker);
        Font font = smallFont;
        int totalChars = this.dialogTexts[dialogIndex][dialogEntry].length();
        int maxChars = font.charWidth('\u5b57') * charsPerLine;
        g.setFont(font);
        byte line = linePage;
        // reveal one more character every second frame, up to the two visible lines
        if (revealCount < (linePage + 2) * charsPerLine && revealCount < totalChars) {
            // revealTick alternates 1, 0, 1 and so on, so revealCount rises on every second call;
            // the first page of a 14-character line takes 24 calls to show its 12 characters.
            ++revealTick;
            if (revealTick >= 2) {
                revealTick = 0;
            }
            if (revealTick % 2 == 1) {
                ++revealCount;
            }
        }
        for (int visible = 0; visible < 2; ++visible) {
            // The last-line flag is raised as soon as the loop reaches that line, before its
            // characters are revealed, so an advance on that page moves on even while text is
            // still appearing.
            if (line >= (totalChars + charsPerLine - 1) / charsPerLine - 1) {
                if (dialogEntry < this.dialogTexts[dialogIndex].length - 1) {
                    pageTurn = true;
                } else {
                    dialogEnd = true;
                }
            }
            // A line the reveal has not reached yet is left off, and so is any line after it.
            if (revealCount < line * charsPerLine) break;
            g.setFont(smallFont);
            String slice = this.dialogTexts[dialogIndex][dialogEntry].substring(line * charsPerLine,
                    Math.min((line + 1) * charsPerLine, revealCount));
            ImageRenderer.addTextSprite((byte)4, slice, cx + 10, cy + 18 * visible + 3, ImageRenderer.ANCHOR_TOP_LEFT, 0xFFFFFF, 1103);
            ++line;
        }
    }

    /**
     * Scene 11: image 96 on black, with image 97 hidden on frames divisible by 3 so it blinks; any
     * key leaves it for the main menu.
     */
    public final void drawSplash(Graphics g) {
        this.fillScreen(g, 0);
        ImageRenderer.addImageSprite(96, TileMap.scrollX, TileMap.scrollY, ImageRenderer.ANCHOR_TOP_LEFT, (byte)0, 100);
        g.setFont(largeFont);
        if (frameCount % 3 != 0) {
            ImageRenderer.addImageSprite(97, TileMap.scrollX + 120, TileMap.scrollY + 180 + 112, Graphics.HCENTER | Graphics.TOP, (byte)0, 101);
        }
        ++sceneFrame;
    }

    /**
     * Logo scenes -3, -2 and -1 show images 55, 70 and 11 centred on white for 14 frames; the 15th
     * call feeds key0 to keyPressed, which advances just as a real key would, so any key also
     * skips early.
     */
    private void drawLogoFrame(Graphics g, int idx) {
        Image logoImage = null;
        switch (idx) {
            case -3: {
                logoImage = ImageRenderer.getCachedImage(55);
                break;
            }
            case -2: {
                logoImage = ImageRenderer.getCachedImage(70);
                break;
            }
            case -1: {
                logoImage = ImageRenderer.getCachedImage(11);
            }
        }
        if (++sceneFrame < 15) {
            this.fillScreen(g, 0xFFFFFF);
            g.drawImage(logoImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            this.keyPressed(48);
        }
    }

    /**
     * Scene 20: the shop panel fixed at its slid-in spot, the owned-gear marks and a scrolling
     * message picked by purchaseOk; any key returns to browsing.
     */
    public void drawPurchaseResult() {
        String msg;
        for (int i = 0; i < 10; ++i) {
            ImageRenderer.addImageSprite(35, TileMap.scrollX + i * 24,
                    TileMap.scrollY, ImageRenderer.ANCHOR_TOP_LEFT, (byte)0, 1099);
        }
        ImageRenderer.addImageSprite(69, TileMap.scrollX + 15 + 32,
                TileMap.scrollY + 200, ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 1100);
        int cy;
        if (this.weaponTier > 1 && this.weaponTier < 6) {
            for (cy = 0; cy <= this.weaponTier - 2; ++cy) {
                ImageRenderer.addImageSprite(33, TileMap.scrollX + 15 + 16 + cy * 29 + 32,
                        TileMap.scrollY + 200 - 73, ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 3000);
            }
        }
        if (this.armorTier > 5) {
            for (cy = 0; cy <= this.armorTier - 6; ++cy) {
                ImageRenderer.addImageSprite(33, TileMap.scrollX + 15 + 16 + cy * 29 + 32,
                        TileMap.scrollY + 200 - 46, ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 3000);
            }
        }
        if (!this.purchaseOk) {
            msg = "对不起，您的余额不足!";
        } else {
            msg = "购买成功";
        }
        GameCanvas.drawScrollingText(TileMap.scrollX + 16 + 32, TileMap.scrollY + 200 - 15, 5, 3, msg);
    }

    /**
     * Each frame raises frameCount, resets the font, lets the current scene draw or queue sprites,
     * then flushes the sprite queue; an open dialog queues its sprites after that flush.
     */
    protected void paint(Graphics g) {
        ++frameCount;
        g.setFont(largeFont);
        switch (currentScene) {
            case -3: {
                this.drawLogoFrame(g, -3);
                break;
            }
            case -2: {
                this.drawLogoFrame(g, -2);
                break;
            }
            case -1: {
                this.drawLogoFrame(g, -1);
                break;
            }
            case 1: {
                this.drawLoadingScene(g);
                break;
            }
            case 2: {
                this.fillScreen(g, 0);
                this.drawMenuItems(g);
                // Held at 0 on every main menu frame, so a game started from here begins at level
                // 0.
                GameCanvas2.level = 0;
                break;
            }
            case 3: {
                this.drawInGameMenu(g, TileMap.scrollX, TileMap.scrollY);
                break;
            }
            case 4: {
                this.fillScreen(g, 0);
                this.drawSettingsMenu(g);
                break;
            }
            case 5: {
                this.fillScreen(g, 0);
                this.drawHelpScreen(g);
                break;
            }
            case 6: {
                this.fillScreen(g, 0);
                this.drawAboutScreen(g);
                break;
            }
            case 7: {
                // The battle scene ticks the world before painting it.
                this.world.tick();
                this.world.paintScene(g);
                // Sends the game back to pause after the single battle frame that showNotify's
                // repaint runs.
                if (this.resumeNeeded) {
                    currentScene = 9;
                }
                break;
            }
            case 8: {
                this.fillScreen(g, 0);
                this.drawGameOverMenu(g);
                break;
            }
            case 9: {
                // The pause scene draws only the centred text, with no fill.
                g.setColor(0xFFFFFF);
                g.drawString("暂停", 120, 160, Graphics.TOP | Graphics.HCENTER);
                this.resumeNeeded = false;
                break;
            }
            case 10: {
                this.world.paintScene(g);
                this.drawShopScene(g);
                break;
            }
            case 11: {
                this.drawSplash(g);
                break;
            }
            case 13: {
                this.drawFadeScene(g);
                break;
            }
            case 14: {
                this.world.paintScene(g);
                this.drawTransition(g);
                break;
            }
            case 15: {
                this.drawLevelExit(g);
                break;
            }
            case 16: {
                this.updateWalkIn(g);
                break;
            }
            case 18: {
                this.fillScreen(g, 0);
                this.drawEndingText(g);
                break;
            }
            case 20: {
                this.world.paintScene(g);
                this.drawPurchaseResult();
                break;
            }
            case 21: {
                this.runRespawnWipe();
                break;
            }
            case 22: {
                this.runOutro();
            }
        }
        // Runs after every scene and flushes what the scene queued.
        this.drawEntry(g);
        if (dialogOpen) {
            // The box sits 80 px right of and 60 px below the scroll origin.
            this.drawDialogBox(g, TileMap.scrollX + 80, TileMap.scrollY + 60);
        }
    }

    /**
     * Scene 16 holds the player in state 21 until its pauseTicks, counted up here each frame,
     * passes 25. It then switches to play, unfreezes the game, starts the level track and sets
     * state 9. The game updates on every frame of this scene.
     */
    private void updateWalkIn(Graphics g) {
        // Only levels 0-7 run the hold; any other level goes straight to the player update.
        switch (GameCanvas2.level) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7: {
                this.world.player.moved = false;
                if (this.world.player.state != 21) {
                    this.world.player.setState((byte)21);
                }
                this.world.player.pauseTicks++;
                if (this.world.player.pauseTicks > 25) {
                    GameCanvas.setScene((byte)7);
                    this.world.player.frozen = false;
                    // Tracks follow the level pairs 0/4, 1/5, 2/6 and 3/7 giving 3, 4, 5 and 6,
                    // the same mapping the settings, pause and resume paths use.
                    if (this.soundOption == 0) {
                        switch (GameCanvas2.level) {
                            case 0:
                            case 4: {
                                this.music.play(3);
                                break;
                            }
                            case 1:
                            case 5: {
                                this.music.play(4);
                                break;
                            }
                            case 2:
                            case 6: {
                                this.music.play(5);
                                break;
                            }
                            case 3:
                            case 7: {
                                this.music.play(6);
                                break;
                            }
                        }
                    } else {
                        this.music.stop();
                    }
                    this.world.player.setState((byte)9);
                    break;
                }
                break;
            }
        }
        // The player updates on every frame of the scene, including the one that switches to play.
        this.world.player.update();
        // Once the player is not respawning the scroll is placed: in a bonus stage level 0 goes to
        // x 3253 and level 3 to 1166, levels 4-7 go to 0, and levels 1 and 2 keep their scroll;
        // outside a bonus stage x is always 0. The vertical scroll is kept.
        if (!this.world.player.respawning) {
            if (this.world.player.bonusStage) {
                if (GameCanvas2.level != 6) {
                    if (GameCanvas2.level != 4) {
                        if (GameCanvas2.level != 5) {
                            if (GameCanvas2.level != 7) {
                                if (GameCanvas2.level == 0) {
                                    TileMap.setScroll(3253, TileMap.scrollY);
                                }
                                if (GameCanvas2.level == 3) {
                                    TileMap.setScroll(1166, TileMap.scrollY);
                                }
                            } else {
                                TileMap.setScroll(0, TileMap.scrollY);
                            }
                        } else {
                            TileMap.setScroll(0, TileMap.scrollY);
                        }
                    } else {
                        TileMap.setScroll(0, TileMap.scrollY);
                    }
                } else {
                    TileMap.setScroll(0, TileMap.scrollY);
                }
            } else {
                TileMap.setScroll(0, TileMap.scrollY);
            }
        }
        this.world.paintScene(g);
    }

    /**
     * Game-over menu: three labels 50 px apart with the pointer moved 50 px per row for sceneFrame
     * 0-2.
     */
    private void drawGameOverMenu(Graphics g) {
        this.drawBackdrop(g);
        ImageRenderer.addImageSprite(53, TileMap.scrollX + 17 + 32, TileMap.scrollY + 42 + 50 * sceneFrame + 56, ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 13);
        ImageRenderer.addImageBytes(54, TileMap.scrollX + 52 + 32, TileMap.scrollY + 45 + 56, menuRects[6], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 13);
        ImageRenderer.addImageBytes(54, TileMap.scrollX + 52 + 32, TileMap.scrollY + 45 + 50 + 56, menuRects[3], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 13);
        ImageRenderer.addImageBytes(54, TileMap.scrollX + 52 + 32, TileMap.scrollY + 45 + 100 + 56, menuRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 13);
    }

    /**
     * Scene 1 is a 13-frame loading screen. It caches the level's background (47 for levels 0 and
     * 4, 48 for 1 and 5, 49 for the rest) plus 46, and passes each frame number to
     * world.loadLevelStep. At frame 12 it releases those images and moves to scene 14.
     */
    private void drawLoadingScene(Graphics g) {
        // Music is stopped on every loading frame.
        this.music.stop();
        if (sceneFrame == 0) {
            switch (GameCanvas2.level) {
                case 0:
                case 4: {
                    ImageRenderer.getCachedImage(47);
                    break;
                }
                case 1:
                case 5: {
                    ImageRenderer.getCachedImage(48);
                    break;
                }
                case 2:
                case 3:
                case 6:
                case 7: {
                    ImageRenderer.getCachedImage(49);
                    break;
                }
            }
            ImageRenderer.getCachedImage(46);
        }
        this.fillScreen(g, 0);
        // The world gets one load step per frame, 0 through 12, including the frame that leaves.
        this.world.loadLevelStep(sceneFrame);
        // Frames 0-11 draw the level background chosen by the same level mapping as the cache,
        // plus progress pieces cut from image 46.
        if (sceneFrame <= 11) {
            if (GameCanvas2.level != 0) {
                if (GameCanvas2.level == 4) {
                    ImageRenderer.addImageSprite(47, TileMap.scrollX, TileMap.scrollY, ImageRenderer.ANCHOR_TOP_LEFT, (byte)0, 10);
                }
            } else {
                ImageRenderer.addImageSprite(47, TileMap.scrollX, TileMap.scrollY, ImageRenderer.ANCHOR_TOP_LEFT, (byte)0, 10);
            }
            if (GameCanvas2.level != 1) {
                if (GameCanvas2.level == 5) {
                    ImageRenderer.addImageSprite(48, TileMap.scrollX, TileMap.scrollY, ImageRenderer.ANCHOR_TOP_LEFT, (byte)0, 10);
                }
            } else {
                ImageRenderer.addImageSprite(48, TileMap.scrollX, TileMap.scrollY, ImageRenderer.ANCHOR_TOP_LEFT, (byte)0, 10);
            }
            if (GameCanvas2.level != 2) {
                if (GameCanvas2.level != 6) {
                    if (GameCanvas2.level != 3) {
                        if (GameCanvas2.level == 7) {
                            ImageRenderer.addImageSprite(49, TileMap.scrollX, TileMap.scrollY, ImageRenderer.ANCHOR_TOP_LEFT, (byte)0, 10);
                        }
                    } else {
                        ImageRenderer.addImageSprite(49, TileMap.scrollX, TileMap.scrollY, ImageRenderer.ANCHOR_TOP_LEFT, (byte)0, 10);
                    }
                } else {
                    ImageRenderer.addImageSprite(49, TileMap.scrollX, TileMap.scrollY, ImageRenderer.ANCHOR_TOP_LEFT, (byte)0, 10);
                }
            } else {
                ImageRenderer.addImageSprite(49, TileMap.scrollX, TileMap.scrollY, ImageRenderer.ANCHOR_TOP_LEFT, (byte)0, 10);
            }
            byte[][] skyDims = new byte[][]{new byte[]{0, 34, 73, 15}, new byte[]{0, 25, 65, 9}, new byte[]{0, 7, 53, 18},
                    new byte[]{54, 0, 23, 25}};
            ImageRenderer.addImageBytes(46, TileMap.scrollX + 16 + 32, TileMap.scrollY + 173 + 112, skyDims[0], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 11);
            ImageRenderer.addImageBytes(46, TileMap.scrollX + 89 + 32, TileMap.scrollY + 173 + 112, skyDims[0], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)1, 11);
            // The first bar widens 13 px per frame, from 0 at frame 0 to 143 at frame 11; the
            // second stays 0 until frame 5, then grows to 65 by frame 10 and holds there.
            ImageRenderer.addImageRegion(46, TileMap.scrollX + 19 + 32, TileMap.scrollY + 170 + 112, 0, 25, sceneFrame * 13, 9, ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 12);
            ImageRenderer.addImageRegion(46, TileMap.scrollX + 84 + 32, TileMap.scrollY + 170 + 112, 0, 25,
                    sceneFrame < 5 ? 0 : (sceneFrame < 11 ? (sceneFrame - 5) * 13 : 65), 9, ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)1, 12);
            ImageRenderer.addImageBytes(46, TileMap.scrollX + 59 + 32, TileMap.scrollY + 141 + 112, skyDims[2], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)0, 12);
            // The image-46 piece moves 13 px right per frame, reaching 130 at frame 10 and staying
            // there.
            ImageRenderer.addImageBytes(46, TileMap.scrollX + 14 + 32 + (sceneFrame < 11 ? sceneFrame * 13 : 130),
                    TileMap.scrollY + 178 + 112, skyDims[3], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte)1, 12);
        }
        // At frame 12 the scene moves to 14 and releases image 46 and the level's background;
        // earlier frames only advance sceneFrame.
        if (sceneFrame == 12) {
            setScene((byte)14);
            ImageRenderer.releaseImages(46);
            switch (GameCanvas2.level) {
                case 0:
                case 4: {
                    ImageRenderer.releaseImages(47);
                    break;
                }
                case 1:
                case 5: {
                    ImageRenderer.releaseImages(48);
                    break;
                }
                case 2:
                case 3:
                case 6:
                case 7: {
                    ImageRenderer.releaseImages(49);
                }
            }
        } else {
            ++sceneFrame;
        }
    }

    /**
     * Scene 21: the scroll is zeroed and music stopped each frame. Four 500 x 500 rect sprites
     * centred on the screen centre (scrollX + 120, scrollY + 160) take angles 0, 90, 180 and 270
     * with an extent of (sceneFrame + 1) * 9, which reaches 90 at frame 9, so the four together
     * cover 360. After ten frames it goes to loading, scene 1.
     */
    public void runRespawnWipe() {
        this.music.stop();
        TileMap.setScroll(0, 0);
        if (sceneFrame < 10) {
            for (int i = 0; i < 4; ++i) {
                int sx = TileMap.scrollX - 250 + 120;
                ImageRenderer.addRectSprite((byte)2, sx, TileMap.scrollY - 250 + 160, 500, 500, 90 * i, (sceneFrame + 1) * 9, true, ImageRenderer.ANCHOR_TOP_LEFT, 0, 3000);
            }
            ++sceneFrame;
        } else {
            GameCanvas.setScene((byte)1);
        }
    }

    /**
     * This is the same as runRespawnWipe with the pieces shrinking from 90 down to 9.
     */
    public void runOutro() {
        // Unlike runRespawnWipe, this leaves the scroll and the music as they are.
        if (sceneFrame < 10) {
            for (int i = 0; i < 4; ++i) {
                int sx = TileMap.scrollX - 250 + 120;
                ImageRenderer.addRectSprite((byte)2, sx, TileMap.scrollY - 250 + 160, 500, 500, 90 * i, (10 - sceneFrame) * 9, true, ImageRenderer.ANCHOR_TOP_LEFT, 0, 3000);
            }
            ++sceneFrame;
        } else {
            GameCanvas.setScene((byte)1);
        }
    }

    /**
     * Scene 15, also reached from anywhere by the * key: the same closing wipe for ten frames,
     * then play is routed by the world's state.
     */
    private void drawLevelExit(Graphics g) {
        this.music.stop();
        TileMap.setScroll(0, 0);
        if (sceneFrame < 10) {
            for (int i = 0; i < 4; ++i) {
                int sx = TileMap.scrollX - 250 + 120;
                ImageRenderer.addRectSprite((byte)2, sx, TileMap.scrollY - 250 + 160, 500, 500, 90 * i, (sceneFrame + 1) * 9, true, ImageRenderer.ANCHOR_TOP_LEFT, 0, 3000);
            }
        } else {
            // Level 3 with levelCleared set goes to the end text, scene 18, and clears the flag.
            if (GameCanvas2.level == 3 && this.world.levelCleared) {
                GameCanvas.setScene((byte)18);
                this.world.levelCleared = false;
            } else {
                // Zero health goes to the game-over menu, scene 8, playing track 2 when sound is
                // on.
                if (this.world.player.health == 0) {
                    if (this.soundOption == 0) {
                        this.music.play(2);
                    } else {
                        this.music.stop();
                    }
                    this.idleTimer = 0;
                    this.world.player.respawning = false;
                    this.world.player.bonusStage = false;
                    GameCanvas.setScene((byte)8);
                    return;
                } else {
                    // Otherwise the next level loads: levels 0-3 step up by one and 4-7 step back
                    // by 4, so 3 goes to 4 and 5 goes to 1; in a bonus stage the level stays the
                    // same and is reloaded.
                    if (GameCanvas2.level == 0 || GameCanvas2.level == 1 || GameCanvas2.level == 2 || GameCanvas2.level == 3) {
                        if (!this.world.player.bonusStage) {
                            ++GameCanvas2.level;
                        }
                        GameCanvas.setScene((byte)1);
                        return;
                    } else {
                        if (!this.world.player.bonusStage) {
                            GameCanvas2.level -= 4;
                        }
                        GameCanvas.setScene((byte)1);
                        return;
                    }
                }
            }
        }
        ++sceneFrame;
    }

    /**
     * Scene 14: the pieces shrink from 90 to 9 over the painted world, then the walk-in, scene 16,
     * starts.
     */
    private void drawTransition(Graphics g) {
        if (sceneFrame < 10) {
            for (int i = 0; i < 4; ++i) {
                int sx = TileMap.scrollX - 250 + 120;
                ImageRenderer.addRectSprite((byte)2, sx, TileMap.scrollY - 250 + 160, 500, 500, 90 * i, (10 - sceneFrame) * 9, true, ImageRenderer.ANCHOR_TOP_LEFT, 0, 3000);
            }
        } else {
            GameCanvas.setScene((byte)16);
        }
        ++sceneFrame;
    }

    private void drawAboutScreen(Graphics g) {
        this.drawBackdrop(g);
        ImageRenderer.addTextSprite((byte)4, "关      于",
                TileMap.scrollX + 120, TileMap.scrollY + 60, Graphics.TOP | Graphics.HCENTER, 0xFFFF88, 1);
        g.setFont(smallFont);
        for (int i = 0; i < aboutLines.length; ++i) {
            ImageRenderer.addTextSprite((byte)4, aboutLines[i],
                    TileMap.scrollX + 120, TileMap.scrollY + 80 + i * 20, Graphics.TOP | Graphics.HCENTER, 0xFFFF88, 1);
        }
    }

    private void drawHelpScreen(Graphics g) {
        this.drawBackdrop(g);
        // helpPageCount comes to (9 - 1) / 6 + 1 = 2.
        int linesPerPage = 6;
        this.helpPageCount = (helpLines.length - 1) / linesPerPage + 1;
        // An out-of-range page wraps: -1 gives (-1 + 2) % 2 = 1, the last page.
        if (sceneFrame >= this.helpPageCount || sceneFrame < 0) {
            sceneFrame = (sceneFrame + this.helpPageCount) % this.helpPageCount;
        }
        int startIdx = sceneFrame * linesPerPage;
        g.setFont(smallFont);
        ImageRenderer.addTextSprite((byte)4, "游戏帮助", TileMap.scrollX + 121,
                TileMap.scrollY + 60 + 56, Graphics.HCENTER | Graphics.TOP, 0xFFFF88, 111);
        for (int i = 0; i < linesPerPage && startIdx + i < helpLines.length; ++i) {
            ImageRenderer.addTextSprite((byte)4, helpLines[startIdx + i], TileMap.scrollX + 120, TileMap.scrollY + 85 + i * 20 + 56, Graphics.HCENTER | Graphics.TOP, 0xFFFF88, 111);
        }
        // << shows on every page but the first and >> on every page but the last, either side of x
        // 120.
        if (sceneFrame != 0) {
            ImageRenderer.addTextSprite((byte)4, "<<", TileMap.scrollX + 119, TileMap.scrollY + 204 + 56,
                    Graphics.RIGHT | Graphics.TOP, 0xFFFF88, 111);
        }
        if (sceneFrame != this.helpPageCount - 1) {
            ImageRenderer.addTextSprite((byte)4, ">>", TileMap.scrollX + 121, TileMap.scrollY + 204 + 56,
                    ImageRenderer.ANCHOR_TOP_LEFT, 0xFFFF88, 111);
        }
    }

    /**
     * One setting, sound, with its on or off label taken from soundOption.
     */
    private void drawSettingsMenu(Graphics g) {
        this.drawBackdrop(g);
        ImageRenderer.addTextSprite((byte)4, "游戏设置", TileMap.scrollX + 121,
                TileMap.scrollY + 60 + 56, Graphics.HCENTER | Graphics.TOP, 0xFFFF88, 1);
        String[] labels = new String[]{"声音"};
        String[] values = new String[]{"开", "关"};
        for (int i = 0; i < labels.length; ++i) {
            ImageRenderer.addTextSprite((byte)4, labels[i],
                    TileMap.scrollX + 70 + 32, TileMap.scrollY + 56 + 120 + 30 * i, Graphics.TOP | Graphics.HCENTER, 0xFFFF88, 1);
            ImageRenderer.addTextSprite((byte)4, values[this.soundOption],
                    TileMap.scrollX + 110 + 32, TileMap.scrollY + 56 + 120 + 30 * i, Graphics.TOP | Graphics.HCENTER, 0xFFFF88, 1);
        }
    }

    /**
     * Routes a key by scene. An open dialog takes the key first, then * jumps to the level exit,
     * then the current scene's case acts; most cases change scene through setScene and use
     * sceneFrame as the menu row.
     */
    public void keyPressed(int key) {
        keyHeld = true;
        if (key == keyIgnored) {
            return;
        }
        lastKey = key;
        // While a dialog is open, fire and 5 resume play if paused and otherwise request the next
        // page; all other keys are dropped.
        if (dialogOpen) {
            switch (key) {
                case keyFire:
                case key5: {
                    if (currentScene == 9) {
                        GameCanvas.setScene((byte)7);
                        break;
                    }
                    this.advanceRequested = true;
                }
            }
            return;
        }
        // Key 42 is '*', KEY_STAR in MIDP. After the jump currentScene is 15, which has no case
        // below, so nothing else runs for this key.
        switch (key) {
            case 42: {
                GameCanvas.setScene((byte)15);
            }
        }
        switch (currentScene) {
            // Any key steps through the logos; leaving the last one releases image 11 and starts
            // the intro fade.
            case -3: {
                GameCanvas.setScene((byte)-2);
                break;
            }
            case -2: {
                GameCanvas.setScene((byte)-1);
                break;
            }
            case -1: {
                ImageRenderer.releaseImages(11);
                GameCanvas.setScene((byte)13);
                break;
            }
            // Shop keys reach the world only after the panel has slid in.
            case 10: {
                if (sceneFrame < 10) break;
                this.world.processKey(key);
                break;
            }
            case 13: {
                switch (key) {
                    // Key 5 skips the intro fade. Like the fade's own end at frame 128, it releases
                    // 28-30 but keeps 96, which the splash draws next, resets the scroll and goes
                    // to the splash. The frame delay is left at 100, as it is at the fade's end.
                    case key5: {
                        GameMIDlet.frameDelay = 100;
                        this.confirmPending = false;
                        ImageRenderer.releaseImages(28);
                        ImageRenderer.releaseImages(29);
                        ImageRenderer.releaseImages(30);
                        TileMap.setScroll(0, 0);
                        GameCanvas.setScene((byte)11);
                    }
                }
                break;
            }
            // Main menu rows: 0 resets the player and loads, 1 also calls loadGame, 2 opens
            // settings, 3 help, 4 scene 6 and 5 quits. Both loading rows reset images and release
            // the menu images 52-54.
            case 2: {
                switch (key) {
                    case keySoftLeft:
                    case keyFire: {
                        switch (sceneFrame) {
                            case 0: {
                                ImageRenderer.resetAllImages();
                                this.world.resetPlayer();
                                ImageRenderer.releaseImages(52);
                                ImageRenderer.releaseImages(53);
                                ImageRenderer.releaseImages(54);
                                GameCanvas.setScene((byte)1);
                                sceneFrame = 0;
                                break;
                            }
                            case 1: {
                                this.world.resetPlayer();
                                this.world.loadGame();
                                ImageRenderer.resetAllImages();
                                GameCanvas.setScene((byte)1);
                                ImageRenderer.releaseImages(52);
                                ImageRenderer.releaseImages(53);
                                ImageRenderer.releaseImages(54);
                                break;
                            }
                            case 2: {
                                GameCanvas.setScene((byte)4);
                                break;
                            }
                            case 3: {
                                GameCanvas.setScene((byte)5);
                                sceneFrame = 0;
                                break;
                            }
                            case 4: {
                                GameCanvas.setScene((byte)6);
                                break;
                            }
                            case 5: {
                                // GameMIDlet.quit runs before the music is closed.
                                GameMIDlet.quit();
                                this.music.close();
                                break;
                            }
                        }
                        break;
                    }
                    // Up and down wrap between rows 0 and 5.
                    case keyDown: {
                        this.downPressed = true;
                        if (sceneFrame < 5) {
                            ++sceneFrame;
                            break;
                        }
                        sceneFrame = 0;
                        break;
                    }
                    case keyUp: {
                        this.upPressed = true;
                        if (sceneFrame > 0) {
                            --sceneFrame;
                            break;
                        }
                        sceneFrame = 5;
                    }
                }
                break;
            }
            case 3: {
                switch (key) {
                    case keySoftLeft:
                    case keyFire: {
                        // In-game menu rows: 0 resumes, 1 resumes and saves, 2 opens settings, 3
                        // help, 4 returns to the main menu with the scroll zeroed; up and down
                        // wrap over 0-4.
                        switch (sceneFrame) {
                            case 0: {
                                GameCanvas.setScene((byte)7);
                                break;
                            }
                            case 1: {
                                GameCanvas.setScene((byte)7);
                                // setScene comes first, so play resumes even if saveGame throws.
                                try {
                                    this.world.saveGame();
                                } catch (Exception e) {
                                    // a failed save is ignored and play continues
                                }
                                sceneFrame = 0;
                                break;
                            }
                            case 2: {
                                GameCanvas.setScene((byte)4);
                                sceneFrame = 0;
                                break;
                            }
                            case 3: {
                                GameCanvas.setScene((byte)5);
                                sceneFrame = 0;
                                break;
                            }
                            case 4: {
                                GameCanvas.setScene((byte)2);
                                TileMap.setScroll(0, 0);
                            }
                        }
                        break;
                    }
                    case keyDown: {
                        this.downPressed = true;
                        if (sceneFrame < 4) {
                            ++sceneFrame;
                            break;
                        }
                        sceneFrame = 0;
                        break;
                    }
                    case keyUp: {
                        this.upPressed = true;
                        if (sceneFrame > 0) {
                            --sceneFrame;
                            break;
                        }
                        sceneFrame = 4;
                    }
                }
                break;
            }
            // Help: the close keys return to previousScene; left and right move between pages
            // without wrapping.
            case 5: {
                switch (key) {
                    case keySoftRight:
                    case keySoftLeft:
                    case keyFire: {
                        sceneFrame = 0;
                        GameCanvas.setScene(previousScene);
                        break;
                    }
                    case keyRight: {
                        if (sceneFrame >= this.helpPageCount - 1) break;
                        ++sceneFrame;
                        break;
                    }
                    case keyLeft: {
                        if (sceneFrame <= 0) break;
                        --sceneFrame;
                    }
                }
                break;
            }
            case 6: {
                switch (key) {
                    case keySoftRight:
                    case keySoftLeft:
                    case keyFire: {
                        GameCanvas.setScene(previousScene);
                    }
                }
                break;
            }
            // Settings: right turns sound off, left turns it on and starts the current level's
            // track at once; on the main menu level is 0, so that is track 3.
            case 4: {
                switch (key) {
                    case keySoftRight:
                    case keySoftLeft:
                    case keyFire: {
                        GameCanvas.setScene(previousScene);
                        break;
                    }
                    case keyRight: {
                        this.soundOption = 1;
                        this.music.stop();
                        break;
                    }
                    case keyLeft: {
                        this.soundOption = 0;
                        if (this.soundOption == 0) {
                            switch (GameCanvas2.level) {
                                case 0:
                                case 4: {
                                    this.music.play(3);
                                    break;
                                }
                                case 1:
                                case 5: {
                                    this.music.play(4);
                                    break;
                                }
                                case 2:
                                case 6: {
                                    this.music.play(5);
                                    break;
                                }
                                case 3:
                                case 7: {
                                    this.music.play(6);
                                    break;
                                }
                            }
                            break;
                        } else {
                            this.music.stop();
                        }
                    }
                }
                break;
            }
            // The key reaches the world before the soft keys open the in-game menu or pause.
            case 7: {
                this.world.onKey(key);
                switch (key) {
                    case keySoftLeft: {
                        GameCanvas.setScene((byte)3);
                        this.idleTimer = 0;
                        break;
                    }
                    case keySoftRight: {
                        GameCanvas.setScene((byte)9);
                        this.music.stop();
                    }
                }
                break;
            }
            // Game-over rows: 0 restores three lives and reloads the level, 1 opens help, 2
            // returns to the main menu with levelCleared cleared; up and down wrap over 0-2.
            case 8: {
                switch (key) {
                    case keySoftLeft:
                    case keyFire: {
                        switch (sceneFrame) {
                            case 0: {
                                ImageRenderer.resetAllImages();
                                this.world.player.livesLeft = 3;
                                GameCanvas.setScene((byte)1);
                                break;
                            }
                            case 1: {
                                GameCanvas.setScene((byte)5);
                                break;
                            }
                            case 2: {
                                this.world.levelCleared = false;
                                GameCanvas.setScene((byte)2);
                            }
                        }
                        break;
                    }
                    case keyDown: {
                        sceneFrame = sceneFrame + 1 >= 3 ? 0 : sceneFrame + 1;
                        break;
                    }
                    case keyUp: {
                        sceneFrame = sceneFrame - 1 <= -1 ? 2 : sceneFrame - 1;
                    }
                }
                break;
            }
            // Pause: soft right resumes play and restarts the level track if sound is on.
            case 9: {
                switch (key) {
                    case keySoftRight: {
                        GameCanvas.setScene((byte)7);
                        if (this.soundOption == 0) {
                            switch (GameCanvas2.level) {
                                case 0:
                                case 4: {
                                    this.music.play(3);
                                    break;
                                }
                                case 1:
                                case 5: {
                                    this.music.play(4);
                                    break;
                                }
                                case 2:
                                case 6: {
                                    this.music.play(5);
                                    break;
                                }
                                case 3:
                                case 7: {
                                    this.music.play(6);
                                    break;
                                }
                            }
                            break;
                        } else {
                            this.music.stop();
                        }
                    }
                }
                break;
            }
            // Any key on the splash caches the menu images 52-54 and opens the main menu.
            case 11: {
                switch (key) {
                    default: {
                        ImageRenderer.getCachedImage(52);
                        ImageRenderer.getCachedImage(53);
                        ImageRenderer.getCachedImage(54);
                        this.selectedShopItem = 0;
                        GameCanvas.setScene((byte)2);
                    }
                }
                break;
            }
            // Any key returns to browsing; sceneFrame is written after setScene so the shop skips
            // its slide.
            case 20: {
                switch (key) {
                    default: {
                        this.world.mode = 0;
                        this.world.confirmYes = false;
                        GameCanvas.setScene((byte)10);
                        this.purchaseOk = false;
                        sceneFrame = 10;
                    }
                }
            }
        }
    }

    /**
     * Releases go to the world in battle; in the two menus they clear the up and down flags.
     */
    public void keyReleased(int key) {
        keyHeld = false;
        if (currentScene == 7) {
            this.world.onKeyReleased();
        } else if (currentScene == 2 || currentScene == 3) {
            this.upPressed = false;
            this.downPressed = false;
        }
    }

    /**
     * Sorts the frame's queue by layer, hands each queued index to ImageRenderer.drawEntry in that
     * order, and empties the queue by zeroing historyPos.
     */
    private void drawEntry(Graphics g) {
        this.sortSprites();
        for (int i = 0; i < ImageRenderer.historyPos; ++i) {
            ImageRenderer.drawEntry(g, ImageRenderer.drawHistory[i]);
        }
        ImageRenderer.historyPos = 0;
    }

    // insertion sort of the queued sprites by layer
    private void sortSprites() {
        int top = 0;
        for (int i = 1; i < ImageRenderer.historyPos; ++i) {
            // Equal layers keep queue order, since an entry moves back only while it is strictly
            // lower than the one before it: queued layers 13, 0, 13 become 0, 13, 13 with the two
            // 13s in their first order.
            if (ImageRenderer.layer[ImageRenderer.drawHistory[i]] >= ImageRenderer.layer[ImageRenderer.drawHistory[i - 1]]) continue;
            int order = ImageRenderer.drawHistory[i];
            int j = i - 1;
            do {
                ImageRenderer.drawHistory[j + 1] = ImageRenderer.drawHistory[j];
            } while (--j >= 0 && ImageRenderer.layer[order] < ImageRenderer.layer[ImageRenderer.drawHistory[j]]);
            ImageRenderer.drawHistory[j + 1] = order;
        }
    }

    /**
     * Returning while paused resumes at once and restarts the level track, then sets resumeNeeded
     * and repaints, so paint puts the game back into pause after one battle frame.
     */
    public void showNotify() {
        if (currentScene == 9) {
            GameCanvas.setScene((byte)7);
            if (this.soundOption == 0) {
                switch (GameCanvas2.level) {
                    case 0:
                    case 4: {
                        this.music.play(3);
                        break;
                    }
                    case 1:
                    case 5: {
                        this.music.play(4);
                        break;
                    }
                    case 2:
                    case 6: {
                        this.music.play(5);
                        break;
                    }
                    case 3:
                    case 7: {
                        this.music.play(6);
                        break;
                    }
                }
            } else {
                this.music.stop();
            }
            this.resumeNeeded = true;
            this.repaint();
        }
    }

    /**
     * Hiding the canvas during battle pauses it and stops the music; other scenes carry on as they
     * are.
     */
    public void hideNotify() {
        if (currentScene == 7) {
            GameCanvas.setScene((byte)9);
            this.music.stop();
        }
    }

    static {
        // charsPerLine 6 sets the dialog wrap width; the other flags and positions start cleared.
        menuRects = new byte[][]{new byte[]{0, 51, 80, 16}, new byte[]{0, 17, 80, 16}, new byte[]{81, 51, 80, 16}, new byte[]{81, 17, 80, 16}, new byte[]{81, 34, 80, 16}, new byte[]{81, 0, 80, 16}, new byte[]{0, 34, 80, 16}, new byte[]{0, 0, 80, 16}, new byte[]{81, 67, 80, 16}};
        blinkOn = false;
        scrollPos = 0;
        cursorX = 0;
        cursorY = 0;
        dialogOpen = false;
        charsPerLine = 6;
        dialogDone = false;
        textSpeed = 70;
    }
}
