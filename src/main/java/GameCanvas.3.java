import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
* The main game canvas. This is also the central game dispatcher, kept as a global static class.
*/
public final class GameCanvas extends Canvas implements Runnable, CommandListener {

    // ===========================================================================
    // Constants
    // ===========================================================================
    // Screen constants
    public static final int SCREEN_H = 206;

    //===========================================================================
    // Variables
    //===========================================================================
    public static long frameTime;
    public static int frameCount2;
    public static Sprite currentMenu;
    public static Animation history = new Animation(10);

    public static String[] awardNames;

    public static long displayTime;

    public static int level;
    public static Sprite activeSprite = null;
    public static int frameCounter;
    public static int menuIndex;

    public static int pendingAction;
    public static int selectedIndex2 = -1;
    public static int hintCount;
    public static Animation cursorRenderer;

    public static int activeIndex = -1;
    public static Sprite[] buttons = new Sprite[2];

    public static boolean cheatEnabled = false;
    public static int cheatProgress;
    public static long lastKeyTime;
    public static final int[] cheatKeys = { 64, 256, 4096, 16384 };
    public static final int[][] cheatSequences = {
        { 256, 256, 4096, 16384, 64 },
        { 256, 256, 4096, 16384, 16384 },
        { 256, 256, 4096, 16384, 4096 },
        { 256, 256, 4096, 4096, 4096 },
        { 64, 64, 256, 4096, 16384 } };

    public static int columns;
    public static String titleText;
    public static int titleIndex;
    public static String playerName;
    public static String opponentName;
    public static int selectedOption;
    public static String[] textLines;
    public static int recordCount;
    public static int cursorWidth;
    public static int menuX;
    public static int menuY;
    public static int menuWidth;
    public static int menuHeight;
    public static int boardLeft2;
    public static int boardTop2;
    public static int cursorX;
    public static int cursorY;
    public static int cursorCol;
    public static int cursorRow;

    public static short[] levelIndexes;
    public static byte[] packedData;
    public static int[] phraseScores;
    public static int[] bestScores;
    public static short[] digitBuffer;
    public static short[] phraseRight;
    public static short[] phraseTop;
    public static long[] phraseSeeds;
    public static int[] phraseFlags;
    public static int[] awardScores;
    public static boolean resumePending;

    public static GloftCP midlet;
    public static Canvas canvas;
    public static boolean gameStarted;
    public static boolean interrupted;
    public static boolean loopRunning;
    public static long currentTime;
    public static long deltaTime;
    public static long accumulatedTime;
    public static long elapsed;
    public static int pageCount;
    public static int counter;
    public static long elapsedMs;
    public static long lastTimestamp;
    public static long holdTime;
    public static boolean musicOn;
    public static int blinkPhase;
    public static Graphics screenGraphics;

    // Soft key labels
    public static String leftSoftkeyText;
    public static String rightSoftkeyText;
    public static boolean showIntro;
    public static Sprite leftCardSprite;
    public static Sprite rightCardSprite;
    public static Sprite overlaySprite;
    public static Sprite titleSprite;
    public static Sprite arrowSprite3;
    public static Sprite npcSprite;
    public static Sprite hintSprite;
    public static Sprite resultSprite;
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
    public static int introStep;
    public static int stepIndex;
    public static long stepTime;
    public static int gameMode;

    public static Tile[][] boardGrid;

    public static Tile[][] tilesB;

    public static Tile[][] boardCells;

    public static int animStep2;
    public static int activePlayer;
    public static String answerText;
    public static boolean answerRight;
    public static int statusFlags;
    public static int phraseTextId;
    public static int pendingLetter;

