import javax.microedition.lcdui.Graphics;

public final class Ingame extends MergeDest
{
	// Main shared members
	static int[] m_score;
	static boolean m_quickPlay;
	static int m_instantPlayCurrentLevel, m_instantPlayLevelPoints;

	// Local members
	private static Graphics m_g;
	private static int m_phraseCount, m_bonusCount, m_roundCount, m_CCCount, m_cpPoints, m_bonusPoints;
	private static int m_totalCPs, m_totalCPsGuessed;
	private static int[] m_fallingCoins;
	static Animation m_coinsPileAnim, m_chipsEndAnim;
	static String[] m_text;
	private static String[] m_ranking;
	private static long m_startTime, m_endTime, m_fastestCP;
	static int m_subState, m_statisticsTick, m_cpSeparatorTick, m_awardIndex;
	public static int m_currentProgress;
	static String[] m_cpSeparatorText;
	private static Animation m_buzzerAnim = new Animation();
	private static Animation m_buzzer2Anim = new Animation();
	private static Animation m_lightsAnim = new Animation();
	private static Animation m_screenAnim = new Animation();
	private static Animation m_animStroke;
	private static Animation m_animCPIndicator;
	private static boolean m_inCashCountdown;

	private static void DrawCPSeparator(Graphics g)
	{
		int sy = 0;

		// Ticks 0, 1 and 9 draw nothing. Ticks 2 to 8 draw the gradient, and only tick 5 adds the
		// text and counter.
		switch (m_cpSeparatorTick)
		{
			default:
			case 0:
			case 1:
			case 9:
				return;
			case 2:
			case 8:
				GradientScreen(g);
				return;
			case 3:
			case 7:
				GradientScreen(g);
				return;
			case 4:
			case 6:
				GradientScreen(g);
				return;
			case 5:
				GradientScreen(g);

				// Separator text
				int fontId = 2;
				Text.SetFont(fontId);

				Text.DrawString(g, m_cpSeparatorText, 64, 12, 17);
				// Shifting left by one doubles the font height, so the indicator sits two text
				// lines below y = 12.
				sy = 12 + (Text.GetHeight() << 1);
				m_animCPIndicator.Paint(g, Imgs.m_spriteRoundIndicator, 64, sy, 0);

				// Number is shown once the indicator animation reaches its last frame
				if (m_animCPIndicator.frame == (Imgs.m_spriteRoundIndicator.GetAFrames(m_animCPIndicator.anim) - 1))
				{
					fontId = 5;
					Text.SetFont(fontId);
					sy += Imgs.m_spriteRoundIndicator.GetModuleHeight(0) >> 1;

					int val = 0;

					// Sub-state 513 takes priority over the cash countdown, and the phrase count
					// is used only when neither applies.
					if (Ingame.m_subState == 513)
					{
						val = m_bonusCount;
					}
					else if (m_inCashCountdown)
					{
						val = m_CCCount;
					}
					else
					{
						val = m_phraseCount;
					}

					// Counters are zero-based and shown from 1.
					Text.DrawString(g, new StringBuffer().append("").append(val + 1).toString(), 66, sy + 6, 3);
				}
				break;
		}
	}

