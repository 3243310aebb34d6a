/*
 * Checks NPC dialogs against the world state and the screen. a_talk walks into NPCs on levels 0
 * and 1, checks their gifts, and checks that play and the timer resume. b_paging runs after it in
 * name order and opens dialog 0 directly. It samples the screen every 20 ms while text types in.
 * ink and shown give the pixel and character counts its checks compare.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** NPC dialogs and their gifts, and the dialog paging rule. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TalkTest extends GameTestBase {
    /**
     * Overloads GameTestBase's num to read a static path in one call.
     */
    static int num(String cls, String path) { return num(stat(cls, path)); }

    static void touchNpc() {
        hold(-4);
        waitUntil("an NPC dialog", 15000, GameTestBase::dialogOpen);
        release(-4);
        assertEquals(7, scene());
        assertTrue((Boolean) stat("Player2", "frozen"));
    }

    static void closeAndPlay() {
        closeDialog();
        assertEquals(7, scene());
        int time = num("GameCanvas2", "timeLeft");
        // A falling timeLeft shows the clock runs again after the dialog.
        waitUntil("the time to run again", 5000, () -> num("GameCanvas2", "timeLeft") < time);
    }

    /** NPC 14 gives 200 coins, NPC 15 on level 1 gives 300 time; each dialog closes back to play. */
    @Test
    public void a_talk() {
        newGame();
        int coins = num("GameCanvas2", "coins");
        touchNpc();
        assertEquals(coins + 200, num("GameCanvas2", "coins"));
        closeAndPlay();
        Object[] enemies = (Object[]) stat("GameCanvas2", "enemies");
        set(enemies[0], "active", false);
        set(enemies[1], "active", false);
        // Waits up to 30 s for level 1 with play showing.
        waitUntil("level 1", 30000, () -> num("GameCanvas2", "level") == 1 && scene() == 7);
        int time = num("GameCanvas2", "timeLeft");
        touchNpc();
        assertEquals(1, num("GameCanvas", "dialogIndex"));
        // The margin of 250 rather than 300 allows for ticks already counted down.
        assertTrue(num("GameCanvas2", "timeLeft") > time + 250);
        closeAndPlay();
    }

    /**
     * Counts pixels in columns 82–207 and rows y0 to y1-1 whose red channel exceeds 0xC0.
     */
    static int ink(int y0, int y1) {
        BufferedImage im = screen();
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = 82; x < 208; x++) n += (im.getRGB(x, y) >> 16 & 0xFF) > 0xC0 ? 1 : 0;
        }
        return n;
    }

    static int shown(int dialog, int entry) {
        String[][] texts = (String[][]) stat("GameCanvas", "instance.dialogTexts");
        // A page reveals at most 12 characters. A 20-character entry gives 12 and a 9-character
        // one gives 9.
        return Math.min(12, texts[dialog][entry].length());
    }

    /** A page is typed as two lines of 6 characters; 5 or fire turns it, the last page closes. */
    @Test
    public void b_paging() {
        call(cls("GameCanvas2"), "openDialog", 0);
        boolean line2Early = false;
        int steps = 0;
        // last starts at -1, so the first sample counts as a step; the loop ends once revealCount
        // reaches the page length.
        for (int last = -1; last < shown(0, 0); sleep(20)) {
            boolean line2 = pixel(80, 60) == 0x5EC2FF && ink(80, 98) > 0;
            int rc = num("GameCanvas", "revealCount");
            steps += rc != last ? 1 : 0;
            last = rc;
            // Fails if the second line shows ink while six or fewer characters are revealed.
            line2Early |= rc <= 6 && line2;
        }
        // More than five distinct counts shows the text typed in gradually rather than at once.
        assertTrue(steps > 5);
        assertFalse(line2Early);
        // Neither key closes or turns the page, which the checks below confirm.
        press(-6);
        press(-4);
        sleep(500);
        assertEquals(7, scene());
        assertEquals(shown(0, 0), num("GameCanvas", "revealCount"));
        assertEquals(0, num("GameCanvas", "dialogEntry"));
        // Both lines hold ink and the band below is empty.
        assertTrue(ink(62, 79) > 0 && ink(80, 98) > 0 && ink(98, 110) == 0);
        press(-5);
        assertTrue(dialogOpen());
        assertEquals(1, num("GameCanvas", "dialogEntry"));
        waitUntil("the second page typed", 5000, () -> num("GameCanvas", "revealCount") == shown(0, 1));
        // On the last page, 5 closes the dialog instead of turning it.
        press(53);
        assertFalse(dialogOpen());
        assertEquals(7, scene());
    }
}
