/**
 * Times a buzzer window and chooses a prompt string. configure derives the wait and a chance out
 * of 1000 from the start level and the difficulty and length weights, and it shortens the wait to
 * a third when asked. tick adds frame time until isTimeUp reports that the wait has passed.
 * pickPrompt then uses answerMode and that chance to choose a string, and it remembers the last
 * fixed prompt so that the same one never comes twice in a row.
 */
public final class BuzzerTimer extends Screen
{
	private static long elapsed;
	private static long timeToPressBuzzer;
	private static int  correctAnswerProb;
	public static int status = 0;
	public static int answerMode = 0;
	public static int lastPromptId = -1;

	public static void resetIndex()
	{
		lastPromptId = -1;
	}

	public static void configureDefault()
	{
		configure(false);
	}

	public static void configure(boolean condition)
	{
		elapsed = 0L;
		int level = GameStateManager.getStartLevel();
		int diffFactor = Catalog.getDifficultyWeight(GameScreen.difficulty);
		int lenFactor = Catalog.getLengthWeight(Font.getString(GameScreen.getLevelIndex()));
		// Worked example: level 2, difficulty weight 1 and length weight 0 give 8000 - 2000 + 2000
		// = 8000. Each level shortens the wait by 1000, and heavier weights lengthen it by 2000
		// each.
		timeToPressBuzzer = 8000 + -1000 * level + 2000 * diffFactor + 2000 * lenFactor;
		// Compared with a random draw from 0 to 1000, so it works as a chance out of 1000. With
		// level 2 and difficulty 1 it is 400 - 100 + 250 = 550.
		correctAnswerProb = 400 + -100 * diffFactor + 125 * level;
		if (condition)
		{
			timeToPressBuzzer /= 3L;
		}
		new StringBuffer().append("Level:").append(level).toString();
		new StringBuffer().append("Diff:").append(diffFactor).toString();
		new StringBuffer().append("Len:").append(lenFactor).toString();
		new StringBuffer().append("m_timeToPressBuzzer:").append(timeToPressBuzzer).toString();
		new StringBuffer().append("m_correctAnswerProb:").append(correctAnswerProb).toString();
	}

	public static void tick()
	{
		elapsed += MainCanvas.frameDelta;
	}

	public static boolean isTimeUp()
	{
		if (elapsed > timeToPressBuzzer)
		{
			return true;
		}
		return false;
	}

	public static String pickPrompt()
	{
		if (answerMode == 0)
		{
			if (Hash.randomInt(0, 1000) < correctAnswerProb)
			{
				return Catalog.getRandomPrompt();
			}
			int promptId = 0;
			do
			{
				// Draws again until the pick differs from the previous fixed prompt; resetIndex
				// clears that memory.
				promptId = Catalog.promptBase + Hash.randomInt(0, 4);
			}
			while (promptId == lastPromptId);
			lastPromptId = promptId;
			return Font.getString(promptId);
		}
		if (answerMode == 1)
		{
			// Mode 1 always answers with the fourth prompt after promptBase; any mode other than 0
			// or 1 uses a random catalog prompt.
			return Font.getString(Catalog.promptBase + 3);
		}
		return Catalog.getRandomPrompt();
	}
}