	// Stuff to paint on the statistics
	private static void PaintStatistics()
	{
		int time, textStartPos, i;

		// m_statisticsTick is fixed point with 16 fractional bits, so time counts whole steps; for
		// example 0x30000 gives time 3.
		time = m_statisticsTick >> 16;

		// Top and bottom bars
		Imgs.m_spriteBars.PaintFrame(m_g, 0, 0, 0, 0);
		Imgs.m_spriteBars.PaintFrame(GameBase.m_g, 1, 0, 149 - Imgs.m_spriteBars.GetModuleHeight(3), 0);

		// Background for the title
		Utils.PushClip(m_g);
		m_g.setClip(0, 14, 128, 20);
		Imgs.m_spriteBkg0.PaintFrame(m_g, 0, 0, 0, 0);
		Utils.PopClip(m_g);

		// Translucent rect under it
		Paint.FillRectAlpha(m_g, 0x80000000, 0, 9, 128, 20);

		// Glow lines
		Paint.GlowHLine(m_g, 0, 128, 9);
		Paint.GlowHLine(m_g, 0, 128, 29);

		// Title of the screen
		Text.SetFont(3);
		Text.DrawString(m_g, Text.GetString(61), 64, 19, 3);

		String name = "";
		String val = "";

		if (time > 0)
		{
			// Draw player avatar
			Imgs.m_spriteBuzzer.SetCurrentPalette(1);
			m_buzzerAnim.Paint(m_g, Imgs.m_spriteBuzzer, 64, 136, 0);

			// Draw player name
			Text.SetFont(1);
			Text.DrawString(m_g, Game.m_playerName, 64, 114, 17);

			// Draw player score
			int playerScore = 0;
			// The score reads 0 until step 6, so it appears after the rows have started.
			if (time > 5)
			{
				playerScore = m_score[0];
			}

			// Score appears after some ticks
			Text.DrawString(m_g, new StringBuffer().append(Text.GetString(83)).append(playerScore).toString(), 64, 126, 17);
		}

		if (time >= 1)
		{
			// From here on, it's always completely dark
			if (time > 2)
			{
				m_g.setColor(0x000000);
				m_g.fillRect(0, 44, 128, 60);
			}

			// Draw statistics
			if (time < 49)
			{
				int fontId = 1;
				int sy = 45;
				int spacing = 12;

				Text.SetFont(fontId);

				for (i = 0; i < 5; i++)
				{
					textStartPos = 15;

					int delta = 0;

					// Entry animation
					if (time < 2)
					{
						delta = Utils.Interpolate(time - 1, 1, 0, 128, 0);
						// Even rows slide in from the left and odd rows from the right, meeting at
						// x = 0 when delta reaches 128.
						delta = ((i & 1) == 0) ? (-128) + delta : 128 - delta;
					}

					int palette = 4;
					// A row is highlighted with palette 6 one step before its text appears and
					// palette 5 on the step it is revealed; otherwise it uses palette 4.
					if (time == 4 + i - 1)
					{
						palette = 6;
					}
					else if (time == 4 + i)
					{
						palette = 5;
					}

					Imgs.m_spriteQuickPlayBars.SetCurrentPalette(palette);

					// Exit animation
					if (time > (47))
					{
						int clipX = Utils.Interpolate(time - 47, 2, 0, 128, 0);
						// Exit mirrors the entry, with even rows clipped away toward the left and
						// odd rows toward the right.
						clipX = ((i & 1) == 0) ? -clipX : clipX;

						Utils.PushClip(m_g);
						m_g.clipRect(clipX, sy, 128, 8);
					}

					// Sheet
					Imgs.m_spriteQuickPlayBars.PaintFrame(m_g, 10, delta, sy, 0);

					int l = sy + (8 - Text.GetHeight()) / 2 + 1;

					switch (i)
					{
						case 0:
							name = Text.GetString(62);
							long gameTime = (m_endTime - m_startTime);
							val = Utils.TimeFormat((int)gameTime);
							break;

						case 1:
							name = Text.GetString(63);
							val = new StringBuffer().append("").append(m_totalCPs).toString();
							break;

						case 2:
							name = Text.GetString(64);
							val = new StringBuffer().append("").append(m_totalCPsGuessed).toString();
							break;

						case 3:
							name = Text.GetString(65);
							val = new StringBuffer().append("").append(m_totalCPs - m_totalCPsGuessed).toString();
							break;

						case 4:
							name = Text.GetString(66);
							val = Utils.TimeFormat((int)m_fastestCP);
							break;
					}

					// Row i shows its label and value only after step 4 + i, so the rows appear
					// one per step.
					if (time > (4 + i))
					{
						// Label
						Text.DrawString(m_g, name, textStartPos, l, 20);

						// Value
						Text.DrawString(m_g, val, 128 - (textStartPos), l, 24);
					}

					if (time > (47))
					{
						Utils.PopClip(m_g);
					}

					sy += spacing;
				}
			}

			// Lines highlighting columns
			Paint.GlowHLine(m_g, 0, 128, 44);
			Paint.GlowHLine(m_g, 0, 128, 104);
		}

		if (time >= 12)
		{
			int delta = 6;

			// Between steps 12 and 14 the bar opens from 0 to 6 pixels on each side of y = 153.
			if (time < 14)
			{
				delta = Utils.Interpolate(time - 12, 2, 0, delta, 0);
			}

			Utils.PushClip(m_g);
			m_g.setClip(0, 153 - delta, 128, 2 * delta);
			Imgs.m_spriteBkg0.PaintFrame(m_g, 0, 0, 0, 0);
			Utils.PopClip(m_g);

			// Background for progress screen
			Paint.FillRectAlpha(m_g, 0x80000000, 0, 135, 128, 12);

			// Bounding glow lines
			Paint.GlowHLine(m_g, 0, 128, 141 - delta);
			Paint.GlowHLine(m_g, 0, 128, 141 + delta);

			Text.SetFont(3);

			if (time > 14 && time < 30)
			{
				name = Text.GetString(67);
				Text.DrawString(m_g, name, 12, 141, 6);

				val = new StringBuffer().append(Text.GetString(83)).append(NumFormat(m_score[0])).toString();
				Text.DrawString(m_g, val, 121, 141, 10);
			}

			if (time > 30 && time < 49)
			{
				name = Text.GetString(68);
				Text.DrawString(m_g, name, 8, 141, 6);

				val = new StringBuffer().append(Text.GetString(83)).append(NumFormat(m_currentProgress)).toString();
				Text.DrawString(m_g, val, 128, 141, 10);
			}
		}

		if (time > (49))
		{
			// Progress header
			Text.SetFont(1);
			Text.DrawString(m_g, Text.GetString(4128860), 64, 48, 17);

			// Ranking
			Text.SetFont(3);
			Text.SetPalette(1);
			Text.DrawString(m_g, m_ranking, 64, 68, 17);
		}

		if (time > (54) && m_awardIndex == -1)
		{
			// With no award to show, the tick is pinned at step 64 so the screen stays on its
			// final state while the key prompt blinks.
			time = 54 + 10;
			m_statisticsTick = (time << 16);

			// Visible for two ticks, then hidden for two, since the tick count halved alternates
			// between even and odd.
			if (((Game.m_currentStateActiveTicks / 2) % 2) == 0)
			{
				Text.SetFont(1);
				Text.DrawString(m_g, Text.GetString(51), 64, 141, 3);
			}
		}

		// With an award pending, the message card opens instead of the key prompt once time passes
		// 54.
		if (m_awardIndex != -1 && time > 54)
		{
			// Message card
			int delta = Utils.Interpolate((time - 54), 2, 0, 62, 0);

			m_g.setColor(0x000000);
			m_g.fillRect(0, 35, 128, delta * 2 + 3);

			int hb = Imgs.m_spriteBars.GetModuleHeight(3);

			// Bounding glow lines
			Paint.GlowHLine(m_g, 0, 128, 148);
			Paint.GlowHLine(m_g, 0, 128, 159);

			// Borders (top and bottom)
			Imgs.m_spriteBars.PaintFrame(GameBase.m_g, 1, 0, 30, 0);
			Imgs.m_spriteBars.PaintFrame(GameBase.m_g, 1, 0, 106 + delta - hb - 31, 3);

			// Paint award info
			if (time > (54 + 2))
			{
				Awards.Update();
				Awards.Paint(64, 82);
			}

			// Paint text
			if (time > (54 + 4))
			{
				Text.SetFont(1);
				name = Text.GetString(4128839);
				Text.DrawString(Ingame.m_g, name, 64, 36, 17);

				Text.SetFont(1);
				Text.DrawString(Ingame.m_g, m_text, 64, 168 - hb - 30 - Text.GetHeight(), 33);

				// Keys
				if (((Game.m_currentStateActiveTicks / 2) % 2) == 0)
				{
					Text.DrawString(m_g, Text.GetString(51), 64, 143, 3);
				}
			}
		}
	}

