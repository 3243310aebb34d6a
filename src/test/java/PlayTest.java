import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The player dash-jumps, jumps, walks with the camera, ducks and attacks while the time runs. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest extends GameTestBase {
    static void waitState(int st) { waitUntil("player state " + st + " (was " + g("state") + ")", 5000, () -> g("state") == st); }

    static void waitLanded() { waitUntil("landing", 5000, () -> g("state") == 9 && g("y") == 914); }

    /** Keys 1, up, 6, 8, up and fire move the player, which lands on the floor; scrollX and the time follow. */
    @Test
    public void keysMoveThePlayer() {
        newGame();
        int time = num(stat("GameCanvas2", "timeLeft"));
        int x = g("x");
        press(49);
        waitUntil("dash-jump rising", 5000, () -> g("y") <= 914 - 48);
        waitLanded();
        assertEquals(x - 80, g("x"));
        press(-1);
        waitUntil("jump rising", 5000, () -> g("y") <= 914 - 48);
        waitLanded();
        assertEquals(x - 80, g("x"));
        int scroll = num(stat("TileMap", "scrollX"));
        hold(54);
        waitUntil("walk right", 5000, () -> g("x") >= x - 40);
        release(54);
        waitState(9);
        assertTrue(num(stat("TileMap", "scrollX")) > scroll + 30);
        press(56);
        waitState(4);
        press(-1);
        waitState(9);
        press(-5);
        waitState(10);
        waitState(9);
        assertTrue(num(stat("GameCanvas2", "timeLeft")) < time - 20);
    }

    /** Feet 165 below the view's top snap it to 160 above them, where it stays. Runs after keysMoveThePlayer. */
    @Test
    public void verticalCameraSettles() {
        press(-7);
        waitScene(9, 5000);
        setStat("TileMap", "scrollSpeed", 20);
        setStat("TileMap", "scrollY", 435);
        for (int i = 0; i < 3; i++) {
            call(cls("TileMap"), "followTarget", 400, 600, false);
            assertEquals(440, num(stat("TileMap", "scrollY")));
        }
    }
}
