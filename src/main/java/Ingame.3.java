import javax.microedition.lcdui.Graphics;

public final class Ingame extends MergeDest {

    /**
     * Substates group by their high byte. 1026, 2052 and 774 sit in groups 0x400, 0x800 and 0x300,
     * and code tests the group with a 0xff00 mask.
     */
    private static int m_step;
    static int m_subState;
    private static Square[][] m_bonusSquares;
    private static Square[][] m_superCatchPhraseSquares;
    private static int m_timeToChangeHighlight;
    private static int m_slotTurn;
    private static String m_answerText;
    private static boolean m_correctAnswer;
    private static int m_challengeFlags;
    private static Animation m_buzzerAnim = new Animation();
    private static Animation m_buzzer2Anim = new Animation();
    private static Animation m_lightsAnim = new Animation();
    private static Animation m_screenAnim = new Animation();
    private static Animation m_animRoundIndicator;
    private static int m_selectedSquareX;
    private static int m_selectedSquareY;
    private static int[] m_fallingCoins;
    private static Graphics m_g;
    static int m_roundIndicatorRound;
    static long m_heartBeatTime;
    static int m_buttonTick;
    static int[] m_ccTriesPerPlayer;
    static int m_ccPlayerPasses;
    static Animation m_coinsPileAnim;
    static Animation m_chipsEndAnim;
    static boolean m_pileGrow;
    static boolean m_stopCoins;
    static int mTutorialTick;
    static int mTutorialLine;

    /**
     * Needs at least five squares not yet marked, or this never returns. Picked squares get 254,
     * and the centre square (2,2) gets 255, so no square is counted twice.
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
     * Cycles through four lines, one per call: index 2 on the second subscript, index 2 on the
     * first, the main diagonal, then the anti-diagonal. The centre square always gets 255.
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
        // Keeps the line index in 0..3.
        mTutorialLine &= 3;
    }

    /**
     * Only steps 2 and 3 animate. The pattern is redrawn every 10 updates.
     */
    private static void UpdateSCTutorial() {
        int index;
        switch (m_step) {
            case 2: {
                if (mTutorialTick <= 0) {
                    Ingame.ResetSquaresSC(m_superCatchPhraseSquares);
                    Ingame.Select5Randomly();
                    mTutorialTick = 10;
                }
                index = mTutorialTick;
                break;
            }
            case 3: {
                if (mTutorialTick <= 0) {
                    Ingame.ResetSquaresSC(m_superCatchPhraseSquares);
                    SelectLineRandomly();
                    mTutorialTick = 10;
                }
                index = mTutorialTick;
                break;
            }
            default:
                return;
        }
        mTutorialTick = index - 1;
    }

    /**
     * Each of the 100 coins takes six ints. They are x in 0..127; y, starting up to 148 plus the
     * coin height above the top; a value in -2..2; an animation frame in 0..2; a value in 0..4;
     * and the animation in 0..3. NextRandom excludes its upper bound.
     */
    private static void CreateFallingCoins() {
        int index = 0;
        m_fallingCoins = new int[600];
        for (int i = 0; i < 100; i++) {
            index = i * 6;
            m_fallingCoins[index + 0] = Utils.NextRandom(0, 128);
            m_fallingCoins[index + 1] = -Utils.NextRandom(0, 149) - Imgs.m_spriteCoins.GetModuleHeight(3);
            m_fallingCoins[index + 2] = Utils.NextRandom(0, 5) - 2;
            m_fallingCoins[index + 3] = Utils.NextRandom(0, 3);
            m_fallingCoins[index + 4] = Utils.NextRandom(0, 5);
            m_fallingCoins[index + 5] = Utils.NextRandom(0, 4);
        }
        m_pileGrow = false;
        m_stopCoins = false;
    }

