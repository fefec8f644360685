/*
 * Plays into round 1 and then uses each pause-menu item. Resume returns to the same sub-state, and
 * options and help each come back to the pause menu. Restart with yes replays the session from its
 * intro, and main menu with yes leaves the game.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PauseMenuTest {
    static void pause() throws InterruptedException {
        Emu.key(Emu.SOFT1);
        Emu.waitUntil("the pause menu", 3000, () -> Emu.menuOn() && Emu.getInt("Menu", "m_currentId") == 3);
    }

    @Test
    public void pauseMenuResumesOpensHelpAndOptionsRestartsAndLeaves() throws Exception {
        Emu.start();
        Emu.toMainMenu();
        Emu.newGame("PIA", 0);
        Emu.play("the buzzers", 60000, () -> Emu.sub() == 261 && Emu.step() == 1);
        pause();
        Thread.sleep(500);
        Emu.choose(0);                                   // resume
        Emu.waitUntil("the game", 3000, () -> !Emu.menuOn());
        // Resuming leaves the game where it stopped, at sub-state 261, the one play waited for.
        assertEquals(261, Emu.sub());

        pause();
        Emu.choose(1);                                   // options, and back
        Emu.waitUntil("the options", 3000, () -> Emu.getInt("Menu", "m_currentId") == 18);
        Emu.key(Emu.SOFT1);
        Emu.waitUntil("the pause menu", 3000, () -> Emu.getInt("Menu", "m_currentId") == 3);
        Emu.choose(3);                                   // help, and back
        Emu.waitState(18, 3000);
        Emu.key(Emu.SOFT1);
        Emu.waitState(16, 3000);
        // Leaving help goes back to state 16 with the pause menu open again, not straight into
        // play.
        Emu.waitUntil("the pause menu", 3000, () -> Emu.menuOn() && Emu.getInt("Menu", "m_currentId") == 3);

        Emu.choose(2);                                   // restart, yes
        Emu.yes();
        // Restart passes through state 14 before state 16 returns, so the two are awaited in that
        // order.
        Emu.waitState(14, 3000);
        Emu.waitState(16, 20000);
        Emu.waitUntil("the intro", 5000, () -> Emu.sub() == 0);
        assertTrue(!Emu.menuOn());

        pause();
        Emu.choose(4);                                   // main menu, yes
        Emu.yes();
        Emu.waitMainMenu();
    }
}
