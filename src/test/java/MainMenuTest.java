import org.junit.Test;

/** The main menu's cursor and choice. */
public class MainMenuTest extends GameTestBase {
    static void row(int r) {
        waitUntil("the cursor on row " + r, 3000, () -> pixel(55, 91 + 30 * r) == 0xFFFF00);
    }

    /** Up and down move the cursor over the six rows with wrap; soft left and fire open the chosen row. */
    @Test
    public void cursorWrapsAndChooses() {
        toMainMenu();
        row(0);
        press(-1);
        row(5);
        press(-2);
        row(0);
        press(-2);
        press(-2);
        press(-2);
        row(3);
        press(-6);
        waitScene(5, 5000);
        press(-7);
        waitScene(2, 5000);
        press(-1);
        press(-1);
        row(4);
        press(-5);
        waitScene(6, 5000);
    }
}
