import javax.microedition.lcdui.Graphics;

/**
 * Holds the in-game flow: a step machine per sub-state, timers, square grids, scores and the paint
 * and repaint masks for each layer.
 */
public final class Ingame extends MergeDest
{
    static boolean m_showState = false;
    static int mBackgroundPaintFlags   = 0;
    static int mBottomPaintFlags       = 0;
    static int mMiddlePaintFlags       = 0;
    static int mPanelPaintFlags        = 0;
    static int mOverlayPaintFlags      = 0;
    static int mBackgroundRepaintFlags = 0;
    static int mBottomRepaintFlags = 0;
    static int mMiddleRepaintFlags = 0;
    static int mPanelRepaintFlags = 0;
    static int mOverlayRepaintFlags = 0;
    static int m_panelFillColor = 0;
    static String[] m_panelText = null;
    static int m_textScrollX = 0;
    static int m_textScrollY = 0;
    static int m_introScrollTick = 0;
    static int m_introScroll = 0;
    private static Square[][] m_selectionSquares;
    private static Square[][] m_bonusSquares;
    private static Square[][] m_superCatchPhraseSquares;
    private static Animation m_buzzerAnim = new Animation();
    private static Animation m_buzzer2Anim = new Animation();
    private static Animation m_lightsAnim = new Animation();
    private static Animation m_screenAnim = new Animation();
    private static Animation m_animIntro;
    private static Animation m_animStroke;
    private static Animation m_animRoundIndicator;
    private static Animation m_animCPIndicator;
    private static Animation m_animPointsCounter;
    private static Animation m_animLoser;
    private static Animation m_animSparkles;
    private static int m_splashY;
    private static long m_stepTimeElapsed;
    private static int m_step;
    static int m_subState;
    private static int m_timeToChangeHighlight;
    private static int m_slotTurn;
    private static String m_answerText;
    private static boolean m_correctAnswer;
    private static int m_challengeFlags;
    private static int m_currentPhraseStringID;
    private static int m_bonusID;
    private static int m_phraseCount;
    private static int m_bonusCount;
    private static int m_roundCount;
    private static int m_timer;
    private static int m_timeLeft;
    private static int m_selectedSquareX;
    private static int m_selectedSquareY;
    private static int m_selectionSquareX;
    private static int m_selectionSquareY;
    private static int m_tutorialStep;
    static int MAX_CP_BONUS_COUNT;
    static int MAX_RMR_BONUS_COUNT;
    private static int m_CCCount;
    private static int m_cpPoints;
    private static int m_bonusPoints;
    private static int k_normalBonusPoints;
    private static int k_rmrBonusPoints;
    private static int k_bonusDiscount;
    private static boolean m_inCashCountdown;
    private static int m_fallingCoins[] = null;
    private static Graphics m_g;
    private static int m_inrowCounter;
    private static boolean m_squareFound = false;
    private static int m_moneyWon;
    private static boolean m_unsolved = false;
    static int[] m_score;
    static int m_currentPhraseID;
    static boolean m_showTutorial;
    static boolean m_showBonusTutorial;
    static boolean m_showCCTutorial;
    static long m_bonusDiscountTime;
    static boolean m_quickPlay;
    static boolean m_paintAudience;
    static boolean m_moneySelected;
    private static final int[][] m_squareValues;
    private static final int[][] m_squareValues6;
    private static long m_startTime;
    private static long m_endTime;
    private static int m_totalCPs;
    private static int m_totalCPsGuessed;
    private static int m_totalCPsMissed;
    private static long m_fastestCP;
    private static long m_CPstartTime;
    private static long m_CPendTime;
    public static int m_currentProgress;
    private static String m_ranking[];
    static int m_cpSeparatorTick;
    static String[] m_cpSeparatorText;
    static int m_roundIndicatorRound;
    static long m_heartBeatTime;
    static int m_buttonTick;
    static int m_pointsToMake;
    static int m_pointsCounterTick;
    static int m_pointsCounterPoints;
    static int m_pointsCounterIncrement;
    static boolean m_pointsCounterHide;
    static int m_ccTriesPerPlayer[];
    static int m_ccPlayerPasses;
    static int m_instantPlayCurrentLevel;
    static int[] m_instantPlayLevelData;
    static int m_instantPlayRound;
    static int m_instantPlayCpsToMake;
    static int m_instantPlayCpValue;
    static int m_instantPlayMoneyToWin;
    static int m_instantPlayLevelPoints;
    static Animation m_coinsPileAnim;
    static Animation m_chipsEndAnim;
    static boolean m_pileGrow;
    static boolean m_stopCoins;
    static String m_thousandsSeparator;
    static int m_sparkleX;
    static int m_sparkleY;
    static int m_roundDebriefTick;
    static int m_lightX;
    static int m_lightY;
    static int m_statisticsTick;
    static String m_text[];
    static int m_awardIndex;
    static int m_cpTryCount;
    static int mTutorialTick;
    static int mTutorialLine;
    static int m_IPAnnounceLevel;
    static int m_debriefScore[];
    static int m_lastRandomMusicPlayed;
    static int m_showInputSystemTutorial[];
    static boolean m_showInputTutorialNewGame;
    static boolean m_showInputTutorialAttack;
    static boolean repaintBackgroundAfterEnemyAvatar;

