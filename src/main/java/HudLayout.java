/*
 * Static drawing helpers for HUD elements: sprites and labels placed against fixed screen edges, a
 * progress bar built from separators and a gradient bar, a clipped rectangle fill, and two
 * fixed-point gradient fills. Every helper except drawProgressBar draws on the Graphics it is
 * given; drawProgressBar uses MainCanvas.graphics. Font anchor and spacing are set before each
 * drawText call.
 */
import javax.microedition.lcdui.Graphics;

public final class HudLayout extends Screen {

    public static void drawEdgeBars(Graphics g, int rightPic, int leftPic, int rightText, int leftText) {
        // Each swap changes a sprite id only when extendedLayout is on and the screen height
        // exceeds 602. The right-picture swaps also need a wide screen, and the left-picture swaps
        // need a width under 90.
        if (rightPic == 34 && Config.screenWidth > 325 && Config.screenHeight > 602 && Config.extendedLayout) {
            rightPic = 33;
        }
        if (rightPic == 41 && Config.screenWidth > 270 && Config.screenHeight > 602 && Config.extendedLayout) {
            rightPic = 40;
        }
        if (leftPic == 25 && Config.screenWidth < 90 && Config.screenHeight > 602 && Config.extendedLayout) {
            leftPic = 26;
        }
        if (leftPic == 43 && Config.screenWidth < 90 && Config.screenHeight > 602 && Config.extendedLayout) {
            leftPic = 42;
        }

        // -1 in any picture or text argument means nothing is drawn for that slot.
        if (leftPic != -1) {
            // Subtracting the sprite width puts its far edge at x = 640. The right picture is also
            // offset by its height from 360.
            int x = 640 - Resources.sprites.getWidth(leftPic, 0);
            Resources.sprites.draw(g, leftPic, 0, x, 0);
        }
        if (rightPic != -1) {
            int y = 360 - Resources.sprites.getHeight(rightPic, 0);
            int x = 640 - Resources.sprites.getWidth(rightPic, 0);
            Resources.sprites.draw(g, rightPic, y, x, 0);
        }
        if (leftText != -1) {
            Font.setAnchor(0);
            Font.setSpacing(0);
            Font.drawText(g, leftText, 0, 632, 36);
        }
        if (rightText != -1) {
            Font.setAnchor(0);
            Font.setSpacing(0);
            Font.drawText(g, rightText, 360, 640, 40);
        }
    }

    private static void drawGradientBar(Graphics g, int x, int y, int width, int height, int startColor, int endColor, int backgroundColor, int value, int max, boolean reverse, boolean vertical) {
        // Values are clamped into 0..max, and max must be nonzero because the fill sizes divide by
        // it.
        int clamped = Math.max(0, Math.min(value, max));
        g.setColor(backgroundColor);
        g.fillRect(x, y, width, height);

        int fillX = x;
        int fillY = y;
        int fillWidth = width;
        int fillHeight = height;
        if (vertical) {
            // For example, value 30 of max 100 with a height of 16 gives 480 / 100 = 4 filled
            // rows.
            fillHeight = (clamped * height) / max;
            if (reverse) {
                // With reverse set, the fill is anchored to the bottom (or right) end instead of
                // the top (or left).
                fillY = (y + height) - fillHeight;
            }
        } else {
            fillWidth = (clamped * width) / max;
            if (reverse) {
                fillX = (x + width) - fillWidth;
            }
        }

        // An empty bar keeps only the background. A fill that rounds to zero pixels skips the
        // loop, so the loop never divides by zero.
        if (clamped != 0) {
            int startR = (startColor & 0xFF0000) >> 16;
            int startG = (startColor & 0x00FF00) >> 8;
            int startB = startColor & 0x0000FF;
            int endR = (endColor & 0xFF0000) >> 16;
            int endG = (endColor & 0x00FF00) >> 8;
            int endB = endColor & 0x0000FF;
            int deltaR = endR - startR;
            int deltaG = endG - startG;
            int deltaB = endB - startB;
            if (!vertical) {
                for (int i = 0; i < fillWidth; i++) {
                    // Each column interpolates linearly, so the last column stops one step short
                    // of endColor.
                    g.setColor(startR + ((deltaR * i) / fillWidth), startG + ((deltaG * i) / fillWidth), startB + ((deltaB * i) / fillWidth));
                    g.drawLine(fillX + i, fillY, fillX + i, (fillY + fillHeight) - 1);
                }
            } else {
                for (int i = 0; i < fillHeight; i++) {
                    g.setColor(startR + ((deltaR * i) / fillHeight), startG + ((deltaG * i) / fillHeight), startB + ((deltaB * i) / fillHeight));
                    g.drawLine(fillX, fillY + i, (fillX + fillWidth) - 1, fillY + i);
                }
            }
        }
    }

