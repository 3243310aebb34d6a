import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** Soft right pauses with the music stopped and resumes; leaving the app while playing pauses it. */
public class PauseTest extends GameTestBase {
    static int paints() { return num(stat("GameCanvas", "frameCount")); }

    static void paused() {
        waitScene(9, 5000);
        int ticks = num(stat("GameCanvas2", "frameCount"));
        int from = paints();
        waitUntil("paints", 5000, () -> paints() > from + 5);
        assertEquals(9, scene());
        assertEquals(ticks, num(stat("GameCanvas2", "frameCount")));
    }

    static void resume() {
        press(-7);
        waitScene(7, 5000);
        waitUntil("music", 5000, () -> music() == 400);
    }

    /** Soft right holds the world without music until soft right; hiding the canvas pauses, showing it again stays paused. */
    @Test
    public void pauseAndResume() {
        newGame();
        waitUntil("music", 5000, () -> music() == 400);
        press(-7);
        paused();
        assertNotEquals(400, music());
        resume();
        Displayable game = display().getCurrent();
        display().setCurrent(new Canvas() {
            protected void paint(Graphics g) {}
        });
        waitScene(9, 5000);
        assertNotEquals(400, music());
        display().setCurrent(game);
        waitUntil("the game shown", 5000, () -> display().getCurrent() == game);
        sleep(500);
        paused();
        resume();
    }
}
