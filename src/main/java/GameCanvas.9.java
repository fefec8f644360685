/*
 * Runs a stack-based menu on shared static state, plus the logo splash screens and a loading bar.
 * initScreen fills the menu fields (item ids, header and title string ids, softkey frames,
 * selection) for a screen id. pushScreen and popScreen save and restore buttonState and
 * selectedIndex in parallel arrays indexed by stackDepth. updateInput sets isBusy on the call
 * after dirty is set, then on later calls moves the selection and sends chosen items to
 * executeAction; paintMenu draws only while isBusy holds. paintProgress and paintTitle draw the
 * loading bar through drawGradientBar.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

// Menu stack handling, menu and softkey painting, splash screens, and progress and gradient bars.
public final class GameCanvas extends Canvas implements Runnable, CommandListener {
	public static long lastUpdate;
	public static int frameInterval;
	public static int frameCounter;
	public static Sprite activeSprite = null;
	public static int level;
	public static int phase;
	public static int colorCode;
	public static int pendingAction = -1;
	public static long lastInputTime;
	public static int columns;
	public static boolean autoInput;
	public static String playerName;
	public static String[] hintLabels;
	public static int menuDepth;
	public static int boardLeft2;
	public static int boardTop2;
	public static GameData gameData;
	public static String currentLabel;
	public static boolean introDone;
	public static int colCount;
	public static int bonusPrize;
	public static long currentTime;
	public static long deltaTime;
	public static int fontSize;
	public static int fadeCounter;
	public static boolean musicOn;
	public static int counter;
	public static Graphics screenGraphics;
	public static String headerTitle;
	public static boolean inputEnabled;
	public static Sprite arrowSprite;
	public static Sprite[] screens;
	public static Sprite backdrop;
	public static Sprite aboutScreen;
	public static Sprite buttonSprite;
	public static Sprite bottomBar;
	public static Sprite frameSprite;
	public static Sprite nameEntry;
	public static Sprite questionSprite;
	public static int answerTimer;
	public static int lastBet;
	public static int softKeyOffset;
	/**
	 * Read by resumeGame to pick which music track, if any, to request when the menu closes.
	 */
	public static int keyState;
	public static int consecutiveWins;
	public static int maxWins;
	public static int trackOffset;
	public static int racerSpeed;
	public static int racerState;
	public static int flashedCount;
	public static int questionType;
	public static int playerResults;
	public static boolean completedGame;
	public static int enemyResults;
	public static int defaultAction;
	/**
	 * progressValue over progressMax gives the loading percentage; progressMax is a divisor, so it
	 * must be non-zero while paintProgress runs.
	 */
	public static int progressValue;
	public static int progressMax;
	public static int stepIndex;
	public static boolean clearBackground;
	public static String[] messageLines;
	public static Sprite logoSprite;
	public static Sprite copyrightSprite;
	/**
	 * Frame state for logoSprite; its fourth byte is what updateSplash polls to leave the splash.
	 */
	public static byte[] logoAnimState;
	/**
	 * Menu-active flag: while false, updateInput only watches dirty and paintMenu draws nothing.
	 */
	public static boolean isBusy;
	public static boolean dirty;
	public static int fontStyle;
	/**
	 * Item id that opened the confirmation screen 9, so executeAction knows what the choice
	 * confirms.
	 */
	public static int subState;
	/**
	 * Id of the screen currently shown; executeAction and paintMenu branch on it.
	 */
	public static int buttonState;
	public static int selectedIndex;
	/**
	 * Item ids of the current screen, or null for screens that initScreen gives no items (such as
	 * 11); updateInput ignores keys while it is null.
	 */
	public static int[] menuItems2;
	public static int[] hintItems;
	/**
	 * String ids drawn as the header (left) and the menu title (right); -1 means none, and a title
	 * also adds two rows to the menu block.
	 */
	public static int leftCommand;
	public static int rightCommand;
	/**
	 * Number of saved levels; entries below this index in the three saved arrays are valid.
	 */
	public static int stackDepth;
	public static int[] savedScreens;
	public static int[] savedSelections;
	/**
	 * Records the item id that was selected when a level was saved.
	 */
	public static int[] savedScroll;
	/**
	 * Reset to 0 by initScreen and by every key action; counts menu frames without input.
	 */
	public static int idleFrames;
	public static int scrollOffset;
	/**
	 * Drives the hint marquee position in paintMenu; reset whenever the selection moves.
	 */
	public static int hintTimer;
	/**
	 * Frame indices in arrowSprite for the softkey icons; -1 hides that softkey.
	 */
	public static int softkeyLeftId;
	public static int softkeyRightId;
	public static boolean darkMode;
	public static int[] optionalItems;
	public static int flags;
	public static int[] stateStack;

	private static void paintProgress(Graphics graphics) {
		if (clearBackground) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, 176, 206);
		}

		// Percentage clamped to 0..100, e.g. progressValue 30 of progressMax 120 gives 25; always
		// passes clear as true so the label may be drawn.
		paintTitle(Math.min(Math.max(progressValue * 100 / progressMax, 0), 100), true);
		if (messageLines != null) {
			setActiveScreen(1);
			setBoldFlag(3);
			// Heading is placed two font heights above the message lines, which start at y 80.
			drawStringById(graphics, 4194304, 88, 80 - getFontHeight() * 2, 3);
			setBoldFlag(0);
			drawLines(graphics, messageLines, 88, 80, 3);
		}
	}

	private static void initCursor() {
		arrowSprite = buildPanel(589824, -1);
	}

	/**
	 * Lazily loads a screen sprite from resource id 65536 plus the index, e.g. index 2 loads
	 * 65538, and keeps it in the screens cache.
	 */
	private static void ensureSprite(int index) {
		if (screens[index] == null) {
			screens[index] = loadImage(65536 + index, -1, true);
		}
	}

	/**
	 * Drops each loaded sprite's levelTable but keeps the sprite itself; synchronized on the
	 * class.
	 */
	public static synchronized void clearSpriteCache() {
		for (int i = 0, n = screens.length; i < n; i++) {
			if (screens[i] != null) {
				screens[i].levelTable = null;
			}
		}
	}

	/**
	 * Per-frame splash update: loads the logo when columns is 1, and draws and advances its
	 * animation once columns exceeds 2.
	 */
	private static void updateSplash() {
		fillScreen(screenGraphics, 0);
		if (columns == 1) {
			logoSprite = loadResource("/gameloft.bsprite", 1905);
			logoAnimState = new byte[4];
		} else if (columns > 2 && logoSprite != null) {
			drawFrame(screenGraphics, logoSprite, logoAnimState, 88, 103, 0);
			advanceFrame(logoSprite, logoAnimState, false);
		}

		// The fourth byte of the frame state turns non-zero once the logo animation has finished;
		// only then is the record loaded and the splash left. logoAnimState is created when columns
		// is 1, so this step relies on that update running first.
		if (logoAnimState[3] != 0) {
			logoSprite = null;
			System.out.println("Loading record.");

			// The && chain stops at the first field that fails to load, skipping the rest and the
			// boardTop2 copy; the splash is left through enterState(2) either way.
			if (loadField(0) && loadField(1) && loadField(2) && loadField(3) && loadField(4) && loadField(5)
					&& loadField(6) && loadField(7)) {
				boardTop2 = boardLeft2;
				// boardTop2 copies boardLeft2 but is capped at 4, e.g. a value of 7 becomes 4.
				if (boardTop2 > 4) {
					boardTop2 = 4;
				}
			}

			enterState(2);
		}

	}

	/**
	 * Per-frame logo update: loads both sprites when columns is 1 and paints them once columns
	 * exceeds 2.
	 */
	private static void updateLogo() {
		fillScreen(screenGraphics, 0);
		if (columns == 1) {
			logoSprite = loadResource("/granada_logo.bsprite", 1143);
			copyrightSprite = loadResource("/copyright.bsprite", 1051);
		} else if (columns > 2 && logoSprite != null) {
			// Centers module 0 horizontally: subtraction binds tighter than the shift, so a width
			// of 100 gives x = 76 >> 1 = 38.
			logoSprite.paintModule(screenGraphics, 0, 176 - logoSprite.getModuleWidth(0) >> 1, 30, 0);
			copyrightSprite.paintModule(screenGraphics, 0, 0, 120, 0);
		}

		// After 2000 ms past lastInputTime the sprites are released before the timed move to state
		// 14.
		if (currentTime - lastInputTime > 2000L) {
			logoSprite = null;
			copyrightSprite = null;
			startTimedState(5, 1, 4, true, true);
			enterState(14);
		}

	}

	/**
	 * Saves the current screen id, selection and selected item at stackDepth, then opens the new
	 * screen.
	 */
	private static void pushScreen(int screen) {
		onMenuChange();
		// The last array slot is never filled; when the stack is full the new screen still opens
		// but is not saved, so going back skips the level that could not be saved. Reading
		// menuItems2 needs the current screen to have items.
		if (stackDepth < savedSelections.length - 1) {
			savedScreens[stackDepth] = buttonState;
			savedSelections[stackDepth] = selectedIndex;
			savedScroll[stackDepth] = menuItems2[selectedIndex];
			stackDepth++;
		}

		initScreen(screen);
	}

	/**
	 * Goes back one saved level, or closes the menu when nothing is saved.
	 */
	private static void popScreen() {
		onMenuChange();
		if (stackDepth > 0) {
			stackDepth--;
			buttonState = savedScreens[stackDepth];
			initScreen(savedScreens[stackDepth]);
			// Selection is restored after initScreen, because initScreen resets selectedIndex to
			// 0.
			selectedIndex = savedSelections[stackDepth];
		} else {
			isBusy = false;
		}

	}

	/**
	 * rightCommand is set after pushScreen, because initScreen clears it; it becomes the title of
	 * the confirmation screen 9.
	 */
	private static void pushSubScreen(int action, int command) {
		pushScreen(9);
		rightCommand = command;
		subState = action;
	}

	/**
	 * With addon true, or when the screen is not among the saved levels, it replaces the current
	 * screen and empties the stack; otherwise it only marks the menu dirty and the current screen
	 * stays.
	 */
	private static void changeScreen(int screen, boolean addon) {
		onMenuChange();
		if (addon || !isInStack(screen)) {
			initScreen(screen);
			stackDepth = 0;
		} else {
			dirty = true;
		}

	}

	private static void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	/**
	 * Linear scan of the saved screen ids below stackDepth, stopping at the first match.
	 */
	private static boolean isInStack(int screen) {
		int j = 0;

		boolean found;
		for(found = false; j < stackDepth && !found; ++j) {
			found = savedScreens[j] == screen;
		}

		return found;
	}

	private static void switchScreen(int screen) {
		changeScreen(screen, true);
	}

	/**
	 * Resets every menu field and then applies the per-screen values; screen ids not listed get no
	 * items, which leaves menuItems2 null.
	 */
	private static void initScreen(int screen) {
		int[] items = null;
		if (screen != 9) {
			leftCommand = -1;
		}

		rightCommand = -1;
		softkeyLeftId = -1;
		softkeyRightId = -1;
		selectedIndex = 0;
		scrollOffset = 0;
		hintTimer = 0;
		// The earlier -1 is overwritten, so the left softkey always shows frame 2; the right
		// softkey (frame 1) shows only when there is a saved level to go back to.
		softkeyLeftId = 2;
		if (stackDepth > 0) {
			softkeyRightId = 1;
		}

		switch (screen) {
			case 1:
				rightCommand = 26;
				items = new int[]{2, 3};
				selectedIndex = 1;
				break;
			case 2:
				leftCommand = 13;
				items = new int[]{10, 9, 11, 33, 21, 35, 7};
				if (optionalItems != null) {
					items[0] = 30;
				}

				// The main menu clears the stack, and item 30 replaces item 10 when optionalItems
				// is set.
				stackDepth = 0;
				softkeyRightId = -1;
				break;
			case 3:
				items = new int[]{6, 33, 20, 21, 13, 7};
				softkeyRightId = 1;
				break;
			case 4:
				leftCommand = 33;
				items = new int[]{17, 23, 44};
				break;
			case 6:
				items = new int[]{4};
				break;
			case 8:
				rightCommand = 27;
				items = new int[]{2, 3};
				break;
			case 9:
				leftCommand = -1;
				items = new int[]{2, 3};
				selectedIndex = 1;
				break;
			case 10:
				rightCommand = 28;
				items = new int[]{2, 3};
				break;
			case 11:
				if (stackDepth != 0) {
					softkeyRightId = 1;
				}
				break;
			case 12:
				rightCommand = 31;
				items = new int[]{2, 3};
				break;
			case 17:
				rightCommand = 44;
				items = new int[]{2, 3};
				selectedIndex = 1;
				break;
			case 18:
				leftCommand = 33;
				items = new int[]{17, 23};
		}

		buttonState = screen;
		menuItems2 = items;
		hintItems = null;
		// Marks the menu dirty so updateInput activates it on its next call.
		dirty = true;
		idleFrames = 0;
	}

	private static void updateInput() {
		if (!isBusy) {
			if (dirty) {
				isBusy = true;
			}

		} else {
			if (dirty) {
				dirty = false;
			}

			flags |= 256;
			++idleFrames;
			++hintTimer;
			if (menuItems2 == null) {
				return;
			}

            // Down wraps around: on a 3-item list, moving from index 2 gives index 0; up from 0
            // gives the last index.
            if(checkKeyState(8196)){
                idleFrames = 0;
                ++selectedIndex;
                hintTimer = 0;
                if (selectedIndex >= menuItems2.length) {
                    selectedIndex = 0;
                }
            } else if(checkKeyState(130)){
                idleFrames = 0;
                --selectedIndex;
                hintTimer = 0;
                if (selectedIndex < 0) {
                    selectedIndex = menuItems2.length - 1;
                }
            } else if(checkKeyState(394240)){
                executeAction(menuItems2[selectedIndex], 0);
            } else if(checkKeyState(524288)){
                // Back on screen 3 resumes the game instead of popping a level.
                if(buttonState == 3){
                    resumeGame();
                }else {
                    if (canGoBack()) {
                        if (getSoftkeyCommand() == 8) {
                            WorkerThread.requestMusic(0, false);
                        }

                        popScreen();
                    }
                }
            } else if(checkKeyState(2064)){
                executeAction(menuItems2[selectedIndex], 1);
            } else if(checkKeyState(520)){
                executeAction(menuItems2[selectedIndex], -1);
            }
		}
	}

	/**
	 * Back is blocked on screens 2 and 12 and while the softkey command is 5 or 3.
	 */
	private static boolean canGoBack() {
		return buttonState != 2 && getSoftkeyCommand() != 5 && getSoftkeyCommand() != 3 && buttonState != 12;
	}

	private static void paintMenu(Graphics g) {
		if (!isBusy) {
			return;
		}

		if (getSoftkeyCommand() == 16) {
			g.setColor(0);
			g.fillRect(0, 0, 176, 206);
		}

		setActiveScreen(3);
		// Visible rows follow from the font, e.g. font height 12 plus ascent 10 plus 2 gives
		// 24-pixel rows and 115 / 24 = 4 rows.
		int rowHeight = getFontHeight() + fontAscent() + 2;
		int visibleRows = 115 / rowHeight;
		int endIndex = Math.min(scrollOffset + visibleRows, menuItems2.length);

		// Shifts the visible window until the selection is in it, e.g. 7 items with 4 rows, offset
		// 0 and selection 5: endIndex goes 4 to 6 and scrollOffset becomes 2.
		while (selectedIndex < scrollOffset) {
			scrollOffset--;
			endIndex--;
		}

		while (selectedIndex >= endIndex) {
			scrollOffset++;
			endIndex++;
		}

		int blockHeight = rowHeight * Math.min(visibleRows, menuItems2.length);
		int titleHeight = rowHeight * 2;
		if (rightCommand != -1) {
			blockHeight += titleHeight;
		}

		// The block is centered on y 103, half of the 206-pixel screen, except the main menu,
		// which is pinned at y 60.
		int topY = 103 - blockHeight / 2;
		if (buttonState == 2) {
			topY = 60;
		}

		// The backdrop starts one row above the first item and is one row taller than the block.
		int rectY = topY - rowHeight;
		int rectH = blockHeight + rowHeight;

		fillClipRect(screenGraphics, -1610612736, 0, rectY, 176, rectH);
		drawHLine(screenGraphics, 0, 176, rectY);
		drawHLine(screenGraphics, 0, 176, rectY + rectH);

		if (leftCommand != -1) {
			setActiveScreen(2);
			drawStringById(g, leftCommand, 88, 28, 3);
		}

		if (rightCommand != -1) {
			setActiveScreen(3);
			setBoldFlag(1);
			drawStringById(g, rightCommand, 88, topY, 3);
		}

		setActiveScreen(3);
		int y = topY;
		if (rightCommand != -1) {
			y += titleHeight;
		}

		for (int i = scrollOffset; i < endIndex; i++) {
			fontStyle = 1;
			String label = getItemLabel(menuItems2[i]);
			boolean enabled = isEnabled(menuItems2[i]);
			boolean shouldInvert = i == selectedIndex;
			if (shouldInvert) {
				fontStyle = 0;
			}

			setBoldFlag(fontStyle);
			int itemX = 88;
			if (label.compareTo(getMenuText(41)) == 0) {
				setBoldFlag(0);
			}

			drawText(g, label, itemX, y, 3);
			// Alternates between 0 and 1 every two counter steps, so the selection arrows move by
			// one pixel.
			int indicatorOffset = counter >> 1 & 1;

			if (shouldInvert) {
				int labelWidth = measureText(label) >> 1;
				// On the main menu with darkMode, item 41 gets its own pair of frames and is
				// redrawn with a blinking style.
				if (buttonState == 2 && menuItems2[i] == 41 && darkMode) {
					arrowSprite.paintFrame(g, 0, 88 + 5 + indicatorOffset + (measureText(label) >> 1), y, 0);
					arrowSprite.paintFrame(g, 13, 88 - 5 - indicatorOffset - (measureText(label) >> 1), y, 0);
					setBoldFlag(indicatorOffset);
					drawText(g, label, 88, y, 3);
				} else {
					arrowSprite.paintFrame(g, 12, itemX - labelWidth - 10 + indicatorOffset, y, 0);
					arrowSprite.paintFrame(g, 12, itemX + labelWidth + 10 - indicatorOffset, y, 1);
				}
			}

			if (!enabled) {
				int labelWidth = (measureText(label) >> 1) + 12;
				arrowSprite.paintFrame(g, 15, 88 + labelWidth, y, 0);
				arrowSprite.paintFrame(g, 15, 88 - labelWidth, y, 0);
				measureText(label.trim());
			}

			y += rowHeight;
		}

		// The scroll arrows are drawn only during the first 250 ms of every 500 ms.
		long msPart = System.currentTimeMillis() % 500L;
		if (msPart < 250L) {
			if (scrollOffset > 0) {
				arrowSprite.paintFrame(g, 10, 88, topY - 11, 0);
			}

			if (endIndex < menuItems2.length) {
				arrowSprite.paintFrame(g, 11, 88, topY + blockHeight - rowHeight + 15, 0);
			}
		}

		if (hintItems != null) {
			setActiveScreen(3);
			String msg = getHintText(hintItems[selectedIndex]);
			int w = 176;
			// Marquee: x = 176 - scroll % (176 + text width + 22), e.g. hintTimer 20 gives scroll
			// 20 and x 156, so the text enters from the right and wraps after that distance.
			int scroll = hintTimer * 30 / 20 - 10;
			if (msg != null) {
				g.setColor(0);
				g.fillRect(0, 179, 176, 12);
				int msgX = w - scroll % (w + measureText(msg) + 22);
				setBoldFlag(0);
				drawText(g, msg, msgX, 185, 6);
			}
		}

		// The right softkey frame is passed first, matching the parameter order of paintSoftkeys.
		paintSoftkeys(g, softkeyRightId, softkeyLeftId, -1, -1);
	}

	private static boolean isEnabled(int id) {
		return true;
	}

	/**
	 * Toggle items show the label for the current setting, e.g. item 17 shows string 18 while
	 * music is on and 19 while it is off.
	 */
	private static String getItemLabel(int id) {
		String label = getMenuText(id);
		switch (id) {
			case 17:
				label = getMenuText(isMusicEnabled() ? 18 : 19);
				break;
			case 23:
				label = getMenuText(inputEnabled ? 24 : 25);
				break;
			case 42:
            case 43:
				label = getMenuText(isSfxEnabled() ? 42 : 43);
		}

		return label;
	}

	/**
	 * Id -1 yields null, which makes paintMenu skip the marquee.
	 */
	private static String getHintText(int id) {
		if (id == -1) {
			return null;
		} else {
			String text = getMenuText(id);
			switch (id) {
				case 35:
					text = "this is the about";
					break;
			}

			return text;
		}
	}

	/**
	 * Only direction 0 acts; items 2 and 3 are the two choices of the two-item screens and branch
	 * on buttonState, and on screen 9 also on subState.
	 */
	private static void executeAction(int item, int direction) {
		idleFrames = 0;
		if (direction != 0) {
			return;
		} else {
			switch (item) {
				case 2:
					if (buttonState == 1) {
						isBusy = false;
						setMusicEnabled(true);
						enterState(6);
					} else if (buttonState == 8) {
						isBusy = false;
						inputEnabled = true;
					} else if (buttonState == 10) {
						isBusy = false;
					} else if (buttonState == 12) {
						isBusy = false;
					} else if (buttonState == 9) {
						switch (subState) {
							case 7:
								isBusy = false;
								enterState(17);
								break;
							case 13:
								WorkerThread.cancelRequests();
								isBusy = false;
								startTimedState(8, 16, 3, true, true);
								enterState(14);
								break;
							case 20:
								if (!completedGame) {
									clearSlots(getRecordSlot());
									saveData(7);
								}
								startTimedStateFlags(16, 8, 26, true, true, true);
								enterState(14);
								isBusy = false;
								break;
							case 29:
								popScreen();
								pushScreen(6);
								break;
							case 39:
								isBusy = false;
						}
					} else if (buttonState == 17) {
						clearTurn();
						popScreen();
					}
					break;
				case 3:
					if (buttonState == 1) {
						isBusy = false;
						setMusicEnabled(false);
						enterState(6);
					} else if (buttonState == 8) {
						isBusy = false;
						inputEnabled = false;
					} else if (buttonState == 10) {
						isBusy = false;
					} else if (buttonState == 9) {
						if (getSoftkeyCommand() == 8) {
							WorkerThread.requestMusic(0, false);
						}

						switch (subState) {
							case 39:
								isBusy = false;
								break;
							default:
								popScreen();
						}

					} else if (buttonState == 17) {
						popScreen();
					}
					break;
				case 4:
					popScreen();
					break;
				case 7:
					beforeQuitPrompt();
					pushSubScreen(item, 34);
					break;
				case 6:
					resumeGame();
					break;
				case 10:
				case 30:
					isBusy = false;
					completedGame = false;
					// A player name still equal to "NAME" leads to timed state 15, any other name
					// to 19.
					if (playerName.equals("NAME")) {
						startTimedState(15, 8, 4, true, true);
						enterState(14);
					} else {
						startTimedState(19, 8, 4, true, true);
						enterState(14);
					}
					break;
				case 9:
					isBusy = false;
					completedGame = true;
					setSlotOne(0);
					startTimedStateFlags(16, 8, 26, true, true, true);
					enterState(14);
					break;
				case 11:
					isBusy = false;

					startTimedState(7, 8, 3, true, true);
					enterState(14);
					break;
				case 12:
					isBusy = false;
					break;
				case 13:
					pushSubScreen(item, 32);
					break;
				case 14:
					break;
				case 17:
					setMusicEnabled(!isMusicEnabled());
					if (isMusicEnabled()) {
						// Turning music on restarts track 0 when the bottom saved state is 8,
						// otherwise track 4.
						if(stateStack[0]==8){
							WorkerThread.requestMusic(0, false);
						}else{
							WorkerThread.requestMusic(4, false);
						}
					}
					break;
				case 20:
					pushSubScreen(item, 31);
					break;
				case 21:
					isBusy = false;
					pushState(18);

					break;
				case 22:
					isBusy = false;
					pushState(12);
					break;
				case 23:
					inputEnabled = !inputEnabled;
					break;
				case 29:
					pushSubScreen(29, -1);
					break;
				case 33:
					// The same item opens screen 4 from the main menu and screen 18 from anywhere
					// else.
					if(buttonState == 2){
						pushScreen(4);
					}else {
						pushScreen(18);
					}
					break;
				case 35:
					isBusy = false;
					pushState(11);
					break;
				case 36:
					pushScreen(11);
					break;
				case 37:
					inputEnabled = !inputEnabled;
					break;

				case 41:
					break;
				case 44:
					pushScreen(17);
					break;
				case 42:
				case 43:
					setSfxEnabled(!isSfxEnabled());
					break;
				default:
					logMessage("Unknown string index to excecute: " + item);
			}
		}

	}

	// Closes the menu and starts the sound that fits the current key state.
	private static void resumeGame() {
		isBusy = false;
		afterMenuClose();

		boolean loop = true;
		// Returns without requesting music when both checks hold, except for key states 2056 and
		// 1280, which still get track 2.
		if (isFlagEight() && canPlay() && keyState != 2056 && keyState != 1280) {
			return;
		}

		int music;
		switch(keyState) {
			case 256:
				music = 6;
				loop = false;
				break;
			case 257:
				music = 3;
				break;
			case 260:
			case 261:
			case 514:
			case 516:
			case 771:
			case 1027:
			case 2050:
			case 2052:
				music = defaultAction;
				loop = false;
				break;
			case 515:
				music = 3;
				break;
			case 769:
			case 1034:
				music = 6;
				loop = false;
				break;
			case 1030:
				music = 1;
				loop = false;
				break;
			case 1280:
			case 2056:
				music = 2;
				loop = false;
				break;
			default:
				music = -1;
				break;
		}

		// -1 means no case matched, so no music is requested.
		if (music != -1) {
			WorkerThread.requestMusic(music, loop);
		}

	}

	private static void setActive(boolean active) {
		isBusy = active;
	}

	/**
	 * Icons are aligned to the bottom edge, the left one at x 0 and the right one flush with x
	 * 176; text uses the Graphics anchors BOTTOM|LEFT (36) and BOTTOM|RIGHT (40).
	 */
	private static void paintSoftkeys(Graphics g, int right, int left, int rightText, int leftText) {
		if (left != -1) {
			int sprX = 0;
			int yPos = 206 - arrowSprite.getFrameHeight(left, 0);
			arrowSprite.paintFrame(g, left, sprX, yPos, 0);
		}

		if (right != -1) {
			int sprX = 176 - arrowSprite.getFrameWidth(right, 0);
			int yPos = 206 - arrowSprite.getFrameHeight(right, 0);
			arrowSprite.paintFrame(g, right, sprX, yPos, 0);
		}

		if (leftText != -1) {
			setActiveScreen(0);
			setBoldFlag(0);
			drawStringById(g, leftText, 0, 204, 36);
		}

		if (rightText != -1) {
			setActiveScreen(0);
			setBoldFlag(0);
			drawStringById(g, rightText, 176, 204, 40);
		}

	}

	private static void drawGradientBar(Graphics g, int x, int y, int w, int h, int startColor, int endColor, int bgColor, int progress, int total, boolean invertR, boolean vertical) {
		// Progress is clamped to 0..total; total must not be 0 because it is used as a divisor.
		progress = Math.max(0, Math.min(progress, total));
		g.setColor(bgColor);
		g.fillRect(x, y, w, h);

		int sx = x;
		int sy = y;
		int sw = w;
		int sh = h;
		// The filled part scales with progress, e.g. 50 of 100 on a 176-wide bar gives 88 pixels;
		// invertR pushes it to the right or bottom end, here x + 88.
		if (vertical) {
			sh = progress * h / total;
			if (invertR) {
				sy = y + h - sh;
			}
		} else {
			sw = progress * w / total;
			if (invertR) {
				sx = x + w - sw;
			}
		}

		if (progress != 0) {
			// Start and end colors are split into 8-bit red, green and blue channels for
			// interpolation.
			int r0 = (startColor & 16711680) >> 16;
			int g0 = (startColor & 0xFF00) >> 8;
			int b0 = startColor & 255;
			int r1 = (endColor & 16711680) >> 16;
			int g1 = (endColor & 0xFF00) >> 8;
			int b1 = endColor & 255;
			int rDelta = r1 - r0;
			int gDelta = g1 - g0;
			int bDelta = b1 - b0;
			int i;
			if (!vertical) {
				for(i = 0; i < sw; ++i) {
					// Each column gets color start + delta * i / sw, so the last column reaches
					// (sw - 1) / sw of the way to endColor.
					g.setColor(r0 + rDelta * i / sw, g0 + gDelta * i / sw, b0 + bDelta * i / sw);
					g.drawLine(sx + i, sy, sx + i, sy + sh - 1);
				}
			} else {
				for(i = 0; i < sh; ++i) {
					g.setColor(r0 + rDelta * i / sh, g0 + gDelta * i / sh, b0 + bDelta * i / sh);
					g.drawLine(sx, sy + i, sx + sw - 1, sy + i);
				}
			}
		}

	}

	/**
	 * Any negative percent draws nothing; otherwise an 11-pixel bar is drawn between two lines at
	 * y - 1 and y + 11, lowered 29 pixels (to y 193) when stepIndex is 6.
	 */
	private static void paintTitle(int percent, boolean clear) {
		if (percent != -1) {
			Graphics g = screenGraphics;
			if (percent >= 0) {

				int y = 164;
				if (stepIndex == 6) {
					y += 29;
				}

				drawHLine(g, 0, 176, y - 1);
				drawHLine(g, 0, 176, y + 12 - 1);
				drawGradientBar(g, 0, y, 176, 12 - 1, 8412903, 12763647, 0, percent, 100, false, false);
				// The label is drawn only when screens[0] is already loaded, anchored
				// BASELINE|HCENTER (65).
				if (clear && screens[0] != null) {
					setActiveScreen(0);
					setBoldFlag(0);
					drawStringById(g, 38, 88, y + 1, 65);
				}

			}
		}
	}
}
