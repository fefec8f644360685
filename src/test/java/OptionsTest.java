/*
 * Runs the game twice on file-backed record stores. The first run leaves a game to keep a name and
 * phrase list, opens all levels, flips the three options and exits. The second run checks that the
 * options, name, level lock and phrase list came back. It then resets progress and checks that
 * they are cleared.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class OptionsTest {
    @Test
    public void settingsToggleAndSurviveARestartAndResetClearsProgress() throws Exception {
        // Called once before the first start, so both runs use the same home folder and its
        // stores.
        Emu.useFileStores();
        Emu.start("--rms", "file");
        Emu.toMainMenu();
        Emu.newGame("OLI", 0);                       // a name and a phrase list
        Emu.waitUntil("the game", 5000, () -> Emu.step() > 0);
        Emu.key(Emu.SOFT1);
        Emu.waitUntil("the pause menu", 3000, () -> Emu.menuOn());
        // Pause-menu item 4, confirmed with yes, leaves the game for the main menu.
        Emu.choose(4);
        Emu.yes();
        Emu.waitMainMenu();
        Emu.cheat("33791");                          // all levels open

        Emu.choose(4);                               // options: sound on, vibration off, hints off
        Emu.waitUntil("the options", 3000, () -> Emu.getInt("Menu", "m_currentId") == 4);
        // Each choose flips one option. From the defaults this gives sound on, vibration off and
        // hints off, which the wait below confirms.
        Emu.choose(0);
        Emu.choose(1);
        Emu.choose(2);
        Emu.waitUntil("the toggles", 3000, () -> (Boolean) Emu.get("Sound", "m_soundEnabled")
                && !(Boolean) Emu.get("Sound", "m_vibrationEnabled") && !(Boolean) Emu.get("Hints", "m_showHints"));
        Emu.key(Emu.SOFT1);
        Emu.waitMainMenu();
        Emu.choose(7);                               // exit saves them
        Emu.yes();
        Emu.waitEnd();

        Emu.start("--rms", "file");
        Emu.waitState(2, 10000);                     // settings are loaded; the sound question comes next
        // The sound checks must come before toMainMenu, which refuses sound and so turns it off
        // again.
        assertTrue((Boolean) Emu.get("Sound", "m_soundEnabled"));
        assertFalse((Boolean) Emu.get("Sound", "m_vibrationEnabled"));
        assertFalse((Boolean) Emu.get("Hints", "m_showHints"));
        Emu.toMainMenu();
        assertEquals("OLI", Emu.get("Game", "m_playerName"));
        assertEquals(5, Emu.getInt("Game", "m_levelLock"));
        assertNotNull(Emu.get("Phrases", "m_phrasesIds"));

        Emu.choose(4);                               // reset progress, yes
        Emu.waitUntil("the options", 3000, () -> Emu.getInt("Menu", "m_currentId") == 4);
        Emu.choose(3);
        Emu.yes();
        // The reset puts back the default name NAME, which is used as the sign that it has run.
        Emu.waitUntil("the reset", 3000, () -> "NAME".equals(Emu.get("Game", "m_playerName")));
        assertEquals(0, Emu.getInt("Game", "m_levelLock"));
        assertNull(Emu.get("Phrases", "m_phrasesIds"));
    }
}
