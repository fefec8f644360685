/*
 * Draws the HUD on a 128-pixel-wide screen: optional softkey icons and labels in the bottom
 * corners, a loading bar, filled rectangles and full-width or boxed colour gradients. Colours are
 * 0xRRGGBB ints that are split into channels and stepped per line or strip. Labels set the Text
 * font and palette right before each draw, because Text holds them as shared state.
 */
import javax.microedition.lcdui.Graphics;

public final class Paint extends MergeDest
{
  // --------------------- constants -------------------------
  public static final int SCREEN_WIDTH = 128;

  public static final int FONT_TYPE_WHITE = 0;

  public static final int COLOR_BLACK = 0x000000;

  public static final int SOFTKEY_POS = 149;
  public static final int SOFTKEY_TEXT_POS = SOFTKEY_POS-2;

  public static final int SOFTKEY_OFF_X = 0;

  // --------------------- main -------------------------
  
  static void PaintSoftkeys(Graphics g, int softLeftSprite, int softRightSprite, int softLeftText, int softRightText)
  {
    // Each of the four slots is optional, and -1 skips it. An icon is drawn with its bottom edge
    // on SOFTKEY_POS by subtracting the height of its first module.
    if(softLeftSprite != -1)
    {
      int posY = SOFTKEY_POS - Imgs.m_spriteIcons.GetFrameModuleHeight(softLeftSprite, 0);
      Imgs.m_spriteIcons.PaintFrame(g, softLeftSprite, 0, posY, 0);
    }

    if(softRightSprite != -1)
    {
      // This right-aligns the icon against the screen edge, so a 16-wide frame starts at x 112.
      int posX = SCREEN_WIDTH - Imgs.m_spriteIcons.GetFrameModuleWidth(softRightSprite, 0);
      int posY = SOFTKEY_POS - Imgs.m_spriteIcons.GetFrameModuleHeight(softRightSprite, 0);
      Imgs.m_spriteIcons.PaintFrame(g, softRightSprite, posX, posY, 0);
    }

    if(softLeftText != -1)
    {
      Text.SetFont(FONT_TYPE_WHITE);
      Text.SetPalette(FONT_TYPE_WHITE);
      // left / bottom anchor
      Text.DrawString(g, softLeftText, SOFTKEY_OFF_X, SOFTKEY_TEXT_POS, 36);
    }

    if(softRightText != -1)
    {
      Text.SetFont(FONT_TYPE_WHITE);
      Text.SetPalette(FONT_TYPE_WHITE);
      // right / bottom anchor
      Text.DrawString(g, softRightText, SCREEN_WIDTH - SOFTKEY_OFF_X, SOFTKEY_TEXT_POS, 40);
    }
  }

  private static void PaintBar(Graphics g, int x, int y, int w, int h, int startBarCol, int endBarCol, int entryCol, int curValue, int maxValue, boolean opposite, boolean vertical)
  {
    int v         = 0;
    int ew        = w;
    int eh        = h;

    // The value is clamped into 0..maxValue, so the fill never goes past the bar.
    v = Math.max(0, Math.min(curValue, maxValue));

    g.setColor(entryCol);
    // The whole bar is painted in entryCol first, so the unfilled part shows that colour.
    g.fillRect(x, y, w, h);

    // The fill length scales with the value. For w 128, value 50 and max 100, ew = 128*50/100 =
    // 64. With opposite set, x moves by 64 so the fill grows from the far end.
    if(vertical)
    {
      eh = h * v / maxValue;
      if(opposite) y += h - eh;
    }
    else
    {
      ew = w * v / maxValue;
      if(opposite) x += w - ew;
    }

    if(v != 0)
    {
      int startBarCol_r = (startBarCol & 0xff0000) >> 16;
      int startBarCol_g = (startBarCol & 0x00ff00) >>  8;
      int startBarCol_b =  startBarCol & 0x0000ff;
      int dr = (((endBarCol & 0xff0000) >> 16) - startBarCol_r);
      int dg = (((endBarCol & 0x00ff00) >>  8) - startBarCol_g);
      int db =  ((endBarCol & 0x0000ff)        - startBarCol_b);

      int nx = x;
      int ny = y;

      if(vertical == false)
      {
        for(int i = 0; i < ew; i++)
        {
          // The gradient spans only the filled length, so a half-full bar still runs from the
          // start colour to the end colour.
          g.setColor(startBarCol_r + (dr * i / ew),
                     startBarCol_g + (dg * i / ew),
                     startBarCol_b + (db * i / ew));
          g.drawLine(nx + i, ny, nx + i, ny + eh - 1);
        }
      }
      else
      {
        for(int i = 0; i < eh; i++)
        {
          g.setColor(startBarCol_r + (dr * i / eh),
                     startBarCol_g + (dg * i / eh),
                     startBarCol_b + (db * i / eh));
          g.drawLine(nx, ny + i, nx + ew - 1, ny + i);
        }
      }
    }
  }

