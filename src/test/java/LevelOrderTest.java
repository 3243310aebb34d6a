/*
 * Drives one new game through all four levels and their bonus parts. For each part it moves the
 * player near the exit and holds right (walkFrom), or switches off the listed enemy slots (clear),
 * then waits until the expected level is in play with the expected bonusStage flag (reach). A
 * time-out death on level 2 checks that the respawn still leads to level 3's start. Clearing level
 * 3 leads to scene 18, whose text is detected by non-black pixels (ink), and then back to the main
 * menu with the level reset to 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

/** Rule: levels 0-3 in order, ladders into the bonus parts 4-7 and back, level 3 to the ending. */
public class LevelOrderTest extends GameTestBase {
    static Object player() { return stat("GameCanvas2", "player"); }

    static int level() { return num(stat("GameCanvas2", "level")); }

    static void reach(int level, boolean bonus) {
        // Scene 7 is the play scene, so a level number set while still loading does not count.
        waitUntil("level " + level + " in play", 20000, () -> level() == level && scene() == 7);
        assertEquals("bonus part on level " + level, bonus, get(player(), "bonusStage"));
    }

    /**
     * x is written twice around a short sleep, so the position holds even if a tick that was
     * running overwrote the first write.
     */
    static void walkFrom(int x, int level) {
        set(player(), "x", x);
        sleep(60);
        set(player(), "x", x);
        hold(-4);
        try {
            reach(level, true);
        } finally {
            release(-4);
        }
    }

    static void clear(int next, int... keyEnemies) {
        Object[] enemies = (Object[]) stat("GameCanvas2", "enemies");
        for (int i : keyEnemies) set(enemies[i], "active", false);
        // Level 4 is never reached as a plain level: clearing level 3 goes to the ending, which
        // the caller checks.
        if (next < 4) reach(next, false);
    }

    static int ink() {
        BufferedImage im = screen();
        int n = 0;
        for (int y = 70; y < 110; y++) {
            for (int x = 40; x < 140; x++) n += (im.getRGB(x, y) & 0xFFFFFF) != 0 ? 1 : 0;
        }
        return n;
    }

    /** Each level's ladder, water or right edge and key enemies lead to the next level in order. */
    @Test
    public void levelOrder() {
        newGame();
        setStat("GameMIDlet", "frameDelay", 30);
        reach(0, false);
        // Tile column 43 times 24 minus one tile gives x 1008.
        walkFrom(43 * 24 - 24, 4);
        walkFrom(640, 0);
        clear(1, 0, 1);
        walkFrom(56 * 24 - 24, 5);
        walkFrom(680, 1);
        clear(2, 0, 1, 2, 3);
        walkFrom(54 * 24 - 24, 6);
        walkFrom(680, 2);
        // Three ticks left forces a time-out death: scene 21, then a respawn back into play.
        setStat("GameCanvas2", "timeLeft", 3);
        waitScene(21, 10000);
        waitScene(7, 20000);
        clear(3, 0);
        assertTrue("after a respawn on level 2, level 3 begins at its start", num(get(player(), "x")) < 400);
        walkFrom(56 * 24 - 24, 7);
        walkFrom(680, 3);
        clear(4, 0, 1, 2);
        waitScene(18, 10000);
        assertEquals(3, level());
        waitUntil("the ending text", 3000, () -> ink() > 0);
        waitScene(2, 10000);
        assertTrue(stat("GameCanvas2", "enemies") == null);
        waitUntil("level 0 in the main menu", 3000, () -> level() == 0);
    }
}
