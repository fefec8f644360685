import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {

    public static long frameTime;
    public static int frameCount2;
    public static int pendingAction;
    public static int hintCount;
    public static String[] labelTexts = new String[16];
    public static boolean soundOn;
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
    public static short[] phraseCols;
    public static short[] phraseRows;
    public static short[] phraseKeys;
    public static int currentSpriteId;
    public static int creditsX;
    public static int awardCount;
    public static short[] phraseSpeeds;
    public static int currentPage;
    public static int[] usedBits;
    public static int[][] difficultyWeights;
    public static final int[] colorTable1;
    public static final int[] colorTable2;
    /** Position within the current group. */
    public static int pickIndex;
    /** Phrase indices per bucket. */
    public static int[] optionalItems;
    /** Phrase id ranges per difficulty: [min, max]. */
    public static int[][] difficultyRanges;
    public static int difficulty;
    public static int groupSize;
    public static int groupOffset;
    public static boolean recordChanged;
    /** Per-difficulty pick index (resume). */
    public static int[] groupPositions;

    public static int lastKey;
    public static int bestLevelIndex;
    public static int bestLevelOffset;
    public static int flags;
    public static boolean paused;
    /** Resource index: [file][entry*2] = byte offset, [entry*2+1] = byte size. */
    public static int[][] resourceIndex;
    public static byte[] readBuffer;
    public static int readCount;
    public static InputStream resourceStream;
    public static int currentResourceId;
    public static int streamPos;
    public static int resourceBase;
    public static boolean musicEnabled;
    public static boolean sfxEnabled;
    /** Music player. */
    public static Player audioPlayer;
    /** SFX player. */
    public static Player sfxPlayer;
    public static int musicTrack;
    public static long musicPosition;
    /** Music file paths by track. */
    public static String[] musicFiles;
    /** SFX file paths by sound id. */
    public static String[] sfxFiles;
    public static int[] pressedKeys;
    public static byte fileVersion;
    public static String[][] textTable;

    private static void fillClipRect(Graphics g, int argb, int x, int y, int w, int h) {
        // Skips the fill when the rectangle lies fully left of the screen or starts past x = 175.
        // Vertical overflow is left to the Graphics clip.
        if (x + w < 0 || x > 175) return;
        int c = g.getColor();
        g.setColor(argb);
        g.fillRect(x, y, w, h);
        g.setColor(c);
    }

    private static void drawHLine(Graphics g, int x1, int x2, int y) {
        g.setColor(382968);
        g.drawLine(x1, y, x2, y);
    }

    private static void fillGradientV(Graphics g, int y1, int y2, int c1t, int c2b) {
        int r1 = c1t & 0xFF0000;
        // Green and blue are shifted up to bit 16, like red, so all three channels share one 16.16
        // fixed-point layout.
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
            int color = (cr >> 16) << 16 | (cg >> 16) << 8 | (cb >> 16);
            g.setColor(color);
            g.fillRect(x, y1, 2, y2 - y1 + 1);
            cr += sr; cg += sg; cb += sb;
        }
    }

    private static void fillGradientRect(Graphics g, int rx, int ry, int pw, int ph, int c1, int c2) {
        if (pw <= 0 || ph <= 0) return;
        int r1 = c1 & 0xFF0000;
        int g1 = (c1 & 0xFF00) << 8;
        int b1 = (c1 & 0xFF) << 16;
        int r2 = c2 & 0xFF0000;
        int g2 = (c2 & 0xFF00) << 8;
        int b2 = (c2 & 0xFF) << 16;
        int dr = r2 - r1, dg = g2 - g1, db = b2 - b1;
        // Same fixed-point scheme as fillGradientV, but it spreads the change over ph rows and
        // paints 2px bands, so ph must be above zero, which the guard above ensures.
        int sr = (dr / ph) << 1, sg = (dg / ph) << 1, sb = (db / ph) << 1;
        int cr = r1, cg = g1, cb = b1;
        for (int row = 0; row < ph; row += 2) {
            g.setColor((cr >> 16) << 16 | (cg >> 16) << 8 | (cb >> 16));
            g.fillRect(rx, ry + row, pw, 2);
            cr += sr; cg += sg; cb += sb;
        }
    }

    private static void drawHighlight(Graphics g) {
        setActiveScreen(0);
        setBoldFlag(0);
        drawStringById(g, 81, 40, 205, 32);
    }

    private static void initShuffle(boolean p0) {
        pickIndex = 0;
        recordChanged = p0;
        clearUsedBits();
        if (!p0) {
            // Integer division drops any remainder, so up to 4 awards are left out of the groups.
            groupSize = awardCount / 5;
            groupOffset = 0;
            // Reset all bucket pick indices to 0
            for (int i = 0; i < 5; i++) groupPositions[i] = 0;
            optionalItems = new int[groupSize * 5];
            // For each difficulty bucket
            for (int i = 0; i < 5; i++) {
                lastKey = -1;
                int j = 0;
                while (j < groupSize) {
                    int check = 0;
                    int r;
                    int key;
                    while (true) {
                        // Decide which bucket based on the difficulty's weights
                        int roll = randomRange(0, 100);
                        int bucket = 0;
                        // Weights are percentages. A roll up to w0 picks range 0, a roll up to w0
                        // + w1 picks range 1, and anything higher picks range 2.
                        if (roll > (difficultyWeights[i][0] + difficultyWeights[i][1])) {
                            bucket = 2;
                        } else if (roll > difficultyWeights[i][0]) {
                            bucket = 1;
                        }
                        // Pick random phrase within bucket range
                        r = randomRange(difficultyRanges[bucket][0],
                                difficultyRanges[bucket][1]);
                        if (isUsed(r)) {
                            continue;
                        }
                        key = phraseKeys[r];
                        // Key 0 never counts as a repeat, so phrases with no key can follow each
                        // other freely.
                        boolean repeated = key != 0 && key == lastKey;
                        if (repeated) {
                            check++;
                        }
                        // Retry a repeated key at most 10 times
                        if (!repeated || check > 10) {
                            break;
                        }
                    }
                    lastKey = key;
                    markUsed(r, true);
                    // Store phrase index
                    optionalItems[i * groupSize + j] = r;
                    j++;
                }
            }
        }
    }

    private static void setDifficulty(int p0, boolean p1) {
        if (p1) {
            // When p1 is set, p0 is a level number that maps to difficulty 0 (up to 2), 1 (3 to 8)
            // or 2 (above 8).
            if (p0 <= 2) difficulty = 0;
            else if (p0 <= 8) difficulty = 1;
            else difficulty = 2;
        } else {
            difficulty = p0;
            groupSize = awardCount / 5;
            groupOffset = groupSize * p0;
            if (optionalItems == null) {
                initShuffle(false);
            } else {
                // Resumes where this difficulty's group was left, as saved by nextRandomIndex.
                pickIndex = groupPositions[p0];
            }
        }
    }

    private static void shuffleGroup(int bucket) {
        int base = bucket * groupSize;
        int[] weights = new int[groupSize];
        for (int i = 0; i < groupSize; i++) {
            weights[i] = randomRange(0, 10000);
        }
        // Bubble sort by weight, swapping phrase indices
        boolean wentToRollback = false;
        do {
            wentToRollback = false;
            for (int i = 0; i < groupSize - 1; i++) {
                if (weights[i] > weights[i + 1]) {
                    int swapIdx = base + i;
                    optionalItems[swapIdx] ^= optionalItems[swapIdx + 1];
                    optionalItems[swapIdx + 1] ^= optionalItems[swapIdx];
                    optionalItems[swapIdx] ^= optionalItems[swapIdx + 1];
                    weights[i] ^= weights[i+1];
                    weights[i+1] ^= weights[i];
                    weights[i] ^= weights[i+1];
                    wentToRollback = true;
                    break;
                }
            }
        } while (wentToRollback);
        System.gc();
    }

    private static void clearUsedBits() {
        // 10 words of 32 bits each cover phrase ids 0 to 319. Higher ids would index past
        // usedBits.
        for (int i = 0; i < 10; i++) usedBits[i] = 0;
    }

    private static void markUsed(int phraseIdx, boolean flag) {
        // For example, id 70 maps to word 2, bit 6.
        int wordIdx = phraseIdx / 32;
        int bitIdx = phraseIdx % 32;
        if (flag) {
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

    private static int nextRandomIndex() {
        int result;
        if (recordChanged) {
            // Find next unused phrase in current difficulty range, avoiding the previous key
            int check = 0;
            int r;
            int key;
            while (true) {
                r = randomRange(difficultyRanges[difficulty][0],
                        difficultyRanges[difficulty][1]);
                if (isUsed(r)) continue;
                key = phraseKeys[r];
                boolean repeated = key != 0 && key == lastKey;
                if (repeated) {
                    check++;
                }
                // Retry a repeated key at most 10 times
                if (!repeated || check > 10) {
                    break;
                }
            }
            lastKey = key;
            markUsed(r, true);
            // Reset if all phrases in range are used
            int rangeStart = difficultyRanges[difficulty][0];
            int rangeEnd = difficultyRanges[difficulty][1];
            int usedCount = 0;
            for (int i = rangeStart; i <= rangeEnd; i++) {
                if (isUsed(i)) usedCount++;
            }
            // The range is inclusive, so it holds rangeEnd - rangeStart + 1 ids. The bits are
            // cleared once all but at most one are used, which keeps the pick loop above from
            // running out of candidates.
            if (usedCount >= rangeEnd - rangeStart) {
                // This clears the used bits for every range, not just the current one.
                clearUsedBits();
            }
            result = r;
        } else {
            // The group is consumed in order. When it runs out, it is reshuffled and restarts at
            // position 0.
            result = optionalItems[groupOffset + pickIndex];
            pickIndex++;
            if (pickIndex == groupSize) {
                shuffleGroup(difficulty);
                pickIndex = 0;
            }
            // Saved so that setDifficulty can resume this difficulty later.
            groupPositions[difficulty] = pickIndex;
        }
        return result;
    }

    /**
     * Loads the sprite sheet and string tables of the given phrase
     * and returns the id of its text.
     */
    private static int loadPhrase(int p0) {
        System.out.println("LoadPhrase ID: " + p0);
        clearSpriteCache();
        clearPhraseSprite();
        collectGarbage();
        int i2 = phraseRows[p0] & 0xFFFF;
        int i3 = phraseCols[p0] & 0xFFFF;
        int i4 = phraseSpeeds[p0] & 0xFFFF;
        int i5 = spriteIds[p0];
        System.out.println("spriteID: " + i5);
        creditsSprite = null;
        switch (i5) {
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
        currentSpriteId = i5;
        creditsX = i2;
        creditsText.setIndex(i3);
        // Strings are paged in blocks of 10. Page p uses string tables 3 + p and 33 + p, and a
        // table pair is only reloaded when the page changes.
        int i8 = i4 / 10;
        if (i8 != currentPage) {
            // -1 means no page is loaded yet, so there is nothing to free.
            if (currentPage != -1) {
                clearStringTable(3 + currentPage);
                clearStringTable(33 + currentPage);
            }
            currentPage = i8;
            int i9 = colorTable1[i8];
            int i10 = colorTable2[i8];
            parseStringTable(i9, 3 + currentPage);
            parseStringTable(i10, 33 + currentPage);
        }
        // Packs the table id in the high 16 bits and the entry in the low bits. For example, i4 =
        // 27 gives page 2, bestLevelIndex = (5 << 16) | 7 and bestLevelOffset = (35 << 16) | 28,
        // since the second table holds 4 entries per phrase.
        bestLevelIndex = (i8 + 3) << 16 | i4 % 10;
        bestLevelOffset = (i8 + 33) << 16 | (i4 % 10) * 4;
        collectGarbage();
        return bestLevelIndex;
    }

    private static String getPhraseCode() {
        return getMenuText(bestLevelIndex);
    }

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
            // The upper bound is excluded here, while the pickers pass both bounds to randomRange.
            if (index >= difficultyRanges[i][0] && index < difficultyRanges[i][1])
                return i;
        }
        // Ids outside every range end in this exception, not a default difficulty.
        throw new RuntimeException("Could not determine CP difficulty");
    }

    private static int getLengthTier(String p0) {
        if (p0.length() > 16) return 2;
        if (p0.length() > 9) return 1;
        return 0;
    }

    private static void setFlag(int p0) {
        flags = flags | p0;
    }

    private static void clearFlag(int p0) {
        flags = flags & ~p0;
    }

    private static boolean alwaysTrue() {
        return true;
    }

    private static void loadIndexTable() {
        try {
            InputStream is = "".getClass().getResourceAsStream("/i");
            int _count;
            resourceIndex = new int[_count = readInt(is)][];
            for (int _i = 0; _i < _count; _i++) {
                int _n = readInt(is);
                resourceIndex[_i] = new int[_n * 2];
                for (int _j = 0; _j < _n; _j++) {
                    resourceIndex[_i][_j * 2] = readInt(is);
                    resourceIndex[_i][_j * 2 + 1] = readInt(is);
                }
            }
            is.close();
        } catch (IOException e) {
            logException(e);
        }
    }

    private static int seekResource(int p0) {
        int i6 = 0;
        try {
            boolean flag = false;
            // Bit 28 marks an entry index relative to resourceBase. The bit is stripped before the
            // file and entry are split.
            if ((p0 & 0x10000000) != 0) {
                flag = true;
                p0 &= 0xFFFFFFF;
            }
            // High bits select the resource file and the low 16 bits select the entry within its
            // index.
            int i7 = p0 >> 16;
            int i8 = p0 & 0xFFFF;
            if (flag) i8 += resourceBase;
            if (i7 != currentResourceId) {
                closeResource();
                openResource(i7);
            }
            int i9 = resourceIndex[i7][i8 << 1];
            i6 = resourceIndex[i7][(i8 << 1) + 1];
            // The stream can only skip forward, so seeking backward reopens the file from the
            // start.
            if (i9 < streamPos) {
                closeResource();
                openResource(i7);
            }
            // skip may move fewer bytes than asked, so it is repeated until the entry or the end.
            while (streamPos < i9) {
                long skipped = resourceStream.skip(i9 - streamPos);
                if (skipped <= 0) break;
                streamPos += (int) skipped;
            }
        } catch (IOException e) {
            logException(e);
        }
        return i6;
    }

    private static void readResource(int p0) {
        try {
            int i6 = seekResource(p0);
            // read may return fewer bytes than asked, so it is repeated until the entry or the end.
            int got = 0;
            while (got < i6) {
                int n = resourceStream.read(readBuffer, got, i6 - got);
                if (n < 0) break;
                got += n;
            }
            readCount = got;
            streamPos += got;
            // While paused, the file is closed after each read, so the next seek reopens it.
            if (paused) closeResource();
        } catch (IOException e) {
            logException(e);
        }
    }

    private static void closeResource() {
        try {
            if (resourceStream != null) {
                resourceStream.close();
                resourceStream = null;
                collectGarbage();
                // Resetting position and id forces the next seek to reopen the file.
                streamPos = 0;
                currentResourceId = -1;
            }
        } catch (IOException e) {
        }
    }

    private static void openResource(int p0) {
        resourceStream = "".getClass().getResourceAsStream(new StringBuffer().append("/").append(String.valueOf(p0)).toString());
        currentResourceId = p0;
    }

    private static int readInt(InputStream p0) throws IOException {
        // Reads 4 bytes in big-endian order.
        return (p0.read() << 24) | (p0.read() << 16) | (p0.read() << 8) | p0.read();
    }

    private static void resetResource() {
        closeResource();
        collectGarbage();
    }

    private static int readBigEndianInt(int p0) {
        // Big-endian int read from readBuffer at p0. It needs p0 + 3 to lie inside the buffer.
        return ((readBuffer[p0 + 3] & 255) | ((readBuffer[p0 + 2] & 255) << 8)
                | ((readBuffer[p0 + 1] & 255) << 16)) | ((readBuffer[p0] & 255) << 24);
    }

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

    private static void initSfxNames() {
        sfxFiles = new String[15];
        sfxFiles[0] = "/sfx_buzzer.mid";
        sfxFiles[4] = "/m_correct.mid";
    }

    private static boolean isMusicEnabled() {
        return musicEnabled;
    }

    private static void setMusicEnabled(boolean p0) {
        if (!p0) releaseSound();
        musicEnabled = p0;
    }

    public static void playMusic(int p0, boolean p1) {
        if (!musicEnabled) return;
        stopMusic();
        audioPlayer = createPlayer(musicFiles[p0]);
        if (p1) {
            System.out.println("setLoopCount");
            // Looping is approximated by a fixed count of 30 plays.
            audioPlayer.setLoopCount(30);
        }
        musicTrack = p0;
        startPlayer(audioPlayer);
    }

    public static void stopMusic() {
        musicPosition = 0L;
        if (audioPlayer != null) {
            closePlayer(audioPlayer);
            audioPlayer = null;
        }
    }

    private static boolean resumeMusic() {
        // Returns true when music is off, so callers see no failure.
        if (!musicEnabled) return true;
        if (musicTrack != -1) {
            try {
                if (audioPlayer == null) {
                    audioPlayer = createPlayer(musicFiles[musicTrack]);
                }
                try {
                    // If restoring the position fails, playback starts from wherever the player
                    // is.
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

    private static void pauseMusic() {
        if (audioPlayer != null) {
            try {
                // The position is stored so that resumeMusic can continue from the same point.
                musicPosition = audioPlayer.getMediaTime();
                audioPlayer.stop();
            } catch (MediaException e) {
                logException(e);
            }
        }
    }

    public static void playSfx(int p0) {
        // Sound effects are gated by the music setting, not sfxEnabled.
        if (!musicEnabled) return;
        // Only ids 0 to 14 fit sfxFiles. Empty slots give a null path, and createPlayer returns
        // null for them.
        if (p0 < 0 || p0 >= 15) return;
        stopSfx();
        sfxPlayer = createPlayer(sfxFiles[p0]);
        startPlayer(sfxPlayer);
    }

    public static void stopSfx() {
        closePlayer(sfxPlayer);
    }

    private static void releaseSound() {
        SoundSystem.cancelRequests();
        SoundSystem.clearRequests();
    }

    private static boolean isSfxEnabled() {
        return sfxEnabled;
    }

    private static void setSfxEnabled(boolean p0) {
        sfxEnabled = false;
    }

    private static Player createPlayer(String path) {
        if (path == null) return null;
        Player p = null;
        InputStream is = null;
        try {
            is = "".getClass().getResourceAsStream(path);
            if (is == null) return null;
            // The MIME type comes from the file extension and defaults to MIDI.
            String mime = path.endsWith("wav") ? "audio/x-wav" : path.endsWith("amr") ? "audio/amr" : "audio/midi";
            p = Manager.createPlayer(is, mime);
            try {
                // A failure to realize or prefetch is logged, and the player is still returned.
                p.realize();
                p.prefetch();
            } catch (Exception e) {
                logException(e);
            }
        } catch (Exception e) {
            logException(e);
            return null;
        } finally {
            // The stream is closed once the player has been created and prefetched.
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

    private static void closePlayer(Player p) {
        if (p == null) return;
        try {
            // 400 is Player.STARTED. A running player is stopped before it is released.
            if (p.getState() == 400) {
                p.stop();
            }
        } catch (Exception e) {
            logException(e);
        }
        try {
            // 300 is Player.PREFETCHED. Deallocating frees the prefetched resources before close.
            if (p.getState() == 300) {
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
     * p1 holds [animation, frame, subframe, ended flag]. Each call moves one subframe forward and
     * rolls over into the next frame.
     */
    private static void advanceFrame(Sprite pSprite, byte[] p1, boolean pRepeat) {
        int i4 = p1[0] & 0xFF;
        int i5 = p1[1] & 0xFF;
        int i6 = p1[2] & 0xFF;
        i6++;
        int i7 = pSprite.getFrameCount(i4);
        int i8 = pSprite.getSubFrameCount(i4, i5);
        p1[3] = 0;
        if (i6 >= i8) {
            i6 = 0;
            i5++;
            if (i5 >= i7) {
                // A repeating animation wraps to frame 0. Otherwise it stays on its last frame.
                // Either way the ended flag in p1[3] is set to 1.
                if (pRepeat) {
                    i5 = 0;
                } else {
                    i5--;
                }
                p1[3] = 1;
            }
        }
        p1[0] = (byte) i4;
        p1[1] = (byte) i5;
        p1[2] = (byte) i6;
    }

    private static void drawFrame(Graphics pG, Sprite pSprite, byte[] p2, int pX, int pY, int pTransform) {
        int i6 = p2[0] & 0xFF;
        int i7 = p2[1] & 0xFF;
        pSprite.draw(pG, i6, i7, pX, pY, pTransform);
    }

    private static void enterState(int p0) {
        // Sets the low 10 flag bits before switching state.
        flags |= 1023;
        // A negative fileVersion means there is no pending entry in pressedKeys to run.
        if (fileVersion >= 0) {
            runState(pressedKeys[fileVersion], 2);
        }
        fileVersion = -1;
        pushState(p0);
    }
}
