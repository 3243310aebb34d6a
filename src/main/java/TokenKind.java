/**
 * Holds the kind codes as byte constants plus the per-entity state fields. Being abstract, it is
 * only used through subclasses, which must supply draw and update.
 */
public abstract class TokenKind {

    /**
     * Each code is a compile-time constant, so Java copies its value into every class that reads
     * it; after changing a value, recompile those classes too or they keep the old number.
     */
    public static final byte kind0 = 0;

    public static final byte kind1 = 1;

    public static final byte kind2 = 2;

    public static final byte kind3 = 3;

    public static final byte kind4 = 4;

    public static final byte kind5 = 5;

    public static final byte kind6 = 6;

    public static final byte kind7 = 7;

    /**
     * A signed byte holds -128 to 127, so any code added beyond 127 would not fit this type
     * without a cast that wraps it negative.
     */
    public static final byte kind9 = 9;

    public static final byte kind10 = 10;

    public static final byte kind11 = 11;

    public static final byte kind12 = 12;

    public static final byte kind13 = 13;

    public static final byte kind14 = 14;

    public static final byte kind15 = 15;

    public static final byte kind17 = 17;

    public static final byte kind18 = 18;

    public static final byte kind19 = 19;

    public static final byte kind20 = 20;

    /**
     * Codes are matched by value, not by their place in this list, so this one sitting out of
     * numeric order changes nothing; each new code must still differ from every value here.
     */
    public static final byte kind110 = 110;

    public static final byte kind21 = 21;

    public static final byte kind22 = 22;

    public static final byte kind23 = 23;

    public static final byte kind24 = 24;

    public static final byte kind25 = 25;

    public static final byte kind26 = 26;

    public static final byte kind27 = 27;

    public static final byte kind28 = 28;

    public static final byte kind29 = 29;

    public static final byte kind30 = 30;

    public static final byte kind31 = 31;

    public static final byte kind32 = 32;

    public static final byte kind33 = 33;

    public static final byte kind34 = 34;

    public static final byte kind35 = 35;

    public static final byte kind36 = 36;

    public static final byte kind37 = 37;

    public static final byte kind38 = 38;

    public static final byte kind39 = 39;

    public static final byte kind40 = 40;

    public static final byte kind41 = 41;

    public static final byte kind42 = 42;

    public static final byte kind43 = 43;

    public static final byte kind44 = 44;

    public static final byte kind45 = 45;

    public static final byte kind46 = 46;

    public static final byte kind47 = 47;

    public static final byte kind48 = 48;

    public static final byte kind49 = 49;

    public static final byte kind50 = 50;

    public static final byte kind51 = 51;

    public static final byte kind52 = 52;

    public static final byte kind53 = 53;

    public static final byte kind54 = 54;

    public static final byte kind55 = 55;

    public static final byte kind56 = 56;

    public static final byte kind57 = 57;

    public static final byte kind58 = 58;

    public static final byte kind59 = 59;

    public static final byte kind60 = 60;

    public static final byte kind61 = 61;

    public static final byte kind62 = 62;

    public static final byte kind63 = 63;

    public static final byte kind64 = 64;

    public static final byte kind65 = 65;

    public static final byte kind66 = 66;

    public static final byte kind67 = 67;

    public static final byte kind68 = 68;

    public static final byte kind69 = 69;

    public static final byte kind70 = 70;

    public static final byte kind71 = 71;

    public static final byte kind72 = 72;

    public static final byte kind73 = 73;

    public static final byte kind74 = 74;

    public static final byte kind75 = 75;

    public static final byte kind76 = 76;

    public static final byte kind77 = 77;

    public static final byte kind78 = 78;

    public static final byte kind79 = 79;

    public static final byte kind80 = 80;

    public static final byte kind81 = 81;

    public static final byte kind82 = 82;

    public static final byte kind83 = 83;

    public static final byte kind84 = 84;

    public static final byte kind85 = 85;

    public static final byte kind86 = 86;

    public static final byte kind87 = 87;

    public static final byte kind88 = 88;

    public static final byte kind89 = 89;

    public static final byte kind90 = 90;

    public static final byte kind91 = 91;

    public static final byte kind92 = 92;

    public static final byte kind93 = 93;

    public static final byte kind94 = 94;

    public static final byte kind95 = 95;

    public static final byte kind96 = 96;

    public static final byte kind97 = 97;

    public static final byte kind98 = 98;

    public static final byte kind99 = 99;

    public static final byte kind100 = 100;

    public static final byte kind101 = 101;

    public static final byte kind102 = 102;

    public static final byte kind103 = 103;

    public static final byte kind104 = 104;

    public static final byte kind105 = 105;

    public static final byte kind106 = 106;

    public static final byte kind107 = 107;

    public static final byte kind108 = 108;

    public static final byte kind109 = 109;

    public static final byte kind111 = 111;

    public static final byte kind112 = 112;

    public static final byte kind113 = 113;

    /**
     * Abstract, so each concrete subclass supplies its own drawing and this class gives no
     * default.
     */
    public abstract void draw();

    /**
     * Abstract like draw; the per-step state change lives entirely in the subclass.
     */
    public abstract void update();

    /**
     * The fields from here on are per instance, so each object keeps its own copy; animation is
     * the one static field shared by all of them.
     */
    public byte state;

    public int x;

    public int y;

    /**
     * Kept beside x and y, so a subclass can measure distance from its starting point, or return
     * to it, without losing the current position.
     */
    public int startX;

    public int startY;

    public int tokenLength;

    public int boxWidth;

    public int boxHeight;

    /**
     * Byte padding allows only -128 to 127, so larger offsets overflow unless the type is widened.
     */
    public byte padLeft;

    public byte padRight;

    public byte drawOffsetY;

    /**
     * Shorts cap at 32767; adding past that wraps to a negative number rather than stopping at the
     * limit.
     */
    public short health;

    public short secondIndex;

    public short hitPoints;

    public short height;

    /**
     * Has no access modifier, so unlike its neighbours it is reachable only from classes in the
     * same package.
     */
    byte pose;

    public short minValue;

    public short maxValue;

    public boolean facingLeft;

    /**
     * Explicitly false, which is also the Java default for a boolean field.
     */
    public boolean playerNear = false;

    /**
     * Byte speeds stay within -128 to 127 per step, and exceeding that range wraps the sign.
     */
    public byte speedX;

    public byte speedY;

    public int count;

    /**
     * Static, so one array is shared by every instance of every subclass; assigning it from one
     * object changes it for all, and it stays null until something sets it.
     */
    public static byte[] animation;

    public short patrolRange;

    /**
     * Same byte type as the codes above, so any of them can be stored here without a cast.
     */
    public byte kind;
}
