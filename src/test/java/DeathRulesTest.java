import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Before;
import org.junit.Test;

/** Rules of Player2's death checks, loseLife, restoreCheckpoint and resetPosition, run on a paused game. */
public class DeathRulesTest extends GameTestBase {
    @Before
    public void pausedGame() {
        pauseGame();
        setStat("GameCanvas2", "level", 0);
        setStat("Player2", "livesLeft", 3);
        set(g(), "respawning", false);
        set(g(), "bonusStage", false);
        set(g(), "checkpointSet", false);
    }

    static int stateAfterTick(int health, int feet, int time) {
        set(g(), "x", 400);
        set(g(), "y", feet);
        set(g(), "health", health);
        set(g(), "state", 9);
        set(g(), "pendingState", 9);
        setStat("GameCanvas2", "timeLeft", time);
        call(g(), "update");
        return g("state");
    }

    static int[] checkpoint(int level, int deathX, boolean bonus) {
        setStat("GameCanvas2", "level", level);
        set(g(), "checkpointSet", bonus);
        set(g(), "deathX", deathX);
        set(g(), "x", 1);
        set(g(), "y", 2);
        call(g(), "restoreCheckpoint");
        return new int[] {g("x"), g("y")};
    }

    static int loseLife() {
        call(g(), "loseLife");
        int next = scene();
        setStat("GameCanvas", "currentScene", 9);
        assertEquals(0, g("health"));
        return next;
    }

    /** Zero health, feet at the map bottom plus 24 (984 on level 0) or time exactly 0 start dying (state 7). */
    @Test
    public void deathChecks() {
        assertEquals(7, stateAfterTick(0, 914, 500));
        assertEquals(7, stateAfterTick(5, 984, 500));
        assertNotEquals(7, stateAfterTick(5, 983, 500));
        assertEquals(7, stateAfterTick(5, 914, 0));
        assertNotEquals(7, stateAfterTick(1, 914, 1));
    }

    /** A life left sets respawning and scene 21; the last one goes to scene 15; bonus levels map back by 4. */
    @Test
    public void loseLifeBranches() {
        set(g(), "x", 1000);
        assertEquals(21, loseLife());
        assertEquals(2, num(stat("Player2", "livesLeft")));
        assertEquals(1000, g("deathX"));
        assertEquals(true, get(g(), "respawning"));
        setStat("GameCanvas2", "level", 5);
        loseLife();
        assertEquals(1, num(stat("GameCanvas2", "level")));
        assertEquals(true, get(g(), "bonusStage"));
        set(g(), "respawning", false);
        assertEquals(15, loseLife());
        assertEquals(0, num(stat("Player2", "livesLeft")));
        assertEquals(false, get(g(), "respawning"));
    }

    /** The checkpoint is the last one at or before the death x (strictly before 518 on level 1), or the bonus start. */
    @Test
    public void checkpointPositions() {
        assertArrayEquals(new int[] {190, 914}, checkpoint(0, 682, false));
        assertArrayEquals(new int[] {682, 865}, checkpoint(0, 683, false));
        assertEquals(627, num(stat("TileMap", "scrollX")));
        assertEquals(705, num(stat("TileMap", "scrollY")));
        assertArrayEquals(new int[] {92, 648}, checkpoint(1, 517, false));
        assertArrayEquals(new int[] {687, 552}, checkpoint(1, 518, false));
        assertArrayEquals(new int[] {3308, 504}, checkpoint(0, 100, true));
        assertArrayEquals(new int[] {1, 2}, checkpoint(3, 100, true));
    }

    /** A respawn restores the checkpoint and full health but keeps the lives; a fresh start resets both. */
    @Test
    public void resetPositionRespawnsOrRestarts() {
        set(g(), "health", 0);
        set(g(), "deathX", 1000);
        set(g(), "respawning", true);
        setStat("Player2", "livesLeft", 2);
        call(g(), "resetPosition", 0);
        assertArrayEquals(new int[] {682, 865, 5, 2}, new int[] {g("x"), g("y"), g("health"),
                num(stat("Player2", "livesLeft"))});
        set(g(), "respawning", false);
        set(g(), "health", 0);
        call(g(), "resetPosition", 0);
        assertArrayEquals(new int[] {-20, 912, 5, 3}, new int[] {g("x"), g("y"), g("health"),
                num(stat("Player2", "livesLeft"))});
    }
}
