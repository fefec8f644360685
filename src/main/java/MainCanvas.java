/*
 * Draws a two-player match screen into the shared backBuffer: a top panel with both players' score
 * slots, tile grids, a timer bar, a rolling score counter, a rank list and a banner strip. Every
 * member is static, so the drawing methods share state with whatever updates these fields between
 * frames. slotTick, rankTick and animTick act as frame clocks, and the animation thresholds compare
 * against them. Whenever isAnimating or backRequested is set, animation updates and blinking stop.
 * Text is always drawn after a setCurrentPanel call and usually a runPanel call, which pick the
 * text style first.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

/**
 * The drawing helpers all write through backBuffer and read static fields, so they assume
 * backBuffer is set before any draw method runs.
 */
public final class MainCanvas extends Canvas implements Runnable, CommandListener {
    public static long lastTickTime;
    public static int stateFlags;
    public static int animTick;
    public static int subTick;
    public static String playerName;
    public static String aiName;
    public static String[] textLines;
    public static boolean optionEnabled;
    public static int selectionIndex;
    public static int cursorX;
    public static int cursorY;
    public static int scrollOffset;
    public static int[] tableValues;
    public static int mode;
    public static String statusText;
    public static Sprite backgroundLayer;
    public static Sprite tileSprite;
    public static Sprite aboutMenu;
    public static Sprite iconSprite;
    public static Sprite footerLayer;
    public static Sprite backdropSprite;
    public static Sprite continueLayer;
    public static Sprite panelSprite;
    public static Sprite cursorSprite;
    public static Sprite helpMenu;
    public static Sprite rankRowSprite;
    public static Sprite backgroundMenu;
    public static Sprite cellMenuA;
    public static Sprite cellMenuB;
    public static Sprite cellMenuC;
    public static Sprite bannerSprite;
    public static Sprite arrowSprite;
    public static Sprite buttonLayer;
    public static int screenPhase;
    public static int nextPhase;
    public static int phaseTimer;
    public static int rankTick;
    public static int menuIndex;
    public static int gameState;
    public static Tile[][] tileMap;
    public static Tile[][] enemyGrid;
    public static int gridWidth;
    public static int currentSide;
    public static boolean gameOver;
    public static int gridHeight;
    public static int selectedCell;
    public static int moveCount;
    public static Animation leftIcon;
    public static Animation altSelector;
    public static Animation continueBar;
    public static Animation adSlot;
    public static Animation bulletPanel;
    public static Animation spinner;
    public static Animation buttonPanel;
    public static int roundIndex;
    public static int consecutiveWins;
    public static int roundCount;
    public static int consecutiveLosses;
    public static int elapsedMs;
    public static int timeLimitMs;
    public static int cameraX;
    public static int bestTime;
    public static int currentBet;
    /**
     * drawPanels reads this as 100 records of 6 ints; it uses offsets 0, 1, 3, 4 and 5 as x, y,
     * second cell argument, frame and cell, and skips offset 2.
     */
    public static int[] panelCells;
    public static Graphics backBuffer;
    /**
     * Index 0 is the player's score and index 1 the AI's, as drawNameBar and drawSlot show them
     * under playerName and aiName.
     */
    public static int[] cellValues;
    public static boolean exitRequested2;
    public static int rollTarget;
    /**
     * Roll step counter: startCountdown sets it to 1, updateRoll raises it while the final value
     * is held, and state 2 sets it to -1 when the roll is done.
     */
    public static int rollCounter;
    public static int currentValue;
    public static int rollStep;
    public static boolean skipRoll;
    public static int levelIndex;
    /**
     * Read in records of 5 ints; drawRankList takes offset 3 of each of the first 10 records as
     * that row's score.
     */
    public static int[] levelScores;
    public static int bonus;
    public static Animation borderAnim;
    public static Animation overlayAnim;
    /**
     * Compared against System.currentTimeMillis() in drawAdBannerTimed, so it holds a millisecond
     * timestamp.
     */
    public static long bannerStartTime;
    public static String helpText;
    public static int buttonPanelX;
    /**
     * drawRollBox stores a random x coordinate in buttonPanelX and a random y in buttonPanelY, and
     * passes them to buttonPanel.draw.
     */
    public static int buttonPanelY;
    /**
     * Frame clock for drawSlot; the count-up starts past 26, the loser's shutters past 116 and the
     * winner's arrow past 126.
     */
    public static int slotTick;
    public static int highlightX;
    public static int highlightY;
    public static int animStep;
    /**
     * Per-side score as currently shown; drawSlot raises it towards cellValues each frame.
     */
    public static int[] displayedCounts;
    public static char[][] glyphRows;
    public static Vector pendingItems;
    public static boolean isAnimating;
    public static boolean backRequested;
    public static InputStream soundStream;
    public static Player soundPlayer;