    /**
     * Both player-indexed arrays here have two slots: index 0 is the player and index 1 the CPU,
     * matching GetColoredName.
     */
    static 
    {
        // Created and discarded; m_animIntro stays unset
        new Animation(20);
        m_animStroke = new Animation(10);
        m_animRoundIndicator = new Animation(10);
        m_animCPIndicator = new Animation(10);
        m_animPointsCounter = new Animation(20);
        m_animLoser = new Animation(10);
        m_animSparkles = new Animation(10);
        m_tutorialStep = 0;
        MAX_CP_BONUS_COUNT = 1;
        MAX_RMR_BONUS_COUNT = 1;
        m_cpPoints = 0;
        k_normalBonusPoints = 200;
        k_rmrBonusPoints = 300;
        k_bonusDiscount = 10;
        m_inCashCountdown = false;
        m_score = new int[2];
        m_showTutorial = true;
        m_showBonusTutorial = true;
        m_showCCTutorial = true;
        m_bonusDiscountTime = 0L;
        m_quickPlay = false;
        m_paintAudience = false;
        m_moneySelected = false;
        // Two rows of nine values. ResetSelectionSquares picks a row by its argument.
        m_squareValues = (new int[][] {
            new int[] {
                50, 55, 60, 65, 70, 75, 80, 90, 100
            }, new int[] {
                60, 70, 75, 80, 90, 100, 110, 120, 125
            }
        });
        // Each row repeats the last six values of the matching m_squareValues row. For example,
        // row 0 is 65..100, the tail of 50..100.
        m_squareValues6 = (new int[][] {
            new int[] {
                65, 70, 75, 80, 90, 100
            }, new int[] {
                80, 90, 100, 110, 120, 125
            }
        });
        m_currentProgress = 0;
        m_heartBeatTime = 0L;
        m_cpSeparatorTick = 0;
        m_roundIndicatorRound = 0;
        m_ccTriesPerPlayer = (new int[] {
            0, 0
        });
        m_ccPlayerPasses = 0;
        m_instantPlayCurrentLevel = 0;
        m_coinsPileAnim = new Animation();
        m_chipsEndAnim = new Animation();
        m_pileGrow = false;
        m_stopCoins = false;
        m_pointsCounterTick = 0;
        m_pointsCounterPoints = 0;
        m_pointsCounterIncrement = 0;
        m_pointsCounterHide = false;
        m_pointsToMake = 0;
        m_buttonTick = 0;
        m_roundDebriefTick = 0;
        m_lightX = -1;
        m_lightY = -1;
        m_statisticsTick = 0;
        m_text = null;
        m_awardIndex = -1;
        m_debriefScore = new int[2];
        m_cpTryCount = 0;
        mTutorialTick = mTutorialLine = 0;
        m_IPAnnounceLevel = 0;
        m_lastRandomMusicPlayed = -1;
        m_showInputSystemTutorial = new int[2];
        m_showInputTutorialNewGame = true;
        m_showInputTutorialAttack = true;
        repaintBackgroundAfterEnemyAvatar = false;
    }

