/*
 * Holds the game's screen state in static fields and implements timed message boxes, an indicator
 * icon, two button slots, a cheat-code detector, a rolling log and key dispatch to menu screens.
 * showMessage fills the message fields that drawMessage and isMessageDone then read.
 * loadMenuSprites has to run before drawIndicator or updateIndicator, because they draw from panel
 * and background, which releaseSprites sets back to null. Cheat detection keeps its progress in
 * cheatKeyCount, cheatKeyBuffer and lastCheatKeyTime between calls.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {
	public static long lastFrameTime;
	public static int frameCounter;
	public static int elapsedFrames;
	public static Sprite messageIcon;
	public static Animation messageIconAnim = new Animation(10);
	public static String[] messageLines;
	public static long messageElapsed;
	public static long messageDuration;
	public static int messageSide;
	public static int messageX;
	public static Sprite shownMessageIcon = null;
	public static int messageSkipped;
	public static int messageFlags;
	public static int messageState;
	public static int indicatorType;
	public static Animation indicatorAnim;
	public static int activeIndex = -1;
	public static Sprite[] buttons = new Sprite[2];
	public static boolean cheatActive = false;
	public static int cheatKeyCount;
	public static long lastCheatKeyTime;
	// key masks that may appear in a cheat sequence
	public static final int[] CHEAT_KEYS = {64, 256, 4096, 16384};
	// the cheat sequences, 5 key masks each
	public static final int[][] CHEAT_SEQUENCES = {{256, 256, 4096, 16384, 64}, {256, 256, 4096, 16384, 16384},
			{256, 256, 4096, 16384, 4096}, {256, 256, 4096, 4096, 4096}, {64, 64, 256, 4096, 16384}};
	public static int[] cheatKeyBuffer = {0, 0, 0, 0, 0};
	public static String[] logLines = new String[16];
	public static long pauseTime;
	public static int menuCursor;
	public static int menuTop;
	public static int menuCount;
	public static int scrollX;
	public static int scrollY;
	public static String[] menuItems;
	public static int selectedIndex;
	public static int itemCount;
	public static Graphics canvasGraphics;
	public static String currentText;
	public static Sprite speakerSprite;
	public static Sprite overlaySprite;
	public static Sprite footerSprite;
	public static Sprite background;
	public static Sprite panel;
	public static int nextState;
	public static int lives;
	public static int pendingState;
	public static int stateTimer;
	public static boolean paused;
	public static boolean dialogOpen;
	public static int currentScreen;
	public static byte dataVersion;

	/**
	 * Clears shownMessageIcon whenever canShowMessage refuses, so the next showMessage treats any
	 * icon as new and slides it in again.
	 */
	private static void drawMessage(Graphics graphics) {
		if (!canShowMessage()) {
			shownMessageIcon = null;
			return;
		}
		if (messageLines != null) {
			if ((messageFlags & 0x20) != 0) {
				selectFont(1);
				setTitle();
				return;
			}
			fillClipRect(canvasGraphics, Integer.MIN_VALUE, 0, 144, 176, 56);
			selectFont(1);
			// Centres the block on y 166 using integer math: 2 lines with a font height of 12 and
			// ascent of 10 give 166 - 2*22/2 = 144.
			int y = 166 - messageLines.length * (getFontHeight() + fontAscent()) / 2;
			int x;
			// With an icon the text sits beside it (x 110 for side 0, x 65 otherwise); without an
			// icon, or with flag 8, it is centred at 88.
			if (messageIcon != null && !isFlagEight()) {
				x = messageSide != 0 ? 65 : 110;
			} else {
				x = 88;
			}
			drawLines(graphics, messageLines, x, y, 3);
		}
	}

	/**
	 * Flag bits as read here: 1 chooses side 0, 8 pins the icon and disables the timeout, and 0x20
	 * makes drawMessage show a title instead of the box.
	 */
	private static void showMessage(Sprite icon, String text, int flags) {
		messageIcon = icon;
		messageIconAnim.setIndex(icon == speakerSprite ? 1 : 0);
		selectFont(1);
		int wrapWidth;
		if ((flags & 0x20) != 0) {
			wrapWidth = 98;
		} else {
			// The wrap width is 98 for title messages, 100 beside an icon and 130 without one.
			wrapWidth = messageIcon != null ? 100 : 130;
		}
		messageLines = wrapText(text, wrapWidth);
		// Allows 100 ms per character with a floor of 1700 ms, so 30 characters give 3000 ms and
		// 10 characters give 1700 ms.
		messageDuration = Math.max(1700, text.length() * 100);
		messageElapsed = 0L;
		messageSide = (flags & 1) != 0 ? 0 : 1;
		messageFlags = flags;
		messageSkipped = 0;
		// a new icon slides in from the side it is shown on
		if (icon != shownMessageIcon) {
			// A new icon starts off-screen, at -45 on the left for side 0 or at 176 on the right,
			// while a repeated icon keeps its current position.
			messageX = messageSide == 0 && icon != null ? -45 : 176;
		}
		shownMessageIcon = icon;
		if (isFlagEight()) {
			messageX = -6;
		}
		messageState = 0;
	}

	private static boolean isMessageDone() {
		// A flag-8 message never times out and ends only once messageSkipped is nonzero.
		if (!isFlagEight() && messageElapsed > messageDuration || messageSkipped != 0) {
			return true;
		}
		return false;
	}

	private static boolean isFlagFour() {
		if ((messageFlags & 4) != 0) {
			return true;
		}
		return false;
	}

	private static boolean isFlagEight() {
		if ((messageFlags & 8) != 0) {
			return true;
		}
		return false;
	}

	private static void loadMenuSprites() {
		panel = loadSprite(327684, -1);
		background = loadSprite(327683, -1);
	}

	private static void releaseSprites() {
		background = null;
		panel = null;
	}

	private static void setIndicator(int type) {
		indicatorType = type;
		indicatorAnim = new Animation();
		// Types 0 and 1 use animation index 1 and all higher types use index 0.
		indicatorAnim.setIndex(type <= 1 ? 1 : 0);
	}

	private static void updateIndicator() {
		switch (indicatorType) {
			case 1 :
			case 2 :
			case 3 :
			case 4 :
			case 5 :
				indicatorAnim.setSprite(background, true);
				break;
			default :
				break;
		}
	}

	private static void drawIndicator(int x, int y) {
		if (indicatorAnim == null) {
			return;
		}
		Sprite sprite;
		int frame;
		// Types 1 and 2 draw panel frames 0 and 1 directly, types 3 to 5 draw background frames 2,
		// 1 and 0 through indicatorAnim, and other types draw nothing.
		switch (indicatorType) {
			case 1 :
				panel.drawFrame(0, x, y, 0);
				return;
			case 2 :
				panel.drawFrame(1, x, y, 0);
				return;
			case 3 :
				sprite = background;
				frame = 2;
				break;
			case 4 :
				sprite = background;
				frame = 1;
				break;
			case 5 :
				sprite = background;
				frame = 0;
				break;
			default :
				return;
		}
		sprite.setFrame(frame);
		indicatorAnim.setSprite(background, true);
		indicatorAnim.draw(canvasGraphics, background, x, y, 0);
	}

	private static String getIndicatorText() {
		// Indicator type 1 maps to the base text id, and each higher type maps to the next id.
		return getMenuText(4128855 + indicatorType - 1);
	}

	private static Sprite getButton(int slot) {
		return buttons[slot];
	}

	private static void setSlotOne(int value) {
		setSlot(1, value);
	}

	private static void setSlot(int slot, int value) {
		// The loaded value also becomes activeIndex, which getActiveText uses, whatever the slot.
		activeIndex = value;
		buttons[slot] = loadSprite(196608 + value, -1);
	}

	private static String getActiveText() {
		return getMenuText(65536 + activeIndex);
	}

	/**
	 * Polled once per call: the first cheat key starts the buffer, and each later one is stored
	 * only if it comes under 500 ms after the previous key. After 5 stored keys the buffer is
	 * compared with every sequence, and only the first match runs.
	 */
	private static void checkCheatCode() {
		long currentTime = System.currentTimeMillis();
		for (int keyIndex = 0; keyIndex < CHEAT_KEYS.length; keyIndex++) {
			if (checkKeyState(CHEAT_KEYS[keyIndex])) {
				if (cheatKeyCount == 0) {
					cheatKeyBuffer[0] = CHEAT_KEYS[keyIndex];
					cheatKeyCount++;
				} else if (currentTime - lastCheatKeyTime < 500L) {
					cheatKeyBuffer[cheatKeyCount] = CHEAT_KEYS[keyIndex];
					cheatKeyCount++;
					if (cheatKeyCount == 5) {
						// The count resets before matching, so a buffer that matches no sequence
						// also starts over.
						cheatKeyCount = 0;
						for (int seq = 0; seq < CHEAT_SEQUENCES.length; seq++) {
							boolean matches = true;
							for (int pos = 0; pos < 5; pos++) {
								if (cheatKeyBuffer[pos] != CHEAT_SEQUENCES[seq][pos]) {
									matches = false;
									break;
								}
							}
							if (matches) {
								playSound(4, false);
								switch (seq) {
									case 0 :
										logMessage("CHEAT 1");
										unlockWorld(5);
										break;
									case 1 :
										logMessage("CHEAT 2");
										resetLevel(false);
										addBonus(20);
										break;
									case 2 :
										logMessage("CHEAT 3");
										break;
									case 3 :
										logMessage("CHEAT 4");
										cheatActive = !cheatActive;
										logMessage(cheatActive ? "Cheat active" : "Cheat inactive");
										break;
									case 4 :
										logMessage("You unlocked all prizes");
										unlockPrizes(5);
										break;
									default :
										break;
								}
								break;
							}
						}
					}
				}
				// The time is updated on every detected cheat key, including a late one that was
				// not stored, which keeps the partial sequence alive.
				lastCheatKeyTime = currentTime;
			}
		}
		// More than 1000 ms with no cheat key drops any partial sequence.
		if (currentTime - lastCheatKeyTime > 1000L) {
			cheatKeyCount = 0;
		}
	}

	private static void pushLog(String text) {
		// Shifts the entries down so the newest line sits at index 0 and the oldest of the 16
		// falls off the end.
		for (int index = logLines.length - 1; index > 0; index--) {
			logLines[index] = logLines[index - 1];
		}
		logLines[0] = text;
	}

	// add a line to the log buffer and print it to the console
	private static void logMessage(String text) {
		pushLog(text);
		System.out.println(text);
	}

	private static void logError(String text) {
		// Wrapping the text in an exception adds the caller's stack trace to the console output.
		logException(new RuntimeException(text));
	}

	private static void logException(Exception exception) {
		pushLog(exception.toString());
		exception.printStackTrace();
	}

	private static void collectGarbage() {
		System.gc();
	}

	private static boolean isDebugEnabled() {
		return false;
	}

	private static void resetAndStart() {
		clearSlots(-1);
		WorkerThread.startThread();
		enterState(0);
	}

	private static void handleKey(int key) {
		// Keys 6 and 8 run the select handler but do not return, so the screen dispatch below
		// still runs for them.
		if (key == 6 || key == 8) {
			handleSelectKey();
		}
		// Key 16 opens menu screen 3 only when the game is neither paused nor showing a dialog.
		if (!paused && !dialogOpen && key == 16) {
			prepareMenu();
			showScreen(3);
			return;
		}
		int item;
		// Screens 3 and 9 select menu item 0 and 1, and every other screen ignores the key.
		switch (currentScreen) {
			case 3 :
				item = 0;
				break;
			case 9 :
				item = 1;
				break;
			default :
				return;
		}
		selectMenuItem(item);
	}
}