    public static Animation channelA;
    public static Animation channelB;
    public static Animation centerMenu;
    public static Animation cardSelector;
    public static Animation cardBar;
    public static Animation hudLayer;
    public static int lastAnswerIndex;
    public static int extraIndex;
    public static int bonusCount;
    public static int rankIndex;
    public static int timeTotal;
    public static int gridCursorX;
    public static int gridCursorY;
    public static int gridSelX;
    public static int gridSelY;
    public static int combo;
    public static int mistakeCount;
    public static int normalTimeLimit;
    public static int hardTimeLimit;
    public static boolean hardTimer;
    public static int playerTries;
    public static int npcTries;
    public static boolean answered;
    public static int[] playerScores;
    public static int hoverIndex;
    public static boolean hintAvailable;
    public static boolean skipAvailable;
    public static boolean passAvailable;
    public static boolean versusMode;
    public static final int[][] speedTable2;
    public static long levelStartTime;
    public static int npcTimer;
    public static int npcDelay;
    public static long npcTime;
    public static int bestScore;
    public static int wordsFound;
    public static int wordsTotal;
    public static int answerTimer;
    public static int freezeTime;
    public static int boardIndex;
    public static String hintText;
    public static int wordIndex;
    public static int pressedIndex;
    public static int letterCount;
    public static int highlightIndex;
    public static int blinkTimer;
    public static int[] optionFlags;
    public static boolean hintPending;
    public static boolean tipPending;
    public static boolean hudVisible;
    public static String allowedChars;

    // Key state bit masks
    public static int keysPressed;
    public static int keysHeld;
    public static int keysReleased;
    public static int lastKeyFlag;
    public static int keyRepeatFrames;
    public static int[] optionalItems;
    public static boolean npcAnswering;
    public static InputStream resourceStream;

    private static void stopAll() {
        WorkerThread.stopThread();
        stopLoop();
    }

    private static void resetRecordEntry() {
        playerName = "NAME";
        boardLeft2 = 0;
        boardTop2 = 0;
        cursorWidth = 0;
        bestScore = 0;
        boardIndex = 0;
        optionalItems = null;
        clearSlots(-1);
        logMessage("Saving record.");
        saveField(0, false);
        saveField(1, false);
        saveField(2, false);
        saveField(3, false);
        saveField(4, false);
        saveField(5, false);
        saveField(6, false);
        saveField(7, true);
    }

    // Clears one slot, or all five slots when slot is -1
    private static void clearSlots(int slot) {
        int first = slot;
        int last = slot;
        if (slot == -1) {
            first = 0;
            last = 4;
        }
        for (int i = first; i <= last; ++i) {
            levelIndexes[i] = -1;
            packedData[i] = 0;
            phraseScores[i] = 0;
            bestScores[i] = 0;
            digitBuffer[i] = 0;
            phraseRight[i] = 0;
            phraseTop[i] = 0;
            phraseSeeds[i] = 0L;
            phraseFlags[i] = 0;
            awardScores[i] = 0;
        }
    }

    private static int getRecordIndex() {
        return boardLeft2;
    }

    private static void setRecordIndex(int index) {
        boardLeft2 = index;
    }

    private static int getRecordSlot() {
        return boardTop2;
    }

    private static void setRecordSlot(int slot) {
        boardTop2 = slot;
    }

    private static int getRecordPage() {
        return cursorWidth;
    }

    private static void setRecordPage(int page) {
        cursorWidth = page;
    }

    private static void setSoftkeys(int leftId, int rightId) {
        String left = "";
        if (leftId != -1) {
            left = getMenuText(leftId);
        }
        String right = "";
        if (rightId != -1) {
            right = getMenuText(rightId);
        }
        if (leftSoftkeyText != left || rightSoftkeyText != right) {
            leftSoftkeyText = left;
            rightSoftkeyText = right;
        }
    }

    private static String getRoundLabel(int slot) {
        short round = levelIndexes[slot];
        if (round == 256) {
            return "ROUND 1";
        }
        if (round == 768) {
            return "ROUND 2";
        }
        if (round == 1024) {
            return "ROUND 3";
        }
        if (round == 1031) {
            return "COMPLETED";
        }
        return "";
    }

    private static void setCanvas(Canvas newCanvas) {
        canvas = newCanvas;
    }

    public static void startGame() {
        if (gameStarted) {
            return;
        }
        gameStarted = true;
        loopRunning = true;
        elapsedMs = System.currentTimeMillis();
        holdTime = System.currentTimeMillis();
        loadResources();
        Display.getDisplay(midlet).setCurrent(canvas);
        new Thread((Runnable) canvas).start();
    }

