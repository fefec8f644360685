import javax.microedition.lcdui.Graphics;

public final class GameController extends BaseScreen {
    private static String headerText;
    private static String[] wrappedHint;
    private static int pageIndex = 0;
    private static int cursorX;
    private static boolean wrapPhase;
    private static int scrollDirection;
    private static int scrollStep;
    public static int textId = 0;
    public static int tickCount;
    public static int highlightIndex = -1;
    public static boolean inputLocked = false;
    public static boolean showIntro = false;
    public static long stateStartTime;
    private static int pendingLevel = 0;
    public static int selectedRow = 0;
    private static String[] wrappedText;
    private static int viewerIndex = 0;
    private static int viewerLabel = 0;
    public static int highestLevel = 0;
    public static int selectedCharacter = 0;
    public static String pendingText;
    public static int[] highScores = new int[5];
    private static String[] wrappedDetail;
    private static int nameBoxWidth = 0;
    private static int unlockedCount = 0;
    public static boolean finished = false;
    private static int creditsScroll = 0;
    public static String playerName = "PLAYER";
    public static int[] levelScores = new int[5];
    private static boolean levelLoaded = false;
    private static MenuSelector selector = new MenuSelector();
    public static boolean skipNameEntry = false;
    public static int selectedLevel = 0;
    public static String versionString;
    public static int[] levelKills = new int[5];
    public static long[] levelTimestamps = new long[5];
    public static short[] roundStatus = new short[5];
    public static short[] levelBonuses = new short[5];
    public static int[] levelTimes = new int[5];
    public static boolean shutdownRequested = false;
    public static int shutdownFrames = 0;
    public static short[] levelCombos = new short[5];
    public static short[] levelPoints = new short[5];
    public static byte[] levelFlags = new byte[5];

    public static void restartGame() {
        clearLevelData(-1);
        allSlotsReady();
        StateMachine.navigateTo(0);
    }

    private static void handleSoftKey(int state) {
        if (Audio.playing && !inputLocked && (state == 6 || state == 8)) {
            Audio.pause();
        }
        if (!PopupMenu.isOpen() && state == 16) {
            PopupMenu.open(3);
            return;
        }
        int target;
        switch (PopupMenu.menuType) {
            case 3:
                target = 0;
                break;
            case 9:
                target = 1;
                break;
            default:
                return;
        }
        PopupMenu.select(target);
    }

