/*
 * Shows one timed message at a time. showMessage wraps the text, sets a duration from its length
 * and resets the timers. update advances the clock, slides the image and handles confirm or choice
 * input, while the paint methods draw the text, a panel or the image as long as isActive holds.
 * Bits in flags pick the behaviour: 1 sets the slide side, 4 allows confirming, 8 removes the
 * timeout and the slide, 0x10 raises the panel and image, 0x20 uses the panel form, 0x40 hides
 * that panel, and 0x80 makes it a two-option choice.
 */
import javax.microedition.lcdui.Graphics;

public final class TimedMessage extends Screen
{

	// ============ Static fields ============
	public static TextLayer  animator;
	public static Image currentImage;
	/**
	 * Accumulates MainCanvas.frameDelta from the moment showMessage runs and is compared with
	 * duration.
	 */
	public static long elapsed;
	public static long duration;
	public static int imageX = 0;
	public static String[] lines;
	/**
	 * Stays 0 while waiting. Dismissal sets it to 1 or 4, and every later update adds one.
	 * isActive turns false above 3, so state 1 lasts two more updates, while state 4 is already
	 * inactive.
	 */
	public static int state;
	public static int flags;

	/**
	 * The highlighted choice in 0x80 mode: 0 for the first option, 1 for the second.
	 */
	public static int selection;
	public static Image lastImage;
	/**
	 * 0 slides the image in from the left to x 4; 1 slides it from the right to x 220.
	 */
	public static int direction;

	static
	{
		animator = new TextLayer(10);
		direction = 0;
		imageX = 0;
		lastImage = null;
	}



	public static void setStateOne()
	{
		state = 1;
		Config.dirty = false;
	}

	public static void setStateFour()
	{
		state = 4;
		Config.dirty = false;
	}

	public static void update()
	{
		elapsed += MainCanvas.frameDelta;
		if (currentImage != null)
		{
			animator.setImage(currentImage, true);
			if (!isFlag8Set())
			{
				if (direction == 0)
				{
					// The image moves 16 per update: from -140 it reaches 4 after 9 updates, and
					// from 360 it is clamped to 220 on the ninth.
					int newOffset = imageX + 16;
					imageX = (newOffset > 4) ? 4 : newOffset;
				}
				else
				{
					int newOffset = imageX - 16;
					imageX = (newOffset < 220) ? 220 : newOffset;
				}
			}
		}
		if ((flags & 0x80) == 0)
		{
			// forceOpen alone closes the message, even without flag 4 or after dismissal. The key
			// or held-fire path also needs more than 500 elapsed, flag 4 and state 0.
			if (Config.forceOpen || (KeyState.isPressed(140292) || Config.isKeyboardMode() && Config.fireHeld) && elapsed > 500L && hasFlag4() && state == 0)
			{
				Config.pendingScreen = -1;
				Config.fireHeld = false;
				Config.dirty = true;
				Config.flushFrame();
				Config.commitFrame();
				Config.forceOpen = false;
				setStateOne();
				KeyState.clearKeys();
				Config.fireHeld = false;
				Config.dirty = true;
				Config.flushFrame();
				Config.commitFrame();
				Vibration.vibrate(1023);
				Config.pendingScreen = -1;
				GameScreen.autoAdvance = false;
			}
		}
		else if (!KeyState.isPressed(520) && (Config.pendingScreen != 101 || !Config.musicOn))
		{
			if (!KeyState.isPressed(2064) && (Config.pendingScreen != 100 || !Config.musicOn))
			{
				if ((KeyState.isPressed(132096) && elapsed > 500L && hasFlag4() && state == 0) || (Config.isBusy() && Config.fireHeld))
				{
					Config.clearFrame();
					setStateOne();
					Vibration.vibrate(1023);
					Config.clearFrame();
					Config.dirty = true;
					Config.flushFrame();
					Config.commitFrame();
					Config.pendingScreen = -1;
				}
			}
			else
			{
				selection = 1;
			}
		}
		else
		{
			selection = 0;
		}
		// With flag 8 the message never times out; passing the duration only changes the
		// animator's mode.
		if (isFlag8Set() && elapsed > duration)
		{
			animator.setMode(0);
		}
		if (state != 0)
		{
			Config.flushFrame();
			Config.commitFrame();
			state++;
		}
	}

