import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    public static long frameStartTime;
    public static int nextState;
    public static int previousState;
    public static int currentState;
    public static Sprite fontSprite;
    public static String[] textTable;
    public static long pauseTime;
    public static int softkeyLeft;
    public static int softkeyRight;
    public static int menuIndex;
    public static int pendingState = -1;
    public static int menuCount;
    public static Animation cursorRenderer;
    public static String[] cachedTexts = new String[16];
    public static long lastInputTime;
    public static int counter;
    public static boolean introDone;
    public static String playerCode;
    public static int measureTextResult;
    public static String playerName;
    public static String opponentName;
    public static String[] menuLabels;
    public static int cursorX;
    public static String[] pageLines;
    public static int cursorY;
    public static int cursorWidth;
    public static String[] helpLines;
    public static int slideX;
    public static int phase;
    public static boolean slidingIn;
    public static int slideTick;
    public static int creditsScroll;
    public static int awardPage;
    public static int cameraX;
    public static int awardCursor;
    public static int awardPageIndex;
    public static int phraseValue;
    public static Animation nameEntry;
    public static boolean firstTextEnabled;
    public static String currentLabel;
    public static Animation awardList;
    public static int highlightAward;
    public static boolean levelChanged;
    public static int animFrame;
    public static int[] levelData;
    public static int[] keyCodes;
    public static long[] recordTimes;
    public static int[] awardScores;
    public static boolean resumePending;
    public static int fadeCounter;
    public static boolean interrupted;
    public static long currentTime;
    public static int fontIndex;
    public static long keyPressTime;
    public static long keyReleaseTime;
    public static boolean keyRepeat;
    public static int blinkPhase;
    public static Graphics screenGraphics;
    public static String statusText;
    public static Sprite arrowSprite;
    public static Sprite wLogo;
    public static Sprite menuBackdrop2;
    public static Sprite itemImage;
    public static Sprite buttonSprite;
    public static Sprite arrowSprite2;
    public static Sprite menuOverlay;
    public static Sprite frameSprite;
    public static Sprite awardSprite;
    public static Sprite bannerImage;
    public static Sprite frameSprite2;
    public static Sprite inputSprite;
    public static Sprite wSplash;
    public static Sprite wMenuBackground;
    public static int keyState;
    public static int keysPressed;
    public static int keysReleased;
    public static int boardTop;
    public static int boardLeft;
    public static int boardTop2;
    public static int boardLeft2;
    public static int prizeStep;
    public static int fontHeight;
    public static int lineSpacing;
    public static boolean completedGame;
    public static int scrollOffset;
    public static int scrollMax;
    public static int selectedItem;
    public static int itemCount;
    public static boolean nameDirty;
    public static int backTarget;
    public static boolean isBusy;
    public static boolean dirty;
    public static Sprite creditsSprite;
    public static Animation creditsText;
    public static int creditsX;
    public static int phraseCount;
    public static boolean randomMode;
    public static int bestLevelOffset;
    public static boolean loadingFinished;
    public static InputStream resourceStream;
    public static byte stateTop;

    // Runs the handler of a state; event 0 enters it, 1 runs one frame, 2 leaves it.
    private static void runState(int state, int event) {
        if (interrupted) {
            fillScreen(screenGraphics, 0);
            screenGraphics.setColor(0xFFFFFF);
            if (resumePending) {
                fadeCounter++;
                if (fadeCounter > 25) {
                    handleKey(topState());
                    interrupted = false;
                    repaintSafely();
                    finishFade();
                    fadeCounter = 0;
                }
            }
            try {
                Thread.yield();
            } catch (Exception ignored) {
            }
            return;
        }
        if (event == 1) {
            if (isUnsupported()) {
                return;
            }
            counter++;
        } else {
            counter = 0;
            lastInputTime = currentTime;
        }

        switch (state) {
            case 0:
                if (event == 1) {
                    fillScreen(screenGraphics, 0);
                    loadIndexTable();
                    enterState(1);
                    playerCode = getAppVersion();
                }
                break;

            case 1:
                if (event == 1) {
                    updateSplash();
                }
                break;

            case 2:
                if (event == 1) {
                    updateLogo();
                }
                break;

            case 5:
                if (event == 0)
                    switchScreen(1);
                if (event == 1) {
                    fillScreen(screenGraphics, 0);
                }
                break;

            case 6:
                switch (event) {
                    case 0:
                        wSplash = loadResource("/splash.bsprite", 14834);
                        WorkerThread.requestMusic(0, false);
                        firstTextEnabled = true;
                        break;

                    case 1:
                        int splashX = (176 - wSplash.getWidth(1)) >> 1;
                        wSplash.setPosition(0, splashX, 103 - wSplash.getHeight(1), 0);
                        wSplash.setPosition(1, splashX, 103, 0);
                        setActiveScreen(0);
                        if ((blinkPhase >> 2 & 0x1) == 0) {
                            drawText(screenGraphics, getMenuText(51), 88, 180, 1);
                        }
                        if (!checkKeyState(2097152) && checkKeyState(-1)) {
                            queueTransition(8, 6, 4, true, false);
                            enterState(14);
                        }
                        break;

                    case 2:
                        wSplash = null;
                        break;
                }
                break;

            case 7:
                switch (event) {
                    case 0:
                        if (wMenuBackground == null) {
                            wMenuBackground = buildPanel(327681, -1);
                        }

                        cursorY = 0;
                        setMode(cursorY + 1);
                        helpLines = null;

                        slideX = 88;
                        phase = 0;
                        slidingIn = false;
                        slideTick = 0;
                        WorkerThread.requestMusic(0, true);
                        break;

                    case 1:
                        if (checkKeyState(524288)) {
                            popState();
                            queueTransition(8, 7, 2, true, true);
                            enterState(14);
                        } else if (checkKeyState(520) && phase == 0) {
                            if (cursorY <= cursorWidth && (cursorY != 0 || cursorWidth != 0)) {
                                phase = 1;
                                slidingIn = false;
                                slideTick = 0;
                                cursorRenderer.setIndex(cursorY <= 1 ? 1 : 0);
                            } else {
                                cursorY--;

                                if (cursorY < 0) {
                                    cursorY = 4;
                                }

                                helpLines = null;
                                setMode(cursorY + 1);
                            }
                        } else if (checkKeyState(2064) && phase == 0) {
                            if (cursorY > cursorWidth - 1) {
                                cursorY++;

                                if (cursorY >= 5) {
                                    cursorY = 0;
                                }
                                helpLines = null;
                                setMode(cursorY + 1);
                            } else {
                                phase = -1;
                                slidingIn = false;
                                slideTick = 0;
                                cursorRenderer.setIndex(cursorY <= 1 ? 1 : 0);
                            }
                        }
                        if (phase != 0) {
                            if (phase == 1) {
                                if (!slidingIn) {
                                    slideX = 88 + interpolate(slideTick, 10, 0, 176, 1);
                                    if (slideTick > 10) {
                                        slidingIn = true;
                                        cursorY--;
                                        if (cursorY < 0) {
                                            cursorY = 4;
                                        }
                                        helpLines = null;
                                        slideTick = 0;
                                        setMode(cursorY + 1);
                                    }
                                } else {
                                    slideX = -88 + interpolate(slideTick, 10, 0, 176, 2);
                                    if (slideTick > 10) {
                                        phase = 0;
                                    }
                                }
                            } else if (phase == -1) {
                                if (!slidingIn) {
                                    slideX = 88 - interpolate(slideTick, 10, 0, 176, 1);
                                    if (slideTick > 10) {
                                        slidingIn = true;
                                        cursorY++;
                                        if (cursorY >= 5) {
                                            cursorY = 0;
                                        }
                                        helpLines = null;
                                        slideTick = 0;
                                        setMode(cursorY + 1);
                                    }
                                } else {
                                    slideX = 264 - interpolate(slideTick, 10, 0, 176, 2);
                                    if (slideTick > 10) {
                                        phase = 0;
                                    }
                                }
                            }
                            slideTick++;
                        }
                        wMenuBackground.draw(screenGraphics, 0, 0, 0, 0);
                        setActiveScreen(2);
                        drawText(screenGraphics, getMenuText(11), 88, 28, 3);
                        int offset = 28 + getFontHeight();
                        setActiveScreen(1);
                        setBoldFlag(0);
                        offset += getFontHeight();
                        drawText(screenGraphics, "\0\u0002\u00fd" + (cursorY + 1) + "/" + 5 + '\0' + '\u0002' + '\u00fe', 88, offset, 3);
                        if (cursorY < cursorWidth) {
                            drawCursor(slideX, 118);
                        } else {
                            if (helpLines == null) {
                                String submenuCommand = getMenuText(54);
                                helpLines = wrapText(replaceFirst(submenuCommand, "XXX", getMenuText(76 + cursorY)), 156);
                            }

                            drawLines(screenGraphics, helpLines, 88, 103, 3);
                        }
                        drawText(screenGraphics, getModeText(), 88, 170, 17);
                        frameSprite2.draw(screenGraphics, 0, 0, 0, 0);
                        frameSprite2.draw(screenGraphics, 1, 0, 206 - frameSprite2.getHeight(3), 0);
                        paintSoftkeys(screenGraphics, 1, -1, -1, -1);
                        break;

                    case 2:
                        cursorRenderer = null;
                        WorkerThread.cancelRequests();
                        break;
                }
                break;

            case 8:
                if (event == 0) {
                    if (!firstTextEnabled) {
                        WorkerThread.requestMusic(0, false);
                    }
                    firstTextEnabled = false;
                    randomMode = false;
                }

                if (event == 1) {
                    wMenuBackground.draw(screenGraphics, 0, 0, 0, 0);
                    frameSprite2.draw(screenGraphics, 0, 0, 0, 0);
                    if (!isBusy && !dirty) {
                        switchScreen(2);
                    }
                    frameSprite2.draw(screenGraphics, 1, 0, 206 - frameSprite2.getHeight(3), 0);
                }

                if (event == 2) {
                    releaseSound();
                }
                break;

            case 11:
                if (event == 0) {
                    parseStringTable(269090820, 65);
                    String label = replaceFirst(getMenuText(4259840), "X.X.X", playerCode);
                    setActiveScreen(1);
                    menuLabels = wrapText(label, 220);
                    creditsScroll = 0;
                    currentLabel = getMenuText(35);
                } else if (event == 1) {
                    wMenuBackground.draw(screenGraphics, 0, 0, 0, 0);
                    frameSprite2.draw(screenGraphics, 0, 0, 0, 0);
                    setActiveScreen(1);
                    drawText(screenGraphics, currentLabel, 88, 8, 3);
                    int lineHeight = getFontHeight() + fontAscent();
                    int yOffset = creditsScroll % lineHeight;
                    int firstLine = creditsScroll / lineHeight;
                    int linesPerScreen = 206 / lineHeight;
                    screenGraphics.setClip(0, 24, 176, 166);
                    drawLinesInRange(screenGraphics, menuLabels, 10, 20 - yOffset, 20, firstLine, linesPerScreen);
                    screenGraphics.setClip(0, 0, 176, 206);
                    frameSprite2.draw(screenGraphics, 1, 0, 206 - frameSprite2.getHeight(3), 0);
                    if (checkKeyState(524288) || firstLine > menuLabels.length) {
                        enterState(8);
                    }
                    paintSoftkeys(screenGraphics, 1, -1, -1, -1);
                    if (System.currentTimeMillis() - lastInputTime > 500L) {
                        creditsScroll += 2;
                        if (keyHeld(-1)) {
                            creditsScroll += 3;
                        }
                    }
                } else if (event == 2) {
                    clearStringTable(65);
                }
                break;

            case 14:
                switch (event) {
                    case 0:
                        loadingFinished = false;
                        System.currentTimeMillis();
                        break;

                    case 1:
                        paintLoading(screenGraphics);
                        if (loadingComplete()) {
                            enterState(backTarget);
                        }
                        break;

                    case 2:
                        loadingFinished = true;
                        finishLoading();
                        break;
                }
                break;

            case 15:
                if (event == 0) {
                    setActiveScreen(1);
                    measureTextResult = measureText("WWWWWWW") + 2;

                    setInputText(playerName, 5);
                    nameDirty = false;
                    setNameInput("");

                    StringBuffer sb = new StringBuffer();
                    sb.append("");
                    sb.append(getMenuText(4128820));
                    sb.append('\n');
                    sb.append('\n');
                    sb.append(getMenuText(4128821));

                    menuLabels = wrapText(sb.toString(), 176);

                    nameEntry = new Animation(10);
                    nameEntry.setIndex(0);

                } else if (event == 1) {
                    Graphics g = screenGraphics;
                    wMenuBackground.draw(g, 0, 0, 0, 0);
                    frameSprite2.draw(g, 0, 0, 0, 0);
                    fillClipRect(screenGraphics, Integer.MIN_VALUE, 0, 22, 176, 90);
                    drawHLine(g, 0, 176, 22);
                    drawHLine(g, 0, 176, 112);
                    setActiveScreen(1);
                    setBoldFlag(0);
                    drawLines(g, menuLabels, 88, 31, 17);
                    setBoldFlag(2);
                    drawStringById(g, 4128768, 88, 82, 17);
                    setBoldFlag(3);
                    drawStringById(g, 4128877, 88, 82 + getFontHeight() - 17, 17);
                    int cx = (176 - measureTextResult) >> 1;
                    g.setColor(0x7E7E7E);
                    g.fillRect(0, 91, cx, 18);
                    g.fillRect(176 - cx, 91, cx, 18);
                    g.fillRect(cx, 91, 176 - cx * 2, 3);
                    g.fillRect(cx, 106, 176 - cx * 2, 3);
                    g.setColor(0xC2C2C2);
                    g.drawLine(0, 91, 176, 91);
                    g.drawLine(cx, 106, 176 - cx, 106);
                    g.drawLine(176 - cx, 106, 176 - cx, 94);
                    g.setColor(0x626262);
                    g.drawLine(0, 109, 176, 109);
                    g.drawLine(cx, 94, 176 - cx, 94);
                    g.drawLine(cx, 94, cx, 106);
                    drawTextLines(g, cx + 1, 97);
                    if (checkKeyState(524288)) {
                        queueTransition(8, 15, 2, true, true);
                        enterState(14);
                    }

                    if (nameEntry.index != 2 && (hasNameInput() || keyHeld(262144) && !readFirstText().equals(""))) {
                        playerName = readFirstText();
                        saveData(2);
                        if (nameEntry.index != 2) {
                            nameEntry.setIndex(2);
                        }
                    } else if (checkKeyState(-1) && nameEntry.index == 0) {
                        nameEntry.setIndex(1);
                    }

                    if (inputSprite != null) {
                        nameEntry.update(inputSprite, nameEntry.index == 1);
                        nameEntry.draw(g, inputSprite, 176, 206, 0);
                        if (nameEntry.isFinished() && nameEntry.index == 2) {
                            int nextState;
                            if (completedGame) {
                                queueTransition(16, 15, 26, true, true);
                                nextState = 14;
                            } else {
                                levelChanged = false;
                                nextState = 19;
                            }
                            enterState(nextState);
                        }
                    }
                    frameSprite2.draw(screenGraphics, 1, 0, 206 - frameSprite2.getHeight(3), 0);
                    paintSoftkeys(screenGraphics, 1, 2, -1, -1);
                }
                break;

            case 16:
                if (event == 0) {
                    opponentName = getLevelText();
                    resetStepCounter();
                    resetState();
                    setFlag(1023);
                } else if (event == 1) {
                    if (!isBusy && !dirty) {
                        updateMessages(-1, 5);
                        runStateMachine();
                    }
                    paintFrame2(screenGraphics);
                }
                break;

            case 17:
                if (event == 0) {
                    logMessage("Saving record.");
                    saveField(0, false);
                    saveField(1, false);
                    saveField(2, false);
                    saveField(3, false);
                    saveField(4, false);
                    saveField(5, false);
                    saveField(6, false);
                    saveField(7, true);
                } else if (event == 1) {
                    fillScreen(screenGraphics, 0);
                    finishSave();
                }
                break;

            case 18:
                if (event == 0) {
                    cursorX = 0;
                    pageLines = null;
                    parseStringTable(269090818, 2);
                } else if (event == 1) {
                    if (checkKeyState(524288)) {
                        popState();
                        if (topState() == 16) {
                            switchScreen(3);
                        }
                    } else {
                        if (checkKeyState(520)) {
                            cursorX = (cursorX > 0) ? (cursorX - 1) : 7;
                            pageLines = null;
                        } else if (checkKeyState(2064)) {
                            cursorX = (cursorX < 7) ? (cursorX + 1) : 0;
                            pageLines = null;
                        }

                        screenGraphics.setColor(0);
                        screenGraphics.fillRect(0, 0, 176, 206);
                        setActiveScreen(2);
                        drawText(screenGraphics, getMenuText(21), 88, 28, 3);
                        int counterY = 28 + getFontHeight();
                        setActiveScreen(1);
                        setBoldFlag(0);
                        counterY += getFontHeight();
                        drawText(screenGraphics, "\0\u0002\u00fd" + (cursorX + 1) + "/" + 8 + '\0' + '\u0002' + '\u00fe', 88, counterY, 3);
                        counterY += getFontHeight() * 2;

                        if (pageLines == null) {
                            int sectionId = 131072 + cursorX;
                            pageLines = wrapText(getMenuText(sectionId), 156);
                        }

                        drawLines(screenGraphics, pageLines, 88, counterY, 17);
                        frameSprite2.draw(screenGraphics, 0, 0, 0, 0);
                        frameSprite2.draw(screenGraphics, 1, 0, 206 - frameSprite2.getHeight(3), 0);
                        paintSoftkeys(screenGraphics, 1, -1, -1, -1);
                    }
                } else if (event == 2) {
                    clearStringTable(2);
                }
                break;

            case 19:
                if (event == 0) {
                    setSlotOne(0 + cameraX);
                    setActiveScreen(1);
                    awardCursor = cameraX;
                    if (awardCursor == highlightAward) {
                        awardCursor--;
                    }
                    awardList.setIndex(0);
                    awardSprite = loadResource("/mini_awards.bsprite", 2225);

                } else if (event == 1) {

                    Graphics g = screenGraphics;
                    wMenuBackground.draw(g, 0, 0, 0, 0);
                    frameSprite2.draw(g, 0, 0, 0, 0);
                    fillClipRect(screenGraphics, -1610612736, 0, 19, 176, 26);
                    drawHLine(g, 0, 176, 19);
                    drawHLine(g, 0, 176, 45);
                    setActiveScreen(3);
                    setBoldFlag(0);
                    drawText(g, getMenuText(52), 88, 32, 3);
                    int y = 55;
                    int index;
                    setActiveScreen(1);
                    setBoldFlag(0);
                    for (index = 0; index < 5; index++) {
                        int height;
                        if (index == awardCursor) {
                            buttonSprite.draw(g, ((counter >> 1) & 1) + 7, 8, y, 0);
                            height = 37;
                            g.setColor(0x2800C2);
                        } else {
                            buttonSprite.draw(g, 0, 8, y, 0);
                            height = 21;
                            g.setColor(0x616161);
                        }
                        int clipX = 12;
                        int clipY = y + 4;
                        int clipW = 152;
                        int clipH = height - 8 + 1;
                        g.fillRect(clipX, clipY, clipW, clipH);
                        int textY = y + 10;
                        if (index <= awardPage) {
                            if (index == highlightAward) {
                                awardList.draw(g, arrowSprite, 88, textY, 0);
                                awardList.update(arrowSprite, true);
                            } else {
                                drawText(g, getMenuText(76 + index), 16, textY, 6);
                                if (index == awardCursor) {
                                    drawText(g, roundLabel(index), 16, textY + getFontHeight() + 3, 6);
                                    setBoldFlag(3);
                                    drawText(g, "HIGHSCORE", 16, textY + (getFontHeight() + 3) * 2, 6);
                                    drawText(g, getMenuText(83) + awardScores[index], 125, textY + (getFontHeight() + 3) * 2, 10);
                                    setBoldFlag(0);
                                    int imageX = 135;
                                    int imageY = y + 4 + 4 - 1;
                                    g.setColor(0xFFFF);
                                    int imageSize = 25;
                                    g.drawRect(imageX, imageY, imageSize, imageSize);
                                    g.setColor(0);
                                    g.fillRect(imageX + 1, imageY + 1, imageSize - 1, imageSize - 1);
                                    if (cursorWidth > index) {
                                        awardSprite.drawFrame(index, imageX + 1, imageY + 1, 0);
                                    } else {
                                        setActiveScreen(2);
                                        drawText(g, "  X  ", imageX + 13, imageY + 12 + 2, 3);
                                        setActiveScreen(1);
                                        setBoldFlag(0);
                                    }
                                }
                            }
                        } else {
                            arrowSprite.draw(g, 15, 82, textY - 5, 0);
                        }
                        y += height + 4;
                    }
                    if (awardList.isFinished()) {
                        highlightAward = -1;
                    }
                    frameSprite2.draw(g, 1, 0, 206 - frameSprite2.getHeight(3), 0);
                    if (checkKeyState(394240)) {
                        cameraX = awardCursor;
                        queueFullTransition(16, 19, 26, true, true, true);
                        enterState(14);
                    } else if (checkKeyState(524288)) {
                        if (levelChanged || playerName.compareTo("NAME") != 0) {
                            queueTransition(8, 15, 2, true, true);
                            levelChanged = false;
                            enterState(14);
                        } else {
                            enterState(15);
                        }
                    } else if (checkKeyState(128 | 2)) {
                        if (awardCursor > 0) {
                            awardCursor--;
                        } else {
                            WorkerThread.requestSound(99);
                        }
                    } else if (checkKeyState(8196)) {
                        if (awardCursor < 4 && awardCursor < awardPage && (highlightAward == -1 || awardCursor < highlightAward - 1)) {
                            awardCursor++;
                        } else {
                            WorkerThread.requestSound(99);
                        }
                    }
                    paintSoftkeys(screenGraphics, 1, 2, -1, -1);
                } else if (event == 2) {
                    awardSprite = null;

                    System.gc();
                }
                break;

            case 20:
                if (event == 0) {
                    for (int award = 0; award < 25; award++) {
                        resetAward(award);
                    }

                    phraseValue = loadPhrase(awardPageIndex);

                } else if (event == 1) {

                    fillScreen(screenGraphics, 0);
                    setActiveScreen(1);
                    setBoldFlag(1);
                    drawText(screenGraphics, "CATCHPRASE VIEWER", 88, 30, 17);
                    int y = 30 + 2 * getFontHeight();
                    try {
                        creditsText.update(creditsSprite, true);
                        screenGraphics.setClip(12, 50, 157, 80);
                        bannerImage.draw(screenGraphics, creditsX, 12, y, 0);
                        creditsText.draw(screenGraphics, creditsSprite, 12, y, 0);
                        y += 80 + getFontHeight();
                        screenGraphics.setClip(0, 0, 176, 206);
                        setBoldFlag(0);

                        drawText(screenGraphics, "\u0002\u001f5" + (awardPageIndex + 1) + "/" + phraseCount + "\u0002\u001f6", 88, y, 17);

                        y += 2 * getFontHeight();
                        setBoldFlag(2);
                        drawText(screenGraphics, getMenuText(phraseValue), 88, y, 17);
                        setBoldFlag(3);
                        for (int i = 0; i < 4; i++) {
                            drawText(screenGraphics, getMenuText(bestLevelOffset + i), 88, 160 + i * 10, 17);
                        }
                        String modeName;

                        int difficulty = getDifficultyOf(awardPageIndex);
                        if (difficulty == 1) {
                            modeName = "MEDIUM";
                        } else if (difficulty == 2) {
                            modeName = "HARD";
                        } else {
                            modeName = "EASY";
                        }

                        setActiveScreen(0);

                        drawText(screenGraphics, modeName, 0, 0, 20);

                    } catch (Exception e) {
                        setActiveScreen(0);

                        drawText(screenGraphics, e.getMessage(), 88, 220, 17);
                    }

                    paintSoftkeys(screenGraphics, 1, -1, -1, -1);

                    if (checkKeyState(524288)) {
                        popState();
                    } else if (checkKeyState(8)) {
                        awardPageIndex = (awardPageIndex > 0) ? awardPageIndex : phraseCount;
                        awardPageIndex--;
                        phraseValue = loadPhrase(awardPageIndex);

                    } else if (checkKeyState(16)) {
                        awardPageIndex = (awardPageIndex < phraseCount - 1) ? awardPageIndex + 1 : 0;
                        phraseValue = loadPhrase(awardPageIndex);
                    }
                } else if (event == 2) {
                    closeViewer();

                    if (wMenuBackground == null) {
                        wMenuBackground = buildPanel(327681, -1);
                    }
                }
                break;

            case 21:
                if (event == 0) {

                    menuBackdrop2 = buildPanel(131075, -1);
                    wMenuBackground = buildPanel(327681, -1);
                    frameSprite = buildPanel(131084, -1);
                    animFrame = 4128878;

                    stopMusic();
                    playSfx(4);
                } else if (event == 1) {
                    wMenuBackground.draw(screenGraphics, 0, 0, 0, 0);
                    frameSprite.draw(screenGraphics, 0, 0, 0, 0);
                    frameSprite.draw(screenGraphics, 1, 0, 206 - frameSprite.getHeight(3), 0);

                    if (checkKeyState(140292)) {
                        if (animFrame == 4128881) {
                            introDone = true;
                        } else {
                            animFrame++;
                        }
                    }

                    String text = replaceFirst(getMenuText(animFrame), "PCNAME", playerName);
                    showScreen(menuBackdrop2, text, 61);
                    setFlag(8);

                    drawCurrentQuestion(screenGraphics);
                    drawPanel(screenGraphics);
                    if (introDone) {
                        queueTransition(11, 16, 7, true, false);
                        enterState(14);
                        introDone = false;
                    }
                }
                break;

            case 22:
                if (event == 0) {
                    menuBackdrop2 = buildPanel(131075, -1);
                    arrowSprite2 = buildPanel(131079, -1);
                    wMenuBackground = buildPanel(327681, -1);
                    frameSprite = buildPanel(131084, -1);
                    animFrame = 4128878;

                    stopMusic();
                    playSfx(4);

                    String text = getMenuText(86);
                    showScreen(menuBackdrop2, text, 173);
                } else if (event == 1) {
                    wMenuBackground.draw(screenGraphics, 0, 0, 0, 0);
                    frameSprite.draw(screenGraphics, 0, 0, 0, 0);
                    frameSprite.draw(screenGraphics, 1, 0, 206 - frameSprite.getHeight(3), 0);

                    updateMenuState();
                    setFlag(8);
                    drawCurrentQuestion(screenGraphics);
                    drawPanel(screenGraphics);
                    if (checkKeyState(132096)) {
                        if (menuIndex == 0) {
                            enterState(13);
                        } else {
                            enterState(8);
                        }
                    }
                } else if (event == 2) {
                    menuBackdrop2 = null;
                    arrowSprite2 = null;
                    frameSprite = null;
                }
                break;

            case 13:
                break;

            default:
                logMessage("Unknown game state: " + state);
                break;
        }

        if (event == 1) {
            updateInput();
            paintMenu(screenGraphics);
        }

        if (state == 8) {
            checkCheatCode();
        }
    }

}
