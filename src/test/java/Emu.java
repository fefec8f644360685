import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts the game jar in MicroEmulator's Headless mode inside the test JVM, with the device that
 * the README's start commands use, and drives it: keys, and the game's statics read through the
 * MIDlet's class loader. The emulator is static, so each test class runs in a JVM of its own.
 */
final class Emu {
    static final String JAR = System.getProperty("game.jar", "target/GloftCP.jar");

    /** Key codes that the device sends (see src/main/device/device.xml). */
    static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20, SOFT1 = -21, SOFT2 = -22,
            STAR = 42, POUND = 35;

    static void start(String... args) throws Exception {
        List<String> a = new ArrayList<String>(Arrays.asList("--classpath", new File("src/main/device").toURI().toString(),
                "--device", "gloftcp/device.xml"));
        a.addAll(Arrays.asList(args));
        a.add(JAR);
        Headless.main(a.toArray(new String[0]));
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Field field(String cls, String name) throws Exception {
        ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        Field f = Class.forName(cls, true, loader).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(String cls, String name) {
        try {
            return field(cls, name).get(null);
        } catch (Exception e) {
            throw new AssertionError(cls + "." + name, e);
        }
    }

    static int getInt(String cls, String name) {
        return ((Number) get(cls, name)).intValue();
    }

    /** Presses and releases a key; the game reads it on its next frame. */
    static void key(int code) throws InterruptedException {
        display().keyPressed(code);
        Thread.sleep(60);
        display().keyReleased(code);
        Thread.sleep(60);
    }

    /** The state on top of StateMachine's stack. */
    static int state() {
        int[] stack = (int[]) get("StateMachine", "m_stateStack");
        return stack[getInt("StateMachine", "m_stateStackTop")];
    }

    static void waitState(int state, long ms) throws InterruptedException {
        waitUntil("state " + state, ms, () -> state() == state);
    }

    /** From a cold start through the logos, the sound question (no sound) and the splash. */
    static void toMainMenu() throws Exception {
        waitState(5, 10000);
        key(SELECT);
        waitState(6, 5000);
        key(SELECT);
        waitState(8, 10000);
        waitUntil("the main menu", 5000, () -> getInt("Menu", "m_currentId") == 2);
    }

    static void waitUntil(String what, long ms, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
