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
            STAR = 42, POUND = 35, PASS = -11;

    /** Record stores in files of a new home folder, so that they outlive a restart of the MIDlet. */
    static void useFileStores() throws java.io.IOException {
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("gloftcp").toString());
    }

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

    static ClassLoader game;

    /** A class of the game, as the MIDlet's class loader holds it (the last one, once it has ended). */
    static Class<?> cls(String name) throws ClassNotFoundException {
        Object midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet != null && midlet.getClass().getName().equals("GloftCP")) {
            game = midlet.getClass().getClassLoader();
        }
        return Class.forName(name, true, game);
    }

    static Field field(String cls, String name) throws Exception {
        Field f = cls(cls).getDeclaredField(name);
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

    /** Calls a static method of the game between two frames (frames hold the canvas's lock). */
    static Object invoke(String cls, String name, Object... args) throws Exception {
        return call(cls(cls), null, name, args);
    }

    /** The same for a method of cls on a game object (null for a static one). */
    static Object call(Class<?> cls, Object of, String name, Object... args) throws Exception {
        for (java.lang.reflect.Method m : cls.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                synchronized (get("GameBase", "m_canvas")) {
                    return m.invoke(of, args);
                }
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name);
    }

    static void set(String cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    static int getInt(String cls, String name) {
        return ((Number) get(cls, name)).intValue();
    }

    /** An instance field of a game object. */
    static int getInt(String cls, String name, Object of) {
        try {
            return ((Number) field(cls, name).get(of)).intValue();
        } catch (Exception e) {
            throw new AssertionError(cls + "." + name, e);
        }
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
        waitMainMenu();
    }

    static void waitMainMenu() throws InterruptedException {
        waitState(8, 20000);
        waitUntil("the main menu", 5000, () -> getInt("Menu", "m_currentId") == 2 && menuOn());
    }

    static int sub() {
        return getInt("Ingame", "m_subState");
    }

    static int step() {
        return getInt("Ingame", "m_step");
    }

    static int turn() {
        return getInt("Ingame", "m_slotTurn");
    }

    static int score(int player) {
        return ((int[]) get("Ingame", "m_score"))[player];
    }

    static boolean menuOn() {
        return (Boolean) get("Menu", "m_menuEnabled");
    }

    /** A host line that waits for a key (it takes one after 500 ms). */
    static boolean hostLineWaits() {
        int flags = getInt("Avatar", "m_flags");
        return (flags & 12) == 12 && getInt("Avatar", "m_skip") == 0
                && ((Number) get("Avatar", "m_dialogElapsed")).longValue() > 600;
    }

    static final String[] PAD = {" ", ".'-", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};

    /** Multi-tap: letters on 2-9; a letter on the key of the one before waits for that one to commit. */
    static void type(String text) throws InterruptedException {
        int last = -1;
        for (char c : text.toCharArray()) {
            for (int k = 2; k <= 9; k++) {
                int n = PAD[k].indexOf(c);
                if (n < 0) {
                    continue;
                }
                if (k == last) {
                    waitUntil("the letter to commit", 3000, () -> "".equals(get("Input", "m_nextChar")));
                }
                for (int i = 0; i <= n; i++) {
                    key('0' + k);
                }
                last = k;
            }
        }
    }

    static boolean answers = true;

    /**
     * Plays the session until done: skips host lines, stops the box and square highlights, buzzes
     * and types the right answer, picks board squares and leaves the end screens. With answers
     * off it passes instead, and buzzes in round 1 only, which hands each phrase to the CPU.
     */
    static void play(String what, long ms, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out playing until " + what + " at sub-state " + sub() + " step " + step() + " avatar flags "
                        + getInt("Avatar", "m_flags") + " skip " + getInt("Avatar", "m_skip") + " shown " + get("Avatar", "m_dialogElapsed")
                        + "/" + get("Avatar", "m_dialogTotalTime") + " " + java.util.Arrays.toString((Object[]) get("Avatar", "m_lines")));
            }
            int sub = sub(), step = step();
            boolean mine = turn() == 0;
            if (menuOn() || state() != 16) {
                Thread.sleep(20);
            } else if (hostLineWaits()) {
                key(DOWN);
            } else if ((sub == 257 && step == 5 || sub == 515 && step == 2 && mine) && get("Square", "m_hilighted") != null
                    || sub == 261 && step == 1 || sub == 772 && step == 1 && answers || sub == 1026 && step == 1) {
                key(SELECT);
            } else if (((sub == 263 || sub == 514 || sub == 1028 || sub == 2052) && step == 1 || sub == 774) && mine
                    && getInt("Ingame", "m_buttonTick") == 0) {
                if (answers) {
                    type((String) get("Input", "m_correctAnswer"));
                    key(SELECT);
                } else {
                    key(PASS);
                }
                waitUntil("the answer to be taken", 5000, () -> sub() != sub || step() != step);
            } else if (sub == 1537 || sub == 1030 || sub == 1281) {
                key(DOWN);
                Thread.sleep(500);
            } else {
                Thread.sleep(20);
            }
        }
    }

    /** From the main menu: New game, name entry (the default name replaced by name), level select. */
    static void newGame(String name, int level) throws Exception {
        key(SELECT);
        waitState(15, 10000);
        for (int i = 0; i < 4; i++) {
            key('0');
        }
        type(name);
        key(SELECT);
        waitState(19, 10000);
        waitUntil("level select", 3000, () -> getInt("Game", "m_selectedLevel") == getInt("Game", "m_level"));
        for (int i = 0; i < level; i++) {
            key(DOWN);
        }
        key(SELECT);
        waitState(16, 20000);
    }

    /** Moves the open menu's cursor down to item and selects it. */
    static void choose(int item) throws InterruptedException {
        while (getInt("Menu", "m_currentIndex") != item) {
            key(DOWN);
        }
        key(SELECT);
    }

    /** Answers yes to the question that opens (no is preselected). */
    static void yes() throws InterruptedException {
        waitUntil("the question", 3000, () -> menuOn() && (getInt("Menu", "m_currentId") == 9 || getInt("Menu", "m_currentId") == 17));
        key(UP);
        key(SELECT);
    }

    /** A cheat code on the main menu, e.g. "33791" unlocks all levels. */
    static void cheat(String code) throws InterruptedException {
        for (char c : code.toCharArray()) {
            key(c);
        }
        Thread.sleep(300);
    }

    /** Waits until the MIDlet has ended. */
    static void waitEnd() throws InterruptedException {
        waitUntil("the end", 10000, () -> !"GloftCP".equals(MIDletBridge.getCurrentMIDlet().getClass().getName()));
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