    static void Initialize()
    {
        // A 3x2 grid holds six squares, one for each entry of an m_squareValues6 row. The 5x5 grid
        // gets one letter per square in ResetSquaresSC.
        m_selectionSquares = NewSquares(3, 2);
        m_bonusSquares = NewSquares(3, 2);
        m_superCatchPhraseSquares = NewSquares(5, 5);
        Input.Init();
        Input.SetCorrectAnswer("");
    }

    /**
     * Argument i selects the m_squareValues6 row and must be 0 or 1.
     */
    private static void ResetSelectionSquares(int i)
    {
        ResetSquares(m_selectionSquares);
        for(int j = 0; j < m_selectionSquares.length; j++)
        {
            for(int k = 0; k < m_selectionSquares[j].length; k++)
                m_selectionSquares[j][k].m_points = m_squareValues6[i][k * m_selectionSquares.length + j];

        }

    }

    /**
     * Only slot turns 0 and 1 are checked; any other value returns false.
     */
    private static boolean BuzzerAnimHasFinished()
    {
        if(m_slotTurn == 0 && m_buzzerAnim.HasFinished() || m_slotTurn == 1 && m_buzzer2Anim.HasFinished())
            return true;
        else
            return false;
    }

    static int GetCurrentPhraseStringID()
    {
        return m_currentPhraseStringID;
    }

    /**
     * Index 0 names the player. Every other index names the CPU.
     */
    private static String GetColoredName(int i)
    {
        if(i == 0)
            return (new StringBuffer()).append("\001\005").append(Game.m_playerName).append("\001\0").toString();
        else
            return (new StringBuffer()).append("\001\003").append(Game.m_cpuName).append("\001\0").toString();
    }

    static void Reset()
    {
        ResetSquares(m_selectionSquares);
        ResetSquares(m_bonusSquares);
        ResetSquaresSC(m_superCatchPhraseSquares);
        m_currentPhraseID = -1;
        m_bonusID = -1;
        m_correctAnswer = false;
        m_stepTimeElapsed = 0L;
        m_subState = 0;
        m_phraseCount = 0;
        m_CCCount = 0;
        m_bonusCount = 0;
        m_timer = 0;
        m_step = 0;
        // finished is forced to 1 before SetAnim(3) so the first buzzer starts in its finished
        // state.
        m_buzzerAnim.finished = 1;
        m_buzzerAnim.SetAnim(3);
        m_buzzer2Anim.SetAnim(0);
        m_screenAnim.SetAnim(0);
        m_lightsAnim.SetAnim(0);
        m_score[0] = 0;
        m_score[1] = 0;
        m_tutorialStep = 0;
        m_inCashCountdown = false;
        m_inrowCounter = 0;
        m_moneyWon = 0;
        m_unsolved = false;
        m_showTutorial = true;
        m_showBonusTutorial = true;
        m_showCCTutorial = true;
        m_roundCount = 0;
        m_totalCPs = 0;
        m_totalCPsGuessed = 0;
        m_fastestCP = 0L;
        m_awardIndex = -1;
        m_lightX = -1;
        m_cpTryCount = 0;
        m_animRoundIndicator.SetAnim(4);
        m_slotTurn = 0;
        m_animStroke.SetAnim(-1);
        m_cpSeparatorTick = 0;
        m_roundIndicatorRound = 0;
        m_buttonTick = 0;
        m_pointsCounterTick = 0;
        m_roundDebriefTick = 0;
        m_statisticsTick = 0;
        m_awardIndex = -1;
        Text.SetFont(1);
        Avatar.Hide();
        Input.m_useInputSquares = true;
        Input.SetFont(1);
        // Quick play loads its own bar sprite and resets the phrases in instant-play mode. It
        // starts in state 2048 only on level 0 with hints on, otherwise in 2049.
        if(m_quickPlay)
        {
            Imgs.m_spriteQuickPlayBars = ASpriteLoader.LoadSprite(5 << 16, 15);
            Phrases.Reset(true);
            if(m_instantPlayCurrentLevel == 0 && Hints.m_showHints)
            {
                SwitchState(2048);
            } else
            {
                SwitchState(2049);
            }
        } else
        {
            Phrases.m_instantPlay = false;
            SwitchState(0);
            // The start time is stamped only when LoadGameState returns true.
            if(LoadGameState(Game.GetDifficultyLevel()))
                m_startTime = System.currentTimeMillis();
        }
        m_thousandsSeparator = Text.GetString(82);
        // The layer masks are cleared after SwitchState. SwitchState sets the RepaintFlags bits,
        // not these fields.
        mBackgroundRepaintFlags = 0;
        mBackgroundPaintFlags = 0;
        mBottomRepaintFlags = 0;
        mBottomPaintFlags = 0;
        mMiddleRepaintFlags = 0;
        mMiddlePaintFlags = 0;
        mPanelRepaintFlags = 0;
        mPanelPaintFlags = 0;
        mOverlayRepaintFlags = 0;
        mOverlayPaintFlags = 0;
    }

