import javax.microedition.lcdui.Graphics;

public final class Ingame extends MergeDest {

    static int m_introScroll = 0;

    static int m_subState;

    private static Square[][] m_selectionSquares;
    private static Square[][] m_bonusSquares;

    private static int m_slotTurn;
    private static boolean m_correctAnswer;

    private static Animation m_animStroke;
    private static Animation m_animPointsCounter;
    private static Animation m_animSparkles;
    private static int m_timer;
    private static int m_timeLeft;

    private static Graphics m_g;

    static int[] m_score;


    static int m_pointsToMake;
    static int m_pointsCounterTick;
    static int m_pointsCounterPoints;
    static int m_pointsCounterIncrement;
    static boolean m_pointsCounterHide;
    static int[] m_instantPlayLevelData;



    static String m_thousandsSeparator;

    static int m_sparkleX;
    static int m_sparkleY;

    static int m_roundDebriefTick;
    static int m_lightX;

    static int m_IPAnnounceLevel;

    static int[] m_debriefScore;


    private static void PaintDebriefForPlayer(int y, int player) {
    int x0 = Utils.Interpolate(m_roundDebriefTick, 5, -53, 5, 2);
    int i2 = y - 5;
    Imgs.m_spriteBubble.PaintFrame(m_g, 19, x0, i2, 0);
    m_g.setColor(0);
    m_g.fillRect(x0, i2, 49, 11);
    int i3 = x0 + 49;
    // The name bubble slides in from a negative x, so the clip starts at 0 and nothing is drawn
    // while the bubble is wholly off screen (x0 = -53 gives right edge -4, so the width is not
    // positive).
    int i5 = x0 < 0 ? 0 : x0;
    if (i3 - i5 > 0) {
          Utils.PushClip(m_g);
      m_g.setClip(i5, i2, i3-i5, 11);
      Text.SetFont(1);
          Text.SetPalette(player == 0 ? 0 : 4);
          String name = player == 0 ? Game.m_playerName : Game.m_cpuName;
              Text.DrawString(m_g, name, x0 + 24, i2 + 5, 3);
      Utils.PopClip(m_g);
    }
    int i6 = Utils.Interpolate(m_roundDebriefTick, 5, 120, 71, 2);
    int i7 = y - 7;
    Imgs.m_spriteFrame0.PaintFrame(m_g, 3, i6, i7, 0);
    Text.SetFont(3);
    String s = "000000";
    // true when this player's row gets covered (the lower-scoring one)
    boolean equals = (m_score[0] >= m_score[1]) == (player == 1);
    if (m_roundDebriefTick > 15) {
      // The number is formatted before the step, so the shown value trails the stored one by one
      // frame.
      s = Utils.NumFormat(m_debriefScore[player], 6);
      int i33 = 0;
      // Once the debrief is past tick 15, the score counts up by one seventeenth of the final
      // score per frame and is clamped to it. For example, 1700 rises by 100 a frame and lands
      // after 17 frames.
      m_debriefScore[player] = m_debriefScore[player] + (m_score[player] / 17);
      if (m_debriefScore[player] > m_score[player]) {
        m_debriefScore[player] = m_score[player];
      }
    }
    Text.DrawString(m_g, s, (i6 + 35) - 10, i7 + 7, 3);
    if (equals && (m_roundDebriefTick > 50)) {
      int i9 = Utils.Interpolate(m_roundDebriefTick - 50, 5, 0, 60, 1);
      // Two black curtains close in from both edges over the loser's row. With i9 = 60, the left
      // one covers 0..62 and the right one starts at 62, so the 120-wide row is fully covered.
      int i10 = ((120 - i9) + 2);
      // Rows follow the background halves painted in PaintRoundDebrief: player 0 fills y 0..32 and
      // player 1 fills y 33..65.
      int i11 = (player == 0? 0 : 33);
      int i12 = i11+ 33;
      m_g.setColor(0);
      m_g.fillRect(0, i11, i9 + 3, 33);
      m_g.fillRect(i10, i11, i9 - 1, 33);
      m_g.drawLine(i9 + 2, i11, i9 + 2, i12);
      m_g.drawLine(i10 - 2, i11, i10 - 2, i12);
    }
    }