    // phase: 0 = enter, 1 = frame, 2 = leave
    public static void processState(int state, int phase) {
        if (MainCanvas.exitRequested) {
            if (shutdownRequested) {
                shutdownFrames++;
                if (shutdownFrames > 2) {
                    handleSoftKey(StateMachine.getState());
                    MainCanvas.exitRequested = false;
                    GameWorld.resume();
                    Input.clear();
                    shutdownFrames = 0;
                }
            }
            try {
                Thread.yield();
            } catch (Exception e) {
            }
            return;
        }
        if (phase == 1) {
            if (FrameLimiter.shouldSkip()) {
                return;
            }
            tickCount++;
        } else {
            tickCount = 0;
            stateStartTime = MainCanvas.currentTime;
        }
        switch (state) {
            case 0:
                if (phase == 1) {
                    Util.fillBackground(MainCanvas.graphics, 0);
                    Loader.load();
                    StateMachine.navigateTo(1);
                    versionString = Util.getVersion();
                }
                break;
            case 1:
                if (phase == 1) {
                    Splash.paintFirst();
                }
                break;
            case 2:
                if (phase == 1) {
                    Splash.paintSecond();
                }
                break;
            case 5:
                if (phase == 0) {
                    PopupMenu.open(1);
                }
                if (phase == 1) {
                    Util.fillBackground(MainCanvas.graphics, 0);
                }
                break;
            case 6:
                if (phase == 0) {
                    Touch.clearRegions();
                    Touch.resetDrag();
                    Touch.resetHold();
                    Touch.resetTaps();
                    Touch.resetSwipe();
                    Touch.resetPress();
                    for (int spIndex = 2; spIndex <= 2 + PopupMenu.extraItems; spIndex++) {
                        Touch.addButton(spIndex);
                    }
                    Res.loadingScreen = SpriteLoader.load(458753, -1);
                    Audio.playMusic(0, false);
                    levelLoaded = true;
                } else if (phase == 1) {
                    Res.loadingScreen.drawFrame(MainCanvas.graphics, 0, 0, 0, 0);
                    if ((MainCanvas.options >> 2 & 1) == 0) {
                        Text.setFont(1);
                        Text.drawString(MainCanvas.graphics, Text.get(53), 120, 340, 17);
                    }
                    if (Input.isPressed(-1) || (Touch.region == 15 && Touch.released)) {
                        Transition.start(8, 6, 4, true, false);
                        StateMachine.navigateTo(14);
                        Touch.addButton(15);
                    }
                } else if (phase == 2) {
                    Res.loadingScreen = null;
                    System.gc();
                }
                break;
            case 7:
                switch (phase) {
                    case 0:
                        if (Res.background == null) {
                            Res.background = SpriteLoader.load(262149, -1);
                        }
                        pageIndex = 0;
                        LevelPreview.load(pageIndex + 1);
                        wrappedHint = null;
                        cursorX = 120;
                        scrollDirection = 0;
                        wrapPhase = false;
                        scrollStep = 0;
                        break;
                    case 1:
                        Touch.poll();
                        Touch.trackDrag();
                        if (Input.isPressed(524288)) {
                            StateMachine.popState();
                            PopupMenu.returnState = 7;
                            Transition.start(8, 7, 2, true, true);
                            StateMachine.navigateTo(14);
                        } else if (Input.isPressed(650) && scrollDirection == 0) {
                            Touch.consume();
                            if (pageIndex <= unlockedCount && (pageIndex != 0 || unlockedCount != 0)) {
                                scrollDirection = 1;
                                wrapPhase = false;
                                scrollStep = 0;
                                LevelPreview.effect.play(pageIndex > 1 ? 0 : 1);
                            } else {
                                pageIndex--;
                                if (pageIndex < 0) {
                                    pageIndex = 4;
                                }
                                wrappedHint = null;
                                LevelPreview.load(pageIndex + 1);
                            }
                        } else if (Input.isPressed(10260) && scrollDirection == 0) {
                            Touch.consume();
                            if (pageIndex > unlockedCount - 1) {
                                pageIndex++;
                                if (pageIndex >= 5) {
                                    pageIndex = 0;
                                }
                                wrappedHint = null;
                                LevelPreview.load(pageIndex + 1);
                            } else {
                                scrollDirection = -1;
                                wrapPhase = false;
                                scrollStep = 0;
                                LevelPreview.effect.play(pageIndex > 1 ? 0 : 1);
                            }
                        }
                        if (scrollDirection != 0) {
                            if (scrollDirection == 1) {
                                if (!wrapPhase) {
                                    cursorX = 120 + Util.ease(scrollStep, 10, 0, 240, 1);
                                    if (scrollStep > 10) {
                                        wrapPhase = true;
                                        pageIndex--;
                                        if (pageIndex < 0) {
                                            pageIndex = 4;
                                        }
                                        wrappedHint = null;
                                        scrollStep = 0;
                                        LevelPreview.load(pageIndex + 1);
                                    }
                                } else {
                                    cursorX = -120 + Util.ease(scrollStep, 10, 0, 240, 2);
                                    if (scrollStep > 10) {
                                        scrollDirection = 0;
                                    }
                                }
                            } else if (scrollDirection == -1) {
                                if (!wrapPhase) {
                                    cursorX = 120 - Util.ease(scrollStep, 10, 0, 240, 1);
                                    if (scrollStep > 10) {
                                        wrapPhase = true;
                                        pageIndex++;
                                        if (pageIndex >= 5) {
                                            pageIndex = 0;
                                        }
                                        wrappedHint = null;
                                        scrollStep = 0;
                                        LevelPreview.load(pageIndex + 1);
                                    }
                                } else {
                                    cursorX = 360 - Util.ease(scrollStep, 10, 0, 240, 2);
                                    if (scrollStep > 10) {
                                        scrollDirection = 0;
                                    }
                                }
                            }
                            scrollStep++;
                        }
                        Res.background.drawFrame(MainCanvas.graphics, 0, 0, 0, 0);
                        Text.setFont(2);
                        Text.drawString(MainCanvas.graphics, Text.get(11), 120, 45, 3);
                        int hintY = 45 + Text.getLineHeight();
                        Text.setFont(1);
                        Text.setColor(0);
                        int navY = hintY + Text.getLineHeight();
                        Text.drawString(MainCanvas.graphics,
                                new StringBuffer().append(" ").append(pageIndex + 1).append("/").append(5).append(" ").toString(),
                                120, navY, 3);
                        if (Touch.hoverRegion == 107) {
                            Res.icons.drawFrame(MainCanvas.graphics, 10, 105, 75, 0);
                        } else {
                            Res.icons.drawFrame(MainCanvas.graphics, 6, 105, 75, 0);
                        }
                        if (Touch.hoverRegion == 108) {
                            Res.icons.drawFrame(MainCanvas.graphics, 11, 136, 75, 0);
                        } else {
                            Res.icons.drawFrame(MainCanvas.graphics, 7, 136, 75, 0);
                        }
                        if (pageIndex < unlockedCount) {
                            LevelPreview.paint(cursorX, 182);
                        } else {
                            if (wrappedHint == null) {
                                int hintStringId = 78 + pageIndex;
                                String areaLabel = Text.get(56);
                                wrappedHint = Text.wrap(Text.replace(areaLabel, "XXX", Text.get(hintStringId)), 220);
                            }
                            Text.drawLines(MainCanvas.graphics, wrappedHint, 120, 190, 3);
                        }
                        Text.drawString(MainCanvas.graphics, LevelPreview.getCaption(), 120, 300, 17);
                        Res.frame.drawFrame(MainCanvas.graphics, 0, 0, 0, 0);
                        Res.frame.drawFrame(MainCanvas.graphics, 1, 0, 380 - Res.frame.getFrameHeight(3), 0);
                        Hud.drawSoftKeys(MainCanvas.graphics, 2, -1, -1, -1);
                        break;
                    case 2:
                        LevelPreview.effect = null;
                        Audio.stop();
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                if (phase == 0 && !levelLoaded && !inputLocked) {
                    Audio.playMusic(0, false);
                }
                if (phase == 1) {
                    levelLoaded = false;
                    Res.background.drawFrame(MainCanvas.graphics, 0, 0, 0, 0);
                    Res.frame.drawFrame(MainCanvas.graphics, 0, 0, 0, 0);
                    if (!PopupMenu.isOpen()) {
                        PopupMenu.open(2);
                    }
                    Res.frame.drawFrame(MainCanvas.graphics, 1, 0, 380 - Res.frame.getFrameHeight(3), 0);
                }
                if (phase == 2) {
                    Audio.release();
                }
                break;
            case 11:
                if (phase == 0) {
                    Text.loadPack(269025284, 65);
                    String creditsText = Text.replace(Text.get(4259840), "X.X.X", versionString);
                    Text.setFont(1);
                    wrappedText = Text.wrap(creditsText, 220);
                    creditsScroll = 0;
                    headerText = Text.get(35);
                } else if (phase == 1) {
                    Res.background.drawFrame(MainCanvas.graphics, 0, 0, 0, 0);
                    Res.frame.drawFrame(MainCanvas.graphics, 0, 0, 0, 0);
                    Text.setFont(1);
                    Text.drawString(MainCanvas.graphics, headerText, 120, 12, 3);
                    int lineHeight = Text.getLineHeight() + Text.getLineSpacing();
                    int scrollPx = creditsScroll % lineHeight;
                    int firstLine = creditsScroll / lineHeight;
                    int visibleLines = 380 / lineHeight;
                    MainCanvas.graphics.setClip(0, 24, 240, 340);
                    Text.drawLineRange(MainCanvas.graphics, wrappedText, 10, 20 - scrollPx, 20, firstLine, visibleLines);
                    MainCanvas.graphics.setClip(0, 0, 240, 380);
                    Res.frame.drawFrame(MainCanvas.graphics, 1, 0, 380 - Res.frame.getFrameHeight(3), 0);
                    if (Input.isPressed(524288) || firstLine > wrappedText.length) {
                        Input.clear();
                        if (InfoDialog.isAvailable() && showIntro) {
                            StateMachine.navigateTo(22);
                            showIntro = false;
                        } else {
                            PopupMenu.returnState = 11;
                            StateMachine.navigateTo(8);
                        }
                    }
                    Hud.drawSoftKeys(MainCanvas.graphics, 2, -1, -1, -1);
                    if (System.currentTimeMillis() - stateStartTime > 1000) {
                        creditsScroll++;
                        if (Input.isHeld(-1)) {
                            creditsScroll++;
                        }
                    }
                } else if (phase == 2) {
                    Text.unloadPack(65);
                }
                break;
            case 13:
                switch (phase) {
                    case 0:
                        Audio.release();
                        PopupMenu.enabled = false;
                        InfoDialog.open(Text.get(38), 0);
                        break;
                    case 1:
                        int keyCode = 0;
                        if (Input.isPressed(2)) {
                            keyCode = 21;
                        } else if (Input.isPressed(4)) {
                            keyCode = 32;
                        } else if (Input.isPressed(8)) {
                            keyCode = 23;
                        } else if (Input.isPressed(16)) {
                            keyCode = 24;
                        } else if (Input.isPressed(262144)) {
                            keyCode = 25;
                        } else if (Input.isPressed(131072)) {
                            keyCode = 25;
                        } else if (Input.isPressed(524288)) {
                            keyCode = 26;
                        } else if (Input.isPressed(128)) {
                            keyCode = 21;
                        } else if (Input.isPressed(512)) {
                            keyCode = 23;
                        } else if (Input.isPressed(1024)) {
                            keyCode = 25;
                        } else if (Input.isPressed(2048)) {
                            keyCode = 24;
                        } else if (Input.isPressed(8192)) {
                            keyCode = 32;
                        }
                        boolean result = InfoDialog.handleKey(keyCode);
                        InfoDialog.paint(MainCanvas.graphics);
                        if (result) {
                            PopupMenu.returnState = 13;
                            StateMachine.navigateTo(8);
                        }
                        break;
                    case 2:
                        Session.end();
                        break;
                    default:
                        break;
                }
                break;
            case 14:
                try {
                    switch (phase) {
                        case 1:
                            Transition.paint(MainCanvas.graphics);
                            if (Transition.isDone()) {
                                StateMachine.navigateTo(Transition.nextState);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception ex) {
                }
                break;
            case 15:
                if (phase == 0) {
                    Text.setFont(1);
                    nameBoxWidth = Text.stringWidth("WWWWWWW") + 2;
                    NameInput.start(playerName, 6);
                    NameInput.numeric = false;
                    NameInput.setHint("");
                    String instructionText = new StringBuffer().append("").append(Text.get(4128820)).append("\n\n").toString();
                    String fullText = new StringBuffer().append(instructionText).append(Text.get(4128821)).toString();
                    wrappedText = Text.wrap(fullText, 240);
                } else if (phase == 1) {
                    Graphics gNameEntry = MainCanvas.graphics;
                    Res.background.drawFrame(gNameEntry, 0, 0, 0, 0);
                    Res.frame.drawFrame(gNameEntry, 0, 0, 0, 0);
                    Hud.fillShaded(MainCanvas.graphics, Integer.MIN_VALUE, 0, 34, 240, 134);
                    Hud.drawDivider(gNameEntry, 0, 240, 34);
                    Hud.drawDivider(gNameEntry, 0, 240, 168);
                    Text.setFont(1);
                    Text.setColor(0);
                    Text.drawLines(gNameEntry, wrappedText, 120, 47, 17);
                    Text.setColor(2);
                    Text.drawById(gNameEntry, 4128768, 120, 122, 17);
                    int inset = (240 - nameBoxWidth) >> 1;
                    gNameEntry.setColor(8289918);
                    gNameEntry.fillRect(0, 141, inset, 21);
                    gNameEntry.fillRect(240 - inset, 141, inset, 21);
                    gNameEntry.fillRect(inset, 141, 240 - (inset * 2), 3);
                    gNameEntry.fillRect(inset, 159, 240 - (inset * 2), 3);
                    gNameEntry.setColor(12763842);
                    gNameEntry.drawLine(0, 141, 240, 141);
                    gNameEntry.drawLine(inset, 159, 240 - inset, 159);
                    gNameEntry.drawLine(240 - inset, 159, 240 - inset, 144);
                    gNameEntry.setColor(6447714);
                    gNameEntry.drawLine(0, 162, 240, 162);
                    gNameEntry.drawLine(inset, 144, 240 - inset, 144);
                    gNameEntry.drawLine(inset, 144, inset, 159);
                    NameInput.paint(gNameEntry, inset + 1, 148);
                    if (Input.isPressed(524288)) {
                        Transition.start(8, 15, 2, true, true);
                        StateMachine.navigateTo(14);
                        Touch.resetPress();
                    }
                    if ((NameInput.isConfirmed() || Input.isPressed(262144)) && !NameInput.text.equals("")) {
                        playerName = NameInput.getName();
                        Storage.save(2);
                        if (GameWorld.gameInProgress) {
                            Transition.start(16, 15, 14, true, true);
                            StateMachine.navigateTo(14);
                        } else {
                            skipNameEntry = false;
                            StateMachine.navigateTo(19);
                        }
                        Touch.resetPress();
                    }
                    Res.frame.drawFrame(MainCanvas.graphics, 1, 0, 380 - Res.frame.getFrameHeight(3), 0);
                    if (NameInput.text.equals("")) {
                        Hud.drawSoftKeys(MainCanvas.graphics, 2, -1, -1, -1);
                    } else {
                        Hud.drawSoftKeys(MainCanvas.graphics, 2, 4, -1, -1);
                    }
                }
                Touch.paintKeyboard(MainCanvas.graphics, 2, 185);
                break;
            case 16:
                switch (phase) {
                    case 0:
                        pendingText = Hints.next();
                        Effects.reset();
                        GameWorld.init();
                        Renderer.prepare(1023);
                        break;
                    case 1:
                        if (!PopupMenu.isOpen()) {
                            setStatusText(-1, 5);
                            GameWorld.handleInput();
                        }
                        GameWorld.paint(MainCanvas.graphics);
                        break;
                    default:
                        break;
                }
                break;
            case 17:
                if (phase == 0) {
                    saveAllSlots();
                } else if (phase == 1) {
                    Util.fillBackground(MainCanvas.graphics, 0);
                    refreshScreen();
                }
                break;
            case 18:
                switch (phase) {
                    case 0:
                        if (Res.background == null) {
                            Res.background = SpriteLoader.load(262149, -1);
                        }
                        wrappedDetail = null;
                        Text.loadPack(269025282, 2);
                        break;
                    case 1:
                        if (Input.isPressed(524288)) {
                            StateMachine.popState();
                            PopupMenu.setVisible(true);
                            PopupMenu.characterIndex = selectedCharacter;
                            Input.clear();
                        } else {
                            Res.background.drawFrame(MainCanvas.graphics, 0, 0, 0, 0);
                            Hud.fillShaded(MainCanvas.graphics, Integer.MIN_VALUE, 0, 0, 240, 380);
                            Text.setFont(3);
                            Text.drawString(MainCanvas.graphics, Text.get(88 + selectedCharacter), 120, 45, 3);
                            int detailY = 45 + Text.getLineHeight();
                            Text.setFont(1);
                            Text.setColor(0);
                            int detailY2 = detailY + Text.getLineHeight();
                            int detailY3 = detailY2 + (Text.getLineHeight() * 2);
                            if (wrappedDetail == null) {
                                String charDesc = Text.get(131072 + selectedCharacter);
                                wrappedDetail = Text.wrap(charDesc, 220);
                            }
                            Text.drawLines(MainCanvas.graphics, wrappedDetail, 120, detailY3, 17);
                            Res.frame.drawFrame(MainCanvas.graphics, 0, 0, 0, 0);
                            Res.frame.drawFrame(MainCanvas.graphics, 1, 0, 380 - Res.frame.getFrameHeight(3), 0);
                            Hud.drawSoftKeys(MainCanvas.graphics, 2, -1, -1, -1);
                        }
                        break;
                    case 2:
                        Text.unloadPack(2);
                        break;
                    default:
                        break;
                }
                break;
            case 19:
                if (phase == 0) {
                    Hints.select(pendingLevel);
                    Text.setFont(1);
                    selectedRow = pendingLevel;
                    if (selectedRow == highlightIndex) {
                        selectedRow--;
                    }
                    selector.start(0);
                    Res.levelPreviews = SpriteLoader.load(262177, -1);
                } else if (phase == 1) {
                    Graphics gLevels = MainCanvas.graphics;
                    Res.background.drawFrame(gLevels, 0, 0, 0, 0);
                    Res.frame.drawFrame(gLevels, 0, 0, 0, 0);
                    Hud.fillShaded(MainCanvas.graphics, -1610612736, 0, 29, 240, 38);
                    Hud.drawDivider(gLevels, 0, 240, 29);
                    Hud.drawDivider(gLevels, 0, 240, 67);
                    Text.setFont(3);
                    Text.setColor(0);
                    Text.drawString(gLevels, Text.get(54), 120, 48, 3);
                    int rowHeight;
                    int rowStartY = 87;
                    Text.setFont(1);
                    Text.setColor(0);
                    for (int i = 0; i < 5; i++) {
                        if (i == selectedRow) {
                            Res.rowFrame.drawFrame(gLevels, 7 + (tickCount >> 1 & 1), 11, rowStartY, 0);
                            gLevels.setColor(2621634);
                            rowHeight = 54;
                        } else {
                            Res.rowFrame.drawFrame(gLevels, 0, 11, rowStartY, 0);
                            gLevels.setColor(6381921);
                            rowHeight = 30;
                        }
                        gLevels.fillRect(16, rowStartY + 5, 208, (rowHeight - 10) + 1);
                        Touch.addRect(16, rowStartY + 5, 208, i == selectedRow ? 46 : 22, i);
                        int lineY = rowStartY + 15;
                        Touch.commitRegions();
                        if (i <= highestLevel) {
                            if (i == highlightIndex) {
                                selector.paint(gLevels, Res.icons, 120, lineY, 0);
                                selector.update(Res.icons, true);
                            } else {
                                Text.drawString(gLevels, Text.get(78 + i), 20, lineY, 6);
                                if (i == selectedRow) {
                                    Text.drawString(gLevels, getRoundLabel(i), 20, lineY + Text.getLineHeight() + 3, 6);
                                    Text.setColor(3);
                                    Text.drawString(gLevels, "HIGHSCORE", 20, lineY + ((Text.getLineHeight() + 3) * 2), 6);
                                    Text.drawString(gLevels, new StringBuffer().append(Text.get(86)).append(highScores[i]).toString(),
                                        175, lineY + ((Text.getLineHeight() + 3) * 2), 10);
                                    Text.setColor(0);
                                    int selPrevY = (rowStartY + 5) + 4 - 1;
                                    gLevels.setColor(65535);
                                    gLevels.drawRect(179, selPrevY, 41, 41);
                                    gLevels.setColor(0);
                                    gLevels.fillRect(180, selPrevY + 1, 39, 39);
                                    if (unlockedCount > i) {
                                        Res.levelPreviews.drawFrameDirect(i, 180, selPrevY + 1, 0);
                                    } else {
                                        Text.drawString(gLevels, "NONE", 199, selPrevY + 20, 3);
                                    }
                                }
                            }
                        } else {
                            Res.icons.drawFrame(gLevels, 18, 120, lineY, 0);
                        }
                        rowStartY += rowHeight + 4;
                    }
                    if (selector.isFinished()) {
                        highlightIndex = -1;
                    }
                    Res.frame.drawFrame(gLevels, 1, 0, 380 - Res.frame.getFrameHeight(3), 0);
                    if (Input.isPressed(132096)) {
                        Touch.clearRegions();
                        pendingLevel = selectedRow;
                        Transition.startExtended(16, 19, 14, true, true, true, true);
                        StateMachine.navigateTo(14);
                    } else if (Input.isPressed(524288)) {
                        int targetState = 14;
                        if (!skipNameEntry && playerName.compareTo("PLAYER") == 0) {
                            targetState = 15;
                        } else {
                            Transition.start(8, 15, 2, true, true);
                            skipNameEntry = false;
                        }
                        StateMachine.navigateTo(targetState);
                        Input.clear();
                    } else if (Input.isPressed(130)) {
                        if (selectedRow > 0) {
                            selectedRow--;
                        }
                    } else if (Input.isPressed(8196) && selectedRow < 4 && selectedRow < highestLevel) {
                        if (highlightIndex == -1 || selectedRow < highlightIndex - 1) {
                            selectedRow++;
                        }
                    }
                    Hud.drawSoftKeys(MainCanvas.graphics, 2, -1, -1, -1);
                } else if (phase == 2) {
                    Res.levelPreviews = null;
                    System.gc();
                }
                break;
            case 20:
                if (phase == 0) {
                    for (int i = 0; i < 13; i++) {
                        Transition.unloadImage(i);
                    }
                    viewerLabel = Catchphrases.getTextId(viewerIndex);
                } else if (phase == 1) {
                    Util.fillBackground(MainCanvas.graphics, 0);
                    Text.setFont(1);
                    Text.setColor(1);
                    Text.drawString(MainCanvas.graphics, "CATCHPRASE VIEWER", 120, 30, 17);
                    int imgY = 30 + (Text.getLineHeight() * 2);
                    try {
                        Catchphrases.player.update(Catchphrases.sprite, true);
                        MainCanvas.graphics.setClip(12, 50, 234, 127);
                        Res.viewerBackground.drawFrame(MainCanvas.graphics, Catchphrases.backgroundFrame, 12, imgY, 0);
                        Catchphrases.player.paint(MainCanvas.graphics, Catchphrases.sprite, 12, imgY, 0);
                        int textY = imgY + (127 + Text.getLineHeight());
                        MainCanvas.graphics.setClip(0, 0, 240, 380);
                        Text.setColor(0);
                        Text.drawString(MainCanvas.graphics,
                                new StringBuffer().append("\u0002\u00fd").append(viewerIndex + 1).append("/").append(Catchphrases.count).append("\u0002\u00fe").toString(),
                                120, textY, 17);
                        int labelY = textY + (Text.getLineHeight() * 2);
                        Text.setColor(2);
                        Text.drawString(MainCanvas.graphics, Text.get(viewerLabel), 120, labelY, 17);
                        Text.setColor(3);
                        for (int i = 0; i < 4; i++) {
                            String replyStr = Text.get(Catchphrases.replyTextBase + i);
                            Text.drawString(MainCanvas.graphics, replyStr, 120, 227 + i * 10, 17);
                        }
                        int difficulty = Catchphrases.getDifficulty(viewerIndex);
                        String diffLabel = difficulty == 1 ? "MEDIUM" : difficulty == 2 ? "HARD" : "EASY";
                        Text.setFont(0);
                        Text.drawString(MainCanvas.graphics, diffLabel, 0, 0, 20);
                    } catch (Exception e) {
                        Text.setFont(0);
                        Text.drawString(MainCanvas.graphics, e.getMessage(), 120, 220, 17);
                    }
                    Hud.drawSoftKeys(MainCanvas.graphics, 2, -1, -1, -1);
                    if (Input.isPressed(524288)) {
                        StateMachine.popState();
                    } else if (Input.isPressed(8)) {
                        viewerIndex = (viewerIndex > 0 ? viewerIndex : Catchphrases.count) - 1;
                        viewerLabel = Catchphrases.getTextId(viewerIndex);
                    } else if (Input.isPressed(16)) {
                        viewerIndex = viewerIndex < Catchphrases.count - 1 ? viewerIndex + 1 : 0;
                        viewerLabel = Catchphrases.getTextId(viewerIndex);
                    }
                } else if (phase == 2) {
                    Transition.reloadImages();
                    if (Res.background == null) {
                        Res.background = SpriteLoader.load(262149, -1);
                    }
                }
                break;
            case 21:
                if (phase == 0) {
                    showIntro = true;
                    Res.portrait = SpriteLoader.load(131072, -1);
                    Res.background = SpriteLoader.load(262149, -1);
                    Res.dialogFrame = SpriteLoader.load(262156, -1);
                    textId = 4128876;
                    Audio.stop();
                    Audio.playTrack(2);
                } else if (phase == 1) {
                    Res.background.drawFrame(MainCanvas.graphics, 0, 0, 0, 0);
                    Res.dialogFrame.drawFrame(MainCanvas.graphics, 0, 0, 0, 0);
                    Res.dialogFrame.drawFrame(MainCanvas.graphics, 1, 0, 380 - Res.dialogFrame.getFrameHeight(3), 0);
                    GameWorld.tick();
                    if (Input.isPressed(140292) || (Touch.released && Touch.region == 15)) {
                        if (textId == 4128879) {
                            finished = true;
                        } else {
                            textId++;
                        }
                        Touch.consume();
                    }
                    String msg = Text.replace(Text.get(textId), "PCNAME", GameWorld.getCharacterName(0));
                    DialogBox.show(Res.portrait, msg, 61);
                    Renderer.prepare(8);
                    DialogBox.paintFrame(MainCanvas.graphics);
                    DialogBox.paintText(MainCanvas.graphics);
                    if (finished) {
                        Transition.start(11, 16, 5, true, false);
                        StateMachine.navigateTo(14);
                        finished = false;
                    }
                }
                break;
            case 22:
                if (phase == 0) {
                    Res.portrait = SpriteLoader.load(131072, -1);
                    Res.dialogExtras = SpriteLoader.load(262153, -1);
                    Res.background = SpriteLoader.load(262149, -1);
                    Res.dialogFrame = SpriteLoader.load(262156, -1);
                    textId = 4128876;
                    Audio.stop();
                    Audio.playTrack(2);
                    String text = Text.get(93);
                    DialogBox.show(Res.portrait, text, 173);
                } else if (phase == 1) {
                    Res.background.drawFrame(MainCanvas.graphics, 0, 0, 0, 0);
                    Res.dialogFrame.drawFrame(MainCanvas.graphics, 0, 0, 0, 0);
                    Res.dialogFrame.drawFrame(MainCanvas.graphics, 1, 0, 380 - Res.dialogFrame.getFrameHeight(3), 0);
                    GameWorld.tick();
                    DialogBox.update();
                    Renderer.prepare(8);
                    DialogBox.paintFrame(MainCanvas.graphics);
                    DialogBox.paintText(MainCanvas.graphics);
                    if (Input.isPressed(132096)) {
                        Input.clear();
                        if (DialogBox.choice == 0) {
                            StateMachine.navigateTo(13);
                        } else {
                            StateMachine.navigateTo(8);
                        }
                    }
                } else if (phase == 2) {
                    Res.portrait = null;
                    Res.dialogExtras = null;
                    Res.dialogFrame = null;
                }
                break;
            default:
                new StringBuffer().append("Unknown game state: ").append(state).toString();
                break;
        }
        if (phase == 1) {
            PopupMenu.update();
            PopupMenu.paint(MainCanvas.graphics);
        }
    }

    private static void refreshScreen() {
        MainCanvas.startMainLoop();
    }

    public static void saveAllSlots() {
        Storage.save(0);
        Storage.save(1);
        Storage.save(2);
        Storage.save(3);
        Storage.save(4);
        Storage.save(5);
        Storage.save(6);
        Storage.save(7);
    }

    private static boolean allSlotsReady() {
        if (!Storage.load(0)) {
            return false;
        }
        if (!Storage.load(1)) {
            return false;
        }
        if (!Storage.load(2)) {
            return false;
        }
        if (!Storage.load(3)) {
            return false;
        }
        if (!Storage.load(4)) {
            return false;
        }
        if (!Storage.load(5)) {
            return false;
        }
        if (!Storage.load(6)) {
            return false;
        }
        if (!Storage.load(7)) {
            return false;
        }
        pendingLevel = highestLevel;
        if (pendingLevel > 4) {
            pendingLevel = 4;
        }
        return true;
    }

    public static void resetProgress() {
        playerName = "PLAYER";
        highestLevel = 0;
        pendingLevel = 0;
        unlockedCount = 0;
        GameWorld.totalScore = 0;
        GameWorld.totalTime = 0;
        Catchphrases.cache = null;
        clearLevelData(-1);
        saveAllSlots();
    }

    public static void clearLevelData(int level) {
        int fromLevel = level;
        int toLevel = level;
        if (level == -1) {
            fromLevel = 0;
            toLevel = 4;
        }
        for (int i = fromLevel; i <= toLevel; i++) {
            roundStatus[i] = -1;
            levelFlags[i] = 0;
            levelScores[i] = 0;
            levelTimes[i] = 0;
            levelPoints[i] = 0;
            levelBonuses[i] = 0;
            levelCombos[i] = 0;
            levelTimestamps[i] = 0;
            levelKills[i] = 0;
            highScores[i] = 0;
        }
    }

    public static int getHighestLevel() {
        return highestLevel;
    }

    public static void setHighestLevel(int level) {
        highestLevel = level;
    }

    public static int getPendingLevel() {
        return pendingLevel;
    }

    public static void setPendingLevel(int level) {
        pendingLevel = level;
    }

    public static int getUnlockedCount() {
        return unlockedCount;
    }

    public static void setUnlockedCount(int count) {
        unlockedCount = count;
    }

    private static void setStatusText(int leftTextId, int rightTextId) {
        String line1 = "";
        if (leftTextId != -1) {
            line1 = Text.get(leftTextId);
        }
        String line2 = "";
        if (rightTextId != -1) {
            line2 = Text.get(rightTextId);
        }
        if (MainCanvas.leftLabel != line1 || MainCanvas.rightLabel != line2) {
            MainCanvas.leftLabel = line1;
            MainCanvas.rightLabel = line2;
        }
    }

    private static String getRoundLabel(int levelIndex) {
        short status = roundStatus[levelIndex];
        if (status == 256) {
            return "ROUND 1";
        }
        if (status == 768) {
            return "ROUND 2";
        }
        if (status == 1024) {
            return "ROUND 3";
        }
        if (status == 1031) {
            return "COMPLETED";
        }
        return "";
    }
}
