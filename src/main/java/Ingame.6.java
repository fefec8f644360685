import javax.microedition.lcdui.Graphics;

public final class Ingame extends MergeDest {
    // PAINT
    static boolean              m_showState             = false;      // show current state
    // ===================================================================================================================
    // FIELDS
    // -------------------------------------------------------------------------------------------------------------------
    // layer paint flags
    static int                  mBackgroundPaintFlags   = 0;
    static int                  mBottomPaintFlags       = 0;
    static int                  mMiddlePaintFlags       = 0;
    static int                  mPanelPaintFlags        = 0;
    static int                  mOverlayPaintFlags      = 0;
    // layer repaint flags
    static int                  mBackgroundRepaintFlags = 0;
    static int                  mBottomRepaintFlags     = 0;
    static int                  mMiddleRepaintFlags     = 0;
    static int                  mPanelRepaintFlags      = 0;
    static int                  mOverlayRepaintFlags    = 0;
    // general use
    static int                  m_panelFillColor        = 0;
    static String[]             m_panelText             = null;
    static int                  m_textScrollX           = 0, m_textScrollY = 0;
    static int                  m_introScroll           = 0;        // y position of intro screen
    // ===================================================================================================================
    // FIELDS
    // -------------------------------------------------------------------------------------------------------------------
    private static int          m_step;
    static int                  m_subState;
    /** for rendering layer [Panel] */
    private static Square[][]   m_superCatchPhraseSquares;
    private static int          m_slotTurn;
    // animations
    private static Animation    m_buzzerAnim            = new Animation();
    private static Animation    m_buzzer2Anim           = new Animation();
    private static Animation    m_lightsAnim            = new Animation();
    private static Animation    m_animIntro;
    private static Animation    m_animStroke;
    private static Animation    m_animLoser;
    private static int          m_splashY;
    // for rendering layer [Overlay]
    private static boolean      m_inCashCountdown       = false;
    private static int[]        m_fallingCoins          = null;
    private static Graphics     m_g;
    static int[]                m_score;
    static boolean              m_quickPlay;
    private static int          m_totalCPs;
    private static int          m_totalCPsGuessed;
    private static int          m_totalCPsMissed;
    private static long         m_fastestCP;
    // ===================================================================================================================
    static int                  m_buttonTick            = 0;
    static int                  m_pointsCounterTick     = 0;
    /** light bulbs position */
    static int                  m_lightX, m_lightY;
    static int[]                m_showInputSystemTutorial; // 0 - new game, 1 - attack
    static boolean              m_showInputTutorialNewGame;
    static boolean              m_showInputTutorialAttack;
	static boolean repaintBackgroundAfterEnemyAvatar;
	
	
    static void Paint(Graphics g) {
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
            // A value of -1 asks for one last frame with the counter, after which counting stops.
            if (m_pointsCounterTick == -1) {
                m_pointsCounterTick = 0;
            }
        }
        // Each layer is painted from these local snapshots. Bits that are set in the member flags
        // after this point, as below, take effect on the next frame. Bits cleared in the member
        // flags do not stop this frame's paint.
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
        if (Avatar.IsVisible() && Avatar.IsHost() && (m_subState & 0xFF00) > 0) {
            middleRepaint = (1 << 2);
        }
        // This writes the member flags after the snapshot, so the input box and its background
        // repaint on the next frame.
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
            // This must run after the buzzer check above, so that a visible avatar always
            // suppresses the buzzer repaint.
            bottomRepaint &= ~(1 << 2);
        }
        // PAINT NEEDED LAYERS
        // LAYER: [Background]
        if (backgroundRepaint != 0) {
            // Each one-shot part clears its own bit in the member flags and keeps it in
            // mBackgroundPaintFlags, so Resume can request it again.
            if ((backgroundRepaint & (1 << 0)) != 0) {
                mBackgroundRepaintFlags &= ~(1 << 0);
                m_g.setColor(0);
                m_g.fillRect(0, 0, 128, 149);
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
                // Bit 6 is not cleared here, so the time bar repaints on every frame while it
                // stays set.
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
            // Panel drawing is clipped to x 4..123 and y 4..70. The push must stay paired with
            // PopClip below, even if new branches are added.
            Utils.PushClip(m_g);
            m_g.clipRect(4, 4, 120, 67);
            int c = 0;
            // Bit 11 is not cleared here, so the stroke repaints every frame until the bit is
            // removed elsewhere.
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
                    c = m_panelFillColor;
                    FillScreen(c);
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
                // Row 70 is the last row inside the panel clip, so this line blacks out any square
                // pixels that spill onto it.
                m_g.fillRect(0, 70, 128, 1);
            }
            // ================== SCROLLING TEXT ===================
            if ((panelRepaint & (1 << 10)) != 0) {
                Text.SetFont(2);
                final int txtHeight = Text.GetHeight() + Text.GetLineSpacing();
                // This centres the text block in the 67-pixel-high panel. For example, with 3
                // lines of 12 pixels the result is y = 4 + (67 - 36) / 2 = 19, plus the scroll
                // offset. The value 64 is the horizontal centre.
                DrawTextOnScreenPanel(64 + m_textScrollX, 4 + (67 - m_panelText.length * (txtHeight)) / 2 + m_textScrollY, m_panelText);
            }
            Utils.PopClip(m_g);
        }
        // The debrief is painted after the panel and before the border, so the border stays on top
        // of it.
        if ((overlayRepaint & (1 << 6)) != 0) {
            // round debrief
            PaintRoundDebrief();
        }
        // The border is painted after the clip is popped and after the debrief, because it lies
        // outside the panel clip.
        if ((panelRepaint & (1 << 0)) != 0) {
            mPanelRepaintFlags &= ~(1 << 0);
            PaintScreenBorder();
        }
        // paint AVATARS
        if (Avatar.IsHost()) {
        	// The flag is set whenever the non-host avatar was painted. The first host frame after
        	// that calls SetBottomFlags(2) once.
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
                    // The bottom band mirrors the top one against the 149-pixel play height. For
                    // example, with m_splashY 40 the bands are 0..40 and 109..149.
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
            PaintPointsCounter();
        }
        if ((overlayRepaint & (1 << 1)) != 0 && m_splashY != -1) {
            // don't paint softkeys over the splash
        } else {
            if ((bottomRepaint & (1 << 5)) != 0) {
                int softkeysResId;
                // 2052 is the attack step. In the other steps the softkey choice depends on
                // whether the answer is empty. While m_buttonTick is between 1 and 4, the
                // alternate id of each pair is used.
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
     * Copying every paint mask into the repaint masks forces a full redraw of all layers. Any
     * exception from painting is swallowed, including when m_g is still null before the first
     * Paint.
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
        final int i = Game.GetDifficultyLevel();
        int temp = m_subState & 0xFF00;
        final int subState;
        switch (temp) {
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
            // 1031 is a value that LoadGameState refuses, so a save taken in phase 1536 loads as
            // no game.
            subState = 1031;
            break;
        default:
            // do not save this state
            return;
        }
        // The narrowing casts keep only the low 16 bits, or the low 8 bits for the slot turn.
        // Counts above 32767 come back changed on load.
        Game.m_savedSubStates[i] = (short) subState;
        Game.m_savedSlotTurns[i] = (byte) m_slotTurn;
        Game.m_savedPCScores[i] = (m_score[0]);
        Game.m_savedNPCScores[i] = (m_score[1]);
        Game.m_savedTotalCPs[i] = (short) m_totalCPs;
        Game.m_savedTotalCPsGuessed[i] = (short) m_totalCPsGuessed;
        Game.m_savedTotalCPsMissed[i] = (short) m_totalCPsMissed;
        Game.m_savedFastestCPs[i] = (m_fastestCP);
        Game.m_savedPhraseNum[i] = (Phrases.m_phraseNum);
    }
    /**
     * This returns false, with no field changed, when the slot holds -1 or 1031.
     */
    private static boolean LoadGameState(int i) {
        final short s;
        if ((s = Game.m_savedSubStates[i]) == -1 || s == 1031) {
            return false;
        }
        m_slotTurn = (Game.m_savedSlotTurns[i]);
        m_score[0] = (Game.m_savedPCScores[i]);
        m_score[1] = (Game.m_savedNPCScores[i]);
        m_totalCPs = (Game.m_savedTotalCPs[i]);
        m_totalCPsGuessed = (Game.m_savedTotalCPsGuessed[i]);
        m_totalCPsMissed = (Game.m_savedTotalCPsMissed[i]);
        m_fastestCP = Game.m_savedFastestCPs[i];
        Phrases.m_phraseNum = (Game.m_savedPhraseNum[i]);
        // The state is switched last, so that it sees the restored scores, counts and phase
        // number.
        SwitchState(s);
        return true;
    }
}
