import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {
   public static long frameTime;
   public static int frameCount2;
   public static int level;
   public static int frameCounter;
   public static int activeIndex = -1;
   public static int cheatProgress;
   public static int columns;
   public static boolean introDone;
   public static String playerName;
   public static String opponentName;
   public static String[] hintLabels;
   public static boolean slidingIn;
   public static int boardLeft2;
   public static int boardTop2;
   public static int awardCursor;
   public static int awardPage;
   public static short[] digitBuffer;
   public static int dirtyCount;
   public static Graphics screenGraphics;
   public static String currentText;
   public static Sprite backgroundImage;
   public static Sprite gridSprite;
   public static Sprite backgroundSprite;
   public static Sprite buttonSprite;
   public static Sprite arrowSprite2;
   public static Sprite bottomBar;
   public static Sprite fontImage;
   public static Sprite frameSprite;
   public static Sprite buttonSprite2;
   public static Sprite coinImage;
   public static Sprite bannerImage;
   public static Sprite frameSprite2;
   public static Sprite bgLayer1;
   public static Sprite bgLayer2;
   public static Sprite bgLayer3;
   public static int fontSize;
   public static int cursorRow;
   public static int cursorColumn;
   public static int animStep;
   public static int scrollPosition;
   public static int gameMode;
   public static int keyState;
   public static Tile[][] boardGrid;
   public static Tile[][] cellsB;
   public static int animStep2;
   public static int activePlayer;
   public static boolean answerRight;
   public static int statusFlags;
   public static int phraseTextId;
   public static int bonusQuestion;
   public static Animation channelA;
   public static Animation channelB;
   public static Animation centerMenu;
   public static Animation cardSelector;
   public static Animation cardBar;
   public static Animation timerDisplay;
   public static Animation scoreBox;
   public static int fadeCounter2;
   public static int lastAnswerIndex;
   public static int extraIndex;
   public static int menuDepth;
   public static int rankIndex;
   public static int timeTotal;
   public static int levelCount;
   public static int lastBet;
   public static int bonusPrize;
   public static int[] particles; // six ints per particle, used to draw the particles
   public static Graphics backBuffer;
   public static int[] playerScores;
   public static boolean completedGame;
   public static int gameState;
   public static int coins;
   public static int timerValue;
   public static int timerStep;
   public static boolean buttonPressed;
   public static int boardIndex;
   public static int[] boardConfig;
   public static int pendingMask;
   public static Animation exitMenu;
   public static Animation resetButton;
   public static String digitSeparator;
   public static int animOffset;
   public static int selectedRow;
   public static int levelTier;
   public static int[] animValues;
   public static boolean isBusy;
   public static boolean dirty;
   public static Sprite creditsSprite;
   public static Animation creditsText;
   public static int creditsX;
   public static String[][] textTable;

   private static void drawCommandBar() {
      if(cardBar.index != -1) {
         buttonSprite.drawFrame(backBuffer, 0, 10, 12, 0);
         cardBar.update(buttonSprite, false);
         cardBar.draw(backBuffer, buttonSprite, 10, 12, 0);
      } else {
         cardSelector.update(buttonSprite, true);
         cardSelector.draw(backBuffer, buttonSprite, 10, 12, 0);
         if(cardSelector.isFinished()) {
            switch(cardSelector.index) {
            case 3:
               cardSelector.setIndex(2);
               return;
            case 4:
            default:
               return;
            case 5:
               cardSelector.setIndex(4);
               return;
            }
         }
      }

   }
   private static void drawStatusMessage(int type) {
      String text = "";
      if(type == 768) {
         text = text + 125;
      } else if(type == 512) {
         text = text + bonusPrize;
      } else if(type == 256 && keyState != 257) {
         if(Tile.selected != null) {
            text = text + lastBet;
         }
      } else if(type == 1024) {
         if(keyState != 1034) {
            text = text + 100;
         }
      } else if(type == 2048) {
         text = text + formatWithSeparator(pendingMask, ",");
      }

      if(text.compareTo("") != 0) {
         setActiveScreen(3);
         int left = 16;
         if(completedGame) {
            left = 37;
         } else {
            setBoldFlag(1);
         }

         String line = getMenuText(83) + text;
         int centerX = left + measureText(getMenuText(83)) / 2;
         drawText(backBuffer, line, centerX, 113, 3);
      }
   }
   private static void drawLevelInfo(int mode) {
      String text = "";
      if(alwaysTrue()) {
         int centerX = 106;
         if(mode == 256) {
            text = getMenuText(60) + " " + (menuDepth + 1) + "/" + getMenuText(69) + " " + (lastAnswerIndex + 1);
         } else if(mode == 512) {
            text = getMenuText(58) + " " + getMenuText(59);
         } else if(mode == 768) {
            text = getMenuText(70) + " " + (menuDepth + 1) + "/" + getMenuText(69) + " " + (levelCount + 1);
         } else if(mode == 1024) {
            text = getMenuText(71) + " " + getMenuText(55);
         } else if(mode == 2048) {
            text = getMenuText(72) + " " + (boardIndex + 1) + "/" + getMenuText(69) + " " + (lastAnswerIndex + 1);
            centerX = 126;
         }

         setActiveScreen(0);
         setBoldFlag(0);
         drawText(backBuffer, text, centerX, 110, 17);
      }

   }
   private static void drawSprites() {
      for(int index = 0; index < 100; ++index) {
         int base = index * 6;
         int x = particles[base + 0];
         int y = particles[base + 1];
         if(x <= 176 && x >= 0 && y >= 0 && y <= 206) {
            int frame = particles[base + 3];
            int palette = particles[base + 4];
            int kind = particles[base + 5];
            bgLayer1.setPalette(palette);
            bgLayer1.drawFrameAt(kind, frame, x, y, 0);
         }
      }

      exitMenu.draw(backBuffer, bgLayer2, 0, 0, 0);
      resetButton.draw(backBuffer, bgLayer3, 0, 0, 0);
   }
   private static void drawScores() {
      backBuffer.setColor(0);
      backBuffer.fillRect(12, 167, 216, 39);
      centerMenu.update(fontImage, false);
      centerMenu.draw(backBuffer, fontImage, 0, 180, 0);
      backgroundSprite.setPalette(1);
      channelA.draw(backBuffer, backgroundSprite, 44, 192, 0);
      backgroundSprite.setPalette(0);
      channelB.draw(backBuffer, backgroundSprite, 132, 192, 0);
      setActiveScreen(1);
      setBoldFlag(0);
      backBuffer.setClip(15, 158, 58, 12);
      drawText(backBuffer, playerName, 44, 160, 17);
      backBuffer.setClip(0, 0, 176, 206);
      drawText(backBuffer, getMenuText(83) + playerScores[0], 44, 176, 17);
      setBoldFlag(4);
      backBuffer.setClip(103, 158, 58, 12);
      drawText(backBuffer, opponentName, 132, 160, 17);
      backBuffer.setClip(0, 0, 176, 206);
      drawText(backBuffer, getMenuText(83) + playerScores[1], 132, 176, 17);
      setBoldFlag(0);
   }
   private static void drawProgressRow(int rowY, int player) {
      int boxX = interpolate(animOffset, 6, -71, 6, 2);
      int boxY = rowY - 5;
      arrowSprite2.drawFrame(backBuffer, 19, boxX, boxY, 0);
      backBuffer.setColor(0);
      backBuffer.fillRect(boxX, boxY, 65, 10);
      int left = boxX;
      int right = boxX + 65;
      if(left < 0) {
         left = 0;
      }

      if(right - left > 0) {
         drawStatusBar(backBuffer);
         backBuffer.setClip(left, boxY, right - left, 10);
         setActiveScreen(1);
         setBoldFlag(player == 0?0:4);
         String name = player == 0?playerName:opponentName;
         drawText(backBuffer, name, boxX + 32, boxY + 5, 3);
         drawHud(backBuffer);
      }

      int scoreX = interpolate(animOffset, 6, 157, 85, 2);
      int scoreY = rowY - 6;
      backgroundImage.drawFrame(backBuffer, 3, scoreX, scoreY, 0);
      setActiveScreen(3);
      String scoreText = "000000";
      boolean winning = playerScores[0] >= playerScores[1];
      winning ^= player == 1;
      if(animOffset > 26) {
         scoreText = padNumber(animValues[player], 6);
         animValues[player] += Math.max(1, playerScores[player] / 50);
         if(animValues[player] > playerScores[player]) {
            animValues[player] = playerScores[player];
         }
      }

      drawText(backBuffer, scoreText, scoreX + 42 - 10, scoreY - 2 + 6 + 2, 3);
      if(!winning && animOffset > 126) {
         int curtainWidth = interpolate(animOffset - 126, 10, 0, 78, 1);
         int rightEdge = 157 - curtainWidth;
         int bandY = player == 0?0:40;
         backBuffer.setColor(0);
         backBuffer.fillRect(0, bandY, curtainWidth + 3, 40);
         backBuffer.fillRect(rightEdge, bandY, curtainWidth - 1, 40);
         backBuffer.drawLine(curtainWidth + 2, bandY, curtainWidth + 2, bandY + 40);
         backBuffer.drawLine(rightEdge - 2, bandY, rightEdge - 2, bandY + 40);
      }

   }
   private static void drawPanels() {
      drawStatusBar(backBuffer);
      backBuffer.setClip(10, 12, 157, 80);
      backBuffer.translate(10, 12);
      backBuffer.setColor(2102701);
      backBuffer.fillRect(0, 0, 156, 40);
      backBuffer.setColor(11343155);
      backBuffer.fillRect(0, 40, 156, 40);
      frameSprite.drawFrame(backBuffer, 5, 0, 0, 0);
      selectedRow = -1;
      drawProgressRow(21, 0);
      drawProgressRow(60, 1);
      backBuffer.translate(-10, -12);
      drawHud(backBuffer);
      if(animOffset > 176) {
         setActiveScreen(1);
         if((dirtyCount >> 2 & 1) == 0) {
            drawText(screenGraphics, getMenuText(51), 88, 180, 17);
         }
      }

   }
   private static void drawBackground(Graphics g) {
      fillGradientRect(g, 10, 12, 157, 80, 2102230, 2104404);
   }
   private static void drawGridFrameA() {
      backBuffer.setColor(0);
      backBuffer.drawRect(10, 12, 157, 80);
      backBuffer.drawRect(11, 13, 155, 78);
      backBuffer.drawRect(12, 14, 153, 76);
      backBuffer.drawRect(12, 14, 152, 76);
      setActiveScreen(2);
      drawGridCells(boardGrid, true, gridSprite, 2, 2, 0);
   }
   private static void drawGridFrameB() {
      backBuffer.setColor(0);
      backBuffer.drawRect(10, 12, 157, 80);
      backBuffer.drawRect(11, 13, 155, 78);
      backBuffer.drawRect(12, 14, 153, 76);
      backBuffer.drawRect(12, 14, 152, 76);
      drawGridCells(cellsB, false, gridSprite, 2, 2, 2);
   }
   private static void drawGrid(Tile[][] tiles, boolean highlight, Sprite sprite) {
      setActiveScreen(3);
      drawGridCells(tiles, highlight, sprite, 0, 1, 0);
   }
   private static void drawGridCells(Tile[][] tiles, boolean highlight, Sprite sprite, int offsetX, int offsetY, int style) {
      for(int column = 0; column < tiles.length; ++column) {
         for(int row = 0; row < tiles[column].length; ++row) {
            int cellWidth = sprite.frameWidth(0);
            int cellHeight = sprite.frameHeight(0);
            tiles[column][row].draw(backBuffer, column * cellWidth + 10 + offsetX, row * cellHeight + 12 + offsetY, highlight, sprite, style);
         }
      }

   }
   private static void drawOverlay() {
      if(!isBusy && !dirty && creditsSprite != null) {
         drawStatusBar(backBuffer);
         backBuffer.clipRect(10, 12, 156, 80);
         backBuffer.setColor(16777215);
         backBuffer.fillRect(10, 12, 157, 80);
         creditsText.update(creditsSprite, true);
         bannerImage.drawFrame(backBuffer, creditsX, 10, 12, 0);
         creditsText.draw(backBuffer, creditsSprite, 10, 12, 0);
         drawHud(backBuffer);
      }
   }
   private static void clearBand(){
      backBuffer.setColor(0);
      backBuffer.fillRect(0, 103, 176, 30);
   }
   private static void drawTimerBar(){
      if((keyState & 0xff00) == 1024) {
         clearBand();
         frameSprite.drawFrame(backBuffer, 4, 0, 112, 0);
         int[] iconBounds = new int[]{0, 0, 0, 0};
         backgroundImage.frameBounds(iconBounds, 2, 0, 0, 0);
         int[] frameBounds = new int[]{0, 0, 0, 0};
         frameSprite.frameBounds(frameBounds, 2, 0, 0, 0);
         int iconX = 176 - iconBounds[2] >> 1;
         int iconY = 112 + (frameBounds[3] - iconBounds[3]) / 2;
         backgroundImage.drawFrame(backBuffer, 2, iconX, iconY, 0);
         setActiveScreen(4);
         drawText(backBuffer, "" + rankIndex / 1000, iconX + iconBounds[2] / 2, iconY + iconBounds[3] / 2, 3);
      } else {
         setActiveScreen(0);
         drawStringById(backBuffer, 15, 34, 123, 24);
         int barX;
         int barY;
         int barWidth;
         // blinks while less than a quarter of the time is left
         if(rankIndex <= timeTotal * 25 / 100 && (columns & 7) >= 4 && !isBusy && !dirty) {
            backBuffer.setColor(0);
            barX = 42;
            barY = 127;
            barWidth = 131;
         } else {
            int filled = rankIndex * 131 / timeTotal;
            backBuffer.setColor(16711680);
            backBuffer.fillRect(42, 127, filled, 3);
            backBuffer.setColor(0);
            barX = 42 + filled;
            barY = 127;
            barWidth = 131 - filled;
         }

         backBuffer.fillRect(barX, barY, barWidth, 3);
      }

   }
   private static void drawMenuBackground() {
      int top = 135;
      if(keyState == 1028) {
         top += 3;
      }

      bottomBar.drawFrame(backBuffer, 0, 0, 0, 0);
      fillClipRect(backBuffer, Integer.MIN_VALUE, 0, top, 176, 56);
      drawHLine(backBuffer, 0, 176, top);
      drawHLine(backBuffer, 0, 176, top + 56);
      drawTextLines(backBuffer, 1, top + 8);
   }
   private static void startTimer(int amount) {
      if(coins <= 0 && activePlayer == 0) {
         coins = 1;
         timerValue = playerScores[activePlayer];
         gameState = timerValue + amount;
         timerDisplay.setIndex(0);
         timerStep = Math.max(1, amount / 20);
         buttonPressed = false;
      }
   }
   private static void updateTimer() {
      if(!isBusy && !dirty) {
         if(checkKeyState(-1)) {
            buttonPressed = true;
         }

         timerDisplay.update(arrowSprite2, false);
         if(timerDisplay.isFinished()) {
            switch(timerDisplay.index) {
            case 0:
               if(buttonPressed) {
                  timerDisplay.setIndex(2);
               } else {
                  timerDisplay.setIndex(1);
               }
               return;
            case 1:
               // steps the shown value up to the target; a key press jumps straight to it
               if(buttonPressed) {
                  timerValue = gameState;
                  ++coins;
                  timerDisplay.setIndex(2);
               } else if(timerValue < gameState) {
                  timerValue += timerStep;
               } else {
                  timerValue = gameState;
                  ++coins;
                  if(coins > 20) {
                     timerDisplay.setIndex(2);
                  }
               }
               return;
            case 2:
               coins = -1;
               break;
            default:
               return;
            }
         }
      }

   }
   private static void drawTimerBox() {
      int stepHeight = arrowSprite2.frameWidth(2);
      int margin = arrowSprite2.frameHeight(1);
      int frame = arrowSprite2.animFrame(timerDisplay.index, timerDisplay.loop);
      int boxX = arrowSprite2.moduleX(frame, 0) + margin;
      int boxY = arrowSprite2.moduleY(frame, 0) + margin;
      int boxHeight = 0;
      switch(timerDisplay.index) {
      case 1:
         boxHeight = (timerDisplay.loop + 1) * stepHeight;
         break;
      case 2:
         int length = arrowSprite2.animLength(timerDisplay.index);
         boxHeight = (length - timerDisplay.loop - 1) * stepHeight;
      }

      int firstFrame = arrowSprite2.animFrame(0, 0);
      int textY = arrowSprite2.moduleY(firstFrame, 0) + margin;
      backBuffer.setColor(2102230);
      if(boxHeight > 42) {
         boxHeight = 42;
      }

      backBuffer.fillRect(boxX, boxY, 97, boxHeight);
      timerDisplay.draw(backBuffer, arrowSprite2, 0, 0, 0);
      drawStatusBar(backBuffer);
      backBuffer.setClip(boxX, boxY, 100, boxHeight);
      setActiveScreen(2);
      String valueText = padNumber(timerValue, 6);
      int textWidth = measureText("000000");
      int fontHeight = getFontHeight();
      boxX += (100 - textWidth + measureText("0")) / 2;
      textY -= (fontHeight >> 1) + 4;
      backBuffer.setColor(0);
      backBuffer.fillRect(boxX - 2, textY - 2, textWidth + 4, fontHeight + 4);
      if(timerValue != gameState || (columns >> 1) % 2 == 0 || timerDisplay.index == 2) {
         drawText(backBuffer, valueText, boxX + textWidth, textY, 24);
      }

      setActiveScreen(3);
      drawText(backBuffer, getMenuText(83), boxX - 8, textY + 2, 24);
      drawHud(backBuffer);
      if(scoreBox.isFinished() || scoreBox.loop == 0) {
         randomRange(boxX - 2, boxX + textWidth + 2);
         randomRange(textY - 2, textY + fontHeight + 2);
         scoreBox.loop = 0;
      }

   }
   private static void fillPanel(int color) {
      backBuffer.setColor(color);
      backBuffer.fillRect(10, 12, 157, 80);
      backBuffer.setColor(0);
      backBuffer.drawLine(167, 12, 167, 92);
   }
   private static String formatValue(int value) {
      return formatWithSeparator(value, digitSeparator);
   }
   private static void drawIcon(Graphics g) {
      int frame = 2;
      if(activePlayer == 0) {
         frame = 1;
      } else if(activePlayer == 1) {
         frame = 3;
      }

      (frameSprite != null? frameSprite:frameSprite2).drawFrame(g, frame, 0, 123, 0);
   }
   private static void drawHint() {
      if(cardBar.index != -1 && cardBar.loop >= 4) {
         drawBackground(backBuffer);
         String[] lines = new String[]{getMenuText(answerRight?48:49)};
         setActiveScreen(2);
         drawCenteredLines(88, -1000, lines);
      }

   }
   private static void drawPopup() {
      backBuffer.setClip(10, 12, 155, 80);
      backBuffer.setColor(2327031);
      backBuffer.fillRect(10, 12, 156, 80);
      int rowHeight = coinImage.frameHeight(0);
      setActiveScreen(0);

      for(int rank = 0; rank < 8; ++rank) {
         int x = 167 - interpolate(scrollPosition - rank, 8, 0, 107, 2);
         int y = 2 + (9 - rank) * rowHeight;
         int score = boardConfig[rank * 5 + 3];
         int style;
         if(rank > levelTier) {
            coinImage.setPalette(0);
            style = 0;
         } else if(rank < levelTier) {
            coinImage.setPalette(1);
            style = 2;
         } else {
            coinImage.setPalette(2 + dirtyCount / 2 % 2);
            style = 1;
         }

         setBoldFlag(style);
         coinImage.drawFrame(backBuffer, rank, x, y, 0);
         drawText(backBuffer, " " + (rank + 1), x + 10, y + (rowHeight >> 1), 3);
         drawText(backBuffer, getMenuText(83) + score, x + 30, y + (rowHeight >> 1), 6);
      }

      backBuffer.setClip(0, 102, 176, 1);
      backBuffer.setColor(0);
      backBuffer.fillRect(0, 102, 176, 1);
      backBuffer.setClip(0, 0, 176, 206);
      ++scrollPosition;
   }
}
