/*
 * Opens help from main-menu item 5 and checks that its eight pages, 0 to 7, wrap both ways and
 * that SOFT1 returns to the main menu.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HelpTest {
    static int page() {
        return Emu.getInt("Game", "m_helpPage");
    }

    @Test
    public void eightHelpPagesWrapBothWaysAndBackReturnsToTheMainMenu() throws Exception {
        Emu.start();
        Emu.toMainMenu();
        Emu.choose(5);
        Emu.waitState(18, 3000);
        assertEquals(0, page());
        Emu.key(Emu.LEFT);
        Emu.waitUntil("the last page", 2000, () -> page() == 7);
        Emu.key(Emu.RIGHT);
        Emu.waitUntil("the first page", 2000, () -> page() == 0);
        // Seven RIGHT presses from page 0 reach page 7, the last, without wrapping.
        for (int i = 1; i < 8; i++) {
            Emu.key(Emu.RIGHT);
        }
        Emu.waitUntil("page 8", 2000, () -> page() == 7);
        Emu.key(Emu.SOFT1);
        Emu.waitMainMenu();
    }
}