    private static void PaintRoundDebrief() {

       Utils.PushClip(m_g);
       m_g.setClip(4, 4, 120, 67);
       // Debrief coordinates are relative to the panel origin (4,4). The translate must be undone
       // before PopClip and before the prompt below, which uses absolute screen coordinates.
       m_g.translate(4, 4);

        m_g.setColor(0x2015ad);
        m_g.fillRect(0, 0, 120, 33);
        m_g.setColor(0xad1533);
        m_g.fillRect(0, 33, 120, 33);
        Imgs.m_spriteBars.PaintFrame(m_g, 5, 0, 0, 0);
        m_lightX = -1;
    int i = 17;
    PaintDebriefForPlayer(i, 0);
    PaintDebriefForPlayer(50, 1);
        m_g.translate(-4, -4);
        Utils.PopClip(m_g);

     if(m_roundDebriefTick > 70) {
            Text.SetFont(1);
        // blinking prompt
        if (((GameBase.m_elapsedTicks >> 2) & 1) == 0) {
            Text.DrawString(GameBase.m_g, Text.GetString(51), (128 >> 1), 140, 17);
        }
    }

    }

    private static void GradientScreen(Graphics g) {
        Paint.VGradient(g, 4, 4, 120, 67, 0x2013d6, 0x201c54);
    }

    private static void PaintSquares() {


        m_g.setColor(0);
        m_g.drawRect(4, 4, 120, 67);
        m_g.drawRect(5, 5, 118, 65);
        m_g.drawRect(6, 6, 116, 63);
        m_g.drawRect(6, 6, 115, 63);


        Text.SetFont(2);

   PaintSquaresEx(m_selectionSquares, true, Imgs.m_spriteSquares6, 2, 2, 0);
    }

    private static void PaintBonusSquares() {

        m_g.setColor(0);
        m_g.drawRect(4, 4, 120, 67);
        m_g.drawRect(5, 5, 118, 65);
        m_g.drawRect(6, 6, 116, 63);
        m_g.drawRect(6, 6, 115, 63);


        PaintSquaresEx(m_bonusSquares, false, Imgs.m_spriteSquares6, 2, 2, 2);

    }


    private static void PaintSquaresSC(Square[][] s, boolean painttext, ASprite sprite) {
        Text.SetFont(3);
         PaintSquaresEx(s, painttext, sprite, 0, 1, 0);
    }


      private static void PaintSquaresEx(Square[][] s, boolean painttext, ASprite sprite, int xoffset, int yoffset, int flags) {
    for (int i = 0; i < s.length; i++) {
      for (int j = 0; j < s[i].length; j++) {
        int mw = sprite.GetModuleWidth(0);
        int mh = sprite.GetModuleHeight(0);
        // Column index i maps to x and row index j to y. Cell size comes from module 0 of the
        // given sprite, so every cell in the grid is assumed to be the same size.
        s[i][j].Paint(m_g, (i * mw) + 4 + xoffset, (j * mh) + 4 + yoffset, painttext, sprite, flags);
             }
    }
      }

        private static void PaintPhrase() {
        // Nothing is painted while the menu is open or before a phrase sprite is loaded.
        if (Menu.IsEnabled() || (Phrases.m_phraseSprite == null)) {
            return;
        }
        Utils.PushClip(m_g);
        m_g.clipRect(4, 4, 120, 67);

        m_g.setColor(0xffffff);
        m_g.fillRect(4, 4, 120, 67);
        // The phrase animation advances here, once per paint call.
        Phrases.m_phraseAnimation.Update(Phrases.m_phraseSprite, true);
        Imgs.m_phraseBkgSprite.PaintFrame(m_g, Phrases.m_phraseBkgFrame, 4, 4, 0);
        Phrases.m_phraseAnimation.Paint(m_g, Phrases.m_phraseSprite, 4, 4, 0);
        Utils.PopClip(m_g);
    }

