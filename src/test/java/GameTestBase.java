import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.log.Logger;

/**
 * Starts GameMIDlet in headless MicroEmulator once per JVM (surefire forks one JVM per test
 * class) and drives it with key codes. The game's classes belong to the emulator's MIDlet
 * class loader: reach them by name through these helpers, never directly from a test.
 */
public abstract class GameTestBase {
    protected static MIDlet midlet;
    protected static ClassLoader loader;

    @BeforeClass
    public static void startGame() {
        if (midlet != null) return;
        System.setProperty("java.awt.headless", "true");
        Logger.setLocationEnabled(false);
        Headless.main(new String[] {"--resizableDevice", "240", "320", "GameMIDlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        loader = midlet.getClass().getClassLoader();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Key events are queued to the emulator's event thread, so give it time after them. */
    protected static void hold(int key) { display().keyPressed(key); }

    protected static void release(int key) { display().keyReleased(key); }

    protected static void press(int key) {
        hold(key);
        sleep(50);
        release(key);
        sleep(250);
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void waitUntil(String what, long ms, BooleanSupplier cond) {
        for (long end = System.currentTimeMillis() + ms; !cond.getAsBoolean(); sleep(20)) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
        }
    }

    protected static int scene() { return num(stat("GameCanvas", "currentScene")); }

    protected static void waitScene(int n, long ms) {
        waitUntil("scene " + n + " (was " + scene() + ")", ms, () -> scene() == n);
    }

    protected static Class<?> cls(String name) {
        try {
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    static Field field(Object obj, String name) {
        for (Class<?> c = obj instanceof Class ? (Class<?>) obj : obj.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + obj);
    }

    /** Follows a dotted field path ("canvas.player.x"); a Class as obj starts at its statics. */
    protected static Object get(Object obj, String path) {
        try {
            for (String name : path.split("\\.")) {
                obj = field(obj, name).get(obj instanceof Class ? null : obj);
            }
            return obj;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    protected static Object stat(String className, String path) { return get(cls(className), path); }

    protected static int num(Object v) { return ((Number) v).intValue(); }

    /** Sets the path's last field; a number is converted to the field's primitive type. */
    protected static void set(Object obj, String path, Object v) {
        int dot = path.lastIndexOf('.');
        if (dot >= 0) obj = get(obj, path.substring(0, dot));
        Field f = field(obj, path.substring(dot + 1));
        Class<?> t = f.getType();
        if (v instanceof Number) {
            Number n = (Number) v;
            v = t == byte.class ? (Object) n.byteValue() : t == short.class ? (Object) n.shortValue()
                    : t == long.class ? (Object) n.longValue() : t == int.class ? (Object) n.intValue() : v;
        }
        try {
            f.set(obj instanceof Class ? null : obj, v);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void setStat(String className, String path, Object v) { set(cls(className), path, v); }

    /** The 240x320 display image as last painted; pixel() gives 0xRRGGBB. */
    protected static BufferedImage screen() {
        J2SEDeviceDisplay d = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        waitUntil("the first paint", 10000, () -> d.getDisplayImage() != null);
        return (BufferedImage) ((J2SEMutableImage) d.getDisplayImage()).getImage();
    }

    protected static int pixel(int x, int y) { return screen().getRGB(x, y) & 0xFFFFFF; }

    /** Skips the logos, the intro and the splash with keys until the main menu (scene 2) shows. */
    protected static void toMainMenu() {
        waitUntil("main menu", 30000, () -> {
            int s = scene();
            if (s != 2) press(s == 13 ? 53 : -5);
            return s == 2;
        });
    }

    /** Chooses new game in the main menu and waits until the player stands idle in play. */
    protected static void newGame() {
        toMainMenu();
        press(-5);
        waitScene(7, 30000);
        waitUntil("idle player", 10000, () -> num(get(stat("GameCanvas2", "player"), "state")) == 9);
    }

    /**
     * Calls the named method (static when obj is a Class) through a method handle: plain reflection
     * fails in the MIDlet class loader once the JDK inflates a much-used Method.
     */
    protected static Object call(Object obj, String name, Object... args) {
        for (Class<?> c = obj instanceof Class ? (Class<?>) obj : obj.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    try {
                        MethodHandle h = MethodHandles.lookup().unreflect(m);
                        return obj instanceof Class ? h.invokeWithArguments(args) : h.bindTo(obj).invokeWithArguments(args);
                    } catch (Throwable e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("no method " + name + " in " + obj);
    }

    /** The state of the game's music player (javax.microedition.media.Player, 400 = started). */
    protected static int music() {
        return ((javax.microedition.media.Player) get(stat("GameCanvas", "instance"), "music.player")).getState();
    }

    /** The running game's Player2, and one of its int fields. */
    protected static Object g() { return stat("GameCanvas2", "player"); }

    protected static int g(String f) { return num(get(g(), f)); }

    protected static Object world() { return get(stat("GameCanvas", "instance"), "world"); }

    /** Starts a new game and pauses it (scene 9), unless it is paused already. */
    protected static void pauseGame() {
        if (scene() != 9) {
            newGame();
            press(-7);
            waitScene(9, 5000);
        }
    }

    /** Moves a menu's cursor down from the top row and chooses, then waits for the scene. */
    protected static void choose(int downs, int scene) {
        for (int i = 0; i < downs; i++) press(-2);
        press(-5);
        waitScene(scene, 30000);
    }

    /** Whether a dialog box is open. */
    protected static boolean dialogOpen() { return (Boolean) stat("GameCanvas", "dialogOpen"); }

    /** Pages the open dialog with 5 until it closes. */
    protected static void closeDialog() {
        for (int i = 0; i < 10 && dialogOpen(); i++) press(53);
        assertFalse(dialogOpen());
    }
}
