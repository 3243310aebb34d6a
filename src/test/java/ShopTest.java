/*
 * Tests the shop through GameTestBase's reflection and key helpers. Methods run in name order, and
 * b_prices calls no newGame, so it plays on in the game a_shop left. select moves the cursor
 * through the item grid from a fixed starting cell. buy confirms through the prompt and reads
 * purchaseOk while the result scene shows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The shop and its price rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest extends GameTestBase {
    static Object canvas() { return stat("GameCanvas", "instance"); }

    static int at(String path) { return num(get(canvas(), path)); }

    static void shopReady() {
        waitScene(10, 5000);
        // Waits until the scene has run ten frames, so later key taps reach the open panel.
        waitUntil("the shop panel", 5000, () -> num(stat("GameCanvas", "sceneFrame")) >= 10);
    }

    static void tap(int key) {
        hold(key);
        release(key);
    }

    static void select(int item) {
        // These taps do not depend on item, so the moves below count from the same cell whatever
        // was selected before.
        for (int key : new int[] {-1, -1, -3, -3, -3}) tap(key);
        // The row taps are (item+2)/4 and the column taps are item for 0–1, else (item-2)%4. Item
        // 6 gives 2 rows and 0 columns, and item 9 gives 2 and 3. So items 0–1 share a row, then
        // 2–5 and 6–9 follow.
        for (int i = 0; i < (item + 2) / 4; i++) tap(-2);
        for (int i = 0; i < (item < 2 ? item : (item - 2) % 4); i++) tap(-4);
        // Requiring more than two new frames keeps a selectedItem read from before the taps from
        // passing.
        int frame = num(stat("GameCanvas", "frameCount"));
        waitUntil("item " + item, 3000,
                () -> num(stat("GameCanvas", "frameCount")) > frame + 2 && at("selectedItem") == item);
    }

    static boolean buy(int item) {
        select(item);
        for (int key : new int[] {-5, -3, -5}) tap(key);
        waitScene(20, 3000);
        // purchaseOk is read before tap(48) leaves the result scene.
        boolean ok = (Boolean) get(canvas(), "purchaseOk");
        tap(48);
        waitScene(10, 3000);
        return ok;
    }

    /** The shop NPC opens the shop; buying asks yes/no; armour sells, a weapon is refused; 'leave' closes. */
    @Test
    public void a_shop() {
        newGame();
        // The expected total includes the 200 coins a dialog on the way adds.
        int coins = at("world.coins") + 200;
        for (int npc = 0; npc < 2; npc++) {
            hold(-4);
            waitUntil("an NPC dialog", 15000, GameTestBase::dialogOpen);
            release(-4);
            closeDialog();
        }
        shopReady();
        select(6);
        press(-5);
        assertEquals(1, at("world.mode"));
        press(-5);
        assertEquals(0, at("world.mode"));
        assertTrue(buy(6));
        // Item 6 costs 150 and raises health from 5 to 6.
        assertEquals(coins - 150, at("world.coins"));
        assertEquals(6, at("world.player.health"));
        // Refused: coins stay put and weaponKind stays 0.
        assertFalse(buy(2));
        assertEquals(coins - 150, at("world.coins"));
        assertEquals(0, at("world.player.weaponKind"));
        // Item 1 is the price-0 'leave' entry; confirming it returns to play with the player
        // unfrozen.
        select(1);
        for (int key : new int[] {-5, -3, -5}) tap(key);
        waitScene(7, 3000);
        closeDialog();
        assertFalse((Boolean) stat("Player2", "frozen"));
    }

    /** Each item sells at exactly its price, not one coin below; owned items are not offered. */
    @Test
    public void b_prices() {
        set(canvas(), "world.player.armorLevel", 0);
        call(cls("GameCanvas2"), "openDialog", 2);
        closeDialog();
        shopReady();
        assertEquals("after a 'leave' the shop opens on browsing", 0, at("world.mode"));
        // Indexed by item number, so prices[1] belongs to 'leave'.
        int[] prices = {20, 0, 350, 800, 2000, 5000, 150, 400, 800, 1500};
        for (int item = 2; item < 10; item++) {
            setStat("GameCanvas2", "coins", prices[item] - 1);
            assertFalse("item " + item + " one coin short", buy(item));
            setStat("GameCanvas2", "coins", prices[item]);
            assertTrue("item " + item + " at its price", buy(item));
            assertEquals(0, at("world.coins"));
            // Items 2–5 set weaponKind to item-1, and 6–9 set health to item. Item 3 gives
            // weaponKind 2, and item 8 gives health 8.
            assertEquals(item, item < 6 ? at("world.player.weaponKind") + 1 : at("world.player.health"));
        }
        setStat("GameCanvas2", "coins", 9999);
        // With 9999 coins, pressing on these owned items opens no prompt, so mode stays 0.
        for (int item : new int[] {2, 5, 6, 9}) {
            select(item);
            press(-5);
            assertEquals("owned item " + item, 0, at("world.mode"));
        }
        set(canvas(), "world.player.poisoned", true);
        setStat("GameCanvas2", "coins", 19);
        assertFalse("antidote one coin short", buy(0));
        setStat("GameCanvas2", "coins", 20);
        assertTrue("antidote at its price", buy(0));
        assertEquals(0, at("world.coins"));
        assertFalse((Boolean) get(canvas(), "world.player.poisoned"));
    }
}