    /**
     * Builds the value text from the code and draws it only when the text is non-empty. Code 256
     * needs gameState other than 257 and a non-null Tile.history, and code 1024 needs gameState
     * other than 1034. Any other code draws nothing.
     */
    private static void drawStatusLine(int code) {
        String text = "";
        if (code == 768) {
            // Concatenating an int onto the empty string gives its decimal digits, here "125".
            text += 125;
        } else if (code == 512) {
            text += currentBet;
        } else if (code == 256) {
            if (gameState != 257 && Tile.history != null) {
                text += bestTime;
            }
        } else if (code == 1024) {
            if (gameState != 1034) {
                text += 100;
            }
        } else if (code == 2048) {
            text += formatGroupedNumber(bonus, ",");
        }

        if (text.compareTo("") != 0) {
            setCurrentPanel(3);
            // The text is right-aligned, so x is where it ends: 75 when exitRequested2 is set, 48
            // otherwise, with runPanel(1) applied only in the 48 case.
            int x = exitRequested2 ? 75 : 48;
            if (!exitRequested2) {
                runPanel(1);
            }
            drawText(backBuffer, getString(86) + text, x, 152, Graphics.VCENTER | Graphics.RIGHT);
        }
    }

    /**
     * Draws nothing unless canContinue() holds. The counters are zero-based, so consecutiveLosses
     * 0 shows as 1. An unrecognised code still sets up the panel and draws an empty string at x
     * 145.
     */
    private static void drawHudInfo(int code) {
        String text = "";
        if (canContinue()) {
            int x = 145;
            if (code == 256) {
                text = getString(62) + " " + (consecutiveLosses + 1) + "/" + getString(71) + " " + (consecutiveWins + 1);
            } else if (code == 512) {
                text = getString(60) + " " + getString(61);
            } else if (code == 768) {
                text = getString(72) + " " + (consecutiveLosses + 1) + "/" + getString(71) + " " + (cameraX + 1);
            } else if (code == 1024) {
                text = getString(73) + " " + getString(57);
            } else if (code == 2048) {
                text = getString(74) + " " + (levelIndex + 1) + "/" + getString(71) + " " + (consecutiveWins + 1);
                x = 170;
            }
            setCurrentPanel(0);
            runPanel(0);
            drawText(backBuffer, text, x, 148, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private static void drawPanels() {
        // panelCells holds 100 records of 6 ints each
        for (int i = 0; i < 100 * 6; i += 6) {
            // Each record is 6 ints wide, so i steps through 0, 6, 12 up to 594.
            int x = panelCells[i + 0];
            int y = panelCells[i + 1];
            int cellB = panelCells[i + 3];
            int frame = panelCells[i + 4];
            int cell = panelCells[i + 5];
            cellMenuA.setFrame(frame);
            cellMenuA.drawCell(cell, cellB, x, y, 0);
        }

        // The two border animations are drawn after all cells so they lie on top of them.
        borderAnim.draw(backBuffer, cellMenuB, 0, 0, 0);
        overlayAnim.draw(backBuffer, cellMenuC, 0, 0, 0);
    }

    /**
     * The strip is blacked out before the animations so that earlier frames don't show through.
     * Each name is clipped to an 80-pixel box centred at x 60 or 180, so long names are cut off.
     * The clip goes back to the full 240x260 screen before each score line. The last runPanel(0)
     * puts the text style back after the AI side used style 4.
     */
    private static void drawNameBar() {
        backBuffer.setColor(0);
        backBuffer.fillRect(12, 221, 216, 39);
        continueBar.update(continueLayer, false);
        continueBar.draw(backBuffer, continueLayer, 0, 260, 0);
        aboutMenu.setFrame(1);
        leftIcon.draw(backBuffer, aboutMenu, 60, 260, 0);
        aboutMenu.setFrame(0);
        altSelector.draw(backBuffer, aboutMenu, 180, 260, 0);
        setCurrentPanel(1);
        runPanel(0);
        backBuffer.setClip(21, 216, 80, 11);
        drawText(backBuffer, playerName, 60, 216, Graphics.TOP | Graphics.HCENTER);
        backBuffer.setClip(0, 0, 240, 260);
        drawText(backBuffer, getString(86) + cellValues[0], 60, 237, Graphics.TOP | Graphics.HCENTER);
        runPanel(4);
        backBuffer.setClip(141, 216, 80, 11);
        drawText(backBuffer, aiName, 180, 216, Graphics.TOP | Graphics.HCENTER);
        backBuffer.setClip(0, 0, 240, 260);
        drawText(backBuffer, getString(86) + cellValues[1], 180, 237, Graphics.TOP | Graphics.HCENTER);
        runPanel(0);
    }

    /**
     * Draws one side's name bar and score inside the translated top panel. Side 0 sits at originY
     * 32 and side 1 at 95, and interpolate is driven by slotTick with endpoints -88 and 11 for the
     * bar.
     */
    private static void drawSlot(int originY, int side) {
        int barX = interpolate(slotTick, 6, -88, 11, 2);
        int y = originY - 8;
        footerLayer.setFrame(side);
        footerLayer.drawAt(backBuffer, 24, barX, y, 0);
        footerLayer.setFrame(0);
        backBuffer.setColor(0);
        backBuffer.fillRect(barX, y, 80, 16);

        int clipX = barX;
        int clipW = barX + 80;
        // The bar can start left of the panel, so the clip is clamped at 0. With barX -50 the clip
        // is 30 wide; with barX -88 the right edge is -8, the width is negative and the name is
        // skipped.
        if (clipX < 0) {
            clipX = 0;
        }
        if (clipW - clipX > 0) {
            pushClip(backBuffer);
            backBuffer.setClip(clipX, y, clipW - clipX, 16);
            setCurrentPanel(1);
            runPanel(side == 0 ? 0 : 4);
            String name = side == 0 ? playerName : aiName;
            drawText(backBuffer, name, barX + 40, y + 8, Graphics.HCENTER | Graphics.VCENTER);
            popClip(backBuffer);
        }

        int scoreX = interpolate(slotTick, 6, 217, 106, 2);
        int scoreY = originY - 11;
        backgroundLayer.drawAt(backBuffer, 3, scoreX, scoreY, 0);
        setCurrentPanel(2);

        String scoreText = "000000";
        // The XOR flips the result for side 1, so a tie counts as a win for side 0 only. With
        // scores 500 and 500, side 0 gets true and side 1 gets false.
        boolean win = (cellValues[0] >= cellValues[1]) ^ (side == 1);
        // the displayed score counts up towards the real one
        if (slotTick > 26) {
            // The padded text is taken before the increment, so the screen lags the stored count
            // by one frame.
            scoreText = padNumber(displayedCounts[side], 6);
            // Each frame adds a 45th of the target, at least 1, and clamps to it. A score of 9000
            // rises by 200 per frame and is reached after 45 frames.
            if ((displayedCounts[side] += Math.max(1, cellValues[side] / 45)) > cellValues[side]) {
                displayedCounts[side] = cellValues[side];
            }
        }

        drawText(backBuffer, scoreText, scoreX + 52, scoreY + 11, Graphics.HCENTER | Graphics.VCENTER);
        // Two black bars of width w close in from both edges over the loser's 63-pixel half. Once
        // w is past 108 they overlap, because 2 x 109 exceeds the panel's 217-pixel width.
        if (!win && slotTick > 116) {
            int w = interpolate(slotTick - 116, 10, 0, 118, 1);
            int left = 217 - w;
            int halfY = side == 0 ? 0 : 63;
            backBuffer.setColor(0);
            backBuffer.fillRect(0, halfY, w, 63);
            backBuffer.fillRect(left, halfY, w, 63);
            backBuffer.drawLine(w + 2, halfY, w + 2, halfY + 63);
            backBuffer.drawLine(left - 2, halfY, left - 2, halfY + 63);
        }

        if (win && slotTick > 126) {
            int frame = side == 0 ? 0 : 1;
            // highlightX is reset to -1 by drawTopPanel, so it only holds a position while a
            // winning slot is past its threshold.
            highlightX = interpolate(slotTick - 126, 10, 217, 96, 2);
            highlightY = (side + 1) * 63;
            arrowSprite.drawAt(backBuffer, frame, highlightX, 0, 0);
        }
    }

    /**
     * The translate makes the slot coordinates relative to the panel's corner at (12, 5). It has
     * to be undone before popClip, because translations on a Graphics add up.
     */
    private static void drawTopPanel() {
        pushClip(backBuffer);
        backBuffer.setClip(12, 5, 217, 127);
        backBuffer.translate(12, 5);
        backBuffer.setColor(0x2015ad);
        // Two colours fill the upper and lower halves of 63 pixels each, matching the halfY offsets
        // used for the bars in drawSlot.
        backBuffer.fillRect(0, 0, 217, 63);
        backBuffer.setColor(0xad1533);
        backBuffer.fillRect(0, 63, 217, 63);

        panelSprite.drawAt(backBuffer, 5, 0, 0, 0);
        highlightX = -1;
        drawSlot(32, 0);
        drawSlot(95, 1);
        backBuffer.translate(-12, -5);
        popClip(backBuffer);
    }

    private static void drawScanlines(Graphics g) {
        g.setColor(0);
        // y runs 0, 2, ..., 126, giving 64 black lines on every other row of the panel.
        for (int y = 0; y < 127; y += 2) {
            g.drawLine(12, 5 + y, 12 + 217, 5 + y);
        }
    }

    private static void drawFrame(Graphics g) {
        fillGradientRect(g, 12, 5, 217, 127, 0x2013d6, 0x201c54);
    }

    private static void drawBorderAndList() {
        backBuffer.setColor(0);
        backBuffer.drawRect(12, 5, 217, 127);
        backBuffer.drawRect(13, 6, 215, 125);
        backBuffer.drawRect(14, 7, 213, 123);
        backBuffer.drawRect(14, 7, 212, 123);
        setCurrentPanel(2);
        // The grid is drawn with a 2-pixel offset on both axes so it sits inside the four-pixel
        // border drawn just above.
        drawGrid(tileMap, true, tileSprite, 2, 2, 0);
    }

    private static void drawBottomBorderList() {
        backBuffer.setColor(0);
        backBuffer.drawRect(12, 5, 217, 127);
        backBuffer.drawRect(13, 6, 215, 125);
        backBuffer.drawRect(14, 7, 213, 123);
        backBuffer.drawRect(14, 7, 212, 123);
        // No setCurrentPanel call is made here, so the enemy grid uses whatever panel the previous
        // draw left current.
        drawGrid(enemyGrid, false, tileSprite, 2, 2, 2);
    }

    private static void drawGridBorder(Tile[][] grid, boolean flag, Sprite s) {
        backBuffer.setColor(0);
        backBuffer.drawLine(12, 5, 228, 5);
        backBuffer.drawLine(12, 131, 228, 131);
        backBuffer.drawLine(228, 5, 228, 131);
        backBuffer.drawLine(227, 5, 227, 131);
        setCurrentPanel(2);
        drawGrid(grid, flag, s, 0, 1, 0);
    }

    /**
     * The grid is indexed [column][row], and each row count is read per column. A cell's position
     * is its index times frame 0's size plus the panel origin and offset; with cells 16 wide,
     * column 3 and offsetX 2 this gives 3*16+12+2 = 62.
     */
    private static void drawGrid(Tile[][] grid, boolean flag, Sprite s, int offsetX, int offsetY, int mode) {
        for (int x = 0; x < grid.length; x++) {
            for (int y = 0; y < grid[x].length; y++) {
                int cw = s.frameWidth(0);
                int ch = s.frameHeight(0);
                grid[x][y].drawTile(backBuffer, x * cw + 12 + offsetX, y * ch + 5 + offsetY, flag, s, mode);
            }
        }
    }

    private static void drawPreview() {
        // Drawn only while not paused and once a saved grid exists. clipRect narrows the pushed
        // clip, and popClip restores it afterwards.
        if (!isAnimating && !backRequested && SaveData.savedGrid != null) {
            pushClip(backBuffer);
            backBuffer.clipRect(12, 5, 217, 127);
            backBuffer.setColor(0xffffff);
            backBuffer.fillRect(12, 5, 217, 127);
            // The saved layer is advanced before anything is drawn, then drawn over the background
            // frame SaveData.savedBackground.
            SaveData.savedLayer.update(SaveData.savedGrid, true);
            backgroundMenu.drawAt(backBuffer, SaveData.savedBackground, 12, 5, 0);
            SaveData.savedLayer.draw(backBuffer, SaveData.savedGrid, 12, 5, 0);
            popClip(backBuffer);
        }
    }

    private static void clearBottomBand() {
        backBuffer.setColor(0);
        backBuffer.fillRect(0, 137, 240, 70);
    }

    private static void drawProgressBar() {
        // Masking with 0xff00 keeps the high byte, so gameState 1034 also takes this branch. In
        // that branch a seconds count is shown, centred horizontally and vertically against the
        // bar sprite, instead of the bar.
        if ((gameState & 0xff00) == 1024) {
            clearBottomBand();
            panelSprite.drawAt(backBuffer, 1, 0, 158, 0);
            panelSprite.drawAt(backBuffer, 0, 0, 175, 0);
            int[] boxBounds = new int[4];
            backgroundLayer.getBounds(boxBounds, 2, 0, 0, 0);
            int[] barBounds = new int[4];
            panelSprite.getBounds(barBounds, 2, 0, 0, 0);
            int x = (240 - boxBounds[2]) >> 1;
            int y = 179 + (barBounds[3] - boxBounds[3]) / 2;
            backgroundLayer.drawAt(backBuffer, 2, x, y, 0);
            setCurrentPanel(4);
            drawText(backBuffer, "" + (elapsedMs / 1000), x + boxBounds[2] / 2, y + boxBounds[3] / 2,
                    Graphics.HCENTER | Graphics.VCENTER);
            return;
        }

        setCurrentPanel(0);
        drawStringById(backBuffer, 15, 44, 171, 24);
        // below a quarter of the time left the bar blinks
        if (elapsedMs > (timeLimitMs * 25) / 100 || (animTick & 7) < 4 || isAnimating || backRequested) {
            // The fill is scaled to 179 pixels; with elapsedMs 30000 and timeLimitMs 60000 it is
            // 89 red pixels followed by 90 black. timeLimitMs must be non-zero here.
            int fillW = elapsedMs * 179 / timeLimitMs;
            backBuffer.setColor(0xff0000);
            backBuffer.fillRect(50, 173, fillW, 4);
            backBuffer.setColor(0);
            backBuffer.fillRect(50 + fillW, 173, 179 - fillW, 4);
        } else {
            backBuffer.setColor(0);
            backBuffer.fillRect(50, 173, 179, 4);
        }
    }

    private static void drawFooter() {
        backdropSprite.drawAt(backBuffer, 0, 0, 0, 0);
        fillRowsWithColor(backBuffer, Integer.MIN_VALUE, 0, 184, 240, 71);
        drawWordLetters(backBuffer, 1, 192);
    }

    /**
     * Starts a roll only for side 0 and when no roll is running; rollCounter -1 from a finished
     * roll allows a restart. The step is a twentieth of the gain, at least 1, so a gain of 500 adds
     * 25 per step towards currentValue + 500.
     */
    private static void startCountdown(int gain) {
        if (rollCounter > 0 || currentSide != 0) {
            return;
        }
        rollCounter = 1;
        currentValue = cellValues[currentSide];
        rollTarget = currentValue + gain;
        spinner.setState(0);
        rollStep = Math.max(1, gain / 20);
        skipRoll = false;
    }

    /**
     * Moves the roll's state machine on whenever spinner.isPressed() reports true; a press of key
     * -1 sets skipRoll, which skips the count-up.
     */
    private static void updateRoll() {
        if (isAnimating || backRequested) {
            return;
        }
        if (isKeyDown(-1)) {
            skipRoll = true;
        }
        spinner.update(footerLayer, false);
        if (spinner.isPressed()) {
            switch (spinner.state) {
                case 0:
                    if (skipRoll) {
                        spinner.setState(2);
                    } else {
                        spinner.setState(1);
                    }
                    break;
                case 1:
                    if (skipRoll) {
                        currentValue = rollTarget;
                        rollCounter = rollCounter + 1;
                        spinner.setState(2);
                    } else if (currentValue < rollTarget) {
                        currentValue += rollStep;
                    } else {
                        currentValue = rollTarget;
                        // rollCounter started at 1, so the final value is held until it passes 20,
                        // about 20 more passes, before state 2 ends the roll.
                        rollCounter = rollCounter + 1;
                        if (rollCounter > 20) {
                            spinner.setState(2);
                        }
                    }

                    break;
                case 2:
                    rollCounter = -1;
                    break;
                default:
                    break;
            }
        }

        // buttonPanel advances on every unpaused frame, whatever state the spinner is in.
        buttonPanel.update(buttonLayer, false);
    }

    private static void drawRollBox() {
        int frameWidth = footerLayer.frameWidth(1);
        int frameHeight = footerLayer.frameHeight(1);
        int frame = footerLayer.frameIndex(spinner.state, spinner.selectedIndex);
        int boxX = footerLayer.cellX(frame, 0) + frameHeight;
        int boxY = footerLayer.cellY(frame, 0) + frameHeight;
        // The box stays empty in state 0, grows by one frame width per selectedIndex step in state
        // 1 and shrinks in state 2. Since the number is clipped to the box, it is revealed and
        // hidden with it.
        int boxH = 0;

        switch (spinner.state) {
            case 0:
                boxH = 0;
                break;
            case 1:
                boxH = (spinner.selectedIndex + 1) * frameWidth;
                break;
            case 2:
                boxH = (footerLayer.frameOffset(spinner.state) - spinner.selectedIndex - 1) * frameWidth;
                break;
            default:
                break;
        }
        int boxW = 132;
        int baseFrame = footerLayer.frameIndex(0, 0);
        int baseY = footerLayer.cellY(baseFrame, 0) + frameHeight;
        spinner.draw(backBuffer, footerLayer, 0, 0, 0);
        fillGradientRect(backBuffer, boxX, boxY, boxW, boxH, 0x2013d6, 0x201c54);
        pushClip(backBuffer);
        backBuffer.setClip(boxX, boxY, boxW, boxH);
        setCurrentPanel(2);
        String text = padNumber(currentValue, 6);
        int textW = getTextWidth("000000");
        int fontH = getFontHeight();
        // Centring includes half a digit's width extra, which shifts the number right. It is then
        // right-aligned at textX + textW, inside a black rectangle with a 2-pixel margin.
        int textX = boxX + (boxW - textW + getTextWidth("0")) / 2;
        int textY = baseY - (fontH >> 1) - 24;
        int bgX = textX - 2;
        int bgY = textY - 2;
        int bgW = textW + 4;
        int bgH = fontH + 4;
        backBuffer.setColor(0);
        backBuffer.fillRect(bgX, bgY, bgW, bgH);

        // the final value blinks while the roll rests on it
        if (currentValue != rollTarget || ((animTick >> 1) % 2 == 0 && !isAnimating && !backRequested) || spinner.state == 2) {
            // (animTick >> 1) % 2 is 0 for two ticks and 1 for the next two, so the resting value
            // shows for 2 ticks out of every 4.
            drawText(backBuffer, text, textX + textW, textY, Graphics.TOP | Graphics.RIGHT);
        }
        setCurrentPanel(3);
        drawText(backBuffer, getString(86), textX - 8, textY + 2, Graphics.TOP | Graphics.RIGHT);
        popClip(backBuffer);
        // While paused, a new position is taken only on a press. The spot is random inside the
        // number's black background, and resetting selectedIndex to 0 keeps the condition true on
        // later unpaused frames.
        if (buttonPanel.isPressed() || (buttonPanel.selectedIndex == 0 && !isAnimating && !backRequested)) {
            buttonPanelX = randomRange(bgX, bgX + bgW);
            buttonPanelY = randomRange(bgY, bgY + bgH);
            buttonPanel.selectedIndex = 0;
        }
        buttonPanel.draw(backBuffer, buttonLayer, buttonPanelX, buttonPanelY, 0);
    }

    private static void fillPanel(int color) {
        backBuffer.setColor(color);
        backBuffer.fillRect(12, 5, 217, 127);
        backBuffer.setColor(0);
        backBuffer.drawLine(229, 5, 229, 132);
    }

    private static String formatWithSuffix(int value) {
        // drawStatusLine passes "," as the separator to formatGroupedNumber; here helpText takes
        // that place.
        return formatGroupedNumber(value, helpText);
    }

    private static void drawWarning() {
        // Bullet state -1 hides the overlay entirely. Otherwise scanlines always show, and the
        // frame and message appear only once selectedIndex reaches 4, picking string 49 when
        // gameOver is set and 50 otherwise.
        if (bulletPanel.state == -1) {
            return;
        }
        drawScanlines(backBuffer);
        if (bulletPanel.selectedIndex >= 4) {
            drawFrame(backBuffer);
            String[] lines = {getString(gameOver ? 49 : 50)};
            setCurrentPanel(2);
            drawCenteredLines(120, -1000, lines);
        }
    }

    private static void drawRankList() {
        backBuffer.setClip(12, 5, 217, 127);
        backBuffer.setColor(0);
        backBuffer.drawLine(12, 5 + 126, 229, 5 + 126);
        backBuffer.drawLine(228, 5, 228, 5 + 126);

        helpMenu.drawAt(backBuffer, 0, 12, 5, 0);
        int rowH = rankRowSprite.frameHeight(0);
        setCurrentPanel(0);

        // rows slide in from the right one after another
        for (int row = 0; row < 10; row++) {
            // Each row's clock is rankTick minus its index, so row n starts sliding n frames
            // after row 0; rankTick is raised once per call at the end.
            int x = 229 - interpolate(rankTick - row, 8, 0, 167, 2);
            // Row 0 is placed at the bottom; with rows 12 pixels high, row 0 sits at y 117 and row
            // 9 at y 9.
            int y = 5 + 4 + (10 - 1 - row) * rowH;
            int score = levelScores[row * 5 + 3];
            int textStyle;
            if (row > animStep) {
                rankRowSprite.setFrame(0);
                textStyle = 0;
            } else if (row < animStep) {
                rankRowSprite.setFrame(1);
                textStyle = 2;
            } else {
                // The row equal to animStep switches between frames 2 and 3 each time mode
                // advances by 2. Rows above it use frame 0 and rows below use frame 1.
                rankRowSprite.setFrame(2 + ((mode / 2) % 2));
                textStyle = 1;
            }

            runPanel(textStyle);
            rankRowSprite.drawAt(backBuffer, row, x, y, 0);
            drawText(backBuffer, " " + (row + 1), x + 10, y + (rowH >> 1), Graphics.HCENTER | Graphics.VCENTER);
            drawText(backBuffer, getString(86) + score, x + 30, y + (rowH >> 1), Graphics.VCENTER | Graphics.LEFT);
        }
        // The clip is set back to the full screen here, not popped, so any clip set before this
        // method is lost.
        backBuffer.setClip(0, 0, 240, 260);
        rankTick++;
    }

    private static void drawAdBanner() {
        if (bannerSprite == null || adSlot == null) {
            return;
        }
        // While paused, the banner keeps its current frame but is still drawn. The two glow lines
        // frame the top and bottom of the banner at its frame 0 height.
        if (!isAnimating && !backRequested) {
            adSlot.update(bannerSprite, true);
        }
        adSlot.draw(backBuffer, bannerSprite, 0, 213, 0);
        drawGlowLine(backBuffer, 0, 240, 213);
        drawGlowLine(backBuffer, 0, 240, 213 + bannerSprite.frameHeight(0));
    }

    private static void drawAdBannerTimed() {
        if (bannerSprite == null || adSlot == null) {
            return;
        }
        // While gameState is 0, the banner moves from state 0 to 1 once 3 seconds have passed
        // since bannerStartTime, and from 1 to 0 after 5 seconds, which restamps bannerStartTime.
        // The 3-second test comes first, so state 0 always takes it.
        if (gameState == 0) {
            if (System.currentTimeMillis() - bannerStartTime > 3000L && adSlot.state == 0) {
                adSlot.setState(1);
            } else if (System.currentTimeMillis() - bannerStartTime > 5000L && adSlot.state == 1) {
                adSlot.setState(0);
                bannerStartTime = System.currentTimeMillis();
            }
        }
        if (!isAnimating && !backRequested) {
            adSlot.update(bannerSprite, true);
        }
        adSlot.draw(backBuffer, bannerSprite, 0, 213, 0);
        drawGlowLine(backBuffer, 0, 240, 213);
        drawGlowLine(backBuffer, 0, 240, 213 + bannerSprite.frameHeight(0));
    }

}