	private static void PaintScreenBorder()
	{
		// An anim of -1 means no stroke is active, and only then does the looping screen animation
		// run.
		if (Ingame.m_animStroke.anim != -1)
		{
			Imgs.m_spriteScreen.PaintFrame(Ingame.m_g, 0, 4, 4, 0);

			Ingame.m_animStroke.Update(Imgs.m_spriteScreen, false);
			Ingame.m_animStroke.Paint(Ingame.m_g, Imgs.m_spriteScreen, 4, 4, 0);
		}
		else
		{
			Ingame.m_screenAnim.Update(Imgs.m_spriteScreen, true);
			Ingame.m_screenAnim.Paint(Ingame.m_g, Imgs.m_spriteScreen, 4, 4, 0);

			if (Ingame.m_screenAnim.HasFinished())
			{
				// When animations 5 and 3 finish, they hand over to 4 and 2 respectively.
				if (Ingame.m_screenAnim.anim == 5)
				{
					Ingame.m_screenAnim.SetAnim(4);
				}
				else if (Ingame.m_screenAnim.anim == 3)
				{
					Ingame.m_screenAnim.SetAnim(2);
				}
			}
		}
	}

	private static void PaintMoneyIndicator(int gameState)
	{
		// Get Points
		String moneyString = "";
		if (gameState == 768)
		{
			moneyString = new StringBuffer().append(moneyString).append(125).toString();
		}
		else if (gameState == 512)
		{
			moneyString = new StringBuffer().append(moneyString).append(m_bonusPoints).toString();
		}
		else if (gameState == 256)
		{
			if (m_subState != 257)
			{
				if (Square.m_hilighted != null)
				{
					moneyString = new StringBuffer().append(moneyString).append(m_cpPoints).toString();
				}
			}
		}
		else if (gameState == 1024)
		{
			if (m_subState != 1034)
			{
				moneyString = new StringBuffer().append(moneyString).append(100).toString();
			}
		}
		else if (gameState == 2048)
		{
			moneyString = new StringBuffer().append(moneyString).append(Utils.NumFormat(m_instantPlayLevelPoints, ",")).toString();
		}

		// An empty string means no amount applies in this state, so nothing is drawn. In state 256
		// that happens when sub-state is 257 or no square is highlighted.
		if (moneyString.compareTo("") != 0)
		{
			Text.SetFont(3);
			int offset = m_quickPlay ? 50 : 34;

			if (!m_quickPlay)
			{
				Text.SetPalette(1);
			}

			Text.DrawString(m_g, new StringBuffer().append(Text.GetString(83)).append(moneyString).toString(), offset, 88 - 6, 10);
		}
	}