    /**
     * Every cell is filled with a new Square, so callers never see a null cell.
     */
    private static Square[][] NewSquares(int i, int j)
    {
        Square squares[][] = new Square[i][j];
        for(int k = 0; k < squares.length; k++)
        {
            for(int l = 0; l < squares[k].length; l++)
                squares[k][l] = new Square();

        }

        return squares;
    }

    private static void ResetSquares(Square squares[][])
    {
        for(int i = 0; i < squares.length; i++)
        {
            for(int j = 0; j < squares[i].length; j++)
                squares[i][j].Reset();

        }

        // The highlight is shared across grids, so resetting any grid clears it.
        Square.m_hilighted = null;
    }

    /**
     * Indexing [j][i] with the loops swapped only covers every cell when the grid is square. On a
     * 5x5 grid it writes 'A' through 'Y', running down the first index first.
     */
    private static void ResetSquaresSC(Square squares[][])
    {
        char c = 'A';
        for(int i = 0; i < squares.length; i++)
        {
            for(int j = 0; j < squares[i].length; j++)
            {
                squares[j][i].Reset();
                squares[j][i].m_char = (char)c++;
            }

        }

        // Cursor and selection coordinates return to the top-left corner along with the letters.
        m_selectedSquareY = m_selectedSquareX = m_selectionSquareY = m_selectionSquareX = 0;
        Square.m_hilighted = null;
    }

    /**
     * Every state change marks all ten repaint bits, restarts the step machine at 0 and clears the
     * step and highlight timers before the per-state setup runs.
     */
    private static void SwitchState(int i)
    {
        RepaintFlags.setRepaintFlag(1023);
        m_step = 0;
        m_subState = i;
        m_stepTimeElapsed = 0L;
        m_timeToChangeHighlight = 0;
        switch(i)
        {
        case 259: 
            m_challengeFlags = 0;
            break;

        case 263:
        case 514: 
        case 774: 
        case 1028: 
        case 2052: 
            // The answer-entry states start with empty input. Once an input tutorial has been
            // marked shown (value 1), its flag is turned off so it is not shown again.
            Input.Reset("", 255);
            if(m_showInputSystemTutorial[0] == 1)
                m_showInputTutorialNewGame = false;
            if(m_showInputSystemTutorial[1] == 1)
                m_showInputTutorialAttack = false;
            break;

        case 265:
        case 517: 
        case 775: 
        case 1029: 
        case 2054: 
            // The answer-check states judge the answer once, on entry, against the current
            // m_answerText.
            m_correctAnswer = isCorrectAnswer();
            break;

        case 261:
            // State 261 replaces the full repaint with only bits 8, 16 and 1, so the other layers
            // keep their last image while the AI thinks.
            RepaintFlags.unsetRepaintFlag(1023);
            RepaintFlags.setRepaintFlag(8);
            RepaintFlags.setRepaintFlag(16);
            RepaintFlags.setRepaintFlag(1);
            AI.StartThinking();
            break;

        case 513: 
        case 770: 
        case 1025: 
            break;

        case 2048: 
        case 2049: 
            // The intro states drop these sprite references. Code that runs later must not assume
            // they are still loaded.
            Imgs.m_spriteBkg0 = null;
            Imgs.m_spriteBuzzerLights = null;
            Imgs.m_spriteSquares6 = null;
            Imgs.m_spriteSquares5 = null;
            Imgs.m_spriteSquareRounds = null;
            m_introScroll = 0;
            break;
        }
    }

