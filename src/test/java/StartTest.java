import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/** The MIDlet opens on the 240x320 canvas, the logos and the intro run to the splash, a key opens the main menu. */
public class StartTest extends GameTestBase {
    /** Without keys the three logos and the intro end at the splash; any key leaves it for the menu with the title music on. */
    @Test
    public void logosAndIntroRunToTheMainMenu() {
        waitUntil("the canvas", 10000, () -> display().getCurrent() != null);
        Displayable canvas = display().getCurrent();
        assertEquals(240, canvas.getWidth());
        assertEquals(320, canvas.getHeight());
        waitUntil("a white logo screen", 5000, () -> pixel(120, 10) == 0xFFFFFF);
        waitScene(-2, 10000);
        waitScene(-1, 10000);
        waitScene(13, 10000);
        waitScene(11, 40000);
        assertEquals(400, music());
        press(48);
        waitScene(2, 5000);
        assertEquals(400, music());
    }
}
