import org.junit.Test;

/** Help has two pages, left/right page through them, and it returns to where it came from. */
public class HelpTest extends GameTestBase {
    static int text(int y0, int y1) {
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = 0; x < 240; x++) {
                if ((pixel(x, y) >> 16) > 0xC0) n++;
            }
        }
        return n;
    }

    static void page(int p) {
        waitUntil("page " + p, 3000, () -> num(stat("GameCanvas", "sceneFrame")) == p && (text(200, 250) > 30) == (p == 0));
    }

    /** Right turns to the shorter second page and stops there, left turns back; soft left returns to the main menu. */
    @Test
    public void pagesAndReturn() {
        toMainMenu();
        press(-1);
        press(-1);
        press(-1);
        press(-5);
        waitScene(5, 5000);
        page(0);
        press(-4);
        page(1);
        press(-4);
        page(1);
        press(-3);
        page(0);
        press(-6);
        waitScene(2, 5000);
    }
}
