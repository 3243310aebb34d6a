import org.junit.Test;

/** The about screen shows its text and returns on a soft key or fire. */
public class AboutTest extends GameTestBase {
    static boolean text() {
        int n = 0;
        for (int y = 60; y < 220; y++) {
            for (int x = 70; x < 240; x++) {
                int c = pixel(x, y);
                if (c >> 16 > 0xC0 && (c >> 8 & 0xFF) > 0xC0 && (c & 0xFF) < 0xC0) n++;
            }
        }
        return n > 100;
    }

    static void open() {
        press(-1);
        press(-1);
        press(-5);
        waitScene(6, 5000);
        waitUntil("the about text", 3000, AboutTest::text);
    }

    /** The fifth row opens the text; soft right and then fire return to the main menu. */
    @Test
    public void aboutTextAndReturn() {
        toMainMenu();
        open();
        press(-7);
        waitScene(2, 5000);
        waitUntil("no about text", 3000, () -> !text());
        open();
        press(-5);
        waitScene(2, 5000);
    }
}
