import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The in-game menu (soft left) with resume, save, settings, help and back to the main menu. */
public class InGameMenuTest extends GameTestBase {
    /** The menu holds the world; its rows resume, open settings and help that return to it, and leave for the main menu. */
    @Test
    public void menuRows() {
        newGame();
        press(-6);
        waitScene(3, 5000);
        int ticks = num(stat("GameCanvas2", "frameCount"));
        int paints = num(stat("GameCanvas", "frameCount"));
        waitUntil("paints", 5000, () -> num(stat("GameCanvas", "frameCount")) > paints + 5);
        assertEquals(ticks, num(stat("GameCanvas2", "frameCount")));
        choose(0, 7);
        press(-6);
        waitScene(3, 5000);
        press(-1);
        waitUntil("wrap to row 4", 3000, () -> num(stat("GameCanvas", "sceneFrame")) == 4);
        press(-2);
        choose(2, 4);
        press(-6);
        waitScene(3, 5000);
        choose(3, 5);
        press(-7);
        waitScene(3, 5000);
        choose(4, 2);
    }
}