    public static void drawProgressBar(int percent, boolean drawBackground) {
        if (percent == -1) {
            return;
        }
        Graphics g = MainCanvas.graphics;
        if (percent >= 0) {
            int y = 550;
            // Screen id 6 moves the bar 20 pixels lower.
            if (LoadingScreen.screenId == 6) {
                y += 20;
            }
            // Separators sit one row above and one row below the 16-row bar.
            drawSeparator(g, 0, 360, y - 1);
            drawSeparator(g, 0, 360, y + 16);
            // percent is read against a max of 100 across 360 pixels, so 50 fills 180 pixels.
            drawGradientBar(g, 0, y, 360, 16, 8412903, 12763647, 0, percent, 100, false, false);
            if (drawBackground && Resources.pictures[0] != null) {
                Font.setAnchor(0);
                Font.setSpacing(0);
                Font.drawText(g, 38, 180, y + 1, 65);
            }
        }
    }

    public static void fillClipped(Graphics g, int color, int x, int y, int width, int height) {
        // Rectangles lying wholly outside the horizontal range 0..359 are skipped; y is not
        // checked.
        if (x + width < 0 || x > 359) {
            return;
        }
        int savedColor = g.getColor();
        g.setColor(color);
        g.fillRect(x, y, width, height);
        // The caller's colour is restored, so the fill does not change later drawing.
        g.setColor(savedColor);
    }

    public static void drawSeparator(Graphics g, int left, int right, int y) {
        g.setColor(382968);
        g.drawLine(left, y, right, y);
    }

    public static void drawHorizontalGradient(Graphics g, int top, int bottom, int startColor, int endColor) {
        // each channel is kept in 16.16 fixed point
        int startR = startColor & 0xFF0000;
        // Red already sits at bit 16, so green is shifted 8 and blue 16 to bring every channel's
        // integer part to bits 16-23.
        int startG = (startColor & 0x00FF00) << 8;
        int startB = (startColor & 0x0000FF) << 16;
        int endR = endColor & 0xFF0000;
        int endG = (endColor & 0x00FF00) << 8;
        int endB = (endColor & 0x0000FF) << 16;
        int dr = endR - startR;
        int dg = endG - startG;
        int db = endB - startB;

        // The per-pixel step is doubled because each strip is 2 pixels wide. For red rising from 0
        // to 255: 16711680 / 360 = 46421, doubled to 92842. The 180th strip then shows 16618718 >>
        // 16 = 253, slightly short of the end colour.
        int stepR = (dr / 360) << 1;
        int stepG = (dg / 360) << 1;
        int stepB = (db / 360) << 1;

        int r = startR;
        int green = startG;
        int blue = startB;
        for (int x = 0; x < 360; x += 2) {
            // Shifting right 16 and back left 16 drops red's fraction while leaving it in place.
            g.setColor((r >> 16 << 16) | ((green >> 16) << 8) | (blue >> 16));
            g.fillRect(x, top, 2, (bottom - top) + 1);

            r += stepR;
            green += stepG;
            blue += stepB;
        }
    }

    public static void drawVerticalGradient(Graphics g, int x, int y, int width, int height, int startColor, int endColor) {
        // This guard also prevents division by zero when the steps are computed.
        if (width <= 0 || height <= 0) {
            return;
        }
        // each channel is kept in 16.16 fixed point
        int startR = startColor & 0xFF0000;
        int startG = (startColor & 0x00FF00) << 8;
        int startB = (startColor & 0x0000FF) << 16;
        int endR = endColor & 0xFF0000;
        int endG = (endColor & 0x00FF00) << 8;
        int endB = (endColor & 0x0000FF) << 16;
        int dr = endR - startR;
        int dg = endG - startG;
        int db = endB - startB;

        // The per-row step is doubled for 2-row strips. With an odd height, the last strip covers
        // one row below y + height.
        int stepR = (dr / height) << 1;
        int stepG = (dg / height) << 1;
        int stepB = (db / height) << 1;

        int r = startR;
        int green = startG;
        int blue = startB;
        for (int offset = 0; offset < height; offset += 2) {
            g.setColor((r >> 16 << 16) | ((green >> 16) << 8) | (blue >> 16));
            g.fillRect(x, y + offset, width, 2);

            r += stepR;
            green += stepG;
            blue += stepB;
        }
    }
}