    private static void HidePanels() {
        m_g.setColor(0);
        m_g.fillRect(0, 75, 128, 23);

    }

    private static void PaintTimeBar()
    {
    // The high byte of m_subState selects the panel. Mode 0x400 shows whole seconds left instead
    // of the bar.
    int mode = m_subState & 0xff00;
    switch(mode)
    {
    case 0x400:
        {
            HidePanels();

            Imgs.m_spriteBars.PaintFrame(m_g, 4, 0, (72 + 10), 0);

            int aframe2 [] = new int [4];
            int aframe3 [] = new int [4];

            Imgs.m_spriteFrame0.GetFrameRect(aframe2, 2, 0, 0, 0);
            Imgs.m_spriteBars.GetFrameRect(aframe3, 2, 0, 0, 0);
            int x = (128 - aframe2[2]) >> 1;
            // Centres the frame vertically inside the bar frame drawn at y 82.
            int y = 72 + 10 + ((aframe3[3] - aframe2[3]) / 2);

            Imgs.m_spriteFrame0.PaintFrame(m_g, 2, x, y, 0);

            Text.SetFont(4);

            // m_timer is in milliseconds, and the division truncates, so 9999 shows 9.
            Text.DrawString(m_g, "" + (m_timer / 1000), x + (aframe2[2] / 2), y + (aframe2[3] / 2), 3);
        }
        break;
    default:
        {
            int BAR_X = 0;
            Text.SetFont(0);
            Text.DrawString(m_g, 15, 23, 89, 24);
            // bar blinks during the last ten seconds
            if ((m_timer > 10000) || ((Game.m_currentStateActiveTicks & 7) < 4)) {
                // Bar length is proportional to the time remaining over a 96 px track. For
                // example, 15000 of 30000 ms gives 48 px. m_timeLeft must not be zero.
                int dx = (m_timer * 96) / m_timeLeft;
                m_g.setColor(0xff0000);
                m_g.fillRect(BAR_X + 30, 93, dx, 1);
                m_g.setColor(0);
                m_g.fillRect(BAR_X + 30 + dx, 93, 96 - dx, 1);
            }
        }
    }
    }

    private static void PaintInput() {

    int y = 72 + 10 + 15;
    if(m_subState == 0x404) {
        // Sub-state 0x404 lowers the input panel by 3 px.
        y += 3;
    }

    Imgs.m_spriteBackgroundInput.PaintFrame(m_g, 0, 0, 0, 0);
    Paint.FillRectAlpha(m_g, 0x80000000, 0, y, 128, 43);
    Paint.GlowHLine(m_g, 0, 128, y);
    Paint.GlowHLine(m_g, 0, 128, y + 43);

    Input.Paint(m_g, 1, y + 8);


    }

    private static void ShowPointsCounter(int pointsToAdd) {
        // Only slot 0 gets a counter, and a new one cannot start while one is running (tick > 0).
        // A closed counter sets tick to -1, which allows a new one.
        if (m_pointsCounterTick > 0 || m_slotTurn != 0) {
            return;
        }
        m_pointsCounterTick = 1;
        m_pointsCounterPoints = m_score[m_slotTurn];
        m_pointsToMake = m_pointsCounterPoints + pointsToAdd;

        m_animPointsCounter.SetAnim(0);
        // This aims for roughly 20 count steps. For example, 500 points adds 25 per step.
        m_pointsCounterIncrement = pointsToAdd / 20;

        m_pointsCounterHide = false;
    }

