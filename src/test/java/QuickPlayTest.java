/*
 * Starts quick play from main-menu item 1 and checks that the first level's timer is 60 s and the
 * last level's 120 s. A PASS at a question leads to a retry question. SELECT there replays the
 * level from 0 points, while RIGHT and then SELECT returns to the main menu. Finishing the last
 * level plays the closing lines and resets the level counter to 0.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class QuickPlayTest {
    @Test
    public void quickPlayLevelsRunOnTheirTimersAndAFailedLevelOffersRetryOrLeave() throws Exception {
        Emu.start();
        Emu.toMainMenu();
        Emu.key(Emu.DOWN);
        Emu.key(Emu.SELECT);
        Emu.waitState(16, 20000);
        Emu.play("the first phrase", 60000, () -> Emu.sub() == 2052);
        assertEquals(60000, Emu.getInt("Ingame", "m_timerDuration"));
        Emu.play("level 2", 120000, () -> Emu.sub() == 2052 && Emu.step() == 1
                && Emu.getInt("Ingame", "m_instantPlayCurrentLevel") == 1);
        // A wrong answer fails the level: yes retries it.
        Emu.key(Emu.PASS);
        Emu.play("the retry question", 30000, () -> Emu.sub() == 2056 && Emu.step() == 1);
        Thread.sleep(600);
        Emu.key(Emu.SELECT);
        Emu.play("the level again", 30000, () -> Emu.sub() == 2052 && Emu.step() == 1);
        assertEquals(1, Emu.getInt("Ingame", "m_instantPlayCurrentLevel"));
        assertEquals(0, Emu.getInt("Ingame", "m_instantPlayLevelPoints"));
        // No leaves for the main menu.
        Emu.key(Emu.PASS);
        Emu.play("the retry question", 30000, () -> Emu.sub() == 2056 && Emu.step() == 1);
        Thread.sleep(600);
        // RIGHT moves the question's cursor off the preselected yes before SELECT.
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.SELECT);
        Emu.waitMainMenu();

        // The last level (the test skips levels 3 to 7), then the closing lines and the main menu.
        Emu.field("Ingame", "m_instantPlayCurrentLevel").set(null, 7);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.SELECT);
        Emu.waitState(16, 20000);
        Emu.play("the last level", 60000, () -> Emu.sub() == 2052);
        assertEquals(120000, Emu.getInt("Ingame", "m_timerDuration"));
        Emu.play("the closing lines", 180000, () -> Emu.sub() == 2057 && Emu.step() >= 4);
        Emu.play("the main menu", 60000, () -> Emu.state() == 8);
        // Completing the last level puts the counter back to 0.
        assertEquals(0, Emu.getInt("Ingame", "m_instantPlayCurrentLevel"));
    }
}