	/**
	 * Draws the panel form: a translucent box sized by line count, a shape at its left edge, the
	 * panel frame graphic, a footer prompt, the clipped text and, in choice mode, two blinking
	 * options.
	 */
	private static void drawPanel()
	{
		if ((flags & 0x40) != 0)
		{
			return;
		}
		Graphics g = MainCanvas.graphics;
		int baseY = 336;
		if ((flags & 0x10) != 0)
		{
			baseY = 29;
		}


		int cx = 135 + (Resources.screen.getFrameWidth(0) >> 1);
		int cy = baseY + (Resources.screen.getFrameHeight(0) >> 1);

		// Counts the rows beyond the first, adds two in choice mode, forces 4 while
		// GameScreen.state is 0 and caps the total at 6. This count sets both the box height (53 +
		// 19 per row) and the frame (3 + rows).
		int heightFactor = lines.length - 1;
		if ((flags & 0x80) != 0)
		{
			heightFactor += 2;
		}
		if ((GameScreen.state == 0))
		{
			heightFactor = 4;
		}
		if (heightFactor > 6)
		{
			heightFactor = 6;
		}
		if (((GameScreen.state & 65280) == 1024 || GameScreen.state == 1031 || GameScreen.state == 1032 || GameScreen.state == 1033 || GameScreen.state == 1030 || GameScreen.state == 1539 || GameScreen.state == 1540)
				&& Screen2.getScreenId() != 22 && Screen2.getScreenId() != 21 && GameScreen.state != 0
				&& (GameScreen.state <= 2049 || GameScreen.state > 2057 || MenuScreen.mode != 3))
		{
			g.setColor(0);
			g.fillRect(0, 157, 360, 55);
		}
		int height = 53 + 19 * heightFactor;
		int panelFrame = 3 + heightFactor;
		int yOffset = 0;
		// Worked example: 3 lines give a count of 2, frame 5, offset 0 and height 91. With
		// autoAdvance, frame 5 becomes frame 22 with offset -45, which moves the box down 45.
		if (panelFrame == 7)
		{
			yOffset = 6;
		}
		else if (panelFrame == 8)
		{
			yOffset = 14;
		}
		else if (panelFrame == 9)
		{
			yOffset = 19;
		}
		else if (panelFrame == 3)
		{
			yOffset = -30;
		}
		else if (panelFrame == 4)
		{
			yOffset = 8;
		}
		else
		{
			yOffset = 0;
		}

		if (GameScreen.autoAdvance && panelFrame == 5)
		{
			yOffset = -45;
			panelFrame = 22;
		}

		if (Screen2.getScreenId() != 22 || !MenuScreen.active || !GameScreen.waitingForTouch)
		{
			Config.resetLayout();
			Config.dirty = true;
		}

		if (MenuScreen.active)
		{
			Config.flushFrame();
			Config.commitFrame();
		}


		HudLayout.fillClipped(g, -1610612736, cx, cy - yOffset, 198, height); // semi-transparent rectangle
		// Frames 3 and 4 get a second fill, 20 taller, over the same spot.
		if (panelFrame == 4 || panelFrame == 3)
		{
			HudLayout.fillClipped(g, -1610612736, cx, cy - yOffset, 198, height + 20);
		}
		int arrowY = baseY + 52 - yOffset - 2;
		HudLayout.fillClipped(g, -1610612736, cx - 10, arrowY, 10, 1);
		// Each row ends at cx and gets narrower the further it lies from arrowY.
		for (int i = 1; i < 31; i++)
		{
			HudLayout.fillClipped(g, -1610612736, cx - 15 + i, arrowY + i, 15 - i, 1);
			HudLayout.fillClipped(g, -1610612736, cx - 15 + i, arrowY - i, 15 - i, 1);
		}
		Resources.screen.drawIndexed(g, panelFrame, 135, baseY, 0);

		// Bit 2 of errorCount toggles the prompt, so it blinks as the count advances. It is hidden
		// while waiting for touch and in choice mode.
		if (((MainCanvas.errorCount >> 2) & 1) == 0 && !GameScreen.waitingForTouch && (flags & 0x80) == 0)
		{
			Font.setStyle(0);
			Resources.footer.drawAt(MainCanvas.graphics, 1, 0, 620, 0);
			Font.drawText(g, "TOUCH THE SCREEN", 80, 622, 16 | 4);
		}
		else
		{
			Resources.footer.drawAt(MainCanvas.graphics, 1, 0, 620, 0);
		}
		g.setClip(cx, cy - yOffset, 195, height);

		int centerX = cx + 97;
		int centerY = cy + (height >> 1);
		int textHeight = (Font.getAscent() + Font.getDescent()) * lines.length;
		// Centres the lines in the box. For example, 3 lines of 20 px with cy 400 and height 91
		// start at 445 - 30 = 415.
		int startY = centerY - (textHeight >> 1) - yOffset;

		if ((flags & 0x80) != 0)
		{
			startY -= Font.getAscent();
		}

		Font.setStyle(1);
		Font.setAlign(0);
		Font.drawText(g, lines, centerX, startY, 3);
		g.setClip(0, 0, 360, 640);

		// A half-second blink below the text, skipped in choice mode and while the menu is active.
		if ((flags & 0x80) == 0 && System.currentTimeMillis() % 1000L < 500L && !MenuScreen.isActive())
		{
			Font.drawText(g, "####", centerX, startY + textHeight, 3);
		}

		int btnLeftX = cx + 65;
		int btnRightX = cx + 130;
		int lastLineY = startY + (textHeight + Font.getAscent());
		if ((flags & 0x80) != 0)
		{
            Config.flushFrame();
            Config.commitFrame();
            Config.placeButtons(btnLeftX, btnRightX, lastLineY);
			if (selection == 0)
			{
				Font.setAlign(2);
			}
			else
			{
				Font.setAlign(0);
			}
			// The selected option blinks, shown only in the upper 250 of each 500 of clock time,
			// while the other option stays steady.
			boolean alwaysShow = selection != 0;
			if (alwaysShow || System.currentTimeMillis() % 500L >= 250L)
			{
				Font.drawText(g, Font.getString(2), btnLeftX, lastLineY, 3);
			}
			if (selection == 1)
			{
				Font.setAlign(2);
			}
			else
			{
				Font.setAlign(0);
			}
			alwaysShow = selection != 1;
			if (alwaysShow || System.currentTimeMillis() % 500L >= 250L)
			{
				Font.drawText(g, Font.getString(3), btnRightX, lastLineY, 3);
			}

		}
	}