    private static void UpdatePointsCounter()
    {
    if (Menu.IsEnabled())
    {
        return;
    }
    // A press of key -1 skips the count and closes the counter with the final value.
    if(Keys.IsKeyPressed(-1))
    {
        m_pointsCounterHide = true;
    }
    m_animPointsCounter.Update(Imgs.m_spriteBubble, false);

    // anim 0 opens the counter, 1 counts up, 2 closes it
    if (m_animPointsCounter.HasFinished())
    {
          switch (m_animPointsCounter.anim)
          {
            case 0:
            {
                  if (m_pointsCounterHide)
                  {
                    m_animPointsCounter.SetAnim(2);
                  } else
                  {
                    m_animPointsCounter.SetAnim(1);
                  }
            }
            break;

            case 1:
            {
                  if (m_pointsCounterHide)
                  {
                    m_pointsCounterPoints = m_pointsToMake;
                    m_pointsCounterTick++;
                    m_animPointsCounter.SetAnim(2);
                  } else if(m_pointsCounterPoints < m_pointsToMake)
                  {
                    m_pointsCounterPoints += m_pointsCounterIncrement;
                  } else
                  {
                    // An overshoot from the last step is clamped to the target. The counter then
                    // holds for about 20 more finished loops, because tick started at 1.
                    m_pointsCounterPoints = m_pointsToMake;
                    m_pointsCounterTick++;
                    if(m_pointsCounterTick > 20)
                    {
                      m_animPointsCounter.SetAnim(2);
                    }
                  }
            }
            break;

            case 2:
            {
                  // A tick of -1 marks the counter as closed.
                  m_pointsCounterTick = -1;
            }
            break;
          }
    }
    m_animSparkles.Update(Imgs.m_spriteSparkles, false);
    }


    private static void PaintPointsCounter()
    {
    int iW = Imgs.m_spriteBubble.GetModuleWidth(1);
    int iMH = Imgs.m_spriteBubble.GetModuleHeight(1);
    int frame = Imgs.m_spriteBubble.GetAnimFrame(m_animPointsCounter.anim, m_animPointsCounter.frame);
    int frame2 = Imgs.m_spriteBubble.GetFrameModuleX(frame, 0);
    int indx = frame2 + iMH;
    int frame3 = Imgs.m_spriteBubble.GetFrameModuleY(frame, 0);
    int indy = frame3 + iMH - 5;
    int iH = 0;
    switch (m_animPointsCounter.anim)
    {
      case 0:
      {
            iH = 0;
      }
      break;

      case 1:
      {
            // The reveal height grows with the frame while counting and shrinks with the remaining
            // frames while closing. It is capped at 30 px, so with iW 8, frame 3 gives 24.
            iH = (m_animPointsCounter.frame * iW);
      }
      break;

      case 2:
      {
            iH = (Imgs.m_spriteBubble.GetAFrames(m_animPointsCounter.anim) - m_animPointsCounter.frame - 1) * iW;
      }
      break;
    }

    int baseframe1 = Imgs.m_spriteBubble.GetAnimFrame(0, 0);
    int ybase = Imgs.m_spriteBubble.GetFrameModuleY(baseframe1, 0) + iMH;
    m_g.setColor(0x2013d6);
    if (iH > 30)
    {
          iH = 30;
    }
    //fill animation
    m_g.fillRect(indx, indy, 75 - 2, iH);

    m_animPointsCounter.Paint(m_g, Imgs.m_spriteBubble, 0, 0, 0);

    Utils.PushClip(m_g);

    m_g.setClip(indx, indy, 75, iH);
    Text.SetFont(2);

    String s = Utils.NumFormat(m_pointsCounterPoints, 6);

    int iTxtW = Text.StringWidth("000000");
    int iTxtH = Text.GetHeight();
    // The box is sized for six digits so the position does not shift as the value grows.
    int X = indx + ((75 - iTxtW + Text.StringWidth("0")) / 2);
    int Y = ybase - (iTxtH >> 1) - 4;
    int XX = X - 1;
    int YY = Y - 1;
    int WW = iTxtW + 2;
    int HH = iTxtH + 2;

    //clear numbers background
    m_g.setColor(0);
    m_g.fillRect(XX - 2, YY-5, WW, HH);

    // the final value blinks
    if (m_pointsCounterPoints != m_pointsToMake || ((Game.m_currentStateActiveTicks >> 1) % 2 == 0) || m_animPointsCounter.anim == 2)
    {
          Text.DrawString(m_g, s, X + iTxtW - 2, Y-5, 24);
    }

    Text.SetFont(3);
    Text.DrawString(m_g, Text.GetString(83), X - 4, Y + 1-5, 24);

    Utils.PopClip(m_g);

    // The sparkle jumps to a random spot within the number box each time its animation restarts.
    if (m_animSparkles.HasFinished() || m_animSparkles.frame == 0)
    {
          m_sparkleX = Utils.NextRandom(XX, XX + WW);
          m_sparkleY = Utils.NextRandom(YY, YY + HH);
          m_animSparkles.frame = 0;
    }
    m_animSparkles.Paint(m_g, Imgs.m_spriteSparkles, m_sparkleX, m_sparkleY, 0);
    }


