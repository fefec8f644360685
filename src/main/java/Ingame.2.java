/**
 * Runs one game session as a per-frame sub-state machine. The high byte of m_subState picks the
 * phase: 0x100 is round 1, 0x200 the bonus phrase, 0x300 the cash countdown (round 2), 0x400 the
 * super catchphrase board (round 3), 0x500 the losing ending, 0x600 the end and debrief screens,
 * 0x700 the streak comment, and 0x800 instant play. m_step is the step inside the current
 * sub-state.
 */
public final class Ingame extends MergeDest {
    static int mBottomPaintFlags,
            mPanelPaintFlags;
    static int mBottomRepaintFlags,
            mPanelRepaintFlags;

    static int m_panelFillColor;
    static String[] m_panelText;
    static int m_textScrollX,
            m_textScrollY,
            m_introScrollTick,
            m_introScroll;
    /**
     * Step index inside the current sub-state. Each branch advances it with NextStep, and
     * SwitchState moves to another sub-state.
     */
    private static int m_step;
    private static long m_stepTimeElapsed;
    static int m_subState;
    private static Square m_selectionSquares[][], m_bonusSquares[][], m_superCatchPhraseSquares[][];
    /**
     * 0 is the player, 1 the CPU, and -1 means nobody owns the turn yet, so either side may buzz.
     * m_score uses the same 0/1 indices.
     */
    private static int m_slotTurn;
    private static String m_answerText;
    private static boolean m_correctAnswer;
    /**
     * Bit 0 is set when the answer time runs out in state 264. State 265 treats the value 3 as a
     * phrase that has gone to both players, and clears it to 0 afterwards.
     */
    private static int m_challengeFlags;
    private static int m_currentPhraseStringID,
            m_bonusID;
    private static Animation m_buzzerAnim = new Animation();
    private static Animation m_lightsAnim = new Animation();
    private static Animation m_screenAnim = new Animation();
    private static Animation m_animIntro, m_animStroke,
            m_animRoundIndicator, m_animCPIndicator, m_animLoser;
    private static int m_splashY;
    private static int m_phraseCount,
            m_bonusCount,
            m_roundCount;
    private static int m_selectedSquareX,
            m_selectedSquareY;
    private static int m_selectionSquareX,
            m_selectionSquareY;
    private static int m_tutorialStep;
    static int MAX_CP_BONUS_COUNT,
            MAX_RMR_BONUS_COUNT;
    private static int m_CCCount,
            m_cpPoints,
            m_bonusPoints,
            k_bonusDiscount;
    private static boolean m_inCashCountdown;
    private static int[] m_fallingCoins;
    /**
     * Consecutive correct answers by the player. Any CPU answer or any miss resets it to 0, and
     * the values 3 and 5 trigger the streak comment in state 1792.
     */
    private static int m_inrowCounter;
    private static boolean m_squareFound;
    private static int m_moneyWon;
    private static boolean m_unsolved;
    static int m_score[];
    static int m_currentPhraseID;
    static boolean m_showTutorial;
    static boolean m_showBonusTutorial;
    static boolean m_showCCTutorial;
    static long m_bonusDiscountTime;
    static boolean m_quickPlay,
            m_paintAudience,
            m_moneySelected;
    private static final int[][] m_squareValues;
    private static long m_startTime,
            m_endTime;
    private static int m_totalCPs,
            m_totalCPsGuessed;
    /**
     * m_fastestCP == 0 means no phrase has been timed yet, so the first solved phrase always sets
     * it.
     */
    private static long m_fastestCP,
            m_CPstartTime,
            m_CPendTime;
    public static int m_currentProgress;
    private static String[] m_ranking;
    static int m_cpSeparatorTick;
    static String[] m_cpSeparatorText;
    static int m_buttonTick;
    static int m_pointsCounterTick;
    static int[] m_ccTriesPerPlayer;
    static int m_ccPlayerPasses;
    static int m_instantPlayCurrentLevel;
    static int[] m_instantPlayLevelData;
    static int m_instantPlayRound,
            m_instantPlayCpsToMake,
            m_instantPlayCpValue,
            m_instantPlayMoneyToWin,
            m_instantPlayLevelPoints;
    static Animation m_coinsPileAnim;
    static int m_roundDebriefTick;
    static int m_lightX;
    static int m_statisticsTick;
    static String[] m_text;
    static int m_awardIndex;
    static int m_cpTryCount;
    static int mTutorialTick;
    static int m_IPAnnounceLevel;
    static int m_lastRandomMusicPlayed;

