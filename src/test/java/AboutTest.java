/*
 * Cold-starts the game, opens main-menu item 6 and checks that every credit line shows the real
 * version and fits the width. It then waits for the lines to scroll and for the game to return to
 * the main menu.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AboutTest {
    @Test
    public void creditsShowTheManifestVersionScrollAndEndInTheMainMenu() throws Exception {
        Emu.start();
        Emu.toMainMenu();
        Emu.choose(6);
        Emu.waitState(11, 3000);
        String credits = String.join("\n", (String[]) Emu.get("Game", "m_introText"));
        assertTrue(credits, credits.contains("VERSION 1.0.0") && !credits.contains("X.X.X"));
        Emu.invoke("Text", "SetFont", 1);
        for (String line : (String[]) Emu.get("Game", "m_introText")) {   // drawn from x 5
            assertTrue(line, (Integer) Emu.invoke("Text", "StringWidth", line) <= 123);
        }
        Emu.waitUntil("the scroll", 3000, () -> Emu.getInt("Game", "m_aboutScroll") > 5);
        Emu.waitMainMenu();
        // A stack top of 0 means one entry is left, the main menu's state, so nothing from the
        // credits stays stacked beneath it.
        assertEquals(1, Emu.getInt("StateMachine", "m_stateStackTop") + 1);
    }
}
