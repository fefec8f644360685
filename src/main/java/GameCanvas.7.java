import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    public static long lastTimestamp;
    public static int level;
    public static int menuIndex;
    public static int statusFlags;
    public static Sprite cursorSprite = null;
    public static int frameCount;
    public static int roundCount;
    public static int cheatProgress;
    public static int activeIndex = -1;
    public static int menuDepth;
    public static int blinkTimer;
    public static boolean introDone;
    public static String playerName;
    public static String[] hintLabels;
    public static String[] helpLines;
    public static int row;
    public static int col;
    public static int columns;
    public static boolean paused;
    public static short[] levelIndexes;
    public static byte[] packedData;
    public static int[] phraseScores;
    public static int[] bestScores;
    public static short[] rowOffsets;
    public static short[] phraseRight;
    public static short[] phraseTop;
    public static long[] phraseSeeds;
    public static int[] phraseFlags;
    public static GloftCP midlet;
    public static long frameTime;
    public static int dirtyCount;
    public static Graphics screenGraphics;
    public static String currentText;
    public static boolean inputEnabled;
    public static Sprite backgroundImage;
    public static Sprite buttonImage;
    public static Sprite arrowSprite2;
    public static Sprite arrowSprite3;
    public static Sprite bottomBar;
    public static Sprite frameSprite;
    public static Sprite letterBoxSprite;
    public static Sprite buttonSprite2;
    public static Sprite backdrop;
    public static Sprite endImage;
    public static Sprite hudImage;
    public static boolean debugOverlay;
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
    public static int pendingIndex;
    public static String[] menuItems;
    public static int cursorRow;
    public static int cursorColumn;
    public static int statusTimer;
    public static int scrollPosition;
    public static int gameMode;
    public static int keyState;
    public static Tile[][] boardCells;
    public static int hintCount;
    public static int activePlayer;
    public static int lastAnswerIndex;
    public static int answerTimer;
    public static Animation channelA;
    public static Animation channelC;
    public static Animation channelB;
    public static Animation popupMenu;
    public static Animation cardBar;
    public static Animation centerMenu;
    public static int fadeCounter2;
    public static int highlightCounter;
    public static int savedRow;
    public static int savedCol;
    public static int cursorCol;
    public static int rankIndex;
    public static int keyMaskA;
    public static int keyMaskC;
    public static int timeTotal;
    public static int frameIndex;
    public static int phraseTextId;
    public static boolean inRoundTwo;
    public static int[] particles;
    public static Graphics backBuffer;
    public static int[] playerScores;
    public static boolean completedGame;
    public static int movesMade;
    public static int animFrame;
    public static int bgOffset;
    public static long bestReactionMs;
    public static int extraIndex;
    public static int coins;
    public static int selectedRow;
    public static int selectedB;
    public static int[] flags2;
    public static boolean flagZero;
    public static boolean flagTwo;
    public static String inputText;
    public static int selStart;
    public static int selEnd;
    public static int cursorPos;
    public static boolean flagAB;
    public static String suggestion;
    public static String[] wrappedLines;
    public static int lineOffset;
    public static int lineHeight;
    public static int insertPos;
    public static int highlightLen;
    public static Vector stringList;
    public static String referenceText;
    public static boolean nameDirty;
    public static int fontSize2;
    public static char[] textBuffer;
    public static int lineCount;
    public static int[] lineLengths;
    public static String allowedChars;
    public static boolean isBusy;
    public static boolean dirty;
    public static int pickIndex;
    public static byte stateTop;

    private static void paintFrame2(Graphics graphics) {
        backBuffer = graphics;
        if (!isBusy && !dirty) {
            int state = keyState & 0xFF00;
            if (coins != 0) {
                colCount |= boardTop & 0x3F;
                if (coins == -1) {
                    coins = 0;
                }
            }

            // Snapshot of the dirty flags; each field bit is cleared as its layer is drawn
            int repaintBoard = keyMaskD;
            int repaintHud2 = bestMoves;
            int repaintMenu = colCount;
            int repaintTitle = fontSize;
            int repaintHotkeys = lastScore;

            if ((channelB.current != 0 && !channelB.isFinished())
                    || (channelA.current != 3 && !channelA.isFinished())
                    || (channelC.current != 0 && !channelC.isFinished())) {
                repaintMenu |= 4;
            }

            if (cardBar.current != -1) {
                repaintTitle |= 1;
            }

            if (canPlay() && isFlagEight()) {
                if (state > 0) {
                    repaintHud2 = 4;
                }
            }

            if ((boardTop & 0x20) != 0) {
                if (flagAB) {
                    colCount |= 34;
                }
            }

            if ((repaintHotkeys & 64) != 0) {
                fontSize |= 1;
                bestMoves |= 4;
                colCount |= 1;
            }

            if (canPlay()) {
                repaintMenu &= -5;
            }

            if (repaintBoard != 0) {
                if ((repaintBoard & 1) != 0) {
                    keyMaskD &= -2;
                    backBuffer.setColor(0);
                    backBuffer.fillRect(0, 0, 176, 206);
                }

                if ((repaintBoard & 2) != 0) {
                    keyMaskD &= -3;
                    if (backdrop != null) {
                        backdrop.draw(screenGraphics, 0, 0, 0, 0);
                    }
                }

                if ((repaintBoard & 4) != 0) {
                    keyMaskD &= -5;
                    frameSprite.draw(screenGraphics, 0, 0, 0, 0);
                }

                if ((repaintBoard & 8) != 0) {
                    keyMaskD &= -9;
                    frameSprite.draw(screenGraphics, 1, 0, 206 - frameSprite.frameHeight(3), 0);
                }
            }

            if (repaintHud2 != 0) {
                if ((repaintHud2 & 1) != 0) {
                    bestMoves &= -2;
                    backgroundImage.draw(screenGraphics, 1, 0, 0, 0);
                } else if ((repaintHud2 & 2) != 0) {
                    bestMoves &= -3;
                    backgroundImage.draw(screenGraphics, 0, 0, 0, 0);
                } else if ((repaintHud2 & 4) != 0) {
                    bestMoves &= -5;
                    clearBand();
                }

                if ((repaintHud2 & 8) != 0) {
                    bestMoves &= -9;
                    drawStatusMessage(state);
                }

                if ((repaintHud2 & 16) != 0) {
                    bestMoves &= -17;
                    drawLevelInfo(state);
                } else if ((repaintHud2 & 32) != 0) {
                    if (popupMenu == null) {
                        bestMoves &= -33;
                    }

                    drawOptions();
                }

                if ((repaintHud2 & 64) != 0) {
                    drawTimerBar();
                } else if ((repaintHud2 & 128) != 0) {
                    bestMoves &= -129;
                    drawIcon(graphics);
                }
            }

            if (repaintMenu != 0) {
                if ((repaintMenu & 1) != 0) {
                    colCount &= -2;
                    bottomBar.draw(screenGraphics, 0, 0, 0, 0);
                } else if ((repaintMenu & 2) != 0) {
                    colCount &= -3;
                    bottomBar.draw(backBuffer, 0, 0, 0, 0);
                }

                if ((repaintMenu & 4) != 0) {
                    drawSideBar();
                } else if ((repaintMenu & 32) != 0) {
                    colCount &= -33;
                    drawMenuBackground();
                }
            }

            if (repaintTitle != 0) {
                drawMenu(graphics);
                graphics.clipRect(10, 12, 157, 80);
                if ((repaintTitle & 2048) != 0) {
                    drawHint();
                }

                if ((repaintTitle & 2) != 0) {
                    fontSize &= -3;
                    if (pendingIndex == 0) {
                        drawBackground(backBuffer);
                    } else {
                        fillPanel(pendingIndex);
                    }
                } else if ((repaintTitle & 4) != 0) {
                    fontSize &= -5;
                    drawBackground(backBuffer);
                } else if ((repaintTitle & 8) != 0) {
                    fontSize &= -9;
                    fillPanel(0);
                }

                if ((repaintTitle & 16) != 0) {
                    drawCommandBar();
                } else if ((repaintTitle & 256) != 0) {
                    drawLabels(backBuffer);
                } else if ((repaintTitle & 512) != 0) {
                    popupMenu.draw(graphics, buttonSprite2, 10, 12 + scrollPosition, 0);
                } else if ((repaintTitle & 4096) != 0) {
                    drawPopup();
                }

                if ((repaintTitle & 32) != 0) {
                    drawGridFrameA();
                } else if ((repaintTitle & 64) != 0) {
                    drawGridFrameB();
                } else if ((repaintTitle & 128) != 0) {
                    drawGrid(boardCells, true, buttonImage);
                }

                if ((repaintTitle & 1024) != 0) {
                    setActiveScreen(2);
                    int lineStep = getFontHeight() + fontAscent();
                    drawCenteredLines(88 + cursorRow, 12 + (80 - lineStep * menuItems.length) / 2 + cursorColumn, menuItems);
                }

                drawHud(graphics);
            }

            if ((repaintHotkeys & 64) != 0) {
                drawScores();
            }

            if ((repaintTitle & 1) != 0) {
                fontSize &= -2;
                drawTimerIcons();
            }

            if (isFlagEight()) {
                drawCurrentQuestion(graphics);
                drawPanel(graphics);
            } else {
                drawPlainView(graphics);
            }

            if (repaintHotkeys != 0) {
                if ((repaintHotkeys & 1) != 0 && particles != null) {
                    drawSprites();
                    // blinking prompt
                    if ((blinkTimer & 0xF) < 8) {
                        setActiveScreen(0);
                        drawText(screenGraphics, getMenuText(51), 88, 180, 17);
                    }
                }

                if ((repaintHotkeys & 64) != 0) {
                    if (selectedRow != -1) {
                        endImage.draw(backBuffer, 0, selectedRow, selectedB, 0);
                    }
                } else if ((repaintHotkeys & 16) != 0) {
                    drawOverlay();
                } else if ((repaintHotkeys & 128) != 0) {
                    centerMenu.draw(screenGraphics, hudImage, 0, 0, 0);
                }

                if ((repaintHotkeys & 2) != 0 && fadeCounter2 != -1) {
                    fillGradientV(screenGraphics, 0, fadeCounter2, 8412903, 12763647);
                    fillGradientV(screenGraphics, 206 - fadeCounter2, 206, 8412903, 12763647);
                    if (fadeCounter2 > 90) {
                        drawText(screenGraphics, getMenuText(38), 88, 180, 17);
                    }
                }
            }

            if (coins != 0) {
                if (state != 1024) {
                    if (!completedGame) {
                        drawTimerBox();
                    }
                }
            }

            if ((repaintHotkeys & 2) == 0 || fadeCounter2 == -1) {
                if ((repaintMenu & 32) != 0) {
                    int softkeyLabel = -1;
                    boolean isSpecial = isSpecialText(readFirstText());

                    if (isSpecial) {
                        if (keyState != 2052) {
                            if (extraIndex > 0) {
                                softkeyLabel = extraIndex < 5 ? 27 : 26;
                            } else {
                                softkeyLabel = 26;
                            }
                        }
                    } else if (extraIndex > 0) {
                        softkeyLabel = extraIndex < 5 ? 18 : 17;
                    } else {
                        softkeyLabel = 17;
                    }

                    paintSoftkeys(graphics, 14, softkeyLabel, -1, -1);
                } else if (keyState == 0) {
                    paintSoftkeys(graphics, 14, -1, -1, 40);
                } else {
                    paintSoftkeys(graphics, 14, -1, -1, -1);
                }

                if (inputEnabled && activePlayer == 0) {
                    switch (keyState) {
                        case 2052:
                            if (flagTwo) {
                                flags2[1] = 1;
                                drawHighlight(graphics);
                            }
                            break;
                        case 263:
                        case 514:
                        case 774:
                        case 1028:
                            if (flagZero) {
                                flags2[0] = 1;
                                drawHighlight(graphics);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            if (debugOverlay) {
                String debugText = Integer.toHexString(keyState) + "/" + gameMode;
                graphics.setColor(0xFF0000);
                graphics.fillRect(10, 25, 40, 10);
                setActiveScreen(0);
                drawText(graphics, debugText, 10, 25, 0);
            }
        }
    }

    private static void repaintSafely() {
        keyMaskD = boardLeft;
        bestMoves = boardWidth;
        colCount = boardTop;
        fontSize = boardHeight;
        lastScore = cellSize;

        try {
            paintFrame2(backBuffer);
        } catch (Exception ex) {
            // drawing errors are ignored
        }
    }

    private static void saveSlot() {
        int slotIndex = getRecordSlot();
        int levelState;
        switch (keyState & 0xFF00) {
            case 0:
            case 256:
                levelState = 256;
                break;
            case 768:
                levelState = 768;
                break;
            case 512:
            case 1792:
                if (inRoundTwo) {
                    levelState = 768;
                } else {
                    levelState = 256;
                }
                break;
            case 1024:
                levelState = 1024;
                break;
            case 1536:
                levelState = 1031;
                break;
            default:
                return;
        }

        levelIndexes[slotIndex] = (short)levelState;
        packedData[slotIndex] = (byte)activePlayer;
        phraseScores[slotIndex] = playerScores[0];
        bestScores[slotIndex] = playerScores[1];
        rowOffsets[slotIndex] = (short)movesMade;
        phraseRight[slotIndex] = (short)animFrame;
        phraseTop[slotIndex] = (short)bgOffset;
        phraseSeeds[slotIndex] = bestReactionMs;
        phraseFlags[slotIndex] = pickIndex;

    }

    private static boolean loadSlot(int slotIndex) {
        short levelState = levelIndexes[slotIndex];
        if (levelState == -1 || levelState == 1031) {
            return false;
        }

        activePlayer = packedData[slotIndex];
        playerScores[0] = phraseScores[slotIndex];
        playerScores[1] = bestScores[slotIndex];
        movesMade = rowOffsets[slotIndex];
        animFrame = phraseRight[slotIndex];
        bgOffset = phraseTop[slotIndex];
        bestReactionMs = phraseSeeds[slotIndex];
        pickIndex = phraseFlags[slotIndex];
        setMode2(levelState);
        return true;
    }

    private static void initWordList() {
        stringList = new Vector<String>();
        allowedChars = getMenuText(84);
    }

    private static void buildInputText() {
        inputText = "";

        for (int i = 0; i < textBuffer.length; i++) {
            char ch = textBuffer[i];
            if (ch != '?') {
                inputText += ch;
            }
        }
    }

    private static boolean acceptInput() {
        updateInputState();

        if (checkKeyState(393216)) {
            if (nameDirty) {
                buildInputText();
                resetSelection();
                inputText = inputText.trim();
                return true;
            }

            if (inputText.trim().length() > 0) {
                resetSelection();
                inputText = inputText.trim();
                return true;
            }
        }

        return false;
    }

    private static void drawCursor(Graphics graphics, int baseX, int baseY) {
        setActiveScreen(fontSize2);
        int cursorWidth = charWidthValue() + 3;
        if (wrappedLines != null) {
            drawLines(graphics, wrappedLines, baseX, baseY, 20);
        }

        if (dirtyCount % 8 <= 4) {
            int cursorY = baseY + lineHeight;
            graphics.setColor(16777215);
            graphics.drawLine(baseX + lineOffset, cursorY, baseX + lineOffset + cursorWidth, cursorY);
        }

    }

    private static void drawTextLines(Graphics graphics, int baseX, int baseY) {
        if (!nameDirty) {
            drawCursor(graphics, baseX, baseY);
            return;
        }

        int boxTop = 140;
        int boxHeight = 56;
        int startY = boxTop + ((boxHeight - 17 * lineCount) / 2);
        setActiveScreen(fontSize2);
        setBoldFlag(0);
        int charIndex = 0;
        buildInputText();
        int textStyle = inputEnabled && inputText.equals(referenceText) ? 2 : 0;

        for (int line = 0; line < lineCount; line++) {
            int x = 176 - lineLengths[line] * 12 >> 1;
            if (lineLengths[line] > 0 && textBuffer[charIndex + lineLengths[line] - 1] == ' ') {
                x += 6;
            }

            for (int col = 0; col < lineLengths[line]; col++) {
                int colOffset;
                if (isSpecialChar(textBuffer[charIndex])) {
                    colOffset = 1;
                    setBoldFlag(colOffset);
                    drawText(graphics, "" + textBuffer[charIndex], x + charWidthValue() + 1, startY + 1, colOffset);
                } else if (textBuffer[charIndex] != ' ') {
                    colOffset = charIndex == insertPos ? 1 : 0;
                    letterBoxSprite.draw(graphics, colOffset, x, startY, 0);
                    boolean shouldAppendText = true;
                    if (charIndex == insertPos && suggestion.compareTo("") != 0) {
                        setBoldFlag(0);
                        drawText(graphics, suggestion, x + charWidthValue() + 1, startY + 1, 1);
                        shouldAppendText = false;
                    }

                    if (shouldAppendText && textBuffer[charIndex] != '?') {
                        setBoldFlag(textStyle);
                        drawText(graphics, "" + textBuffer[charIndex], x + charWidthValue() + 1, startY + 1, 1);
                    }
                }

                ++charIndex;
                x += 12;
            }

            startY += 17;
        }

    }

    private static void setInputText(String text, int suggestedLen) {
        inputText = text;
        suggestion = "";
        resetSelection();
        setActiveScreen(fontSize2);
        insertPos = text.length();
        highlightLen = suggestedLen;
        layoutText();
    }

    private static void resetSelection() {
        cursorPos = 0;
        selStart = -1;
        selEnd = 0;
    }

    private static void measureSuggestion() {
        setActiveScreen(fontSize2);
        // insertPos indexes the whole text, so the wrapped line holding it is found first; each
        // line break drops one space.
        int line = 0;
        int pos = insertPos;
        while (line < wrappedLines.length - 1 && pos > wrappedLines[line].length()) {
            pos -= wrappedLines[line].length() + 1;
            line++;
        }
        lineOffset = measureText(wrappedLines[line].substring(0, pos));
        lineHeight = getFontHeight() + line * (getFontHeight() + fontAscent());
    }

    private static String markWords(String text) {
        if (!nameDirty) {
            return text;
        }

        if (stringList.size() == 0) {
            return text;
        }

        String marked = "";
        String word = "";
        int index = 0;

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ' ') {
                if (index < stringList.size()
                        && word.compareTo((String)stringList.elementAt(index)) == 0) {
                    marked = marked + '\u0001' + '\u0002' + word + '\u0001' + '\u0000';
                } else {
                    marked = marked + word;
                }

                marked = marked + " ";
                word = "";
                ++index;
            } else {
                word = word + text.charAt(i);
            }
        }

        if (word.compareTo("") != 0) {
            if (index < stringList.size()
                    && word.compareTo((String)stringList.elementAt(index)) == 0) {
                marked = marked + '\u0001' + '\u0002' + word + '\u0001' + '\u0000';
            } else {
                marked = marked + word;
            }

            marked = marked + " ";
        }

        return marked;
    }

    private static void layoutText() {
        String text = inputText;
        if (suggestion.compareTo("") != 0) {
            int pos = insertPos;
            if (pos >= text.length()) {
                text = text + '\u0001';
                text = text + '\u0001' + suggestion;
            } else if (pos == 0) {
                text = '\u0001' + "" + '\u0001';
                text = text + suggestion + '\u0001' + '\u0000' + inputText;
            } else {
                text = inputText.substring(0, pos);
                text = text + '\u0001';
                text = text + '\u0001' + suggestion + '\u0001' + '\u0000' + inputText.substring(pos);
            }
        }

        setActiveScreen(fontSize2);
        wrappedLines = wrapText(markWords(text), 176);
        measureSuggestion();
    }
}
