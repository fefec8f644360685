import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class RoundsTest {
    @Test
    public void aWonSessionPlaysThreeRoundsAndUnlocksTheNextLevel() throws Exception {
        Emu.start();
        Emu.toMainMenu();
        Emu.newGame("ANN", 0);
        // Round 1: the highlighted box stops on the buzz and sets the value of the phrases.
        Emu.play("the box", 60000, () -> Emu.sub() == 258);
        final int box = Emu.getInt("Square", "m_points", Emu.get("Square", "m_hilighted"));
        Emu.play("the first answer", 60000, () -> Emu.sub() == 263 && Emu.step() == 1);
        assertEquals(box, Emu.getInt("Ingame", "m_cpPoints"));
        // The answer clock: 40 s, 10 s more for a phrase over 9 letters, 20 s more over 16.
        int length = ((String) Emu.get("Input", "m_correctAnswer")).length();
        assertEquals(40000 + (length > 16 ? 20000 : length > 9 ? 10000 : 0), Emu.getInt("Ingame", "m_timerDuration"));
        // Passing hands the turn to the CPU, which answers.
        Emu.key(Emu.PASS);
        Emu.play("the CPU's answer", 30000, () -> Emu.sub() == 265 && Emu.turn() == 1);
        assertNotNull(Emu.get("Ingame", "m_answerText"));
        assertFalse("".equals(Emu.get("Ingame", "m_answerText")));
        // The player buzzes, types the phrase by multi-tap and scores the box.
        Emu.play("a solved phrase", 120000, () -> Emu.score(0) > 0);
        assertEquals(box, Emu.score(0));
        Emu.play("the bonus", 60000, () -> Emu.sub() == 514);
        Emu.play("round 2", 120000, () -> Emu.sub() == 774);
        assertEquals(60999, Emu.getInt("Ingame", "m_timerDuration"));
        Emu.play("round 3", 120000, () -> Emu.sub() == 1026);
        final int beforeBoard = Emu.score(0);
        assertEquals(180999, Emu.getInt("Ingame", "m_timerDuration"));
        Emu.play("the statistics", 120000, () -> Emu.sub() == 1537);
        // Five squares in a line: 5 x 100 and 500 for the line.
        assertEquals(beforeBoard + 1000, Emu.score(0));
        final int total = Emu.score(0);
        Emu.play("level select", 60000, () -> Emu.state() == 19);
        assertEquals(1, Emu.getInt("Game", "m_levelLock"));
        assertEquals(total, ((int[]) Emu.get("Game", "m_savedHighScores"))[0]);
    }
}
