/*
 * Plays level 0 through to its end with a loop that polls the scene. An open dialog is paged with
 * 5, scene 10 is left through leaveShop, and in play fight steps towards and attacks enemy slot 1,
 * or slot 0 once slot 1 is inactive. The loop ends at scene 15 within 90 seconds. The test then
 * checks that level 1 loads with kind 19 in slot 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Killing level 0's key enemies in play moves on to level 1. */
public class LevelsTest extends GameTestBase {
    static Object player() { return stat("GameCanvas2", "player"); }

    static int level() { return num(stat("GameCanvas2", "level")); }

    static boolean active(Object enemy) { return (Boolean) get(enemy, "active"); }

    /**
     * Gives the gap between the two box centres, positive when the enemy is to the right; for
     * example, enemy x 500 and width 20 against player x 400 and width 19 gives 510 - 409 = 101.
     */
    static int dx(Object enemy) {
        return num(get(enemy, "x")) + num(get(enemy, "boxWidth")) / 2
                - num(get(player(), "x")) - num(get(player(), "boxWidth")) / 2;
    }

    static void leaveShop() {
        waitUntil("the shop panel", 5000, () -> num(stat("GameCanvas", "sceneFrame")) >= 10);
        if (num(stat("GameCanvas", "instance.world.mode")) == 0) {
            press(-1);
            press(-3);
            press(-4);
            press(-5);
        }
        press(-3);
        press(-5);
    }

    /**
     * Makes one move per call, so the loop in clearLevel0 can react to dialogs and scene changes
     * in between.
     */
    static void fight(Object[] enemies) {
        Object enemy = active(enemies[1]) ? enemies[1] : active(enemies[0]) ? enemies[0] : null;
        if (enemy == null) {
            sleep(50);
            return;
        }
        int dx = dx(enemy);
        int key = dx > 0 ? -4 : -3;
        if (Math.abs(dx) > 60) {
            hold(key);
            long end = System.currentTimeMillis() + 3000;
            // Walking stops early on leaving play or when a dialog opens, so these are handled by
            // the caller first.
            while (Math.abs(dx(enemy)) > 60 && scene() == 7 && !dialogOpen() && System.currentTimeMillis() < end) {
                sleep(20);
            }
            release(key);
            sleep(100);
            return;
        }
        // Taps the direction once to turn when the player faces away from the enemy, since attacks
        // only go in the facing direction.
        if ((Boolean) get(player(), "facingLeft") != dx < 0) {
            hold(key);
            sleep(30);
            release(key);
            sleep(100);
        }
        hold(53);
        sleep(30);
        release(53);
        sleep(120);
    }

    /** The player talks, leaves the shop and kills the soldier and the boss; scene 15 then level 1. */
    @Test
    public void clearLevel0() {
        newGame();
        long end = System.currentTimeMillis() + 90000;
        while (scene() != 15) {
            assertTrue("level 0 not cleared, scene " + scene(), System.currentTimeMillis() < end);
            if (dialogOpen()) press(53);
            else if (scene() == 10) leaveShop();
            else if (scene() == 7) fight((Object[]) stat("GameCanvas2", "enemies"));
            else sleep(50);
        }
        Object[] enemies = (Object[]) stat("GameCanvas2", "enemies");
        assertEquals(0, level());
        assertFalse(active(enemies[0]) || active(enemies[1]));
        // Scenes 1 and 15 are excluded, so the wait ends only after level 1 is running.
        waitUntil("level 1 loaded", 20000, () -> level() == 1 && scene() != 1 && scene() != 15);
        assertEquals(19, num(get(((Object[]) stat("GameCanvas2", "enemies"))[0], "kind")));
    }
}
