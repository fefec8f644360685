/*
 * Runs a 5x5 tile game on a canvas, keeping all game, input and rendering state in static fields
 * that every method reads and writes. In modes 2 and 3, stepSolver relabels the board every tenth
 * call and marks a random or line pattern, and evaluateBoard scores the board by its non-blocking
 * rows, columns and diagonals. checkAnswer takes the active player's answer and moves on to the
 * next mode through setMode2, either at once or once answerTimer passes 10. Drawing goes to
 * backBuffer and screenGraphics, and drawResults turns the 16.16 value in resultsTimeline into the
 * stages of the results screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {

	public static long frameTime;
	public static int frameCount;
	public static int animFrame;

	public static Sprite currentMenu;

	public static int level;
	public static int activeIndex = -1;

	public static boolean cheatEnabled = false;
	public static int cheatProgress;
	/**
	 * Five sequences of five key codes each, kept apart from counters and cheatProgress.
	 */
	public static final int[][] cheatSequences = {
		{ 256, 256, 4096, 16384, 64 },
		{ 256, 256, 4096, 16384, 16384 },
		{ 256, 256, 4096, 16384, 4096 },
		{ 256, 256, 4096, 4096, 4096 },
		{ 64, 64, 256, 4096, 16384 },
	};
	public static int[] counters = {0, 0, 0, 0, 0};
	public static int columns;
	public static boolean introDone;
	public static int nameWidth;
	public static String playerName;
	public static String[] menuLabels;
	public static String[] hintLabels;

	public static int phase;
	public static boolean slidingIn;

	public static int slideTick;

	public static int cameraX;

	public static boolean firstTextEnabled;

	public static short levelIndexes[];

	public static byte[] packedData;

	public static boolean resumePending;
	public static int fadeCounter;
	public static boolean loopRunning;

	public static long currentTime, deltaTime;
	public static long elapsed;

	public static int pageCount;
	public static int counter;

	public static long elapsedMs;
	public static long lastTimestamp;
	public static int blinkPhase;

	public static Graphics screenGraphics;

	public static String currentText;

	public static Sprite backgroundSprite, arrowSprite2, bottomBar, frameSprite, coinImage, iconSprite, bgLayer1, bgLayer2, bgLayer3, bannerSprite, backdrop;

	public static int boardLeft;
	public static int boardTop;
	public static int boardWidth;
	public static int boardHeight;
	public static int cellSize;
	public static int keyMaskD;
	public static int colCount;
	public static int bestMoves;
	public static int fontSize;
	public static int lastScore;
	public static int reserved;

	public static int gameMode;
	public static int keyState;

	/**
	 * Sized by its own array lengths, unlike boardCells, which the shown code always indexes as
	 * 5x5; findFirstLit looks only at its top-left 3x3.
	 */
	public static Tile[][] cellsB;

	public static Tile[][] boardCells;
	public static int animStep2;

	/**
	 * setMode3 stores 0, 1 or -1 here; toggleMode swaps only 0 and 1.
	 */
	public static int activePlayer;
	public static String answerText;

	public static boolean answerRight;

	/**
	 * Bit value 1 is set by markSolved and bit value 2 by player 1's answer in checkAnswer.
	 */
	public static int statusFlags;

	public static Animation channelA, channelB, centerMenu, cardSelector, hudLayer, listMenu;
	public static int lastAnswerIndex;
	public static int extraIndex;

	public static int cursorCol, cursorCol2;

	public static int levelCount;

	public static boolean inRoundTwo;

	/**
	 * Six ints per particle (x, y, sideways drift, animation frame, a random 0–4 value, animation
	 * index), filled by initParticles.
	 */
	public static int[] particles;
	public static Graphics backBuffer;

	public static int[] playerScores;

	public static long startMillis, endMillis;
	public static int movesMade, rowsCleared;

	public static long bestReactionMs;
	public static int bestScore;
	public static String[] creditLines;

	public static int screenState;
	public static String[] promptLines;

	public static int hintLevel;

	public static long secondTimer;
	/**
	 * Zero means player 0 may still answer; markSolved sets it to 1, and checkAnswer moves on and
	 * resets it once it exceeds 10.
	 */
	public static int answerTimer;

	public static int[] cursorBuffer;
	public static int cursorOffset;

	public static Animation exitMenu;
	public static Animation resetButton;

	public static boolean particleHit, particleDone;

	/**
	 * A 16.16 fixed-point value whose integer part is the results-screen stage; 147 << 16 pins it
	 * at stage 147.
	 */
	public static int resultsTimeline;

	public static String[] footerLines;
	/**
	 * -1 means no new rank, so drawResults shows the waiting text instead of the entry panel.
	 */
	public static int newRankIndex;
	public static int tickCounter;
	/**
	 * Selects the line that setPatternLine marks next, cycling 0 to 3.
	 */
	public static int patternIndex;
	public static int bestLevelIndex;
	public static int bestLevelOffset;

	public static String[][] textTable;

	// Marks five random free cells; the center cell gets the other symbol.
	private static void scramblePattern() {
		int i = 0;
		// Only a successful mark advances i, so draws that land on an already marked cell are
		// repeated until five distinct unmarked cells are marked.
		while (i < 5) {
			int row = randomRange(0, 5);
			int col = randomRange(0, 5);
			if (boardCells[row][col].symbol == '\u00fe' || boardCells[row][col].symbol == '\u00ff') {
				continue;
			}

			// Cell (2,2) is the only one that gets the second symbol, so at most one such mark
			// appears per scramble.
			boardCells[row][col].symbol = (row == 2 && col == 2) ? '\u00ff' : '\u00fe';
			i++;
		}
	}

	// Marks one full line through the center (column, row, diagonal, anti-diagonal in turn).
	private static void setPatternLine() {

		// Each line covers five cells and passes through (2,2), which always gets the second
		// symbol; case 0 fixes the second index, case 1 the first.
		switch (patternIndex) {
			case 0:
				for (int row = 0; row < 5; row++ ) {
					if (row == 2) {
						boardCells[row][2].symbol = '\u00ff';
					} else {
						boardCells[row][2].symbol = '\u00fe';
					}
				}
				break;
			case 1:
				for (int col = 0; col < 5; col++ ) {
					if (col == 2) {
						boardCells[2][col].symbol = '\u00ff';
					} else {
						boardCells[2][col].symbol = '\u00fe';
					}
				}
				break;
			case 2:
				for (int rc = 0; rc < 5; rc++ ) {
					if (rc == 2) {
						boardCells[rc][rc].symbol = '\u00ff';
					} else {
						boardCells[rc][rc].symbol = '\u00fe';
					}
				}
				break;
			case 3:
				// Walks (4,0), (3,1), (2,2), (1,3), (0,4).
				for (int rc = 0; rc < 5; rc++ ) {
					if (rc == 2) {
						boardCells[4 - rc][rc].symbol = '\u00ff';
					} else {
						boardCells[4 - rc][rc].symbol = '\u00fe';
					}
				}
				break;
			default:
				break;
		}

		// Masking with 3 wraps 3 back to 0, so the cycle runs 0, 1, 2, 3, 0.
		patternIndex = (patternIndex + 1) & 0x3;
	}

	/**
	 * Other modes return without touching tickCounter.
	 */
	private static void stepSolver() {
		switch (gameMode) {
			case 2:
				// Refresh every tenth call: the refreshing call leaves the counter at 9, the nine
				// calls after it count down to 0, and the next call refreshes again.
				if (tickCounter <= 0) {
					labelCells(boardCells);
					scramblePattern();
					tickCounter = 10;
				}
				tickCounter--;
				break;
			case 3:
				if (tickCounter <= 0) {
					labelCells(boardCells);
					setPatternLine();
					tickCounter = 10;
				}
				tickCounter--;
				break;
			default:
				return;
		}
	}

	// Initialize particle array with random values
	private static void initParticles() {
		// With randomRange's upper bound exclusive: x is 0..175, y starts 0..205 pixels above the
		// top minus the height of bgLayer1 frame 3, drift is -2..2, frame 0..2 and animation 0..3.
		particles = new int[600];
		for (int i = 0; i < 100; i++) {
			int idx = i * 6;
			particles[idx + 0] = randomRange(0, 176);
			particles[idx + 1] = -randomRange(0, 206) - bgLayer1.getFrameHeight(3);
			particles[idx + 2] = randomRange(0, 5) - 2;
			particles[idx + 3] = randomRange(0, 3);
			particles[idx + 4] = randomRange(0, 5);
			particles[idx + 5] = randomRange(0, 4);
		}
		particleHit = false;
		particleDone = false;
	}

	// Update particle movement and animation
	private static void updateParticles() {
		for (int i = 0; i < 100; i++) {
			int idx = i * 6;
			// Falls 8 pixels per update and drifts sideways by its stored drift.
			particles[idx + 0] += particles[idx + 2];
			particles[idx + 1] += 8;
			// The frame wraps to 0 once it reaches the frame count of the particle's own animation
			// in slot 5.
			particles[idx + 3] += 1;
			if (particles[idx + 3] >= bgLayer1.getFrameCount(particles[idx + 5])) {
				particles[idx + 3] = 0;
			}

			// Wrap x coordinates
			if (particles[idx + 0] < 0) {
				particles[idx + 0] += 176;
			} else if (particles[idx + 0] >= 176) {
				particles[idx + 0] -= 176;
			}

			// Reset if below the screen and trigger hit event if not done yet
			if (particles[idx + 1] > 206 && !particleDone) {
				particles[idx + 1] -= 206 + bgLayer1.getFrameHeight(3);
				particleHit = true;
			}
		}

		// Once any particle reaches the bottom, exitMenu advances on every update, and its end
		// sets particleDone, which stops the recycling.
		if (particleHit) {
			exitMenu.update(bgLayer2, false);
		}

		if (exitMenu.isFinished()) {
			particleDone = true;
		}

		// resetButton advances on every call, whatever the particle state.
		resetButton.update(bgLayer3, true);
	}

	private static void startTurn(int player) {

		// keyState 1026 leaves both channels alone, but the request queue is still cleared and
		// sound 0 requested.
		if (keyState != 1026) {
			if (player == 0) {
				channelA.setIndex(4);
			} else if (player == 1) {
				channelB.setIndex(1);
			}
		}
		WorkerThread.cancelRequests();
		WorkerThread.requestSound(0);

	}

	private static void pickRandomCell() {
		// Draws until it lands on a blocking tile, so cellsB needs at least one for the loop to
		// end; that tile is then hidden.
		do {
			cursorCol = randomRange(0, cellsB.length);
			cursorCol2 = randomRange(0, cellsB[cursorCol].length);
			Tile.selected = cellsB[cursorCol][cursorCol2];
		} while (!Tile.selected.isBlocking());
		Tile.selected.visible = false;
	}

	/**
	 * A line counts as clear when none of its five cells is blocking.
	 */
	private static boolean isRowClear(int row) {
				for (int col = 0; col < 5; col++) {
					if (boardCells[row][col].isBlocking()) return false;
				}
				return true;
	}

	private static boolean isColumnClear(int col) {
				for (int row = 0; row < 5; row++) {
					if (boardCells[row][col].isBlocking()) return false;
				}
				return true;
	}

	private static boolean isMainDiagonalClear() {
				for (int i = 0; i < 5; i++) {
					if (boardCells[i][i].isBlocking()) return false;
				}
				return true;
	}

	private static boolean isAntiDiagonalClear() {
				for (int i = 0; i < 5; i++) {
					if (boardCells[(5 - 1) - i][i].isBlocking()) return false;
				}
				return true;
	}

	/**
	 * All the lines that score 2 pass through the center cell.
	 */
	private static int evaluateBoard() {
		// Check rows and columns
		for (int i = 0; i < 5; i++) {
			// The row is tested before the column, and the first i that passes returns; if row 0
			// and column 2 are both clear, the result is 1 at i = 0.
			if (isRowClear(i) || isColumnClear(i)) {
				// Return 2 for middle row or column
				if (i == 2) {
					return 2;
				}
				return 1;
			}
		}

		// Check diagonals
		if (isMainDiagonalClear() || isAntiDiagonalClear()) {
			return 2; // Diagonals pass through the middle
		}

		// Count cells that are not set
		int count = 0;
			// A clear row would already give five non-blocking cells, so reaching this count means
			// no line was clear.
			for (int r = 0; r < 5; r++) {
				for (int c = 0; c < 5; c++) {
					if (!boardCells[r][c].isBlocking()) {
						count++;
					}
				}
			}

		// Return 1 if 5 or more such cells are present, 0 otherwise
		if (count >= 5) {
			return 1;
		} else {
			return 0;
		}
	}

	private static boolean findNextLit() {
		// Main pass
		for (int y = cursorCol2; y < 5; y++) {
			// Scanning starts at the cursor cell itself, so a blocking cursor cell is returned
			// unchanged; the first index is x and the second y, the reverse of the loop order.
			for (int x = (y == cursorCol2 ? cursorCol : 0); x < 5; x++) {
				if (boardCells[x][y].isBlocking()) {
					cursorCol = x;
					cursorCol2 = y;
					return true;
				}
			}
		}

		// Fallback pass (backward iteration)
		for (int y = cursorCol2; y >= 0; y--) {
			// Second pass walks backward from the cursor, so any blocking cell in the 5x5 area is
			// found; false means there is none.
			for (int x = (y == cursorCol2 ? cursorCol : 4); x >= 0; x--) {
				if (boardCells[x][y].isBlocking()) {
					cursorCol = x;
					cursorCol2 = y;
					return true;
				}
			}
		}

		return false;
	}

	private static void findFirstLit() {
		boolean done = false;
		cursorCol = 0;
		cursorCol2 = 0;
		// The cursor is set to each visited cell before the loop test, so it stops on the first
		// blocking cell, or at (2,2) with Tile.selected unchanged if there is none.
		for (int y = 0; y < 3 && !done; y++) {
			for (int x = 0; x < 3 && !done; x++) {
				done = cellsB[x][y].isBlocking();
				cursorCol = x;
				cursorCol2 = y;
			}
		}
		if (done) {
				Tile.selected = cellsB[cursorCol][cursorCol2];
		}
	}

	private static void setMode3(int  player) {
				// Animations change only when the player changes, but the keyState override below
				// and the stored player apply on every call; values other than 0, 1 and -1 only
				// update activePlayer.
				if (player != activePlayer) {
				if (player == 0) {
					channelA.setIndex(4);
					channelB.setIndex(0);
					cardSelector.setIndex(5);
					centerMenu.setIndex(1);
				} else  if (player == 1) {
					channelA.setIndex(3);
					channelB.setIndex(1);
					cardSelector.setIndex(3);
					centerMenu.setIndex(2);

				} else  if (player == -1) {
					channelA.setIndex(3);
					channelB.setIndex(0);
					cardSelector.setIndex(0);
					centerMenu.setIndex(0);

				}
			}

			// For example, keyState 1026 masks to 1024 and forces cardSelector to index 0.
			if ((keyState & 0xff00) == 1024) {
				cardSelector.setIndex(0);
			}

			activePlayer = player;

	}

	/**
	 * An activePlayer of -1 or any other value leaves the mode unchanged.
	 */
	private static void toggleMode() {
		int player;
		if (activePlayer == 0) {
			player = 1;

		} else if (activePlayer == 1) {
			player = 0;
		 } else {
			return;
		}
		setMode3(player);
	}

	// Updates both channel animations with the background sprite.
	private static void hideSprites() {
		channelA.update(backgroundSprite, false);
		channelB.update(backgroundSprite, false);
	}

	private static void resetChannels() {
		// Reset channels to initial state.
		channelA.setIndex(3);
		channelB.setIndex(0);
	}

	private static String getAnswerText(int firstId, int lastId) {
		// Picks a random menu text index from firstId to lastId inclusive; the +1 is there because
		// the upper bound is exclusive.
		return getMenuText(randomRange(firstId, lastId + 1));
	}

	/**
	 * The nonzero answerTimer blocks further player-0 input in checkAnswer until it is reset.
	 */
	private static void markSolved() {
		statusFlags |= 1;
		answerTimer = 1;
	}

	// Primary handler of all input and timing
	private static void checkAnswer(int answerId, int nextMode) {
		// Player 0 input counts only while no answer is pending; the pass key is checked first,
		// then typed input, then the cheat key.
		if (activePlayer == 0 && answerTimer == 0) {
			if (checkKeyState(2097152)) { // Pass
				String solution = getMenuText(answerId);
				logMessage("INPUT........: PASS");
				logMessage("CORRECT......: " + solution);
				answerText = "";
				markSolved();
			} else if (acceptInput()) {

				// With keyState 2052, a special first text returns without marking the answer, so
				// input stays open.
				if (isSpecialText(readFirstText()) && keyState == 2052) {
					return;
				}

				String solution = getMenuText(answerId);

				String typed = readFirstText();

				logMessage("INPUT........: " + typed);
				logMessage("CORRECT......: " + solution);

				answerText = typed;
				markSolved();

			} else if (checkCheatKey(65536) && cheatEnabled) { // Show answer
				answerText = getMenuText(answerId);
				statusFlags |= 1;
				markSolved();
				logMessage("CHEATED!");

			}
		} else if (activePlayer == 1 && isExpired(gameMode, 0L)) {

			int selectedCount;
			// For keyState with high byte 512: no selected cells gives text bestLevelIndex, more
			// than 3 gives a random one of the four texts from bestLevelOffset, and 1 to 3 uses
			// hasRedraw(); for 774, cursorBuffer[0] = 1 with cursorOffset = 2 passes (3 > 2 and 1
			// < 2).
			answerText = 	((keyState & 0xff00) == 512) ?
								( ((selectedCount = countSelected(cellsB)) == 0) ? getMenuText(bestLevelIndex) : ( selectedCount > 3 ?
									getMenuText(bestLevelOffset + randomRange(0, 4))
								:
									hasRedraw()
								) )
						:(
							(keyState == 774) ?
								((cursorBuffer[0] + cursorOffset > 2) && (cursorBuffer[0] < 2) ?
									getMenuText(bestLevelIndex)
								:
									hasRedraw()
								)
					: hasRedraw() );

			// Player 1 moves on at once, while player 0 waits for answerTimer to pass 10.
			statusFlags |= 2;

			WorkerThread.cancelRequests();
			setMode2(nextMode);

		}

		// This timeout check runs for any player, after either branch.
		if (answerTimer > 10 ) {
			WorkerThread.cancelRequests();
			setMode2(nextMode);
			answerTimer = 0;
		}

	}

	private static void autoMoveCursor(Tile[][] cells) {
		// The compound assignment narrows the long deltaTime into the int accumulator.
		animStep2 += deltaTime;

		// The accumulator is reset only in the random branch, so the scan branch runs again on
		// every later call.
		if (animStep2 > 200) {

			if (countSelected(cells) > 1) {
				animStep2 = 0;
				Tile originalTile = Tile.selected;
				// Keeps drawing until it finds a blocking tile other than the current one.
				while (Tile.selected == originalTile || !Tile.selected.isBlocking()) {
					int row = randomRange(0, cells.length);
					int col = randomRange(0, cells[row].length);
					Tile.selected = cells[row][col];
				}
				return;
			}
			// Otherwise select a set cell by scanning the rows.
			for (int i = 0; i < cells.length; i++)  {
				// break leaves only the inner loop, so the last row holding a blocking tile wins;
				// blocking tiles at (0,3) and (2,1) select (2,1).
				for (int j = 0; j < cells[i].length; j++ ) {
					if (cells[i][j].isBlocking()) {
						Tile.selected = cells[i][j];
						break;
					}
				}
			}
		}
	}

	/**
	 * Keeps the highlight index and hintLevel equal, since drawOptions reads hintLevel.
	 */
	private static void setSelectedOption(int item) {
		hudLayer.setIndex(item);
		hintLevel = item;
	}

	// Hint picker: the sprite with the digits 1 to 3, the chosen one highlighted.
	private static void drawOptions() {
		hudLayer.draw(backBuffer, iconSprite, 72, 105, 0);
		setActiveScreen(3);
		// Bold flag 0 marks the chosen digit and 1 the others; the digits sit 23 pixels apart.
		setBoldFlag(hintLevel == 0 ? 0 : 1);
		drawText(backBuffer, "1", 82, 112, 3);
		setBoldFlag(hintLevel == 1 ? 0 : 1);
		drawText(backBuffer, "2", 105, 112, 3);
		setBoldFlag(hintLevel == 2 ? 0 : 1);
		drawText(backBuffer, "3", 128, 112, 3);
	}

	private static void applyTextStyle() {
		// Requests music 4 after a right answer and 5 otherwise.
		WorkerThread.requestMusic(answerRight ? 4 : 5, false);
	}

	private static void tickTimer() {
		// Wraps by adding 1000 just once: 100 less 150 gives -50, then 950.
		secondTimer -= deltaTime;
		if (secondTimer <= 0L) {
			secondTimer += 1000L;
		}
	}

	/**
	 * Draw a block of centered text lines.
	 * @param centerX horizontal center position
	 * @param startY vertical top position or -1000 to auto-center
	 * @param lines array of strings to draw
	 */
	private static void drawCenteredLines(int centerX, int startY, String[] lines) {
		setActiveScreen(2);
		int spacing = getFontHeight() + fontAscent();
		int posY = startY;

		// calculate default vertical centering if startY is -1000
		if (posY == -1000) {
			// Centers the block in an 80-pixel band starting at 12; spacing 14 with 3 lines gives
			// 12 + (80 - 42) / 2 = 31.
			posY = 12 + (80 - spacing * lines.length) / 2;
		}

		int j = 0;
		while (j < lines.length) {
			drawText(screenGraphics, lines[j], centerX, posY, Graphics.HCENTER | Graphics.TOP);
			posY += getFontHeight() + fontAscent();
			j++;
		}
	}

	private static void drawLabels(Graphics g) {
		// States 1 and 9 draw nothing, 2 to 8 draw the background, and only 5 adds prompts and the
		// level banner.
		switch (screenState) {

			case 1:
			case 9:

				return;

			case 2:
			case 8:
				drawBackground(g);
				break;

			case 3:
			case 7:
				drawBackground(g);
				break;

			case 4:
			case 6:
				drawBackground(g);
				break;

			case 5:
				drawBackground(g);

				setActiveScreen(2);
				drawLines(g, promptLines, 88, 20, Graphics.HCENTER | Graphics.TOP);
				final int subStartY = 20 + getFontHeight() * 2;

				listMenu.draw(g, bannerSprite, 88, subStartY, 0);

				// The level number appears only once the banner animation reaches its last frame.
				if (listMenu.loop == bannerSprite.getFrameCount(listMenu.index) - 1) {
					setActiveScreen(5);
					final int levelNumberY = subStartY + (bannerSprite.getFrameHeight(0) >> 1);

					int levelNumberToDraw;

					// Numbers are shown 1-based: lastAnswerIndex 0 is drawn as "1".
					if (keyState == 513) {
						levelNumberToDraw = extraIndex;
					} else {
						levelNumberToDraw = inRoundTwo ? levelCount : lastAnswerIndex;
					}
					drawText(g, "" + (levelNumberToDraw + 1), 90, levelNumberY + 5, Graphics.HCENTER | Graphics.VCENTER);

				}
				break;

			default:
				break;
		}

	}

	private static void drawResults()  {
		// resultsTimeline holds a 16.16 fixed-point timeline. Its integer part picks the stage: the
		// stats slide in from 7 to 11, the rows reveal from 18 to 22, the score band runs from 53
		// to 118, credits appear after 118, and rank entry comes after 128.
		int step = resultsTimeline >> 16;

		frameSprite.draw(backBuffer, 0, 0, 0, 0);
		frameSprite.draw(screenGraphics, 1, 0, 206 - frameSprite.getFrameHeight(3), 0);
		drawStatusBar(backBuffer);

		// backdrop/label strip under the status bar
		backBuffer.setClip(0, 27, 176, 29);
		backdrop.draw(backBuffer, 0, 0, 0, 0);
		drawHud(backBuffer);

		fillClipRect(backBuffer, Integer.MIN_VALUE, 0, 27, 176, 29);

		drawHLine(backBuffer, 0, 176, 27);
		drawHLine(backBuffer, 0, 176, 56);

		setActiveScreen(3);
		drawText(backBuffer, getMenuText(61), 88, 41, 3);

		if (step > 0) {
			backgroundSprite.setFrame(1);
			channelA.draw(backBuffer, backgroundSprite, 88, 192, 0);

			setActiveScreen(1);
			drawText(backBuffer, playerName, 88, 160, 17);
			// The score stays 0 until stage 20.
			int score = step > 19 ? playerScores[0] : 0;
			drawText(backBuffer, getMenuText(83) + score, 88, 176, 17);
		}

		String header = null;
		String value = null;

		if (step >= 7) {

			// From stage 12 the stats area, y 60 to 133, is cleared on every draw.
			if (step > 11) {
				backBuffer.setColor(0);
				backBuffer.fillRect(0, 60, 176, 73);
			}

			if (step < 118) {
				int y = 61;
				setActiveScreen(1);
				// Five rows, 16 pixels apart, at y 61, 77, 93, 109 and 125.
				for (int i = 0; i < 5; i++) {
					int switchFrame = 4;
					// Row i shows coin frame 6 at stage 17+i, 5 at 18+i and 4 otherwise, and its
					// text after 18+i; row 2 flips at 19 and 20 and shows text from 21.
					if (step == 18 + i - 1) {
						switchFrame = 6;
					} else if (step == 18 + i) {
						switchFrame = 5;
					}

					coinImage.setFrame(switchFrame);
					int offsetX = 0;

					if (step < 11) {
						// Even rows start 176 pixels to the left and odd rows 176 to the right,
						// offset by the interpolated slide.
						int slide = interpolate(step - 7, 4, 0, 176, 0);
						offsetX = ( (i & 1) == 0 ? -176 + slide : 176 - slide);
					}

					// From stage 115 the rows are clipped by a slide in alternating directions.
					if (step > 114) {
						int slide = interpolate(step - 114, 4, 0, 176, 0);
						slide = (i & 1) == 0 ? -slide : slide;

						drawStatusBar(backBuffer);

						backBuffer.clipRect(slide, y, 176, 12);
					}

					coinImage.draw(backBuffer, 10, offsetX, y, 0);
					int textY = y + (12 - getFontHeight()) / 2 - 1;

					switch (i) {
						case 0:
							header = getMenuText(62);
							value = formatTime((int)(endMillis - startMillis));
							break;
						case 1:
							header = getMenuText(63);
							value = "" + movesMade;
							break;
						case 2:
							header = getMenuText(64);
							value = "" + rowsCleared;
							break;
						case 3:
							header = getMenuText(65);
							// Row 3 shows moves made minus rows cleared.
							value = "" + (movesMade - rowsCleared);
							break;
						case 4:
							header = getMenuText(66);
							value = formatTime((int)(bestReactionMs));
							break;
						default:
							break;
					}

					if (step > 18 + i) {
						drawText(backBuffer, header, 20, textY, 20);
						drawText(backBuffer, value, 156, textY, 24);
					}

					if (step > 114) {
						 drawHud(backBuffer);
					}
					y += 16;
				}
			}

			drawHLine(backBuffer, 0, 176, 60);

			drawHLine(backBuffer, 0, 176, 133);
		}

		if (step >= 53) {

			int slideHeight = 14;

			// The band opens over stages 53 and 54 to a half-height of 14 around y 282.
			if (step < 55) {
				slideHeight = interpolate(step - 53, 2, 0, 14, 0);
			}
			drawStatusBar(backBuffer);

			// backdrop/label strip for the high-score band
			backBuffer.setClip(0, 282 - slideHeight, 176, slideHeight * 2);
			backdrop.draw(backBuffer, 0, 0, 0, 0);
			drawHud(backBuffer);

			fillClipRect(backBuffer, Integer.MIN_VALUE, 0, 268, 176, 29);

			drawHLine(backBuffer, 0, 176, 282 - slideHeight);

			drawHLine(backBuffer, 0, 176, 282 + slideHeight);

			setActiveScreen(3);

			// Stages 56–82 show the player's score with text 67 and 84–117 show bestScore with
			// text 68; stage 83 shows neither.
			if (step > 55 && step < 83) {
				String label = getMenuText(67);
				drawText(backBuffer, label, 13, 199, 6);

				String scoreText = getMenuText(83) + formatValue(playerScores[0]);
				drawText(backBuffer, scoreText, 162, 199, 10);
			}

			if (step > 83 && step < 118) {
				String label = getMenuText(68);

				drawText(backBuffer, label, 13, 199, 6);
				String scoreText = getMenuText(83) + formatValue(bestScore);
				drawText(backBuffer, scoreText, 162, 199, 10);
			}

		}

		if (step > 118) {
			setActiveScreen(1);
			drawText(backBuffer, getMenuText(4128860), 88, 72, 17);
			setActiveScreen(3);
			setBoldFlag(1);
			drawLines(backBuffer, creditLines, 88, 96, 17);
		}

		if (step > 128 && newRankIndex == -1) {
			// Without a new rank, the timeline jumps to 147 and stays there, because resultsTimeline
			// is rewritten on every draw.
			step = 147;
			resultsTimeline = 147 << 16;
			// True for columns 0–1, 4–5 and so on, and false for 2–3, 6–7, so the text is drawn
			// only on every other pair of values.
			if (columns / 2 % 2 == 0) {
				setActiveScreen(1);
				drawText(backBuffer, getMenuText(51), 88, 282, 3);
			}
		}

		if (newRankIndex != -1 && step > 128) {
			// The cleared panel runs from y 50 with height 2y + 3, and its lower edge line sits at
			// 157 + y.
			int y = interpolate(step - 128, 4, 0, 97, 0);

			// Clear out the main image
			backBuffer.setColor(0);
			backBuffer.fillRect(0, 50, 176, y * 2 + 3);

			int frameHeight = frameSprite.getFrameHeight(3);

			frameSprite.draw(screenGraphics, 1, 0, 50, 0);

			frameSprite.draw(screenGraphics, 1, 0, 157 + y - frameHeight, 3);
			drawHLine(backBuffer, 0, 176, 50);

			drawHLine(backBuffer, 0, 176, 157 + y);

			// The cursor comes in from stage 133, and the heading, footer and blinking text from
			// stage 137.
			if (step > 132) {
				renderMode();
				drawCursor(88, 128);
			}

			if (step > 136) {
				setActiveScreen(1);
				drawText(backBuffer, getMenuText(4128839), 88, 56, 17);

				setActiveScreen(1);
				// The footer starts at 254 less the frame height, the font height and 60.
				drawLines(backBuffer, footerLines, 88, 254 - frameHeight - getFontHeight() - 60, 33);

				if (columns / 2 % 2 == 0) {
					drawText(backBuffer, getMenuText(51), 88, 197, 3);
				}
			}
		}
	}

}