    private static void UpdateFallingCoins() {
        int index = 0;
        for (int i = 0; i < 100; i++) {
            index = i * 6;
            // Coins fall 8 pixels per update.
            m_fallingCoins[index + 1] = m_fallingCoins[index + 1] + 8;
            int[] coins = m_fallingCoins;
            int slot = index + 3;
            coins[slot] = coins[slot] + 1;
            if (m_fallingCoins[index + 3] >= Imgs.m_spriteCoins.GetAFrames(m_fallingCoins[index + 5])) {
                m_fallingCoins[index + 3] = 0;
            }
            // Wraps x around the 128-pixel width.
            if (m_fallingCoins[index + 0] < 0) {
                int[] wrapCoins = m_fallingCoins;
                int wrapSlot = index + 0;
                wrapCoins[wrapSlot] = wrapCoins[wrapSlot] + 128;
            } else if (m_fallingCoins[index + 0] >= 128) {
                int[] wrapCoins = m_fallingCoins;
                int wrapSlot = index + 0;
                wrapCoins[wrapSlot] = wrapCoins[wrapSlot] - 128;
            }
            // Respawns a coin above the top. For example, y=150 becomes 1 minus the coin height.
            // The first respawn starts the pile growing. Once the pile animation finishes, coins
            // stop respawning and fall out of view.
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
     * Substate 1026 suppresses the buzzer animation and sound, but music is still stopped.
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
     * Retries until it hits an available square, so there must be at least one, or this never
     * returns.
     */
    private static void RemoveOneRandomly() {
        do {
            m_selectedSquareX = Utils.NextRandom(0, m_bonusSquares.length);
            m_selectedSquareY = Utils.NextRandom(0, m_bonusSquares[m_selectedSquareX].length);
            Square.m_hilighted = m_bonusSquares[m_selectedSquareX][m_selectedSquareY];
        } while (!Square.m_hilighted.isAvailable());
        Square.m_hilighted.m_available = false;
    }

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
     * Returns 2 for the middle row or column or either diagonal, 1 for any other full line or at
     * least five used squares, else 0. Lines are tested by index from 0 and diagonals only after
     * all rows and columns, so a full row 0 yields 1 even when the middle row is also full.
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
     * Scans forward from the current square, then backward. Each row's scan starts at the current
     * column, not at 0. On false the selection is left unchanged.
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
     * Scans three by three with the first index as x. If nothing is free, the selection ends at
     * (2,2) and the highlight is kept.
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
     * Animations change only when the turn value changes. Values other than 0, 1 and -1 just store
     * the turn. Substates in group 0x400 always force screen animation 0.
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
     * Swaps 0 and 1. Any other turn is left as is.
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

    private static void UpdateBuzzers() {
        m_buzzerAnim.Update(Imgs.m_spriteBuzzer, false);
        m_buzzer2Anim.Update(Imgs.m_spriteBuzzer, false);
    }

    private static void ResetBuzzers() {
        m_buzzerAnim.SetAnim(3);
        m_buzzer2Anim.SetAnim(0);
    }

    private static String GetRandomString(int firstStringId, int lastStringId) {
        // The upper bound is exclusive, so the +1 makes lastStringId reachable.
        return Text.GetString(Utils.NextRandom(firstStringId, lastStringId + 1));
    }

    private static void AcceptAnswer() {
        // Bit 1 marks an answer from slot 0, and bit 2 one from slot 1.
        m_challengeFlags |= 1;
        // A nonzero tick blocks further input. Once it exceeds 10, UpdateAnswering moves on to the
        // next state.
        m_buttonTick = 1;
    }

    private static void UpdateAnswering(int rightAnswerIndex, int nextState) {
        if (m_slotTurn == 0 && m_buttonTick == 0) {
            if (Keys.IsKeyPressed(2097152)) {
                String correctAnswer = Text.GetString(rightAnswerIndex);
                new StringBuffer().append("CORRECT......: ").append(correctAnswer).toString();
                m_answerText = "";
                AcceptAnswer();
            } else if (Input.Update()) {
                // In substate 2052, an empty answer is not accepted.
                if (AnswerIsEmpty(Input.GetText()) && m_subState == 2052) {
                    return;
                }
                String correctAnswer2 = Text.GetString(rightAnswerIndex);
                String userAnswer = Input.GetText();
                new StringBuffer().append("INPUT........: ").append(userAnswer).toString();
                new StringBuffer().append("CORRECT......: ").append(correctAnswer2).toString();
                m_answerText = userAnswer;
                AcceptAnswer();
            } else if (Keys.IsKeyDown(65536) && Cheats.m_cheatsActive) {
                m_answerText = Text.GetString(rightAnswerIndex);
                m_challengeFlags |= 1;
                AcceptAnswer();
            }
        } else if (m_slotTurn == 1 && StepTime(m_step, 0L)) {
            int availableSquares;
            // In group 0x200, with no bonus squares left the phrase itself is given. With more
            // than three left, one of the four answers from m_loadedAnswerStringId is given.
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
                m_answerText = Text.GetString(Phrases.m_loadedPhraseStringId);
            } else {
                m_answerText = AI.GetThinkText();
            }
            m_challengeFlags |= 2;
            SoundThread.StopMusic();
            SwitchState(nextState);
        }
        if (m_buttonTick > 10) {
            SoundThread.StopMusic();
            SwitchState(nextState);
            m_buttonTick = 0;
        }
    }

    /**
     * Moves the highlight to a different available square once more than 200 ms have built up.
     * With one square left, the highlight is pinned to it. With none, it is unchanged. In both
     * cases the timer is not reset.
     */
    private static void UpdateSquareSelecting(Square[][] squares) {
        // Accumulated in long, then narrowed back to int.
        m_timeToChangeHighlight = (int) (((long) m_timeToChangeHighlight) + GameBase.m_elapsedMillis);
        if (m_timeToChangeHighlight > 200) {
            int availableCount = GetAvailableCount(squares);
            if (availableCount > 1) {
                int i;
                int j;
                m_timeToChangeHighlight = 0;
                Square swap = Square.m_hilighted;
                while (Square.m_hilighted == swap || !Square.m_hilighted.isAvailable()) {
                    i = Utils.NextRandom(0, squares.length);
                    j = Utils.NextRandom(0, squares[i].length);
                    Square.m_hilighted = squares[i][j];
                }
            } else {
                // The break leaves only the inner loop, so the last available square in the scan
                // wins.
                for (int i2 = 0; i2 < squares.length; i2++) {
                    for (int k = 0; k < squares[i2].length; k++) {
                        if (squares[i2][k].isAvailable()) {
                            Square.m_hilighted = squares[i2][k];
                            break;
                        }
                    }
                }
            }
        }
    }

    private static void SetRoundIndicator(int round) {
        m_animRoundIndicator.SetAnim(0 + round);
        m_roundIndicatorRound = round;
    }

    private static void PaintRoundIndicator() {
        m_animRoundIndicator.Paint(m_g, Imgs.m_spriteSquareRounds, 52, 76, 0);
        Text.SetFont(0);
        // Palette 0 marks the current round and palette 1 the other two. Rounds run 0..2.
        Text.SetPalette(m_roundIndicatorRound == 0 ? 0 : 1);
        Text.DrawString(m_g, "1", 59, 82, 3);
        Text.SetPalette(m_roundIndicatorRound == 1 ? 0 : 1);
        Text.DrawString(m_g, "2", 75, 82, 3);
        Text.SetPalette(m_roundIndicatorRound == 2 ? 0 : 1);
        Text.DrawString(m_g, "3", 91, 82, 3);
    }

    private static void BeepRightOrWrong() {
        int musicId = 13;
        if (m_correctAnswer) {
            musicId = 12;
        } else {
            // Vibrates only for a wrong answer on slot 0's turn.
            if (m_slotTurn == 0) {
                Sound.Vibrate();
            }
        }
        SoundThread.PlayMusic(musicId, false);
    }

    private static void PlayHeartBeat() {
        m_heartBeatTime -= GameBase.m_elapsedMillis;
        if (m_heartBeatTime <= 0) {
            // Adding the period keeps the beat phase across late frames.
            m_heartBeatTime += 1000;
        }
    }

    private static void DrawTextOnScreenPanel(int x, int y, String[] strings) {
        Text.SetFont(2);
        int advance = Text.GetHeight() + Text.GetLineSpacing();
        // -1000 centres the lines vertically on the panel
        if (y == -1000) {
            // The panel spans 67 pixels from y=4. For example, three lines with an advance of 12
            // start at 4 + (67 - 36) / 2 = 19.
            y = 4 + (67 - advance * strings.length) / 2;
        }
        for (int i = 0; i < strings.length; i++) {
            Text.DrawString(GameBase.m_g, strings[i], x, y, 17);
            y += Text.GetHeight() + Text.GetLineSpacing();
        }
    }
}