	private static void PaintStateIndicator(int gameState)
	{
		// Draw game state
		String stateDesc = "";
		// The state line is drawn only on frames where the repaint flag is set.
		if (RepaintFlags.isRepaintFlag())
		{
			int xPos = 77;
			if (gameState == 256)
			{
				stateDesc = new StringBuffer().append(Text.GetString(60)).append(" ").append(m_roundCount + 1).append("/").append(Text.GetString(69)).append(" ").append(m_phraseCount + 1).toString();
			}
			else if (gameState == 512)
			{
				stateDesc = new StringBuffer().append(Text.GetString(58)).append(" ").append(Text.GetString(59)).toString();
			}
			else if (gameState == 768)
			{
				stateDesc = new StringBuffer().append(Text.GetString(70)).append(" ").append(m_roundCount + 1).append("/").append(Text.GetString(69)).append(" ").append(m_CCCount + 1).toString();
			}
			else if (gameState == 1024)
			{
				stateDesc = new StringBuffer().append(Text.GetString(71)).append(" ").append(Text.GetString(55)).toString();
			}
			else if (gameState == 2048)
			{
				stateDesc = new StringBuffer().append(Text.GetString(72)).append(" ").append(m_instantPlayCurrentLevel + 1).append("/").append(Text.GetString(69)).append(" ").append(m_phraseCount + 1).toString();
				xPos = 92;
			}

			Text.SetFont(0);
			Text.SetPalette(0);
			Text.DrawString(m_g, stateDesc, xPos, 85 - 6, 17);
		}
	}

