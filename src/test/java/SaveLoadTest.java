import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Saving stores the level in RecordStore "DLM"; 'load' continues at the saved level or starts over without a save. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest extends GameTestBase {
    static int level() { return num(stat("GameCanvas2", "level")); }

    static byte[] saved() {
        try {
            RecordStore rs = RecordStore.openRecordStore("DLM", false);
            byte[] b = rs.getRecord(1);
            rs.closeRecordStore();
            return b;
        } catch (Exception e) {
            return null;
        }
    }

    /** Load without a save starts level 0; the in-game menu's save stores level 2; from a bonus part, load in the main menu plays level 2 from its start. */
    @Test
    public void saveInGameLoadInMainMenu() {
        toMainMenu();
        choose(1, 7);
        assertEquals(0, level());
        press(-6);
        waitScene(3, 5000);
        setStat("GameCanvas2", "level", 2);
        choose(1, 7);
        waitUntil("level 2 saved", 5000, () -> Arrays.equals(new byte[] {2}, saved()));
        LevelOrderTest.walkFrom(43 * 24 - 24, 6);
        press(-6);
        waitScene(3, 5000);
        choose(4, 2);
        choose(1, 7);
        assertEquals(2, level());
        assertTrue("starts at the level's start, not in its bonus part", num(get(world(), "player.x")) < 400);
    }

    /** saveGame keeps one record with the latest level, loadGame reads it; without a store loadGame keeps the level and resets the player. */
    @Test
    public void saveAndLoadWithAndWithoutStore() throws Exception {
        setStat("GameCanvas2", "level", 3);
        call(world(), "saveGame");
        setStat("GameCanvas2", "level", 1);
        call(world(), "saveGame");
        assertArrayEquals(new byte[] {1}, saved());
        setStat("GameCanvas2", "level", 0);
        assertTrue((Boolean) call(world(), "loadGame"));
        assertEquals(1, level());
        RecordStore.deleteRecordStore("DLM");
        set(world(), "player.bonusStage", true);
        setStat("GameCanvas2", "level", 3);
        assertFalse((Boolean) call(world(), "loadGame"));
        assertEquals(3, level());
        assertFalse((Boolean) get(world(), "player.bonusStage"));
    }
}