    public static void pauseGame() {
        interrupted = true;
        resumePending = false;
        stopSounds();
    }

    private static void requestPause() {
        pauseGame();
    }

    private static void markPending() {
        if (interrupted) {
            resumePending = true;
        }
    }

    // Main loop: repaints at most every 50 ms until stopped, then closes the MIDlet
    private static void runLoop() {
        while (loopRunning) {
            try {
                final long frameStart = System.currentTimeMillis();
                canvas.repaint();
                canvas.serviceRepaints();
                try {
                    Thread.sleep(Math.max(0L, 50L - (System.currentTimeMillis() - frameStart)));
                } catch (InterruptedException ex) {}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Display.getDisplay(GameCanvas.midlet).setCurrent(null);
        GameCanvas.midlet.destroyApp(true);
    }

    private static void paintFrame(Graphics graphics) {
        GameCanvas.currentTime = System.currentTimeMillis();
        GameCanvas.deltaTime = GameCanvas.currentTime - GameCanvas.holdTime;
        GameCanvas.holdTime = GameCanvas.currentTime;
        GameCanvas.accumulatedTime += GameCanvas.deltaTime;
        GameCanvas.screenGraphics = graphics;
        GameCanvas.screenGraphics.setClip(0, 0, 176, SCREEN_H);
        GameCanvas.keysHeld |= GameCanvas.keysPressed;
        elapsed = System.currentTimeMillis();
        GameCanvas.runState(GameCanvas.topState(), 1);
        GameCanvas.blinkPhase++;
        if (musicOn) {
            screenGraphics.setColor(0);
            screenGraphics.fillRect(130, 8, 36, 24);
            screenGraphics.setColor(16777215);
            screenGraphics.drawRect(130, 8, 36, 24);
            screenGraphics.setColor(65280);
            screenGraphics.drawString("" + counter, 134, 12, 0);
        }
        GameCanvas.keysHeld &= ~GameCanvas.keysReleased;
        GameCanvas.keysPressed = 0;
        GameCanvas.keysReleased = 0;
        ++GameCanvas.keyRepeatFrames;
        if (GameCanvas.keyRepeatFrames != 4 && GameCanvas.keyRepeatFrames > 4) {
            GameCanvas.lastKeyFlag = 0;
        }
        ++GameCanvas.pageCount;
        final long sinceLast = GameCanvas.currentTime - GameCanvas.elapsedMs;
        if (sinceLast > GameCanvas.lastTimestamp) {
            GameCanvas.counter = (int)(GameCanvas.pageCount * 10000 / sinceLast);
            GameCanvas.pageCount = 0;
            GameCanvas.elapsedMs = GameCanvas.currentTime;
        }
    }

    // Maps a device key code to its key bit flag
    private static int keyToFlag(final int keyCode) {
        int code = Math.abs(keyCode);
        switch (code) {
            case 1: {
                return 2;
            }
            case 2: {
                return 4;
            }
            case 3: {
                return 8;
            }
            case 4: {
                return 16;
            }
            case 5: {
                return 131072;
            }
            case 8: {
                return 1048576;
            }
            case 11: {
                return 2097152;
            }
            case 35: {
                return 32768;
            }
            case 42: {
                return 65536;
            }
            case 48: {
                return 32;
            }
            case 49: {
                return 64;
            }
            case 50: {
                return 128;
            }
            case 51: {
                return 256;
            }
            case 52: {
                return 512;
            }
            case 53: {
                return 1024;
            }
            case 54: {
                return 2048;
            }
            case 55: {
                return 4096;
            }
            case 56: {
                return 8192;
            }
            case 57: {
                return 16384;
            }
            case 202: {
                return 262144;
            }
            case 203: {
                return 524288;
            }
            default: {
                logMessage("Unknown key code:" + code);
                return 0;
            }
        }
    }

    private static void addKeyState(final int keyCode) {
        int flag;
        GameCanvas.lastKeyFlag = flag = keyToFlag(keyCode);
        GameCanvas.keyRepeatFrames = 0;
        GameCanvas.keysPressed |= flag;
    }

    private static void addPendingKey(final int keyCode) {
        GameCanvas.keysReleased |= keyToFlag(keyCode);
    }

    private static void stopLoop() {
        loopRunning = false;
    }

    private static void clearSelection() {
        arrowSprite3 = null;
        collectGarbage();
    }

    private static void initLevels() {
        GameCanvas.boardGrid = createCells(3, 2);
        GameCanvas.tilesB = createCells(3, 2);
        GameCanvas.boardCells = createCells(5, 5);
        initWordList();
        setStatusText("");
    }

    private static void applyLevelLayout(final int layout) {
        clearCells(GameCanvas.boardGrid);
        for (int i = 0; i < GameCanvas.boardGrid.length; ++i) {
            for (int j = 0; j < GameCanvas.boardGrid[i].length; ++j) {
               GameCanvas.boardGrid[i][j].count = GameCanvas.speedTable2[layout][j * GameCanvas.boardGrid.length + i];
            }
        }
    }

    private static boolean isTimerDone() {
        if ((GameCanvas.activePlayer == 0 && GameCanvas.channelA.isFinished()) || (GameCanvas.activePlayer == 1 && GameCanvas.channelB.isFinished())) {
            return true;
        }
        return false;
    }

    private static int getLevelOffset() {
        return phraseTextId;
    }

    private static String formatPlayerName(int player) {
        if (player == 0) {
            return "\u0001\u0005" + playerName + "\u0001\0";
        }
        return "\u0001\u0003" + opponentName + "\u0001\0";
    }

    private static void resetRound() {
        clearCells(boardGrid);
        clearCells(tilesB);
        resetLetterGrid(boardCells);
        hoverIndex = -1;
        pendingLetter = -1;
        answerRight = false;
        stepTime = 0L;
        gameMode = 0;
        lastAnswerIndex = 0;
        mistakeCount = 0;
        extraIndex = 0;
        rankIndex = 0;
        stepIndex = 0;
        channelA.repeat = 1;
        channelA.setAnimation(3);
        channelB.setAnimation(0);
        cardSelector.setAnimation(0);
        centerMenu.setAnimation(0);
        playerScores[0] = 0;
        playerScores[1] = 0;
        combo = 0;
        hardTimer = false;
        playerTries = 0;
        npcTries = 0;
        answered = false;
        hintAvailable = true;
        skipAvailable = true;
        passAvailable = true;
        bonusCount = 0;
        npcTimer = 0;
        npcDelay = 0;
        npcTime = 0L;
        highlightIndex = -1;
        pressedIndex = -1;
        blinkTimer = 0;
        hudLayer.setAnimation(4);
        activePlayer = 0;
        cardBar.setAnimation(-1);
        wordsFound = 0;
        wordsTotal = 0;
        answerTimer = 0;
        freezeTime = 0;
        wordIndex = 0;
        letterCount = 0;
        highlightIndex = -1;
        setPhase(1);
        resetControls();
        hudVisible = true;
        setHudMode(1);
        if (versusMode) {
            npcSprite = createSprite(327680, 15);
            setNpcVisible(true);
            if (boardIndex == 0 && showIntro) {
                setMode2(2048);
            } else {
                setMode2(2049);
            }
        } else {
            npcAnswering = false;
            setMode2(0);
            if (hasTimeLimit(getRecordSlot())) {
                levelStartTime = System.currentTimeMillis();
            }
        }
        hintText = getMenuText(82);
        keyMaskD = 0;
        boardLeft = 0;
        colCount = 0;
        boardTop = 0;
        bestMoves = 0;
        boardWidth = 0;
        fontSize = 0;
        boardHeight = 0;
        lastScore = 0;
        cellSize = 0;
    }

    private static Tile[][] createCells(int width, int height) {
        Tile[][] cells = new Tile[width][height];
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                cells[i][j] = new Tile();
            }
        }
        return cells;
    }

