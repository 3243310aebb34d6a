import org.junit.Test;

/** The main menu's last row ends the MIDlet. */
public class QuitTest extends GameTestBase {
    /** Up wraps to the quit row; fire calls notifyDestroyed, drops the MIDlet instance and closes the music. */
    @Test
    public void quitEndsTheMidlet() {
        toMainMenu();
        press(-1);
        hold(-5);
        waitUntil("notifyDestroyed", 5000, () -> (Boolean) get(midlet, "destroyed") && stat("GameMIDlet", "instance") == null);
        waitUntil("music closed", 5000, () -> music() == 0);
    }
}
