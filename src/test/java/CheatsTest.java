/*
 * Types main-menu cheat codes and checks each effect. The level lock and award count reach 5, and
 * the phrase viewer opens and pages with wrap-around. With the answer cheat on, holding STAR at an
 * answer moves the game on and the player then scores.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class CheatsTest {
    @Test
    public void mainMenuCheatsOpenLevelsAwardsThePhraseViewerAndTheAnswerCheat() throws Exception {
        Emu.start();
        Emu.toMainMenu();
        Emu.cheat("33791");
        assertEquals(5, Emu.getInt("Game", "m_levelLock"));
        Emu.cheat("11111");
        assertEquals(5, Emu.getInt("Game", "m_awardsWon"));

        Emu.cheat("33799");                          // the phrase viewer
        Emu.waitState(20, 10000);
        Emu.waitUntil("a phrase", 5000, () -> Emu.get("Phrases", "m_phraseSprite") != null);
        // The count is read once the viewer shows a phrase, so that the last index, count - 1, can
        // be awaited below.
        final int count = Emu.getInt("Phrases", "m_phrasesCount");
        Emu.key(Emu.RIGHT);
        Emu.waitUntil("the second phrase", 2000, () -> Emu.getInt("Game", "m_debugPhraseID") == 1);
        Emu.key(Emu.LEFT);
        // The pause keeps the two LEFT presses apart: from phrase 1 the first goes back to 0 and
        // the second wraps to the last phrase.
        Thread.sleep(200);
        Emu.key(Emu.LEFT);
        Emu.waitUntil("the last phrase", 2000, () -> Emu.getInt("Game", "m_debugPhraseID") == count - 1);
        assertNotNull(Emu.get("Phrases", "m_phraseSprite"));
        Emu.key(Emu.SOFT1);
        Emu.waitMainMenu();

        Emu.cheat("33777");                          // the answer cheat
        assertTrue((Boolean) Emu.get("Cheats", "m_cheatsActive"));
        Emu.newGame("CAT", 0);
        Emu.play("an answer", 60000, () -> Emu.sub() == 263 && Emu.step() == 1);
        // STAR is held rather than tapped with key(), and released only once the sub-state has
        // left 263.
        Emu.display().keyPressed(Emu.STAR);
        Emu.waitUntil("the answer", 3000, () -> Emu.sub() != 263);
        Emu.display().keyReleased(Emu.STAR);
        Emu.play("the score", 30000, () -> Emu.score(0) > 0);
    }
}