	private static void PaintFallingCoins()
	{
		// Draw coins
		int anim, index, x, y, palette, frame;

		// Each coin takes 6 ints, so the array needs at least 600 entries. Slot 2 is not read
		// here.
		for (int i = 0; i < 100; i++)
		{
			index = i * 6;
			x = m_fallingCoins[index + 0];
			y = m_fallingCoins[index + 1];

			// Coins outside the 128 by 149 play area are skipped.
			if (x <= 128 && x >= 0 && y >= 0 && y <= 149)
			{
				anim = m_fallingCoins[index + 3];
				palette = m_fallingCoins[index + 4];
				frame = m_fallingCoins[index + 5];

				Imgs.m_spriteCoins.SetCurrentPalette(palette);
				Imgs.m_spriteCoins.PaintAFrame(frame, anim, x, y, 0);
			}
		}

		m_coinsPileAnim.Paint(Ingame.m_g, Imgs.m_spriteCoinsPile, 0, 0, 0);
		m_chipsEndAnim.Paint(Ingame.m_g, Imgs.m_spriteChipsEnd, 0, 0, 0);
	}

	private static void PaintBuzzers()
	{
		// Clean
		m_g.setColor(0x000000);
		m_g.fillRect(0, 139, 128, 20);

		// Shine
		Ingame.m_lightsAnim.Update(Imgs.m_spriteBuzzerLights, false);
		Ingame.m_lightsAnim.Paint(m_g, Imgs.m_spriteBuzzerLights, 0, 133, 0);

		// Human player
		Imgs.m_spriteBuzzer.SetCurrentPalette(1);
		Ingame.m_buzzerAnim.Paint(Ingame.m_g, Imgs.m_spriteBuzzer, 32, 139, 0);

		// CPU player
		Imgs.m_spriteBuzzer.SetCurrentPalette(0);
		Ingame.m_buzzer2Anim.Paint(Ingame.m_g, Imgs.m_spriteBuzzer, 96, 139, 0);

		// Names and scores
		Text.SetFont(1);
		Text.SetPalette(0);

		// The 40-pixel clip cuts long names to fit over each buzzer.
		m_g.setClip(13, 139 - 24, 40, 12);
		Text.DrawString(m_g, Game.m_playerName, 32, 139 - 22, 17);

		// The clip is reset to the full play area, not restored, so the caller sees it as 0, 0,
		// 128, 149 afterwards.
		m_g.setClip(0, 0, 128, 149);
		Text.DrawString(m_g, new StringBuffer().append(Text.GetString(83)).append(m_score[0]).toString(), 32, 139 - 10, 17);

		Text.SetPalette(4);
		m_g.setClip(75, 139 - 24, 40, 12);
		Text.DrawString(m_g, Game.m_cpuName, 96, 139 - 22, 17);

		m_g.setClip(0, 0, 128, 149);
		Text.DrawString(m_g, new StringBuffer().append(Text.GetString(83)).append(m_score[1]).toString(), 96, 139 - 10, 17);

		Text.SetPalette(0);
	}
}