    private static void FillScreen(int color) {
        m_g.setColor(color);
        m_g.fillRect(4, 4, 120, 67);
        m_g.setColor(0);
        m_g.drawLine(124, 4, 124, 71);
    }

    private static String NumFormat(int n) {
    return Utils.NumFormat(n, m_thousandsSeparator);
    }

    private static void PaintColorBar(Graphics g)
    {
    int iFrame = 2;
    if (m_slotTurn == 0)
    {
          iFrame = 1;
    } else if (m_slotTurn == 1)
    {
          iFrame = 3;
    }
    ASprite barsSprite = (Imgs.m_spriteBars == null ? Imgs.m_spriteBars: Imgs.m_spriteTopBar);
    barsSprite.PaintFrame(g, iFrame, 0, 89, 0);
    }


    private static void PaintBorderStroke()
    {
    // Anim -1 means no stroke is active. The answer text appears only from frame 4 on.
    if (m_animStroke.anim != -1 && m_animStroke.frame >= 4)
    {
          GradientScreen(m_g);
          String []s = {Text.GetString(m_correctAnswer ? 48: 49)};
                Text.SetFont(2);
                DrawTextOnScreenPanel(64, -1000, s);
    }
    }


    private static void PaintIPAnnounceLevel() {

       m_g.setClip(4, 4, 120, 67);
       m_g.setColor(0x2381f7);
       m_g.fillRect(4, 4, 120, 67);

       int dy = Imgs.m_spriteQuickPlayBars.GetModuleHeight(0);

       Text.SetFont(0);

       for(int i = 0; i < 8; i++) {
            // bars slide in one after another
            int sq1Org = 124 - Utils.Interpolate(m_introScroll - (i), 8, 0, 70, 2) - 25;
            // Bar 0 is placed lowest, and higher levels stack upwards.
            int k = -11 + (9 - i) * dy;

            // Level data holds 5 ints per level, and index 3 is the points shown.
            int points = m_instantPlayLevelData[(i * 5) + 3];

            // palette: 0 upcoming, 1 passed, 2/3 blinking current level
            int pal = (i > m_IPAnnounceLevel ? 0: (i < m_IPAnnounceLevel ? 1: (2 + (GameBase.m_elapsedTicks / 2) % 2)));

            Imgs.m_spriteQuickPlayBars.SetCurrentPalette(pal);
            Text.SetPalette(0);



            Imgs.m_spriteQuickPlayBars.PaintFrame(m_g, i, sq1Org, k, 0);

            Text.DrawString(m_g, " " + (i + 1), sq1Org + 10, k + (dy >> 1), 3);
            Text.DrawString(m_g, Text.GetString(83) + points, sq1Org + 30, k + (dy >> 1), 6);

       }

       // The clip is reset to the full screen directly here, not restored from a saved one.
       m_g.setClip(0, 0, 128, 149);

        // Advances once per paint and drives the slide-in of the bars above.
        m_introScroll++;
    }

}
