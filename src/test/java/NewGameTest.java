/*
 * Drives a new game from the main menu and records each distinct scene it passes until play
 * starts. It then checks the loaded level, the player and the timer, and waits for the level's
 * music to start. Finally it leaves to the menu and begins a second new game after an extra key
 * press. That run checks that the walk-in still ends at the same x and that lives are reset.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.Test;

/** New game loads level 0 through the loading screen, wipe and walk-in, then plays its track. */
public class NewGameTest extends GameTestBase {
    /** New game from the main menu runs scenes 1, 14, 16 and 7 and starts level 0 with its track, also when begun facing left. */
    @Test
    public void newGameLoadsTheLevelAndStartsPlay() {
        toMainMenu();
        press(-5);
        List<Integer> scenes = new ArrayList<>();
        int[] start = new int[2];
        waitUntil("play", 30000, () -> {
            int s = scene();
            // Scene 2 is left out, and a scene is added only when it differs from the last one
            // added. Polls of 1, 1, 14, 14, 16, 7 give [1, 14, 16, 7].
            if (s != 2 && (scenes.isEmpty() || scenes.get(scenes.size() - 1) != s)) scenes.add(s);
            // The position is overwritten on every poll in scene 14, so start keeps the last one
            // seen there.
            if (s == 14) {
                Object g = stat("GameCanvas2", "player");
                start[0] = num(get(g, "x"));
                start[1] = num(get(g, "y"));
            }
            return s == 7;
        });
        assertEquals(Arrays.asList(1, 14, 16, 7), scenes);
        assertEquals(-20, start[0]);
        assertEquals(912, start[1]);
        Object g = stat("GameCanvas2", "player");
        assertEquals(0, num(stat("GameCanvas2", "level")));
        assertEquals(15, ((Object[]) stat("GameCanvas2", "enemies")).length);
        assertEquals(18, num(get(((Object[]) stat("GameCanvas2", "enemies"))[0], "kind")));
        assertEquals(47, ((int[]) stat("TileMap", "mapSize"))[0]);
        assertEquals(40, ((int[]) stat("TileMap", "mapSize"))[1]);
        assertNotNull(((Object[][]) stat("ImageRenderer", "imageCache"))[60][0]);
        // Against start, the walk-in moved the player 200 right, from -20 to 180, and 2 down.
        assertEquals(180, num(get(g, "x")));
        assertEquals(914, num(get(g, "y")));
        assertEquals(5, num(get(g, "health")));
        assertEquals(3, num(stat("Player2", "livesLeft")));
        // The delta of 5 allows for ticks counted down since play began.
        assertEquals(2000, num(stat("GameCanvas2", "timeLeft")), 5);
        // The track may start after scene 7 is reached, so this polls rather than asserting.
        waitUntil("level track", 5000,
                () -> ((Player) get(stat("GameCanvas", "instance"), "music.player")).getState() == Player.STARTED);
        press(-3);
        press(-6);
        waitScene(3, 5000);
        choose(4, 2);
        newGame();
        // g reads the current player, not the object captured above.
        assertEquals("a new game begun facing left walks in to the right", 180, g("x"));
        assertEquals(3, num(stat("Player2", "livesLeft")));
    }
}
