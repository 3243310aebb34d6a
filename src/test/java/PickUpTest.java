import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

/** A key counts +1 and opens a box, a sandglass adds time and a coin adds randomInt(300) coins. */
public class PickUpTest extends GameTestBase {
    static int st(Object e) { return num(get(e, "state")); }

    /** Breaking the block frees a key; walking right takes it and a sandglass, opens the box with the key and takes the coin it reveals. */
    @Test
    public void walkingCollectsKeySandglassBoxAndCoin() {
        newGame();
        setStat("GameCanvas2", "random", new Random() {
            @Override
            public int nextInt() {
                return 1;
            }
        });
        Object[] en = (Object[]) stat("GameCanvas2", "enemies");
        set(en[13], "x", 520);
        set(en[13], "state", 9);
        set(en[13], "active", true);
        set(g(), "x", 400);
        int coins = num(stat("GameCanvas2", "coins"));
        int[] time = new int[1];
        waitUntil("block broken", 10000, () -> {
            if (g("state") == 9) press(-5);
            return st(en[6]) == 9;
        });
        waitUntil("idle", 5000, () -> g("state") == 9);
        hold(-4);
        waitUntil("key", 10000, () -> g("keyCount") == 1);
        waitUntil("sandglass", 10000, () -> {
            if (st(en[13]) == 7) return true;
            time[0] = num(stat("GameCanvas2", "timeLeft"));
            return false;
        });
        assertEquals(time[0] + 99, num(stat("GameCanvas2", "timeLeft")), 2);
        waitUntil("box opens", 10000, () -> st(en[7]) == 90);
        release(-4);
        assertEquals(0, g("keyCount"));
        waitUntil("coin", 10000, () -> num(stat("GameCanvas2", "coins")) != coins);
        assertEquals(10000 % 301, num(stat("GameCanvas2", "coins")) - coins);
        assertEquals(7, st(en[8]));
    }
}
