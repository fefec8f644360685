/*
 * Runs one frame of the game's rounds as a state machine: runStateMachine reads keyState as the
 * current state, runs the matching case, then does per-frame upkeep of menus, sprites and timers.
 * The states group by value: 0 opens a game, 256 to 265 play the first round, 512 to 519 hold the
 * bonus question and 1792 the win streak texts, 768 to 777 play the second round, 1539 to 1541
 * bridge to the third round, and 1024 to 1035 play the five-by-five board. Endings are 1280 and
 * 1281, the summary is 1536 and 1537, the closing menu is 1030, and 2048 to 2057 run a chain of
 * timed challenges. Inside a case, branches are keyed by isExpired with step numbers 0, 1, 2 and
 * so on, advanceStep is called where a step's work is done, and setMode2 jumps to another state.
 * Cases pass data to each other only through the public static fields of GameCanvas, such as
 * scores, counters, cursors, grids and loaded sprites.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {

    public static long frameTime;
    public static int frameCount;
    public static int itemCount;
    public static int frameCount2;
    public static Sprite currentMenu;
    public static Animation history = new Animation(10);
    public static int level;
    public static Sprite activeSprite = null;
    public static int frameCounter;
    public static int menuIndex;
    public static int pendingAction;
    public static int selectedIndex2 = -1;
    public static int hintCount;
    public static int activeIndex = -1;
    public static int cheatProgress;
    public static long lastKeyTime;
    /**
     * Five sequences of five entries each. Every entry is 64, 256, 4096 or 16384, so each has
     * exactly one bit set. Only the table is declared here; runStateMachine does not read it.
     */
    public static final int[][] cheatSequences = {
        {256, 256, 4096, 16384, 64},
        {256, 256, 4096, 16384, 16384},
        {256, 256, 4096, 16384, 4096},
        {256, 256, 4096, 4096, 4096},
        {64, 64, 256, 4096, 16384}
    };
    public static String[] labelTexts = new String[16];
    public static int columns;
    public static String playerCode;
    public static int nameWidth;
    public static String playerName;
    public static String opponentName;
    public static int cursorX;
    public static int cursorY;
    public static int cursorWidth;
    public static String[] hintLabels;
    public static int slideX;
    public static int phase;
    public static boolean slidingIn;
    public static int slideTick;
    public static int cameraX;
    public static int awardCursor;
    public static Animation nameEntry;
    public static int highlightAward;
    public static boolean levelChanged;
    public static int colorCode;
    public static short[] levelIndexes;
    public static byte[] packedData;
    public static int[] phraseScores;
    public static int[] bestScores;
    public static long[] phraseSeeds;
    public static int[] awardScores;
    public static boolean gameStarted;
    public static boolean interrupted;
    public static long currentTime;
    public static long deltaTime;
    public static int counter;
    public static long elapsedMs;
    public static boolean musicOn;
    public static int blinkPhase;
    public static String currentText;
    public static boolean inputEnabled;
    public static Sprite backgroundImage;
    public static Sprite gridSprite;
    public static Sprite buttonImage;
    public static Sprite backdrop2;
    public static Sprite backgroundSprite;
    public static Sprite fontImage;
    public static Sprite buttonSprite2;
    public static Sprite arrowSprite3;
    public static Sprite coinImage;
    public static Sprite iconSprite;
    public static Sprite bannerImage;
    public static Sprite bgLayer1;
    public static Sprite bgLayer2;
    public static Sprite bgLayer3;
    public static Sprite bannerSprite;
    public static Sprite backdrop;
    public static Sprite hudImage;
    public static Sprite endImage;
    public static int boardLeft;
    public static int boardTop;
    public static int boardWidth;
    public static int boardHeight;
    public static int cellSize;
    public static int keyMaskD;
    public static int colCount;
    public static int fontSize;
    public static int lastScore;
    public static int bgColor;
    public static String[] menuItems;
    public static int cursorRow;
    public static int cursorColumn;
    public static int animStep;
    public static int scrollPosition;
    public static int gameMode;
    /**
     * Grows by deltaTime on each frame that gets past the check at the top of runStateMachine;
     * frames taken by that check add nothing.
     */
    public static long accumulatedTime;
    /**
     * The value runStateMachine switches on. States group by their high byte: 0x100 for the first
     * round (256 to 265), 0x300 for the second (768 to 777), 0x400 for the third (1024 to 1035)
     * and 0x800 for the challenges (2048 to 2057). The second round's buzz-in test masks keyState
     * with 0xff00 to check for the 0x300 group.
     */
    public static int keyState;
    /**
     * Tile grid of the first round; autoMoveCursor works on it when gameMode is above 2, and state
     * 0 clears it before a game.
     */
    public static Tile[][] boardGrid;
    /**
     * Tile grid for the bonus question. It is cleared when a new bonus question is drawn or one is
     * answered right, and countRemaining on it decides whether the bonus can go on or must pass to
     * the other player.
     */
    public static Tile[][] cellsB;
    /**
     * Board of the third round, indexed [cursorCol][cursorCol2] and walked as 5 by 5. A cell's
     * value of -1 means no phrase has been drawn for it yet; state 1027 fills it on first use.
     */
    public static Tile[][] boardCells;
    /**
     * Whose turn it is. 0 takes turns from checkKeyState, 1 from updateOpponent and opponentReady
     * or a timed isExpired, and -1, which state 515 handles, lets whichever acts first take the
     * turn. It also indexes playerScores and missCounts.
     */
    public static int activePlayer;
    /**
     * Text of the last answer given, set before the answer states run; it is shown in the PCANSWER
     * text and tested with isPass to skip the reveal.
     */
    public static String answerText;
    public static boolean answerRight;
    /**
     * Bit 0 is set in state 264 when a question times out and passes over. State 265 treats the
     * value 3, both low bits set, as a question nobody can still answer: it drops the phrase
     * instead of handing it over, and then sets statusFlags back to 0.
     */
    public static int statusFlags;
    public static int phraseTextId;
    public static int bonusQuestion;
    public static Animation channelA;
    public static Animation queueC;
    public static Animation queueD;
    public static Animation queueE;
    public static Animation cardBar;
    public static Animation hudLayer;
    public static Animation listMenu;
    public static Animation popupMenu;
    public static int fadeCounter2;
    public static int lastAnswerIndex;
    public static int extraIndex;
    public static int menuDepth;
    public static int rankIndex;
    public static int cursorCol;
    public static int cursorCol2;
    public static int savedCol;
    public static int savedRow;
    public static int frameIndex;
    /**
     * Count of right bonus answers (extraIndex) that ends the first round in state 518 once
     * reached.
     */
    public static int winTarget;
    /**
     * Limit for extraIndex in the second round; state 518 only leaves for 1541 when extraIndex is
     * strictly above it.
     */
    public static int maxWins;
    public static int levelCount;
    /**
     * Stake of the first-round question, copied from the chosen tile's value in state 258 and paid
     * in state 265 on a right answer, both through awardMoney and into playerScores.
     */
    public static int lastBet;
    /**
     * Prize of the open bonus question. It is drawn with rollPrize when a new bonus question opens
     * and loses prizeStep on each wrong answer, unlocked timeout and fully read hint.
     */
    public static int bonusPrize;
    public static int prizeStep;
    public static boolean inRoundTwo;
    public static int[] particles;
    /**
     * Right answers in a row by player 0 in the first two rounds. Any right answer by player 1 and
     * any miss reset it; reaching 3 or 5 sends play to state 1792.
     */
    public static int consecutiveWins;
    public static boolean lineCompleted;
    public static int roundEarnings;
    public static boolean autoReveal;
    /**
     * Money per player: index 0 for the player, index 1 for the opponent. The two are compared in
     * states 1536 and 1540 to pick the winner's path.
     */
    public static int[] playerScores;
    public static int currentLevelId;
    public static boolean hasPendingMessage;
    public static boolean showFinalIntro;
    public static boolean showRoundTwoIntro;
    public static long revealTimer;
    public static boolean practiceMode;
    public static boolean dialogActive;
    public static boolean announced;
    /**
     * Table whose number of rows bounds the layout index; states 0 and 257 use extraIndex modulo
     * its length.
     */
    public static final int[][] roundLevelSizes;
    public static long startMillis;
    public static long endMillis;
    /**
     * Number of questions started, counted in states 259, 513 and 771; with correctAnswers it
     * gives the rating percent in state 1536.
     */
    public static int movesMade;
    public static int correctAnswers;
    /**
     * Fastest right answer by player 0 in milliseconds, from reactionStartMs to reactionEndMs. 0
     * means no time is kept yet, so the first right answer always fills it.
     */
    public static long bestReactionMs;
    public static long reactionStartMs;
    public static long reactionEndMs;
    public static int totalMoney;
    public static String[] ratingLines;
    /**
     * Frame counter for the prompt banner: the banner animation starts when it passes 4 and the
     * question starts when it passes 8. Setting it to 3 or 4 before entering a state shortens the
     * wait.
     */
    public static int screenState;
    public static String[] promptLines;
    public static int answerTimer;
    public static int gameState;
    public static int coins;
    /**
     * Wrong answers per player for the current second-round phrase; state 770 zeroes both for each
     * new phrase.
     */
    public static int[] missCounts;
    /**
     * Passes in the current second-round phrase, counted together with missCounts to decide when a
     * phrase is dropped or handed to the opponent.
     */
    public static int passCount;
    public static int challengeIndex;
    /**
     * Challenge rows of five ints each, read at challengeIndex * 5 + k: round, target count of
     * answers, value per answer, money goal and time limit in seconds. challengeIndex runs up to
     * 8, so eight rows are read.
     */
    public static int[] challengeTable;
    public static int challengeRound;
    public static int cpsTarget;
    public static int cpsValue;
    public static int moneyToWin;
    public static int challengeMoney;
    public static Animation menuAnimation;
    public static int creditsTimer;
    public static int selectedRow;
    public static int ratingScroll;
    public static String[] footerLines;
    /**
     * Rank reached in the last finished game, or -1 when it did not beat the stored rank or no
     * game has ended yet.
     */
    public static int newRankIndex;
    public static int missCount;
    public static int tickCounter;
    /**
     * Value raised step by step during state 2048 and then set to challengeIndex in 2049.
     */
    public static int levelTier;
    public static int defaultAction;
    public static InputStream resourceStream;
    public static byte stateTop;

    // Advances the game state machine by one frame.
    private static void runStateMachine() {
        // This check comes before the state machine, so on a frame where checkKeyState(524288)
        // succeeds, only releaseSound and switchScreen(3) run: no case runs, accumulatedTime does
        // not grow and the upkeep after the switch is skipped.
        if (checkKeyState(524288)) {
            releaseSound();
            switchScreen(3);
        } else {
            accumulatedTime += deltaTime;

            // Scratch variable shared by the cases: some store a text id in it, some the next
            // state, and state 1030 a finishGame code.
            int result;

            // Each case label is a state value. A case ends its state by calling setMode2; a value
            // with no case goes to default, and then only the upkeep after the switch runs.
            switch (keyState) {
                case 0:
                    // setFourthScore(16) runs on every frame of the opening, before any step
                    // check, and the later steps override it.
                    setFourthScore(16);
                    // The 262144 key check skips the whole opening: the backdrop is dropped, all
                    // four score setters go to 0 and play goes straight to the first round title
                    // at 256.
                    if (checkKeyState(262144)) {
                        backdrop = null;
                        setStateEnd();
                        setMainScore(0);
                        setSecondaryScore(0);
                        setThirdScore(0);
                        setFourthScore(0);
                        setMode2(256);
                    } else if (isExpired(0, 0L)) {
                        // Step 0 prepares a game: the difficulty is taken from the record slot,
                        // saves 5 and 7 are written around saveSlot, startMillis is stamped (state
                        // 1536 later stamps endMillis), all three grids are reset and the first
                        // opening text is shown.
                        setDifficulty(getRecordSlot(), false);
                        saveData(5);
                        saveSlot();
                        saveData(7);
                        setMainScore(14);
                        startMillis = System.currentTimeMillis();
                        WorkerThread.requestSound(99);
                        clearCells(cellsB);
                        clearCells(boardGrid);
                        labelCells(boardCells);
                        showScreen(backdrop2, getMenuText(4128769), 61);
                        advanceStep();
                        System.currentTimeMillis();
                    } else if (isExpired(1, 0L)) {
                        // Step 1 fills both names into the second opening text: PCNAME gets
                        // playerName and NPCNAME gets opponentName.
                        String text = getMenuText(4128770);
                        text = replaceFirst(text, "PCNAME", playerName);
                        text = replaceFirst(text, "NPCNAME", opponentName);
                        showScreen(backdrop2, text, 61);
                        advanceStep();
                    } else if (isExpired(2, 0L)) {
                        String text = getMenuText(4128771);
                        showScreen(backdrop2, text, 61);
                        advanceStep();
                    } else if (isExpired(3, 0L)) {
                        advanceStep();
                    } else if (isExpired(4, 0L)) {
                        advanceStep();
                    } else if (isExpired(5, 0L)) {
                        // Step 5 frees the opening backdrop and picks the board layout as
                        // extraIndex modulo the rows of roundLevelSizes; for example, extraIndex 5
                        // with 3 rows gives layout 2. Then the first round title starts.
                        setMainScore(0);
                        backdrop = null;
                        System.gc();
                        applyLevelLayout(extraIndex % roundLevelSizes.length);
                        setStateEnd();
                        setMode2(256);
                    }
                    break;
                // State 256 plays the first round's title from /round1.bsprite and then goes to
                // 257 for the board.
                case 256:
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(521);
                        setThirdScore(161);
                        setFourthScore(5);
                        // getMenuText returns a String, so the char and the int are appended as
                        // text from left to right, giving the label followed by " 1".
                        menuItems = new String[]{getMenuText(60) + ' ' + 1};
                        releasePhrase();
                        clearSpriteCache();
                        setSelectedOption(0);
                        arrowSprite3 = loadResource("/round1.bsprite", 2510);
                        // queueE is made for this title only and set to null once the title is
                        // done, at step 3.
                        queueE = new Animation(8);
                        queueE.setIndex(0);
                        scrollPosition = 0;
                        cursorRow = 0;
                        cursorColumn = -80;
                        newRankIndex = -1;
                        WorkerThread.requestMusic(6, false);
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        // Bit 3 of fontSize (value 8) is set on each frame while the first
                        // animation index plays.
                        fontSize |= 8;
                        queueE.update(arrowSprite3, false);
                        // When index 0 finishes, index 1 is selected and step 2 starts playing it.
                        if (queueE.isFinished()) {
                            queueE.setIndex(1);
                            advanceStep();
                        }
                    } else if (isExpired(2, 0L)) {
                        setSecondaryScore(1545);
                        queueE.update(arrowSprite3, false);
                        // cursorColumn is recomputed on every frame from queueE's loop position
                        // against the sprite slot of its current index, within -40 to 0, so the
                        // title's position follows the animation.
                        cursorColumn = interpolate(queueE.loop, arrowSprite3.getSlot(queueE.index), -40, 0, 2);
                        if (queueE.isFinished()) {
                            advanceStep();
                        }
                    } else if (isExpired(3, 0L)) {
                        setSecondaryScore(0);
                        setThirdScore(0);
                        setFourthScore(0);
                        // Step 3 releases the title's selection and animation before the round
                        // begins; arrowSprite3 is not set to null here and stays until the next
                        // title load replaces it.
                        clearSelection();
                        queueE = null;
                        collectGarbage();
                        setMode2(257);
                    }
                    break;
                case 257:
                    // With gameMode above 2 the cursor on boardGrid is moved by autoMoveCursor on
                    // every frame of this state, before the step checks.
                    if (gameMode > 2) {
                        autoMoveCursor(boardGrid);
                    }

                    if (isExpired(0, 0L)) {
                        // Step 0 applies the layout for extraIndex again and clears announced;
                        // state 258 later sets announced so that state 259 can show its text once.
                        applyLevelLayout(extraIndex % roundLevelSizes.length);
                        setSecondaryScore(33);
                        setThirdScore(169);
                        setFourthScore(1);
                        setMainScore(0);
                        announced = false;
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        // Step 1 puts the result of buildRecordString for the active player into
                        // the PCNAME slot of the text.
                        String text = getMenuText(4128817);
                        text = replaceFirst(text, "PCNAME", buildRecordString(activePlayer));
                        showScreen(backdrop2, text, 45);
                        advanceStep();
                    } else if (isExpired(2, 0L)) {
                        setStateEnd();
                        setThirdScore(169);
                        setSecondaryScore(33);
                        setFourthScore(5);
                        WorkerThread.requestMusic(3, true);
                        advanceStep();
                    } else if (isExpired(3, 0L)) {
                        // Step 3 holds until isFinished() reports true.
                        if (isFinished()) {
                            advanceStep();
                        }
                    } else if (isExpired(4, 0L)) {
                        advanceStep();
                    } else if (isExpired(5, 0L)) {
                        // No tile is chosen yet, so the case breaks and step 5 is tried again on
                        // the next frame.
                        if (Tile.selected == null) {
                            break;
                        }

                        // Player 0 confirms the tile with the 132096 key check and the cursor is
                        // shown; player 1 needs no key and goes through isExpired(5, 2000L)
                        // instead. Either way startTurn runs for that player and state 258
                        // follows.
                        if (activePlayer == 0) {
                            if (checkKeyState(132096)) {
                                Tile.cursorVisible = true;
                                startTurn(0);
                                setMode2(258);
                            }
                        } else if (activePlayer == 1 && isExpired(5, 2000L)) {
                            startTurn(1);
                            setMode2(258);
                        }
                    }
                    break;
                case 258:
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(33);
                        setThirdScore(169);
                        setFourthScore(5);
                        // Tile.selected is set here, since state 257 only leaves once it is not
                        // null; its value becomes the stake paid on a right answer.
                        lastBet = Tile.selected.value;
                        Tile.cursorVisible = true;
                        advanceStep();
                    }

                    // This is a separate if, not chained to step 0 with else, so it is tested on
                    // every frame of the state, including the one where step 0 ran.
                    if (isExpired(1, 2000L)) {
                        Tile.cursorVisible = false;
                        announced = true;
                        setMode2(259);
                    }
                    break;
                case 259:
                    // State 259 shows an optional text for the chosen tile, plays the prompt
                    // banner and then draws the first-round question.
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(5);
                        setThirdScore(161);
                        setFourthScore(1);
                        bgColor = 0;
                        // The labelled block picks a text id: value 100 with menuDepth 0 gives
                        // 4128832, value 125 gives 4128833, and any other value breaks out of the
                        // block without a dialog. For example, value 125 with menuDepth 2 fails
                        // the first test, passes the second and shows 4128833.
                        if (announced) {
                            announce:
                            {
                                if (Tile.selected.value == 100 && menuDepth == 0) {
                                    result = 4128832;
                                } else {
                                    if (Tile.selected.value != 125) {
                                        break announce;
                                    }

                                    result = 4128833;
                                }

                                String text = getMenuText(result);
                                showScreen(backdrop2, text, 45);
                                dialogActive = true;
                                releaseSound();
                                WorkerThread.requestSound(4);
                            }

                            // Cleared whether a dialog was shown or not, so the text appears at
                            // most once per visit to state 258.
                            announced = false;
                        }

                        advanceStep();
                    }

                    // Step 1 closes the dialog flag, stops the sound, resets setMode3 and sets
                    // channelA to index 3; like step 2 after it, it is tested as its own if rather
                    // than chained to step 0.
                    if (isExpired(1, 0L)) {
                        dialogActive = false;
                        releaseSound();
                        setMode3(-1);
                        channelA.setIndex(3);
                        advanceStep();
                    }

                    if (isExpired(2, 0L)) {
                        setSecondaryScore(257);
                        setFourthScore(1);
                        // promptLines is rebuilt on each frame of step 2 while screenState counts
                        // frames. For example, from screenState 0 the fifth frame brings it to 5,
                        // which is above 4, so listMenu is reset to index 0 and the banner starts.
                        promptLines = new String[]{getMenuText(56) + getMenuText(57)};
                        ++screenState;
                        if (screenState > 4) {
                            listMenu.setIndex(0);
                            advanceStep();
                        }
                    } else if (isExpired(3, 0L)) {
                        // Step 3 plays the banner animation on bannerSprite and waits for it to
                        // finish.
                        listMenu.update(bannerSprite, false);
                        if (listMenu.isFinished()) {
                            advanceStep();
                        }
                    } else if (isExpired(4, 0L)) {
                        // Step 4 goes on counting from 5. When screenState passes 8, four frames
                        // later, a question starts: movesMade counts it, a random phrase index
                        // goes to currentLevelId, its text id to phraseTextId, the text is shown
                        // and play goes to 260.
                        ++screenState;
                        if (screenState > 8) {
                            ++movesMade;
                            currentLevelId = nextRandomIndex();
                            phraseTextId = loadPhrase(currentLevelId);
                            showText(getMenuText(phraseTextId));
                            setMode3(-1);
                            setMode2(260);
                        }
                    }

                    // While dialogActive is true, bit 3 (value 8) of boardTop and colCount is set;
                    // otherwise AND with -9, which is every bit but 8, clears it. This runs after
                    // the steps, so it follows the dialog state set on this frame.
                    if (dialogActive) {
                        boardTop |= 8;
                        colCount |= 8;
                    } else {
                        boardTop &= -9;
                        colCount &= -9;
                    }
                    break;
                case 260:
                    // State 260 shows the question's intro text, then starts the answer timer with
                    // getAnswerTime and goes to 261.
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(5);
                        setThirdScore(169);
                        setFourthScore(1);
                        bgColor = 0;
                        toggleMode();
                        String text = getAnswerText(4128774, 4128788);
                        showScreen(backdrop2, text, 45);
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        screenState = 0;
                        // hasPendingMessage adds one extra text and is cleared at once, so that
                        // text is shown only once.
                        if (hasPendingMessage) {
                            showScreen(backdrop2, getMenuText(4128791), 45);
                            hasPendingMessage = false;
                        }

                        advanceStep();
                        setFourthScore(1);
                    } else if (isExpired(2, 0L)) {
                        WorkerThread.requestMusic(defaultAction, true);
                        setTimers(getAnswerTime());
                        setStateEnd();
                        setFourthScore(1);
                        setMode2(261);
                    }
                    break;
                case 261:
                    // tickTimer is given 264 as the state to use on timeout; while it returns
                    // false, nothing else in this case runs on the frame.
                    if (!tickTimer(264)) {
                        break;
                    }

                    if (isExpired(0, 0L)) {
                        setSecondaryScore(17);
                        setThirdScore(169);
                        setFourthScore(5);
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        // The key check for player 0 is tried first, so on a frame where both
                        // players could take the turn, player 0 gets it. reactionStartMs is
                        // stamped only for player 0 and is read again in state 265.
                        if (checkKeyState(132096)) {
                            setMode3(0);
                            reactionStartMs = System.currentTimeMillis();
                            startTurn(0);
                            setMode2(262);
                        } else {
                            updateOpponent();
                            if (opponentReady()) {
                                startTurn(1);
                                setMode3(1);
                                setMode2(262);
                            }
                        }
                    }
                    break;
                case 262:
                    setSecondaryScore(17);
                    setThirdScore(169);
                    setFourthScore(5);
                    // State 262 waits until the question text is done and queueC has finished.
                    // answerTimer is set to 0 here, and the upkeep after the switch only
                    // increments a non-zero answerTimer, so it stays at 0 until set again.
                    if (isExpired(0, 0L) && isTextDone() && queueC.isFinished()) {
                        answerTimer = 0;
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        setMode2(263);
                    }
                    break;
                case 263:
                    // State 263 sets the third and fourth scores by player: 105 and 34 for player
                    // 0, 169 and 1 for player 1, with result holding the fourth score. Answers are
                    // then taken while the timer runs, with 264 on timeout and 265 after an
                    // answer.
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(17);
                        setThirdScore(105);
                        if (activePlayer == 0) {
                            result = 34;
                        } else {
                            setThirdScore(169);
                            result = 1;
                        }
                        setFourthScore(result);
                        advanceStep();
                    } else if (isExpired(1, 0L) && tickTimer(264)) {
                        startAnswer(phraseTextId, 265);
                    }
                    break;
                case 264:
                    // State 264 handles a question nobody answered in time: after a text, the
                    // other player gets the same question with a fresh timer, bit 0 of statusFlags
                    // is set and play goes back to 262.
                    setSecondaryScore(5);
                    setThirdScore(105);
                    setFourthScore(1);
                    bgColor = 0;
                    if (isExpired(0, 0L)) {
                        showScreen(backdrop2, getAnswerText(4128792, 4128795), 45);
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        setSecondaryScore(0);
                        setThirdScore(0);
                        setFourthScore(0);
                        switchPlayer();
                        setTimers(getAnswerTime());
                        statusFlags |= 1;
                        setMode2(262);
                    }
                    break;
                case 265:
                    // State 265 judges a first-round answer, pays the stake and chooses what comes
                    // next.
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(17);
                        setThirdScore(169);
                        setFourthScore(1);
                        if (activePlayer == 1) {
                            showScreen(getPlayerSprite(activePlayer), answerText, 2);
                        } else {
                            // Only player 0's times are kept. A right answer clears missCount and
                            // keeps the shorter time in bestReactionMs. For example, start 1000
                            // and end 3400 give 2400 ms, which replaces a best of 3000 but not one
                            // of 2000.
                            reactionEndMs = System.currentTimeMillis();
                            if (answerRight) {
                                missCount = 0;
                                if (bestReactionMs == 0L || reactionEndMs - reactionStartMs < bestReactionMs) {
                                    bestReactionMs = reactionEndMs - reactionStartMs;
                                }
                                correctAnswers++;
                            }
                        }
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        // A pass calls advanceStep twice so step 2 is skipped, and with it the
                        // reveal and the payment.
                        if (isPass(answerText)) {
                            String text = getMenuText(4128807);
                            showScreen(backdrop2, text, 45);
                            advanceStep();
                            advanceStep();
                        } else {
                            String text = getMenuText(4128822);
                            text = replaceFirst(text, "PCANSWER", answerText);
                            showScreen(backdrop2, text, 45);
                            advanceStep();
                        }
                    } else if (isExpired(2, 0L)) {
                        setSecondaryScore(2049);
                        setThirdScore(169);
                        setFourthScore(1);
                        // cardBar gets index 7 for a right answer and 6 for a wrong one, and index
                        // -1 in step 6 to hide it again.
                        cardBar.setIndex(answerRight ? 7 : 6);
                        revealAnswer();
                        if (answerRight) {
                            String text = getMenuText(4128867);
                            text = replaceFirst(text, "PLAYERNAME", buildRecordString(activePlayer));
                            text = replaceFirst(text, "XXX", formatMoney(lastBet));
                            showScreen(backdrop2, text, 45);
                            // awardMoney(lastBet) runs here, but playerScores only rises in step
                            // 4, once cardBar has finished.
                            awardMoney(lastBet);
                            advanceStep();
                        } else {
                            // A wrong answer also calls advanceStep twice, skipping the bonus text
                            // of step 3.
                            advanceStep();
                            advanceStep();
                        }
                    } else if (isExpired(3, 0L)) {
                        // The bonus text appears only for a right answer by player 0 whose phrase
                        // has a getPhraseBonus above 0.
                        if (answerRight && activePlayer == 0 && getPhraseBonus(currentLevelId) > 0) {
                            String text = getAnswerText(4128886, 4128887);
                            text = replaceFirst(text, "PCNAME", buildRecordString(activePlayer));
                            showScreen(backdrop2, text, 45);
                        }
                        advanceStep();
                    } else if (isExpired(4, 0L)) {
                        setStateEnd();
                        setThirdScore(4);
                        setFourthScore(1);
                        // The step waits here until cardBar finishes, unless the answer was a
                        // pass; setStateEnd and the score setters run again on each frame of the
                        // wait.
                        if (!cardBar.isFinished() && !isPass(answerText)) {
                            break;
                        }
                        if (answerRight) {
                            playerScores[activePlayer] += lastBet;
                        }
                        // Every third counted answer (lastAnswerIndex 3, 6, 9 and so on) player 0
                        // gets a progress text: 4128835 when playerScores[0] is 0, otherwise
                        // 4128834 with the sum filled in.
                        if (activePlayer == 0 && lastAnswerIndex > 0 && lastAnswerIndex % 3 == 0) {
                            String text = getMenuText(playerScores[0] == 0 ? 4128835 : 4128834);
                            text = replaceFirst(text, "PCNAME", playerName);
                            text = replaceFirst(text, "PCMONEYWON", formatMoney(playerScores[0]));
                            showScreen(backdrop2, text, 45);
                        }
                        advanceStep();
                    } else if (isExpired(5, 0L)) {
                        // This hand-over text is shown only for a wrong answer when statusFlags is
                        // not 3, since with 3 step 6 drops the question instead of passing it on.
                        if (!answerRight && statusFlags != 3) {
                            String text = getAnswerText(4128889, 4128891);
                            text = replaceFirst(text, "NPCNAME", buildRecordString(1 - activePlayer));
                            text = replaceFirst(text, "PCNAME", buildRecordString(activePlayer));
                            showScreen(backdrop2, text, 45);
                        }
                        advanceStep();
                    } else if (isExpired(6, 0L)) {
                        cardBar.setIndex(-1);
                        if (answerRight) {
                            lastAnswerIndex++;
                            // A right answer by player 0 adds one to consecutiveWins, one by
                            // player 1 sets it to 0. At 3 or 5 state 1792 shows a streak text, and
                            // the bonus routing below is skipped for this answer.
                            consecutiveWins = activePlayer == 0 ? consecutiveWins + 1 : 0;
                            if (consecutiveWins == 3 || consecutiveWins == 5) {
                                setMode2(1792);
                                break;
                            }
                        } else {
                            // When player 1 answers wrong and itemCount is 3, one extra text is
                            // shown before the hand-over.
                            if (activePlayer == 1 && itemCount == 3) {
                                showScreen(backdrop2, getMenuText(4128806), 45);
                            }
                            consecutiveWins = 0;
                        }

                        if (answerRight) {
                            // A right answer leads to the bonus question: through the intro state
                            // 512 when showFinalIntro and inputEnabled are set and player 0
                            // answered, otherwise straight to 513.
                            autoReveal = false;
                            if (showFinalIntro && inputEnabled && activePlayer == 0) {
                                setFourthScore(1);
                                setStateEnd();
                                setMode2(512);
                            } else {
                                setMode2(513);
                            }
                        } else if (statusFlags == 3) {
                            // statusFlags 3 drops the question. missCount counts these drops: at 4
                            // the first round ends at 768, below that lastAnswerIndex advances and
                            // a new question starts at 259. For example, missCount 3 becomes 4 and
                            // goes to 768.
                            missCount++;
                            if (missCount >= 4) {
                                result = 768;
                            } else {
                                lastAnswerIndex++;
                                result = 259;
                            }
                            setMode2(result);
                            statusFlags = 0;
                        } else {
                            // Otherwise the other player gets the same question with a fresh
                            // timer, back at 262.
                            switchPlayer();
                            setTimers(getAnswerTime());
                            setMode2(262);
                        }
                    }
                    break;
                case 512:
                    // The 262144 key check skips the bonus intro. showFinalIntro is cleared on
                    // every exit from this state, so the intro is seen at most once.
                    if (checkKeyState(262144)) {
                        showFinalIntro = false;
                        skipDialog();
                        frameIndex = 0;
                        autoReveal = false;
                        setMode2(513);
                    }

                    if (isExpired(0, 0L)) {
                        setSecondaryScore(5);
                        setThirdScore(161);
                        setFourthScore(1);
                        bgColor = 0;
                        showScreen(backdrop2, getMenuText(4128796), 45);
                        showFinalIntro = false;
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        showFinalIntro = false;
                        frameIndex = 0;
                        autoReveal = false;
                        // screenState 3 leaves two frames in state 513 before the banner starts at
                        // 5.
                        screenState = 3;
                        setMode2(513);
                    }
                    break;
                case 513:
                    // State 513 opens the bonus question: the banner plays and then a question is
                    // drawn or reused.
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(261);
                        setThirdScore(161);
                        setFourthScore(5);
                        bgColor = 2327031;
                        // The same label is put in menuItems and promptLines; menuItems is built
                        // once here and not again while promptLines is rebuilt each frame of step
                        // 0.
                        menuItems = new String[]{getMenuText(58) + " " + getMenuText(59)};
                        cursorRow = 0;
                        cursorColumn = 0;
                        toggleMode();
                        setStateEnd();
                        promptLines = new String[]{getMenuText(58) + " " + getMenuText(59)};
                        ++screenState;
                        // As in state 259, the banner starts when screenState passes 4 and the
                        // question once it passes 8.
                        if (screenState > 4) {
                            listMenu.setIndex(0);
                            advanceStep();
                        }
                    }

                    if (isExpired(1, 0L)) {
                        listMenu.update(bannerSprite, false);
                        if (listMenu.isFinished()) {
                            advanceStep();
                        }
                    }

                    if (isExpired(2, 0L)) {
                        ++screenState;
                        if (screenState > 8) {
                            // bonusQuestion is -1 when no bonus question is open. A new question
                            // and prize are only drawn then, so coming back to 513 after a wrong
                            // answer keeps the same question and prize.
                            if (bonusQuestion == -1) {
                                bonusQuestion = nextRandomIndex();
                                bonusPrize = rollPrize();
                                clearCells(cellsB);
                            }
                            // movesMade counts bonus questions too, so they take part in the
                            // rating percent at the end.
                            ++movesMade;
                            currentLevelId = bonusQuestion;
                            phraseTextId = loadPhrase(currentLevelId);
                            showText(getMenuText(phraseTextId));
                            // queueD is set to index 4 for player 0 and 2 otherwise before state
                            // 515 lets a tile be picked.
                            queueD.setIndex(activePlayer == 0 ? 4 : 2);
                            setMode2(515);
                        }
                    }
                    break;
                case 514:
                    // State 514 takes the bonus answer; while queueC is still playing only the
                    // third and fourth scores are set.
                    if (!queueC.isFinished()) {
                        setThirdScore(169);
                        setFourthScore(5);
                    }

                    if (isExpired(0, 0L) && queueC.isFinished()) {
                        setSecondaryScore(81);
                        setThirdScore(105);
                        // The third and fourth scores follow the same player split as in state
                        // 263: 105 with 34 for player 0, 105 with 1 for player 1.
                        setFourthScore(activePlayer == 0 ? 34 : 1);
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        // On timeout it moves to 518, and a prize that is not locked loses one
                        // prizeStep, as a wrong answer does; until then the answer is taken.
                        if (!tickTimer(518)) {
                            if (!isPrizeLocked()) {
                                bonusPrize -= prizeStep;
                            }
                        } else {
                            startAnswer(phraseTextId, 517);
                        }
                    }
                    break;
                case 515:
                    // State 515 lets a tile of cellsB be chosen for the bonus question or, with
                    // autoReveal set, uncovers tiles on its own.
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(81);
                        setThirdScore(161);
                        setFourthScore(1);
                        // Without autoReveal, screenState is reset and a text is shown; with it,
                        // step 0 only advances.
                        if (!autoReveal) {
                            screenState = 0;
                            String text = getAnswerText(4128789, 4128790);
                            showScreen(backdrop2, text, 45);
                        }
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        setStateEnd();
                        setSecondaryScore(81);
                        setFourthScore(5);
                        WorkerThread.requestMusic(3, true);
                        // Tile.selected is cleared here so that step 2 waits for a fresh pick.
                        Tile.selected = null;
                        advanceStep();
                    } else if (isExpired(2, 0L)) {
                        if (autoReveal) {
                            // revealTimer gathers deltaTime, and each time it goes above 1000 one
                            // tile is revealed and 1000 is taken off, keeping the rest. For
                            // example, 1030 ms reveals a tile and leaves 30. Once no tile remains,
                            // nothing happens until it goes above 5000, and then it is zeroed and
                            // the question ends.
                            revealTimer += deltaTime;
                            if (revealTimer > 1000L) {
                                if (countRemaining(cellsB) > 0) {
                                    revealNextTile();
                                    revealTimer -= 1000L;
                                } else if (revealTimer > 5000L) {
                                    revealTimer = 0L;
                                    // inRoundTwo tells whether the second round has been reached,
                                    // and so picks the exit: 768 in the first round, 1541 later.
                                    if (!inRoundTwo) {
                                        setMode3(-1);
                                        bonusQuestion = -1;
                                        setMode2(768);
                                    } else {
                                        setMode2(1541);
                                    }
                                }
                            }
                        } else {
                            autoMoveCursor(cellsB);
                        }

                        // The pick is taken for player 0 by key, for player 1 after isExpired(2,
                        // 2000L), and for -1 by whoever acts first, with the key tried before
                        // updateOpponent and setMode3 set to the player who took it.
                        if (Tile.selected != null) {
                            if (activePlayer == 0) {
                                if (checkKeyState(132096)) {
                                    startTurn(0);
                                    setMode2(516);
                                }
                            } else if (activePlayer == 1) {
                                if (isExpired(2, 2000L)) {
                                    startTurn(1);
                                    setMode2(516);
                                }
                            } else if (activePlayer == -1) {
                                if (checkKeyState(132096)) {
                                    setMode3(0);
                                    startTurn(0);
                                    setMode2(516);
                                } else {
                                    updateOpponent();
                                    if (opponentReady()) {
                                        setMode3(1);
                                        startTurn(1);
                                        setMode2(516);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 516:
                    // With autoReveal step 0 also waits for queueC; without it, it runs at once.
                    // It clears the input with setInputText and shows the question text again.
                    if (isExpired(0, 0L) && (!autoReveal || autoReveal && queueC.isFinished())) {
                        setSecondaryScore(81);
                        setThirdScore(161);
                        setFourthScore(5);
                        setInputText("", 255);
                        showText(getMenuText(phraseTextId));
                        advanceStep();
                    } else if (isExpired(1, 500L)) {
                        // Step 1 hides the chosen tile, and step 2 starts the music, a fresh
                        // answer timer and the input, zeroes answerTimer and goes to 514. Both
                        // steps pass 500L to isExpired instead of 0L.
                        if (Tile.selected != null) {
                            Tile.selected.visible = false;
                        }
                        advanceStep();
                    } else if (isExpired(2, 500L)) {
                        WorkerThread.requestMusic(defaultAction, true);
                        setTimers(getAnswerTime());
                        resetInput();
                        setMode2(514);
                        answerTimer = 0;
                    }
                    break;
                case 517:
                    // State 517 judges a bonus answer; unlike state 265 it counts a right answer
                    // by player 0 but keeps no reaction time.
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(5);
                        setThirdScore(12);
                        setFourthScore(1);
                        bgColor = 0;
                        if (activePlayer == 1) {
                            setThirdScore(4);
                            showScreen(getPlayerSprite(activePlayer), answerText, 2);
                        } else if (answerRight) {
                            correctAnswers++;
                        }
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        setThirdScore(169);
                        if (isPass(answerText)) {
                            String text = getMenuText(4128807);
                            showScreen(backdrop2, text, 45);
                            advanceStep();
                            advanceStep();
                        } else {
                            String text = getMenuText(4128822);
                            text = replaceFirst(text, "PCANSWER", answerText);
                            showScreen(backdrop2, text, 45);
                            advanceStep();
                        }
                    } else if (isExpired(2, 0L)) {
                        // The prize named in the text is bonusPrize, which is already lower by one
                        // prizeStep for each wrong answer, unlocked timeout and fully read hint on
                        // this question.
                        setSecondaryScore(2049);
                        cardBar.setIndex(answerRight ? 7 : 6);
                        if (answerRight) {
                            String text = getMenuText(4128867);
                            text = replaceFirst(text, "PLAYERNAME", activePlayer == 1 ? opponentName : playerName);
                            text = replaceFirst(text, "XXX", formatMoney(bonusPrize));
                            showScreen(backdrop2, text, 45);
                            dialogActive = true;
                        }
                        revealAnswer();
                        advanceStep();
                    } else if (isExpired(3, 0L)) {
                        setThirdScore(4);
                        setFourthScore(1);
                        dialogActive = false;
                        // The step waits for cardBar unless the answer was a pass. A right answer
                        // adds bonusPrize to the active player's score and resets lastAnswerIndex,
                        // so the progress texts of state 265 count from zero again.
                        if (cardBar.isFinished() || isPass(answerText)) {
                            if (activePlayer == 1 && itemCount == 3) {
                                showScreen(backdrop2, getMenuText(4128806), 45);
                            }
                            if (answerRight) {
                                playerScores[activePlayer] += bonusPrize;
                                lastAnswerIndex = 0;
                            }
                            releaseSound();
                            advanceStep();
                        }
                    } else if (isExpired(4, 0L)) {
                        dialogActive = false;
                        cardBar.setIndex(-1);
                        // A right answer raises extraIndex and menuDepth and closes the question
                        // by setting bonusQuestion to -1 and clearing cellsB.
                        if (answerRight) {
                            extraIndex++;
                            menuDepth++;
                            bonusQuestion = -1;
                            clearCells(cellsB);
                        } else {
                            // A wrong bonus answer costs the prize one more prizeStep.
                            bonusPrize -= prizeStep;
                        }

                        // In round one a right answer goes to 768 and a wrong one back to a
                        // first-round question at 259 while cellsB still has tiles; in round two a
                        // right answer goes to 1541 and a wrong one to a new phrase at 770. With
                        // no tiles left, player 0's miss hands the bonus to the other player at
                        // 514, and with player 1 active no state change is made here.
                        if (!inRoundTwo) {
                            if (answerRight) {
                                bonusQuestion = -1;
                                setMode2(768);
                            } else if (countRemaining(cellsB) == 0) {
                                if (activePlayer == 0) {
                                    switchPlayer();
                                    setMode2(514);
                                }
                            } else {
                                setMode2(259);
                            }
                        } else if (answerRight) {
                            bonusQuestion = -1;
                            setMode2(1541);
                        } else if (countRemaining(cellsB) == 0) {
                            if (activePlayer == 0) {
                                switchPlayer();
                                setMode2(514);
                            }
                        } else {
                            levelCount++;
                            setMode2(770);
                        }
                    }

                    if (dialogActive) {
                        boardTop |= 8;
                        colCount |= 8;
                    } else {
                        boardTop &= -9;
                        colCount &= -9;
                    }
                    break;
                case 518:
                    // State 518 follows a bonus timeout, after state 514 has already lowered an
                    // unlocked bonusPrize.
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(5);
                        setThirdScore(105);
                        setFourthScore(1);
                        bgColor = 0;
                        showScreen(backdrop2, getMenuText(4128792), 45);
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        showScreen(backdrop2, getMenuText(4128793), 45);
                        advanceStep();
                    } else if (isExpired(2, 0L)) {
                        // In round one, once extraIndex reaches winTarget the round ends at 768.
                        // In round two the test is strictly above maxWins: with maxWins 2,
                        // extraIndex must be 3 before 1541.
                        if (!inRoundTwo) {
                            if (extraIndex >= winTarget) {
                                bonusQuestion = -1;
                                setMode2(768);
                            } else if (countRemaining(cellsB) == 0) {
                                if (activePlayer == 0) {
                                    setTimers(getAnswerTime());
                                    switchPlayer();
                                    setMode2(514);
                                }
                            } else {
                                // Otherwise a new first-round question follows at 259, with
                                // lastAnswerIndex advanced and statusFlags cleared.
                                lastAnswerIndex++;
                                statusFlags = 0;
                                setMode2(259);
                            }
                        } else if (extraIndex > maxWins) {
                            setMode2(1541);
                        } else if (countRemaining(cellsB) == 0) {
                            if (activePlayer == 0) {
                                setTimers(getAnswerTime());
                                switchPlayer();
                                setMode2(514);
                            }
                        } else {
                            setMode3(-1);
                            levelCount++;
                            setMode2(770);
                        }
                    }
                    break;
                case 519:
                    // State 519 shows three hint texts. The 262144 key check leaves for 515 at
                    // once, and on that path no prizeStep is taken off, while reading all three
                    // texts reaches step 3 and does lower the prize.
                    if (checkKeyState(262144)) {
                        skipDialog();
                        hideHint();
                        setMode3(-1);
                        setMode2(515);
                    }

                    if (isExpired(0, 0L)) {
                        setSecondaryScore(81);
                        setThirdScore(105);
                        setFourthScore(1);
                        bgColor = 0;
                        showScreen(backdrop2, getMenuText(4128808), 45);
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        showScreen(backdrop2, getMenuText(4128809), 45);
                        advanceStep();
                    } else if (isExpired(2, 0L)) {
                        showScreen(backdrop2, getMenuText(4128810), 45);
                        advanceStep();
                    } else if (isExpired(3, 0L)) {
                        hideHint();
                        // Reading the hint through costs one prizeStep from the prize.
                        bonusPrize -= prizeStep;
                        setMode3(-1);
                        setMode2(515);
                    }
                    break;
                case 768:
                    // State 768 ends the first round: menuDepth and extraIndex go back to 0, and
                    // the second-round intro 777 plays only when showRoundTwoIntro and
                    // inputEnabled are both set.
                    if (isExpired(0, 0L)) {
                        menuDepth = 0;
                        extraIndex = 0;
                        setMode3(-1);
                        if (showRoundTwoIntro && inputEnabled) {
                            setMode2(777);
                        } else {
                            setMode2(769);
                        }
                    }
                    break;
                case 769:
                    if (isExpired(0, 0L)) {
                        // Progress is saved with saveSlot and saveData(7) on each entry, before
                        // the levelCount check.
                        saveSlot();
                        saveData(7);
                        setSecondaryScore(1539);
                        setThirdScore(161);
                        setFourthScore(5);
                        bgColor = 2327031;
                        menuItems = new String[]{getMenuText(74), getMenuText(75), getMenuText(60)};
                        scrollPosition = 0;
                        cursorRow = 0;
                        cursorColumn = -80;
                        // levelCount above 0 means round two has already moved past a phrase, so
                        // the title is skipped and 770 follows at once.
                        if (levelCount > 0) {
                            setMode2(770);
                            break;
                        }
                        releasePhrase();
                        clearSpriteCache();
                        setSelectedOption(1);
                        // The second-round title is loaded from /round2.bsprite with a fresh
                        // queueE, as in state 256.
                        arrowSprite3 = loadResource("/round2.bsprite", 7683);
                        queueE = new Animation(8);
                        queueE.setIndex(0);
                        scrollPosition = 0;
                        animStep = 0;
                        WorkerThread.requestMusic(6, false);
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        fontSize |= 2;
                        queueE.update(arrowSprite3, false);
                        if (queueE.isFinished()) {
                            advanceStep();
                        }
                    } else if (isExpired(2, 0L)) {
                        fontSize |= 2;
                        // cursorColumn is moved from -80 toward 0 as animStep runs from 0 to 20,
                        // and scrollPosition is kept at cursorColumn + 80, so it starts at 0.
                        // animStep passes 20 after 21 frames, and then step 3 follows.
                        cursorColumn = interpolate(animStep, 20, -80, 0, 3);
                        scrollPosition = cursorColumn + 80;
                        animStep++;
                        if (animStep > 20) {
                            advanceStep();
                        }
                    } else if (isExpired(3, 2000L)) {
                        // Clears bit 9 (0x200) of boardHeight and fontSize before the round
                        // starts.
                        boardHeight &= ~0x200;
                        fontSize &= ~0x200;
                        clearSelection();
                        queueE = null;
                        collectGarbage();
                        setMode2(770);
                    }
                    break;
                case 770:
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(261);
                        setThirdScore(169);
                        setFourthScore(1);
                        // From here on, inRoundTwo is true; later screens use it to tell round two
                        // from round one.
                        inRoundTwo = true;
                        toggleMode();
                        String text = getAnswerText(4128829, 4128831);
                        showScreen(backdrop2, text, 45);
                        advanceStep();
                    }

                    if (isExpired(1, 0L)) {
                        setStateEnd();
                        setFourthScore(1);
                        promptLines = new String[]{getMenuText(56) + getMenuText(57)};
                        ++screenState;
                        if (screenState > 4) {
                            listMenu.setIndex(0);
                            advanceStep();
                        }
                    } else if (isExpired(2, 0L)) {
                        listMenu.update(bannerSprite, false);
                        if (listMenu.isFinished()) {
                            advanceStep();
                        }
                    } else if (isExpired(3, 0L)) {
                        ++screenState;
                        if (screenState > 8) {
                            // Each new second-round phrase starts with no misses for either player
                            // and no passes.
                            missCounts[0] = 0;
                            missCounts[1] = 0;
                            passCount = 0;
                            setMode3(-1);
                            setMode2(771);
                        }
                    }
                    break;
                case 771:
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(261);
                        setThirdScore(169);
                        setFourthScore(1);
                        bgColor = 2327031;
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        // Step 1 draws a phrase and starts a timer of 60999 ms, the same value
                        // state 773 sets again.
                        screenState = 0;
                        ++movesMade;
                        currentLevelId = nextRandomIndex();
                        phraseTextId = loadPhrase(currentLevelId);
                        setTimers(60999);
                        resetInput();
                        WorkerThread.requestMusic(defaultAction, true);
                        setMode2(772);
                    }
                    break;
                case 772:
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(17);
                        setThirdScore(169);
                        setFourthScore(5);
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        // As in state 261, player 0's key is tried first and only player 0's
                        // reaction start is stamped.
                        if (checkKeyState(132096)) {
                            setMode3(0);
                            reactionStartMs = System.currentTimeMillis();
                            startTurn(0);
                            showText(getMenuText(phraseTextId));
                            setMode2(773);
                        } else {
                            updateOpponent();
                            // With keyState at 772, the value that selected this case, 772 &
                            // 0xff00 is 768, so the opponent may also take the turn once player
                            // 0's misses plus passes exceed 2. For example, missCounts[0] 2 and
                            // passCount 1 make 3.
                            if (opponentReady() || (keyState & 0xff00) == 768 && missCounts[0] + passCount > 2) {
                                startTurn(1);
                                setMode3(1);
                                setMode2(773);
                            }
                        }
                    }
                    break;
                case 773:
                    setSecondaryScore(17);
                    setThirdScore(169);
                    setFourthScore(5);
                    // Once the text and queueC finish, scores are set by player as in state 263,
                    // the 60999 ms timer restarts and answerTimer is zeroed.
                    if (isTextDone() && queueC.isFinished()) {
                        setFourthScore(activePlayer == 0 ? 34 : 1);
                        setThirdScore(105);
                        setMode2(774);
                        setTimers(60999);
                        answerTimer = 0;
                    }
                    break;
                case 774:
                    // tickTimer gets 776 for a timeout; an answer goes on to 775.
                    if (!tickTimer(776)) {
                        break;
                    }
                    startAnswer(phraseTextId, 775);
                    break;
                case 775:
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(17);
                        setThirdScore(169);
                        setFourthScore(1);
                        if (activePlayer == 1) {
                            showScreen(getPlayerSprite(activePlayer), answerText, 2);
                        } else {
                            reactionEndMs = System.currentTimeMillis();
                            if (answerRight) {
                                if (bestReactionMs == 0L || reactionEndMs - reactionStartMs < bestReactionMs) {
                                    bestReactionMs = reactionEndMs - reactionStartMs;
                                }
                                correctAnswers++;
                            }
                        }
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        if (isPass(answerText)) {
                            String text = getMenuText(4128807);
                            showScreen(backdrop2, text, 45);
                            advanceStep();
                            advanceStep();
                            // Passes count toward passCount here, before the reveal in step 2 is
                            // skipped.
                            passCount++;
                        } else {
                            String text = getMenuText(4128822);
                            text = replaceFirst(text, "PCANSWER", answerText);
                            showScreen(backdrop2, text, 45);
                            advanceStep();
                        }
                    } else if (isExpired(2, 0L)) {
                        setSecondaryScore(2049);
                        cardBar.setIndex(answerRight ? 7 : 6);
                        revealAnswer();
                        if (answerRight) {
                            String text = getMenuText(4128867);
                            text = replaceFirst(text, "PLAYERNAME", activePlayer == 1 ? opponentName : playerName);
                            // The second round pays a fixed 125 for each right answer instead of a
                            // tile's value.
                            text = replaceFirst(text, "XXX", formatMoney(125));
                            showScreen(backdrop2, text, 45);
                            awardMoney(125);
                            advanceStep();
                        } else {
                            advanceStep();
                            advanceStep();
                        }
                    } else if (isExpired(3, 0L)) {
                        if (answerRight && activePlayer == 0 && getPhraseBonus(currentLevelId) > 0) {
                            String text = getAnswerText(4128886, 4128887);
                            text = replaceFirst(text, "PCNAME", buildRecordString(activePlayer));
                            showScreen(backdrop2, text, 45);
                        }
                        advanceStep();
                    } else if (isExpired(4, 0L)) {
                        setSecondaryScore(2049);
                        setThirdScore(169);
                        setFourthScore(1);
                        if (!cardBar.isFinished() && !isPass(answerText)) {
                            break;
                        }
                        // A wrong answer that is not a pass adds one to the active player's
                        // missCounts; passes were counted in step 1.
                        if (answerRight) {
                            playerScores[activePlayer] += 125;
                        } else if (!isPass(answerText)) {
                            missCounts[activePlayer] += 1;
                        }
                        // levelCount rises each time round two drops a phrase; every third drop
                        // (3, 6 and so on) player 0 gets the progress text of state 265.
                        if (activePlayer == 0 && levelCount > 0 && levelCount % 3 == 0) {
                            String text = getMenuText(playerScores[0] == 0 ? 4128835 : 4128834);
                            text = replaceFirst(text, "PCNAME", playerName);
                            text = replaceFirst(text, "PCMONEYWON", formatMoney(playerScores[0]));
                            showScreen(backdrop2, text, 45);
                        }
                        advanceStep();
                    } else if (isExpired(5, 0L)) {
                        advanceStep();
                    } else if (isExpired(6, 0L)) {
                        cardBar.setIndex(-1);
                        setStateEnd();
                        setSecondaryScore(2049);
                        setThirdScore(169);
                        setFourthScore(1);
                        if (answerRight) {
                            consecutiveWins = activePlayer == 0 ? consecutiveWins + 1 : 0;
                            autoReveal = false;
                            // A right answer feeds the streak as in state 265. Outside 3 and 5,
                            // screenState 4 makes the banner of state 513 start on the next frame.
                            if (consecutiveWins != 3 && consecutiveWins != 5) {
                                screenState = 4;
                                setMode2(513);
                            } else {
                                setMode2(1792);
                            }
                        } else if (missCounts[0] + passCount + missCounts[1] > 3) {
                            showScreen(backdrop2, getAnswerText(4128844, 4128847), 45);
                            consecutiveWins = 0;
                            setMode3(-1);
                            levelCount++;
                            setMode2(770);
                        } else {
                            // When player 0's misses plus passes exceed 2, the turn is handed
                            // over; the code then goes on below and sets state 772 again, also
                            // calling setAutoPlay(true).
                            if (activePlayer == 0 && missCounts[activePlayer] + passCount > 2) {
                                switchPlayer();
                                setMode2(772);
                            }
                            if (activePlayer == 1 && itemCount == 3) {
                                showScreen(backdrop2, getMenuText(4128806), 45);
                            }
                            consecutiveWins = 0;
                            setMode3(-1);
                            setAutoPlay(true);
                            setMode2(772);
                        }
                    }
                    break;
                case 776:
                    // State 776 counts a second-round timeout as a miss for the active player. A
                    // count above 2 drops the phrase and goes to 770; otherwise the other player
                    // gets it at 773.
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(5);
                        setThirdScore(5);
                        setFourthScore(1);
                        bgColor = 0;
                        String text = getAnswerText(4128792, 4128795);
                        showScreen(backdrop2, text, 45);
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        missCounts[activePlayer]++;
                        if (missCounts[activePlayer] > 2) {
                            showScreen(backdrop2, getAnswerText(4128844, 4128847), 45);
                            setMode3(-1);
                            levelCount++;
                            setMode2(770);
                        } else {
                            switchPlayer();
                            setMode2(773);
                        }
                    }
                    break;
                case 777:
                    if (checkKeyState(262144)) {
                        showRoundTwoIntro = false;
                        setStateEnd();
                        frameIndex = 0;
                        setSecondaryScore(1539);
                        setThirdScore(161);
                        setFourthScore(5);
                        setMode2(769);
                        break;
                    }

                    // The two texts are taken at 4128772 + frameIndex and 4128773 + frameIndex;
                    // every exit from this state sets frameIndex to 0.
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(5);
                        setThirdScore(5);
                        setFourthScore(1);
                        bgColor = 0;
                        showScreen(backdrop2, getMenuText(4128772 + frameIndex), 45);
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        showScreen(backdrop2, getMenuText(4128773 + frameIndex), 45);
                        advanceStep();
                    } else if (isExpired(2, 0L)) {
                        setStateEnd();
                        setSecondaryScore(3);
                        setThirdScore(161);
                        setFourthScore(5);
                        showRoundTwoIntro = false;
                        frameIndex = 0;
                        animStep = 0;
                        setMode2(769);
                    }
                    break;
                case 1024:
                    // State 1024 shows three texts for the third round, then gives all 25 cells
                    // the value -1 so that phrases are drawn only when cells are picked.
                    if (isExpired(0, 0L)) {
                        labelCells(boardCells);
                        setSecondaryScore(129);
                        setThirdScore(161);
                        setFourthScore(1);
                        bgColor = 0;
                        String text = getMenuText(4128848);
                        showScreen(backdrop2, text, 45);
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        setFourthScore(1);
                        String text = getMenuText(4128849);
                        showScreen(backdrop2, text, 45);
                        advanceStep();
                    } else if (isExpired(2, 0L)) {
                        String text = getMenuText(4128850);
                        showScreen(backdrop2, text, 45);
                        advanceStep();
                    } else if (isExpired(3, 0L)) {
                        setMode3(0);
                        labelCells(boardCells);
                        for (int row = 0; row < 5; row++) {
                            for (int col = 0; col < 5; col++) {
                                boardCells[row][col].value = -1;
                            }
                        }
                        setMode2(1025);
                    }
                    // updateTutorial runs on every frame of state 1024, after the step checks.
                    updateTutorial();
                    break;
                case 1025:
                    if (isExpired(0, 0L)) {
                        saveSlot();
                        saveData(7);
                        setSecondaryScore(2049);
                        setThirdScore(64);
                        setFourthScore(1);
                        toggleMode();
                        // roundEarnings keeps player 0's money as the third round starts, so
                        // states 1031 and 1032 can report this round's winnings apart. The timer
                        // gets 180999 ms for the whole board.
                        roundEarnings = playerScores[0];
                        setTimers(180999);
                        advanceStep();
                    }

                    if (isExpired(1, 0L)) {
                        Tile.cursorVisible = true;
                        setMode2(1026);
                    }
                    break;
                case 1026:
                    // tickTimer(1033) is only called when isTimerRunning() returns false, because
                    // && stops early; the case body runs if the timer is running or tickTimer
                    // returns true. State 1033 handles the board timing out.
                    if (!isTimerRunning() && !tickTimer(1033)) {
                        break;
                    }

                    if (isExpired(0, 0L)) {
                        setSecondaryScore(129);
                        setThirdScore(64);
                        setFourthScore(1);
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        updateCursor();
                        // Each direction moves cursorCol or cursorCol2 by one with wraparound and
                        // keeps moving past cells whose isAvailable is false. For example, with 5
                        // rows cursorCol 0 moving down wraps to 4, and if that cell is unavailable
                        // it goes on to 3.
                        if (checkKeyState(520)) {
                            do {
                                cursorCol--;
                                if (cursorCol < 0) {
                                    cursorCol = boardCells.length - 1;
                                }
                            } while (!boardCells[cursorCol][cursorCol2].isAvailable());
                        }
                        if (checkKeyState(2064)) {
                            do {
                                cursorCol++;
                                if (cursorCol == boardCells.length) {
                                    cursorCol = 0;
                                }
                            } while (!boardCells[cursorCol][cursorCol2].isAvailable());
                        }
                        if (checkKeyState(130)) {
                            do {
                                cursorCol2--;
                                if (cursorCol2 < 0) {
                                    cursorCol2 = boardCells[0].length - 1;
                                }
                            } while (!boardCells[cursorCol][cursorCol2].isAvailable());
                        }
                        if (checkKeyState(8196)) {
                            do {
                                cursorCol2++;
                                if (cursorCol2 == boardCells[0].length) {
                                    cursorCol2 = 0;
                                }
                            } while (!boardCells[cursorCol][cursorCol2].isAvailable());
                        }
                        // Confirming needs the current cell to be available; the loops only land
                        // on available cells, but no loop runs on a frame with no movement.
                        if (checkKeyState(132096) && boardCells[cursorCol][cursorCol2].isAvailable()) {
                            Tile.cursorVisible = false;
                            startTurn(0);
                            setMode2(1027);
                        }
                        // Tile.selected follows the cursor on every frame, including the frame a
                        // cell is confirmed.
                        Tile.selected = boardCells[cursorCol][cursorCol2];
                    }
                    break;
                case 1027:
                    if (!isTimerRunning() && !tickTimer(1033)) {
                        break;
                    }

                    updateCursor();
                    if (isExpired(0, 0L) && isTextDone()) {
                        setSecondaryScore(129);
                        setThirdScore(64);
                        setFourthScore(1);
                        String text = getAnswerText(4128774, 4128788);
                        showScreen(backdrop2, text, 45);
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        // A value of -1 marks a cell with no phrase yet; the first visit draws one
                        // and stores it in the cell, so a cell answered wrong keeps its phrase for
                        // the next try.
                        if (Tile.selected.value == -1) {
                            Tile.selected.value = nextRandomIndex();
                        }
                        currentLevelId = Tile.selected.value;
                        phraseTextId = loadPhrase(currentLevelId);
                        showText(getMenuText(phraseTextId));
                        setMode3(0);
                        setMode2(1028);
                        answerTimer = 0;
                    }
                    break;
                case 1028:
                    if (!isTimerRunning() && !tickTimer(1033)) {
                        break;
                    }

                    if (isExpired(0, 0L)) {
                        setSecondaryScore(17);
                        setThirdScore(64);
                        setFourthScore(34);
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        updateCursor();
                        startAnswer(phraseTextId, 1029);
                    }
                    break;
                case 1029:
                    if (!isTimerRunning() && !tickTimer(1033)) {
                        break;
                    }

                    if (isExpired(0, 0L)) {
                        setSecondaryScore(2177);
                        setThirdScore(64);
                        setFourthScore(1);
                        if (activePlayer == 1) {
                            showScreen(getPlayerSprite(activePlayer), answerText, 2);
                        }
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        lineCompleted = false;
                        if (answerRight) {
                            // The centre cell gets its own mark
                            int mark = 254;
                            if (cursorCol == 2 && cursorCol2 == 2) {
                                mark = 255;
                            }
                            // Other cells get 254; the mark is stored as a char.
                            boardCells[cursorCol][cursorCol2].mark = (char) mark;
                            // savedCol and savedRow keep the last cell answered right, and a wrong
                            // answer puts the cursor back there.
                            savedCol = cursorCol;
                            savedRow = cursorCol2;
                        } else {
                            cursorCol = savedCol;
                            cursorCol2 = savedRow;
                        }
                        // lineCompleted is cleared and then recomputed after every answer, right
                        // or wrong.
                        lineCompleted = hasCompletedLine();
                        if (isPass(answerText)) {
                            if (lineCompleted) {
                                showScreen(backdrop2, getMenuText(4128807), 45);
                            }
                        } else {
                            cardBar.setIndex(answerRight ? 7 : 6);
                            revealAnswer();
                            if (answerRight) {
                                // The money text shows only while countRemaining on the board
                                // reports more than 20. The 100 is given both to awardMoney and
                                // straight to playerScores[0].
                                if (countRemaining(boardCells) > 20) {
                                    String text = getAnswerText(4128868, 4128876);
                                    text = replaceFirst(text, "PLAYERNAME", activePlayer == 1 ? opponentName : playerName);
                                    text = replaceFirst(text, "XXX", formatMoney(100));
                                    showScreen(backdrop2, text, 45);
                                }
                                awardMoney(100);
                                playerScores[0] += 100;
                            }
                        }
                        advanceStep();
                    } else if (isExpired(2, 0L)) {
                        setSecondaryScore(2177);
                        setFourthScore(1);
                        if (!cardBar.isFinished() && !isPass(answerText)) {
                            break;
                        }
                        advanceStep();
                    } else if (isExpired(3, 0L)) {
                        cardBar.setIndex(-1);
                        setSecondaryScore(1);
                        setThirdScore(4);
                        setFourthScore(1);
                        Tile.cursorVisible = true;
                        if (answerRight) {
                            // checkBingo returns 0 for none; 1 adds 500 and any other non-zero
                            // value adds 6000. Then totalMoney gets player 0's money, records 0 to
                            // 7 are saved with true only on the last, and state 1031 follows.
                            int bingo = checkBingo();
                            if (bingo != 0) {
                                playerScores[0] += bingo == 1 ? 500 : 6000;
                                totalMoney += playerScores[0];
                                debugLog("Saving record.");
                                saveRecord(0, false);
                                saveRecord(1, false);
                                saveRecord(2, false);
                                saveRecord(3, false);
                                saveRecord(4, false);
                                saveRecord(5, false);
                                saveRecord(6, false);
                                saveRecord(7, true);
                                setMode2(1031);
                                break;
                            }
                            // A board answered in full without a bingo also saves everything and
                            // goes to 1032.
                            if (countRemaining(boardCells) == 0) {
                                totalMoney += playerScores[0];
                                debugLog("Saving record.");
                                saveRecord(0, false);
                                saveRecord(1, false);
                                saveRecord(2, false);
                                saveRecord(3, false);
                                saveRecord(4, false);
                                saveRecord(5, false);
                                saveRecord(6, false);
                                saveRecord(7, true);
                                setMode2(1032);
                                break;
                            }
                        }
                        // With no bingo and cells left, or after a wrong answer, the next cell is
                        // chosen at 1026.
                        setMode2(1026);
                    }
                    break;
                case 1030:
                    // State 1030 is the closing menu after a game, with music 1 and menuAnimation
                    // from index 0.
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(0);
                        setThirdScore(0);
                        setFourthScore(0);
                        setMainScore(0);
                        setFadeMode(0);
                        cardBar.setIndex(-1);
                        WorkerThread.requestMusic(1, false);
                        initMenu();
                        menuAnimation.setIndex(0);
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        setMainScore(2);
                        setFadeMode(3);
                        // Any key leaves the menu screen. Practice games go back to screen 0.
                        // Otherwise, the next difficulty is started while getRecordSlot is under 4;
                        // at 4, the game ends with result 21.
                        if (checkKeyState(-1)) {
                            WorkerThread.stop();
                            particles = null;
                            bgLayer1 = null;
                            bgLayer2 = null;
                            bgLayer3 = null;
                            System.gc();
                            setMainScore(0);
                            setFadeMode(0);
                            if (practiceMode) {
                                setMode2(0);
                                loadScreen(8, 16, 3, true, true);
                                result = 14;
                            } else if (getRecordSlot() < 4) {
                                setLevel(getRecordSlot() + 1);
                                levelChanged = true;
                                loadScreen(19, 16, 7, true, true);
                                result = 14;
                            } else {
                                result = 21;
                            }
                            finishGame(result);
                        }
                        // fadeCounter2 falls by 16 per frame and stops at -1. From 103 that takes
                        // seven frames: 87, 71, 55, 39, 23, 7, then -9, which is replaced by -1.
                        fadeCounter2 -= 16;
                        if (fadeCounter2 <= 0) {
                            fadeCounter2 = -1;
                        }
                        if (particles != null) {
                            updateParticles();
                        }
                        setMainScore(2);
                        setFadeMode(3);
                    }
                    break;
                case 1031:
                    // State 1031 reports a bingo in three texts. SCPMONEYWON is playerScores[0] -
                    // roundEarnings; for example, 2400 at the start of the round and 3500 now give
                    // 1100.
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(129);
                        setThirdScore(169);
                        setFourthScore(1);
                        showScreen(backdrop2, getMenuText(4128797), 45);
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        String text = getMenuText(4128798);
                        text = replaceFirst(text, "SCPMONEYWON", formatMoney(playerScores[0] - roundEarnings));
                        showScreen(backdrop2, text, 45);
                        advanceStep();
                    } else if (isExpired(2, 0L)) {
                        String text = getMenuText(4128799);
                        text = replaceFirst(text, "MONEYWON", formatMoney(roundEarnings));
                        text = replaceFirst(text, "TOTALMONEYWON", formatMoney(playerScores[0]));
                        showScreen(backdrop2, text, 45);
                        advanceStep();
                    } else if (isExpired(3, 0L)) {
                        setMode2(1536);
                    }
                    break;
                case 1032:
                    // State 1032 reports a full board with the same sums, then leaves the game
                    // with finishGame(14).
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(5);
                        setThirdScore(161);
                        setFourthScore(1);
                        showScreen(backdrop2, getMenuText(4128801), 45);
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        String text = getMenuText(4128802);
                        text = replaceFirst(text, "SCPMONEYWON", formatMoney(playerScores[0] - roundEarnings));
                        showScreen(backdrop2, text, 45);
                        advanceStep();
                    } else if (isExpired(2, 0L)) {
                        String text = getMenuText(4128803);
                        text = replaceFirst(text, "MONEYWON", formatMoney(roundEarnings));
                        text = replaceFirst(text, "TOTALMONEYWON", formatMoney(playerScores[0]));
                        showScreen(backdrop2, text, 45);
                        advanceStep();
                    } else if (isExpired(3, 0L)) {
                        loadScreen(8, 16, 3, true, true);
                        finishGame(14);
                    }
                    break;
                case 1033:
                    // State 1033 is the timeout of the third round: two texts, then player 0's
                    // money goes into totalMoney and the summary at 1536 follows.
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(5);
                        setThirdScore(161);
                        setFourthScore(1);
                        bgColor = 0;
                        showScreen(backdrop2, getMenuText(4128795), 45);
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        showScreen(backdrop2, getAnswerText(4128897, 4128897), 45);
                        advanceStep();
                    } else if (isExpired(2, 0L)) {
                        totalMoney += playerScores[0];
                        setMode2(1536);
                    }
                    break;
                case 1034:
                    // State 1034 plays the third-round title from /round3.bsprite; step 2 moves
                    // cursorRow from -157 to 0 as animStep runs from 0 to 20.
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(1537);
                        setThirdScore(161);
                        setFourthScore(5);
                        menuItems = new String[]{getMenuText(71), getMenuText(55)};
                        releasePhrase();
                        clearSpriteCache();
                        setSelectedOption(2);
                        toggleMode();
                        arrowSprite3 = loadResource("/round3.bsprite", 6128);
                        queueE = new Animation(8);
                        queueE.setIndex(0);
                        scrollPosition = 0;
                        cursorRow = -157;
                        cursorColumn = 0;
                        animStep = 0;
                        WorkerThread.requestMusic(6, false);
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        queueE.update(arrowSprite3, false);
                        if (queueE.isFinished()) {
                            advanceStep();
                        }
                    } else if (isExpired(2, 0L)) {
                        cursorRow = interpolate(animStep, 20, -157, 0, 2);
                        animStep++;
                        if (animStep > 20) {
                            advanceStep();
                        }
                    } else if (isExpired(3, 2000L)) {
                        setSecondaryScore(0);
                        clearSelection();
                        queueE = null;
                        collectGarbage();
                        // With inputEnabled the texts of 1024 come first; otherwise the same board
                        // reset as that state's last step is done here and play goes straight to
                        // 1025.
                        if (inputEnabled) {
                            setMode2(1024);
                        } else {
                            setMode3(0);
                            labelCells(boardCells);
                            for (int row = 0; row < 5; row++) {
                                for (int col = 0; col < 5; col++) {
                                    boardCells[row][col].value = -1;
                                }
                            }
                            setMode2(1025);
                        }
                    }
                    break;
                case 1035:
                    // State 1035 fades by 32 per frame: 32, 64, 96, then 128 is clamped to 103 on
                    // the fourth frame. Then the background layers and backdrop are loaded again
                    // and the closing menu 1030 follows.
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(5);
                        setThirdScore(4);
                        setFourthScore(1);
                        setMainScore(2);
                        setFadeMode(2);
                        fadeCounter2 = 0;
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        setSecondaryScore(5);
                        setThirdScore(4);
                        setFourthScore(1);
                        setMainScore(2);
                        setFadeMode(2);
                        fadeCounter2 += 32;
                        if (fadeCounter2 > 103) {
                            fadeCounter2 = 103;
                            advanceStep();
                        }
                    } else if (isExpired(2, 0L)) {
                        setSecondaryScore(0);
                        setThirdScore(0);
                        setFourthScore(0);
                        setMainScore(0);
                        setFadeMode(2);
                        bgLayer1 = loadSprite(327685, -1);
                        bgLayer2 = loadSprite(327686, -1);
                        bgLayer3 = loadSprite(327687, -1);
                        backdrop = loadSprite(327681, -1);
                        advanceStep();
                    } else if (isExpired(3, 0L)) {
                        setMode2(1030);
                    }
                    break;
                case 1280:
                    // State 1280 is the ending reached from 1540 when player 1 has more money; its
                    // texts name both players and the opponent's sum.
                    setSecondaryScore(5);
                    setThirdScore(4);
                    setFourthScore(1);
                    if (isExpired(0, 0L)) {
                        endImage = loadSprite(327688, -1);
                        if (backdrop == null) {
                            backdrop = loadSprite(327681, -1);
                        }
                        WorkerThread.requestMusic(2, false);
                        String text = getMenuText(4128811);
                        text = replaceFirst(text, "PCNAME", playerName);
                        text = replaceFirst(text, "NPCNAME", opponentName);
                        text = replaceFirst(text, "NPCMONEYWON", formatMoney(playerScores[1]));
                        showScreen(backdrop2, text, 45);
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        String text = getMenuText(4128812);
                        text = replaceFirst(text, "MONEYWON", formatMoney(playerScores[0]));
                        showScreen(backdrop2, text, 45);
                        advanceStep();
                    } else if (isExpired(2, 0L)) {
                        String text = getMenuText(4128813);
                        showScreen(backdrop2, text, 45);
                        advanceStep();
                    } else if (isExpired(3, 0L)) {
                        popupMenu.setIndex(0);
                        setMode2(1281);
                    }
                    break;
                case 1281:
                    // State 1281 waits for any key, checkKeyState(-1), or for popupMenu to finish.
                    // Practice games skip adding to totalMoney and saving the eight records.
                    setMainScore(14);
                    setSecondaryScore(0);
                    setThirdScore(0);
                    setFourthScore(0);
                    setFadeMode(128);
                    popupMenu.update(endImage, false);
                    if (!checkKeyState(-1) && !popupMenu.isFinished()) {
                        break;
                    }
                    WorkerThread.stop();
                    particles = null;
                    bgLayer1 = null;
                    bgLayer2 = null;
                    bgLayer3 = null;
                    System.gc();
                    if (!practiceMode) {
                        totalMoney += playerScores[0];
                        debugLog("Saving record.");
                        saveRecord(0, false);
                        saveRecord(1, false);
                        saveRecord(2, false);
                        saveRecord(3, false);
                        saveRecord(4, false);
                        saveRecord(5, false);
                        saveRecord(6, false);
                        saveRecord(7, true);
                    }
                    setMainScore(0);
                    setFadeMode(0);
                    setMode2(0);
                    loadScreen(8, 16, 3, true, true);
                    endImage = null;
                    finishGame(14);
                    break;
                case 1536:
                    // State 1536 starts the end summary: sprites of the board screens are set to
                    // null so the rating screen has room, and only frame [0][0] of
                    // backgroundSprite is dropped.
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(0);
                        setThirdScore(4);
                        setFourthScore(1);
                        setMainScore(0);
                        setFadeMode(0);
                        gridSprite = null;
                        buttonImage = null;
                        fontImage = null;
                        buttonSprite2 = null;
                        iconSprite = null;
                        bannerImage = null;
                        backdrop2 = null;
                        backgroundImage = null;
                        backgroundSprite.frames[0][0] = null;
                        bannerSprite = null;
                        System.gc();
                        endMillis = System.currentTimeMillis();
                        fadeCounter2 = 0;
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        setSecondaryScore(5);
                        setThirdScore(4);
                        setFourthScore(1);
                        setMainScore(2);
                        setFadeMode(2);
                        // Fading by 16 per frame from 0 gives 16, 32 up to 112, which is clamped
                        // to 103 on the seventh frame.
                        fadeCounter2 += 16;
                        if (fadeCounter2 > 103) {
                            fadeCounter2 = 103;
                            advanceStep();
                        }
                    } else if (isExpired(2, 0L)) {
                        setMainScore(0);
                        setFadeMode(18);
                        int questions = movesMade;
                        // questions is at least 1 so the division below never divides by zero,
                        // even when no question was started.
                        if (questions <= 0) {
                            questions = 1;
                        }
                        // Rating text depends on the share of correct answers
                        int percent = correctAnswers * 100 / questions;
                        // For example, 7 right out of 10 gives 70, which is not under 70 but is
                        // under 95, so the offset is 4 and the text is 4128865. The rating and
                        // footer are wrapped with 136 and 174 as the second argument.
                        ratingLines = wrapText(getMenuText(4128861
                                + (percent < 10 ? 0 : percent < 25 ? 1 : percent < 50 ? 2 : percent < 70 ? 3 : percent < 95 ? 4 : 5)), 136);
                        footerLines = wrapText(getMenuText(4128840), 174);
                        if (backdrop == null) {
                            backdrop = loadSprite(327681, -1);
                        }
                        if (coinImage == null) {
                            coinImage = loadSprite(327680, 112);
                        }
                        ratingScroll = 0;
                        int difficulty = getRecordSlot();
                        // awardScores keeps the best money of player 0 per difficulty slot.
                        if (playerScores[0] > awardScores[difficulty]) {
                            awardScores[difficulty] = playerScores[0];
                        }
                        if (playerScores[0] > playerScores[1]) {
                            // A win unlocks the next difficulty when the current one is below 4
                            // and the next is not yet unlocked, and highlightAward marks it; for
                            // example, difficulty 2 with unlocked 2 becomes 3.
                            if (difficulty < 4 && getUnlockedLevel() < difficulty + 1) {
                                setUnlockedLevel(difficulty + 1);
                                highlightAward = difficulty + 1;
                            }
                            // newRankIndex is kept only when it beats getRank, in which case the
                            // rank is stored, settings saved and the rank shown; otherwise it
                            // becomes -1.
                            newRankIndex = difficulty + 1;
                            if (newRankIndex > getRank()) {
                                setRank(newRankIndex);
                                saveSettings();
                                showRank(newRankIndex);
                            } else {
                                newRankIndex = -1;
                            }
                            saveSlot();
                        } else {
                            // A loss, including a tie, is recorded for the slot with recordLoss
                            // instead.
                            recordLoss(getRecordSlot());
                        }
                        debugLog("Saving record.");
                        saveRecord(0, false);
                        saveRecord(1, false);
                        saveRecord(2, false);
                        saveRecord(3, false);
                        saveRecord(4, false);
                        saveRecord(5, false);
                        saveRecord(6, false);
                        saveRecord(7, true);
                        setMode2(1537);
                    }
                    break;
                case 1537:
                    // State 1537 fades the rating in, scrolls it, fades out and then readies the
                    // closing menu.
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(0);
                        setThirdScore(0);
                        setFourthScore(0);
                        setMainScore(2);
                        setFadeMode(18);
                        fadeCounter2 -= 16;
                        if (fadeCounter2 <= 0) {
                            fadeCounter2 = -1;
                            advanceStep();
                        }
                    } else if (isExpired(1, 0L)) {
                        setSecondaryScore(0);
                        setThirdScore(0);
                        setFourthScore(0);
                        setMainScore(2);
                        setFadeMode(18);
                        // ratingScroll is fixed point with 16 fraction bits: 32768 is half a unit
                        // per frame and >> 16 gives the whole part. It passes 146 at 147 units,
                        // after 294 frames; from then on any key leaves.
                        ratingScroll += 32768;
                        if (ratingScroll >> 16 > 146 && checkKeyState(-1)) {
                            fadeCounter2 = 0;
                            advanceStep();
                        }
                    } else if (isExpired(2, 0L)) {
                        setSecondaryScore(0);
                        setThirdScore(0);
                        setFourthScore(0);
                        setMainScore(2);
                        setFadeMode(2);
                        fadeCounter2 += 32;
                        if (fadeCounter2 > 103) {
                            fadeCounter2 = 103;
                            advanceStep();
                        }
                    } else if (isExpired(3, 0L)) {
                        setSecondaryScore(0);
                        setThirdScore(0);
                        setFourthScore(0);
                        setMainScore(0);
                        setFadeMode(0);
                        coinImage = null;
                        hudImage = null;
                        // resetRound runs and the background layers and backdrop are loaded again
                        // before the closing menu at 1030.
                        resetRound();
                        bgLayer1 = loadSprite(327685, -1);
                        bgLayer2 = loadSprite(327686, -1);
                        bgLayer3 = loadSprite(327687, -1);
                        backdrop = loadSprite(327681, -1);
                        setMode2(1030);
                    }
                    break;
                case 1539:
                    // State 1539 bridges from the second round to the third: it is entered from
                    // 1541 with fadeCounter2 at 103, fades down to -1 and shows two texts.
                    if (isExpired(0, 0L)) {
                        setMainScore(0);
                        setSecondaryScore(5);
                        setThirdScore(4);
                        setFourthScore(1);
                        setFadeMode(2);
                        bgColor = 0;
                        fadeCounter2 -= 16;
                        if (fadeCounter2 <= 0) {
                            fadeCounter2 = -1;
                            advanceStep();
                        }
                    }

                    if (isExpired(1, 0L)) {
                        setMainScore(0);
                        setSecondaryScore(5);
                        setThirdScore(4);
                        setFourthScore(1);
                        setFadeMode(0);
                        String text = getMenuText(4128823);
                        showScreen(backdrop2, text, 45);
                        advanceStep();
                    } else if (isExpired(2, 0L)) {
                        setMainScore(0);
                        setSecondaryScore(5);
                        setThirdScore(4);
                        setFourthScore(1);
                        setFadeMode(0);
                        String text = getMenuText(4128824);
                        showScreen(backdrop2, text, 45);
                        advanceStep();
                    } else if (isExpired(3, 0L)) {
                        creditsTimer = 0;
                        setMode2(1540);
                    }
                    break;
                case 1540:
                    if (isExpired(0, 0L)) {
                        setMainScore(0);
                        setSecondaryScore(5);
                        setThirdScore(4);
                        setFourthScore(1);
                        setFadeMode(64);
                        bgColor = 0;
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        // creditsTimer passes 176 on the 177th frame of step 1.
                        creditsTimer++;
                        if (creditsTimer > 176) {
                            setStateEnd();
                            selectedRow = -1;
                            setFadeMode(0);
                            hudImage = null;
                            // Player 0 behind goes to the losing ending 1280; a tie or a lead goes
                            // on to the third round through 1034.
                            if (playerScores[0] < playerScores[1]) {
                                setMode2(1280);
                            } else {
                                advanceStep();
                            }
                        }
                    } else if (isExpired(2, 0L)) {
                        String text = getAnswerText(4128883, 4128885);
                        text = replaceFirst(text, "PCNAME", buildRecordString(0));
                        showScreen(backdrop2, text, 45);
                        advanceStep();
                    } else if (isExpired(3, 0L)) {
                        setMode2(1034);
                    }
                    break;
                case 1541:
                    // State 1541 leaves the second round: the sprite cache and phrase are
                    // released, fadeCounter2 climbs by 16 to 103 and play goes to 1539.
                    if (isExpired(0, 0L)) {
                        clearSpriteCache();
                        releasePhrase();
                        setSecondaryScore(5);
                        setThirdScore(4);
                        setFourthScore(1);
                        setFadeMode(0);
                        fadeCounter2 = 0;
                        bgColor = 0;
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        setMainScore(0);
                        setSecondaryScore(5);
                        setThirdScore(4);
                        setFourthScore(1);
                        setFadeMode(2);
                        fadeCounter2 += 16;
                        if (fadeCounter2 > 103) {
                            fadeCounter2 = 103;
                            advanceStep();
                        }
                    } else if (isExpired(2, 0L)) {
                        setMainScore(0);
                        setSecondaryScore(0);
                        setThirdScore(0);
                        setFourthScore(0);
                        setFadeMode(2);
                        setMode2(1539);
                    }
                    break;
                case 1792:
                    // 5 wins show their text and reset the streak to 0; 3 wins keep it, so two
                    // more right answers reach 5. Either way play goes back to the bonus question
                    // at 513.
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(5);
                        setThirdScore(169);
                        setFourthScore(1);
                        bgColor = 0;
                        if (consecutiveWins == 5) {
                            showScreen(backdrop2, getMenuText(4128805), 45);
                            consecutiveWins = 0;
                        } else if (consecutiveWins == 3) {
                            showScreen(backdrop2, getMenuText(4128804), 45);
                        }
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        setStateEnd();
                        setMode2(513);
                    }
                    break;
                case 2048:
                    // State 2048 opens the challenge mode with three texts.
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(4097);
                        setThirdScore(154);
                        setFourthScore(1);
                        String text = getMenuText(4128851);
                        showScreen(backdrop2, text, 45);
                        levelTier = 0;
                        tickCounter = 10;
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        String text = getMenuText(4128852);
                        showScreen(backdrop2, text, 45);
                        advanceStep();
                    } else if (isExpired(2, 0L)) {
                        String text = getMenuText(4128853);
                        showScreen(backdrop2, text, 45);
                        advanceStep();
                    } else if (isExpired(3, 0L)) {
                        setMode2(2049);
                    }
                    // Runs on every frame of state 2048: levelTier rises by one every 10 frames up
                    // to 7. tickCounter is set to 10 and lowered in the same frame, so the first
                    // rise comes after 10 frames and the seventh after 70.
                    tickCounter--;
                    if (tickCounter <= 0) {
                        tickCounter = 10;
                        if (levelTier < 7) {
                            levelTier++;
                        }
                    }
                    break;
                case 2049:
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(4097);
                        setFourthScore(1);
                        levelTier = challengeIndex;
                        // Each challenge uses five entries: round, target count, value, money goal, time
                        challengeRound = challengeTable[challengeIndex * 5 + 0];
                        cpsTarget = challengeTable[challengeIndex * 5 + 1];
                        cpsValue = challengeTable[challengeIndex * 5 + 2];
                        moneyToWin = challengeTable[challengeIndex * 5 + 3];
                        autoReveal = false;
                        challengeMoney = 0;
                        lastAnswerIndex = 0;
                        // setDifficulty is given the challenge's round with true, and saveData(6)
                        // stores progress before the challenge starts.
                        setDifficulty(challengeRound, true);
                        String text = getMenuText(4128843);
                        text = replaceFirst(text, "MONEYTOWIN", formatMoney(moneyToWin));
                        text = replaceFirst(text, "CPSTOWIN", "" + cpsTarget);
                        text = replaceFirst(text, "CPVALUE", "" + cpsValue);
                        showScreen(backdrop2, text, 45);
                        saveData(6);
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        setStateEnd();
                        setFourthScore(1);
                        setThirdScore(4);
                        advanceStep();
                    } else if (isExpired(2, 0L)) {
                        setFourthScore(1);
                        setThirdScore(4);
                        setMode2(2050);
                    }
                    break;
                case 2050:
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(261);
                        setThirdScore(154);
                        setFourthScore(1);
                        setStateEnd();
                        promptLines = new String[]{getMenuText(55)};
                        ++screenState;
                        if (screenState > 4) {
                            listMenu.setIndex(0);
                            advanceStep();
                        }
                    } else if (isExpired(1, 0L)) {
                        listMenu.update(bannerSprite, false);
                        if (listMenu.isFinished()) {
                            advanceStep();
                        }
                    } else if (isExpired(2, 0L)) {
                        ++screenState;
                        if (screenState > 8) {
                            // The time limit is the row's fifth entry in seconds times 1000; for
                            // example, 45 gives 45000 ms.
                            setTimers(challengeTable[challengeIndex * 5 + 4] * 1000);
                            currentLevelId = nextRandomIndex();
                            phraseTextId = loadPhrase(currentLevelId);
                            showText(getMenuText(phraseTextId));
                            WorkerThread.requestMusic(defaultAction, true);
                            setMode2(2051);
                        }
                    }
                    break;
                case 2051:
                    setSecondaryScore(0);
                    setThirdScore(0);
                    setFourthScore(0);
                    if (isExpired(0, 0L)) {
                        screenState = 0;
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        setMode3(0);
                        setMode2(2052);
                        answerTimer = 0;
                    }
                    break;
                case 2052:
                    // State 2052 takes an answer; tickTimer sends a timeout to 2053, and an answer
                    // goes on to 2054.
                    if (!tickTimer(2053)) {
                        break;
                    }

                    if (isExpired(0, 0L)) {
                        setSecondaryScore(17);
                        setThirdScore(90);
                        setFourthScore(activePlayer == 0 ? 34 : 1);
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        startAnswer(phraseTextId, 2054);
                    }
                    break;
                case 2053:
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(5);
                        setThirdScore(90);
                        setFourthScore(1);
                        WorkerThread.stop();
                        showScreen(backdrop2, getMenuText(4128795), 45);
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        setMode2(2056);
                    }
                    break;
                case 2054:
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(17);
                        setThirdScore(154);
                        setFourthScore(1);
                        WorkerThread.stop();
                        // A pass, or a wrong answer while autoReveal is set, calls advanceStep
                        // three times and lands on step 3, skipping the reveal and the wait for
                        // cardBar.
                        if (!isPass(answerText) && (!autoReveal || answerRight)) {
                            String text = getMenuText(4128822);
                            text = replaceFirst(text, "PCANSWER", answerText);
                            showScreen(backdrop2, text, 45);
                            advanceStep();
                        } else {
                            advanceStep();
                            advanceStep();
                            advanceStep();
                        }
                    } else if (isExpired(1, 0L)) {
                        setSecondaryScore(2049);
                        setThirdScore(154);
                        setFourthScore(1);
                        cardBar.setIndex(answerRight ? 7 : 6);
                        revealAnswer();
                        if (answerRight) {
                            // cpsValue goes both into playerScores[0] and into challengeMoney,
                            // which is checked against moneyToWin.
                            playerScores[0] += cpsValue;
                            challengeMoney += cpsValue;
                            String text = getMenuText(4128867);
                            text = replaceFirst(text, "PLAYERNAME", activePlayer == 1 ? opponentName : playerName);
                            text = replaceFirst(text, "XXX", formatMoney(cpsValue));
                            showScreen(backdrop2, text, 45);
                            awardMoney(cpsValue);
                        }
                        advanceStep();
                    } else if (isExpired(2, 0L)) {
                        setSecondaryScore(2049);
                        setThirdScore(154);
                        setFourthScore(1);
                        if (!cardBar.isFinished() && !isPass(answerText)) {
                            break;
                        }
                        advanceStep();
                    } else if (isExpired(3, 0L)) {
                        setStateEnd();
                        cardBar.setIndex(-1);
                        // Only right answers get here, so lastAnswerIndex counts right answers in
                        // this challenge. At cpsTarget the money is checked: with cpsTarget 5,
                        // cpsValue 100 and moneyToWin 500, five right answers give 500 and pass. A
                        // wrong answer fails at 2056.
                        lastAnswerIndex++;
                        setSecondaryScore(0);
                        if (answerRight) {
                            if (lastAnswerIndex == cpsTarget) {
                                if (challengeMoney >= moneyToWin) {
                                    challengeIndex++;
                                    // challengeIndex 8 means every row is done; otherwise a next
                                    // row with the same challengeRound continues through 2055, and
                                    // a new round number goes to 2057.
                                    if (challengeIndex != 8 && challengeTable[challengeIndex * 5 + 0] == challengeRound) {
                                        setMode2(2055);
                                    } else {
                                        setMode2(2057);
                                    }
                                } else {
                                    setMode2(2056);
                                }
                            } else {
                                screenState = 4;
                                setMode2(2050);
                            }
                        } else {
                            setMode2(2056);
                        }
                    }
                    break;
                case 2055:
                    // State 2055 marks a passed challenge with a sound, then starts the next row
                    // at 2049 after isExpired(1, 2000L).
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(1029);
                        setThirdScore(6);
                        setFourthScore(17);
                        WorkerThread.requestSound(4);
                        bgColor = 2327031;
                        menuItems = new String[]{getMenuText(72), getMenuText(73)};
                        cursorRow = 0;
                        cursorColumn = 0;
                        advanceStep();
                    } else if (isExpired(1, 2000L)) {
                        setSecondaryScore(0);
                        setThirdScore(0);
                        setFourthScore(0);
                        releaseSound();
                        setMode2(2049);
                    }
                    break;
                case 2056:
                    // State 2056 is a failed challenge. A non-zero pendingAction ends the mode;
                    // otherwise challengeMoney and lastAnswerIndex are reset and the same row is
                    // tried again, since challengeIndex is not changed.
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(5);
                        setThirdScore(0);
                        setFourthScore(1);
                        bgColor = 0;
                        WorkerThread.stop();
                        WorkerThread.requestMusic(2, false);
                        String text = getMenuText(4128836);
                        showScreen(backdrop2, text, 173);
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        if (pendingAction != 0) {
                            endChallenge();
                            loadScreen(8, 16, 3, true, true);
                            finishGame(14);
                            break;
                        }
                        challengeMoney = 0;
                        lastAnswerIndex = 0;
                        setMode2(2049);
                    }
                    break;
                case 2057:
                    // State 2057 closes a round of challenges. After the last row challengeIndex
                    // returns to 0 and is saved, five texts follow and play goes to 1035;
                    // otherwise the next row starts at 2049.
                    if (isExpired(0, 0L)) {
                        setSecondaryScore(1029);
                        setThirdScore(4);
                        setFourthScore(1);
                        menuItems = new String[]{getMenuText(60), getMenuText(73)};
                        cursorRow = 0;
                        cursorColumn = 0;
                        String text = getMenuText(4128838);
                        text = replaceFirst(text, "ROUNDNUM", "" + (challengeRound + 1));
                        showScreen(backdrop2, text, 45);
                        advanceStep();
                    } else if (isExpired(1, 0L)) {
                        advanceStep();
                    } else if (isExpired(2, 0L)) {
                        if (challengeIndex == 8) {
                            challengeIndex = 0;
                            saveData(6);
                            advanceStep();
                        } else {
                            setMode2(2049);
                        }
                    } else if (isExpired(3, 0L)) {
                        String text = getMenuText(4128892);
                        showScreen(backdrop2, text, 45);
                        advanceStep();
                    } else if (isExpired(4, 0L)) {
                        String text = getMenuText(4128893);
                        showScreen(backdrop2, text, 45);
                        advanceStep();
                    } else if (isExpired(5, 0L)) {
                        String text = getMenuText(4128894);
                        showScreen(backdrop2, text, 45);
                        advanceStep();
                    } else if (isExpired(6, 0L)) {
                        String text = getMenuText(4128895);
                        showScreen(backdrop2, text, 45);
                        advanceStep();
                    } else if (isExpired(7, 0L)) {
                        String text = getMenuText(4128896);
                        showScreen(backdrop2, text, 45);
                        advanceStep();
                    } else if (isExpired(8, 0L)) {
                        setMode2(1035);
                    }
                    break;
                default:
                    break;
            }

            // The upkeep below runs after every case, default included, once the key check at the
            // top has let the frame through.
            updateMenuState();
            hideSprites();
            if (iconSprite != null) {
                hudLayer.update(iconSprite, false);
            }

            // updateTimer runs only while coins is not 0.
            if (coins != 0) {
                updateTimer();
            }

            // answerTimer counts frames only once something has made it non-zero; the cases in
            // this method only set it to 0.
            if (answerTimer != 0) {
                ++answerTimer;
            }

        }
    }

}
