import static org.junit.Assert.assertEquals;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Array;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** Rules of GameCanvas2's contact, attack band, target and projectile checks, run on a paused game. */
public class CombatRulesTest extends GameTestBase {
    @Before
    public void pausedGame() {
        pauseGame();
        setStat("TileMap", "scrollX", 300);
        setStat("TileMap", "scrollY", 640);
    }

    /** Puts the 19 x 40 player at x 400 with feet at 914, so its middle is at 894. */
    static void player(int state, boolean left) {
        String[] f = {"x", "screenX", "y", "boxWidth", "boxHeight", "health", "count", "state", "pendingState"};
        int[] v = {400, 400, 914, 19, 40, 5, 0, state, state};
        for (int i = 0; i < f.length; i++) set(g(), f[i], v[i]);
        set(g(), "facingLeft", left);
        setStat("Player2", "cooldown", 0);
        setStat("Player2", "attackLanded", false);
    }

    /** Makes the enemy list: kind-0 enemies 20 x 8 with 2 health at the x, feet pairs, then an inactive slot. */
    static Object[] enemies(int... xy) {
        Object[] es = (Object[]) Array.newInstance(cls("Enemy"), xy.length / 2 + 1);
        for (int i = 0; i < es.length; i++) {
            try {
                es[i] = MethodHandles.lookup().unreflectConstructor(cls("Enemy").getConstructor(cls("GameCanvas2"))).invoke(world());
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
            boolean real = i < xy.length / 2;
            call(es[i], "configure", (Object) new short[] {(short) (real ? xy[2 * i] : 0), (short) (real ? xy[2 * i + 1] : 0), 0, 0, 48, 2});
            set(es[i], "boxWidth", 20);
            set(es[i], "boxHeight", 8);
            set(es[i], "active", real);
        }
        setStat("GameCanvas2", "enemies", es);
        return es;
    }

    static int nearest() { return num(call(cls("GameCanvas2"), "findNearestEnemy", 0)); }

    /** An attack hits an enemy reaching the +-10 band around the player's middle; one just outside touches and hurts. */
    @Test
    public void attackBandIsTenAroundThePlayersMiddle() {
        for (int[] c : new int[][] {{904, 1}, {903, 0}, {892, 1}, {893, 0}}) {
            player(10, false);
            Object e = enemies(410, c[0])[0];
            call(cls("GameCanvas2"), "resolveCollisions");
            String feet = "enemy feet at " + c[0];
            assertEquals(feet, c[1] == 1 ? 1 : 2, num(get(e, "health")));
            assertEquals(feet, c[1] == 1 ? 5 : 4, g("health"));
            assertEquals(feet, c[1] == 1 ? 10 : 17, g("state"));
        }
        player(10, true);
        Object e = enemies(370, 904)[0];
        call(cls("GameCanvas2"), "resolveCollisions");
        assertEquals(17, num(get(e, "state")));
        assertEquals(1, num(get(e, "health")));
    }

    /** Targets lie strictly ahead of the facing side and within the band; the nearest one wins. */
    @Test
    public void nearestTargetIsAheadAndAligned() {
        player(9, false);
        enemies(350, 904, 450, 904, 430, 904);
        assertEquals(2, nearest());
        enemies(350, 904, 400, 904);
        assertEquals(1, nearest());
        enemies(450, 903);
        assertEquals(-1, nearest());
        player(9, true);
        enemies(379, 904, 450, 904);
        assertEquals(0, nearest());
        enemies(380, 904, 450, 904);
        assertEquals(-1, nearest());
    }

    /** A knife flying into an enemy hurts it and vanishes; an enemy shot on the player costs one health. */
    @Test
    public void projectilesHitOnOverlap() {
        player(9, false);
        Object e = enemies(430, 904)[0];
        Vector<?> shots = (Vector<?>) stat("GameCanvas2", "projectiles");
        shots.clear();
        call(cls("GameCanvas2"), "appendProjectile", 415, 900, (byte) 43, false, 15, 3, 15, 7, 0, shots, (byte) 0, 415, 900);
        call(world(), "updateProjectiles");
        assertEquals(17, num(get(e, "state")));
        assertEquals(1, num(get(e, "health")));
        assertEquals(0, shots.size());
        call(cls("GameCanvas2"), "appendProjectile", 400, 900, (byte) 24, true, 0, 0, 16, 15, 0, shots, (byte) 0, 400, 900);
        call(world(), "updateProjectiles");
        assertEquals(4, g("health"));
        assertEquals(0, shots.size());
    }

    /** A kind-1 enemy that an attack hurts keeps its own 34 x 38 size in its hurt frames. */
    @Test
    public void hurtKindOneKeepsItsSize() {
        player(10, false);
        Object e = enemies(410, 904)[0];
        call(e, "configure", (Object) new short[] {410, 904, 1, 1, 48, 2});
        call(e, "setState", (byte) 21);
        call(cls("GameCanvas2"), "resolveCollisions");
        call(e, "update");
        assertEquals(17, num(get(e, "state")));
        assertEquals(34, num(get(e, "boxWidth")));
        assertEquals(38, num(get(e, "boxHeight")));
    }
}
