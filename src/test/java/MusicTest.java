import static org.junit.Assert.assertNotEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.log.Logger;

/** Each scene plays its track through the game's media player; sound off stops it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MusicTest extends GameTestBase {
    static volatile String track;

    @BeforeClass
    public static void traceTracks() {
        MIDletResourceLoader.traceResourceLoading = true;
        Logger.addAppender(e -> {
            if (String.valueOf(e.getData()).startsWith("/music/")) track = (String) e.getData();
        });
    }

    static void plays(String name) {
        waitUntil(name + " playing (" + track + ")", 10000, () -> ("/music/" + name + ".mid").equals(track) && music() == 400);
    }

    static void settings() {
        press(-6);
        waitScene(3, 5000);
        press(-2);
        press(-2);
        press(-5);
        waitScene(4, 5000);
    }

    /** The title track plays in the menu and the level track in play; with the sound off neither resume nor pause plays it. */
    @Test
    public void playsTitleAndLevelTracks() {
        toMainMenu();
        plays("flash");
        press(-5);
        waitScene(7, 30000);
        plays("rank0");
        settings();
        press(-4);
        waitUntil("music off", 5000, () -> music() != 400);
        press(-5);
        waitScene(3, 5000);
        press(-5);
        waitScene(7, 5000);
        press(-7);
        press(-7);
        waitScene(7, 5000);
        settings();
        assertNotEquals(400, music());
        press(-3);
        plays("rank0");
        press(-5);
        waitScene(3, 5000);
        press(-5);
        waitScene(7, 5000);
    }

    /** Levels 0-3 have tracks rank0-rank3, and their bonus parts 4-7 reuse them. */
    @Test
    public void tracksOfAllLevels() {
        if (scene() != 7) newGame();
        settings();
        for (int level = 0; level < 8; level++) {
            setStat("GameCanvas2", "level", level);
            track = null;
            press(-3);
            plays("rank" + level % 4);
        }
        setStat("GameCanvas2", "level", 0);
    }
}
