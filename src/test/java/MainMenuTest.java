/*
 * Cold-starts to the main menu and checks that sound stays off once refused, that the cursor
 * starts on item 0 and that it follows DOWN and UP.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class MainMenuTest {
    @Test
    public void coldStartReachesTheMainMenuAndTheArrowsMoveThroughIt() throws Exception {
        Emu.start();
        Emu.toMainMenu();
        assertFalse("sound was refused", (Boolean) Emu.get("Sound", "m_soundEnabled"));
        assertEquals(0, Emu.getInt("Menu", "m_currentIndex"));
        Emu.key(Emu.DOWN);
        Emu.key(Emu.DOWN);
        // Two DOWN presses from index 0 must land on index 2, so no press is lost or doubled.
        Emu.waitUntil("the third item", 2000, () -> Emu.getInt("Menu", "m_currentIndex") == 2);
        Emu.key(Emu.UP);
        Emu.waitUntil("the second item", 2000, () -> Emu.getInt("Menu", "m_currentIndex") == 1);
    }
}
