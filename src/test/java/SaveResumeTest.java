/*
 * Checks that a game quit mid-match survives an emulator restart: the first run plays into round 2
 * with file-backed record stores, notes both scores and exits through the pause menu. The second
 * run reads the same stores, expects the saved name and a Continue entry, resumes, and asserts
 * matching scores and a phrase from the second fifth of the phrase list.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SaveResumeTest {
    @Test
    public void aGameLeftInRoundTwoComesBackAfterARestart() throws Exception {
        Emu.useFileStores();
        Emu.start("--rms", "file");
        Emu.toMainMenu();
        Emu.cheat("33791");                          // all levels open
        Emu.newGame("SAM", 1);
        Emu.play("round 2", 180000, () -> Emu.sub() == 772);
        final int player = Emu.score(0), cpu = Emu.score(1);
        // Pause menu, Exit, yes.
        Emu.key(Emu.SOFT1);
        Emu.waitUntil("the pause menu", 3000, () -> Emu.menuOn() && Emu.getInt("Menu", "m_currentId") == 3);
        Emu.choose(5);                               // exit
        Emu.yes();
        // The first run must fully end before the second start reuses the same stores.
        Emu.waitEnd();

        Emu.start("--rms", "file");
        Emu.toMainMenu();
        assertEquals("SAM", Emu.get("Game", "m_playerName"));
        assertEquals(30, ((int[]) Emu.get("Menu", "m_currentStrings"))[0]);   // Continue
        Emu.key(Emu.SELECT);
        Emu.waitState(19, 10000);
        Emu.waitUntil("the highest open level", 3000, () -> Emu.getInt("Game", "m_selectedLevel") == 4);
        for (int i = 0; i < 3; i++) {
            Emu.key(Emu.UP);
        }
        Emu.key(Emu.SELECT);
        Emu.waitState(16, 20000);
        // Masking keeps only the high byte, so every value from 768 to 1023 passes; 772 & 0xff00
        // is 768.
        Emu.waitUntil("round 2", 10000, () -> (Emu.sub() & 0xff00) == 768);
        assertEquals(player, Emu.score(0));
        assertEquals(cpu, Emu.score(1));
        Emu.play("a phrase of round 2", 60000, () -> Emu.sub() == 772);
        // The phrase comes from the second level's share of the phrase list.
        int[] ids = (int[]) Emu.get("Phrases", "m_phrasesIds");
        int perLevel = ids.length / 5, phrase = Emu.getInt("Ingame", "m_currentPhraseID");
        boolean inLevel = false;
        // With 50 ids, perLevel is 10 and only indices 10 to 19 are scanned.
        for (int i = perLevel; i < 2 * perLevel; i++) {
            inLevel |= ids[i] == phrase;
        }
        assertTrue("phrase " + phrase + " of level 2", inLevel);
    }
}
