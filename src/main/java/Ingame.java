/*
 * Runs one game session as a per-frame update plus a layered paint. Each Update adds the frame
 * time to m_stepTimeElapsed, then the handler for m_subState walks its m_step values through
 * StepTime, NextStep and SwitchState. Along the way it drives host lines through Avatar, answers
 * through Input and AI, phrases through Phrases and scores in m_score. Handlers choose what Paint
 * draws by writing five pairs of paint and repaint bitmasks; Paint draws the pending repaint bits
 * and clears most of them, and Resume refills them from the paint masks. Initialize must run
 * before Reset, because Reset dereferences the grids that Initialize creates.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Holds the in-game flow: a step machine per sub-state, timers, square grids, scores and the paint
 * and repaint masks for each layer.
 *
 * Runs one game session as a per-frame sub-state machine. The high byte of m_subState picks the
 * phase: 0x100 is round 1, 0x200 the bonus phrase, 0x300 the cash countdown (round 2), 0x400 the
 * super catchphrase board (round 3), 0x500 the losing ending, 0x600 the end and debrief screens,
 * 0x700 the streak comment, and 0x800 instant play. m_step is the step inside the current
 * sub-state.
 */
public final class Ingame extends MergeDest
{
    /**
     * When true, Paint finishes each frame by drawing the current sub-state in hexadecimal and the
     * step number inside a small red box near the top left, on top of every other layer.
     */
    static boolean m_showState = false;
    /**
     * Paint masks record which elements each layer should show during the current step. The
     * Set*Flags helpers write each one together with its matching repaint mask, and Resume copies
     * them back into the repaint masks so that a resumed screen is drawn in full.
     */
    static int mBackgroundPaintFlags   = 0;
    static int mBottomPaintFlags       = 0;
    static int mMiddlePaintFlags       = 0;
    static int mPanelPaintFlags        = 0;
    static int mOverlayPaintFlags      = 0;
    /**
     * Repaint masks hold the elements still to be drawn. Paint works from a local snapshot of
     * each, clears the bits of one-shot elements once drawn, and leaves animated elements such as
     * the time bar, buzzers, phrase picture and squares set, so they are redrawn every frame while
     * shown.
     */
    static int mBackgroundRepaintFlags = 0;
    static int mBottomRepaintFlags = 0;
    static int mMiddleRepaintFlags = 0;
    static int mPanelRepaintFlags = 0;
    static int mOverlayRepaintFlags = 0;
    /**
     * When panel bit 1 is set, zero paints the panel background as the blue gradient; any other
     * value is used as a solid RGB fill through FillScreen.
     */
    static int m_panelFillColor = 0;
    /**
     * Lines drawn on the screen panel when panel bit 10 is set. They are centred vertically from
     * their count, then shifted by m_textScrollX and m_textScrollY, which the intro steps animate
     * to slide the title in.
     */
    static String[] m_panelText = null;
    static int m_textScrollX = 0;
    static int m_textScrollY = 0;
    /**
     * Frame counter for the round 2 and round 3 intro slides. Each slide ends once it passes 20,
     * so it has to start from 0 for the slide to run its full length.
     */
    static int m_introScrollTick = 0;
    /**
     * Vertical offset added when the intro animation is painted. In round 2 it follows the text
     * slide as m_textScrollY + 67. In instant play PaintIPAnnounceLevel raises it once per paint
     * to stagger the level bars.
     */
    static int m_introScroll = 0;
    /**
     * Grids are indexed [column][row], the order PaintSquaresEx uses for x and y. Initialize
     * builds the 3 by 2 round 1 and bonus grids and the 5 by 5 round 3 board, and Reset and the
     * handlers then only reset them.
     */
    private static Square[][] m_selectionSquares;
    private static Square[][] m_bonusSquares;
    private static Square[][] m_superCatchPhraseSquares;
    /**
     * Buzzer, light and screen clips. SetTurn and ResetBuzzers choose the clips, UpdateBuzzers
     * advances the two buzzers each frame, PaintBuzzers advances and draws the lights, and
     * PaintScreenBorder advances the screen clip.
     */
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
    /**
     * Height in pixels of the two gradient splash bands drawn from the top and bottom edges while
     * overlay bit 1 is set. Handlers grow it to 74 and shrink it again; -1 hides the splash, and
     * while it is hidden softkeys are painted.
     */
    private static int m_splashY;
    /**
     * Milliseconds spent in the current step. Update adds the frame time before dispatching, and
     * NextStep and SwitchState set it back to 0, which is what StepTime tests.
     */
    private static long m_stepTimeElapsed;
    private static int m_step;
    static int m_subState;
    /**
     * Milliseconds since UpdateSquareSelecting last moved the highlight. SwitchState clears it, so
     * a new state waits a full 200 ms before the first hop.
     */
    private static int m_timeToChangeHighlight;
    /**
     * Which side holds the turn: 0 for the player, 1 for the CPU and -1 for nobody, as during an
     * open buzz-in. SetTurn keeps the buzzer, light and screen clips in step with it; Reset and
     * LoadGameState write it directly.
     */
    private static int m_slotTurn;
    /**
     * The answer being judged. It holds the player's submitted Input text, an empty string for a
     * pass, the correct text under cheats, or the CPU's chosen text; isCorrectAnswer compares it
     * with the phrase's answer.
     */
    private static String m_answerText;
    private static boolean m_correctAnswer;
    /**
     * Bit 1 is set when the player submits or when a round 1 clock runs out, and bit 2 when the
     * CPU answers. A value of 3 means both sides have tried the current round 1 phrase. Entering
     * state 259 clears it, and so do bonus time-outs that return to round 1.
     */
    private static int m_challengeFlags;
    private static int m_currentPhraseStringID;
    /**
     * Phrase ID of the pending bonus, or -1 when a new one must be drawn. Keeping it lets a
     * retried bonus reload the same phrase with its lowered value and its already removed squares.
     */
    private static int m_bonusID;
    /**
     * m_phraseCount numbers round 1 phrases for the separator, the state label and the host's
     * money remarks, and instant play reuses it per level. m_bonusCount counts bonuses won and
     * picks the square value row. m_roundCount appears in the round label.
     */
    private static int m_phraseCount;
    private static int m_bonusCount;
    private static int m_roundCount;
    /**
     * Remaining answer time in milliseconds. m_timerDuration keeps the starting value so that
     * PaintTimeBar can draw the fraction left.
     */
    private static int m_timer;
    private static int m_timerDuration;
    /**
     * Cursor on a grid. It is mainly the round 3 board cursor, and RemoveOneRandomly and
     * FindNextBonusSquare also reuse it on the bonus grid.
     */
    private static int m_selectedSquareX;
    private static int m_selectedSquareY;
    /**
     * Last round 3 square answered correctly. After a miss the cursor goes back here before the
     * next free square is sought.
     */
    private static int m_selectionSquareX;
    private static int m_selectionSquareY;
    private static int m_tutorialStep;
    /**
     * Bonus caps checked when a bonus times out. Round 1 ends once m_bonusCount reaches
     * MAX_CP_BONUS_COUNT; the cash countdown leaves for its ending once m_bonusCount exceeds
     * MAX_RMR_BONUS_COUNT.
     */
    static int MAX_CP_BONUS_COUNT;
    static int MAX_RMR_BONUS_COUNT;
    /**
     * Cash countdown phrases started so far. It numbers the separator and state label, tells state
     * 769 that round 2 is being re-entered rather than started, and spaces the host's money
     * remarks.
     */
    private static int m_CCCount;
    /**
     * Value of the round 1 square locked in by state 258. It is added to the answering side's
     * score when that side is right.
     */
    private static int m_cpPoints;
    /**
     * Current bonus value. It is set from BonusPoints when a new bonus phrase is drawn and lowered
     * by k_bonusDiscount after each failed try or time-out.
     */
    private static int m_bonusPoints;
    /**
     * A bonus is worth 200 in round 1 and 300 in the cash countdown, minus 10 for each failed try.
     * For example, a countdown bonus missed twice pays 300 - 2 * 10 = 280.
     */
    private static int k_normalBonusPoints;
    private static int k_rmrBonusPoints;
    private static int k_bonusDiscount;
    /**
     * Set when state 770 runs. It raises the bonus value, sends a finished bonus on to state 1541
     * instead of back into round 1, changes which counter the separator shows, and makes
     * SaveGameState store the countdown phase.
     */
    private static boolean m_inCashCountdown;
    /**
     * 100 coins of six ints each: x, y, a random value in -2..2, animation frame, palette and
     * animation. CreateFallingCoins fills it, and null means no coin rain is running.
     */
    private static int m_fallingCoins[] = null;
    /**
     * Graphics of the current Paint call. The paint helpers draw through it, so they rely on Paint
     * having stored it first.
     */
    private static Graphics m_g;
    /**
     * Correct answers in a row by the player. A CPU success or any miss clears it. Values 3 and 5
     * trigger the streak remark in state 1792, which restarts the count at 5.
     */
    private static int m_inrowCounter;
    private static boolean m_squareFound = false;
    /**
     * The player's score when round 3 starts, so m_score[0] - m_moneyWon is what the board added.
     */
    private static int m_moneyWon;
    /**
     * While true, a bonus board loses one square per second instead of cycling the highlight, and
     * instant play does not read out a wrong answer.
     */
    private static boolean m_unsolved = false;
    /**
     * Index 0 holds the player's score and index 1 the CPU's.
     */
    static int[] m_score;
    static int m_currentPhraseID;
    static boolean m_showTutorial;
    static boolean m_showBonusTutorial;
    static boolean m_showCCTutorial;
    /**
     * Milliseconds gathered toward the next square removal on an unsolved bonus board. Once the
     * board is empty it keeps growing until it passes 5000, which ends the bonus.
     */
    static long m_bonusDiscountTime;
    /**
     * Instant play mode. Reset loads the level bar sprite and starts in the 0x800 states, the
     * losing ending skips progress saving, the ending returns to the loading state, and the points
     * counter is not painted.
     */
    static boolean m_quickPlay;
    /**
     * While true, the result handlers add bottom bit 3 every frame; once false they remove it
     * again.
     */
    static boolean m_paintAudience;
    /**
     * Set once state 258 confirms a round 1 square, so that state 259 remarks on that square a
     * single time; 259 clears it.
     */
    static boolean m_moneySelected;
    /**
     * Only m_squareValues6 feeds the square values. Update reads m_squareValues just for its row
     * count of 2, so m_bonusCount alternates between the two rows.
     */
    private static final int[][] m_squareValues;
    private static final int[][] m_squareValues6;
    /**
     * Session start and end in milliseconds; their difference is the game time shown by the
     * statistics.
     */
    private static long m_startTime;
    private static long m_endTime;
    /**
     * Per-game statistics, saved and restored with the resume point. The statistics screen shows
     * shown minus solved as the missed figure.
     */
    private static int m_totalCPs;
    private static int m_totalCPsGuessed;
    private static int m_totalCPsMissed;
    /**
     * Shortest player buzz-to-result time in milliseconds, from m_CPstartTime to m_CPendTime. 0
     * means nothing has been recorded yet, so the first timed correct answer always sets it.
     */
    private static long m_fastestCP;
    private static long m_CPstartTime;
    private static long m_CPendTime;
    /**
     * Running total of money across games. It is added to when a game ends and shown in the
     * statistics.
     */
    public static int m_currentProgress;
    private static String m_ranking[];
    /**
     * Drives the phrase separator. DrawCPSeparator paints the gradient for ticks 2 to 8 and the
     * title plus indicator at 5, while the lead-in steps advance it until it passes 8. Starting it
     * at 3 or 4 shortens the run-in.
     */
    static int m_cpSeparatorTick;
    static String[] m_cpSeparatorText;
    /**
     * Which round digit PaintRoundIndicator highlights.
     */
    static int m_roundIndicatorRound;
    /**
     * Countdown for PlayHeartBeat, reloaded with 1000 ms each time it reaches zero.
     */
    static long m_heartBeatTime;
    /**
     * 0 while no player answer is pending. AcceptAnswer sets it to 1 and Update raises it each
     * frame after that. UpdateTimer stops the clock while it is positive, softkeys show their
     * pressed form for values 1 to 4, and once it passes 10 UpdateAnswering moves on.
     */
    static int m_buttonTick;
    /**
     * Points counter bubble. m_pointsCounterTick is 0 when hidden, 1 while counting, larger while
     * holding the final value, and -1 to ask Paint for one last repaint. The value shown climbs
     * from m_pointsCounterPoints to m_pointsToMake in steps of m_pointsCounterIncrement.
     */
    static int m_pointsToMake;
    static int m_pointsCounterTick;
    static int m_pointsCounterPoints;
    static int m_pointsCounterIncrement;
    static boolean m_pointsCounterHide;
    /**
     * m_ccTriesPerPlayer counts failed tries and time-outs per side on the current cash countdown
     * phrase, and m_ccPlayerPasses counts empty answers. State 770 clears them for each new
     * phrase.
     */
    static int m_ccTriesPerPlayer[];
    static int m_ccPlayerPasses;
    /**
     * Instant play progress: the level index, that level's round, phrases to solve, value per
     * phrase, money needed, and money gained on the level so far.
     */
    static int m_instantPlayCurrentLevel;
    /**
     * Flat table of five ints per level, read at index level * 5. PaintIPAnnounceLevel reads eight
     * levels from it.
     */
    static int[] m_instantPlayLevelData;
    static int m_instantPlayRound;
    static int m_instantPlayCpsToMake;
    static int m_instantPlayCpValue;
    static int m_instantPlayMoneyToWin;
    static int m_instantPlayLevelPoints;
    static Animation m_coinsPileAnim;
    static Animation m_chipsEndAnim;
    /**
     * m_pileGrow starts the coin pile animation once any coin falls past the bottom. m_stopCoins
     * is set when that animation ends, after which coins no longer wrap back above the screen.
     */
    static boolean m_pileGrow;
    static boolean m_stopCoins;
    /**
     * Separator string that NumFormat inserts between thousands; Reset reads it from the text
     * table.
     */
    static String m_thousandsSeparator;
    static int m_sparkleX;
    static int m_sparkleY;
    /**
     * Frames since the round debrief began. The slide-ins, score count-up and curtains are timed
     * from it, and past 70 the debrief ends.
     */
    static int m_roundDebriefTick;
    /** light bulbs position */
    static int m_lightX;
    /**
     * An m_lightX of -1 keeps the bulbs hidden.
     */
    static int m_lightY;
    /**
     * Fixed point with 16 fraction bits. State 1537 adds 32768 per frame, so the whole part, which
     * PaintStatistics uses as its clock, rises once every two frames.
     */
    static int m_statisticsTick;
    static String m_text[];
    /**
     * -1 when there is no award to show. Otherwise it holds the award newly won at this
     * difficulty, which is diffLevel + 1.
     */
    static int m_awardIndex;
    /**
     * Round 1 phrases that both sides failed. A correct player answer clears it, and reaching 4
     * ends round 1.
     */
    static int m_cpTryCount;
    /**
     * mTutorialTick counts frames down to the next round 3 tutorial demo change, and mTutorialLine
     * is the next line pattern to show. In state 2048 the tick paces the level highlight instead.
     */
    static int mTutorialTick;
    static int mTutorialLine;
    /**
     * Index of the level bar highlighted on the instant play announcement. Bars below it use the
     * passed palette and bars above it the upcoming one.
     */
    static int m_IPAnnounceLevel;
    /**
     * Scores shown by the debrief count-up as they advance toward m_score.
     */
    static int m_debriefScore[];
    static int m_lastRandomMusicPlayed;
    /**
     * Paint sets an entry to 1 once the matching input hint has been displayed: index 0 for the
     * normal answer states, index 1 for instant play. The next answer state then switches the
     * matching m_showInputTutorial flag off.
     */
    static int m_showInputSystemTutorial[];
    static boolean m_showInputTutorialNewGame;
    static boolean m_showInputTutorialAttack;
    /**
     * Set whenever a non-host avatar is painted. The next host paint then resets the bottom masks
     * to bit 1 once, so the area that avatar covered is redrawn.
     */
    static boolean repaintBackgroundAfterEnemyAvatar;

    /**
     * Sets the defaults a fresh class starts with. Reset restores many of them per session, but
     * the grids and m_animIntro are only created later, in Initialize and the intro states.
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
        // Each row holds nine rising values; only the number of rows is read.
        m_squareValues = (new int[][] {
            new int[] {
                50, 55, 60, 65, 70, 75, 80, 90, 100
            }, new int[] {
                60, 70, 75, 80, 90, 100, 110, 120, 125
            }
        });
        // Six values per row fill the 3 by 2 round 1 grid. Row 1 is the richer row, used on every
        // other bonus count.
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
        // -1 keeps the debrief bulbs hidden.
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
        // Both entries stay 0 until the matching hint has been displayed.
        m_showInputSystemTutorial = new int[2];
        m_showInputTutorialNewGame = true;
        m_showInputTutorialAttack = true;
        repaintBackgroundAfterEnemyAvatar = false;
    }

    /**
     * Creates the three square grids and gives Input an empty correct answer.
     */
    static void Initialize()
    {
        m_selectionSquares = NewSquares(3, 2);
        m_bonusSquares = NewSquares(3, 2);
        m_superCatchPhraseSquares = NewSquares(5, 5);
        Input.Init();
        Input.SetCorrectAnswer("");
    }

    /**
     * Argument valuesRow selects the m_squareValues6 row and must be 0 or 1.
     */
    private static void ResetSelectionSquares(int valuesRow)
    {
        // ResetSquares also clears the shared highlight, which may point into this grid.
        ResetSquares(m_selectionSquares);
        for(int j = 0; j < m_selectionSquares.length; j++)
        {
            // Square in column j, row k takes entry k * 3 + j, so the top row gets the first three
            // values from left to right. For row 0 of the table, the top row reads 65, 70, 75 and
            // the bottom row 80, 90, 100.
            for(int k = 0; k < m_selectionSquares[j].length; k++)
                m_selectionSquares[j][k].m_points = m_squareValues6[valuesRow][k * m_selectionSquares.length + j];

        }

    }

    /**
     * True only once the buzzer of the side holding the turn has finished. With the turn at -1 it
     * returns false, so a handler waiting on it keeps waiting.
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
     * Wraps a name in leading and trailing control codes for Text. Slot 0 gives the player's name
     * and any other slot the CPU's; the two slots use different leading codes and the same
     * trailing one.
     */
    private static String GetColoredName(int slot)
    {
        if(slot == 0)
            return (new StringBuffer()).append("\001\005").append(Game.m_playerName).append("\001\0").toString();
        else
            return (new StringBuffer()).append("\001\003").append(Game.m_cpuName).append("\001\0").toString();
    }

