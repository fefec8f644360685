/*
 * Walks New game from the main menu. An empty name is refused, and a multi-tap name loses its last
 * letter to one '0'. With only the first level open, DOWN leaves the selection alone, and the
 * session starts on level 0.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NewGameTest {
    @Test
    public void nameEntryAndLevelSelectLeadIntoTheSession() throws Exception {
        Emu.start();
        Emu.toMainMenu();
        Emu.key(Emu.SELECT);
        Emu.waitState(15, 10000);
        assertEquals("NAME", Emu.get("Input", "m_inputText"));
        for (int i = 0; i < 4; i++) {
            Emu.key('0');
        }
        Emu.key(Emu.SELECT);                     // an empty name is not taken
        Thread.sleep(500);
        assertEquals(15, Emu.state());
        Emu.type("BOBX");
        Emu.waitUntil("X", 3000, () -> "BOBX".equals(Emu.get("Input", "m_inputText")));
        // Each '0' erases one letter, as the four above erased the four of NAME, so BOBX becomes
        // BOB.
        Emu.key('0');
        Emu.key(Emu.SELECT);
        Emu.waitState(19, 10000);
        assertEquals("BOB", Emu.get("Game", "m_playerName"));
        Emu.key(Emu.DOWN);                       // level 2 is locked
        Thread.sleep(300);
        assertEquals(0, Emu.getInt("Game", "m_selectedLevel"));
        Emu.key(Emu.SELECT);
        Emu.waitState(16, 20000);
        // The locked level kept the selection at 0, and the session starts on that level.
        assertEquals(0, Emu.getInt("Game", "m_level"));
        Emu.waitUntil("the intro", 5000, () -> Emu.sub() == 0 && Emu.step() > 0);
    }
}