    private static boolean isCorrectAnswer()
    {
        String s;
        // This is an exact, case-sensitive match. A null m_answerText gives false.
        if((s = Phrases.GetCorrectAnswerText()).equals(m_answerText))
            return true;
        else
            return false;
    }

    /**
     * Counts the squares whose isAvailable() is true, across all rows.
     */
    private static int GetAvailableCount(Square squares[][])
    {
        int result = 0;
        for(int i = 0; i < squares.length; i++)
        {
            for(int j = 0; j < squares[i].length; j++)
                if(squares[i][j].isAvailable())
                    result++;

        }

        return result;
    }

    private static boolean StepTime(int i, long l)
    {
        // True only while still on the given step, after strictly more than l ms in it, and once
        // the avatar has finished.
        if(i == m_step && m_stepTimeElapsed > l && Avatar.HasFinished())
            return true;
        else
            return false;
    }

    private static void NextStep()
    {
        m_step++;
        m_stepTimeElapsed = 0L;
    }

    /**
     * Gives 300 points during the cash countdown and 200 otherwise.
     */
    private static int BonusPoints()
    {
        if(m_inCashCountdown)
            return k_rmrBonusPoints;
        else
            return k_normalBonusPoints;
    }

    private static int GetAnswerTime()
    {
        int i = Game.GetDifficultyLevel();
        int j = Phrases.GetLengthCode(Text.GetString(m_currentPhraseStringID));
        // The time in ms grows with phrase length and shrinks with difficulty. Level 2 with length
        // code 1 gives 40000 + 10000 - 10000 = 40000.
        int k = 40000 + 10000 * j + -5000 * i;
        new StringBuffer().append("Level:").append(i).toString();
        new StringBuffer().append("Len:").append(j).toString();
        new StringBuffer().append("AnswerTime:").append(k).toString();
        return k;
    }

    private static void ResetTimer(int i)
    {
        m_timer = m_timeLeft = i;
    }

    private static boolean UpdateTimer(int i)
    {
        // While m_buttonTick is positive the countdown is frozen.
        if(m_buttonTick > 0)
            return true;
        m_timer = (int)((long)m_timer - GameBase.m_elapsedMillis);
        // When time runs out the state switches to i and false is returned, so the caller knows to
        // stop the current step.
        if(m_timer < 0)
        {
            SwitchState(i);
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Each Set*Flags helper gives that layer the same paint and repaint mask.
     */
    static void SetBackgroundFlags(int i)
    {
        mBackgroundRepaintFlags = i;
        mBackgroundPaintFlags = i;
    }

    private static void SetPanelFlags(int i)
    {
        mPanelRepaintFlags = i;
        mPanelPaintFlags = i;
    }

    private static void SetMiddleFlags(int i)
    {
        mMiddleRepaintFlags = i;
        mMiddlePaintFlags = i;
    }

    private static void SetBottomFlags(int i)
    {
        mBottomRepaintFlags = i;
        mBottomPaintFlags = i;
    }

    private static void SetOverlayFlags(int i)
    {
        mOverlayRepaintFlags = i;
        mOverlayPaintFlags = i;
    }

    private static boolean AnswerIsEmpty(String s)
    {
        // An empty string counts as empty. So does a string made only of spaces and characters
        // from Input.m_punctuationSigns. A null string is not accepted.
        if(s.compareTo("") == 0)
            return true;
        boolean flag = true;
        for(int i = 0; i < s.length(); i++)
        {
            char c;
            if((c = s.charAt(i)) != ' ' && Input.m_punctuationSigns.indexOf(c) == -1)
            {
                flag = false;
                break;
            }
        }

        return flag;
    }

}