  static void PaintLoadingBar(int loadedPerc, boolean display_text)
  {
    if(loadedPerc != -1)
    {
      Graphics g = GameBase.m_g;

      // Any negative value draws nothing, not only -1.
      if(loadedPerc >= 0)
      {
        int sx  = 0;
        int sy  = 119;
        int w   = SCREEN_WIDTH;
        int h   = 11;
        int sx2 = sx + w;
        int sx3 = sx + w;

        // draw 2 glowlines
        GlowHLine(g, sx, sx2, sy  - 1);
        // The two lines sit just outside the 11-row bar, at y 118 and y 130.
        GlowHLine(g, sx, sx3, sy + h);

        // draw background
        PaintBar(g, sx, sy, w, h, 0x805ee7, 0xc2c1ff, COLOR_BLACK, loadedPerc, 100, false, false);

        // draw text
        if(display_text)
        {
          if(Imgs.m_fonts[0] != null)
          {
            Text.SetFont(0);
            Text.SetPalette(0);
            // Anchor 65 is BASELINE|HCENTER, which centres the label on x 64.
            Text.DrawString(g, 38, SCREEN_WIDTH / 2, sy + 2, 65);
          }
        }
      }
    }
  }

  public static void FillRectAlpha(Graphics g, int col, int x, int y, int w, int h)
  {
    // skip if nothing of it is visible horizontally
    if(x + w < 0 || x > SCREEN_WIDTH - 1) return;

    // The caller's current colour is restored afterwards.
    int col_old = g.getColor();
    g.setColor(col);
    g.fillRect(x, y, w, h);
    g.setColor(col_old);
  }

  static void GlowHLine(Graphics g, int x1, int x2, int y)
  {
    g.setColor(0x05d7f8);
    g.drawLine(x1, y, x2, y);
  }

  static void HGradient(Graphics g, int y1, int y2, int color1, int color2)
  {
    int step = SCREEN_WIDTH >> 6;

    // Each channel is moved into bits 16..23, so the low 16 bits hold a fraction and small
    // per-strip increments still add up.
    int r1 = color1 & 0xff0000;
    int g1 = (color1 & 0x00ff00) << 8;
    int b1 = (color1 & 0x0000ff) << 16;
    int r2 = color2 & 0xff0000;
    int g2 = (color2 & 0x00ff00) << 8;
    int b2 = (color2 & 0x0000ff) << 16;

    int dr = r2 - r1;
    int dg = g2 - g1;
    int db = b2 - b1;

    // With step 2 and red going from 0x00 to 0xff, dr is 0xff0000. That gives ddr =
    // (16711680/128)*2 = 261120, and the last strip (i 126, strip 63) gets red 16450560>>16 = 251.
    int ddr = (dr / SCREEN_WIDTH) * step;
    int ddg = (dg / SCREEN_WIDTH) * step;
    int ddb = (db / SCREEN_WIDTH) * step;

    int r = r1;
    int gg = g1;
    int b = b1;
    int r3;
    int g3;
    int b3;

    for(int i = 0; i < SCREEN_WIDTH; i += step)
    {
      r3 = (r >> 16);
      g3 = (gg >> 16);
      b3 = (b >> 16);
      g.setColor(r3 << 16 | g3 << 8 | b3);
      // Each strip is step pixels wide and covers rows y1 through y2 inclusive.
      g.fillRect(i, y1, step, y2 - y1 + 1);

      r  += ddr;
      gg += ddg;
      b  += ddb;
    }
  }

  static void VGradient(Graphics g, int x, int y, int w, int h, int color1, int color2)
  {
    if(w <= 0 || h <= 0) return;

    int step = 2;

    int r1 = color1 & 0xff0000;
    int g1 = (color1 & 0x00ff00) << 8;
    int b1 = (color1 & 0x0000ff) << 16;
    int r2 = color2 & 0xff0000;
    int g2 = (color2 & 0x00ff00) << 8;
    int b2 = (color2 & 0x0000ff) << 16;

    int dr = r2 - r1;
    int dg = g2 - g1;
    int db = b2 - b1;

    // The change is spread over h rows and advances once per two-row strip.
    int ddr = (dr / h) * step;
    int ddg = (dg / h) * step;
    int ddb = (db / h) * step;

    int r = r1;
    int gg = g1;
    int b = b1;
    int r3;
    int g3;
    int b3;

    for(int i = 0; i < h; i += step)
    {
      r3 = (r >> 16);
      g3 = (gg >> 16);
      b3 = (b >> 16);
      g.setColor(r3 << 16 | g3 << 8 | b3);
      g.fillRect(x, y + i, w, step);

      r  += ddr;
      gg += ddg;
      b  += ddb;
    }
  }

  public static void PaintInputSystemTutorial(Graphics g)
	{
		Text.SetFont(Paint.FONT_TYPE_WHITE);
		Text.SetPalette(Paint.FONT_TYPE_WHITE);
    Text.DrawString(g, 81, 15, 148, 32);
  }
}