    private static void clearCells(Tile[][] cells) {
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                cells[i][j].reset();
            }
        }
        Tile.selection = null;
    }

    // Resets the grid and labels its cells 'A', 'B', ... column by column
    private static void resetLetterGrid(Tile[][] cells) {
        char letter = 'A';
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                cells[j][i].reset();
                cells[j][i].letter = letter;
                letter++;
            }
        }
        gridCursorY = 0;
        gridCursorX = 0;
        gridSelY = 0;
        gridSelX = 0;
        Tile.selection = null;
    }

    private static void setMode2(int mode) {
        disableFlags(1023);
        stepIndex = 0;
        gameMode = mode;
        stepTime = 0L;
        animStep2 = 0;
        switch (mode) {
            case 259:
                statusFlags = 0;
                return;
            case 261:
                enableFlags(1023);
                disableFlags(8);
                disableFlags(16);
                disableFlags(1);
                beginInput();
                return;
            case 263:
            case 514:
            case 774:
            case 1028:
            case 2052:
                showMessage("", 255);
                if (optionFlags[0] == 1) {
                    hintPending = false;
                }
                if (optionFlags[1] == 1) {
                    tipPending = false;
                    return;
                }
                break;
            case 265:
            case 517:
            case 775:
            case 1029:
            case 2054:
                answerRight = isAnswerCorrect();
                return;
            case 513:
            case 770:
            case 1025:
                return;
            case 2048:
            case 2049:
                resultSprite = null;
                titleSprite = null;
                leftCardSprite = null;
                rightCardSprite = null;
                hintSprite = null;
                introStep = 0;
                break;
            default:
                break;
        }
    }

    private static boolean isAnswerCorrect() {
        if (getAnswerText().equals(answerText)) {
            return true;
        }
        return false;
    }

    private static int countMarkedCells(Tile[][] cells) {
        int count = 0;
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                if (cells[i][j].isSelected()) {
                    count++;
                }
            }
        }
        return count;
    }

    private static boolean isStepElapsed(int step, long duration) {
        if (step == stepIndex && stepTime > duration && canAdvance()) {
            return true;
        }
        return false;
    }

    private static void nextStep() {
        stepIndex++;
        stepTime = 0L;
    }

    private static int getTimeLimit() {
        if (hardTimer) {
            return hardTimeLimit;
        }
        return normalTimeLimit;
    }

    private static int computeNpcAnswerTime() {
        int slotLevel = getRecordSlot();
        int length = textLength(getMenuText(phraseTextId));
        int answerTime = 40000 + 10000 * length - 5000 * slotLevel;
        logMessage("- NPC ---------------------------------------");
        logMessage("Level:" + slotLevel);
        logMessage("Len:" + length);
        logMessage("AnswerTime:" + answerTime);
        return answerTime;
    }

    private static void setTimers(final int time) {
        GameCanvas.rankIndex = time;
        GameCanvas.timeTotal = time;
    }

    // Counts the round timer down; switches to the given mode when it runs out
    private static boolean tickTimer(final int timeoutMode) {
        if (GameCanvas.answerTimer > 0) {
            return true;
        }
        GameCanvas.rankIndex = (int)(GameCanvas.rankIndex - GameCanvas.deltaTime);
        if (GameCanvas.rankIndex < 0) {
            setMode2(timeoutMode);
            return false;
        }
        return true;
    }

    private static void setMainScore(final int value) {
        GameCanvas.keyMaskD = value;
        GameCanvas.boardLeft = value;
    }

    private static void setSecondaryScore(final int value) {
        GameCanvas.fontSize = value;
        GameCanvas.boardHeight = value;
    }

    private static void setThirdScore(final int value) {
        GameCanvas.bestMoves = value;
        GameCanvas.boardWidth = value;
    }

    private static void setFourthScore(final int value) {
        GameCanvas.colCount = value;
        GameCanvas.boardTop = value;
    }

    private static void setFifthScore(final int value) {
        GameCanvas.lastScore = value;
        GameCanvas.cellSize = value;
    }

    // True when the text is empty or holds only spaces and allowed characters
    private static boolean isValidText(String text) {
        if (text.compareTo("") == 0) {
            return true;
        }
        boolean valid = true;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch != ' ' && allowedChars.indexOf(ch) == -1) {
                valid = false;
                break;
            }
        }
        return valid;
    }
}