    /**
     * Called once per frame. A `break` inside a case only leaves the switch, so the avatar,
     * buzzer, round indicator, points counter and button tick at the end still update on every
     * frame.
     */
    static void Update() {
        // This is checked before any state runs, so the key leaves the game from every sub-state.
        // All sounds are stopped first so none carry over into menu 3.
        if (Keys.IsKeyPressed(524288)) {
            Sound.StopAllSounds();
            Menu.SetMenu(3);
            return;
        }
        // Added before the switch, so every step check in this frame already counts this frame's
        // elapsed time.
        m_stepTimeElapsed += GameBase.m_elapsedMillis;

        switch (m_subState) {
            case 0:
                SetBottomFlags(16);

                // skip the intro
                if (Keys.IsKeyPressed(262144)) {
                    // Skipping the intro has to undo everything the intro steps may have set: the
                    // background sprite, the host avatar and all four layer flags. Only then does
                    // it jump to the round 1 title.
                    Imgs.m_spriteBkg0 = null;

                    Avatar.Hide();

                    SetBackgroundFlags(0);

                    SetPanelFlags(0);
                    SetMiddleFlags(0);
                    SetBottomFlags(0);

                    SwitchState(256);
                    break;
                }

                // Phrases are initialised for the current difficulty before the game state is
                // saved, so the saved data describes the phrase set this game will use.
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

                if (StepTime(1, 0)) {
                    String text = Text.GetString(4128770);
                    text = Text.Replace(text, "PCNAME", Game.m_playerName);
                    text = Text.Replace(text, "NPCNAME", Game.m_cpuName);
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

                if (StepTime(3, 0)) {
                    NextStep();
                    break;
                }

                if (StepTime(4, 0)) {
                    NextStep();
                    break;
                }

                if (StepTime(5, 0)) {
                    SetBackgroundFlags(0);

                    Imgs.m_spriteBkg0 = null;
                    System.gc();

                    // The modulo cycles through the rows of m_squareValues. For example, if there
                    // were 3 rows, m_bonusCount 4 would use row 1.
                    ResetSelectionSquares(m_bonusCount % m_squareValues.length);

                    Avatar.Hide();

                    SwitchState(256);
                }
                break;

            case 256:
                if (StepTime(0, 0)) {
                    SetPanelFlags(521);
                    SetMiddleFlags(161);
                    SetBottomFlags(5);

                    m_panelText = new String[]{Text.GetString(60) + " 1"};

                    Phrases.UnloadPhrases();

                    Loading.unloadCachedFontModules();

                    SetRoundIndicator(0);

                    // The round intro sprite is loaded here and released again in step 3 with
                    // UnloadIntroSprite and Console.GC. Each round title keeps only its own intro
                    // sprite in memory.
                    Imgs.m_spriteIntro = ASpriteLoader.LoadSprite("/round1.bsprite", 4168);
                    m_animIntro = new Animation(8);
                    m_animIntro.SetAnim(0);
                    m_introScroll = 0;
                    m_textScrollX = 0;
                    // The panel text starts 67 pixels above its rest position. Step 2 moves
                    // m_textScrollY toward 0 while the second intro animation plays.
                    m_textScrollY = -67;
                    m_awardIndex = -1;

                    SoundThread.PlayMusic(14, false);

                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    mPanelRepaintFlags |= 8;

                    m_animIntro.Update(Imgs.m_spriteIntro, false);
                    if (m_animIntro.HasFinished()) {
                        m_animIntro.SetAnim(1);

                        NextStep();
                    }
                    break;
                }
                if (StepTime(2, 0)) {
                    SetPanelFlags(1545);
                    m_animIntro.Update(Imgs.m_spriteIntro, false);
                    // The text scroll follows the frame of the running intro animation, so the
                    // text arrives together with the animation's last frame.
                    m_textScrollY = Utils.Interpolate(m_animIntro.frame,
                            Imgs.m_spriteIntro.GetAFrames(m_animIntro.anim),
                            -33, 0, 2);

                    if (m_animIntro.HasFinished()) {
                        NextStep();
                    }
                    break;
                }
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

            case 257:
                // Square selection only starts after the host's prompt and the panel set-up in
                // steps 0 to 2 have run.
                if (m_step > 2) {
                    UpdateSquareSelecting(m_selectionSquares);
                }

                if (StepTime(0, 0)) {
                    // This is the same modulo row choice as at the end of the intro, repeated
                    // every time a dollar box is picked.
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

            case 258:
                if (StepTime(0, 0)) {
                    SetPanelFlags(33);
                    SetMiddleFlags(169);
                    SetBottomFlags(5);

                    // The square's value becomes the prize for the next phrase. State 265 adds
                    // m_cpPoints to the score only on a correct answer.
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

            case 259:
                if (StepTime(0, 0)) {
                    SetPanelFlags(5);
                    SetMiddleFlags(161);
                    SetBottomFlags(1);

                    m_panelFillColor = 0;

                    // m_moneySelected is true only on the way in from state 258. The host line
                    // plays once per dollar-box pick and is then cleared, so later passes through
                    // 259 from other states skip it.
                    if (m_moneySelected) {
                        // HOST ASKS TO PRESS BUZZER
                        int textId = -1;

                        // Only a 100 box in the first round or a 125 box gets a host line and the
                        // audience sound. Any other value goes straight on.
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

                if (StepTime(1, 0)) {
                    m_paintAudience = false;

                    Sound.StopAllSounds();

                    SetTurn(-1);

                    m_buzzerAnim.SetAnim(3);
                    NextStep();
                }

                if (StepTime(2, 0)) {
                    SetPanelFlags(257);
                    SetBottomFlags(1);

                    // m_cpSeparatorTick is shared by all separator screens. It must pass 4 before
                    // the indicator animation starts and 8 before the phrase loads. Callers that
                    // set it to 3 or 4 beforehand shorten that wait.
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

                        // Every new phrase counts toward m_totalCPs even if nobody solves it. The
                        // end-of-game accuracy percentage uses this as its divisor.
                        m_currentPhraseID = Phrases.NextPhrase();
                        m_currentPhraseStringID = Phrases.LoadPhrase(m_currentPhraseID);

                        // Input must know the answer before any buzz can lead to typing, so it is
                        // set before the turn opens in state 260.
                        Input.SetCorrectAnswer(Text.GetString(m_currentPhraseStringID));

                        SetTurn(-1);

                        SwitchState(260);
                    }
                }

                // Bit 8 is kept the same in both the paint and the repaint flags of the bottom
                // layer, so the audience layer is drawn and also cleared again when
                // m_paintAudience drops.
                if (m_paintAudience) {
                    mBottomPaintFlags |= 8;
                    mBottomRepaintFlags |= 8;
                } else {
                    mBottomPaintFlags &= ~8;
                    mBottomRepaintFlags &= ~8;
                }

                break;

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

                if (StepTime(2, 0)) {
                    m_lastRandomMusicPlayed = Sound.GetRandomBGM();
                    SoundThread.PlayMusic(m_lastRandomMusicPlayed, true);

                    // The answer clock is started here, before the buzz wait in state 261. That
                    // state stops after UpdateTimer, so nothing else runs on a frame where
                    // UpdateTimer(264) returns false.
                    ResetTimer(GetAnswerTime());

                    Avatar.Hide();

                    SetBottomFlags(1);

                    SwitchState(261);
                }

                break;

            case 261:
                // Nothing below runs on a frame where UpdateTimer returns false.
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
                if (StepTime(1, 0)) {
                    if (Keys.IsKeyPressed(132096)) {
                        SetTurn(0);

                        // store time of buzzing
                        m_CPstartTime = System.currentTimeMillis();

                        Buzz(0);
                        SwitchState(262);
                    } else {
                        // The AI only gets to think on frames when the player did not press buzz,
                        // so a player press in the same frame always wins.
                        AI.Think();
                        if (AI.CanPressBuzzer()) {
                            Buzz(1);
                            SetTurn(1);
                            SwitchState(262);
                        }
                    }
                }
                break;

            case 262:
                SetPanelFlags(17);
                SetMiddleFlags(169);
                SetBottomFlags(5);

                // The step waits for both the buzzer and the lights animations, so the answer box
                // does not open while they are still playing.
                if (StepTime(0, 0) && BuzzerAnimHasFinished() && m_lightsAnim.HasFinished()) {
                    m_buttonTick = 0;
                    NextStep();
                    break;
                }
                if (StepTime(1, 0)) {
                    SwitchState(263);
                }
                break;

            case 263:
                if (StepTime(0, 0)) {
                    SetPanelFlags(17);
                    SetMiddleFlags(105);
                    // Only the player's turn gets the input layer bits (bottom 34, middle 105).
                    // The CPU's turn keeps the normal layout.
                    if (m_slotTurn == 0) {
                        SetBottomFlags(34);
                    } else {
                        SetMiddleFlags(169);
                        SetBottomFlags(1);
                    }

                    NextStep();
                    break;
                }
                // The `&&` means UpdateAnswering is not called on any frame where UpdateTimer
                // returns false.
                if (StepTime(1, 0) && UpdateTimer(264)) {
                    UpdateAnswering(m_currentPhraseStringID, 265);
                }
                break;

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

            case 265:
                if (StepTime(0, 0)) {
                    SetPanelFlags(17);
                    SetMiddleFlags(169);
                    SetBottomFlags(1);

                    if (m_slotTurn == 1) {
                        Avatar.SetAvatar(Characters.GetAvatar(m_slotTurn), m_answerText, 2);
                    } else {
                        m_CPendTime = System.currentTimeMillis();
                        if (m_correctAnswer) {
                            m_cpTryCount = 0;

                            // The solve time runs from the buzz to the end of the answer. With a
                            // start of 10000 ms and an end of 13500 ms the solve takes 3500 ms,
                            // which replaces any stored fastest time above that, or a stored 0.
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
                    // An empty answer skips the verdict step: two NextStep calls move straight
                    // past step 2, so no stroke animation, beep or prize text appears.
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
                if (StepTime(2, 0)) {
                    SetPanelFlags(2049);
                    SetMiddleFlags(169);
                    SetBottomFlags(1);

                    m_animStroke.SetAnim(m_correctAnswer ? 6 : 7);

                    BeepRightOrWrong();

                    if (m_correctAnswer) {
                        String panText = Text.GetString(4128867);
                        String colorName = GetColoredName(m_slotTurn);
                        // NumFormat is applied to the prize before it goes into the text. "XXX" is
                        // replaced after "PLAYERNAME", in the copy that already holds the name.
                        String moneyPoints = "" + NumFormat(m_cpPoints);
                        String str2 = Text.Replace(panText, "PLAYERNAME", colorName);
                        panText = Text.Replace(str2, "XXX", moneyPoints);

                        Avatar.SetAvatar(Imgs.m_spriteAvatarHost, panText, 45);

                        ShowPointsCounter(m_cpPoints);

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
                    Avatar.Hide();

                    SetMiddleFlags(4);
                    SetBottomFlags(1);

                    // The step waits for the right/wrong stroke to finish. An empty answer never
                    // started one, so it does not wait.
                    if (!m_animStroke.HasFinished() && !AnswerIsEmpty(m_answerText)) {
                        break;
                    }

                    if (m_correctAnswer) {
                        // The score is added only after the stroke animation ends, so the total
                        // does not change while the verdict is still on screen.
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
                if (StepTime(5, 0)) {
                    // No consolation line is shown when the phrase has already gone to both
                    // players (flags == 3), because the flow below then moves on instead of
                    // handing over the turn.
                    if (!m_correctAnswer && !(m_challengeFlags == 3)) {
                        String text = GetRandomString(4128889, 4128891);
                        text = Text.Replace(text, "NPCNAME", GetColoredName(1 - m_slotTurn));
                        text = Text.Replace(text, "PCNAME", GetColoredName(m_slotTurn));

                        Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);
                    }
                    NextStep();
                    break;
                }
                if (StepTime(6, 0)) {
                    m_animStroke.SetAnim(-1);

                    if (m_correctAnswer) {
                        ++m_phraseCount;

                        // Only the player's correct answers extend the streak. A correct CPU
                        // answer resets it to 0.
                        m_inrowCounter = m_slotTurn == 0 ? m_inrowCounter + 1 : 0;

                        // At 3 the streak comment is shown and the count keeps going. State 1792
                        // resets it to 0 at 5, so the pattern starts over.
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

                        // The bonus tutorial is shown once, only when hints are on and only when
                        // the player (not the CPU) solved the phrase.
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

                        // The turn goes to the other side with a new answer clock, and the buzzer
                        // animation state 262 runs again before they answer.
                        Sound.PlaySound(0);
                        ResetTimer(GetAnswerTime());
                        SwitchState(262);
                    }
                }
                break;

            case 512:
                // Skipping the tutorial must leave the same state as finishing it: the tutorial
                // flag off, m_tutorialStep 0 and m_unsolved false. Otherwise it would appear again
                // or start the bonus as unsolved.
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
                if (StepTime(1, 0)) {
                    m_showBonusTutorial = false;
                    m_tutorialStep = 0;
                    m_unsolved = false;
                    // Starting the separator tick at 3 means the increment in state 513 needs two
                    // frames (4, then 5) before the indicator animation starts.
                    m_cpSeparatorTick = 3;
                    SwitchState(513);
                }
                break;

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
                    // The tick is incremented before the check. From 0 it takes 5 frames to pass
                    // 4, but a caller that set it to 4 gets through on the first frame.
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
                    // From 5 after the indicator, four more frames bring the tick past 8 before
                    // the bonus phrase loads.
                    if (m_cpSeparatorTick > 8) {
                        if (m_bonusID == -1) {
                            m_bonusID = Phrases.NextPhrase();
                            // m_bonusPoints is fixed when the bonus phrase is first chosen. Later
                            // misses and timeouts subtract k_bonusDiscount from this value and do
                            // not recompute it.
                            m_bonusPoints = BonusPoints();
                            ResetSquares(m_bonusSquares);
                        }

                        m_totalCPs++;

                        m_currentPhraseID = m_bonusID;
                        m_currentPhraseStringID = Phrases.LoadPhrase(m_currentPhraseID);

                        Input.SetCorrectAnswer(Text.GetString(m_currentPhraseStringID));

                        // The screen animation depends on whose turn it is when the bonus starts
                        // (4 for the player, 2 otherwise).
                        m_screenAnim.SetAnim(m_slotTurn == 0 ? 4 : 2);

                        SwitchState(515);
                    }
                }
                break;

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
                        // This runs only on a frame where UpdateTimer returns false. An answer
                        // that is not already correct costs k_bonusDiscount from the bonus value.
                        if (!isCorrectAnswer()) {
                            m_bonusPoints -= k_bonusDiscount;
                        }
                    } else {
                        UpdateAnswering(m_currentPhraseStringID, 517);
                    }
                }
                break;

            case 515:
                if (StepTime(0, 0)) {
                    SetPanelFlags(81);
                    SetMiddleFlags(161);
                    SetBottomFlags(1);

                    // The host prompt and the separator tick reset apply only on a fresh bonus.
                    // When m_unsolved is set, the squares are being removed automatically instead.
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

                    // The highlight is cleared so that neither side can buzz on a square left over
                    // from an earlier state.
                    Square.m_hilighted = null;

                    NextStep();
                    break;
                }
                if (StepTime(2, 0)) {
                    if (m_unsolved) {
                        // remove one square per second until none is left
                        m_bonusDiscountTime += GameBase.m_elapsedMillis;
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

                    if (Square.m_hilighted != null) {
                        if (m_slotTurn == 0) {
                            if (Keys.IsKeyPressed(132096)) {
                                Buzz(0);
                                SwitchState(516);
                            }
                        } else if (m_slotTurn == 1) {
                            // The CPU takes its highlighted bonus square only after step 2 has run
                            // for 2000 ms.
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

            case 516:
                // While squares are being removed automatically, the answer box waits for the
                // lights animation. Otherwise it opens at once.
                if (StepTime(0, 0) && (!m_unsolved || m_unsolved && m_lightsAnim.HasFinished())) {
                    SetPanelFlags(81);
                    SetMiddleFlags(161);
                    SetBottomFlags(5);

                    Input.Reset("", 255);
                    Input.SetCorrectAnswer(Text.GetString(m_currentPhraseStringID));

                    NextStep();
                    break;
                }
                // The chosen square is used up 500 ms later. Any square the CPU or player picks is
                // then out of the pool for GetAvailableCount.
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

                    // m_buttonTick is set to 0 after the switch to 514, so the answer state starts
                    // with a stopped button counter.
                    m_buttonTick = 0;
                }
                break;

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
                        // The bonus prize text uses the current m_bonusPoints, which already
                        // includes every discount taken so far.
                        String moneyPoints = "" + NumFormat(m_bonusPoints);
                        String str2 = Text.Replace(panText, "PLAYERNAME", playerName);
                        panText = Text.Replace(str2, "XXX", moneyPoints);

                        Avatar.SetAvatar(Imgs.m_spriteAvatarHost, panText, 45);

                        m_paintAudience = true;
                    }

                    BeepRightOrWrong();

                    NextStep();
                } else if (StepTime(3, 0)) {
                    SetMiddleFlags(4);
                    SetBottomFlags(1);

                    m_paintAudience = false;

                    // As in state 265, an empty answer does not wait for the stroke animation,
                    // which was never started.
                    if (m_animStroke.HasFinished() || AnswerIsEmpty(m_answerText)) {
                        if (m_slotTurn == 1 && AI.m_answerIndex == 3) {
                            Avatar.SetAvatar(Imgs.m_spriteAvatarHost, Text.GetString(4128806), 45);
                        }

                        if (m_correctAnswer) {
                            m_score[m_slotTurn] += m_bonusPoints;
                            // A solved bonus resets m_phraseCount, so the every-third-phrase money
                            // remark counts again from zero.
                            m_phraseCount = 0;
                        }

                        Sound.StopAllSounds();

                        NextStep();
                    }
                } else if (StepTime(4, 0)) {
                    m_paintAudience = false;

                    m_animStroke.SetAnim(-1);

                    if (m_correctAnswer) {
                        // A solved bonus advances both counters and clears m_bonusID and the
                        // squares, so the next bonus picks a new phrase at the full value.
                        m_bonusCount++;
                        m_roundCount++;
                        m_bonusID = -1;
                        ResetSquares(m_bonusSquares);
                    } else {
                        // A miss lowers the value of the same bonus phrase for its next attempt.
                        m_bonusPoints -= k_bonusDiscount;
                    }

                    if (!m_inCashCountdown) {
                        if (m_correctAnswer) {
                            m_bonusID = -1;
                            SwitchState(768);
                        } else if (GetAvailableCount(m_bonusSquares) == 0) {
                            if (m_slotTurn == 0) {
                                SwitchSlotTurn();
                                SwitchState(514);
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
                        }
                    } else {
                        // During the cash countdown a missed bonus with squares still open counts
                        // one more countdown phrase and returns to its separator.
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
                        // Outside the cash countdown the limit check is >= MAX_CP_BONUS_COUNT.
                        // Inside it, the check below is > MAX_RMR_BONUS_COUNT.
                        if (m_bonusCount >= MAX_CP_BONUS_COUNT) {
                            m_bonusID = -1;
                            SwitchState(768);
                        } else if (GetAvailableCount(m_bonusSquares) == 0) {
                            if (m_slotTurn == 0) {
                                ResetTimer(GetAnswerTime());
                                SwitchSlotTurn();
                                SwitchState(514);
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
                        }
                    } else {
                        SetTurn(-1);
                        m_CCCount++;
                        SwitchState(770);
                    }
                }
                break;

            case 519:
                // The skip does the same as the last step, except that no k_bonusDiscount is
                // taken.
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

            case 768:
                if (StepTime(0, 0)) {
                    // Round 2 starts with both the round and bonus counters at 0, so the modulo
                    // row choice and the bonus limits start over.
                    m_roundCount = 0;
                    m_bonusCount = 0;

                    SetTurn(-1);

                    // The cash countdown tutorial runs only while both its own flag and the global
                    // hint setting are on.
                    if (m_showCCTutorial && Hints.m_showHints) {
                        SwitchState(777);
                    } else {
                        SwitchState(769);
                    }
                }
                break;

            case 769:
                if (StepTime(0, 0)) {
                    // Progress is saved at every entry into round 2, including re-entries from the
                    // countdown states.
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

                    // After the first countdown phrase, m_CCCount > 0 sends later visits straight
                    // to the separator, so the round 2 intro plays only once.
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
                if (StepTime(2, 0)) {
                    mPanelRepaintFlags |= 2;

                    // m_introScroll is measured from the start position: it is 0 when
                    // m_textScrollY is -67 and 67 when m_textScrollY reaches 0.
                    m_textScrollY = Utils.Interpolate(m_introScrollTick, 20, -67, 0, 3);
                    m_introScroll = m_textScrollY + 67;

                    m_introScrollTick++;
                    if (m_introScrollTick > 20) {
                        NextStep();
                    }
                    break;
                }
                if (StepTime(3, 2000)) {
                    // This clears the panel bit 0x200 that SetPanelFlags(1539) turned on in step
                    // 0, in both the paint and repaint masks, before the intro sprite is freed.
                    mPanelPaintFlags &= ~0x200;
                    mPanelRepaintFlags &= ~0x200;

                    Imgs.UnloadIntroSprite();
                    m_animIntro = null;
                    Console.GC();

                    SwitchState(770);
                }
                break;

            case 770:
                if (StepTime(0, 0)) {
                    SetPanelFlags(261);
                    SetMiddleFlags(169);
                    SetBottomFlags(1);

                    // This flag decides where the bonus states go after an answer: back to the
                    // countdown (770) or to round 1's flow (259 and 768).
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
                if (StepTime(3, 0)) {
                    m_cpSeparatorTick++;
                    if (m_cpSeparatorTick > 8) {
                        // Each countdown phrase starts with no tries or passes counted for either
                        // side.
                        m_ccTriesPerPlayer[0] = 0;
                        m_ccTriesPerPlayer[1] = 0;
                        m_ccPlayerPasses = 0;

                        SetTurn(-1);

                        SwitchState(771);
                    }
                }
                break;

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

                    // 60999 ms is one millisecond under 61 seconds, for each countdown phrase.
                    ResetTimer(60999);

                    AI.StartThinking();

                    m_lastRandomMusicPlayed = Sound.GetRandomBGM();
                    SoundThread.PlayMusic(m_lastRandomMusicPlayed, true);

                    SwitchState(772);
                }
                break;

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
                        // The AI is forced to buzz once the player has used up more than 2 tries
                        // and passes combined. For example, 2 wrong answers and 1 pass make 3.
                        if (AI.CanPressBuzzer()
                                || (m_subState & 0xff00) == 768 && m_ccTriesPerPlayer[0] + m_ccPlayerPasses > 2) {
                            Buzz(1);
                            SetTurn(1);
                            SwitchState(773);
                        }
                    }
                }
                break;

            case 773:
                SetPanelFlags(17);
                SetMiddleFlags(169);
                SetBottomFlags(5);

                // The answer box opens only after both animations end. The clock is set again
                // here, so the time spent on animations is not counted.
                if (BuzzerAnimHasFinished() && m_lightsAnim.HasFinished()) {
                    SetBottomFlags(m_slotTurn == 0 ? 34 : 1);
                    SetMiddleFlags(105);

                    SwitchState(774);

                    ResetTimer(60999);

                    m_buttonTick = 0;
                }
                break;

            case 774:
                if (!UpdateTimer(776)) {
                    break;
                }

                UpdateAnswering(m_currentPhraseStringID, 775);
                break;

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

                        // Passes are counted separately from wrong answers and add toward both the
                        // forced CPU buzz and the end-of-phrase limit.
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
                        String str2 = Text.Replace(panText, "PLAYERNAME", playerName);
                        // Every countdown phrase is worth a flat 125, whatever square values are
                        // in play.
                        panText = Text.Replace(str2, "XXX", NumFormat(125));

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

                    if (m_correctAnswer) {
                        m_score[m_slotTurn] += 125;
                    } else if (!AnswerIsEmpty(m_answerText)) {
                        // Only a non-empty wrong answer counts as a try. An empty one was already
                        // counted as a pass.
                        m_ccTriesPerPlayer[m_slotTurn] += 1;
                    }

                    // This is the same every-third money remark as in round 1, counted by
                    // countdown phrases. The check against 0 again keeps it from firing at 0.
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
                if (StepTime(6, 0)) {
                    m_animStroke.SetAnim(-1);

                    Avatar.Hide();

                    SetPanelFlags(2049);
                    SetMiddleFlags(169);
                    SetBottomFlags(1);

                    if (m_correctAnswer) {
                        m_inrowCounter = m_slotTurn == 0 ? m_inrowCounter + 1 : 0;
                        m_unsolved = false;

                        // A correct answer that does not complete a 3- or 5-streak goes to the
                        // bonus. Its separator tick starts at 4, so the indicator starts on the
                        // first frame.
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
                        // Once the player has more than 2 tries and passes combined, the turn goes
                        // to the CPU.
                        if (m_slotTurn == 0 && m_ccTriesPerPlayer[m_slotTurn] + m_ccPlayerPasses > 2) {
                            SwitchSlotTurn();
                            SwitchState(772);
                        }

                        if (m_slotTurn == 1 && AI.m_answerIndex == 3) {
                            Avatar.SetAvatar(Imgs.m_spriteAvatarHost, Text.GetString(4128806), 45);
                        }

                        m_inrowCounter = 0;

                        SetTurn(-1);

                        // The AI restarts its thinking with the argument true before the next buzz
                        // wait.
                        AI.StartThinking(true);

                        SwitchState(772);
                    }
                }
                break;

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
                    // A timeout counts as a try for whoever was answering. A third one (count
                    // above 2) abandons the phrase.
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

                    // The tutorial lines are two consecutive string IDs offset by m_tutorialStep.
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

                    // -1 in m_points means no phrase has been assigned to the square yet. State
                    // 1027 assigns one on the first pick. All 25 squares of the 5x5 board are set
                    // this way.
                    for (int i = 0; i < 5; ++i) {
                        for (int j = 0; j < 5; ++j) {
                            m_superCatchPhraseSquares[i][j].m_points = -1;
                        }
                    }

                    SwitchState(1025);
                }
                UpdateSCTutorial();
                break;

            case 1025:
                if (StepTime(0, 0)) {
                    // Progress is saved before the board starts, and m_moneyWon stores the score
                    // at this point. The super catchphrase winnings are later worked out as
                    // m_score[0] minus that stored score.
                    SaveGameState();

                    Store.SaveData(7);

                    SetPanelFlags(2049);
                    SetMiddleFlags(64);
                    SetBottomFlags(1);

                    ResetBuzzers();

                    m_moneyWon = m_score[0];

                    // The whole board shares one 180999 ms clock, just under three minutes and one
                    // second.
                    ResetTimer(180999);

                    NextStep();
                }
                if (StepTime(1, 0)) {
                    Square.m_flash = true;

                    SwitchState(1026);
                }
                break;

            case 1026:
                // Short-circuit: while the host avatar is visible UpdateTimer is not called, so
                // the board clock is not advanced by it while the host talks.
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
                    // Vertical moves wrap using the length of the first column, so every column
                    // must be the same length.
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

                    if (Keys.IsKeyPressed(132096) && m_superCatchPhraseSquares[m_selectedSquareX][m_selectedSquareY].isAvailable()) {
                        Square.m_flash = false;
                        Buzz(0);

                        SwitchState(1027);
                    }

                    // The highlight follows the cursor every frame, including the frame the square
                    // is confirmed, so state 1027 reads the square just chosen.
                    Square.m_hilighted = m_superCatchPhraseSquares[m_selectedSquareX][m_selectedSquareY];
                }
                break;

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
                        // The last correctly answered square is remembered. A wrong answer moves
                        // the cursor back to it before looking for the next square.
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
                            // The prize line is spoken only while more than 20 squares are
                            // available. The points are added every time.
                            if (GetAvailableCount(m_superCatchPhraseSquares) > 20) {
                                String panText = GetRandomString(4128868, 4128876);
                                String playerName = m_slotTurn == 1 ? Game.m_cpuName : Game.m_playerName;
                                String str2 = Text.Replace(panText, "PLAYERNAME", playerName);
                                panText = Text.Replace(str2, "XXX", NumFormat(100));

                                Avatar.SetAvatar(Imgs.m_spriteAvatarHost, panText, 45);
                            }

                            ShowPointsCounter(100);
                            // Round 3 scores only for the player, at a flat 100 per square.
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
                if (StepTime(3, 0)) {
                    m_animStroke.SetAnim(-1);

                    SetPanelFlags(1);
                    SetMiddleFlags(4);
                    SetBottomFlags(1);

                    Square.m_flash = true;

                    if (m_correctAnswer) {
                        int superCatchPhraseComplete;
                        if ((superCatchPhraseComplete = isSuperCatchPhraseComplete()) != 0) {
                            // isSuperCatchPhraseComplete returns 0 for not complete. A result of 1
                            // adds 500 and any other non-zero result adds 6000. The whole score is
                            // then added to m_currentProgress and saved before the win states.
                            m_score[0] += superCatchPhraseComplete == 1 ? 500 : 6000;
                            m_currentProgress += m_score[0];

                            Game.SaveSettings();

                            SwitchState(1031);
                            break;
                        }
                        // A full board with no completed line still adds the score to progress and
                        // saves it before state 1032.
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

                        // Quick play returns to state 14 through the loading screen. Otherwise the
                        // next difficulty is selected up to level 4, and only the top level goes
                        // to state 21.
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

                    // Falling by 16 from 74, the splash reaches -1 after 5 frames: 74, 58, 42, 26,
                    // 10, then -6, which is set to -1.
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
                    // This is the amount won on the board alone: a score of 2600 against 1500
                    // stored at the board's start reads 1100.
                    text = Text.Replace(text, "SCPMONEYWON", NumFormat(m_score[0] - m_moneyWon));
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, text, 45);

                    NextStep();
                    break;
                }
                if (StepTime(2, 0)) {
                    String text = Text.GetString(4128799);
                    String moneyWon = NumFormat(m_moneyWon);
                    String totalMoney = NumFormat(m_score[0]);
                    String newText = Text.Replace(text, "MONEYWON", moneyWon);
                    newText = Text.Replace(newText, "TOTALMONEYWON", totalMoney);
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, newText, 45);
                    NextStep();
                    break;
                }
                if (StepTime(3, 0)) {
                    SwitchState(1536);
                }
                break;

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
                    String newText = Text.Replace(text, "MONEYWON", moneyWon);
                    newText = Text.Replace(newText, "TOTALMONEYWON", totalMoney);
                    Avatar.SetAvatar(Imgs.m_spriteAvatarHost, newText, 45);
                    NextStep();
                    break;
                }
                if (StepTime(3, 0)) {
                    Loading.InitLoading(8, 16, 3, true, true);
                    StateMachine.SwitchState(14);
                }
                break;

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
                    // Running out of board time adds to progress like the other endings, but no
                    // settings save is made here.
                    m_currentProgress += m_score[0];

                    SwitchState(1536);
                }
                break;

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
                    // The round 3 title slides in from the left, from x -120 to 0 over 21 ticks.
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
                if (StepTime(3, 2000)) {
                    SetPanelFlags(0);

                    Imgs.UnloadIntroSprite();
                    m_animIntro = null;
                    Console.GC();

                    // With hints on, the tutorial state 1024 does the same board reset and turn
                    // set-up as below before entering 1025.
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

                    // Growing by 32 per frame, the splash reaches the 74 limit on the third frame
                    // (32, 64, then 96 clamped to 74).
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

                    // The coin and background sprites for the ending are loaded here, before state
                    // 1030 draws them.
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

            case 1280:
                SetPanelFlags(5);
                SetMiddleFlags(4);
                SetBottomFlags(1);

                if (StepTime(0, 0)) {
                    Imgs.m_spriteLoser = ASpriteLoader.LoadSprite(327688, -1);
                    // The background is loaded only if it is not already in memory, because
                    // earlier ending states may have kept it.
                    if (Imgs.m_spriteBkg0 == null) {
                        Imgs.m_spriteBkg0 = ASpriteLoader.LoadSprite(327681, -1);
                    }

                    SoundThread.PlayMusic(2, false);

                    String text = Text.GetString(4128811);
                    text = Text.Replace(text, "PCNAME", Game.m_playerName);
                    text = Text.Replace(text, "NPCNAME", Game.m_cpuName);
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

            case 1281:
                SetBackgroundFlags(14);
                SetPanelFlags(0);
                SetMiddleFlags(0);
                SetBottomFlags(0);

                SetOverlayFlags(128);

                m_animLoser.Update(Imgs.m_spriteLoser, false);

                // The losing animation can be cut short by any key. Otherwise the state waits for
                // it to finish.
                if (!Keys.IsKeyPressed(-1) && !m_animLoser.HasFinished()) {
                    break;
                }

                SoundThread.StopMusic();

                m_fallingCoins = null;

                Imgs.m_spriteCoins = null;
                Imgs.m_spriteCoinsPile = null;
                Imgs.m_spriteChipsEnd = null;

                System.gc();

                // Quick play games do not add to m_currentProgress or save settings on a loss.
                if (!m_quickPlay) {
                    m_currentProgress += m_score[0];

                    Game.SaveSettings();
                }

                SetBackgroundFlags(0);
                SetOverlayFlags(0);

                // SwitchState(0) resets the sub-state so the next session starts from the intro.
                // The loading screen and state 14 follow.
                SwitchState(0);
                Loading.InitLoading(8, 16, 3, true, true);

                Imgs.m_spriteLoser = null;
                StateMachine.SwitchState(14);
                break;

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
                if (StepTime(2, 0)) {
                    SetBackgroundFlags(0);

                    SetOverlayFlags(18);

                    // The divisor is never 0. With no phrases played the percentage is 0, because
                    // no phrase can have been guessed.
                    int totalCPs = m_totalCPs > 0 ? m_totalCPs : 1;
                    // Integer division rounds down: 7 of 10 gives 70 and rank 4, while 3 of 7
                    // gives 42 and rank 2.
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

                    // High scores are kept per difficulty and replaced only by a strictly higher
                    // score.
                    if (m_score[0] > Game.m_savedHighScores[diffLevel]) {
                        Game.m_savedHighScores[diffLevel] = m_score[0];
                    }

                    // Only a strict win unlocks the next level and the award. A tie or a loss
                    // clears the saved game for this difficulty.
                    if (m_score[0] > m_score[1]) {

                        // The lock only moves upward and never past level 4.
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

                    // The tick runs in 16.16 fixed point, half a unit per frame. The shift gives
                    // whole units, so a key is only accepted after 128 frames, when the value
                    // passes 63.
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

                        // Only a strictly lower player score leads to the losing ending. A tie
                        // goes on to round 3.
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

                // The announcement level rises by one every 10 frames and stops at 7, which it
                // reaches after 70 frames.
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

                    // Phrases are set up by instant play round rather than by difficulty.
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
                        // The level's seconds are turned into milliseconds, so 45 gives a 45000 ms
                        // clock.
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

            case 2054:
                if (StepTime(0, 0)) {
                    SetPanelFlags(17);
                    SetMiddleFlags(154);
                    SetBottomFlags(1);

                    SoundThread.StopMusic();

                    // The answer line is shown only for a non-empty answer, and while m_unsolved
                    // is set only if it was correct. Otherwise three NextStep calls jump straight
                    // to the final step.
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
                        String str2 = Text.Replace(panText, "PLAYERNAME", playerName);
                        panText = Text.Replace(str2, "XXX", NumFormat(m_instantPlayCpValue));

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
                if (StepTime(3, 0)) {
                    Avatar.Hide();

                    m_animStroke.SetAnim(-1);

                    m_phraseCount++;

                    SetPanelFlags(0);

                    if (m_correctAnswer) {
                        // A level is passed only when the exact phrase count is reached and the
                        // points meet the target. A single wrong or timed-out answer fails the
                        // level through state 2056.
                        if (m_phraseCount == m_instantPlayCpsToMake) {
                            if (m_instantPlayLevelPoints >= m_instantPlayMoneyToWin) {
                                m_instantPlayCurrentLevel++;

                                // Level 8 is tested first, so index 8 is never used to read the
                                // table. Staying in the same round goes to 2055, while a new round
                                // or the last level goes to 2057.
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

                    // Option 0 retries the level with its points and phrase count cleared. Any
                    // other choice leaves for state 14.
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
                    // After the last level the level index goes back to 0 and is saved, then the
                    // closing host lines play. Other round ends go straight on to the next level.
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

        Avatar.Update();

        UpdateBuzzers();

        // The round indicator animates only while its sprite is loaded. State 1536 releases the
        // sprite during the end screens.
        if (Imgs.m_spriteSquareRounds != null) {
            m_animRoundIndicator.Update(Imgs.m_spriteSquareRounds, false);
        }

        // The points counter updates only while m_pointsCounterTick is non-zero.
        if (m_pointsCounterTick != 0) {
            UpdatePointsCounter();
        }

        // The button tick counts up only once it is non-zero. Setting it to 0 stops it, and the
        // answer states do this on entry.
        if (m_buttonTick != 0) {
            ++m_buttonTick;
        }
    }
}
