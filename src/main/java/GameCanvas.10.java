/*
 * Holds the game's shared static state for a phone canvas and the helpers that work on it. It
 * draws clipped and gradient fills, picks phrases without repeats and loads each phrase's sprite
 * sheet and text pages. It reads packed resources through an index table and drives music and
 * effect players. It also steps sprite animations and switches states. loadIndexTable has to fill
 * resourceIndex before any resource read. In group mode initShuffle or setDifficulty has to build
 * optionalItems before nextRandomIndex reads it. All fields are static, so every method reads and
 * writes the same game state.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Every field is static, so all instances share one game state.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener {

    public static long frameTime;
    public static int frameCount2;
    public static int pendingAction;
    public static int hintCount;
    public static String[] labelTexts = new String[16];
    public static boolean introDone;
    public static int cursorY;
    public static Animation nameEntry;
    public static Animation awardList;
    public static int[] phraseScores;
    public static int[] bestScores;
    public static int[] phraseFlags;
    public static Canvas canvas;
    public static long startTime;
    public static Graphics screenGraphics;
    public static String line1;
    public static String currentText;
    public static Sprite gridSprite;
    public static Sprite backgroundSprite;
    public static Sprite buttonSprite2;
    public static Sprite arrowSprite3;
    public static Sprite backButton;
    public static Sprite aboutScreen;
    public static int boardLeft;
    public static int boardTop;
    public static int boardWidth;
    public static int boardHeight;
    public static int cellSize;
    public static int keyMaskD;
    public static int colCount;
    public static int bestMoves;
    public static int fontSize;
    public static Tile[][] boardGrid;
    public static int roundEarnings;
    public static int currentLevelId;
    public static int movesMade;
    public static int animFrame;
    public static int bgOffset;
    public static int bestScore;
    public static int screenState;
    public static int hintLevel;
    public static int answerTimer;
    public static int gameState;
    public static Sprite creditsSprite;
    public static Animation creditsText;
    /** Sprite id of each phrase. */
    public static int[] spriteIds;
    /**
     * loadPhrase reads this as an unsigned 16-bit animation index for creditsText.
     */
    public static short[] phraseCols;
    /**
     * loadPhrase reads this as an unsigned 16-bit value and stores it in creditsX.
     */
    public static short[] phraseRows;
    /**
     * A nonzero key equal to lastKey counts as a repeat when picking phrases. Key 0 never counts
     * as one.
     */
    public static short[] phraseKeys;
    /**
     * Set to -1 by releasePhrase when no phrase sprite is held.
     */
    public static int currentSpriteId;
    public static int creditsX;
    public static int phraseCount;
    /**
     * loadPhrase reads this as an unsigned 16-bit text index: index / 10 picks the page and index
     * % 10 the entry.
     */
    public static short[] phraseSpeeds;
    /**
     * Text page whose two string tables are loaded, or -1 when none is.
     */
    public static int currentPage;
    /**
     * Bit set of used phrases: phrase p lives in bit p % 32 of word p / 32. clearUsedBits clears
     * 10 words, which covers phrases 0 to 319.
     */
    public static int[] usedBits;
    /**
     * Row i holds two thresholds for group i. For example, with weights 50 and 30, a roll up to 50
     * picks bucket 0, a roll from 51 to 80 picks bucket 1, and a higher roll picks bucket 2.
     */
    public static int[][] difficultyWeights;
    /**
     * Indexed by text page. The table is parsed into string table slot 3 + page.
     */
    public static final int[] phraseTableIds;
    /**
     * Indexed by text page. The table is parsed into slot 33 + page and holds 4 entries per
     * phrase.
     */
    public static final int[] wrongAnswerTableIds;
    /** Position within the current group. */
    public static int pickIndex;
    /** Phrase indices per bucket. */
    public static int[] optionalItems;
    /** Phrase id ranges per difficulty: [min, max]. */
    public static int[][] difficultyRanges;
    public static int difficulty;
    /**
     * Phrases per group: phraseCount / 5.
     */
    public static int groupSize;
    /**
     * Start of the current difficulty's group in optionalItems, groupSize * difficulty.
     */
    public static int groupOffset;
    /**
     * True when nextRandomIndex draws from a difficulty range instead of the prebuilt groups.
     */
    public static boolean randomMode;
    /** Per-difficulty pick index (resume). */
    public static int[] groupPositions;

    /**
     * Key of the last phrase picked. Set to -1 at the start of each group so the first pick is
     * never counted as a repeat.
     */
    public static int lastKey;
    /**
     * Packed string id of the current phrase's text: table id << 16 | entry.
     */
    public static int bestLevelIndex;
    /**
     * Packed string id of the first of the current phrase's 4 entries in its second table.
     */
    public static int bestLevelOffset;
    public static int flags;
    public static boolean paused;
    /** Resource index: [file][entry*2] = byte offset, [entry*2+1] = byte size. */
    public static int[][] resourceIndex;
    /**
     * Every read fills this buffer from index 0, so it must hold the largest entry read.
     */
    public static byte[] readBuffer;
    public static int readCount;
    public static InputStream resourceStream;
    /**
     * File whose stream is open, or -1 after closeResource.
     */
    public static int currentResourceId;
    /**
     * Bytes consumed from the open stream. Seeks can only move this forward.
     */
    public static int streamPos;
    /**
     * Added to the entry number of ids that have bit 28 set.
     */
    public static int resourceBase;
    public static boolean musicEnabled;
    public static boolean sfxEnabled;
    /** Music player. */
    public static Player audioPlayer;
    /** SFX player. */
    public static Player sfxPlayer;
    /**
     * Track that resumeMusic restarts. -1 means none.
     */
    public static int musicTrack;
    /**
     * Media time saved by pauseMusic. stopMusic sets it back to 0.
     */
    public static long musicPosition;
    /** Music file paths by track. */
    public static String[] musicFiles;
    /** SFX file paths by sound id. */
    public static String[] sfxFiles;
    public static int[] stateStack;
    /**
     * Index of the top entry in stateStack. A negative value means the stack is empty.
     */
    public static byte stateTop;
    public static String[][] textTable;

    /**
     * Skips rectangles that lie wholly left of x = 0 or start past x = 175, so only a
     * 176-pixel-wide strip is drawn. There is no vertical test. The caller's colour is restored
     * afterwards.
     */
    private static void fillClipRect(Graphics g, int argb, int x, int y, int w, int h) {
        if (x + w < 0 || x > 175) return;
        int c = g.getColor();
        g.setColor(argb);
        g.fillRect(x, y, w, h);
        g.setColor(c);
    }

    /**
     * Leaves the line colour set on g for later draws.
     */
    private static void drawHLine(Graphics g, int x1, int x2, int y) {
        g.setColor(382968);
        g.drawLine(x1, y, x2, y);
    }

    /**
     * Blends c1t into c2b from left to right across 176 pixels, in 88 columns 2 pixels wide that
     * span rows y1 to y2. Each channel is moved into bits 16 to 23 so it can be stepped in 16.16
     * fixed point. The step per pixel is doubled because each column covers two. For example, red
     * going from 0 to 0xFF gives a step of 189904, so the last column has red 16521648 >> 16 =
     * 252, since the division truncates.
     */
    private static void fillGradientV(Graphics g, int y1, int y2, int c1t, int c2b) {
        int r1 = c1t & 0xFF0000;
        int g1 = (c1t & 0xFF00) << 8;
        int b1 = (c1t & 0xFF) << 16;
        int r2 = c2b & 0xFF0000;
        int g2 = (c2b & 0xFF00) << 8;
        int b2 = (c2b & 0xFF) << 16;
        int dr = r2 - r1, dg = g2 - g1, db = b2 - b1;
        int sr = (dr / 176) << 1, sg = (dg / 176) << 1, sb = (db / 176) << 1;
        int cr = r1, cg = g1, cb = b1;
        // Fills 2px wide columns stepping 2
        for (int x = 0; x < 176; x += 2) {
            // Keeps only the integer part of each channel and packs it back into RGB.
            int color = (cr >> 16) << 16 | (cg >> 16) << 8 | (cb >> 16);
            g.setColor(color);
            g.fillRect(x, y1, 2, y2 - y1 + 1);
            cr += sr; cg += sg; cb += sb;
        }
    }

    /**
     * Blends c1 into c2 from top to bottom in strips 2 pixels tall, stepping twice the per-row
     * delta per strip. With ph = 10, five strips are drawn. A width or height of zero or less
     * draws nothing.
     */
    private static void fillGradientRect(Graphics g, int rx, int ry, int pw, int ph, int c1, int c2) {
        if (pw <= 0 || ph <= 0) return;
        int r1 = c1 & 0xFF0000;
        int g1 = (c1 & 0xFF00) << 8;
        int b1 = (c1 & 0xFF) << 16;
        int r2 = c2 & 0xFF0000;
        int g2 = (c2 & 0xFF00) << 8;
        int b2 = (c2 & 0xFF) << 16;
        int dr = r2 - r1, dg = g2 - g1, db = b2 - b1;
        int sr = (dr / ph) << 1, sg = (dg / ph) << 1, sb = (db / ph) << 1;
        int cr = r1, cg = g1, cb = b1;
        for (int row = 0; row < ph; row += 2) {
            g.setColor((cr >> 16) << 16 | (cg >> 16) << 8 | (cb >> 16));
            g.fillRect(rx, ry + row, pw, 2);
            cr += sr; cg += sg; cb += sb;
        }
    }

    /**
     * Sets screen and bold state to 0 before drawing string 81 at (40, 205).
     */
    private static void drawHighlight(Graphics g) {
        setActiveScreen(0);
        setBoldFlag(0);
        drawStringById(g, 81, 40, 205, 32);
    }

    /**
     * In random mode it only resets the pick index and the used bits. Otherwise it builds five
     * groups of groupSize phrases in optionalItems. Group i draws each phrase from bucket 0, 1 or
     * 2 of difficultyRanges, chosen by difficultyWeights[i]. The used bits are shared by all
     * groups, so no phrase appears twice. The buckets must together hold at least groupSize * 5
     * phrases, since a used phrase is redrawn until an unused one turns up.
     */
    private static void initShuffle(boolean randomPick) {
        pickIndex = 0;
        randomMode = randomPick;
        clearUsedBits();
        if (!randomPick) {
            // Integer division drops any remainder, so up to 4 phrases are left out of the groups.
            groupSize = phraseCount / 5;
            groupOffset = 0;
            // Reset all bucket pick indices to 0
            for (int i = 0; i < 5; i++) groupPositions[i] = 0;
            // Group i fills slots i * groupSize to i * groupSize + groupSize - 1.
            optionalItems = new int[groupSize * 5];
            // For each difficulty bucket
            for (int i = 0; i < 5; i++) {
                lastKey = -1;
                int j = 0;
                while (j < groupSize) {
                    int repeats = 0;
                    int phrase;
                    int key;
                    while (true) {
                        // Decide which bucket based on the difficulty's weights
                        int roll = randomRange(0, 100);
                        int bucket = 0;
                        if (roll > (difficultyWeights[i][0] + difficultyWeights[i][1])) {
                            bucket = 2;
                        } else if (roll > difficultyWeights[i][0]) {
                            bucket = 1;
                        }
                        // Pick random phrase within bucket range
                        phrase = randomRange(difficultyRanges[bucket][0],
                                difficultyRanges[bucket][1]);
                        // Used phrases are redrawn without counting toward the repeat limit.
                        if (isUsed(phrase)) {
                            continue;
                        }
                        key = phraseKeys[phrase];
                        boolean repeated = key != 0 && key == lastKey;
                        if (repeated) {
                            repeats++;
                        }
                        // Retry a repeated key at most 10 times
                        if (!repeated || repeats > 10) {
                            break;
                        }
                    }
                    // The key is stored even when the repeat limit forced a repeated key through.
                    lastKey = key;
                    markUsed(phrase, true);
                    // Store phrase index
                    optionalItems[i * groupSize + j] = phrase;
                    j++;
                }
            }
        }
    }

    /**
     * On the level path only difficulty changes: groupOffset and pickIndex keep their old values.
     * On the other path value must be 0 to 4. For example, value 2 with 103 phrases gives
     * groupSize 20 and groupOffset 40. The groups are built on first use, and a later call resumes
     * that difficulty's saved pick index.
     */
    private static void setDifficulty(int value, boolean isLevel) {
        if (isLevel) {
            // When isLevel is set, value is a level number that maps to difficulty 0 (up to 2),
            // 1 (3 to 8) or 2 (above 8).
            if (value <= 2) difficulty = 0;
            else if (value <= 8) difficulty = 1;
            else difficulty = 2;
        } else {
            difficulty = value;
            groupSize = phraseCount / 5;
            groupOffset = groupSize * value;
            if (optionalItems == null) {
                initShuffle(false);
            } else {
                pickIndex = groupPositions[value];
            }
        }
    }

    /**
     * Gives each phrase of the group a random weight and sorts by weight, moving the phrases along
     * with it. This leaves the group in random order. Each pass swaps the first out-of-order pair
     * it finds and restarts the scan, until a pass makes no swap. The XOR swaps work because the
     * two slots are always distinct.
     */
    private static void shuffleGroup(int bucket) {
        int base = bucket * groupSize;
        int[] weights = new int[groupSize];
        for (int i = 0; i < groupSize; i++) {
            weights[i] = randomRange(0, 10000);
        }
        // Bubble sort by weight, swapping phrase indices
        boolean swapped = false;
        do {
            swapped = false;
            for (int i = 0; i < groupSize - 1; i++) {
                if (weights[i] > weights[i + 1]) {
                    int swapIdx = base + i;
                    optionalItems[swapIdx] ^= optionalItems[swapIdx + 1];
                    optionalItems[swapIdx + 1] ^= optionalItems[swapIdx];
                    optionalItems[swapIdx] ^= optionalItems[swapIdx + 1];
                    weights[i] ^= weights[i+1];
                    weights[i+1] ^= weights[i];
                    weights[i] ^= weights[i+1];
                    swapped = true;
                    break;
                }
            }
        } while (swapped);
        System.gc();
    }

    private static void clearUsedBits() {
        // usedBits must have at least 10 words.
        for (int i = 0; i < 10; i++) usedBits[i] = 0;
    }

    /**
     * For example, phrase 70 maps to word 2, bit 6.
     */
    private static void markUsed(int phraseIdx, boolean used) {
        int wordIdx = phraseIdx / 32;
        int bitIdx = phraseIdx % 32;
        if (used) {
            usedBits[wordIdx] |= (1 << bitIdx);
        } else {
            int mask = (1 << bitIdx);
            usedBits[wordIdx] = (usedBits[wordIdx] & ~mask);
        }
    }

    private static boolean isUsed(int phraseIdx) {
        int wordIdx = phraseIdx / 32;
        int bitIdx = phraseIdx % 32;
        return (usedBits[wordIdx] & (1 << bitIdx)) != 0;
    }

    /**
     * In random mode it draws an unused phrase from the current difficulty's range, avoiding the
     * previous key. In group mode it walks the current group in order, reshuffles the group after
     * its last phrase and wraps to the start. Either way the pick is returned as a phrase index.
     */
    private static int nextRandomIndex() {
        int result;
        if (randomMode) {
            // Find next unused phrase in current difficulty range, avoiding the previous key
            int repeats = 0;
            int phrase;
            int key;
            while (true) {
                phrase = randomRange(difficultyRanges[difficulty][0],
                        difficultyRanges[difficulty][1]);
                if (isUsed(phrase)) continue;
                key = phraseKeys[phrase];
                boolean repeated = key != 0 && key == lastKey;
                if (repeated) {
                    repeats++;
                }
                // Retry a repeated key at most 10 times
                if (!repeated || repeats > 10) {
                    break;
                }
            }
            lastKey = key;
            markUsed(phrase, true);
            // Reset if all phrases in range are used
            int rangeStart = difficultyRanges[difficulty][0];
            int rangeEnd = difficultyRanges[difficulty][1];
            int usedCount = 0;
            for (int i = rangeStart; i <= rangeEnd; i++) {
                if (isUsed(i)) usedCount++;
            }
            if (usedCount >= rangeEnd - rangeStart) {
                clearUsedBits();
            }
            result = phrase;
        } else {
            // Needs optionalItems built by initShuffle(false) or setDifficulty.
            result = optionalItems[groupOffset + pickIndex];
            pickIndex++;
            if (pickIndex == groupSize) {
                // shuffleGroup indexes by difficulty * groupSize, which equals groupOffset when
                // setDifficulty set both.
                shuffleGroup(difficulty);
                pickIndex = 0;
            }
            // Saved so setDifficulty can resume this difficulty at the same place.
            groupPositions[difficulty] = pickIndex;
        }
        return result;
    }

    /**
     * Loads the sprite sheet and string tables of the given phrase
     * and returns the id of its text.
     */
    private static int loadPhrase(int phrase) {
        System.out.println("LoadPhrase ID: " + phrase);
        // The previous phrase's images are dropped before the next sheet is loaded.
        clearSpriteCache();
        clearPhraseSprite();
        collectGarbage();
        int frame = phraseRows[phrase] & 0xFFFF;
        int animation = phraseCols[phrase] & 0xFFFF;
        int textIndex = phraseSpeeds[phrase] & 0xFFFF;
        int spriteId = spriteIds[phrase];
        System.out.println("spriteID: " + spriteId);
        creditsSprite = null;
        // A sprite id outside these cases leaves creditsSprite null, although currentSpriteId
        // still records the id.
        switch (spriteId) {
            case 393216:
                creditsSprite = loadResource("/phrases00.bsprite", 39727);
                break;
            case 393217:
                creditsSprite = loadResource("/phrases01.bsprite", 61921);
                break;
            case 393218:
                creditsSprite = loadResource("/phrases02.bsprite", 82621);
                break;
        }
        currentSpriteId = spriteId;
        creditsX = frame;
        creditsText.setIndex(animation);
        // Each page of text tables covers 10 phrases. Tables are reloaded only when the page
        // changes, and the old page's two tables are cleared first unless none were loaded.
        int page = textIndex / 10;
        if (page != currentPage) {
            if (currentPage != -1) {
                clearStringTable(3 + currentPage);
                clearStringTable(33 + currentPage);
            }
            currentPage = page;
            parseStringTable(phraseTableIds[page], 3 + currentPage);
            parseStringTable(wrongAnswerTableIds[page], 33 + currentPage);
        }
        // Packs the table id in the high 16 bits and the entry in the low bits. For example,
        // textIndex = 27 gives page 2, bestLevelIndex = (5 << 16) | 7 and bestLevelOffset =
        // (35 << 16) | 28, since the second table holds 4 entries per phrase.
        bestLevelIndex = (page + 3) << 16 | textIndex % 10;
        bestLevelOffset = (page + 33) << 16 | (textIndex % 10) * 4;
        collectGarbage();
        return bestLevelIndex;
    }

    /**
     * Looks up the text through bestLevelIndex, so it gives the phrase last passed to loadPhrase.
     */
    private static String getPhraseCode() {
        return getMenuText(bestLevelIndex);
    }

    /**
     * Setting currentPage to -1 makes the next loadPhrase parse its page without clearing
     * anything.
     */
    private static void releasePhrase() {
        if (currentSpriteId != -1) {
            creditsSprite = null;
            currentSpriteId = -1;
        }
        if (currentPage != -1) {
            clearStringTable(3 + currentPage);
            clearStringTable(33 + currentPage);
            currentPage = -1;
        }
        collectGarbage();
    }

    /**
     * Drops the phrase sprite's frame images to free memory.
     */
    private static void clearPhraseSprite() {
        if (creditsSprite != null) {
            creditsSprite.frameImages = null;
        }
    }

    /**
     * Returns the difficulty whose phrase id range holds the given id.
     */
    private static int getDifficultyOf(int index) {
        for (int i = 0; i < difficultyRanges.length; i++) {
            // Tests min <= id < max, and the first range that matches wins. An id outside every
            // range throws.
            if (index >= difficultyRanges[i][0] && index < difficultyRanges[i][1])
                return i;
        }
        throw new RuntimeException("Could not determine CP difficulty");
    }

    /**
     * For example, 9 characters give tier 0, 11 give tier 1 and 17 give tier 2.
     */
    private static int getLengthTier(String text) {
        if (text.length() > 16) return 2;
        if (text.length() > 9) return 1;
        return 0;
    }

    private static void setFlag(int mask) {
        flags = flags | mask;
    }

    private static void clearFlag(int mask) {
        flags = flags & ~mask;
    }

    private static boolean alwaysTrue() {
        return true;
    }

    /**
     * Reads resource "/i", which holds a big-endian file count and, for each file, an entry count
     * followed by one offset and size pair per entry. It must run before seekResource. An
     * IOException is logged and leaves the table partly filled.
     */
    private static void loadIndexTable() {
        try {
            InputStream is = "".getClass().getResourceAsStream("/i");
            int fileCount = readInt(is);
            resourceIndex = new int[fileCount][];
            for (int file = 0; file < fileCount; file++) {
                int entryCount = readInt(is);
                resourceIndex[file] = new int[entryCount * 2];
                for (int entry = 0; entry < entryCount; entry++) {
                    resourceIndex[file][entry * 2] = readInt(is);
                    resourceIndex[file][entry * 2 + 1] = readInt(is);
                }
            }
            is.close();
        } catch (IOException e) {
            logException(e);
        }
    }

    /**
     * Decodes the id: bit 28 marks the entry as relative to resourceBase, the high half gives the
     * file and the low 16 bits the entry. For example, 0x10020005 with resourceBase 3 means file
     * 2, entry 8. Switching files, or seeking back before streamPos, reopens the file from the
     * start. Returns the entry size, or 0 if an IOException comes before the size is read.
     */
    private static int seekResource(int id) {
        int size = 0;
        try {
            boolean relative = false;
            if ((id & 0x10000000) != 0) {
                relative = true;
                id &= 0xFFFFFFF;
            }
            int file = id >> 16;
            int entry = id & 0xFFFF;
            if (relative) entry += resourceBase;
            if (file != currentResourceId) {
                closeResource();
                openResource(file);
            }
            int offset = resourceIndex[file][entry << 1];
            size = resourceIndex[file][(entry << 1) + 1];
            if (offset < streamPos) {
                closeResource();
                openResource(file);
            }
            // skip may move fewer bytes than asked, so it is repeated until the entry or the end.
            while (streamPos < offset) {
                long skipped = resourceStream.skip(offset - streamPos);
                if (skipped <= 0) break;
                streamPos += (int) skipped;
            }
        } catch (IOException e) {
            logException(e);
        }
        return size;
    }

    /**
     * Reads the entry into readBuffer from index 0. readCount can be smaller than the entry size
     * if the stream ends first.
     */
    private static void readResource(int id) {
        try {
            int size = seekResource(id);
            // read may return fewer bytes than asked, so it is repeated until the entry or the end.
            int got = 0;
            while (got < size) {
                int n = resourceStream.read(readBuffer, got, size - got);
                if (n < 0) break;
                got += n;
            }
            readCount = got;
            streamPos += got;
            // While paused, no stream stays open between reads.
            if (paused) closeResource();
        } catch (IOException e) {
            logException(e);
        }
    }

    /**
     * Clearing streamPos and currentResourceId here makes the next seek reopen the file from the
     * start. Nothing happens when no stream is open.
     */
    private static void closeResource() {
        try {
            if (resourceStream != null) {
                resourceStream.close();
                resourceStream = null;
                collectGarbage();
                streamPos = 0;
                currentResourceId = -1;
            }
        } catch (IOException e) {
        }
    }

    /**
     * The resource name is the file number in decimal, such as "/2". streamPos is not reset here:
     * seekResource always calls closeResource first, and that zeroes it.
     */
    private static void openResource(int file) {
        resourceStream = "".getClass().getResourceAsStream("/" + file);
        currentResourceId = file;
    }

    /**
     * Assembles a big-endian int from four single-byte reads, high byte first.
     */
    private static int readInt(InputStream in) throws IOException {
        return (in.read() << 24) | (in.read() << 16) | (in.read() << 8) | in.read();
    }

    private static void resetResource() {
        closeResource();
        collectGarbage();
    }

    private static int readBigEndianInt(int offset) {
        // Big-endian int read from readBuffer at offset. It needs offset + 3 to lie inside the
        // buffer.
        return ((readBuffer[offset + 3] & 255) | ((readBuffer[offset + 2] & 255) << 8)
                | ((readBuffer[offset + 1] & 255) << 16)) | ((readBuffer[offset] & 255) << 24);
    }

    /**
     * Array index is the track number used by playMusic and resumeMusic.
     */
    private static void initMidiNames() {
        musicFiles = new String[7];
        musicFiles[0] = "/m_title.mid";
        musicFiles[1] = "/m_victory.mid";
        musicFiles[2] = "/m_gameover.mid";
        musicFiles[3] = "/sfx_random_squares.mid";
        musicFiles[4] = "/m_correct.mid";
        musicFiles[5] = "/m_wrong.mid";
        musicFiles[6] = "/m_intro.mid";
    }

    /**
     * Only sounds 0 and 4 have paths. Any other id gives a null path, so createPlayer returns null
     * and nothing plays.
     */
    private static void initSfxNames() {
        sfxFiles = new String[15];
        sfxFiles[0] = "/sfx_buzzer.mid";
        sfxFiles[4] = "/m_correct.mid";
    }

    private static boolean isMusicEnabled() {
        return musicEnabled;
    }

    /**
     * Disabling first calls releaseSound, then stores the flag.
     */
    private static void setMusicEnabled(boolean enabled) {
        if (!enabled) releaseSound();
        musicEnabled = enabled;
    }

    /**
     * Stops any current track before creating the new one. With loop set, the loop count is 30.
     * The track is recorded so resumeMusic can recreate it.
     */
    public static void playMusic(int track, boolean loop) {
        if (!musicEnabled) return;
        stopMusic();
        audioPlayer = createPlayer(musicFiles[track]);
        if (loop) {
            System.out.println("setLoopCount");
            audioPlayer.setLoopCount(30);
        }
        musicTrack = track;
        startPlayer(audioPlayer);
    }

    /**
     * Clears the saved position but keeps musicTrack, so resumeMusic restarts the track from the
     * beginning.
     */
    public static void stopMusic() {
        musicPosition = 0L;
        if (audioPlayer != null) {
            closePlayer(audioPlayer);
            audioPlayer = null;
        }
    }

    /**
     * Returns true when music is off, since there is nothing to resume. Returns false when no
     * track is set or starting fails. The player is recreated if stopMusic dropped it, and a
     * failure to seek is ignored so playback still starts.
     */
    private static boolean resumeMusic() {
        if (!musicEnabled) return true;
        if (musicTrack != -1) {
            try {
                if (audioPlayer == null) {
                    audioPlayer = createPlayer(musicFiles[musicTrack]);
                }
                try {
                    audioPlayer.setMediaTime(musicPosition);
                } catch (Exception e) {
                }
                audioPlayer.start();
                return true;
            } catch (MediaException e) {
                logException(e);
                return false;
            }
        }
        return false;
    }

    /**
     * Saves the position for resumeMusic and keeps the player.
     */
    private static void pauseMusic() {
        if (audioPlayer != null) {
            try {
                musicPosition = audioPlayer.getMediaTime();
                audioPlayer.stop();
            } catch (MediaException e) {
                logException(e);
            }
        }
    }

    /**
     * Gated by musicEnabled. Sound ids outside 0 to 14 match no slot in sfxFiles and are ignored.
     * Any effect already playing is closed first.
     */
    public static void playSfx(int sound) {
        if (!musicEnabled) return;
        if (sound < 0 || sound >= 15) return;
        stopSfx();
        sfxPlayer = createPlayer(sfxFiles[sound]);
        startPlayer(sfxPlayer);
    }

    /**
     * sfxPlayer keeps its reference until playSfx replaces it.
     */
    public static void stopSfx() {
        closePlayer(sfxPlayer);
    }

    private static void releaseSound() {
        WorkerThread.cancelRequests();
        WorkerThread.clearRequests();
    }

    private static boolean isSfxEnabled() {
        return sfxEnabled;
    }

    private static void setSfxEnabled(boolean enabled) {
        sfxEnabled = false;
    }

    /**
     * Picks the MIME type from the path ending: wav, amr, or MIDI for anything else. Returns null
     * for a null path, a missing resource or a failed creation. A failed realize or prefetch is
     * logged, and the player is still returned.
     */
    private static Player createPlayer(String path) {
        if (path == null) return null;
        Player p = null;
        InputStream is = null;
        try {
            is = "".getClass().getResourceAsStream(path);
            if (is == null) return null;
            String mime = path.endsWith("wav") ? "audio/x-wav" : path.endsWith("amr") ? "audio/amr" : "audio/midi";
            p = Manager.createPlayer(is, mime);
            try {
                p.realize();
                p.prefetch();
            } catch (Exception e) {
                logException(e);
            }
        } catch (Exception e) {
            logException(e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    logException(e);
                }
            }
        }
        return p;
    }

    private static void startPlayer(Player p) {
        if (p == null) return;
        try {
            p.start();
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Each step has its own try, so a failed stop or deallocate does not skip close.
     */
    private static void closePlayer(Player p) {
        if (p == null) return;
        try {
            // A running player is stopped before it is released.
            if (p.getState() == Player.STARTED) {
                p.stop();
            }
        } catch (Exception e) {
            logException(e);
        }
        try {
            // Deallocating frees the prefetched resources before close.
            if (p.getState() == Player.PREFETCHED) {
                p.deallocate();
            }
        } catch (Exception e) {
            logException(e);
        }
        try {
            p.close();
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * pState holds [animation, frame, subframe, ended flag]. Each call moves one subframe forward
     * and rolls over into the next frame.
     */
    private static void advanceFrame(Sprite pSprite, byte[] pState, boolean pRepeat) {
        // Bytes are masked with 0xFF, so each field ranges from 0 to 255.
        int anim = pState[0] & 0xFF;
        int frame = pState[1] & 0xFF;
        int subFrame = pState[2] & 0xFF;
        subFrame++;
        int frameCount = pSprite.getFrameCount(anim);
        int subFrameCount = pSprite.getSubFrameCount(anim, frame);
        // The ended flag is cleared on every call, so it is 1 only on the step that passes the
        // last frame. For example, with 3 frames of 2 subframes and no repeat, state (a, 2, 1)
        // becomes (a, 2, 0) with the flag set. It is set again each time the last frame runs out.
        pState[3] = 0;
        if (subFrame >= subFrameCount) {
            subFrame = 0;
            frame++;
            if (frame >= frameCount) {
                // A repeating animation wraps to frame 0. Otherwise it stays on its last frame.
                // Either way the ended flag in pState[3] is set to 1.
                if (pRepeat) {
                    frame = 0;
                } else {
                    frame--;
                }
                pState[3] = 1;
            }
        }
        pState[0] = (byte) anim;
        pState[1] = (byte) frame;
        pState[2] = (byte) subFrame;
    }

    /**
     * Draws the current animation and frame. The subframe in pState[2] is not used.
     */
    private static void drawFrame(Graphics pG, Sprite pSprite, byte[] pState, int pX, int pY, int pTransform) {
        int anim = pState[0] & 0xFF;
        int frame = pState[1] & 0xFF;
        pSprite.draw(pG, anim, frame, pX, pY, pTransform);
    }

    /**
     * Sets the low 10 bits of flags. If an entry is pending, the top one is run with argument 2.
     * stateTop then drops to -1 before the new state is pushed.
     */
    private static void enterState(int state) {
        flags |= 1023;
        // A negative stateTop means there is no pending entry in stateStack to run.
        if (stateTop >= 0) {
            runState(stateStack[stateTop], 2);
        }
        stateTop = -1;
        pushState(state);
    }
}