    /**
     * Prepares a new session: clears scores, counters, grids, clips, statistics and tutorial
     * flags, then starts instant play or the normal game. The layer masks are zeroed last, so
     * nothing from the previous session is drawn.
     */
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
        // Marks the player's buzzer clip as finished before its idle clip is set.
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
        // Instant play loads its bar sprite and phrase set here. The announcement with host lines
        // plays only at level 0 with hints enabled; otherwise play goes straight to level setup.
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
            // State 0 is entered first so that a successful LoadGameState can replace it with the
            // saved sub-state. m_startTime is set here only after a load, because state 0 sets it
            // itself.
            SwitchState(0);
            if(LoadGameState(Game.GetDifficultyLevel()))
                m_startTime = System.currentTimeMillis();
        }
        m_thousandsSeparator = Text.GetString(82);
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
     * Allocates columns by rows squares, indexed [column][row].
     */
    private static Square[][] NewSquares(int columns, int rows)
    {
        Square squares[][] = new Square[columns][rows];
        for(int k = 0; k < squares.length; k++)
        {
            for(int l = 0; l < squares[k].length; l++)
                squares[k][l] = new Square();

        }

        return squares;
    }

    /**
     * The highlight is cleared too, since it may still point at a square that was just reset.
     */
    private static void ResetSquares(Square squares[][])
    {
        for(int i = 0; i < squares.length; i++)
        {
            for(int j = 0; j < squares[i].length; j++)
                squares[i][j].Reset();

        }

        Square.m_hilighted = null;
    }

    /**
     * Resets the board and labels its squares from 'A', with x advancing fastest within each y.
     * The swapped indices assume a square grid. Both the cursor and the last correct square return
     * to the top left.
     */
    private static void ResetSquaresSC(Square squares[][])
    {
        char c = 'A';
        for(int i = 0; i < squares.length; i++)
        {
            for(int j = 0; j < squares[i].length; j++)
            {
                squares[j][i].Reset();
                squares[j][i].m_char = c++;
            }

        }

        m_selectedSquareY = m_selectedSquareX = m_selectionSquareY = m_selectionSquareX = 0;
        Square.m_hilighted = null;
    }

    /**
     * Enters a sub-state. It flags a repaint through RepaintFlags, returns to step 0 with zero
     * elapsed time and a fresh highlight timer, then runs the one-time setup some states need on
     * entry.
     */
    private static void SwitchState(int state)
    {
        RepaintFlags.setRepaintFlag(1023);
        m_step = 0;
        m_subState = state;
        m_stepTimeElapsed = 0L;
        m_timeToChangeHighlight = 0;
        switch(state)
        {
        // A new round 1 phrase starts with neither side having tried it.
        case 259: 
            m_challengeFlags = 0;
            break;

        // Answer-entry states clear the input. Once a hint has been displayed in an earlier answer
        // state, its show flag is switched off here, so each hint covers exactly one answer state.
        case 263:
        case 514: 
        case 774: 
        case 1028: 
        case 2052: 
            Input.Reset("", 255);
            if(m_showInputSystemTutorial[0] == 1)
                m_showInputTutorialNewGame = false;
            if(m_showInputSystemTutorial[1] == 1)
                m_showInputTutorialAttack = false;
            break;

        // Result states judge the answer once, on entry, so every later step reads a fixed
        // m_correctAnswer.
        case 265:
        case 517: 
        case 775: 
        case 1029: 
        case 2054: 
            m_correctAnswer = isCorrectAnswer();
            break;

        // Buzz-in narrows the RepaintFlags request to three single bits instead of all of them,
        // and starts the AI's thinking clock for the race.
        case 261:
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

        // Instant play does not use the round 1 background, lights or square sprites, so they are
        // released, and the level bars restart their slide.
        case 2048: 
        case 2049: 
            Imgs.m_spriteBkg0 = null;
            Imgs.m_spriteBuzzerLights = null;
            Imgs.m_spriteSquares6 = null;
            Imgs.m_spriteSquares5 = null;
            Imgs.m_spriteSquareRounds = null;
            m_introScroll = 0;
            break;
        }
    }

    /**
     * Exact, case-sensitive comparison with the phrase's answer text; a null m_answerText compares
     * unequal.
     */
    private static boolean isCorrectAnswer()
    {
        if(Phrases.GetCorrectAnswerText().equals(m_answerText))
            return true;
        else
            return false;
    }

    /**
     * Counts the squares whose isAvailable holds, across every column and row.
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

    private static boolean StepTime(int step, long minElapsed)
    {
        // True only while still on the given step, after strictly more than minElapsed ms in it,
        // and once the avatar has finished.
        if(step == m_step && m_stepTimeElapsed > minElapsed && Avatar.HasFinished())
            return true;
        else
            return false;
    }

    /**
     * The new step starts at 0 ms and StepTime needs strictly more than minElapsed, so any later
     * StepTime check in the same frame fails. This is why a handler can fall through after
     * NextStep without running the next step early.
     */
    private static void NextStep()
    {
        m_step++;
        m_stepTimeElapsed = 0L;
    }

    /**
     * Chooses the starting bonus value from the phase: the cash countdown pays more.
     */
    private static int BonusPoints()
    {
        if(m_inCashCountdown)
            return k_rmrBonusPoints;
        else
            return k_normalBonusPoints;
    }

    /**
     * Answer time grows with phrase length and shrinks with difficulty: 40000 + 10000 * lengthCode
     * - 5000 * level ms. For example, level 2 with length code 1 gives 40000 + 10000 - 10000 =
     * 40000 ms.
     */
    private static int GetAnswerTime()
    {
        int level = Game.GetDifficultyLevel();
        int lengthCode = Phrases.GetLengthCode(Text.GetString(m_currentPhraseStringID));
        int answerTime = 40000 + 10000 * lengthCode + -5000 * level;
        new StringBuffer().append("Level:").append(level).toString();
        new StringBuffer().append("Len:").append(lengthCode).toString();
        new StringBuffer().append("AnswerTime:").append(answerTime).toString();
        return answerTime;
    }

    /**
     * Records the duration as well, so the time bar starts full.
     */
    private static void ResetTimer(int millis)
    {
        m_timer = m_timerDuration = millis;
    }

    /**
     * Counts down by the frame time unless a player answer was just accepted; while m_buttonTick
     * is positive the clock is frozen as UpdateAnswering waits to move on. A timer at exactly 0 is
     * still in time.
     */
    private static boolean UpdateTimer(int timeoutState)
    {
        if(m_buttonTick > 0)
            return true;
        m_timer = (int)(m_timer - GameBase.m_elapsedMillis);
        // When time runs out the state switches to timeoutState and false is returned, so the
        // caller knows to stop the current step.
        if(m_timer < 0)
        {
            SwitchState(timeoutState);
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Setting both masks together means the layer shows exactly these elements from now on and
     * draws all of them on the next Paint.
     */
    static void SetBackgroundFlags(int flags)
    {
        mBackgroundRepaintFlags = flags;
        mBackgroundPaintFlags = flags;
    }

    private static void SetPanelFlags(int flags)
    {
        mPanelRepaintFlags = flags;
        mPanelPaintFlags = flags;
    }

    private static void SetMiddleFlags(int flags)
    {
        mMiddleRepaintFlags = flags;
        mMiddlePaintFlags = flags;
    }

    private static void SetBottomFlags(int flags)
    {
        mBottomRepaintFlags = flags;
        mBottomPaintFlags = flags;
    }

    private static void SetOverlayFlags(int flags)
    {
        mOverlayRepaintFlags = flags;
        mOverlayPaintFlags = flags;
    }

    /**
     * An answer counts as empty when it is "" or contains only spaces and characters found in
     * Input.m_punctuationSigns. For example, "   " is empty and " a" is not.
     */
    private static boolean AnswerIsEmpty(String answer)
    {
        if(answer.compareTo("") == 0)
            return true;
        boolean empty = true;
        for(int i = 0; i < answer.length(); i++)
        {
            char c;
            if((c = answer.charAt(i)) != ' ' && Input.m_punctuationSigns.indexOf(c) == -1)
            {
                empty = false;
                break;
            }
        }

        return empty;
    }


    /**
     * Per-frame driver. The pause key opens the menu and returns before any time is counted, so
     * steps and clocks do not advance while paused. Otherwise the sub-state handler runs, followed
     * every frame by the avatar, buzzers, round indicator, points counter and button tick.
     */
    static void Update() {
        if (Keys.IsKeyPressed(524288)) {
            Sound.StopAllSounds();
            Menu.SetMenu(3);
            return;
        }
        m_stepTimeElapsed += GameBase.m_elapsedMillis;

        switch (m_subState) {
            case 0:
                SetBottomFlags(16);

                // skip the intro
                if (Keys.IsKeyPressed(262144)) {
                    // Skipping frees the intro background and blanks every layer, so the round 1
                    // intro starts on a clean screen.
                    Imgs.m_spriteBkg0 = null;

                    Avatar.Hide();

                    SetBackgroundFlags(0);

                    SetPanelFlags(0);
                    SetMiddleFlags(0);
                    SetBottomFlags(0);

                    SwitchState(256);
                    break;
                }

                // First frame of the session: loads phrases for the difficulty, saves data and a
                // resume point (state 0 saves as round 1), starts the game clock, clears all three
                // grids and lets the host greet.
                if (StepTime(0, 0)) {
                    Phrases.Init(Game.GetDifficultyLevel(), false);
                    Store.SaveData(5);

                    SaveGameState();
                    Store.SaveData(7);

                    SetBackgroundFlags(14);

                    m_startTime = System.currentTimeMillis();

                    SoundThread.PlaySound(99);

                    ResetSquares(m_bonusSquares);
                    ResetSquares(m_selectionSquares);
                    ResetSquaresSC(m_superCatchPhraseSquares);

                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, Text.GetString(4128769), 61);
                    NextStep();

                    System.currentTimeMillis();
                    break;
                }

                // Each host line starts only after the previous one has finished, because StepTime
                // also waits for the avatar.
                if (StepTime(1, 0)) {
                    String text = Text.GetString(4128770);
                    text = Text.Replace(text, "NPCNAME", Game.m_cpuName);
                    text = Text.Replace(text, "PCNAME", Game.m_playerName);
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 61);
                    NextStep();
                    break;
                }

                if (StepTime(2, 0)) {
                    String text = Text.GetString(4128771);
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 61);
                    NextStep();
                    break;
                }

                // Steps 3 and 4 only wait for the avatar to finish before moving on.
                if (StepTime(3, 0)) {
                    NextStep();
                    break;
                }

                if (StepTime(4, 0)) {
                    NextStep();
                    break;
                }

                // Releases the intro background and fills the round 1 squares from the row chosen
                // by m_bonusCount before the round 1 intro.
                if (StepTime(5, 0)) {
                    SetBackgroundFlags(0);

                    Imgs.m_spriteBkg0 = null;
                    System.gc();

                    ResetSelectionSquares(m_bonusCount % m_squareValues.length);

                    Avatar.Hide();

                    SwitchState(256);
                }
                break;

            // Round 1 intro. Panel bit 9 paints the intro animation and bit 10 the panel text; the
            // intro sprite is loaded here and released in step 3.
            case 256:
                if (StepTime(0, 0)) {
                    SetPanelFlags(521);
                    SetMiddleFlags(161);
                    SetBottomFlags(5);

                    m_panelText = new String[]{Text.GetString(60) + " 1"};

                    Phrases.UnloadPhrases();

                    Loading.unloadCachedFontModules();

                    SetRoundIndicator(0);

                    Imgs.m_spriteIntro = ASpriteLoader.LoadSprite("/round1.bsprite", 4168);
                    m_animIntro = new Animation(8);
                    m_animIntro.SetAnim(0);
                    m_introScroll = 0;
                    m_textScrollX = 0;
                    m_textScrollY = -67;
                    m_awardIndex = -1;

                    SoundThread.PlayMusic(14, false);

                    NextStep();
                    break;
                }
                // Plays the first intro clip to its end, then switches to the second.
                if (StepTime(1, 0)) {
                    mPanelRepaintFlags |= 8;

                    m_animIntro.Update(Imgs.m_spriteIntro, false);
                    if (m_animIntro.HasFinished()) {
                        m_animIntro.SetAnim(1);

                        NextStep();
                    }
                    break;
                }
                // While the second clip plays, the round title slides from -33 to 0 in step with
                // its frames.
                if (StepTime(2, 0)) {
                    SetPanelFlags(1545);
                    m_animIntro.Update(Imgs.m_spriteIntro, false);
                    m_textScrollY = Utils.Interpolate(m_animIntro.frame,
                            Imgs.m_spriteIntro.GetAFrames(m_animIntro.anim),
                            -33, 0, 2);

                    if (m_animIntro.HasFinished()) {
                        NextStep();
                    }
                    break;
                }
                // Clears all layers and releases the intro sprite and animation before square
                // selection.
                if (StepTime(3, 0)) {
                    SetPanelFlags(0);
                    SetMiddleFlags(0);
                    SetBottomFlags(0);

                    Imgs.UnloadIntroSprite();
                    m_animIntro = null;
                    Console.GC();

                    SwitchState(257);
                }
                break;

            // Round 1 square choice. From step 3 the highlight hops between free squares every 200
            // ms until the side holding the turn stops it.
            case 257:
                if (m_step > 2) {
                    UpdateSquareSelecting(m_selectionSquares);
                }

                // The values are refilled on every entry, and the row alternates with
                // m_bonusCount.
                if (StepTime(0, 0)) {
                    ResetSelectionSquares(m_bonusCount % m_squareValues.length);

                    SetPanelFlags(33);
                    SetMiddleFlags(169);
                    SetBottomFlags(1);

                    SetBackgroundFlags(0);

                    m_moneySelected = false;

                    NextStep();
                    break;
                }

                if (StepTime(1, 0)) {
                    // PC SELECTS A DOLLAR BOX
                    String text = Text.GetString(4128817);
                    text = Text.Replace(text, "PCNAME", GetColoredName(m_slotTurn));
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);
                    NextStep();
                    break;
                }

                if (StepTime(2, 0)) {
                    Avatar.Hide();
                    SetMiddleFlags(169);
                    SetPanelFlags(33);
                    SetBottomFlags(5);

                    SoundThread.PlayMusic(11, true);

                    NextStep();
                    break;
                }

                if (StepTime(3, 0)) {
                    if (Avatar.HasFinished()) {
                        NextStep();
                    }
                    break;
                }

                if (StepTime(4, 0)) {
                    NextStep();
                    break;
                }

                // WAIT FOR USER INPUT FOR SELECTING SQUARE
                if (StepTime(5, 0) && Square.m_hilighted != null) {
                    // The player stops the highlight with the buzz key. The CPU stops it once step
                    // 5 has lasted more than 2000 ms.
                    if (m_slotTurn == 0) {
                        if (Keys.IsKeyPressed(132096)) {
                            Square.m_flash = true;
                            Buzz(0);
                            SwitchState(258);
                        }
                    } else if (m_slotTurn == 1 && StepTime(5, 2000)) {
                        Buzz(1);
                        SwitchState(258);
                    }
                }
                break;

            // Locks in the highlighted square's value and flashes it for just over two seconds
            // before the phrase lead-in.
            case 258:
                if (StepTime(0, 0)) {
                    SetPanelFlags(33);
                    SetMiddleFlags(169);
                    SetBottomFlags(5);

                    m_cpPoints = Square.m_hilighted.m_points;

                    Square.m_flash = true;

                    NextStep();
                }
                if (StepTime(1, 2000)) {
                    Square.m_flash = false;
                    m_moneySelected = true;

                    SwitchState(259);
                }
                break;

            // Round 1 phrase lead-in: an optional host remark on the chosen square, then the
            // separator and indicator, then the next phrase is drawn and loaded.
            case 259:
                if (StepTime(0, 0)) {
                    SetPanelFlags(5);
                    SetMiddleFlags(161);
                    SetBottomFlags(1);

                    m_panelFillColor = 0;

                    if (m_moneySelected) {
                        // HOST ASKS TO PRESS BUZZER
                        int textId = -1;

                        // There is a remark only for the 100 square in the first round or for the
                        // 125 square, and the audience is shown with it. Clearing m_moneySelected
                        // keeps a retry from repeating the remark.
                        if (Square.m_hilighted.m_points == 100 && m_roundCount == 0) {
                            textId = 4128832;
                        } else if (Square.m_hilighted.m_points == 125) {
                            textId = 4128833;
                        }

                        if (textId != -1) {
                            String text = Text.GetString(textId);
                            Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);

                            m_paintAudience = true;

                            Sound.StopAllSounds();
                            SoundThread.PlaySound(12);
                        }

                        m_moneySelected = false;
                    }

                    NextStep();
                }

                // Clears the turn so that either side may buzz for the phrase.
                if (StepTime(1, 0)) {
                    m_paintAudience = false;

                    Sound.StopAllSounds();

                    SetTurn(-1);

                    m_buzzerAnim.SetAnim(3);
                    NextStep();
                }

                // Separator timing: starting from 0, the tick reaches 5 after five frames and the
                // indicator animation starts. After it ends, four more frames take the tick to 9,
                // and the phrase is drawn, loaded and handed to Input.
                if (StepTime(2, 0)) {
                    SetPanelFlags(257);
                    SetBottomFlags(1);

                    m_cpSeparatorText = new String[]{Text.GetString(56) + Text.GetString(57)};
                    m_cpSeparatorTick++;
                    if (m_cpSeparatorTick > 4) {
                        m_animCPIndicator.SetAnim(0);
                        NextStep();
                    }
                } else if (StepTime(3, 0)) {
                    m_animCPIndicator.Update(Imgs.m_spriteRoundIndicator, false);

                    if (m_animCPIndicator.HasFinished()) {
                        NextStep();
                    }
                } else if (StepTime(4, 0)) {
                    m_cpSeparatorTick++;
                    if (m_cpSeparatorTick > 8) {
                        m_totalCPs++;

                        m_currentPhraseID = Phrases.NextPhrase();
                        m_currentPhraseStringID = Phrases.LoadPhrase(m_currentPhraseID);

                        Input.SetCorrectAnswer(Text.GetString(m_currentPhraseStringID));

                        SetTurn(-1);

                        SwitchState(260);
                    }
                }

                // Adds or removes bottom bit 3 each frame to follow m_paintAudience.
                if (m_paintAudience) {
                    mBottomPaintFlags |= 8;
                    mBottomRepaintFlags |= 8;
                } else {
                    mBottomPaintFlags &= ~8;
                    mBottomRepaintFlags &= ~8;
                }

                break;

            // Phrase opening: the host's opener, a one-time tutorial line, then music and the
            // answer clock start before buzz-in.
            case 260:
                if (StepTime(0, 0)) {
                    SetPanelFlags(5);
                    SetMiddleFlags(169);
                    SetBottomFlags(1);

                    m_panelFillColor = 0;

                    ResetBuzzers();

                    String text = GetRandomString(4128774, 4128788);
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);

                    NextStep();
                    break;
                }

                // The separator tick restarts here so the next lead-in runs its full length.
                if (StepTime(1, 0)) {
                    m_cpSeparatorTick = 0;

                    if (m_showTutorial) {
                        Avatar.SetAvatar(Imgs.m_spriteAvatarHost, Text.GetString(4128791), 45);
                        m_showTutorial = false;
                    }
                    NextStep();
                    SetBottomFlags(1);
                    break;
                }

                // The clock starts from GetAnswerTime, so longer phrases and easier levels allow
                // more time.
                if (StepTime(2, 0)) {
                    m_lastRandomMusicPlayed = Sound.GetRandomBGM();
                    SoundThread.PlayMusic(m_lastRandomMusicPlayed, true);

                    ResetTimer(GetAnswerTime());

                    Avatar.Hide();

                    SetBottomFlags(1);

                    SwitchState(261);
                }

                break;

            // Buzz-in. The answer clock is already running, and if nobody buzzes before it ends,
            // state 264 handles the time-out.
            case 261:
                if (!UpdateTimer(264)) {
                    break;
                }

                if (StepTime(0, 0)) {
                    SetPanelFlags(17);
                    SetMiddleFlags(169);
                    SetBottomFlags(5);
                    NextStep();
                    break;
                }
                // The AI is consulted only when the player's key is not pressed, so a player press
                // in the same frame wins.
                if (StepTime(1, 0)) {
                    if (Keys.IsKeyPressed(132096)) {
                        SetTurn(0);

                        // store time of buzzing
                        m_CPstartTime = System.currentTimeMillis();

                        Buzz(0);
                        SwitchState(262);
                    } else {
                        AI.Think();
                        if (AI.CanPressBuzzer()) {
                            Buzz(1);
                            SetTurn(1);
                            SwitchState(262);
                        }
                    }
                }
                break;

            // Waits for the buzzing side's buzzer and the lights to finish, then starts answer
            // entry one step later.
            case 262:
                SetPanelFlags(17);
                SetMiddleFlags(169);
                SetBottomFlags(5);

                if (StepTime(0, 0) && BuzzerAnimHasFinished() && m_lightsAnim.HasFinished()) {
                    m_buttonTick = 0;
                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    SwitchState(263);
                }
                break;

            // Answer entry. The player gets the input box (bottom bits 1 and 5) and the CPU only
            // the plain bar. The clock keeps running and a time-out leads to 264.
            case 263:
                if (StepTime(0, 0)) {
                    SetPanelFlags(17);
                    SetMiddleFlags(105);
                    if (m_slotTurn == 0) {
                        SetBottomFlags(34);
                    } else {
                        SetMiddleFlags(169);
                        SetBottomFlags(1);
                    }

                    NextStep();
                    break;
                }
                if (StepTime(1, 0) && UpdateTimer(264)) {
                    UpdateAnswering(m_currentPhraseStringID, 265);
                }
                break;

            // Time out. After the host's line the turn passes to the other side with a fresh
            // clock. Setting bit 1 means a further miss counts as both sides having tried.
            case 264:
                SetPanelFlags(5);
                SetMiddleFlags(105);
                SetBottomFlags(1);

                m_panelFillColor = 0;

                if (StepTime(0, 0)) {
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, GetRandomString(4128792, 4128795), 45);

                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    SetPanelFlags(0);
                    SetMiddleFlags(0);
                    SetBottomFlags(0);

                    // TURN SWITCH
                    SwitchSlotTurn();

                    ResetTimer(GetAnswerTime());

                    m_challengeFlags |= 1;
                    SwitchState(262);
                }
                break;

            // Round 1 result, one step per host line: record statistics, read the answer, reveal
            // it, praise, add the score, taunt, then route.
            case 265:
                if (StepTime(0, 0)) {
                    SetPanelFlags(17);
                    SetMiddleFlags(169);
                    SetBottomFlags(1);

                    // A CPU answer is shown as speech from its own avatar. For the player, the
                    // buzz-to-result time and the solved count are recorded, and a success clears
                    // m_cpTryCount.
                    if (m_slotTurn == 1) {
                        Avatar.SetAvatar(Characters.GetAvatar(m_slotTurn), m_answerText, 2);
                    } else {
                        m_CPendTime = System.currentTimeMillis();
                        if (m_correctAnswer) {
                            m_cpTryCount = 0;

                            if (m_fastestCP == 0 || (m_CPendTime - m_CPstartTime) < m_fastestCP) {
                                m_fastestCP = (m_CPendTime - m_CPstartTime);
                            }
                            m_totalCPsGuessed++;
                        }
                    }
                    NextStep();
                    break;
                }
                // An empty answer gets the pass line and skips the reveal by taking two steps at
                // once.
                if (StepTime(1, 0)) {
                    if (AnswerIsEmpty(m_answerText)) {
                        String panText = Text.GetString(4128807);
                        Avatar.SetAvatar(Imgs.m_spriteAvatarHost, panText, 45);

                        NextStep();
                        NextStep();
                        break;
                    }
                    String text = Text.GetString(4128822);
                    text = Text.Replace(text, "PCANSWER", m_answerText);
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);
                    NextStep();
                    break;
                }
                // Reveal: stroke clip 6 for right and 7 for wrong, with sound. A right answer
                // announces the points and starts the counter; a wrong one skips the praise step.
                if (StepTime(2, 0)) {
                    SetPanelFlags(2049);
                    SetMiddleFlags(169);
                    SetBottomFlags(1);

                    m_animStroke.SetAnim(m_correctAnswer ? 6 : 7);

                    BeepRightOrWrong();

                    if (m_correctAnswer) {
                        String panText = Text.GetString(4128867);
                        String colorName = GetColoredName(m_slotTurn);
                        String moneyPoints = NumFormat(m_cpPoints);
                        String namedText = Text.Replace(panText, "PLAYERNAME", colorName);
                        panText = Text.Replace(namedText, "XXX", moneyPoints);

                        Avatar.SetAvatar(Imgs.m_spriteAvatarHost, panText, 45);

                        ShowPointsCounter(m_cpPoints);

                        NextStep();
                        break;
                    }
                    NextStep();
                    NextStep();
                    break;
                }
                // Extra praise only for the player, and only on a phrase whose difficulty is above
                // 0.
                if (StepTime(3, 0)) {
                    if (m_correctAnswer && m_slotTurn == 0 && Phrases.GetDifficulty(m_currentPhraseID) > 0) {
                        String text = GetRandomString(4128886, 4128887);
                        text = Text.Replace(text, "PCNAME", GetColoredName(m_slotTurn));

                        Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);
                    }
                    NextStep();
                    break;
                }
                // Waits for the stroke to end unless the answer was empty, then adds the points
                // before the money remark.
                if (StepTime(4, 0)) {
                    Avatar.Hide();

                    SetMiddleFlags(4);
                    SetBottomFlags(1);

                    if (!m_animStroke.HasFinished() && !AnswerIsEmpty(m_answerText)) {
                        break;
                    }

                    if (m_correctAnswer) {
                        m_score[m_slotTurn] += m_cpPoints;
                    }

                    // Every three phrases comment on the player's money
                    if (m_slotTurn == 0 && m_phraseCount > 0 && m_phraseCount % 3 == 0) {
                        String text = Text.GetString(m_score[0] == 0 ? 4128835 : 4128834);
                        text = Text.Replace(text, "PCNAME", Game.m_playerName);
                        text = Text.Replace(text, "PCMONEYWON", NumFormat(m_score[0]));

                        Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);
                    }

                    NextStep();
                    break;
                }
                // A taunt follows a miss, unless both sides have already tried the phrase.
                if (StepTime(5, 0)) {
                    if (!m_correctAnswer && !(m_challengeFlags == 3)) {
                        String text = GetRandomString(4128889, 4128891);
                        text = Text.Replace(text, "NPCNAME", GetColoredName(1 - m_slotTurn));
                        text = Text.Replace(text, "PCNAME", GetColoredName(m_slotTurn));

                        Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);
                    }
                    NextStep();
                    break;
                }
                // Routing. A correct answer counts the phrase and extends or clears the streak,
                // with a remark at 3 and 5; it then leads to the bonus, through its tutorial the
                // first time the player wins with hints on. A phrase both sides missed counts
                // toward the four that end round 1, and any other miss gives the other side the
                // phrase with a fresh clock.
                if (StepTime(6, 0)) {
                    m_animStroke.SetAnim(-1);

                    if (m_correctAnswer) {
                        ++m_phraseCount;

                        m_inrowCounter = m_slotTurn == 0 ? m_inrowCounter + 1 : 0;

                        if (m_inrowCounter == 3 || m_inrowCounter == 5) {
                            SwitchState(1792);
                            break;
                        }
                    } else {
                        if (m_slotTurn == 1 && AI.m_answerIndex == 3) {
                            Avatar.SetAvatar(Imgs.m_spriteAvatarHost, Text.GetString(4128806), 45);
                        }
                        m_inrowCounter = 0;
                    }

                    if (m_correctAnswer) {
                        m_unsolved = false;

                        if (m_showBonusTutorial && Hints.m_showHints && m_slotTurn == 0) {
                            SetBottomFlags(1);

                            Avatar.Hide();

                            SwitchState(512);
                        } else {
                            SwitchState(513);
                        }
                    } else if (m_challengeFlags == 3) {
                        m_cpTryCount++;
                        if (m_cpTryCount >= 4) {
                            SwitchState(768);
                        } else {
                            ++m_phraseCount;
                            SwitchState(259);
                        }
                        m_challengeFlags = 0;
                    } else {
                        // Switch turn to the other player
                        SwitchSlotTurn();

                        Sound.PlaySound(0);
                        ResetTimer(GetAnswerTime());
                        SwitchState(262);
                    }
                }
                break;

            // Bonus tutorial. The skip key jumps straight to the bonus, and either way the
            // tutorial is not shown again this session.
            case 512:
                if (Keys.IsKeyPressed(262144)) {
                    m_showBonusTutorial = false;

                    Avatar.Skip();

                    m_tutorialStep = 0;
                    m_unsolved = false;

                    SwitchState(513);
                }

                if (StepTime(0, 0)) {
                    SetPanelFlags(5);
                    SetMiddleFlags(161);
                    SetBottomFlags(1);
                    m_panelFillColor = 0;

                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, Text.GetString(4128796), 45);

                    m_showBonusTutorial = false;

                    NextStep();
                    break;
                }
                // A tick of 3 shortens the following separator run-in to two frames.
                if (StepTime(1, 0)) {
                    m_showBonusTutorial = false;
                    m_tutorialStep = 0;
                    m_unsolved = false;
                    m_cpSeparatorTick = 3;
                    SwitchState(513);
                }
                break;

            // Bonus lead-in. A new phrase and value are drawn only when m_bonusID is -1, so a
            // retried bonus keeps its phrase, its removed squares and its lowered value.
            case 513:
                if (StepTime(0, 0)) {
                    SetPanelFlags(261);
                    SetMiddleFlags(161);
                    SetBottomFlags(5);

                    m_panelFillColor = 2327031;
                    m_panelText = new String[]{Text.GetString(58) + " " + Text.GetString(59)};
                    m_textScrollX = 0;
                    m_textScrollY = 0;

                    ResetBuzzers();

                    Avatar.Hide();

                    m_cpSeparatorText = new String[]{Text.GetString(58) + " " + Text.GetString(59)};
                    m_cpSeparatorTick++;
                    if (m_cpSeparatorTick > 4) {
                        m_animCPIndicator.SetAnim(0);
                        NextStep();
                    }
                }
                if (StepTime(1, 0)) {
                    m_animCPIndicator.Update(Imgs.m_spriteRoundIndicator, false);

                    if (m_animCPIndicator.HasFinished()) {
                        NextStep();
                    }
                }
                if (StepTime(2, 0)) {
                    m_cpSeparatorTick++;
                    if (m_cpSeparatorTick > 8) {
                        if (m_bonusID == -1) {
                            m_bonusID = Phrases.NextPhrase();
                            m_bonusPoints = BonusPoints();
                            ResetSquares(m_bonusSquares);
                        }

                        m_totalCPs++;

                        m_currentPhraseID = m_bonusID;
                        m_currentPhraseStringID = Phrases.LoadPhrase(m_currentPhraseID);

                        Input.SetCorrectAnswer(Text.GetString(m_currentPhraseStringID));

                        // The screen clip depends on which side won the right to the bonus.
                        m_screenAnim.SetAnim(m_slotTurn == 0 ? 4 : 2);

                        SwitchState(515);
                    }
                }
                break;

            // Bonus answer entry. A time-out switches to 518 through UpdateTimer, and the bonus
            // also loses k_bonusDiscount here unless the last stored answer matches.
            case 514:
                if (StepTime(0, 0)) {
                    SetPanelFlags(81);
                    SetMiddleFlags(105);
                    SetBottomFlags(m_slotTurn == 0 ? 34 : 1);

                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    if (!UpdateTimer(518)) {
                        if (!isCorrectAnswer()) {
                            m_bonusPoints -= k_bonusDiscount;
                        }
                    } else {
                        UpdateAnswering(m_currentPhraseStringID, 517);
                    }
                }
                break;

            // Bonus board. Panel bits 4 and 6 draw the phrase picture with the bonus squares over
            // it. The host line plays unless the board is unsolved.
            case 515:
                if (StepTime(0, 0)) {
                    SetPanelFlags(81);
                    SetMiddleFlags(161);
                    SetBottomFlags(1);

                    if (!m_unsolved) {
                        m_cpSeparatorTick = 0;

                        String text = GetRandomString(4128789, 4128790);
                        Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);
                    }

                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    Avatar.Hide();

                    SetPanelFlags(81);
                    SetBottomFlags(5);

                    SoundThread.PlayMusic(11, true);

                    Square.m_hilighted = null;

                    NextStep();
                    break;
                }
                if (StepTime(2, 0)) {
                    if (m_unsolved) {
                        // remove one square per second until none is left
                        m_bonusDiscountTime += GameBase.m_elapsedMillis;
                        // Each full second with squares left removes one square. Once none are
                        // left the time keeps building until it passes 5000 ms, and then the bonus
                        // ends, with the turn cleared in round 1.
                        if (m_bonusDiscountTime > 1000) {
                            if (GetAvailableCount(m_bonusSquares) > 0) {
                                RemoveOneRandomly();
                                m_bonusDiscountTime -= 1000;
                            } else if (m_bonusDiscountTime > 5000) {
                                m_bonusDiscountTime = 0;

                                if (!m_inCashCountdown) {
                                    SetTurn(-1);
                                    m_bonusID = -1;
                                    SwitchState(768);
                                } else {
                                    SwitchState(1541);
                                }
                            }
                        }
                    } else {
                        UpdateSquareSelecting(m_bonusSquares);
                    }

                    // The turn holder buzzes on the highlighted square: the player by key, the CPU
                    // after more than 2000 ms in the step. With no turn, whichever of the player's
                    // key or the AI comes first takes it.
                    if (Square.m_hilighted != null) {
                        if (m_slotTurn == 0) {
                            if (Keys.IsKeyPressed(132096)) {
                                Buzz(0);
                                SwitchState(516);
                            }
                        } else if (m_slotTurn == 1) {
                            if (StepTime(2, 2000)) {
                                Buzz(1);
                                SwitchState(516);
                            }
                        } else if (m_slotTurn == -1) {
                            if (Keys.IsKeyPressed(132096)) {
                                SetTurn(0);
                                Buzz(0);
                                SwitchState(516);
                            } else {
                                AI.Think();
                                if (AI.CanPressBuzzer()) {
                                    SetTurn(1);
                                    Buzz(1);
                                    SwitchState(516);
                                }
                            }
                        }
                    }
                }
                break;

            // An unsolved board waits for the lights first. After 500 ms the chosen square leaves
            // the board; after another 500 ms music, the answer clock and AI thinking start.
            case 516:
                if (StepTime(0, 0) && (!m_unsolved || m_unsolved && m_lightsAnim.HasFinished())) {
                    SetPanelFlags(81);
                    SetMiddleFlags(161);
                    SetBottomFlags(5);

                    Input.Reset("", 255);
                    Input.SetCorrectAnswer(Text.GetString(m_currentPhraseStringID));

                    NextStep();
                    break;
                }
                if (StepTime(1, 500)) {
                    if (Square.m_hilighted != null) {
                        Square.m_hilighted.m_available = false;
                    }
                    NextStep();
                    break;
                }
                if (StepTime(2, 500)) {
                    m_lastRandomMusicPlayed = Sound.GetRandomBGM();
                    SoundThread.PlayMusic(m_lastRandomMusicPlayed, true);

                    ResetTimer(GetAnswerTime());

                    AI.StartThinking();

                    SwitchState(514);

                    m_buttonTick = 0;
                }
                break;

            // Bonus result. It uses the same reading and reveal steps as round 1, but scores
            // m_bonusPoints and shows the audience instead of the points counter.
            case 517:
                if (StepTime(0, 0)) {
                    SetPanelFlags(5);
                    SetMiddleFlags(12);
                    SetBottomFlags(1);

                    m_panelFillColor = 0;

                    if (m_slotTurn == 1) {
                        SetMiddleFlags(4);
                        Avatar.SetAvatar(Characters.GetAvatar(m_slotTurn), m_answerText, 2);
                    } else if (m_correctAnswer) {
                        m_totalCPsGuessed++;
                    }

                    NextStep();
                } else if (StepTime(1, 0)) {
                    SetMiddleFlags(169);

                    if (AnswerIsEmpty(m_answerText)) {
                        String panText = Text.GetString(4128807);
                        Avatar.SetAvatar(Imgs.m_spriteAvatarHost, panText, 45);

                        NextStep();
                        NextStep();
                    } else {
                        String text = Text.GetString(4128822);
                        text = Text.Replace(text, "PCANSWER", m_answerText);
                        Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);

                        NextStep();
                    }
                } else if (StepTime(2, 0)) {
                    SetPanelFlags(2049);

                    m_animStroke.SetAnim(m_correctAnswer ? 6 : 7);

                    if (m_correctAnswer) {
                        String panText = Text.GetString(4128867);
                        String playerName = m_slotTurn == 1 ? Game.m_cpuName : Game.m_playerName;
                        String moneyPoints = NumFormat(m_bonusPoints);
                        String namedText = Text.Replace(panText, "PLAYERNAME", playerName);
                        panText = Text.Replace(namedText, "XXX", moneyPoints);

                        Avatar.SetAvatar(Imgs.m_spriteAvatarHost, panText, 45);

                        m_paintAudience = true;
                    }

                    BeepRightOrWrong();

                    NextStep();
                } else if (StepTime(3, 0)) {
                    SetMiddleFlags(4);
                    SetBottomFlags(1);

                    m_paintAudience = false;

                    // Adds the bonus once the stroke ends, or at once for an empty answer; a win
                    // also restarts the round 1 phrase count.
                    if (m_animStroke.HasFinished() || AnswerIsEmpty(m_answerText)) {
                        if (m_slotTurn == 1 && AI.m_answerIndex == 3) {
                            Avatar.SetAvatar(Imgs.m_spriteAvatarHost, Text.GetString(4128806), 45);
                        }

                        if (m_correctAnswer) {
                            m_score[m_slotTurn] += m_bonusPoints;
                            m_phraseCount = 0;
                        }

                        Sound.StopAllSounds();

                        NextStep();
                    }
                } else if (StepTime(4, 0)) {
                    // A win counts the bonus and clears it; a miss lowers its value. In round 1 a
                    // win ends the round, a board with squares left returns to a new phrase, and
                    // an empty board gives the CPU a last try. In the countdown a win leads to
                    // state 1541 and a miss with squares left to another countdown phrase.
                    m_paintAudience = false;

                    m_animStroke.SetAnim(-1);

                    if (m_correctAnswer) {
                        m_bonusCount++;
                        m_roundCount++;
                        m_bonusID = -1;
                        ResetSquares(m_bonusSquares);
                    } else {
                        m_bonusPoints -= k_bonusDiscount;
                    }

                    if (!m_inCashCountdown) {
                        if (m_correctAnswer) {
                            m_bonusID = -1;
                            SwitchState(768);
                        } else if (GetAvailableCount(m_bonusSquares) == 0) {
                            // With no square left the CPU has the last try; its miss ends the
                            // bonus.
                            if (m_slotTurn == 0) {
                                SwitchSlotTurn();
                                SwitchState(514);
                            } else {
                                m_bonusID = -1;
                                SwitchState(768);
                            }
                        } else {
                            SwitchState(259);
                        }
                    } else if (m_correctAnswer) {
                        m_bonusID = -1;
                        SwitchState(1541);
                    } else if (GetAvailableCount(m_bonusSquares) == 0) {
                        if (m_slotTurn == 0) {
                            SwitchSlotTurn();
                            SwitchState(514);
                        } else {
                            m_bonusID = -1;
                            SwitchState(1541);
                        }
                    } else {
                        m_CCCount++;
                        SwitchState(770);
                    }
                }

                if (m_paintAudience) {
                    mBottomPaintFlags |= 8;
                    mBottomRepaintFlags |= 8;
                } else {
                    mBottomPaintFlags &= ~8;
                    mBottomRepaintFlags &= ~8;
                }
                break;

            // Bonus time-out: two host lines, then routing like a miss. Round 1 ends once enough
            // bonuses have been won, and the countdown leaves for 1541 once the bonus count
            // exceeds its cap.
            case 518:
                if (StepTime(0, 0)) {
                    SetPanelFlags(5);
                    SetMiddleFlags(105);
                    SetBottomFlags(1);

                    m_panelFillColor = 0;

                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, Text.GetString(4128792), 45);

                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, Text.GetString(4128793), 45);

                    NextStep();
                    break;
                }
                if (StepTime(2, 0)) {
                    if (!m_inCashCountdown) {
                        if (m_bonusCount >= MAX_CP_BONUS_COUNT) {
                            m_bonusID = -1;
                            SwitchState(768);
                        } else if (GetAvailableCount(m_bonusSquares) == 0) {
                            if (m_slotTurn == 0) {
                                ResetTimer(GetAnswerTime());
                                SwitchSlotTurn();
                                SwitchState(514);
                            } else {
                                m_bonusID = -1;
                                SwitchState(768);
                            }
                        } else {
                            m_phraseCount++;
                            m_challengeFlags = 0;
                            SwitchState(259);
                        }
                    } else if (m_bonusCount > MAX_RMR_BONUS_COUNT) {
                        SwitchState(1541);
                    } else if (GetAvailableCount(m_bonusSquares) == 0) {
                        if (m_slotTurn == 0) {
                            ResetTimer(GetAnswerTime());
                            SwitchSlotTurn();
                            SwitchState(514);
                        } else {
                            m_bonusID = -1;
                            SwitchState(1541);
                        }
                    } else {
                        SetTurn(-1);
                        m_CCCount++;
                        SwitchState(770);
                    }
                }
                break;

            // Host sequence that reopens the bonus on its first free square to both sides at a
            // lowered value. The skip key jumps straight there without the discount.
            case 519:
                if (Keys.IsKeyPressed(262144)) {
                    Avatar.Skip();
                    FindNextBonusSquare();
                    SetTurn(-1);
                    SwitchState(515);
                }

                if (StepTime(0, 0)) {
                    SetPanelFlags(81);
                    SetMiddleFlags(105);
                    SetBottomFlags(1);

                    m_panelFillColor = 0;

                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, Text.GetString(4128808), 45);
                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, Text.GetString(4128809), 45);
                    NextStep();
                    break;
                }
                if (StepTime(2, 0)) {
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, Text.GetString(4128810), 45);
                    NextStep();
                    break;
                }
                if (StepTime(3, 0)) {
                    FindNextBonusSquare();
                    m_bonusPoints -= k_bonusDiscount;
                    SetTurn(-1);
                    SwitchState(515);
                }
                break;

            // Round 1 is over: the round and bonus counters restart for round 2, and the countdown
            // tutorial plays first when wanted.
            case 768:
                if (StepTime(0, 0)) {
                    m_roundCount = 0;
                    m_bonusCount = 0;

                    SetTurn(-1);

                    if (m_showCCTutorial && Hints.m_showHints) {
                        SwitchState(777);
                    } else {
                        SwitchState(769);
                    }
                }
                break;

            // Round 2 intro. The resume point is saved first. When countdown phrases have already
            // been played, play goes straight to 770, so the intro runs only once per game.
            case 769:
                if (StepTime(0, 0)) {
                    SaveGameState();
                    Store.SaveData(7);

                    SetPanelFlags(1539);
                    SetMiddleFlags(161);
                    SetBottomFlags(5);

                    m_panelFillColor = 2327031;
                    m_panelText = new String[]{Text.GetString(74), Text.GetString(75), Text.GetString(60)};
                    m_introScroll = 0;
                    m_textScrollX = 0;
                    m_textScrollY = -67;

                    if (m_CCCount > 0) {
                        SwitchState(770);
                        break;
                    }

                    Phrases.UnloadPhrases();

                    Loading.unloadCachedFontModules();

                    SetRoundIndicator(1);

                    Imgs.m_spriteIntro = ASpriteLoader.LoadSprite("/round2.bsprite", 6588);
                    m_animIntro = new Animation(8);
                    m_animIntro.SetAnim(0);
                    m_introScroll = 0;

                    SoundThread.PlayMusic(14, false);

                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    mPanelRepaintFlags |= 2;

                    m_animIntro.Update(Imgs.m_spriteIntro, false);
                    if (m_animIntro.HasFinished()) {
                        NextStep();
                    }
                    break;
                }
                // The text slides down from -67 to 0 over 20 ticks while the intro animation is
                // drawn 0 to 67 pixels lower, so the two move together.
                if (StepTime(2, 0)) {
                    mPanelRepaintFlags |= 2;

                    m_textScrollY = Utils.Interpolate(m_introScrollTick, 20, -67, 0, 3);
                    m_introScroll = m_textScrollY + 67;

                    m_introScrollTick++;
                    if (m_introScrollTick > 20) {
                        NextStep();
                    }
                    break;
                }
                // After two seconds the intro image bit is dropped and its sprite released.
                if (StepTime(3, 2000)) {
                    mPanelPaintFlags &= ~0x200;
                    mPanelRepaintFlags &= ~0x200;

                    Imgs.UnloadIntroSprite();
                    m_animIntro = null;
                    Console.GC();

                    SwitchState(770);
                }
                break;

            // Countdown lead-in. It marks the game as being in the cash countdown, then runs the
            // separator as in round 1.
            case 770:
                if (StepTime(0, 0)) {
                    SetPanelFlags(261);
                    SetMiddleFlags(169);
                    SetBottomFlags(1);

                    m_inCashCountdown = true;

                    ResetBuzzers();

                    String text = GetRandomString(4128829, 4128831);
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);

                    NextStep();
                }
                if (StepTime(1, 0)) {
                    Avatar.Hide();

                    SetBottomFlags(1);

                    m_cpSeparatorText = new String[]{Text.GetString(56) + Text.GetString(57)};
                    m_cpSeparatorTick++;
                    if (m_cpSeparatorTick > 4) {
                        m_animCPIndicator.SetAnim(0);
                        NextStep();
                    }
                    break;
                }
                if (StepTime(2, 0)) {
                    m_animCPIndicator.Update(Imgs.m_spriteRoundIndicator, false);

                    if (m_animCPIndicator.HasFinished()) {
                        NextStep();
                    }
                    break;
                }
                // A fresh phrase clears both sides' tries and the pass count.
                if (StepTime(3, 0)) {
                    m_cpSeparatorTick++;
                    if (m_cpSeparatorTick > 8) {
                        m_ccTriesPerPlayer[0] = 0;
                        m_ccTriesPerPlayer[1] = 0;
                        m_ccPlayerPasses = 0;

                        SetTurn(-1);

                        SwitchState(771);
                    }
                }
                break;

            // Loads the next countdown phrase with a 60999 ms clock and starts AI thinking.
            case 771:
                if (StepTime(0, 0)) {
                    SetPanelFlags(261);
                    SetMiddleFlags(169);
                    SetBottomFlags(1);

                    m_panelFillColor = 2327031;

                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    m_cpSeparatorTick = 0;

                    m_totalCPs++;

                    m_currentPhraseID = Phrases.NextPhrase();
                    m_currentPhraseStringID = Phrases.LoadPhrase(m_currentPhraseID);

                    ResetTimer(60999);

                    AI.StartThinking();

                    m_lastRandomMusicPlayed = Sound.GetRandomBGM();
                    SoundThread.PlayMusic(m_lastRandomMusicPlayed, true);

                    SwitchState(772);
                }
                break;

            // Open buzz-in for the countdown. Besides its own decision, the CPU is made to buzz
            // once the player's tries plus passes exceed 2.
            case 772:
                if (StepTime(0, 0)) {
                    SetPanelFlags(17);
                    SetMiddleFlags(169);
                    SetBottomFlags(5);
                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    if (Keys.IsKeyPressed(132096)) {
                        SetTurn(0);

                        // store time of buzzing
                        m_CPstartTime = System.currentTimeMillis();

                        Buzz(0);
                        Input.SetCorrectAnswer(Text.GetString(m_currentPhraseStringID));
                        SwitchState(773);
                    } else {
                        AI.Think();
                        if (AI.CanPressBuzzer()
                                || (m_subState & 0xff00) == 768 && m_ccTriesPerPlayer[0] + m_ccPlayerPasses > 2) {
                            Buzz(1);
                            SetTurn(1);
                            SwitchState(773);
                        }
                    }
                }
                break;

            // Waits for the buzzer and lights, then gives the answering side a fresh 60999 ms
            // clock.
            case 773:
                SetPanelFlags(17);
                SetMiddleFlags(169);
                SetBottomFlags(5);

                if (BuzzerAnimHasFinished() && m_lightsAnim.HasFinished()) {
                    SetBottomFlags(m_slotTurn == 0 ? 34 : 1);
                    SetMiddleFlags(105);

                    SwitchState(774);

                    ResetTimer(60999);

                    m_buttonTick = 0;
                }
                break;

            // A clock that runs out leads to 776; otherwise answering proceeds.
            case 774:
                if (!UpdateTimer(776)) {
                    break;
                }

                UpdateAnswering(m_currentPhraseStringID, 775);
                break;

            // Countdown result. It follows the round 1 steps, but each phrase pays a fixed 125,
            // and an empty answer adds to the pass count.
            case 775:
                if (StepTime(0, 0)) {
                    SetPanelFlags(17);
                    SetMiddleFlags(169);
                    SetBottomFlags(1);

                    if (m_slotTurn == 1) {
                        Avatar.SetAvatar(Characters.GetAvatar(m_slotTurn), m_answerText, 2);
                    } else {
                        m_CPendTime = System.currentTimeMillis();
                        if (m_correctAnswer) {
                            if (m_fastestCP == 0 || (m_CPendTime - m_CPstartTime) < m_fastestCP) {
                                m_fastestCP = (m_CPendTime - m_CPstartTime);
                            }
                            m_totalCPsGuessed++;
                        }
                    }
                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    if (AnswerIsEmpty(m_answerText)) {
                        String panText = Text.GetString(4128807);
                        Avatar.SetAvatar(Imgs.m_spriteAvatarHost, panText, 45);

                        NextStep();
                        NextStep();

                        m_ccPlayerPasses++;
                        break;
                    }
                    String text = Text.GetString(4128822);
                    text = Text.Replace(text, "PCANSWER", m_answerText);
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);
                    NextStep();
                    break;
                }
                if (StepTime(2, 0)) {
                    SetPanelFlags(2049);

                    m_animStroke.SetAnim(m_correctAnswer ? 6 : 7);

                    BeepRightOrWrong();

                    if (m_correctAnswer) {
                        String panText = Text.GetString(4128867);
                        String playerName = m_slotTurn == 1 ? Game.m_cpuName : Game.m_playerName;
                        String namedText = Text.Replace(panText, "PLAYERNAME", playerName);
                        panText = Text.Replace(namedText, "XXX", NumFormat(125));

                        Avatar.SetAvatar(Imgs.m_spriteAvatarHost, panText, 45);

                        ShowPointsCounter(125);

                        NextStep();
                        break;
                    }
                    NextStep();
                    NextStep();
                    break;
                }
                if (StepTime(3, 0)) {
                    if (m_correctAnswer && m_slotTurn == 0 && Phrases.GetDifficulty(m_currentPhraseID) > 0) {
                        String text = GetRandomString(4128886, 4128887);
                        text = Text.Replace(text, "PCNAME", GetColoredName(m_slotTurn));

                        Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);
                    }
                    NextStep();
                    break;
                }
                if (StepTime(4, 0)) {
                    SetPanelFlags(2049);
                    SetMiddleFlags(169);
                    SetBottomFlags(1);

                    if (!m_animStroke.HasFinished() && !AnswerIsEmpty(m_answerText)) {
                        break;
                    }

                    // A right answer scores 125; only a non-empty wrong answer counts as a failed
                    // try.
                    if (m_correctAnswer) {
                        m_score[m_slotTurn] += 125;
                    } else if (!AnswerIsEmpty(m_answerText)) {
                        m_ccTriesPerPlayer[m_slotTurn] += 1;
                    }

                    if (m_slotTurn == 0 && m_CCCount > 0 && m_CCCount % 3 == 0) {
                        String text = Text.GetString(m_score[0] == 0 ? 4128835 : 4128834);
                        text = Text.Replace(text, "PCNAME", Game.m_playerName);
                        text = Text.Replace(text, "PCMONEYWON", NumFormat(m_score[0]));

                        Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);
                    }

                    NextStep();
                    break;
                }
                if (StepTime(5, 0)) {
                    NextStep();
                    break;
                }
                // A right answer goes to the bonus with a one-frame separator run-in, or to the
                // streak remark. More than three tries and passes in total abandon the phrase for
                // a new one. Otherwise, whichever branch runs, the phrase reopens in 772 with the
                // turn cleared and the AI restarted.
                if (StepTime(6, 0)) {
                    m_animStroke.SetAnim(-1);

                    Avatar.Hide();

                    SetPanelFlags(2049);
                    SetMiddleFlags(169);
                    SetBottomFlags(1);

                    if (m_correctAnswer) {
                        m_inrowCounter = m_slotTurn == 0 ? m_inrowCounter + 1 : 0;
                        m_unsolved = false;

                        if (m_inrowCounter != 3 && m_inrowCounter != 5) {
                            m_cpSeparatorTick = 4;
                            SwitchState(513);
                        } else {
                            SwitchState(1792);
                        }
                    } else if (m_ccTriesPerPlayer[0] + m_ccPlayerPasses + m_ccTriesPerPlayer[1] > 3) {
                        Avatar.SetAvatar(Imgs.m_spriteAvatarHost, GetRandomString(4128844, 4128847), 45);

                        m_inrowCounter = 0;

                        SetTurn(-1);

                        m_CCCount++;
                        SwitchState(770);
                    } else {
                        if (m_slotTurn == 0 && m_ccTriesPerPlayer[m_slotTurn] + m_ccPlayerPasses > 2) {
                            SwitchSlotTurn();
                            SwitchState(772);
                        }

                        if (m_slotTurn == 1 && AI.m_answerIndex == 3) {
                            Avatar.SetAvatar(Imgs.m_spriteAvatarHost, Text.GetString(4128806), 45);
                        }

                        m_inrowCounter = 0;

                        SetTurn(-1);

                        AI.StartThinking(true);

                        SwitchState(772);
                    }
                }
                break;

            // Countdown time-out. It charges a try to the side holding the turn; after that side's
            // third, the phrase is abandoned, otherwise the other side is asked to answer.
            case 776:
                if (StepTime(0, 0)) {
                    SetPanelFlags(5);
                    SetMiddleFlags(5);
                    SetBottomFlags(1);

                    m_panelFillColor = 0;

                    String text = GetRandomString(4128792, 4128795);
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);

                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    m_ccTriesPerPlayer[m_slotTurn]++;

                    if (m_ccTriesPerPlayer[m_slotTurn] > 2) {
                        Avatar.SetAvatar(Imgs.m_spriteAvatarHost, GetRandomString(4128844, 4128847), 45);

                        SetTurn(-1);

                        m_CCCount++;
                        SwitchState(770);
                    } else {
                        SwitchSlotTurn();
                        SwitchState(773);
                    }
                }
                break;

            // Countdown tutorial: two host lines offset by m_tutorialStep. The skip key goes
            // straight to the round 2 intro with its layers set.
            case 777:
                if (Keys.IsKeyPressed(262144)) {
                    m_showCCTutorial = false;

                    Avatar.Hide();

                    m_tutorialStep = 0;

                    SetPanelFlags(1539);
                    SetMiddleFlags(161);
                    SetBottomFlags(5);

                    SwitchState(769);
                    break;
                }

                if (StepTime(0, 0)) {
                    SetPanelFlags(5);
                    SetMiddleFlags(5);
                    SetBottomFlags(1);

                    m_panelFillColor = 0;

                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, Text.GetString(4128772 + m_tutorialStep), 45);

                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, Text.GetString(4128773 + m_tutorialStep), 45);

                    NextStep();
                    break;
                }
                if (StepTime(2, 0)) {
                    Avatar.Hide();

                    SetPanelFlags(3);
                    SetMiddleFlags(161);
                    SetBottomFlags(5);

                    m_showCCTutorial = false;
                    m_tutorialStep = 0;
                    m_introScrollTick = 0;

                    SwitchState(769);
                }
                break;

            // Round 3 tutorial: three host lines while UpdateSCTutorial demonstrates winning
            // patterns. Afterwards the board is cleared and every square's phrase is marked
            // unassigned with -1.
            case 1024:
                if (StepTime(0, 0)) {
                    ResetSquaresSC(m_superCatchPhraseSquares);

                    SetPanelFlags(129);
                    SetMiddleFlags(161);
                    SetBottomFlags(1);

                    m_panelFillColor = 0;

                    String text = Text.GetString(4128848);
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);

                    NextStep();
                } else if (StepTime(1, 0)) {
                    SetBottomFlags(1);

                    String text = Text.GetString(4128849);
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);

                    NextStep();
                } else if (StepTime(2, 0)) {
                    String text = Text.GetString(4128850);
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);
                    NextStep();
                } else if (StepTime(3, 0)) {
                    SetTurn(0);
                    ResetSquaresSC(m_superCatchPhraseSquares);

                    for (int i = 0; i < 5; ++i) {
                        for (int j = 0; j < 5; ++j) {
                            m_superCatchPhraseSquares[i][j].m_points = -1;
                        }
                    }

                    SwitchState(1025);
                }
                UpdateSCTutorial();
                break;

            // Saves the resume point, records the score before the board as m_moneyWon and starts
            // the 180999 ms board clock.
            case 1025:
                if (StepTime(0, 0)) {
                    SaveGameState();

                    Store.SaveData(7);

                    SetPanelFlags(2049);
                    SetMiddleFlags(64);
                    SetBottomFlags(1);

                    ResetBuzzers();

                    m_moneyWon = m_score[0];

                    ResetTimer(180999);

                    NextStep();
                }
                if (StepTime(1, 0)) {
                    Square.m_flash = true;

                    SwitchState(1026);
                }
                break;

            // Board navigation. The clock runs only while no avatar line is showing, and when it
            // expires play goes to 1033.
            case 1026:
                if (!Avatar.IsVisible() && !UpdateTimer(1033)) {
                    break;
                }

                if (StepTime(0, 0)) {
                    SetPanelFlags(129);
                    SetMiddleFlags(64);
                    SetBottomFlags(1);

                    NextStep();
                    break;
                }

                if (StepTime(1, 0)) {
                    PlayHeartBeat();

                    // move the selection to the next available square, wrapping around
                    if (Keys.IsKeyPressed(520)) {
                        // Each key mask moves the cursor one way along x or y, wrapping at the
                        // board edge and skipping taken squares. For example, moving to lower x
                        // from 0 lands on 4 when that square is free.
                        do {
                            --m_selectedSquareX;

                            if (m_selectedSquareX < 0) {
                                m_selectedSquareX = m_superCatchPhraseSquares.length - 1;
                            }
                        } while (!m_superCatchPhraseSquares[m_selectedSquareX][m_selectedSquareY].isAvailable());
                    }
                    if (Keys.IsKeyPressed(2064)) {
                        do {
                            ++m_selectedSquareX;

                            if (m_selectedSquareX == m_superCatchPhraseSquares.length) {
                                m_selectedSquareX = 0;
                            }
                        } while (!m_superCatchPhraseSquares[m_selectedSquareX][m_selectedSquareY].isAvailable());
                    }
                    if (Keys.IsKeyPressed(130)) {
                        do {
                            --m_selectedSquareY;

                            if (m_selectedSquareY < 0) {
                                m_selectedSquareY = m_superCatchPhraseSquares[0].length - 1;
                            }
                        } while (!m_superCatchPhraseSquares[m_selectedSquareX][m_selectedSquareY].isAvailable());
                    }
                    if (Keys.IsKeyPressed(8196)) {
                        do {
                            ++m_selectedSquareY;

                            if (m_selectedSquareY == m_superCatchPhraseSquares[0].length) {
                                m_selectedSquareY = 0;
                            }
                        } while (!m_superCatchPhraseSquares[m_selectedSquareX][m_selectedSquareY].isAvailable());
                    }

                    // Confirming needs a free square. The board stops flashing, and in this state
                    // the buzz is silent.
                    if (Keys.IsKeyPressed(132096) && m_superCatchPhraseSquares[m_selectedSquareX][m_selectedSquareY].isAvailable()) {
                        Square.m_flash = false;
                        Buzz(0);

                        SwitchState(1027);
                    }

                    // The highlight follows the cursor every frame.
                    Square.m_hilighted = m_superCatchPhraseSquares[m_selectedSquareX][m_selectedSquareY];
                }
                break;

            // Host opener once the buzzer clip ends; then the square's phrase is loaded and the
            // player answers.
            case 1027:
                if (!Avatar.IsVisible() && !UpdateTimer(1033)) {
                    break;
                }

                PlayHeartBeat();

                if (StepTime(0, 0) && BuzzerAnimHasFinished()) {
                    SetPanelFlags(129);
                    SetMiddleFlags(64);
                    SetBottomFlags(1);

                    String text = GetRandomString(4128774, 4128788);
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);

                    NextStep();
                    break;
                }

                // A square keeps its phrase once assigned, so returning to a missed square replays
                // the same phrase.
                if (StepTime(1, 0)) {
                    // the square's points hold its phrase ID once one is assigned
                    if (Square.m_hilighted.m_points == -1) {
                        Square.m_hilighted.m_points = Phrases.NextPhrase();
                    }
                    m_currentPhraseID = Square.m_hilighted.m_points;
                    m_currentPhraseStringID = Phrases.LoadPhrase(m_currentPhraseID);

                    Input.SetCorrectAnswer(Text.GetString(m_currentPhraseStringID));

                    SetTurn(0);

                    SwitchState(1028);

                    m_buttonTick = 0;
                }
                break;

            // Answer entry on the board, with the board clock still running while no avatar line
            // shows.
            case 1028:
                if (!Avatar.IsVisible() && !UpdateTimer(1033)) {
                    break;
                }

                if (StepTime(0, 0)) {
                    SetPanelFlags(17);
                    SetMiddleFlags(64);
                    SetBottomFlags(34);

                    NextStep();
                    break;
                }

                if (StepTime(1, 0)) {
                    PlayHeartBeat();
                    UpdateAnswering(m_currentPhraseStringID, 1029);
                }
                break;

            // Board result: marks a won square, moves the cursor to a free square, reveals the
            // answer and pays the player 100.
            case 1029:
                if (!Avatar.IsVisible() && !UpdateTimer(1033)) {
                    break;
                }

                if (StepTime(0, 0)) {
                    SetPanelFlags(2177);
                    SetMiddleFlags(64);
                    SetBottomFlags(1);

                    if (m_slotTurn == 1) {
                        Avatar.SetAvatar(Characters.GetAvatar(m_slotTurn), m_answerText, 2);
                    }

                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    m_squareFound = false;

                    if (m_correctAnswer) {
                        // the centre square gets its own marker
                        int marker = 254;
                        if (m_selectedSquareX == 2 && m_selectedSquareY == 2) {
                            marker = 255;
                        }
                        m_superCatchPhraseSquares[m_selectedSquareX][m_selectedSquareY].m_char = (char) marker;
                        // Remembered so that a later miss returns the cursor here.
                        m_selectionSquareX = m_selectedSquareX;
                        m_selectionSquareY = m_selectedSquareY;
                    } else {
                        m_selectedSquareX = m_selectionSquareX;
                        m_selectedSquareY = m_selectionSquareY;
                    }

                    m_squareFound = FindNextSquareSC();

                    if (AnswerIsEmpty(m_answerText)) {
                        if (m_squareFound) {
                            Avatar.SetAvatar(Imgs.m_spriteAvatarHost, Text.GetString(4128807), 45);
                        }
                    } else {
                        m_animStroke.SetAnim(m_correctAnswer ? 6 : 7);

                        BeepRightOrWrong();

                        if (m_correctAnswer) {
                            // The payout announcement plays only while more than 20 squares are
                            // free, that is, for the first few wins.
                            if (GetAvailableCount(m_superCatchPhraseSquares) > 20) {
                                String panText = GetRandomString(4128868, 4128876);
                                String playerName = m_slotTurn == 1 ? Game.m_cpuName : Game.m_playerName;
                                String namedText = Text.Replace(panText, "PLAYERNAME", playerName);
                                panText = Text.Replace(namedText, "XXX", NumFormat(100));

                                Avatar.SetAvatar(Imgs.m_spriteAvatarHost, panText, 45);
                            }

                            ShowPointsCounter(100);
                            m_score[0] += 100;
                        }
                    }

                    NextStep();
                    break;
                }
                if (StepTime(2, 0)) {
                    SetPanelFlags(2177);
                    SetBottomFlags(1);

                    if (!m_animStroke.HasFinished() && !AnswerIsEmpty(m_answerText)) {
                        break;
                    }

                    NextStep();
                    break;
                }
                // A completed pattern adds 500, or 6000 when isSuperCatchPhraseComplete reports
                // one through the centre, and wins. A full board without one ends the game.
                // Otherwise play returns to navigation.
                if (StepTime(3, 0)) {
                    m_animStroke.SetAnim(-1);

                    SetPanelFlags(1);
                    SetMiddleFlags(4);
                    SetBottomFlags(1);

                    Square.m_flash = true;

                    if (m_correctAnswer) {
                        int superCatchPhraseComplete;
                        if ((superCatchPhraseComplete = isSuperCatchPhraseComplete()) != 0) {
                            m_score[0] += superCatchPhraseComplete == 1 ? 500 : 6000;
                            m_currentProgress += m_score[0];

                            Game.SaveSettings();

                            SwitchState(1031);
                            break;
                        }
                        if (GetAvailableCount(m_superCatchPhraseSquares) == 0) {
                            m_currentProgress += m_score[0];
                            Game.SaveSettings();
                            SwitchState(1032);
                            break;
                        }
                    }
                    SwitchState(1026);
                }
                break;

            // Ending screen: coin rain and pile over the background. Any key leaves; outside
            // instant play the difficulty is raised by one while it is below 4.
            case 1030:
                if (StepTime(0, 0)) {
                    SetPanelFlags(0);
                    SetMiddleFlags(0);
                    SetBottomFlags(0);
                    SetBackgroundFlags(0);
                    SetOverlayFlags(0);

                    m_animStroke.SetAnim(-1);
                    SoundThread.PlayMusic(1, false);

                    CreateFallingCoins();

                    m_coinsPileAnim.SetAnim(0);

                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    SetBackgroundFlags(2);
                    SetOverlayFlags(3);

                    // any key leaves the game
                    if (Keys.IsKeyPressed(-1)) {
                        SoundThread.StopMusic();

                        m_fallingCoins = null;
                        Imgs.m_spriteCoins = null;
                        Imgs.m_spriteCoinsPile = null;
                        Imgs.m_spriteChipsEnd = null;

                        System.gc();

                        SetBackgroundFlags(0);
                        SetOverlayFlags(0);

                        int nextState;

                        // Instant play returns to the loading state, a raised difficulty reopens
                        // level selection, and the top difficulty goes to state 21.
                        if (m_quickPlay) {
                            SwitchState(0);
                            Loading.InitLoading(8, 16, 3, true, true);
                            nextState = 14;
                        } else if (Game.GetDifficultyLevel() < 4) {
                            // UNLOCK DIFFICULTY LEVELS
                            Game.SetDifficultyLevel(Game.GetDifficultyLevel() + 1);

                            Game.m_selectLevelFromGame = true;
                            Loading.InitLoading(19, 16, 7, true, true);
                            nextState = 14;
                        } else {
                            nextState = 21;
                        }

                        StateMachine.SwitchState(nextState);
                    }

                    // The splash bands shrink by 16 pixels a frame until hidden.
                    m_splashY -= 16;

                    if (m_splashY <= 0) {
                        m_splashY = -1;
                    }

                    if (m_fallingCoins != null) {
                        UpdateFallingCoins();
                    }

                    SetBackgroundFlags(2);
                    SetOverlayFlags(3);
                }
                break;

            // Board pattern won. The host announces the board's winnings and the total, then the
            // end screens follow.
            case 1031:
                if (StepTime(0, 0)) {
                    SetPanelFlags(129);
                    SetMiddleFlags(169);
                    SetBottomFlags(1);

                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, Text.GetString(4128797), 45);

                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    String text = Text.GetString(4128798);
                    text = Text.Replace(text, "SCPMONEYWON", NumFormat(m_score[0] - m_moneyWon));
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);

                    NextStep();
                    break;
                }
                if (StepTime(2, 0)) {
                    String text = Text.GetString(4128799);
                    String moneyWon = NumFormat(m_moneyWon);
                    String totalMoney = NumFormat(m_score[0]);
                    String newText = Text.Replace(text, "TOTALMONEYWON", totalMoney);
                    newText = Text.Replace(newText, "MONEYWON", moneyWon);
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, newText, 45);
                    NextStep();
                    break;
                }
                if (StepTime(3, 0)) {
                    SwitchState(1536);
                }
                break;

            // Board filled without a pattern. The host gives similar lines, then the game leaves
            // through the loading state.
            case 1032:
                if (StepTime(0, 0)) {
                    SetPanelFlags(5);
                    SetMiddleFlags(161);
                    SetBottomFlags(1);

                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, Text.GetString(4128801), 45);

                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    String text = Text.GetString(4128802);
                    text = Text.Replace(text, "SCPMONEYWON", NumFormat(m_score[0] - m_moneyWon));
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);
                    NextStep();
                    break;
                }
                if (StepTime(2, 0)) {
                    String text = Text.GetString(4128803);
                    String moneyWon = NumFormat(m_moneyWon);
                    String totalMoney = NumFormat(m_score[0]);
                    String newText = Text.Replace(text, "TOTALMONEYWON", totalMoney);
                    newText = Text.Replace(newText, "MONEYWON", moneyWon);
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, newText, 45);
                    NextStep();
                    break;
                }
                if (StepTime(3, 0)) {
                    Loading.InitLoading(8, 16, 3, true, true);
                    StateMachine.SwitchState(14);
                }
                break;

            // Board clock ran out. The host comments, the score is added to progress, and the end
            // screens follow.
            case 1033:
                if (StepTime(0, 0)) {
                    SetPanelFlags(5);
                    SetMiddleFlags(161);
                    SetBottomFlags(1);

                    m_panelFillColor = 0;

                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, Text.GetString(4128795), 45);

                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, GetRandomString(4128897, 4128897), 45);
                    NextStep();
                    break;
                }
                if (StepTime(2, 0)) {
                    m_currentProgress += m_score[0];

                    SwitchState(1536);
                }
                break;

            // Round 3 intro. After the intro clip, the title slides in from -120 to 0 over 20
            // ticks, then holds for two seconds.
            case 1034:
                if (StepTime(0, 0)) {
                    SetPanelFlags(1537);
                    SetMiddleFlags(161);
                    SetBottomFlags(5);

                    m_panelText = new String[]{Text.GetString(71), Text.GetString(55)};

                    Phrases.UnloadPhrases();

                    Loading.unloadCachedFontModules();

                    SetRoundIndicator(2);

                    ResetBuzzers();

                    Imgs.m_spriteIntro = ASpriteLoader.LoadSprite("/round3.bsprite", 8725);
                    m_animIntro = new Animation(8);
                    m_animIntro.SetAnim(0);
                    m_introScroll = 0;
                    m_textScrollX = -120;
                    m_textScrollY = 0;
                    m_introScrollTick = 0;

                    SoundThread.PlayMusic(14, false);

                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    m_animIntro.Update(Imgs.m_spriteIntro, false);
                    if (m_animIntro.HasFinished()) {
                        NextStep();
                    }
                    break;
                }
                if (StepTime(2, 0)) {
                    m_textScrollX = Utils.Interpolate(m_introScrollTick, 20, -120, 0, 2);

                    m_introScrollTick++;
                    if (m_introScrollTick > 20) {
                        NextStep();
                    }
                    break;
                }
                // Without hints the board is set up here exactly as the tutorial would leave it.
                if (StepTime(3, 2000)) {
                    SetPanelFlags(0);

                    Imgs.UnloadIntroSprite();
                    m_animIntro = null;
                    Console.GC();

                    if (Hints.m_showHints) {
                        SwitchState(1024);
                    } else {
                        SetTurn(0);
                        ResetSquaresSC(m_superCatchPhraseSquares);

                        for (int i = 0; i < 5; ++i) {
                            for (int j = 0; j < 5; ++j) {
                                m_superCatchPhraseSquares[i][j].m_points = -1;
                            }
                        }

                        SwitchState(1025);
                    }
                }
                break;

            // Instant play finale. The splash bands grow 32 pixels a frame to 74, then the coin
            // and background sprites load for the ending screen.
            case 1035:
                if (StepTime(0, 0)) {
                    SetPanelFlags(5);
                    SetMiddleFlags(4);
                    SetBottomFlags(1);

                    SetBackgroundFlags(2);
                    SetOverlayFlags(2);

                    m_splashY = 0;

                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    SetPanelFlags(5);
                    SetMiddleFlags(4);
                    SetBottomFlags(1);

                    SetBackgroundFlags(2);
                    SetOverlayFlags(2);

                    m_splashY += 32;

                    if (m_splashY > 74) {
                        m_splashY = 74;
                        NextStep();
                    }
                    break;
                }
                if (StepTime(2, 0)) {
                    SetPanelFlags(0);
                    SetMiddleFlags(0);
                    SetBottomFlags(0);

                    SetBackgroundFlags(0);
                    SetOverlayFlags(2);

                    Imgs.m_spriteCoins = ASpriteLoader.LoadSprite(327685, -1);
                    Imgs.m_spriteCoinsPile = ASpriteLoader.LoadSprite(327686, -1);
                    Imgs.m_spriteChipsEnd = ASpriteLoader.LoadSprite(327687, -1);
                    Imgs.m_spriteBkg0 = ASpriteLoader.LoadSprite(327681, -1);

                    NextStep();
                    break;
                }
                if (StepTime(3, 0)) {
                    SwitchState(1030);
                }
                break;

            // Losing ending. The host lines quote both scores, then the loser animation starts.
            case 1280:
                SetPanelFlags(5);
                SetMiddleFlags(4);
                SetBottomFlags(1);

                if (StepTime(0, 0)) {
                    Imgs.m_spriteLoser = ASpriteLoader.LoadSprite(327688, -1);
                    if (Imgs.m_spriteBkg0 == null) {
                        Imgs.m_spriteBkg0 = ASpriteLoader.LoadSprite(327681, -1);
                    }

                    SoundThread.PlayMusic(2, false);

                    String text = Text.GetString(4128811);
                    text = Text.Replace(text, "NPCNAME", Game.m_cpuName);
                    text = Text.Replace(text, "PCNAME", Game.m_playerName);
                    text = Text.Replace(text, "NPCMONEYWON", NumFormat(m_score[1]));

                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);

                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    String text = Text.GetString(4128812);
                    text = Text.Replace(text, "MONEYWON", NumFormat(m_score[0]));
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);
                    NextStep();
                    break;
                }
                if (StepTime(2, 0)) {
                    String text = Text.GetString(4128813);
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);
                    NextStep();
                    break;
                }
                if (StepTime(3, 0)) {
                    m_animLoser.SetAnim(0);
                    SwitchState(1281);
                }
                break;

            // Plays the loser animation until it ends or a key is pressed. Outside instant play
            // the score is added to progress, then the game leaves through the loading state.
            case 1281:
                SetBackgroundFlags(14);
                SetPanelFlags(0);
                SetMiddleFlags(0);
                SetBottomFlags(0);

                SetOverlayFlags(128);

                m_animLoser.Update(Imgs.m_spriteLoser, false);

                if (!Keys.IsKeyPressed(-1) && !m_animLoser.HasFinished()) {
                    break;
                }

                SoundThread.StopMusic();

                m_fallingCoins = null;

                Imgs.m_spriteCoins = null;
                Imgs.m_spriteCoinsPile = null;
                Imgs.m_spriteChipsEnd = null;

                System.gc();

                if (!m_quickPlay) {
                    m_currentProgress += m_score[0];

                    Game.SaveSettings();
                }

                SetBackgroundFlags(0);
                SetOverlayFlags(0);

                SwitchState(0);
                Loading.InitLoading(8, 16, 3, true, true);

                Imgs.m_spriteLoser = null;
                StateMachine.SwitchState(14);
                break;

            // End screens. The in-game sprites are freed, the end time is stamped, and the splash
            // grows 16 pixels a frame.
            case 1536:
                if (StepTime(0, 0)) {
                    SetPanelFlags(0);
                    SetMiddleFlags(4);
                    SetBottomFlags(1);

                    SetBackgroundFlags(0);
                    SetOverlayFlags(0);

                    // free the in-game sprites
                    Imgs.m_spriteSquares6 = null;
                    Imgs.m_spriteSquares5 = null;
                    Imgs.m_spriteBuzzerLights = null;
                    Imgs.m_spriteInput = null;
                    Imgs.m_spriteSquareRounds = null;
                    Imgs.m_phraseBkgSprite = null;
                    Imgs.m_spriteAvatarHost = null;
                    Imgs.m_spriteFrame0 = null;
                    Imgs.m_spriteSparkles = null;
                    Imgs.m_spriteBuzzer._modules_image[0][0] = null;
                    Imgs.m_spriteRoundIndicator = null;

                    System.gc();

                    m_endTime = System.currentTimeMillis();

                    m_splashY = 0;

                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    SetPanelFlags(5);
                    SetMiddleFlags(4);
                    SetBottomFlags(1);

                    SetBackgroundFlags(2);
                    SetOverlayFlags(2);

                    m_splashY += 16;

                    if (m_splashY > 74) {
                        m_splashY = 74;
                        NextStep();
                    }
                    break;
                }
                // Ranking by solved share: percent = solved * 100 / shown, with 0 shown treated as
                // 1. For example, 7 of 10 gives 70, which falls in band 4, just below 95.
                if (StepTime(2, 0)) {
                    SetBackgroundFlags(0);

                    SetOverlayFlags(18);

                    int totalCPs = m_totalCPs > 0 ? m_totalCPs : 1;
                    int percent = (m_totalCPsGuessed * 100 / totalCPs);
                    int rankIndex;

                    if (percent < 10) {
                        rankIndex = 0;
                    } else if (percent < 25) {
                        rankIndex = 1;
                    } else if (percent < 50) {
                        rankIndex = 2;
                    } else if (percent < 70) {
                        rankIndex = 3;
                    } else if (percent < 95) {
                        rankIndex = 4;
                    } else {
                        rankIndex = 5;
                    }
                    String rankingString = Text.GetString(4128861 + rankIndex);
                    m_ranking = Text.BreakStringIntoLines(rankingString, 98);

                    m_text = Text.BreakStringIntoLines(Text.GetString(4128840), 126);

                    if (Imgs.m_spriteBkg0 == null) {
                        Imgs.m_spriteBkg0 = ASpriteLoader.LoadSprite(327681, -1);
                    }
                    if (Imgs.m_spriteQuickPlayBars == null) {
                        Imgs.m_spriteQuickPlayBars = ASpriteLoader.LoadSprite(327680, 112);
                    }

                    m_statisticsTick = 0;

                    int diffLevel = Game.GetDifficultyLevel();

                    // Keeps the best score per difficulty.
                    if (m_score[0] > Game.m_savedHighScores[diffLevel]) {
                        Game.m_savedHighScores[diffLevel] = m_score[0];
                    }

                    // Only a strict win unlocks the next level and a new award. The save then
                    // becomes the 1031 mark, which LoadGameState ignores, while a loss clears the
                    // save.
                    if (m_score[0] > m_score[1]) {

                        if (diffLevel < 4 && Game.GetLevelLock() < (diffLevel + 1)) {
                            Game.SetLevelLock(diffLevel + 1);
                            Game.m_levelUnlocked = diffLevel + 1;
                        }
                        m_awardIndex = diffLevel + 1;
                        // Only show and save award if it's not won already
                        if (m_awardIndex > Game.GetAwardsWon()) {
                            Game.SetAwardsWon(m_awardIndex);
                            Awards.Load();
                            Awards.Reset(m_awardIndex);
                        } else {
                            m_awardIndex = -1;
                        }
                        SaveGameState();
                    } else {
                        Game.ClearGameState(Game.GetDifficultyLevel());
                    }

                    Game.SaveSettings();

                    SwitchState(1537);
                }
                break;

            // Statistics. The splash shrinks, the statistics clock runs, and once its whole part
            // passes 63 a key goes on. Without an award PaintStatistics jumps the clock to 64
            // after 54, about 110 frames in; with an award it takes 128 frames.
            case 1537:
                if (StepTime(0, 0)) {
                    SetPanelFlags(0);
                    SetMiddleFlags(0);
                    SetBottomFlags(0);

                    SetBackgroundFlags(2);
                    SetOverlayFlags(18);

                    m_splashY -= 16;

                    if (m_splashY <= 0) {
                        m_splashY = -1;
                        NextStep();
                    }
                    break;
                }
                if (StepTime(1, 0)) {
                    SetPanelFlags(0);
                    SetMiddleFlags(0);
                    SetBottomFlags(0);

                    SetBackgroundFlags(2);
                    SetOverlayFlags(18);

                    m_statisticsTick += 32768;

                    if ((m_statisticsTick >> 16) > 63 && Keys.IsKeyPressed(-1)) {
                        m_splashY = 0;
                        NextStep();
                    }
                    break;
                }
                if (StepTime(2, 0)) {
                    SetPanelFlags(0);
                    SetMiddleFlags(0);
                    SetBottomFlags(0);

                    SetBackgroundFlags(2);
                    SetOverlayFlags(2);

                    m_splashY += 32;

                    if (m_splashY > 74) {
                        m_splashY = 74;
                        NextStep();
                    }
                    break;
                }
                if (StepTime(3, 0)) {
                    SetPanelFlags(0);
                    SetMiddleFlags(0);
                    SetBottomFlags(0);

                    SetBackgroundFlags(0);
                    SetOverlayFlags(0);

                    Imgs.m_spriteQuickPlayBars = null;
                    Imgs.m_spriteLights = null;

                    Awards.Unload();

                    Imgs.m_spriteCoins = ASpriteLoader.LoadSprite(327685, -1);
                    Imgs.m_spriteCoinsPile = ASpriteLoader.LoadSprite(327686, -1);
                    Imgs.m_spriteChipsEnd = ASpriteLoader.LoadSprite(327687, -1);
                    Imgs.m_spriteBkg0 = ASpriteLoader.LoadSprite(327681, -1);

                    SwitchState(1030);
                }
                break;

            // Round 2 debrief lead-in: the splash shrinks away, then two host lines play.
            case 1539:
                if (StepTime(0, 0)) {
                    SetBackgroundFlags(0);

                    SetPanelFlags(5);
                    SetMiddleFlags(4);
                    SetBottomFlags(1);

                    SetOverlayFlags(2);

                    m_panelFillColor = 0;

                    m_splashY -= 16;

                    if (m_splashY <= 0) {
                        m_splashY = -1;
                        NextStep();
                    }
                }
                if (StepTime(1, 0)) {
                    SetBackgroundFlags(0);

                    SetPanelFlags(5);
                    SetMiddleFlags(4);
                    SetBottomFlags(1);

                    SetOverlayFlags(0);

                    String text = Text.GetString(4128823);
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);
                    NextStep();
                    break;
                }
                if (StepTime(2, 0)) {
                    SetBackgroundFlags(0);

                    SetPanelFlags(5);
                    SetMiddleFlags(4);
                    SetBottomFlags(1);

                    SetOverlayFlags(0);

                    String text = Text.GetString(4128824);
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);
                    NextStep();
                    break;
                }
                if (StepTime(3, 0)) {
                    m_roundDebriefTick = 0;

                    SwitchState(1540);
                }
                break;

            // The debrief runs for 70 frames. A player behind the CPU goes to the losing ending; a
            // tie or a lead gets a host line and then round 3.
            case 1540:
                if (StepTime(0, 0)) {
                    SetBackgroundFlags(0);

                    SetPanelFlags(5);
                    SetMiddleFlags(4);
                    SetBottomFlags(1);

                    SetOverlayFlags(64);

                    m_panelFillColor = 0;

                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    m_roundDebriefTick++;
                    if (m_roundDebriefTick > 70) {
                        Avatar.Hide();

                        m_lightX = -1;

                        SetOverlayFlags(0);

                        Imgs.m_spriteLights = null;

                        if (m_score[0] < m_score[1]) {
                            SwitchState(1280);
                        } else {
                            NextStep();
                        }
                    }
                    break;
                }
                if (StepTime(2, 0)) {
                    String text = GetRandomString(4128883, 4128885);
                    text = Text.Replace(text, "PCNAME", GetColoredName(0));
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);

                    NextStep();
                    break;
                }
                if (StepTime(3, 0)) {
                    SwitchState(1034);
                }
                break;

            // End of round 2: releases phrases and fonts and grows the splash to 74 before the
            // debrief.
            case 1541:
                if (StepTime(0, 0)) {
                    Loading.unloadCachedFontModules();
                    Phrases.UnloadPhrases();

                    SetPanelFlags(5);
                    SetMiddleFlags(4);
                    SetBottomFlags(1);

                    SetOverlayFlags(0);

                    m_splashY = 0;

                    m_panelFillColor = 0;

                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    SetBackgroundFlags(0);

                    SetPanelFlags(5);
                    SetMiddleFlags(4);
                    SetBottomFlags(1);

                    SetOverlayFlags(2);

                    m_splashY += 16;

                    if (m_splashY > 74) {
                        m_splashY = 74;
                        NextStep();
                    }
                    break;
                }
                if (StepTime(2, 0)) {
                    SetBackgroundFlags(0);

                    SetPanelFlags(0);
                    SetMiddleFlags(0);
                    SetBottomFlags(0);

                    SetOverlayFlags(2);

                    SwitchState(1539);
                }
                break;

            // Streak remark. The fifth in a row also restarts the count, and both lead to the
            // bonus.
            case 1792:
                if (StepTime(0, 0)) {
                    SetPanelFlags(5);
                    SetMiddleFlags(169);
                    SetBottomFlags(1);

                    m_panelFillColor = 0;

                    if (m_inrowCounter == 5) {
                        Avatar.SetAvatar(Imgs.m_spriteAvatarHost, Text.GetString(4128805), 45);
                        m_inrowCounter = 0;
                    } else if (m_inrowCounter == 3) {
                        Avatar.SetAvatar(Imgs.m_spriteAvatarHost, Text.GetString(4128804), 45);
                    }

                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    Avatar.Hide();
                    SwitchState(513);
                }
                break;

            // Instant play announcement: host lines while the highlighted level climbs one bar
            // every ten frames, up to 7.
            case 2048:
                if (StepTime(0, 0)) {
                    SetPanelFlags(4097);
                    SetMiddleFlags(154);
                    SetBottomFlags(1);

                    String text = Text.GetString(4128851);
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);

                    m_IPAnnounceLevel = 0;
                    mTutorialTick = 10;

                    NextStep();
                } else if (StepTime(1, 0)) {
                    String text = Text.GetString(4128852);
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);
                    NextStep();
                } else if (StepTime(2, 0)) {
                    String text = Text.GetString(4128853);
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);
                    NextStep();
                } else if (StepTime(3, 0)) {
                    SwitchState(2049);
                }

                mTutorialTick--;
                if (mTutorialTick <= 0) {
                    mTutorialTick = 10;
                    if (m_IPAnnounceLevel < 7) {
                        m_IPAnnounceLevel++;
                    }
                }
                break;

            case 2049:
                if (StepTime(0, 0)) {
                    SetPanelFlags(4097);
                    SetBottomFlags(1);

                    // each level has 5 entries: round, phrases to make, phrase value, money to win, time in seconds
                    m_IPAnnounceLevel = m_instantPlayCurrentLevel;
                    m_instantPlayRound = m_instantPlayLevelData[m_instantPlayCurrentLevel * 5 + 0];
                    m_instantPlayCpsToMake = m_instantPlayLevelData[m_instantPlayCurrentLevel * 5 + 1];
                    m_instantPlayCpValue = m_instantPlayLevelData[m_instantPlayCurrentLevel * 5 + 2];
                    m_instantPlayMoneyToWin = m_instantPlayLevelData[m_instantPlayCurrentLevel * 5 + 3];

                    m_unsolved = false;
                    m_instantPlayLevelPoints = 0;
                    m_phraseCount = 0;

                    // Loads the phrase set for the level's round and saves progress before the
                    // host announces the target.
                    Phrases.Init(m_instantPlayRound, true);

                    String text = Text.GetString(4128843);
                    text = Text.Replace(text, "MONEYTOWIN", NumFormat(m_instantPlayMoneyToWin));
                    text = Text.Replace(text, "CPSTOWIN", "" + m_instantPlayCpsToMake);
                    text = Text.Replace(text, "CPVALUE", "" + m_instantPlayCpValue);
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);

                    Store.SaveData(6);

                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    Avatar.Hide();
                    SetBottomFlags(1);
                    SetMiddleFlags(4);
                    NextStep();
                    break;
                }
                if (StepTime(2, 0)) {
                    SetBottomFlags(1);
                    SetMiddleFlags(4);
                    SwitchState(2050);
                }
                break;

            // Separator before each instant play phrase. The clock is the level's seconds times
            // 1000.
            case 2050:
                if (StepTime(0, 0)) {
                    SetPanelFlags(261);
                    SetMiddleFlags(154);
                    SetBottomFlags(1);

                    Avatar.Hide();

                    m_cpSeparatorText = new String[]{Text.GetString(55)};
                    m_cpSeparatorTick++;
                    if (m_cpSeparatorTick > 4) {
                        m_animCPIndicator.SetAnim(0);
                        NextStep();
                    }
                    break;
                }
                if (StepTime(1, 0)) {
                    m_animCPIndicator.Update(Imgs.m_spriteRoundIndicator, false);

                    if (m_animCPIndicator.HasFinished()) {
                        NextStep();
                    }
                    break;
                }
                if (StepTime(2, 0)) {
                    m_cpSeparatorTick++;
                    if (m_cpSeparatorTick > 8) {
                        ResetTimer(m_instantPlayLevelData[m_instantPlayCurrentLevel * 5 + 4] * 1000);

                        m_currentPhraseID = Phrases.NextPhrase();
                        m_currentPhraseStringID = Phrases.LoadPhrase(m_currentPhraseID);

                        Input.SetCorrectAnswer(Text.GetString(m_currentPhraseStringID));

                        m_lastRandomMusicPlayed = Sound.GetRandomBGM();
                        SoundThread.PlayMusic(m_lastRandomMusicPlayed, true);

                        SwitchState(2051);
                    }
                }
                break;

            // Blanks all layers and hands the turn to the player before answer entry.
            case 2051:
                SetPanelFlags(0);
                SetMiddleFlags(0);
                SetBottomFlags(0);

                if (StepTime(0, 0)) {
                    m_cpSeparatorTick = 0;
                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    SetTurn(0);
                    SwitchState(2052);
                    m_buttonTick = 0;
                }
                break;

            // Answer entry on the level clock; a time-out fails the level.
            case 2052:
                if (!UpdateTimer(2053)) {
                    break;
                }

                if (StepTime(0, 0)) {
                    SetPanelFlags(17);
                    SetMiddleFlags(90);
                    SetBottomFlags(m_slotTurn == 0 ? 34 : 1);

                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    UpdateAnswering(m_currentPhraseStringID, 2054);
                }
                break;

            case 2053:
                if (StepTime(0, 0)) {
                    SetPanelFlags(5);
                    SetMiddleFlags(90);
                    SetBottomFlags(1);

                    SoundThread.StopMusic();

                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, Text.GetString(4128795), 45);

                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    SwitchState(2056);
                }
                break;

            // Instant play result: read, reveal and score, then route.
            case 2054:
                if (StepTime(0, 0)) {
                    SetPanelFlags(17);
                    SetMiddleFlags(154);
                    SetBottomFlags(1);

                    SoundThread.StopMusic();

                    // The answer is read out only when it is not empty and, while m_unsolved is
                    // set, only when right. Otherwise three steps are taken at once to reach
                    // routing.
                    if (!AnswerIsEmpty(m_answerText) && (!m_unsolved || m_correctAnswer)) {
                        String text = Text.GetString(4128822);
                        text = Text.Replace(text, "PCANSWER", m_answerText);
                        Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);

                        NextStep();
                        break;
                    }

                    NextStep();
                    NextStep();
                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    SetPanelFlags(2049);
                    SetMiddleFlags(154);
                    SetBottomFlags(1);

                    m_animStroke.SetAnim(m_correctAnswer ? 6 : 7);

                    BeepRightOrWrong();

                    if (m_correctAnswer) {
                        m_score[0] += m_instantPlayCpValue;
                        m_instantPlayLevelPoints += m_instantPlayCpValue;

                        String panText = Text.GetString(4128867);
                        String playerName = m_slotTurn == 1 ? Game.m_cpuName : Game.m_playerName;
                        String namedText = Text.Replace(panText, "PLAYERNAME", playerName);
                        panText = Text.Replace(namedText, "XXX", NumFormat(m_instantPlayCpValue));

                        Avatar.SetAvatar(Imgs.m_spriteAvatarHost, panText, 45);

                        ShowPointsCounter(m_instantPlayCpValue);
                    }

                    NextStep();
                    break;
                }
                if (StepTime(2, 0)) {
                    SetPanelFlags(2049);
                    SetMiddleFlags(154);
                    SetBottomFlags(1);

                    if (!m_animStroke.HasFinished() && !AnswerIsEmpty(m_answerText)) {
                        break;
                    }

                    NextStep();
                    break;
                }
                // A right answer either finishes the level, once the phrase count reaches the
                // target, or brings another phrase with a short separator; any miss fails the
                // level. Passing also needs the level's money: for example, 3 phrases worth 100
                // against a target of 300 gives exactly 300 and passes. The next level's round
                // decides between a level-up and a round-up, and level 8 ends the ladder.
                if (StepTime(3, 0)) {
                    Avatar.Hide();

                    m_animStroke.SetAnim(-1);

                    m_phraseCount++;

                    SetPanelFlags(0);

                    if (m_correctAnswer) {
                        if (m_phraseCount == m_instantPlayCpsToMake) {
                            if (m_instantPlayLevelPoints >= m_instantPlayMoneyToWin) {
                                m_instantPlayCurrentLevel++;

                                if (m_instantPlayCurrentLevel != 8
                                        && m_instantPlayLevelData[m_instantPlayCurrentLevel * 5 + 0] == m_instantPlayRound) {
                                    SwitchState(2055);
                                } else {
                                    SwitchState(2057);
                                }
                            } else {
                                SwitchState(2056);
                            }
                        } else {
                            m_cpSeparatorTick = 4;
                            SwitchState(2050);
                        }
                    } else {
                        SwitchState(2056);
                    }
                }
                break;

            // Level cleared: the banner shows for two seconds, then the next level's setup starts.
            case 2055:
                if (StepTime(0, 0)) {
                    SetPanelFlags(1029);
                    SetMiddleFlags(6);
                    SetBottomFlags(17);

                    SoundThread.PlaySound(12);

                    m_panelFillColor = 2327031;
                    m_panelText = new String[]{Text.GetString(72), Text.GetString(73)};
                    m_textScrollX = 0;
                    m_textScrollY = 0;

                    NextStep();
                    break;
                }
                if (StepTime(1, 2000)) {
                    SetPanelFlags(0);
                    SetMiddleFlags(0);
                    SetBottomFlags(0);

                    Sound.StopAllSounds();

                    SwitchState(2049);
                }
                break;

            // Level failed. The host offers a choice: option 0 resets the level's progress and
            // replays it, and any other option leaves the game.
            case 2056:
                if (StepTime(0, 0)) {
                    SetPanelFlags(5);
                    SetMiddleFlags(0);
                    SetBottomFlags(1);

                    m_panelFillColor = 0;

                    SoundThread.StopMusic();
                    SoundThread.PlayMusic(2, false);

                    String text = Text.GetString(4128836);
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 173);

                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    Sound.StopMusic();

                    if (Avatar.m_selectedOption != 0) {
                        Loading.InitLoading(8, 16, 3, true, true);
                        StateMachine.SwitchState(14);
                        break;
                    }

                    // retry the level
                    m_instantPlayLevelPoints = 0;
                    m_phraseCount = 0;
                    SwitchState(2049);
                }
                break;

            // Round cleared. After the last level the ladder restarts from 0 and is saved, and
            // five closing lines lead to the finale; otherwise the next level starts.
            case 2057:
                if (StepTime(0, 0)) {
                    SetPanelFlags(1029);
                    SetMiddleFlags(4);
                    SetBottomFlags(1);

                    m_panelText = new String[]{Text.GetString(60), Text.GetString(73)};
                    m_textScrollX = 0;
                    m_textScrollY = 0;

                    String text = Text.GetString(4128838);
                    text = Text.Replace(text, "ROUNDNUM", "" + (m_instantPlayRound + 1));
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);

                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    NextStep();
                    break;
                }
                if (StepTime(2, 0)) {
                    if (m_instantPlayCurrentLevel == 8) {
                        m_instantPlayCurrentLevel = 0;
                        Store.SaveData(6);
                        NextStep();
                        break;
                    }
                    SwitchState(2049);
                    break;
                }
                if (StepTime(3, 0)) {
                    String text = Text.GetString(4128892);
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);
                    NextStep();
                    break;
                }
                if (StepTime(4, 0)) {
                    String text = Text.GetString(4128893);
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);
                    NextStep();
                    break;
                }
                if (StepTime(5, 0)) {
                    String text = Text.GetString(4128894);
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);
                    NextStep();
                    break;
                }
                if (StepTime(6, 0)) {
                    String text = Text.GetString(4128895);
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);
                    NextStep();
                    break;
                }
                if (StepTime(7, 0)) {
                    String text = Text.GetString(4128896);
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);
                    NextStep();
                    break;
                }
                if (StepTime(8, 0)) {
                    SwitchState(1035);
                }
                break;

            default:
                break;
        }

        // Runs every frame after the handler, whatever the state.
        Avatar.Update();

        UpdateBuzzers();

        if (Imgs.m_spriteSquareRounds != null) {
            m_animRoundIndicator.Update(Imgs.m_spriteSquareRounds, false);
        }

        if (m_pointsCounterTick != 0) {
            UpdatePointsCounter();
        }

        // Counts frames since an answer was accepted; it stays at 0 otherwise.
        if (m_buttonTick != 0) {
            ++m_buttonTick;
        }
    }


    /**
     * Marks five distinct unmarked squares at random, using 255 for the centre and 254 elsewhere.
     * It loops until five are found, so it needs at least five unmarked squares.
     */
    private static void Select5Randomly() {
        int i = 0;
        while (i < 5) {
            int x = Utils.NextRandom(0, 5);
            int y = Utils.NextRandom(0, 5);
            if ((m_superCatchPhraseSquares[x][y].m_char != '\u00fe') && (m_superCatchPhraseSquares[x][y].m_char != '\u00ff')) {
                m_superCatchPhraseSquares[x][y].m_char = (char) ((x == 2) && (y == 2) ? 255 : 254);
                i++;
            }
        }
    }

    /**
     * Marks one whole line in a fixed cycle: the line y = 2, the line x = 2, the main diagonal,
     * then the anti-diagonal, and back to the first. The centre gets 255 and the others 254.
     */
    private static void SelectLineRandomly() {
        switch (mTutorialLine) {
            case 0:
                for (int i = 0; i < 5; i++) {
                    m_superCatchPhraseSquares[i][2].m_char = ((char) ((i == 2) ? 255 : 254));
                }
                break;
            case 1:
                for (int i = 0; i < 5; i++) {
                    m_superCatchPhraseSquares[2][i].m_char = ((char) ((i == 2) ? 255 : 254));
                }
                break;
            case 2:
                for (int i = 0; i < 5; i++) {
                    m_superCatchPhraseSquares[i][i].m_char = ((char) ((i == 2) ? 255 : 254));
                }
                break;
            case 3:
                for (int i = 0; i < 5; i++) {
                    m_superCatchPhraseSquares[4 - i][i].m_char = ((char) ((i == 2) ? 255 : 254));
                }
                break;
        }

        mTutorialLine++;
        mTutorialLine &= 3;
    }

    /**
     * Drives the round 3 tutorial demo. Step 2 shows a new random set of five every ten frames and
     * step 3 the next line; other steps leave the board alone. A tick already at or below 0
     * triggers at once.
     */
    private static void UpdateSCTutorial() {
        int tick;
        switch (m_step) {
            case 2: {
                if (mTutorialTick <= 0) {
                    Ingame.ResetSquaresSC(m_superCatchPhraseSquares);
                    Ingame.Select5Randomly();
                    mTutorialTick = 10;
                }
                tick = mTutorialTick;
                break;
            }
            case 3: {
                if (mTutorialTick <= 0) {
                    Ingame.ResetSquaresSC(m_superCatchPhraseSquares);
                    SelectLineRandomly();
                    mTutorialTick = 10;
                }
                tick = mTutorialTick;
                break;
            }
            default:
                return;
        }
        mTutorialTick = tick - 1;
    }

    /**
     * Spawns 100 coins above the screen, each with an x across the width, a y at least one coin
     * height above the top, a random frame, palette and animation.
     */
    private static void CreateFallingCoins() {
        int index = 0;
        m_fallingCoins = new int[600];
        for (int i = 0; i < 100; i++) {
            index = i * 6;
            m_fallingCoins[index + 0] = Utils.NextRandom(0, Paint.SCREEN_WIDTH);
            m_fallingCoins[index + 1] = -Utils.NextRandom(0, 149) - Imgs.m_spriteCoins.GetModuleHeight(3);
            m_fallingCoins[index + 2] = Utils.NextRandom(0, 5) - 2;
            m_fallingCoins[index + 3] = Utils.NextRandom(0, 3);
            m_fallingCoins[index + 4] = Utils.NextRandom(0, 5);
            m_fallingCoins[index + 5] = Utils.NextRandom(0, 4);
        }
        m_pileGrow = false;
        m_stopCoins = false;
    }

    /**
     * Each frame moves every coin down 8 pixels and loops its frame. A coin past y 149 returns
     * above the screen and starts the pile, until m_stopCoins is set. For example, with a coin
     * height of 10, y 152 becomes 152 - 159 = -7.
     */
    private static void UpdateFallingCoins() {
        int index = 0;
        for (int i = 0; i < 100; i++) {
            index = i * 6;
            m_fallingCoins[index + 1] = m_fallingCoins[index + 1] + 8;
            m_fallingCoins[index + 3] = m_fallingCoins[index + 3] + 1;
            if (m_fallingCoins[index + 3] >= Imgs.m_spriteCoins.GetAFrames(m_fallingCoins[index + 5])) {
                m_fallingCoins[index + 3] = 0;
            }
            if (m_fallingCoins[index + 0] < 0) {
                m_fallingCoins[index + 0] = m_fallingCoins[index + 0] + Paint.SCREEN_WIDTH;
            } else if (m_fallingCoins[index + 0] >= Paint.SCREEN_WIDTH) {
                m_fallingCoins[index + 0] = m_fallingCoins[index + 0] - Paint.SCREEN_WIDTH;
            }
            if ((m_fallingCoins[index + 1] > 149) && !m_stopCoins) {
                m_fallingCoins[index + 1] = m_fallingCoins[index + 1] - (Imgs.m_spriteCoins.GetModuleHeight(3) + 149);
                m_pileGrow = true;
            }
        }
        if (m_pileGrow) {
            m_coinsPileAnim.Update(Imgs.m_spriteCoinsPile, false);
        }
        if (m_coinsPileAnim.HasFinished()) {
            m_stopCoins = true;
        }
        m_chipsEndAnim.Update(Imgs.m_spriteChipsEnd, true);
    }

    /**
     * Plays the given side's buzzer clip and sound and stops the music. On the round 3 board
     * (1026) only the music stops.
     */
    private static void Buzz(int index) {
        if (m_subState != 1026) {
            if (index == 0) {
                m_buzzerAnim.SetAnim(4);
            } else if (index == 1) {
                m_buzzer2Anim.SetAnim(1);
            }
        }
        SoundThread.StopMusic();
        if (m_subState != 1026) {
            SoundThread.PlaySound(0);
        }
    }

    /**
     * Picks random squares until it finds a free one, then takes it off the board and leaves it
     * highlighted. Callers check first that at least one square is free.
     */
    private static void RemoveOneRandomly() {
        do {
            m_selectedSquareX = Utils.NextRandom(0, m_bonusSquares.length);
            m_selectedSquareY = Utils.NextRandom(0, m_bonusSquares[m_selectedSquareX].length);
            Square.m_hilighted = m_bonusSquares[m_selectedSquareX][m_selectedSquareY];
        } while (!Square.m_hilighted.isAvailable());
        Square.m_hilighted.m_available = false;
    }

    /**
     * Checks the five squares that share first index row, which PaintSquaresEx draws as one
     * vertical line.
     */
    private static boolean isRowComplete(int row) {
        int i = 0;
        while (i < 5) {
            if (m_superCatchPhraseSquares[row][i].isAvailable()) {
                return false;
            }
            i++;
        }
        return true;
    }

    /**
     * Checks the five squares with second index col, drawn as one horizontal line.
     */
    private static boolean isColumnComplete(int col) {
        int i = 0;
        while (i < 5) {
            if (m_superCatchPhraseSquares[i][col].isAvailable()) {
                return false;
            }
            i++;
        }
        return true;
    }

    /**
     * Checks [i][i] from the top left to the bottom right; the other diagonal check uses [4 -
     * i][i].
     */
    private static boolean isDiagonal1Complete() {
        for (int i = 0; i < 5; i++) {
            if (m_superCatchPhraseSquares[i][i].isAvailable()) {
                return false;
            }
        }
        return true;
    }

    private static boolean isDiagonal2Complete() {
        int i = 0;
        while (i < 5) {
            if (m_superCatchPhraseSquares[4 - i][i].isAvailable()) {
                return false;
            }
            i++;
        }
        return true;
    }

    /**
     * Returns 2 for a completed middle line in either direction or either diagonal, all of which
     * pass through the centre. Returns 1 for any other completed line or for at least five taken
     * squares, and 0 otherwise. Since any line takes five squares, 0 means fewer than five are
     * taken.
     */
    private static int isSuperCatchPhraseComplete() {
        int i = 0;
        while (i < 5) {
            if (!(isRowComplete(i) || isColumnComplete(i))) {
                i++;
            } else if (i == 2) {
                return 2;
            } else {
                return 1;
            }
        }
        if (isDiagonal1Complete() || isDiagonal2Complete()) {
            return 2;
        }
        int usedSquares = 0;
        for (int row = 0; row < 5; row++) {
            for (int j = 0; j < 5; j++) {
                if (!m_superCatchPhraseSquares[row][j].isAvailable()) {
                    usedSquares++;
                }
            }
        }
        if (usedSquares >= 5) {
            return 1;
        }
        return 0;
    }

    /**
     * Looks for a free square starting at the cursor. It first scans rows from the cursor row
     * downward, each from the cursor's x rightward, then rows back up to 0, each from the cursor's
     * x leftward. The first hit becomes the cursor.
     */
    private static boolean FindNextSquareSC() {
        int x;
        int y;
        for (y = m_selectedSquareY; y < 5; y++) {
            for (x = m_selectedSquareX; x < 5; x++) {
                if (m_superCatchPhraseSquares[x][y].isAvailable()) {
                    m_selectedSquareX = x;
                    m_selectedSquareY = y;
                    return true;
                }
            }
        }
        for (y = m_selectedSquareY; y >= 0; y--) {
            for (x = m_selectedSquareX; x >= 0; x--) {
                if (m_superCatchPhraseSquares[x][y].isAvailable()) {
                    m_selectedSquareX = x;
                    m_selectedSquareY = y;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans row by row for the first free bonus square. The cursor is written before the loop test
     * ends the scan, so it stops on the square found, which is then highlighted.
     */
    private static void FindNextBonusSquare() {
        boolean found = false;
        m_selectedSquareX = 0;
        m_selectedSquareY = 0;
        for (int i = 0; i < 3 && !found; i++) {
            for (int j = 0; j < 3 && !found; j++) {
                found = m_bonusSquares[j][i].isAvailable();
                m_selectedSquareX = j;
                m_selectedSquareY = i;
            }
        }
        if (found) {
            Square.m_hilighted = m_bonusSquares[m_selectedSquareX][m_selectedSquareY];
        }
    }

    /**
     * Changes the buzzer, light and screen clips only when the turn actually changes. On the round
     * 3 board the screen clip is forced back to 0.
     */
    private static void SetTurn(int turn) {
        if (turn != m_slotTurn) {
            if (turn == 0) {
                m_buzzerAnim.SetAnim(4);
                m_buzzer2Anim.SetAnim(0);
                m_screenAnim.SetAnim(5);
                m_lightsAnim.SetAnim(1);
            } else if (turn == 1) {
                m_buzzerAnim.SetAnim(3);
                m_buzzer2Anim.SetAnim(1);
                m_screenAnim.SetAnim(3);
                m_lightsAnim.SetAnim(2);
            } else if (turn == -1) {
                m_buzzerAnim.SetAnim(3);
                m_buzzer2Anim.SetAnim(0);
                m_screenAnim.SetAnim(0);
                m_lightsAnim.SetAnim(0);
            }
        }
        if ((m_subState & 0xff00) == 1024) {
            m_screenAnim.SetAnim(0);
        }
        m_slotTurn = turn;
    }

    /**
     * Swaps 0 and 1; with no turn (-1) nothing changes.
     */
    private static void SwitchSlotTurn() {
        int newTurn = -1;
        if (m_slotTurn == 0) {
            newTurn = 1;
        } else if (m_slotTurn == 1) {
            newTurn = 0;
        } else {
            return;
        }
        SetTurn(newTurn);
    }

    /**
     * Advances both buzzer clips on the same sprite every frame.
     */
    private static void UpdateBuzzers() {
        m_buzzerAnim.Update(Imgs.m_spriteBuzzer, false);
        m_buzzer2Anim.Update(Imgs.m_spriteBuzzer, false);
    }

    /**
     * Puts both buzzers in their idle clips without touching m_slotTurn.
     */
    private static void ResetBuzzers() {
        m_buzzerAnim.SetAnim(3);
        m_buzzer2Anim.SetAnim(0);
    }

    /**
     * The upper bound is passed as lastStringId + 1, treating it as exclusive, so an equal pair
     * yields that one ID.
     */
    private static String GetRandomString(int firstStringId, int lastStringId) {
        return Text.GetString(Utils.NextRandom(firstStringId, lastStringId + 1));
    }

    /**
     * Flags the player's try and starts m_buttonTick, which freezes the clock and delays the state
     * change by about ten frames.
     */
    private static void AcceptAnswer() {
        m_challengeFlags |= 1;
        m_buttonTick = 1;
    }

    /**
     * Handles one frame of answering. The player may pass with an empty answer, submit Input text
     * (empty submissions are ignored in instant play), or, with cheats, submit the correct text.
     * The CPU answers once StepTime allows, which includes the avatar having finished, and
     * switches at once; a player answer waits for m_buttonTick to pass 10.
     */
    private static void UpdateAnswering(int rightAnswerIndex, int nextState) {
        if (m_slotTurn == 0 && m_buttonTick == 0) {
            if (Keys.IsKeyPressed(2097152)) {
                String correctAnswer = Text.GetString(rightAnswerIndex);
                new StringBuffer().append("CORRECT......: ").append(correctAnswer).toString();
                m_answerText = "";
                AcceptAnswer();
            } else if (Input.Update()) {
                if (AnswerIsEmpty(Input.GetText()) && m_subState == 2052) {
                    return;
                }
                String correctAnswer = Text.GetString(rightAnswerIndex);
                String userAnswer = Input.GetText();
                new StringBuffer().append("INPUT........: ").append(userAnswer).toString();
                new StringBuffer().append("CORRECT......: ").append(correctAnswer).toString();
                m_answerText = userAnswer;
                AcceptAnswer();
            } else if (Keys.IsKeyDown(65536) && Cheats.m_cheatsActive) {
                m_answerText = Text.GetString(rightAnswerIndex);
                m_challengeFlags |= 1;
                AcceptAnswer();
            }
        } else if (m_slotTurn == 1 && StepTime(m_step, 0L)) {
            int availableSquares;
            // In a bonus the CPU's answer depends on the board. With no square left it gives the
            // phrase, with more than three it picks one of four answer strings from
            // m_loadedAnswerStringId onward, and otherwise it uses the AI text.
            if ((m_subState & 0xff00) == 512) {
                availableSquares = GetAvailableCount(m_bonusSquares);
                if (availableSquares == 0) {
                    m_answerText = Text.GetString(Phrases.m_loadedPhraseStringId);
                } else if (availableSquares > 3) {
                    m_answerText = Text.GetString(Phrases.m_loadedAnswerStringId + Utils.NextRandom(0, 4));
                } else {
                    m_answerText = AI.GetThinkText();
                }
            } else if (m_subState == 774 && m_ccTriesPerPlayer[0] + m_ccPlayerPasses > 2 && m_ccTriesPerPlayer[0] < 2) {
                // In the countdown the CPU answers correctly once the player's tries plus passes
                // exceed 2 while fewer than two of them were real tries.
                m_answerText = Text.GetString(Phrases.m_loadedPhraseStringId);
            } else {
                m_answerText = AI.GetThinkText();
            }
            m_challengeFlags |= 2;
            SoundThread.StopMusic();
            SwitchState(nextState);
        }
        // AcceptAnswer sets the tick to 1 and Update adds one per frame, so the state changes on
        // the first frame that finds it above 10.
        if (m_buttonTick > 10) {
            SoundThread.StopMusic();
            SwitchState(nextState);
            m_buttonTick = 0;
        }
    }

    /**
     * Every 200 ms moves the highlight to a different free square at random. With one free square
     * or none, it instead settles on the first free square, checking every frame.
     */
    private static void UpdateSquareSelecting(Square[][] squares) {
        m_timeToChangeHighlight = (int) (m_timeToChangeHighlight + GameBase.m_elapsedMillis);
        if (m_timeToChangeHighlight > 200) {
            int availableCount = GetAvailableCount(squares);
            if (availableCount > 1) {
                int i;
                int j;
                m_timeToChangeHighlight = 0;
                Square previous = Square.m_hilighted;
                while (Square.m_hilighted == previous || !Square.m_hilighted.isAvailable()) {
                    i = Utils.NextRandom(0, squares.length);
                    j = Utils.NextRandom(0, squares[i].length);
                    Square.m_hilighted = squares[i][j];
                }
            } else {
                for (int i = 0; i < squares.length; i++) {
                    for (int j = 0; j < squares[i].length; j++) {
                        if (squares[i][j].isAvailable()) {
                            Square.m_hilighted = squares[i][j];
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Selects the indicator clip for the round and records which digit to highlight.
     */
    private static void SetRoundIndicator(int round) {
        m_animRoundIndicator.SetAnim(0 + round);
        m_roundIndicatorRound = round;
    }

    /**
     * Draws the round indicator and its three digits; only the current round's digit uses palette
     * 0.
     */
    private static void PaintRoundIndicator() {
        m_animRoundIndicator.Paint(m_g, Imgs.m_spriteSquareRounds, 52, 76, 0);
        Text.SetFont(0);
        Text.SetPalette(m_roundIndicatorRound == 0 ? 0 : 1);
        Text.DrawString(m_g, "1", 59, 82, 3);
        Text.SetPalette(m_roundIndicatorRound == 1 ? 0 : 1);
        Text.DrawString(m_g, "2", 75, 82, 3);
        Text.SetPalette(m_roundIndicatorRound == 2 ? 0 : 1);
        Text.DrawString(m_g, "3", 91, 82, 3);
    }

    /**
     * Plays music 12 for right and 13 for wrong, and vibrates when the player misses.
     */
    private static void BeepRightOrWrong() {
        int musicId = 13;
        if (m_correctAnswer) {
            musicId = 12;
        } else {
            if (m_slotTurn == 0) {
                Sound.Vibrate();
            }
        }
        SoundThread.PlayMusic(musicId, false);
    }

    /**
     * Keeps m_heartBeatTime cycling through a 1000 ms period: it counts down by the frame time and
     * gains 1000 whenever it reaches 0 or below.
     */
    private static void PlayHeartBeat() {
        m_heartBeatTime -= GameBase.m_elapsedMillis;
        if (m_heartBeatTime <= 0) {
            m_heartBeatTime += 1000;
        }
    }

    /**
     * Draws lines with anchor 17, the MIDP TOP | HCENTER value, one advance apart. For example,
     * two lines with an advance of 10 centred vertically start at y = 4 + (67 - 20) / 2 = 27.
     */
    private static void DrawTextOnScreenPanel(int x, int y, String[] strings) {
        Text.SetFont(2);
        int advance = Text.GetHeight() + Text.GetLineSpacing();
        // -1000 centres the lines vertically on the panel
        if (y == -1000) {
            y = 4 + (67 - advance * strings.length) / 2;
        }
        for (int i = 0; i < strings.length; i++) {
            Text.DrawString(GameBase.m_g, strings[i], x, y, 17);
            y += Text.GetHeight() + Text.GetLineSpacing();
        }
    }

	// Main shared members

	// Local members

	private static void DrawCPSeparator(Graphics g)
	{
		// Paints the phrase separator for the current tick over the panel; Paint calls it while
		// panel bit 8 is set.
		int sy = 0;

		// Ticks 2 to 8 paint the gradient and only 5 adds the title and indicator; 0, 1, 9 and any
		// other value paint nothing.
		switch (m_cpSeparatorTick)
		{
			default:
			case 0:
			case 1:
			case 9:
				return;
			case 2:
			case 8:
				GradientScreen(g);
				return;
			case 3:
			case 7:
				GradientScreen(g);
				return;
			case 4:
			case 6:
				GradientScreen(g);
				return;
			case 5:
				GradientScreen(g);

				// Separator text
				int fontId = 2;
				Text.SetFont(fontId);

				Text.DrawString(g, m_cpSeparatorText, 64, 12, 17);
				sy = 12 + (Text.GetHeight() << 1);
				m_animCPIndicator.Paint(g, Imgs.m_spriteRoundIndicator, 64, sy, 0);

				// Number is shown once the indicator animation reaches its last frame
				if (m_animCPIndicator.frame == (Imgs.m_spriteRoundIndicator.GetAFrames(m_animCPIndicator.anim) - 1))
				{
					fontId = 5;
					Text.SetFont(fontId);
					sy += Imgs.m_spriteRoundIndicator.GetModuleHeight(0) >> 1;

					// The number shown is one more than the counter for the phase: bonuses in
					// state 513, countdown phrases once the countdown has begun, and round 1
					// phrases otherwise.
					int val = 0;

					if (Ingame.m_subState == 513)
					{
						val = m_bonusCount;
					}
					else if (m_inCashCountdown)
					{
						val = m_CCCount;
					}
					else
					{
						val = m_phraseCount;
					}

					Text.DrawString(g, new StringBuffer().append("").append(val + 1).toString(), 66, sy + 6, 3);
				}
				break;
		}
	}

	// Stuff to paint on the statistics
	private static void PaintStatistics()
	{
		// Draws the end statistics on a clock time = m_statisticsTick >> 16. The player appears
		// from 1 and the rows from 4, a bottom strip opens from 12, the ranking shows after 49,
		// and the award card or the prompt after 54.
		int time, textStartPos, i;

		time = m_statisticsTick >> 16;

		// Top and bottom bars
		Imgs.m_spriteBars.PaintFrame(m_g, 0, 0, 0, 0);
		Imgs.m_spriteBars.PaintFrame(GameBase.m_g, 1, 0, 149 - Imgs.m_spriteBars.GetModuleHeight(3), 0);

		// Background for the title
		Utils.PushClip(m_g);
		m_g.setClip(0, 14, Paint.SCREEN_WIDTH, 20);
		Imgs.m_spriteBkg0.PaintFrame(m_g, 0, 0, 0, 0);
		Utils.PopClip(m_g);

		// Translucent rect under it
		Paint.FillRectAlpha(m_g, 0x80000000, 0, 9, Paint.SCREEN_WIDTH, 20);

		// Glow lines
		Paint.GlowHLine(m_g, 0, Paint.SCREEN_WIDTH, 9);
		Paint.GlowHLine(m_g, 0, Paint.SCREEN_WIDTH, 29);

		// Title of the screen
		Text.SetFont(3);
		Text.DrawString(m_g, Text.GetString(61), 64, 19, 3);

		String name = "";
		String val = "";

		if (time > 0)
		{
			// Draw player avatar
			Imgs.m_spriteBuzzer.SetCurrentPalette(1);
			m_buzzerAnim.Paint(m_g, Imgs.m_spriteBuzzer, 64, 136, 0);

			// Draw player name
			Text.SetFont(1);
			Text.DrawString(m_g, Game.m_playerName, 64, 114, 17);

			// Draw player score
			int playerScore = 0;
			if (time > 5)
			{
				playerScore = m_score[0];
			}

			// Score appears after some ticks
			Text.DrawString(m_g, new StringBuffer().append(Text.GetString(83)).append(playerScore).toString(), 64, 126, 17);
		}

		if (time >= 1)
		{
			// From here on, it's always completely dark
			if (time > 2)
			{
				m_g.setColor(0x000000);
				m_g.fillRect(0, 44, Paint.SCREEN_WIDTH, 60);
			}

			// Draw statistics
			if (time < 49)
			{
				int fontId = 1;
				int sy = 45;
				int spacing = 12;

				Text.SetFont(fontId);

				// Row i is highlighted at time 3 + i, settles at 4 + i, and shows its label and
				// value after that. At time 48 the rows are clipped away, even rows toward one
				// side and odd rows toward the other.
				for (i = 0; i < 5; i++)
				{
					textStartPos = 15;

					int delta = 0;

					// Entry animation
					if (time < 2)
					{
						// At time 1 rows start a full screen width away, even ones to the left and
						// odd ones to the right.
						delta = Utils.Interpolate(time - 1, 1, 0, Paint.SCREEN_WIDTH, 0);
						delta = ((i & 1) == 0) ? (-Paint.SCREEN_WIDTH) + delta : Paint.SCREEN_WIDTH - delta;
					}

					int palette = 4;
					if (time == 4 + i - 1)
					{
						palette = 6;
					}
					else if (time == 4 + i)
					{
						palette = 5;
					}

					Imgs.m_spriteQuickPlayBars.SetCurrentPalette(palette);

					// Exit animation
					if (time > (47))
					{
						int clipX = Utils.Interpolate(time - 47, 2, 0, Paint.SCREEN_WIDTH, 0);
						clipX = ((i & 1) == 0) ? -clipX : clipX;

						Utils.PushClip(m_g);
						m_g.clipRect(clipX, sy, Paint.SCREEN_WIDTH, 8);
					}

					// Sheet
					Imgs.m_spriteQuickPlayBars.PaintFrame(m_g, 10, delta, sy, 0);

					int textY = sy + (8 - Text.GetHeight()) / 2 + 1;

					switch (i)
					{
						case 0:
							name = Text.GetString(62);
							long gameTime = (m_endTime - m_startTime);
							val = Utils.TimeFormat((int)gameTime);
							break;

						case 1:
							name = Text.GetString(63);
							val = new StringBuffer().append("").append(m_totalCPs).toString();
							break;

						case 2:
							name = Text.GetString(64);
							val = new StringBuffer().append("").append(m_totalCPsGuessed).toString();
							break;

						case 3:
							name = Text.GetString(65);
							// The missed count is derived as shown minus solved.
							val = new StringBuffer().append("").append(m_totalCPs - m_totalCPsGuessed).toString();
							break;

						case 4:
							name = Text.GetString(66);
							val = Utils.TimeFormat((int)m_fastestCP);
							break;
					}

					if (time > (4 + i))
					{
						// Label
						Text.DrawString(m_g, name, textStartPos, textY, 20);

						// Value
						Text.DrawString(m_g, val, Paint.SCREEN_WIDTH - (textStartPos), textY, 24);
					}

					if (time > (47))
					{
						Utils.PopClip(m_g);
					}

					sy += spacing;
				}
			}

			// Lines highlighting columns
			Paint.GlowHLine(m_g, 0, Paint.SCREEN_WIDTH, 44);
			Paint.GlowHLine(m_g, 0, Paint.SCREEN_WIDTH, 104);
		}

		// The bottom strip opens over times 12 to 14 to a half-height of 6. It then shows the
		// game's score until 29 and the running progress from 31 to 48.
		if (time >= 12)
		{
			int delta = 6;

			if (time < 14)
			{
				delta = Utils.Interpolate(time - 12, 2, 0, delta, 0);
			}

			Utils.PushClip(m_g);
			m_g.setClip(0, 153 - delta, Paint.SCREEN_WIDTH, 2 * delta);
			Imgs.m_spriteBkg0.PaintFrame(m_g, 0, 0, 0, 0);
			Utils.PopClip(m_g);

			// Background for progress screen
			Paint.FillRectAlpha(m_g, 0x80000000, 0, 135, Paint.SCREEN_WIDTH, 12);

			// Bounding glow lines
			Paint.GlowHLine(m_g, 0, Paint.SCREEN_WIDTH, 141 - delta);
			Paint.GlowHLine(m_g, 0, Paint.SCREEN_WIDTH, 141 + delta);

			Text.SetFont(3);

			if (time > 14 && time < 30)
			{
				name = Text.GetString(67);
				Text.DrawString(m_g, name, 12, 141, 6);

				val = new StringBuffer().append(Text.GetString(83)).append(NumFormat(m_score[0])).toString();
				Text.DrawString(m_g, val, 121, 141, 10);
			}

			if (time > 30 && time < 49)
			{
				name = Text.GetString(68);
				Text.DrawString(m_g, name, 8, 141, 6);

				val = new StringBuffer().append(Text.GetString(83)).append(NumFormat(m_currentProgress)).toString();
				Text.DrawString(m_g, val, Paint.SCREEN_WIDTH, 141, 10);
			}
		}

		if (time > (49))
		{
			// Progress header
			Text.SetFont(1);
			Text.DrawString(m_g, Text.GetString(4128860), 64, 48, 17);

			// Ranking
			Text.SetFont(3);
			Text.SetPalette(1);
			Text.DrawString(m_g, m_ranking, 64, 68, 17);
		}

		// Without an award the clock is pinned at 64 from here on, which lets state 1537 accept a
		// key and keeps the prompt blinking.
		if (time > (54) && m_awardIndex == -1)
		{
			time = 54 + 10;
			m_statisticsTick = (time << 16);

			if (((Game.m_currentStateActiveTicks / 2) % 2) == 0)
			{
				Text.SetFont(1);
				Text.DrawString(m_g, Text.GetString(51), 64, 141, 3);
			}
		}

		// The award card opens over two time units. The award appears after 56 and its texts and
		// prompt after 58, while Awards is updated each paint.
		if (m_awardIndex != -1 && time > 54)
		{
			// Message card
			int delta = Utils.Interpolate((time - 54), 2, 0, 62, 0);

			m_g.setColor(0x000000);
			m_g.fillRect(0, 35, Paint.SCREEN_WIDTH, delta * 2 + 3);

			int hb = Imgs.m_spriteBars.GetModuleHeight(3);

			// Bounding glow lines
			Paint.GlowHLine(m_g, 0, Paint.SCREEN_WIDTH, 148);
			Paint.GlowHLine(m_g, 0, Paint.SCREEN_WIDTH, 159);

			// Borders (top and bottom)
			Imgs.m_spriteBars.PaintFrame(GameBase.m_g, 1, 0, 30, 0);
			Imgs.m_spriteBars.PaintFrame(GameBase.m_g, 1, 0, 106 + delta - hb - 31, 3);

			// Paint award info
			if (time > (54 + 2))
			{
				Awards.Update();
				Awards.Paint(64, 82);
			}

			// Paint text
			if (time > (54 + 4))
			{
				Text.SetFont(1);
				name = Text.GetString(4128839);
				Text.DrawString(Ingame.m_g, name, 64, 36, 17);

				Text.SetFont(1);
				Text.DrawString(Ingame.m_g, m_text, 64, 168 - hb - 30 - Text.GetHeight(), 33);

				// Keys
				if (((Game.m_currentStateActiveTicks / 2) % 2) == 0)
				{
					Text.DrawString(m_g, Text.GetString(51), 64, 143, 3);
				}
			}
		}
	}

	/**
	 * While a verdict stroke is set, the stroke is advanced and painted over the screen frame.
	 * Otherwise the screen clip loops, and when the turn clips 5 and 3 end they hand over to 4 and
	 * 2.
	 */
	private static void PaintScreenBorder()
	{
		if (Ingame.m_animStroke.anim != -1)
		{
			Imgs.m_spriteScreen.PaintFrame(Ingame.m_g, 0, 4, 4, 0);

			Ingame.m_animStroke.Update(Imgs.m_spriteScreen, false);
			Ingame.m_animStroke.Paint(Ingame.m_g, Imgs.m_spriteScreen, 4, 4, 0);
		}
		else
		{
			Ingame.m_screenAnim.Update(Imgs.m_spriteScreen, true);
			Ingame.m_screenAnim.Paint(Ingame.m_g, Imgs.m_spriteScreen, 4, 4, 0);

			if (Ingame.m_screenAnim.HasFinished())
			{
				if (Ingame.m_screenAnim.anim == 5)
				{
					Ingame.m_screenAnim.SetAnim(4);
				}
				else if (Ingame.m_screenAnim.anim == 3)
				{
					Ingame.m_screenAnim.SetAnim(2);
				}
			}
		}
	}

	/**
	 * Shows the current stake left of the panel: 125 in the countdown, the bonus value, the chosen
	 * square's value in round 1 once selection is over, 100 on the board outside its intro, and
	 * the level's money in instant play. Nothing is drawn when the text is empty.
	 */
	private static void PaintMoneyIndicator(int gameState)
	{
		// Get Points
		String moneyString = "";
		if (gameState == 768)
		{
			moneyString = new StringBuffer().append(moneyString).append(125).toString();
		}
		else if (gameState == 512)
		{
			moneyString = new StringBuffer().append(moneyString).append(m_bonusPoints).toString();
		}
		else if (gameState == 256)
		{
			if (m_subState != 257)
			{
				if (Square.m_hilighted != null)
				{
					moneyString = new StringBuffer().append(moneyString).append(m_cpPoints).toString();
				}
			}
		}
		else if (gameState == 1024)
		{
			if (m_subState != 1034)
			{
				moneyString = new StringBuffer().append(moneyString).append(100).toString();
			}
		}
		else if (gameState == 2048)
		{
			moneyString = new StringBuffer().append(moneyString).append(Utils.NumFormat(m_instantPlayLevelPoints, ",")).toString();
		}

		if (moneyString.compareTo("") != 0)
		{
			Text.SetFont(3);
			int offset = m_quickPlay ? 50 : 34;

			if (!m_quickPlay)
			{
				Text.SetPalette(1);
			}

			Text.DrawString(m_g, new StringBuffer().append(Text.GetString(83)).append(moneyString).toString(), offset, 88 - 6, 10);
		}
	}

	/**
	 * Draws the phase label, such as the round and phrase numbers, only while RepaintFlags reports
	 * a pending repaint.
	 */
	private static void PaintStateIndicator(int gameState)
	{
		// Draw game state
		String stateDesc = "";
		if (RepaintFlags.isRepaintFlag())
		{
			int xPos = 77;
			if (gameState == 256)
			{
				stateDesc = new StringBuffer().append(Text.GetString(60)).append(" ").append(m_roundCount + 1).append("/").append(Text.GetString(69)).append(" ").append(m_phraseCount + 1).toString();
			}
			else if (gameState == 512)
			{
				stateDesc = new StringBuffer().append(Text.GetString(58)).append(" ").append(Text.GetString(59)).toString();
			}
			else if (gameState == 768)
			{
				stateDesc = new StringBuffer().append(Text.GetString(70)).append(" ").append(m_roundCount + 1).append("/").append(Text.GetString(69)).append(" ").append(m_CCCount + 1).toString();
			}
			else if (gameState == 1024)
			{
				stateDesc = new StringBuffer().append(Text.GetString(71)).append(" ").append(Text.GetString(55)).toString();
			}
			else if (gameState == 2048)
			{
				stateDesc = new StringBuffer().append(Text.GetString(72)).append(" ").append(m_instantPlayCurrentLevel + 1).append("/").append(Text.GetString(69)).append(" ").append(m_phraseCount + 1).toString();
				xPos = 92;
			}

			Text.SetFont(0);
			Text.SetPalette(0);
			Text.DrawString(m_g, stateDesc, xPos, 85 - 6, 17);
		}
	}

	/**
	 * Paints only the coins inside the screen width and the 149-pixel play area, then the pile and
	 * chips on top.
	 */
	private static void PaintFallingCoins()
	{
		// Draw coins
		int anim, index, x, y, palette, frame;

		for (int i = 0; i < 100; i++)
		{
			index = i * 6;
			x = m_fallingCoins[index + 0];
			y = m_fallingCoins[index + 1];

			if (x <= Paint.SCREEN_WIDTH && x >= 0 && y >= 0 && y <= 149)
			{
				frame = m_fallingCoins[index + 3];
				palette = m_fallingCoins[index + 4];
				anim = m_fallingCoins[index + 5];

				Imgs.m_spriteCoins.SetCurrentPalette(palette);
				Imgs.m_spriteCoins.PaintAFrame(anim, frame, x, y, 0);
			}
		}

		m_coinsPileAnim.Paint(Ingame.m_g, Imgs.m_spriteCoinsPile, 0, 0, 0);
		m_chipsEndAnim.Paint(Ingame.m_g, Imgs.m_spriteChipsEnd, 0, 0, 0);
	}

	/**
	 * Clears the buzzer strip and draws the lights, both buzzers, the names clipped to 40 by 12
	 * boxes, and the scores. The clip is restored to the full play area after each name.
	 */
	private static void PaintBuzzers()
	{
		// Clean
		m_g.setColor(0x000000);
		m_g.fillRect(0, 139, Paint.SCREEN_WIDTH, 20);

		// Shine
		Ingame.m_lightsAnim.Update(Imgs.m_spriteBuzzerLights, false);
		Ingame.m_lightsAnim.Paint(m_g, Imgs.m_spriteBuzzerLights, 0, 133, 0);

		// Human player
		Imgs.m_spriteBuzzer.SetCurrentPalette(1);
		Ingame.m_buzzerAnim.Paint(Ingame.m_g, Imgs.m_spriteBuzzer, 32, 139, 0);

		// CPU player
		Imgs.m_spriteBuzzer.SetCurrentPalette(0);
		Ingame.m_buzzer2Anim.Paint(Ingame.m_g, Imgs.m_spriteBuzzer, 96, 139, 0);

		// Names and scores
		Text.SetFont(1);
		Text.SetPalette(0);

		m_g.setClip(13, 139 - 24, 40, 12);
		Text.DrawString(m_g, Game.m_playerName, 32, 139 - 22, 17);

		m_g.setClip(0, 0, Paint.SCREEN_WIDTH, 149);
		Text.DrawString(m_g, new StringBuffer().append(Text.GetString(83)).append(m_score[0]).toString(), 32, 139 - 10, 17);

		Text.SetPalette(4);
		m_g.setClip(75, 139 - 24, 40, 12);
		Text.DrawString(m_g, Game.m_cpuName, 96, 139 - 22, 17);

		m_g.setClip(0, 0, Paint.SCREEN_WIDTH, 149);
		Text.DrawString(m_g, new StringBuffer().append(Text.GetString(83)).append(m_score[1]).toString(), 96, 139 - 10, 17);

		Text.SetPalette(0);
	}


    /**
     * Paints one debrief row. Over five ticks the name bubble slides in from x -53 to 5 and the
     * score frame from 120 to 71, and the name is clipped so it never draws left of 0.
     */
    private static void PaintDebriefForPlayer(int y, int player) {
    int x0 = Utils.Interpolate(m_roundDebriefTick, 5, -53, 5, 2);
    int bubbleY = y - 5;
    Imgs.m_spriteBubble.PaintFrame(m_g, 19, x0, bubbleY, 0);
    m_g.setColor(0);
    m_g.fillRect(x0, bubbleY, 49, 11);
    int bubbleRight = x0 + 49;
    int clipX = x0 < 0 ? 0 : x0;
    if (bubbleRight - clipX > 0) {
          Utils.PushClip(m_g);
      m_g.setClip(clipX, bubbleY, bubbleRight-clipX, 11);
      Text.SetFont(1);
          Text.SetPalette(player == 0 ? 0 : 4);
          String name = player == 0 ? Game.m_playerName : Game.m_cpuName;
              Text.DrawString(m_g, name, x0 + 24, bubbleY + 5, 3);
      Utils.PopClip(m_g);
    }
    int frameX = Utils.Interpolate(m_roundDebriefTick, 5, 120, 71, 2);
    int frameY = y - 7;
    Imgs.m_spriteFrame0.PaintFrame(m_g, 3, frameX, frameY, 0);
    Text.SetFont(3);
    String scoreText = "000000";
    // true when this player's row gets covered (the lower-scoring one)
    boolean rowCovered = (m_score[0] >= m_score[1]) == (player == 1);
    if (m_roundDebriefTick > 15) {
      scoreText = Utils.NumFormat(m_debriefScore[player], 6);
      // Once the debrief is past tick 15, the score counts up by one seventeenth of the final
      // score per frame, at least 1, and is clamped to it. For example, 1700 rises by 100 a frame
      // and lands after 17 frames.
      m_debriefScore[player] = m_debriefScore[player] + Math.max(1, m_score[player] / 17);
      if (m_debriefScore[player] > m_score[player]) {
        m_debriefScore[player] = m_score[player];
      }
    }
    // The text was formatted before the step, so the figure shown lags the count by one frame, and
    // it reads 000000 until tick 16.
    Text.DrawString(m_g, scoreText, (frameX + 35) - 10, frameY + 7, 3);
    if (rowCovered && (m_roundDebriefTick > 50)) {
      int curtainWidth = Utils.Interpolate(m_roundDebriefTick - 50, 5, 0, 60, 1);
      // Two black curtains close in from both edges over the loser's row. With curtainWidth = 60,
      // the left one covers 0..62 and the right one starts at 62, so the 120-wide row is fully
      // covered.
      int rightCurtainX = ((120 - curtainWidth) + 2);
      int rowY = (player == 0? 0 : 33);
      int rowBottom = rowY+ 33;
      m_g.setColor(0);
      m_g.fillRect(0, rowY, curtainWidth + 3, 33);
      m_g.fillRect(rightCurtainX, rowY, curtainWidth - 1, 33);
      m_g.drawLine(curtainWidth + 2, rowY, curtainWidth + 2, rowBottom);
      m_g.drawLine(rightCurtainX - 2, rowY, rightCurtainX - 2, rowBottom);
    }
    }


    /**
     * Draws the round debrief inside the panel, translated to its origin: a blue top half for the
     * player and a red bottom half for the CPU, each filled by PaintDebriefForPlayer. The
     * translation and clip are undone before the prompt.
     */
    private static void PaintRoundDebrief() {

       Utils.PushClip(m_g);
       m_g.setClip(4, 4, 120, 67);
       m_g.translate(4, 4);

        m_g.setColor(0x2015ad);
        m_g.fillRect(0, 0, 120, 33);
        m_g.setColor(0xad1533);
        m_g.fillRect(0, 33, 120, 33);
        Imgs.m_spriteBars.PaintFrame(m_g, 5, 0, 0, 0);
        m_lightX = -1;
    PaintDebriefForPlayer(17, 0);
    PaintDebriefForPlayer(50, 1);
        m_g.translate(-4, -4);
        Utils.PopClip(m_g);

     if(m_roundDebriefTick > 70) {
            Text.SetFont(1);
        // blinking prompt
        if (((GameBase.m_elapsedTicks >> 2) & 1) == 0) {
            Text.DrawString(GameBase.m_g, Text.GetString(51), (Paint.SCREEN_WIDTH >> 1), 140, 17);
        }
    }

    }

    /**
     * Blue vertical gradient over the 120 by 67 panel.
     */
    private static void GradientScreen(Graphics g) {
        Paint.VGradient(g, 4, 4, 120, 67, 0x2013d6, 0x201c54);
    }

    /**
     * Draws a black frame around the panel, then the round 1 squares with their values.
     */
    private static void PaintSquares() {


        m_g.setColor(0);
        m_g.drawRect(4, 4, 120, 67);
        m_g.drawRect(5, 5, 118, 65);
        m_g.drawRect(6, 6, 116, 63);
        m_g.drawRect(6, 6, 115, 63);


        Text.SetFont(2);

   PaintSquaresEx(m_selectionSquares, true, Imgs.m_spriteSquares6, 2, 2, 0);
    }

    /**
     * Same frame, then the bonus squares without text and with flag value 2.
     */
    private static void PaintBonusSquares() {

        m_g.setColor(0);
        m_g.drawRect(4, 4, 120, 67);
        m_g.drawRect(5, 5, 118, 65);
        m_g.drawRect(6, 6, 116, 63);
        m_g.drawRect(6, 6, 115, 63);


        PaintSquaresEx(m_bonusSquares, false, Imgs.m_spriteSquares6, 2, 2, 2);

    }


    /**
     * The round 3 board uses the smaller offsets and a different font.
     */
    private static void PaintSquaresSC(Square[][] squares, boolean painttext, ASprite sprite) {
        Text.SetFont(3);
         PaintSquaresEx(squares, painttext, sprite, 0, 1, 0);
    }


      /**
       * Places square [i][j] at i * module width + 4 + xoffset and j * module height + 4 +
       * yoffset, sized by module 0 of the sprite.
       */
      private static void PaintSquaresEx(Square[][] squares, boolean painttext, ASprite sprite, int xoffset, int yoffset, int flags) {
    for (int i = 0; i < squares.length; i++) {
      for (int j = 0; j < squares[i].length; j++) {
        int mw = sprite.GetModuleWidth(0);
        int mh = sprite.GetModuleHeight(0);
        squares[i][j].Paint(m_g, (i * mw) + 4 + xoffset, (j * mh) + 4 + yoffset, painttext, sprite, flags);
             }
    }
      }

        /**
         * Draws the current phrase picture on a white panel and advances its animation. Nothing is
         * drawn while the menu is open or when no phrase sprite is loaded.
         */
        private static void PaintPhrase() {
        if (Menu.IsEnabled() || (Phrases.m_phraseSprite == null)) {
            return;
        }
        Utils.PushClip(m_g);
        m_g.clipRect(4, 4, 120, 67);

        m_g.setColor(0xffffff);
        m_g.fillRect(4, 4, 120, 67);
        Phrases.m_phraseAnimation.Update(Phrases.m_phraseSprite, true);
        Imgs.m_phraseBkgSprite.PaintFrame(m_g, Phrases.m_phraseBkgFrame, 4, 4, 0);
        Phrases.m_phraseAnimation.Paint(m_g, Phrases.m_phraseSprite, 4, 4, 0);
        Utils.PopClip(m_g);
    }

    /**
     * Blanks the strip from y 75 to 97 between the panel and the buzzers.
     */
    private static void HidePanels() {
        m_g.setColor(0);
        m_g.fillRect(0, 75, Paint.SCREEN_WIDTH, 23);

    }

    /**
     * Round 3 shows a framed seconds counter; for example, 180999 ms shows 180. Other phases draw
     * a thin bar that blinks during the last ten seconds.
     */
    private static void PaintTimeBar()
    {
    int mode = m_subState & 0xff00;
    switch(mode)
    {
    case 0x400:
        {
            HidePanels();

            Imgs.m_spriteBars.PaintFrame(m_g, 4, 0, (72 + 10), 0);

            int frameRect [] = new int [4];
            int barRect [] = new int [4];

            Imgs.m_spriteFrame0.GetFrameRect(frameRect, 2, 0, 0, 0);
            Imgs.m_spriteBars.GetFrameRect(barRect, 2, 0, 0, 0);
            int x = (Paint.SCREEN_WIDTH - frameRect[2]) >> 1;
            int y = 72 + 10 + ((barRect[3] - frameRect[3]) / 2);

            Imgs.m_spriteFrame0.PaintFrame(m_g, 2, x, y, 0);

            Text.SetFont(4);

            Text.DrawString(m_g, "" + (m_timer / 1000), x + (frameRect[2] / 2), y + (frameRect[3] / 2), 3);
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
                // example, 15000 of 30000 ms gives 48 px. m_timerDuration must not be zero.
                int dx = (m_timer * 96) / m_timerDuration;
                m_g.setColor(0xff0000);
                m_g.fillRect(BAR_X + 30, 93, dx, 1);
                m_g.setColor(0);
                m_g.fillRect(BAR_X + 30 + dx, 93, 96 - dx, 1);
            }
        }
    }
    }

    /**
     * Draws the answer box below the panel, 3 pixels lower on the round 3 answer state.
     */
    private static void PaintInput() {

    int y = 72 + 10 + 15;
    if(m_subState == 0x404) {
        y += 3;
    }

    Imgs.m_spriteBackgroundInput.PaintFrame(m_g, 0, 0, 0, 0);
    Paint.FillRectAlpha(m_g, 0x80000000, 0, y, Paint.SCREEN_WIDTH, 43);
    Paint.GlowHLine(m_g, 0, Paint.SCREEN_WIDTH, y);
    Paint.GlowHLine(m_g, 0, Paint.SCREEN_WIDTH, y + 43);

    Input.Paint(m_g, 1, y + 8);


    }

    /**
     * Starts only for the player and only while no counter is showing. The count runs from the
     * turn holder's score as it stands at the call.
     */
    private static void ShowPointsCounter(int pointsToAdd) {
        if (m_pointsCounterTick > 0 || m_slotTurn != 0) {
            return;
        }
        m_pointsCounterTick = 1;
        m_pointsCounterPoints = m_score[m_slotTurn];
        m_pointsToMake = m_pointsCounterPoints + pointsToAdd;

        m_animPointsCounter.SetAnim(0);
        // This aims for roughly 20 count steps, of at least 1. For example, 500 points adds 25 per
        // step.
        m_pointsCounterIncrement = Math.max(1, pointsToAdd / 20);

        m_pointsCounterHide = false;
    }

    /**
     * Advances the counter unless the menu is open. Any key asks it to close early, jumping
     * straight to the final value.
     */
    private static void UpdatePointsCounter()
    {
    if (Menu.IsEnabled())
    {
        return;
    }
    if(Keys.IsKeyPressed(-1))
    {
        m_pointsCounterHide = true;
    }
    m_animPointsCounter.Update(Imgs.m_spriteBubble, false);

    // anim 0 opens the counter, 1 counts up, 2 closes it
    if (m_animPointsCounter.HasFinished())
    {
          // The counting clip adds one increment per finished loop. After reaching the target it
          // holds for 20 more loops, then closes. The closing clip sets -1 so that Paint clears
          // the bubble.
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
                  m_pointsCounterTick = -1;
            }
            break;
          }
    }
    m_animSparkles.Update(Imgs.m_spriteSparkles, false);
    }


    /**
     * Paints the bubble with a blue fill that grows with the clip frame, capped at 30 pixels, then
     * the six-digit value centred and clipped inside it. A sparkle is placed at random over the
     * digits each time its clip restarts.
     */
    private static void PaintPointsCounter()
    {
    int iW = Imgs.m_spriteBubble.GetModuleWidth(1);
    int iMH = Imgs.m_spriteBubble.GetModuleHeight(1);
    int frame = Imgs.m_spriteBubble.GetAnimFrame(m_animPointsCounter.anim, m_animPointsCounter.frame);
    int indx = Imgs.m_spriteBubble.GetFrameModuleX(frame, 0) + iMH;
    int indy = Imgs.m_spriteBubble.GetFrameModuleY(frame, 0) + iMH - 5;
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

    String pointsText = Utils.NumFormat(m_pointsCounterPoints, 6);

    int iTxtW = Text.StringWidth("000000");
    int iTxtH = Text.GetHeight();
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
          Text.DrawString(m_g, pointsText, X + iTxtW - 2, Y-5, 24);
    }

    Text.SetFont(3);
    Text.DrawString(m_g, Text.GetString(83), X - 4, Y + 1-5, 24);

    Utils.PopClip(m_g);

    if (m_animSparkles.HasFinished() || m_animSparkles.frame == 0)
    {
          m_sparkleX = Utils.NextRandom(XX, XX + WW);
          m_sparkleY = Utils.NextRandom(YY, YY + HH);
          m_animSparkles.frame = 0;
    }
    m_animSparkles.Paint(m_g, Imgs.m_spriteSparkles, m_sparkleX, m_sparkleY, 0);
    }


    /**
     * Fills the panel with the colour and draws a black line along its right edge.
     */
    private static void FillScreen(int color) {
        m_g.setColor(color);
        m_g.fillRect(4, 4, 120, 67);
        m_g.setColor(0);
        m_g.drawLine(124, 4, 124, 71);
    }

    /**
     * Formats with the thousands separator read in Reset.
     */
    private static String NumFormat(int n) {
    return Utils.NumFormat(n, m_thousandsSeparator);
    }

    /**
     * Colour bar under the panel: frame 1 for the player's turn, 3 for the CPU's and 2 for no
     * turn. It falls back to the top bar sprite when the bars sprite is not loaded.
     */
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
    ASprite barsSprite = (Imgs.m_spriteBars != null ? Imgs.m_spriteBars: Imgs.m_spriteTopBar);
    barsSprite.PaintFrame(g, iFrame, 0, 89, 0);
    }


    /**
     * From frame 4 of the verdict stroke, replaces the panel with the right or wrong text.
     */
    private static void PaintBorderStroke()
    {
    if (m_animStroke.anim != -1 && m_animStroke.frame >= 4)
    {
          GradientScreen(m_g);
          String []lines = {Text.GetString(m_correctAnswer ? 48: 49)};
                Text.SetFont(2);
                DrawTextOnScreenPanel(64, -1000, lines);
    }
    }


    /**
     * Paints the eight instant play level bars bottom to top. Each slides left by up to 70 pixels,
     * starting one paint after the bar below, and shows its number and money target.
     */
    private static void PaintIPAnnounceLevel() {

       m_g.setClip(4, 4, 120, 67);
       m_g.setColor(0x2381f7);
       m_g.fillRect(4, 4, 120, 67);

       int dy = Imgs.m_spriteQuickPlayBars.GetModuleHeight(0);

       Text.SetFont(0);

       for(int i = 0; i < 8; i++) {
            // bars slide in one after another
            int barX = 124 - Utils.Interpolate(m_introScroll - (i), 8, 0, 70, 2) - 25;
            int barY = -11 + (9 - i) * dy;

            int points = m_instantPlayLevelData[(i * 5) + 3];

            // palette: 0 upcoming, 1 passed, 2/3 blinking current level
            int pal = (i > m_IPAnnounceLevel ? 0: (i < m_IPAnnounceLevel ? 1: (2 + (GameBase.m_elapsedTicks / 2) % 2)));

            Imgs.m_spriteQuickPlayBars.SetCurrentPalette(pal);
            Text.SetPalette(0);


            Imgs.m_spriteQuickPlayBars.PaintFrame(m_g, i, barX, barY, 0);

            Text.DrawString(m_g, " " + (i + 1), barX + 10, barY + (dy >> 1), 3);
            Text.DrawString(m_g, Text.GetString(83) + points, barX + 30, barY + (dy >> 1), 6);

       }

       m_g.setClip(0, 0, Paint.SCREEN_WIDTH, 149);

        m_introScroll++;
    }


    // PAINT
    static void Paint(Graphics g) {
        // Draws the layers in this order: background, middle, bottom, panel, debrief, border,
        // avatar, overlay, points counter, softkeys and hints. Each layer works from a snapshot of
        // its repaint mask taken before any bit is cleared.
        m_g = g;
        // disabled while the menu is shown
        if(Menu.IsEnabled()) {
            return;
        }
        // use this for repaint logic
        final int state = (m_subState & 0xFF00);
        // paint the points counter, if in that state
        if (m_pointsCounterTick != 0) {
            // repaint the bottom layer
            mBottomRepaintFlags |= (mBottomPaintFlags & 0x3F);
            // A value of -1 (the counter closed) asks for one last repaint of the layers under
            // it, which wipes it; then counting stops.
            if (m_pointsCounterTick == -1) {
                m_pointsCounterTick = 0;
            }
        }
        // Bits added to these locals below force a draw in this frame only, while bits added to
        // the fields stay until drawn.
        int backgroundRepaint = mBackgroundRepaintFlags;
        int middleRepaint = mMiddleRepaintFlags;
        int bottomRepaint = mBottomRepaintFlags;
        int panelRepaint = mPanelRepaintFlags;
        int overlayRepaint = mOverlayRepaintFlags;
        // repaint the buzzers while their animations run
        if ((m_lightsAnim.anim != 0 && !m_lightsAnim.HasFinished()) || (m_buzzerAnim.anim != 3 && !m_buzzerAnim.HasFinished()) || (m_buzzer2Anim.anim != 0 && !m_buzzer2Anim.HasFinished())) {
            bottomRepaint |= (1 << 2);
        }
        // repaint the border while the stroke animates
        if (m_animStroke.anim != -1) {
            panelRepaint |= (1 << 0);
        }
        // While the host speaks during play, the middle layer only clears the strip under the
        // panel this frame.
        if (Avatar.IsVisible() && Avatar.IsHost() && (m_subState & 0xFF00) > 0) {
            middleRepaint = (1 << 2);
        }
        // Changed input text redraws the input box and its background on the next frame.
        if ((mBottomPaintFlags & (1 << 5)) != 0 && Input.m_inputChanged) {
            mBottomRepaintFlags |= (1 << 5);
            mBottomRepaintFlags |= (1 << 1);
        }
        // repaint the layers under the round debrief
        if ((overlayRepaint & (1 << 6)) != 0) {
            mPanelRepaintFlags |= (1 << 0);
            mMiddleRepaintFlags |= (1 << 2);
            mBottomRepaintFlags |= (1 << 0);
        }
        // the avatar covers the buzzers
        if (Avatar.IsVisible()) {
            bottomRepaint &= ~(1 << 2);
        }
        // PAINT NEEDED LAYERS
        // LAYER: [Background]
        if (backgroundRepaint != 0) {
            // Background bits: 0 clears to black, 1 paints the background picture, 2 and 3 the top
            // and bottom bars.
            if ((backgroundRepaint & (1 << 0)) != 0) {
                mBackgroundRepaintFlags &= ~(1 << 0);
                m_g.setColor(0);
                m_g.fillRect(0, 0, Paint.SCREEN_WIDTH, 149);
            }
            if ((backgroundRepaint & (1 << 1)) != 0) {
                mBackgroundRepaintFlags &= ~(1 << 1); // Paint Background
                if (Imgs.m_spriteBkg0 != null) {
                    Imgs.m_spriteBkg0.PaintFrame(GameBase.m_g, 0, 0, 0, 0);
                }
            }
            if ((backgroundRepaint & (1 << 2)) != 0) {
                mBackgroundRepaintFlags &= ~(1 << 2); // Paint first bar
                Imgs.m_spriteBars.PaintFrame(GameBase.m_g, 0, 0, 0, 0);
            }
            if ((backgroundRepaint & (1 << 3)) != 0) {
                mBackgroundRepaintFlags &= ~(1 << 3); // Paint second bar, at the bottom
                Imgs.m_spriteBars.PaintFrame(GameBase.m_g, 1, 0, 149 - Imgs.m_spriteBars.GetModuleHeight(3), 0);
            }
        }
        // LAYER: [Middle]
        if (middleRepaint != 0) {
            // ================== SLOT FRAME ===================
            if ((middleRepaint & (1 << 0)) != 0) {
                mMiddleRepaintFlags &= ~(1 << 0); // clear flags
                Imgs.m_spriteFrame0.PaintFrame(GameBase.m_g, 1, 0, 0, 0);
            } else if ((middleRepaint & (1 << 1)) != 0) {
                mMiddleRepaintFlags &= ~(1 << 1); // clear flags
                Imgs.m_spriteFrame0.PaintFrame(GameBase.m_g, 0, 0, 0, 0);
            } else if ((middleRepaint & (1 << 2)) != 0) {
                mMiddleRepaintFlags &= ~(1 << 2); // clear flags
                HidePanels();
            }
            // ================== Money Indicator ===================
            if ((middleRepaint & (1 << 3)) != 0) {
                mMiddleRepaintFlags &= ~(1 << 3);
                PaintMoneyIndicator(state);
            }
            // ================== STATE INDICATOR ===================
            if ((middleRepaint & (1 << 4)) != 0) {
                mMiddleRepaintFlags &= ~(1 << 4);
                PaintStateIndicator(state);
            } else if ((middleRepaint & (1 << 5)) != 0) {
                // == ROUND INDICATOR ==
                if (m_animIntro == null) {
                    mMiddleRepaintFlags &= ~(1 << 5);
                }
                PaintRoundIndicator();
            }
            // ================== TIME BAR ===================
            if ((middleRepaint & (1 << 6)) != 0) {
                // The time bar bit is not cleared, so the bar is redrawn every frame while it is
                // shown.
                PaintTimeBar();
            } else if ((middleRepaint & (1 << 7)) != 0) {
                // color bar
                mMiddleRepaintFlags &= ~(1 << 7);
                PaintColorBar(m_g);
            }
        }
        // LAYER: [Bottom]
        if (bottomRepaint != 0) {
            if ((bottomRepaint & (1 << 0)) != 0) {
                mBottomRepaintFlags &= ~(1 << 0);// clear flags
                Imgs.m_spriteBackgroundInput.PaintFrame(GameBase.m_g, 0, 0, 0, 0);
            } else if ((bottomRepaint & (1 << 1)) != 0) {
                mBottomRepaintFlags &= ~(1 << 1);
                Imgs.m_spriteBackgroundInput.PaintFrame(m_g, 0, 0, 0, 0);
            }
            // BUZZERS
            if ((bottomRepaint & (1 << 2)) != 0) {
                PaintBuzzers();
            } else if ((bottomRepaint & (1 << 5)) != 0) {
                // ================== INPUT TEXTBOX ===================
                mBottomRepaintFlags &= ~(1 << 5); // clear flags
                PaintInput();
            }
        }
        // LAYER: [PANEL]
        if (panelRepaint != 0) {
            // The panel layer is clipped to the 120 by 67 panel and draws the background, the
            // content, the squares and the scrolling text, in that order.
            Utils.PushClip(m_g);
            m_g.clipRect(4, 4, 120, 67);
            if ((panelRepaint & (1 << 11)) != 0) {
                // overall painting for borders
                PaintBorderStroke();
            }
            if ((panelRepaint & (1 << 1)) != 0) {
                // == BACKGROUND PANEL / SOLID COLOR
                mPanelRepaintFlags &= ~(1 << 1);// clear flags
                if (m_panelFillColor == 0) {
                    GradientScreen(m_g);
                } else {
                    FillScreen(m_panelFillColor);
                }
            } else if ((panelRepaint & (1 << 2)) != 0) {
                // BACKGROUND
                mPanelRepaintFlags &= ~(1 << 2); // clear flags
                GradientScreen(m_g);
            } else if ((panelRepaint & (1 << 3)) != 0) {
                mPanelRepaintFlags &= ~(1 << 3);
                FillScreen(0);
            }
            if ((panelRepaint & (1 << 4)) != 0) {
                PaintPhrase();
            } else if ((panelRepaint & (1 << 8)) != 0) {
                DrawCPSeparator(m_g);
            } else if ((panelRepaint & (1 << 9)) != 0) {
                m_animIntro.Paint(m_g, Imgs.m_spriteIntro, 4, 4 + m_introScroll, 0);
            } else if ((panelRepaint & (1 << 12)) != 0) {
                PaintIPAnnounceLevel();
            }
            // ================== SQUARES ===================
            if ((panelRepaint & (1 << 5)) != 0) {
                PaintSquares();
            } else if ((panelRepaint & (1 << 6)) != 0) {
                PaintBonusSquares();
            } else if ((panelRepaint & (1 << 7)) != 0) {
                PaintSquaresSC(m_superCatchPhraseSquares, true, Imgs.m_spriteSquares5);
                // PAINT AFTER SQUARES, to hide overflow!
                m_g.setColor(0);
                m_g.fillRect(0, 70, Paint.SCREEN_WIDTH, 1);
            }
            // ================== SCROLLING TEXT ===================
            if ((panelRepaint & (1 << 10)) != 0) {
                Text.SetFont(2);
                final int txtHeight = Text.GetHeight() + Text.GetLineSpacing();
                DrawTextOnScreenPanel(64 + m_textScrollX, 4 + (67 - m_panelText.length * (txtHeight)) / 2 + m_textScrollY, m_panelText);
            }
            Utils.PopClip(m_g);
        }
        if ((overlayRepaint & (1 << 6)) != 0) {
            // round debrief
            PaintRoundDebrief();
        }
        // The border is drawn after the debrief and outside the panel clip, so it frames both.
        if ((panelRepaint & (1 << 0)) != 0) {
            mPanelRepaintFlags &= ~(1 << 0);
            PaintScreenBorder();
        }
        // paint AVATARS
        if (Avatar.IsHost()) {
        	// After a non-host avatar, the bottom masks are reset to bit 1 once to repair the area
        	// it covered.
        	if (repaintBackgroundAfterEnemyAvatar) {
        		SetBottomFlags(2);
        		repaintBackgroundAfterEnemyAvatar = false;
        	}
            Avatar.PaintAsHost(m_g);
            Avatar.PaintText(m_g);
        } else {
            Avatar.Paint(m_g);
        	repaintBackgroundAfterEnemyAvatar = true;
        }
        // PAINT OVERLAY
        if (overlayRepaint != 0) {
            // The overlay draws coins with a blinking prompt, then at most one of bulbs,
            // statistics or the loser animation, and then the splash bands.
            if ((overlayRepaint & (1 << 0)) != 0) {
                if (m_fallingCoins != null) {
                    PaintFallingCoins();
                    // regular text
                    if ((Game.m_currentStateActiveTicks & 0xF) < 8) {
                        Text.SetFont(0);
                        Text.DrawString(GameBase.m_g, Text.GetString(51), 64, 140, Graphics.TOP | Graphics.HCENTER);
                    }
                }
            }
            if ((overlayRepaint & (1 << 6)) != 0) {
                // light bulbs
                if (m_lightX != -1) {
                    Imgs.m_spriteLights.PaintFrame(m_g, 0, m_lightX, m_lightY, 0);
                }
            } else if ((overlayRepaint & (1 << 4)) != 0) {
                PaintStatistics();
            } else if ((overlayRepaint & (1 << 7)) != 0) {
                // loser animation
                m_animLoser.Paint(GameBase.m_g, Imgs.m_spriteLoser, 0, 0, 0);
            }
            if ((overlayRepaint & (1 << 1)) != 0) {
                if (m_splashY != -1) {
                    Paint.HGradient(GameBase.m_g, 0, m_splashY, 0x805EE7, 0xC2C1FF);
                    Paint.HGradient(GameBase.m_g, 149 - m_splashY, 149, 0x805EE7, 0xC2C1FF);
                    Text.DrawString(GameBase.m_g, Text.GetString(38), 64, 110, Graphics.TOP | Graphics.HCENTER);
                    if (m_splashY > 90) {
                        Text.DrawString(GameBase.m_g, Text.GetString(38), 64, 110, Graphics.TOP | Graphics.HCENTER);
                    }
                }
            }
        }
        // paint the points counter
        if (m_pointsCounterTick != 0 && state != 1024 && !m_quickPlay) {
            // The points counter is not shown on the round 3 board or in instant play.
            PaintPointsCounter();
        }
        if ((overlayRepaint & (1 << 1)) != 0 && m_splashY != -1) {
            // don't paint softkeys over the splash
        } else {
            // During answer entry, one softkey pair is used for empty input and another for typed
            // input; the second of each pair shows while m_buttonTick is 1 to 4. In instant play
            // only typed input gets softkeys.
            if ((bottomRepaint & (1 << 5)) != 0) {
                int softkeysResId;
                if (m_subState != 2052) {
                    if (AnswerIsEmpty(Input.GetText())) {
                        if (m_buttonTick > 0 && m_buttonTick < 5) {
                            softkeysResId = 27;
                        } else {
                            softkeysResId = 26;
                        }
                    } else {
                        if (m_buttonTick > 0 && m_buttonTick < 5) {
                            softkeysResId = 18;
                        } else {
                            softkeysResId = 17;
                        }
                    }
                } else {
                    if (m_buttonTick > 0 && m_buttonTick < 5) {
                        softkeysResId = 18;
                    } else {
                        softkeysResId = 17;
                    }
                }
                // no softkeys in attack while the answer is empty
                if (m_subState != 2052 || !AnswerIsEmpty(Input.GetText())) {
                    Paint.PaintSoftkeys(m_g, 14, softkeysResId, -1, -1);
                }
            } else {
                if (m_subState == 0) {
                    // show the right softkey
                    Paint.PaintSoftkeys(m_g, 14, -1, -1, 40);
                } else {
                    // hide all softkeys
                    Paint.PaintSoftkeys(m_g, 14, -1, -1, -1);
                }
            }
            // input system tutorial hints
            if (Hints.m_showHints && m_slotTurn == 0) {
                // Input hints show only on the player's answer states and record that they were
                // displayed.
                switch (m_subState) {
                case 263:
                case 514:
                case 774:
                case 1028:
                    if (m_showInputTutorialNewGame) {
                        m_showInputSystemTutorial[0] = 1;
                        Paint.PaintInputSystemTutorial(m_g);
                    }
                    break;
                case 2052:
                    if (m_showInputTutorialAttack) {
                        m_showInputSystemTutorial[1] = 1;
                        Paint.PaintInputSystemTutorial(m_g);
                    }
                    break;
                }
            }}
        // show state helper for debugging
        if (m_showState) {
            final String ostate = Integer.toHexString(m_subState);
            m_g.setColor(0xff0000);
            m_g.fillRect(10, 25, 40, 10);
            Text.SetFont(0);
            Text.DrawString(m_g, ostate + "/" + m_step, 10, 25, 0);
        }
    }
    /**
     * Redraws every element after an interruption, reusing the last Graphics; any exception during
     * that paint is swallowed.
     */
    static void Resume() {
        // update all layers
        mBackgroundRepaintFlags = mBackgroundPaintFlags;
        mMiddleRepaintFlags = mMiddlePaintFlags;
        mBottomRepaintFlags = mBottomPaintFlags;
        mPanelRepaintFlags = mPanelPaintFlags;
        mOverlayRepaintFlags = mOverlayPaintFlags;
        try {
        	Ingame.Paint(Ingame.m_g);
        } catch (Exception e) {}
    }
    // ===================================================================================================================
    // RMS Save/Load
    // -------------------------------------------------------------------------------------------------------------------
    private static void SaveGameState() {
        // Records a resume point for the current difficulty. The phase maps to where play
        // restarts, and states not listed are not saved.
        final int level = Game.GetDifficultyLevel();
        final int subState;
        switch (m_subState & 0xFF00) {
        // The intro and round 1 restart at round 1. The bonus and streak states go back to the
        // start of their phase. The end screens store 1031, which marks a finished win.
        case 0:
        case 256:
            subState = 256;
            break;
        case 512:
        case 1792:
            if (m_inCashCountdown) {
                subState = 768;
            } else {
                subState = 256;
            }
            break; // reset to start
        case 768:
            subState = 768;
            break; // keep state
        case 1024:
            subState = 1024;
            break;
        case 1536:
            subState = 1031;
            break;
        default:
            // do not save this state
            return;
        }
        Game.m_savedSubStates[level] = (short) subState;
        Game.m_savedSlotTurns[level] = (byte) m_slotTurn;
        Game.m_savedPCScores[level] = (m_score[0]);
        Game.m_savedNPCScores[level] = (m_score[1]);
        Game.m_savedTotalCPs[level] = (short) m_totalCPs;
        Game.m_savedTotalCPsGuessed[level] = (short) m_totalCPsGuessed;
        Game.m_savedTotalCPsMissed[level] = (short) m_totalCPsMissed;
        Game.m_savedFastestCPs[level] = (m_fastestCP);
        Game.m_savedPhraseNum[level] = (Phrases.m_phraseNum);
    }
    /**
     * Restores scores, statistics, turn and phrase position, then enters the saved state. -1 means
     * nothing was saved and 1031 marks a finished win; both return false.
     */
    private static boolean LoadGameState(int level) {
        final short savedSubState;
        if ((savedSubState = Game.m_savedSubStates[level]) == -1 || savedSubState == 1031) {
            return false;
        }
        m_slotTurn = (Game.m_savedSlotTurns[level]);
        m_score[0] = (Game.m_savedPCScores[level]);
        m_score[1] = (Game.m_savedNPCScores[level]);
        m_totalCPs = (Game.m_savedTotalCPs[level]);
        m_totalCPsGuessed = (Game.m_savedTotalCPsGuessed[level]);
        m_totalCPsMissed = (Game.m_savedTotalCPsMissed[level]);
        m_fastestCP = Game.m_savedFastestCPs[level];
        // Init runs before m_phraseNum is overwritten, so the restored position is the one left in
        // place.
        Phrases.Init(level, false);
        Phrases.m_phraseNum = (Game.m_savedPhraseNum[level]);
        SwitchState(savedSubState);
        return true;
    }
}
