import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** An enemy hurts the player on contact, attacks hurt it, and its death reveals its follower. */
public class FightTest extends GameTestBase {
    /** Walking into the level-0 soldier costs health with knockback; attacks kill it and reveal its coin. */
    @Test
    public void contactHurtsAndAttacksKill() {
        newGame();
        Object soldier = ((Object[]) stat("GameCanvas2", "enemies"))[1];
        Object coin = ((Object[]) stat("GameCanvas2", "enemies"))[2];
        set(g(), "x", 600);
        int[] maxX = {0};
        hold(-4);
        waitUntil("contact damage", 10000, () -> {
            maxX[0] = Math.max(maxX[0], g("x"));
            return g("health") < 5;
        });
        release(-4);
        assertEquals(4, g("health"));
        waitUntil("knockback over", 3000, () -> g("state") == 9);
        assertTrue(g("x") < maxX[0]);
        waitUntil("soldier hurt", 10000, () -> {
            if (g("state") == 9) press(-5);
            return num(get(soldier, "health")) < 2;
        });
        waitUntil("soldier dead", 10000, () -> {
            if (g("state") == 9) press(-5);
            return !(Boolean) get(soldier, "active");
        });
        assertEquals(7, num(get(soldier, "state")));
        assertNotEquals(78, num(get(coin, "state")));
        assertTrue((Boolean) get(coin, "active"));
    }
}
