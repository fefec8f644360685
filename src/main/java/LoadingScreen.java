/*
 * Spreads resource loading over many frames while a progress bar is painted. startLoading sets the
 * shared static state: phase, target screenId, step count, backdrop and overlay flags, and an
 * optional wrapped message. runStep is then called repeatedly; each call does the work keyed by
 * phase, screenId and stepIndex, then advances stepIndex. Phase 0x10 hands its steps to loadStage,
 * which loads sprites, font packs and the phrase catalog in a fixed order whose stages depend on
 * each other. paint reads the same static state to draw the progress, the message and the overlay.
 */
import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends Screen {
    /**
     * Starts at -1 after startLoading, so the first runStep call does no work; runStep advances it
     * once per call and paint derives progress from it.
     */
    public static int stepIndex;
    /**
     * Number of working steps; runStep reports completion once stepIndex reaches stepCount + 1.
     */
    public static int stepCount;
    public static int phase;
    public static int screenId;
    /**
     * When set, paint clears the same 0x168 by 0x280 area passed to DisplayInitializer to black
     * before drawing anything else.
     */
    public static boolean drawBackdrop;
    /**
     * Wrapped lines of the random message; null when no message was requested, which paint uses to
     * skip drawing it.
     */
    private static String[] messageLines;
    private static boolean hasOverlay;
    /**
     * Loaded on the call where stepIndex is 0 and dropped when loading finishes.
     */
    private static Sprite overlayImage;

    /**
     * Shorthand that requests no message and no overlay.
     */
    public static void startLoading(int phase, int screenId, int stepCount, boolean animFlag,
            boolean drawBackdrop) {
        startLoading(phase, screenId, stepCount, animFlag, drawBackdrop, false, false);
    }

    /**
     * Resets all loading state; it must run before the first runStep or paint of a new load,
     * because both read these statics.
     */
    public static void startLoading(int phase, int screenId, int stepCount, boolean animFlag,
            boolean drawBackdrop, boolean useMessage, boolean hasOverlay) {
        // 0xffffffff is -1 as an int, so the first runStep call falls through every switch, loads
        // nothing and only brings stepIndex to 0.
        stepIndex = 0xffffffff;
        LoadingScreen.phase = phase;
        LoadingScreen.screenId = screenId;
        LoadingScreen.stepCount = stepCount;
        LoadingScreen.drawBackdrop = drawBackdrop;
        LoadingScreen.hasOverlay = hasOverlay;
        messageLines = null;
        // The pack loaded under 0x40 here is unloaded by runStep when loading completes.
        if (useMessage) {
            Font.loadPack(0x10090005, 0x40);
            // Picks a message string by offsetting 0x400001 with Util.random(0, 11), then wraps it
            // to width 0x154 in font 1.
            String msg = Font.getString(0x400001 + Util.random(0, 11));
            Font.selectFont(1);
            messageLines = Font.wrapText(msg, 0x154);
        }
    }

    // Runs one loading step for the current phase and screen; returns true once all steps are done.
    public static boolean runStep() {
        // The overlay is loaded on the second call, when stepIndex has reached 0, so the first
        // frame is painted without it.
        if (stepIndex == 0 && hasOverlay) {
            overlayImage = ImageLoader.loadSprite(0x4000e, -1);
        }
        // Work is chosen by phase, then usually by screenId, then by stepIndex; a combination
        // without a case does nothing but still uses up a step.
        switch (phase) {
        // Intro resources are loaded in step 2, and their layout is set up only in step 3, after
        // that load.
        case 0x5:
            switch (stepIndex) {
            case 0:
                Font.loadPack(0x10090000, 0);
                GameScreen.initBoards();
                MenuScreen.initStacks();
                break;
            case 1:
                loadBackground();
                Resources.commonSprite = ImageLoader.loadSprite(0x40001, -1);
                // ensureSprite skips indices already loaded, so running this phase again does not
                // reload font sprites 0 to 5.
                ensureSprite(0);
                ensureSprite(1);
                ensureSprite(2);
                ensureSprite(3);
                ensureSprite(4);
                ensureSprite(5);
                break;
            case 2:
                IntroScreen.loadResources();
                break;
            case 3:
                IntroScreen.initLayout();
                break;
            default:
                break;
            }
            break;
        case 0x7:
            switch (screenId) {
            // Loads the button images and pack 0x3f; phase 0x8 with screen 0x7 releases these same
            // two.
            case 0x8:
                switch (stepIndex) {
                case 0:
                    ButtonBar.loadButtonImages();
                    break;
                case 1:
                    Font.loadPack(0x10090003, 0x3f);
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
            break;
        case 0xb:
            switch (screenId) {
            case 0x10:
                switch (stepIndex) {
                case 0:
                    // Drops the previous screen's sprite references before the title, selector and
                    // popup sprites are loaded in later steps.
                    clearResources();
                    break;
                case 1:
                    Resources.titleSprite = ImageLoader.loadSprite(0x40004, -1);
                    break;
                case 2:
                    Resources.selectorSprite = ImageLoader.loadSprite(0x4000b, -1);
                    break;
                case 3:
                    ImageLoader.loadSprite(0x4000d, -1);
                    break;
                case 4:
                    Resources.popupSprite = ImageLoader.loadSprite(0x30000, -1);
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
            break;
        // Phases 0xf and 0x13 share this branch; steps other than 2 and 3 do nothing here.
        case 0xf:
        case 0x13:
            switch (screenId) {
            case 0x8:
                switch (stepIndex) {
                case 2:
                    Font.loadPack(0x10090003, 0x3f);
                    Font.loadPack(0x10090001, 1);
                    break;
                case 3:
                    Resources.popupSprite = ImageLoader.loadSprite(0x30000, -1);
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
            break;
        case 0x8:
            switch (screenId) {
            case 0x6:
                switch (stepIndex) {
                case 1:
                    Resources.titleSprite = ImageLoader.loadSprite(0x40004, -1);
                    break;
                case 2:
                    Resources.selectorSprite = ImageLoader.loadSprite(0x4000b, -1);
                    break;
                case 3:
                    ImageLoader.loadSprite(0x4000d, -1);
                    break;
                default:
                    break;
                }
                break;
            // Mirrors phase 0x7 with screen 0x8 by releasing its button images and pack 0x3f.
            case 0x7:
                switch (stepIndex) {
                case 0:
                    ButtonBar.releaseButtonImages();
                    break;
                case 1:
                    Font.unloadPack(0x3f);
                    break;
                default:
                    break;
                }
                break;
            // Unloads packs 0x3f and 1 and drops the popup sprite, which phases 0xf and 0x13 load
            // for screen 0x8.
            case 0xf:
                switch (stepIndex) {
                case 0:
                    Font.unloadPack(0x3f);
                    Font.unloadPack(1);
                    Resources.popupSprite = null;
                    break;
                case 1:
                    ImageLoader.loadSprite(0x4000d, -1);
                    break;
                default:
                    break;
                }
                break;
            case 0x10:
                switch (stepIndex) {
                case 0:
                    clearResources();
                    break;
                case 1:
                    ImageLoader.loadSprite(0x4000d, -1);
                    break;
                case 2:
                    Resources.titleSprite = ImageLoader.loadSprite(0x40004, -1);
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
            break;
        case 0x10:
            switch (screenId) {
            case 0x8:
            case 0xf:
            case 0x13:
                // Step 0 is left empty, so stepIndex n runs loadStage(n - 1); for example,
                // stepIndex 6 runs stage 5, which opens the catalog stream.
                if (stepIndex == 0) {
                    break;
                }
                loadStage(stepIndex - 1);
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
        // Completion is tested after the increment. With stepCount 3 the calls see stepIndex -1,
        // 0, 1, 2 and 3, and the fifth call returns true, so a load takes stepCount + 2 calls.
        stepIndex++;
        if (stepIndex == stepCount + 1) {
            // Releases the overlay and the message font pack from startLoading; the pack is
            // unloaded whether or not a message was requested.
            overlayImage = null;
            Font.unloadPack(0x40);
            return true;
        }
        return false;
    }

    /**
     * Stages are run in ascending order from phase 0x10. Stage 5 opens the catalog stream and
     * reads the count, stage 6 sizes the arrays from that count, and stage 7 parses and closes the
     * same stream, so stages 6 and 7 depend on the state the earlier stages leave behind.
     */
    public static void loadStage(int stageIndex) {
        switch (stageIndex) {
        case 0:
            ProfileLoader.loadLevel(GameStateManager.getStartLevel());
            break;
        case 1:
            Resources.panelSprite = ImageLoader.loadSprite(0x40002, -1);
            Resources.frameSprite = ImageLoader.loadSprite(0x40000, -1);
            break;
        case 2:
            Resources.boardSprite = ImageLoader.loadSprite(0x20000, -1);
            Resources.tileSprite = ImageLoader.loadSprite(0x40003, -1);
            Resources.scoreSprite = ImageLoader.loadSprite(0x40017, -1);
            Resources.timerSprite = ImageLoader.loadSprite(0x4001f, -1);
            break;
        case 3:
            Resources.phraseSprite = ImageLoader.loadSprite(0x50000, -1);
            Resources.iconSprite = ImageLoader.loadSprite(0x40008, -1);
            Resources.buttonSprite = ImageLoader.loadSprite(0x40005, -1);
            ImageLoader.loadSprite(0x40011, -1);
            break;
        case 4:
            Resources.playerSprite = ImageLoader.loadSprite(0x40006, -1);
            ImageLoader.loadSprite(0x40007, -1);
            Resources.arrowSprite = ImageLoader.loadSprite(0x4000a, -1);
            Resources.cursorSprite = ImageLoader.loadSprite(0x4000b, -1);
            Resources.highlightSprite = ImageLoader.loadSprite(0x4000f, -1);
            Resources.effectSprite = ImageLoader.loadSprite(0x40010, -1);
            break;
        case 5:
            // Big-endian phrase count at the start of the catalog data
            ByteStream.open(0xa0000);
            // Combines bytes 0 to 3, most significant first; masking with 0xff keeps the sign
            // extension of negative bytes out of the result.
            Catalog.phraseCount = (ByteStream.data[0] & 0xff) << 24;
            Catalog.phraseCount |= (ByteStream.data[1] & 0xff) << 16;
            Catalog.phraseCount |= (ByteStream.data[2] & 0xff) << 8;
            Catalog.phraseCount |= ByteStream.data[3] & 0xff;
            break;
        case 6:
            new StringBuffer().append("CP Count:").append(Catalog.phraseCount).toString();
            // A catalog with more than 0x136 phrases is rejected with a RuntimeException before
            // any per-phrase array is allocated.
            if (Catalog.phraseCount > 0x136) {
                throw new RuntimeException("Please increase Profile.k_maxCatchPhraseCount");
            }
            Catalog.phraseResourceIds = new int[Catalog.phraseCount];
            Catalog.phraseCategories = new short[Catalog.phraseCount];
            Catalog.phraseLevels = new short[Catalog.phraseCount];
            Catalog.phraseLengths = new short[Catalog.phraseCount];
            Catalog.phraseFlags = new short[Catalog.phraseCount];
            break;
        case 7:
            // Category ranges (8 bytes each), then one 10-byte record per phrase
            Catalog.categoryRanges = new int[ByteStream.data[4]][2];
            int offset = 5;
            for (int i = 0; i < Catalog.categoryRanges.length; i++) {
                Catalog.categoryRanges[i][0] = (ByteStream.data[offset] & 0xff) << 24;
                Catalog.categoryRanges[i][0] |= (ByteStream.data[offset + 1] & 0xff) << 16;
                Catalog.categoryRanges[i][0] |= (ByteStream.data[offset + 2] & 0xff) << 8;
                Catalog.categoryRanges[i][0] |= ByteStream.data[offset + 3] & 0xff;
                Catalog.categoryRanges[i][1] = (ByteStream.data[offset + 4] & 0xff) << 24;
                Catalog.categoryRanges[i][1] |= (ByteStream.data[offset + 5] & 0xff) << 16;
                Catalog.categoryRanges[i][1] |= (ByteStream.data[offset + 6] & 0xff) << 8;
                Catalog.categoryRanges[i][1] |= ByteStream.data[offset + 7] & 0xff;
                offset += 8;
            }
            // Phrase records start right after the ranges: with 3 categories the offset is 5 + 24
            // = 29, and phrase 2 occupies bytes 49 to 58.
            for (int i = 0; i < Catalog.phraseCount; i++) {
                Catalog.phraseResourceIds[i] = (ByteStream.data[offset + i * 10 + 0] & 0xff) << 8;
                Catalog.phraseResourceIds[i] |= ByteStream.data[offset + i * 10 + 1] & 0xff;
                // Stored resource ids are relative; adding 0x50001 turns a stored 0 into resource
                // 0x50001.
                Catalog.phraseResourceIds[i] += 0x50001;
                // Fields are big-endian 16-bit values kept in shorts, so stored values of 0x8000
                // and above read back negative.
                Catalog.phraseCategories[i] = (short) ((ByteStream.data[offset + i * 10 + 2] & 0xff) << 8);
                Catalog.phraseCategories[i] |= ByteStream.data[offset + i * 10 + 3] & 0xff;
                Catalog.phraseLevels[i] = (short) ((ByteStream.data[offset + i * 10 + 4] & 0xff) << 8);
                Catalog.phraseLevels[i] |= ByteStream.data[offset + i * 10 + 5] & 0xff;
                Catalog.phraseLengths[i] = (short) ((ByteStream.data[offset + i * 10 + 6] & 0xff) << 8);
                Catalog.phraseLengths[i] |= ByteStream.data[offset + i * 10 + 7] & 0xff;
                Catalog.phraseFlags[i] = (short) ((ByteStream.data[offset + i * 10 + 8] & 0xff) << 8);
                Catalog.phraseFlags[i] |= ByteStream.data[offset + i * 10 + 9] & 0xff;
            }
            // The stream is closed here rather than in stage 5 because this stage still reads the
            // data that stage 5 opened.
            ByteStream.close();
            break;
        case 8:
            Font.loadPack(0x10090003, 0x3f);
            Font.loadPack(0x10090001, 1);
            break;
        case 9:
            // Keeps a title sprite already loaded by an earlier screen and loads one only when it
            // is missing.
            if (Resources.titleSprite == null) {
                Resources.titleSprite = ImageLoader.loadSprite(0x40004, -1);
            }
            break;
        case 0xa:
            ByteStream.open(0xb0000);
            Catalog.levelTable = new int[5][];
            for (int i = 0; i < Catalog.levelTable.length; i++) {
                Catalog.levelTable[i] = new int[2];
                for (int col = 0; col < Catalog.levelTable[0].length; col++) {
                    // Reads 5 rows of 2 ints from consecutive 4-byte offsets; row 2, column 1
                    // comes from offset (2 * 2 + 1) * 4 = 20.
                    Catalog.levelTable[i][col] = ByteStream.readInt((i * 2 + col) * 4);
                }
            }
            ByteStream.close();
            break;
        case 0xb: {
            ByteStream.open(0xb0001);
            GameScreen.stageData = new int[50];
            for (int i = 0; i < GameScreen.stageData.length; i++) {
                // Fills 50 ints from offsets 0, 4 and so on, up to 196.
                GameScreen.stageData[i] = ByteStream.readInt(i * 4);
            }
            ByteStream.close();
            break;
        }
        case 0xc:
            Resources.resultSprite = ImageLoader.loadSprite(0x4001a, -1);
            break;
        case 0xd:
            Resources.freeSprites();
            Resources.bonusSprite = ImageLoader.loadSprite(0x40018, -1);
            break;
        }
    }

    /**
     * Drops references to the gameplay sprites and to the TimedMessage box and arrow sprites. The
     * background, common, font, selector, popup, timer, effect and bonus sprites are left as they
     * are.
     */
    public static void clearResources() {
        Resources.panelSprite = null;
        Resources.frameSprite = null;
        Resources.scoreSprite = null;
        Resources.titleSprite = null;
        TimedMessage.boxSprite = null;
        TimedMessage.arrowSprite = null;
        Resources.boardSprite = null;
        Resources.tileSprite = null;
        Resources.phraseSprite = null;
        Resources.iconSprite = null;
        Resources.buttonSprite = null;
        Resources.playerSprite = null;
        Resources.arrowSprite = null;
        Resources.cursorSprite = null;
        Resources.highlightSprite = null;
        Resources.resultSprite = null;
    }

    public static void paint(Graphics g) {
        if (drawBackdrop) {
            g.setColor(0);
            g.fillRect(0, 0, 0x168, 0x280);
        }
        // Progress is stepIndex as a percentage of stepCount, clamped to 0 to 100: the initial -1
        // gives 0, and stepIndex 3 of 4 gives 75.
        int progress = Math.min(Math.max(stepIndex * 100 / stepCount, 0), 100);
        HudLayout.drawProgressBar(progress, true);
        if (messageLines != null) {
            Font.selectFont(1);
            Font.setStyle(0x3);
            // Draws string 0x400000 two line heights above the message lines, which start at y
            // 0xa0.
            Font.drawString(g, 0x400000, 0xb4, 0xa0 - Font.getLineHeight() * 2, 3);
            Font.setStyle(0);
            Font.drawLines(g, messageLines, 0xb4, 0xa0, 3);
        }
        // The flag alone is not enough, since the overlay is loaded only once stepIndex reaches 0.
        if (hasOverlay && overlayImage != null) {
            overlayImage.paintFrame(g, 10, 0xb4, 0x1ca, 0);
        }
    }

    private static void loadBackground() {
        Resources.backgroundSprite = ImageLoader.loadSprite(0x80000, -1);
    }

    /**
     * Loads entry index from resource 0x10000 + index through the cached loader, leaving an
     * existing entry untouched.
     */
    private static void ensureSprite(int index) {
        if (Resources.fontSprites[index] == null) {
            Resources.fontSprites[index] = ImageLoader.loadSpriteCached(0x10000 + index, -1, true);
        }
    }
}
