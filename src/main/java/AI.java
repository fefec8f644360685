/**
 * Simulates a computer opponent answering the current phrase. StartThinking sets a buzzer delay
 * and a per-mille chance of a right answer from the game level, the phrase difficulty and the
 * phrase length. Think must then run each frame to add elapsed time until CanPressBuzzer turns
 * true. GetThinkText picks the text to show according to m_mode.
 */
public final class AI extends MergeDest {
	private static long m_timeThinking;
	private static long m_timeToPressBuzzer;
	private static int m_correctAnswerProb;
	
	public static int m_answerIndex = 0;
	public static int m_mode = 0;
	
    static int m_lastAnswer = -1;
    
    public static void Init() {
    	m_lastAnswer = -1;
    }

	public static void StartThinking() {
		StartThinking(false);
	}
	
	public static void StartThinking(boolean bShouldHurry) {
		// Restarts the timer that Think accumulates and CanPressBuzzer compares against the delay.
		m_timeThinking = 0;

		int level = Game.GetDifficultyLevel();
		int difficulty = Phrases.GetDifficulty(Ingame.m_currentPhraseID);
		int lengthCode = Phrases.GetLengthCode(Text.GetString(Ingame.GetCurrentPhraseStringID()));
		
		// buzzer delay in ms, correct answer probability in 1/1000
		m_timeToPressBuzzer = 8000 + (-1000) * level + 2000 * difficulty + 2000 * lengthCode;
		m_correctAnswerProb = 400 + (-100) * difficulty + 125 * level;
		
		if (bShouldHurry) {
			// Hurrying cuts the delay to a third, so 10000 ms becomes 3333 ms by integer division.
			m_timeToPressBuzzer /= 3;
		}
		
		new StringBuffer().append("Level:").append(level).toString();
		new StringBuffer().append("Diff:").append(difficulty).toString();
		new StringBuffer().append("Len:").append(lengthCode).toString();
		new StringBuffer().append("m_timeToPressBuzzer:").append(m_timeToPressBuzzer).toString();
		new StringBuffer().append("m_correctAnswerProb:").append(m_correctAnswerProb).toString();
	}
	
	public static void Think() {
		m_timeThinking += GameBase.m_elapsedMillis;
	}
	
	public static boolean CanPressBuzzer() {
		if (m_timeThinking > m_timeToPressBuzzer) {
			return true;
		} else {
			return false;
		}
	}
	
	public static String GetThinkText() {
		
		if (m_mode == AI_MODE_THINKING) {
			
			// Each call rolls again against m_correctAnswerProb out of 1000, so repeated calls can
			// switch between right and wrong answers.
			if (Utils.NextRandom(0, 1000) < m_correctAnswerProb) {
				return Phrases.GetCorrectAnswerText();
			} else {
				int stringId = 0;
				// pick a random answer that differs from the previous one
				do {
					// Retries until the pick differs from the previous wrong answer; Init resets
					// that memory to -1 so an earlier round's pick no longer excludes a choice.
					stringId = Phrases.m_loadedAnswerStringId + Utils.NextRandom(0, 4);
				} while (stringId == m_lastAnswer);

				m_lastAnswer = stringId;
				return Text.GetString(stringId);
			}
		} else if (m_mode == AI_MODE_REALLY_THINKING) {
			return Text.GetString(Phrases.m_loadedAnswerStringId + 3);
		} else {
			return Phrases.GetCorrectAnswerText();
		}
	}
	
	public final static int AI_MODE_THINKING = 0;
	public final static int AI_MODE_REALLY_THINKING = 1;
	public final static int AI_MODE_ANSWERED = 2;
}
