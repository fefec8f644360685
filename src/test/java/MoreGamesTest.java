/*
 * Visits the more-games screens twice. From main-menu item 3 the pages move with RIGHT and LEFT,
 * and SOFT1 returns. With the game marked as ended, item 6 leads to the same screens. Choosing an
 * entry on page 5 then ends the MIDlet, and the chosen URL shows up in standard output, which the
 * test captures.
 */
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MoreGamesTest {
    static int page() {
        return Emu.getInt("IGP", "CurrentPage");
    }

    static void waitPage() throws InterruptedException {
        Emu.waitState(13, 5000);
        // The state switch alone is not enough; keys are sent only once the IGP CurrentState reads
        // 1.
        Emu.waitUntil("a page", 10000, () -> Emu.getInt("IGP", "CurrentState") == 1);
    }

    @Test
    public void moreGamesPagesBrowseLeaveAndHandTheChosenUrlToTheHost() throws Exception {
        Emu.start();
        Emu.toMainMenu();
        // The label of item 3 is checked before choosing it, so choose(3) below is known to open
        // this entry.
        assertEquals(41, ((int[]) Emu.get("Menu", "m_currentStrings"))[3]);
        Emu.choose(3);
        waitPage();
        final int first = page();
        Emu.key(Emu.RIGHT);
        Emu.waitUntil("the next page", 5000, () -> page() != first && Emu.getInt("IGP", "CurrentState") == 1);
        Emu.key(Emu.LEFT);
        Emu.waitUntil("the first page", 5000, () -> page() == first && Emu.getInt("IGP", "CurrentState") == 1);
        Emu.key(Emu.SOFT1);
        Emu.waitMainMenu();

        // After the last level the credits end in this screen (the thanks screen sets the flag).
        Emu.field("Game", "m_gameEnded").set(null, true);
        Emu.choose(6);
        waitPage();
        while (page() != 5) {                        // the list of new games
            Emu.key(Emu.RIGHT);
            Emu.waitUntil("a page", 5000, () -> Emu.getInt("IGP", "CurrentState") == 1);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Standard output is swapped for a buffer only around the last keys. It is restored in
        // finally even if waitEnd times out, so later output reaches the console again.
        System.setOut(new PrintStream(out, true));
        try {
            Emu.key(Emu.DOWN);
            Emu.key(Emu.SELECT);
            Emu.waitEnd();
        } finally {
            System.setOut(console);
        }
        // The printed text is part of the failure message, so a mismatch shows what was written.
        assertTrue(out.toString(), out.toString().contains("http://localhost:8080/wn/driv"));
    }
}
