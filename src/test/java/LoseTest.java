/*
 * Opens all levels and starts level 5 with answers off, so the player passes or buzzes but never
 * answers. It plays until sub-state 1280, checks that the CPU's score is higher and waits for the
 * main menu.
 */
import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class LoseTest {
    @Test
    public void aPlayerWhoNeverAnswersLosesAndReturnsToTheMainMenu() throws Exception {
        Emu.start();
        Emu.toMainMenu();
        Emu.cheat("33791");                          // all levels open: the CPU of level 5 is quick
        Emu.newGame("LOU", 4);
        Emu.answers = false;
        Emu.play("the lost ending", 600000, () -> Emu.sub() == 1280);
        assertTrue(Emu.score(0) < Emu.score(1));
        Emu.play("the main menu", 60000, () -> Emu.state() == 8);
    }
}
