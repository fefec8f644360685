/*
 * Pages through the awards from main-menu item 2. With nothing won, a page shows its how-to-win
 * text, and LEFT wraps from the first award to the fifth. After the all-awards cheat, a won page
 * shows no text and RIGHT slides to the next award.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class AwardsTest {
    /**
     * Index of the award page on show; 0 is the first award and 4 the fifth, as the waits below
     * expect.
     */
    static int award() {
        return Emu.getInt("Game", "m_awardIndex");
    }

    static void open() throws InterruptedException {
        Emu.choose(2);
        Emu.waitState(7, 5000);
        Thread.sleep(300);
    }

    @Test
    public void fiveAwardPagesAndWonAwardsShowTheAwardInsteadOfHowToWinIt() throws Exception {
        Emu.start();
        Emu.toMainMenu();
        open();
        assertNotNull("how to win it", Emu.get("Game", "m_awardsText"));
        Emu.key(Emu.LEFT);
        Emu.waitUntil("the fifth award", 2000, () -> award() == 4);
        for (int i = 0; i < 4; i++) {               // 5, 1, 2, 3, 4
            Emu.key(Emu.RIGHT);
        }
        // From index 4, four RIGHT presses wrap through 0, 1 and 2 to 3, the fourth award.
        Emu.waitUntil("the fourth award", 2000, () -> award() == 3);
        Emu.key(Emu.SOFT1);
        Emu.waitMainMenu();

        Emu.cheat("11111");                          // all awards won
        assertEquals(5, Emu.getInt("Game", "m_awardsWon"));
        open();
        assertNull("the award itself", Emu.get("Game", "m_awardsText"));
        Emu.key(Emu.RIGHT);                          // a won award slides out, the next slides in
        // The slide direction must also be back at 0, so the check runs after the slide has
        // settled, not partway through it.
        Emu.waitUntil("the second award", 3000, () -> award() == 1 && Emu.getInt("Game", "m_awardDir") == 0);
        assertNull(Emu.get("Game", "m_awardsText"));
    }
}
