import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 15: deaths cost lives, a life left respawns at the checkpoint, the last one opens the game-over menu. */
public class DeathAndLivesTest extends GameTestBase {
    static int row() { return num(stat("GameCanvas", "sceneFrame")); }

    /** Time running out respawns at the checkpoint; zero health on the last life leads to retry, help and menu rows. */
    @Test
    public void deathsRespawnThenEndTheGame() {
        newGame();
        setStat("GameCanvas2", "score", 3);
        waitUntil("dying", 5000, () -> g("opcodeByte") == 7);
        waitScene(21, 10000);
        assertEquals(2, num(stat("Player2", "livesLeft")));
        waitScene(14, 10000);
        assertEquals(190, g("lineNumber"));
        assertEquals(914, g("columnNumber"));
        assertEquals(5, g("firstIndex"));
        waitScene(7, 10000);
        assertEquals(2000, num(stat("GameCanvas2", "score")), 5);
        setStat("Player2", "livesLeft", 1);
        set(g(), "firstIndex", 1);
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
        assertEquals(5, g("firstIndex"));
        assertEquals(0, num(stat("GameCanvas2", "level")));
    }
}
