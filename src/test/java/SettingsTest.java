import org.junit.Test;

/** Settings turn the sound off (right) and on (left); a soft key or fire returns. */
public class SettingsTest extends GameTestBase {
    static void open() {
        press(-2);
        press(-2);
        press(-5);
        waitScene(4, 5000);
    }

    static void sound(int option) {
        waitUntil("sound option " + option, 5000, () -> num(get(stat("GameCanvas", "instance"), "soundOption")) == option
                && (music() == 400) == (option == 0));
    }

    /** Right stops the music and soft right returns; left starts it again and fire returns. */
    @Test
    public void soundOffAndOn() {
        toMainMenu();
        open();
        press(-4);
        sound(1);
        press(-7);
        waitScene(2, 5000);
        open();
        sound(1);
        press(-3);
        sound(0);
        press(-5);
        waitScene(2, 5000);
    }
}
