import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Deaths cost lives, a life left respawns at the checkpoint, the last one opens the game-over menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeathAndLivesTest extends GameTestBase {
    static int row() { return num(stat("GameCanvas", "sceneFrame")); }

    /** Puts the idle player at x. */
    static void standAt(int x) {
        waitUntil("idle player", 10000, () -> g("state") == 9);
        set(g(), "x", x);
        sleep(60);
        set(g(), "x", x);
    }

    /** Puts the idle player at x and holds right. */
    static void walkRightFrom(int x) {
        standAt(x);
        hold(-4);
    }

    /** Waits for the respawn and checks that it cost one life and starts at level 1's first checkpoint. */
    static void respawned(int lives) {
        waitScene(14, 10000);
        assertEquals(lives, num(stat("Player2", "livesLeft")));
        assertEquals(92, g("x"));
        waitScene(7, 10000);
    }

    /** Time running out respawns at the checkpoint; zero health on the last life leads to retry, help and menu rows. */
    @Test
    public void deathsRespawnThenEndTheGame() {
        newGame();
        setStat("GameCanvas2", "timeLeft", 3);
        waitUntil("dying", 5000, () -> g("state") == 7);
        waitScene(21, 10000);
        assertEquals(2, num(stat("Player2", "livesLeft")));
        waitScene(14, 10000);
        assertEquals(190, g("x"));
        assertEquals(914, g("y"));
        assertEquals(5, g("health"));
        waitScene(7, 10000);
        assertEquals(2000, num(stat("GameCanvas2", "timeLeft")), 5);
        setStat("Player2", "livesLeft", 1);
        set(g(), "health", 1);
        hold(-4);
        waitScene(8, 20000);
        release(-4);
        assertEquals(0, num(stat("Player2", "livesLeft")));
        press(-1);
        waitUntil("wrap to row 2", 3000, () -> row() == 2);
        press(-2);
        press(-2);
        waitUntil("row 1", 3000, () -> row() == 1);
        press(-5);
        waitScene(5, 5000);
        press(-5);
        waitScene(8, 5000);
        press(-5);
        waitScene(7, 20000);
        assertEquals(3, num(stat("Player2", "livesLeft")));
        assertEquals(5, g("health"));
        assertEquals(0, num(stat("GameCanvas2", "level")));
    }

    /**
     * On level 1, walking into the hazard tile, and past it into the gap in the floor, each kills
     * the player; standing on the hazard plays the death once, in place. Runs after
     * deathsRespawnThenEndTheGame, which leaves level 0 in play.
     */
    @Test
    public void hazardAndGapKill() {
        LevelOrderTest.clear(1, 0, 1);
        walkRightFrom(292);
        waitUntil("dying on the hazard", 5000, () -> g("state") == 7);
        release(-4);
        assertTrue("died on the hazard, at x " + g("x"), g("x") < 336);
        respawned(2);
        set(((Object[]) stat("GameCanvas2", "enemies"))[3], "active", false);
        walkRightFrom(470);
        waitUntil("falling into the gap", 5000, () -> g("y") > 672);
        release(-4);
        respawned(1);
        int x = 348 - g("boxWidth") / 2;
        standAt(x);
        waitUntil("dying on the hazard", 5000, () -> g("state") == 7);
        waitUntil("death animation over", 5000, () -> g("state") == 78);
        assertTrue("the death on the hazard ends at x " + g("x"), g("x") >= x - 4);
    }
}