	/**
	 * Inactive once state passes 3. Otherwise active while flag 8 is set, or up to 50 past
	 * duration: a 1700 message stays active through elapsed 1750.
	 */
	public static boolean isActive()
	{
		if (state > 3)
		{
			return false;
		}
		return (isFlag8Set() || elapsed <= duration + 50L);
	}

	/**
	 * Clearing lastImage while inactive makes the next showMessage slide the image in again, even
	 * if it is the same image.
	 */
	public static void paintFrame(Graphics g)
	{
		if (!isActive())
		{
			lastImage = null;
			return;
		}
		if (lines != null)
		{
			HudLayout.fillClipped(MainCanvas.graphics, -2139062144, 0, 448, 360, 138);
			Font.setStyle(1);
			int x = 0;
			int y = 518 - lines.length * (Font.getAscent() + Font.getDescent()) / 2;
			if (currentImage != null && !isFlag8Set())
			{
				// Beside an image, the text centres at x 250 when the image rests at the left and
				// at 110 when it rests at the right; otherwise it centres at 180.
				x = ((direction != 0) ? 110 : 250);
			}
			else
			{
				x = 180;
			}
			Font.drawText(g, lines, x, y, 3);
		}
		if (currentImage != null && !isFlag8Set())
		{
			animator.draw(g, currentImage, imageX, 448, 0);
		}
	}

	/**
	 * Draws only the image, at a y chosen by flag 0x10 and the screen id. Unlike paintFrame, it
	 * draws the image even when flag 8 is set.
	 */
	public static void paintTarget(Graphics g)
	{
		if (!isActive())
		{
			lastImage = null;
			return;
		}
		if (currentImage != null)
		{
			if ((flags & 0x10) != 0)
			{
				animator.draw(g, currentImage, imageX, 270, 0);
			}
			else
			{
				if (Screen2.getScreenId() == 22)
				{
					animator.draw(g, currentImage, imageX, 641, 0);
				}
				else
				{
					animator.draw(g, currentImage, imageX, 676, 0);
				}
			}
		}
	}

	public static void paintText(Graphics g)
	{
		if (!isActive())
		{
			lastImage = null;
			return;
		}
		if (lines == null)
		{
			return;
		}
		if ((flags & 0x20) != 0)
		{
			Font.setStyle(1);
			drawPanel();
			return;
		}
		// Plain text gets a 176-high band here, against 138 in paintFrame; the text placement is
		// the same.
		HudLayout.fillClipped(MainCanvas.graphics, -2147483648, 0, 448, 360, 176);
		Font.setStyle(1);
		int x = 0;
		int y = 518 - lines.length * (Font.getAscent() + Font.getDescent()) / 2;
		if (currentImage != null && !isFlag8Set())
		{
			x = ((direction != 0) ? 110 : 250);
		}
		else
		{
			x = 180;
		}
		Font.drawText(g, lines, x, y, 3);
	}

	public static void showMessage(Image image, String text, int flags)
	{
		currentImage = image;
		animator.setMode((image == Resources.fallbackImage) ? 1 : 0);
		Font.setStyle(1);
		if ((flags & 0x20) != 0)
		{
			// The wrap width is 195 for the panel, 160 beside an image and 200 otherwise.
			lines = Font.wrapText(text, 195);
		}
		else
		{
			lines = Font.wrapText(text, (currentImage != null) ? 160 : 200);
		}
		// Duration grows by 100 per character with a floor of 1700: 12 characters give 1700, and
		// 30 give 3000.
		duration = Math.max(1700, text.length() * 100);
		elapsed = 0L;
		direction = (((flags & 1) != 0) ? 0 : 1);
		TimedMessage.flags = flags;
		state = 0;
		// A repeated image keeps its x, so back-to-back messages with the same image do not slide
		// it again. A new image, or none, starts at 360 or at -140.
		if (currentImage != lastImage)
		{
			imageX = ((direction != 0 || currentImage == null) ? 360 : -140);
		}
		lastImage = currentImage;
		// Flag 8 pins the image at -6, and update never moves it from there.
		imageX = (isFlag8Set() ? -6 : imageX);
		selection = 0;
	}

	public static boolean isFinished()
	{
		// Reports finished on timeout (never with flag 8) or as soon as dismissal begins, while
		// isActive can stay true for up to two more updates.
		return (!isFlag8Set() && elapsed > duration) || state != 0;
	}

	private static boolean hasFlag4()
	{
		return (flags & 4) != 0;
	}

	public static boolean isFlag8Set()
	{
		return (flags & 8) != 0;
	}

}
