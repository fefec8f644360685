/*
 * Runs the game's screen flow as a static state machine. updateState receives a state number and a
 * phase and calls one handler per state: phase 0 loads images, text and fonts, phase 1 draws the
 * frame and reads keys, touch and event flags, and phase 2, where a handler uses it, releases what
 * phase 0 loaded. Handlers move the flow on with Screen2.setState, often to state 14, which paints
 * LoadingScreen until its steps finish and then jumps to LoadingScreen.phase. The handlers share
 * static fields: the selected level and slot, the player name, flags that carry a choice from one
 * screen to the next, and five-entry per-slot score tables. startGame clears those tables, reads
 * the eight save slots and enters state 0, while writeAllSlots and resetProgress write them back.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Every field and method here is static, so all screens read and change one shared copy of this
 * state.
 */
public final class GameStateManager extends Screen {

    // horodatages
    public static long lastFrameTime;
    /**
     * Stamped when the splash or play state starts its music, and again when a resume restarts it;
     * processInput compares idleLimitTime against it.
     */
    public static long lastActionTime;

    // état d'animation
    public static int stepCount;         // compteur d'avance d'images
    /**
     * 0 when no slide runs, 1 while moving back a slot, -1 while moving forward; slot keys are
     * ignored until it returns to 0.
     */
    private static int slideDirection;    // animation de glissement
    /**
     * Horizontal position passed to ButtonBar.drawButton; 180 is the centre of the 360-pixel-wide
     * screen.
     */
    private static int slideX;            // abscisse du glissement
    /**
     * False during the first half of a slide, before selectedSlot changes; true during the second
     * half.
     */
    private static boolean halfTurnDone;  // demi-tour terminé
    /**
     * Frame index within the current half of a slide; a half ends once this passes 10.
     */
    private static int animFrame;         // image de l'animation

    // drapeaux génériques
    public static boolean nameEntryDone;
    /**
     * Set when the message pages of state 21 start; the credits screen reads and clears it to
     * choose state 22 over state 8.
     */
    public static boolean pendingNewGame;
    /**
     * Set when the credits return to state 8, so that state's phase 0 leaves the music and the
     * action timer alone; cleared on the next phase-1 frame of state 8 or on splash entry.
     */
    private static boolean exitPending;
    /**
     * Alternates the back-key destination on the level list while the player name is still the
     * default.
     */
    public static boolean introShown;

    // interface utilisateur et bandeau
    private static int nameBoxWidth;
    /**
     * Animation drawn in place of the pinned level's name on the level list; once it reports
     * finished, pinnedLevel is cleared.
     */
    private static TextLayer selectorMenu = new TextLayer();
    /**
     * Added to text ids 89 and 131072 for the briefing title and body, and restored as the menu
     * cursor when the briefing is left.
     */
    public static int menuChoice;       // sélection du menu
    /**
     * Text id of the current message page in states 21 and 22; both start it at 4128876.
     */
    public static int stringCursor;     // identifiant du texte affiché

    // profil joueur
    public static String currentPlayerName = "PLAYER";
    /**
     * Taken from ProfileLoader when state 16 is entered.
     */
    public static String gameCode;
    /**
     * Filled in state 0 and substituted for X.X.X in the credits text, so the credits rely on
     * state 0 having run first.
     */
    public static String versionString;

    // tampons de texte
    private static String[] wrappedLines;
    /**
     * Cached wrapped briefing body; nulled on entry and rebuilt once on the next frame.
     */
    private static String[] bodyLines;
    /**
     * Cached wrapped hint for a slot with no button; nulled at every slot change so it is rebuilt
     * for the new slot.
     */
    private static String[] wrappedHint;

    // titre de l'écran de défilement
    private static String titleText;

    // décalage du défilement
    private static int scrollOffset;

    // progression
    public static int highestLevel;
    /**
     * Level preselected when the level list opens. allSlotsLoaded sets it to highestLevel capped
     * at 4, and confirming a row stores that row here.
     */
    private static int startLevel;
    /**
     * Row highlighted on the level list, from 0 to 4.
     */
    public static int selectedLevel;
    /**
     * Level whose row shows selectorMenu, or -1 for none; the cursor is kept below this row.
     */
    public static int pinnedLevel = -1;

    // emplacements
    private static int selectedSlot;     // emplacement sélectionné
    /**
     * Number of completed slots; slots below it show a button on the slot screen and a level
     * picture on the level list.
     */
    private static int completedCount;   // nombre d'emplacements terminés

    // visionneuse de catchphrase
    private static int viewerIndex;    // index de la page courante
    /**
     * Text id looked up from Catalog for viewerIndex, refreshed whenever the index changes.
     */
    private static int viewerTextId;   // texte du catchphrase courant

    // tables de score par emplacement
    public static short[] roundStates = new short[5];
    /**
     * These ten tables, from roundStates down, hold one entry per slot, 0 to 4, and resetRoundData
     * clears them together.
     */
    public static byte[] roundFlags = new byte[5];
    public static int[] roundBonus = new int[5];
    public static int[] roundHits = new int[5];
    public static short[] roundPenalty = new short[5];
    public static short[] roundCombo = new short[5];
    public static short[] roundMode = new short[5];
    public static long[] roundDurations = new long[5];
    public static int[] roundPoints = new int[5];
    /**
     * Read by the level list to show the selected level's best score.
     */
    public static int[] roundHighScores = new int[5];

    // horodatage de référence d'inactivité
    public static long idleLimitTime;

    // contrôle d'animation
    public static boolean transitionPending = false;
    /**
     * Counts frames spent on the resume screen while transitionPending is set; reset to 0 once it
     * passes 15.
     */
    public static int transitionTicks = 0;

    // drapeau de rafraîchissement global
    public static boolean needsRedraw;

    public GameStateManager() {
    }

    /**
     * Clears all five round entries before the save slots are read, so anything the reads leave
     * untouched keeps the reset values, then starts the flow at state 0.
     */
    public static void startGame() {
        resetRoundData(-1);
        allSlotsLoaded();
        Screen2.setState(0);
    }

    /**
     * Runs once a resumed game has shown the blank screen long enough. For the splash and play
     * states it restarts the intro when idleLimitTime is less than 31000 ms after lastActionTime.
     * State 16 with the menu closed then sends command 3 and stops; otherwise menu mode 3 or 9
     * moves the menu cursor to 0 or 1.
     */
    private static void processInput(int state) {
        int target;

        if ((state == 6 || state == 8)
                && idleLimitTime - lastActionTime < 31000) {
            IntroScreen.restart();
            lastActionTime = System.currentTimeMillis();
        }

        if (!MenuScreen.isActive() && state == 16) {
            MenuScreen.handleCommand(3);
            return;
        }

        // Any other mode leaves the cursor where it is.
        switch (MenuScreen.mode) {
            case 3:
                target = 0;
                break;
            case 9:
                target = 1;
                break;
            default:
                return;
        }
        MenuScreen.setCursor(target);
    }

    /**
     * Called with the current state and a phase, where phase 1 is the per-frame pass. While
     * MainCanvas.resumed is set it paints only a black screen and returns before any state handler
     * runs.
     */
    public static void updateState(int state, int tickCount) {
        if (MainCanvas.resumed) {
            Hash.fillScreen(MainCanvas.graphics, 0);
            MainCanvas.graphics.setColor(16777215);
            // The check is > 15, so the resume screen lasts 16 frames. processInput then reads
            // Screen2.getState() before resumed is cleared, acting on the state that was in place
            // during the resume.
            if (transitionPending) {
                transitionTicks++;
                if (transitionTicks > 15) {
                    processInput(Screen2.getState());
                    MainCanvas.resumed = false;
                    GameScreen.onInterrupt();
                    KeyState.clearKeys();
                    transitionTicks = 0;
                }
            }
            return;
        }

        // When FlagTable.isNotSupported() the whole frame is skipped, including the menu bar and
        // PlayTicker.
        if (tickCount == 1) {
            if (FlagTable.isNotSupported()) return;
            ++stepCount;
        } else {
            // A non-1 phase restarts the frame count and stamps the time; the credits use that
            // stamp to delay scrolling by one second.
            stepCount = 0;
            lastFrameTime = MainCanvas.nowMillis;
        }
        switch (state) {
            case 0:
                runLoadingScreen(tickCount);
                break;
            case 1:
                runPrologue(tickCount);
                break;
            case 2:
                runEpilogue(tickCount);
                break;
            case 5:
                runGameStart(tickCount);
                break;
            case 6:
                runSplashScreen(tickCount);
                break;
            case 7:
                runLevelSelect(tickCount);
                break;
            case 8:
                runPlay(tickCount);
                break;
            case 11:
                runCreditsScroll(tickCount);
                break;
            case 13:
                runOptionsMenu(tickCount);
                break;
            case 14:
                runDialog(tickCount);
                break;
            case 15:
                runProfileScreen(tickCount);
                break;
            case 16:
                runSettings(tickCount);
                break;
            case 17:
                runQuitSequence(tickCount);
                break;
            case 18:
                runBriefing(tickCount);
                break;
            case 19:
                runHighScores(tickCount);
                break;
            case 20:
                runCatchphraseViewer(tickCount);
                break;
            case 21:
                runPlayerNameEntry(tickCount);
                break;
            case 22:
                runGameOver(tickCount);
                break;
            case 23:
                break;

            default:
                new StringBuffer().append("Unknown game state: ").append(state).toString();
        }


        // Redessin de la barre de menu en fin de tick (tickCount == 1)
        if (tickCount == 1) {
            // Painted after the state handler so the menu bar sits on top of that frame's drawing.
            MenuScreen.update();
            MenuScreen.paint(MainCanvas.graphics);
        }
        // Unlike the menu bar, PlayTicker runs on every phase of state 8, not only phase 1.
        if (state == 8) {
            PlayTicker.tick();
        }
    }

    /**
     * Clears the screen and moves straight to state 1 on its first frame; the version string
     * stored here appears later in the credits.
     */
    private static void runLoadingScreen(int tickCount) {
        if (tickCount == 1) {
            Hash.fillScreen(MainCanvas.graphics, 0);
            ByteStream.reset();
            Screen2.setState(1);
            versionString = Hash.getVersion();
        }
    }


    private static void runPrologue(int tickCount) {
        if (tickCount == 1) {
            LoadingScreen2.drawSplash();
        }
    }


    private static void runEpilogue(int tickCount) {
        if (tickCount == 1) {
            LoadingScreen2.drawIntro();
        }
    }


    /**
     * Closes the menu bar, enables the intro, resets input and hands over to the splash state 6.
     */
    private static void runGameStart(int tickCount) {
        if (tickCount == 1) {
            Hash.fillScreen(MainCanvas.graphics, 0);
            MenuScreen.active = false;
            IntroScreen.setEnabled(true);
            Screen2.setState(6);
            Config.resetInput();
        }
    }


    /**
     * Loads three layers on entry and draws them back to front each frame. Event 15 leaves through
     * state 14, and on exit the layers are dropped so they can be garbage collected.
     */
    private static void runSplashScreen(int tickCount) {
        if (tickCount == 0) {
            Resources.splashBack = ImageLoader.load(458753, -1);
            Resources.splashMiddle = ImageLoader.load(458754, -1);
            Resources.splashFront = ImageLoader.load(458755, -1);

            IntroScreen.play(0, false);
            lastActionTime = System.currentTimeMillis();
            exitPending = false;
        } else if (tickCount == 1) {
            // A failed draw is printed and skipped, so the blinking text and the event check still
            // run in that frame.
            try {
                Resources.splashBack.draw(MainCanvas.graphics, 0, 0, 0, 0);
                Resources.splashMiddle.draw(MainCanvas.graphics, 0, 0, 0, 0);
                Resources.splashFront.draw(MainCanvas.graphics, 0, 0, 0, 0);
            } catch (Exception e) {
                System.out.println("@@@@@" + "  ==   " + e);
            }
            // texte clignotant
            if ((MainCanvas.errorCount >> 2 & 1) == 0) {
                Font.setSize(1);
                Font.drawString(MainCanvas.graphics, Font.getText(54), 180, 524, 17);
            }
            // Event 15 is consumed by resetting both fields and clearing it in Config before the
            // loading dialog takes over.
            if (Config.eventCode == 15 && Config.eventReady) {
                Config.eventCode = -1;
                Config.eventReady = false;
                IntroScreen.stop();
                LoadingScreen.startLoading(8, 6, 4, true, false);
                Screen2.setState(14);
                Config.clearEvent(15);
            }
        } else if (tickCount == 2) {
            Resources.splashBack = null;
            Resources.splashMiddle = null;
            Resources.splashFront = null;
        }
    }

    /**
     * State 14 paints LoadingScreen each frame and, once runStep reports true, switches to the
     * state held in LoadingScreen.phase. Callers call startLoading just before entering 14.
     */
    private static void runDialog(int tickCount) {
        try {
            switch (tickCount) {
                case 0:
                    return;
                case 1:
                    LoadingScreen.paint(MainCanvas.graphics);
                    if (LoadingScreen.runStep()) {
                        Screen2.setState(LoadingScreen.phase);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Phase 0 marks the menu items dirty so phase 1 repaints the background and frames. When
     * exitPending shows the credits led here, it leaves the music and the action timer as they
     * were.
     */
    private static void runPlay(int tickCount) {
        if (tickCount == 0) {
            MenuScreen.itemsDirty = true;
            if (!exitPending) {
                IntroScreen.play(0, false);
                lastActionTime = System.currentTimeMillis();
            }
        }
        if (tickCount == 1) {
            // exitPending has done its job on entry and is cleared on the first drawn frame.
            exitPending = false;
            if (MenuScreen.itemsDirty) {
                Resources.background.draw(MainCanvas.graphics, 0, 0, 0, 0);
                Resources.frame.draw(MainCanvas.graphics, 0, 0, 0, 0);
            }
            if (!MenuScreen.isActive()) {
                MenuScreen.handleCommand(2);
            }
            // The flag is read again after handleCommand, so the bottom frame follows the value
            // the command left rather than the first test's result.
            if (MenuScreen.itemsDirty) {
                // Placed at 640 minus the height of frame 3, so it rests on the bottom edge of the
                // 640-pixel screen.
                Resources.frame.draw(MainCanvas.graphics, 1, 0, 640 - Resources.frame.getFrameHeight(3), 0);
            }
        }
        if (tickCount == 2) {
            IntroScreen.stop();
        }
    }

    /**
     * State 15 handles name entry. Phase 0 sizes the name box, loads the current name into
     * NameInput and erases it if it is still the default. Phase 1 draws the panel and the box,
     * then saves and leaves on confirm, or leaves without saving on back.
     */
    private static void runProfileScreen(int tickCount) {
        if (tickCount == 0) {
            Font.setSize(1);
            // Seven W glyphs are taken as the widest name, plus 2 pixels of border.
            nameBoxWidth = Font.stringWidth("WWWWWWW") + 2;
            NameInput.setText(currentPlayerName, 6);
            NameInput.locked = false;
            NameInput.setHint("");
            wrappedLines = Font.wrap(
                    "" + Font.getText(4128820)
                            + "\n\n" + Font.getText(4128821), 360);
            // Input is disabled while the default is erased; only a confirmed name turns it back
            // on.
            if (NameInput.getText().equals("PLAYER")) {
                // efface le nom par défaut caractère par caractère
                NameInput.enabled = false;
                // Each pass moves the cursor left and deletes one character, and does nothing once
                // the cursor is at 0 or input is locked. Seven passes cover the six letters of the
                // default if the cursor starts at its end.
                for (int i = 0; i < 7; i++) {
                    if (!(NameInput.cursor > 0) || NameInput.locked) {
                        continue;
                    }
                    NameInput.cursor--;
                    if (!NameInput.locked) {
                        NameInput.deleteChar();
                    }
                }
            }
        } else if (tickCount == 1) {
            Graphics gc = MainCanvas.graphics;
            Resources.background.draw(gc, 0, 0, 0, 0);
            Resources.frame.draw(gc, 0, 0, 0, 0);
            // The panel runs from y 60 to 291, 231 pixels high, and the two separators below mark
            // its edges.
            HudLayout.fillClipped(MainCanvas.graphics, -2147483648, 0, 60, 360, 231);
            HudLayout.drawSeparator(gc, 0, 360, 60);
            HudLayout.drawSeparator(gc, 0, 360, 291);
            Font.setSize(1);
            Font.setColor(0);
            Font.drawLines(gc, wrappedLines, 180, 84, 17);
            Font.setColor(2);
            Font.drawText(gc, 4128768, 180, 217, 17);
            // cadre de la zone de saisie du nom
            int boxX = 360 - nameBoxWidth >> 1;
            gc.setColor(8289918);
            // Side bars plus 3-pixel top and bottom strips surround a 38-pixel-high area starting
            // at y 250, leaving an inner opening for the name.
            gc.fillRect(0, 250, boxX, 38);
            gc.fillRect(360 - boxX, 250, boxX, 38);
            gc.fillRect(boxX, 250, 360 - boxX * 2, 3);
            gc.fillRect(boxX, 285, 360 - boxX * 2, 3);
            // Lines in two colours then outline the outer and inner edges of that opening.
            gc.setColor(12763842);
            gc.drawLine(0, 250, 360, 250);
            gc.drawLine(boxX, 285, 360 - boxX, 285);
            gc.drawLine(360 - boxX, 285, 360 - boxX, 253);
            gc.setColor(6447714);
            gc.drawLine(0, 288, 360, 288);
            gc.drawLine(boxX, 253, 360 - boxX, 253);
            gc.drawLine(boxX, 253, boxX, 285);
            NameInput.paint(gc, boxX + 1, 262);
            if (Config.backPressed) {
                Config.backPressed = false;
                LoadingScreen.startLoading(8, 15, 2, true, true);
                Screen2.setState(14);
                Config.releaseKeys();
            }
            // Confirm or select stores the name and writes save slot 2. With a game in progress it
            // returns through state 14; otherwise it opens the level list, state 19, and resets
            // introShown.
            if (NameInput.isConfirmed() || Config.selectPressed) {
                Config.selectPressed = false;
                NameInput.enabled = true;
                currentPlayerName = NameInput.getText();
                SaveData.write(2);
                int next = 19;
                if (GameScreen.inProgress) {
                    LoadingScreen.startLoading(16, 15, 14, true, true);
                    next = 14;
                } else {
                    introShown = false;
                }
                Screen2.setState(next);
                Config.releaseKeys();
            }
            Resources.frame.draw(MainCanvas.graphics, 1, 0, 640 - Resources.frame.getFrameHeight(3), 0);
            if (NameInput.cursor == 0 && NameInput.enabled) {
                HudLayout.drawEdgeBars(MainCanvas.graphics, 41, -1, -1, -1);
            } else {
                HudLayout.drawEdgeBars(MainCanvas.graphics, 41, 43, -1, -1);
            }
            // needsRedraw is shared with the level list, which sets it on entry and clears it
            // after its first frame.
            if (!needsRedraw) {
                Config.registerKeypad();
            }
        }
        // This sits outside the phase checks, so the keypad is drawn on every phase, including
        // entry and exit.
        Config.drawKeypad(MainCanvas.graphics, 3, 250);
    }

    /**
     * State 19 is the five-row level list. Rows up to highestLevel show a name, and the selected
     * row expands to show its round label, high score and level picture; rows beyond highestLevel
     * show a single icon.
     */
    private static void runHighScores(int tickCount) {
        if (tickCount == 0) {
            ProfileLoader.load(startLevel);
            Font.setSize(1);
            needsRedraw = true;
            // Starts on the saved startLevel, moving one row back if that row is pinned, since the
            // pinned row cannot hold the cursor.
            if ((selectedLevel = startLevel) == pinnedLevel) {
                --selectedLevel;
            }
            selectorMenu.start(0);
            Resources.levelIcons = ImageLoader.load(262176, -1);
        } else if (tickCount == 1) {
            Graphics gc = MainCanvas.graphics;
            Resources.background.draw(gc, 0, 0, 0, 0);
            Resources.frame.draw(gc, 0, 0, 0, 0);
            HudLayout.fillClipped(MainCanvas.graphics, -1610612736, 0, 62, 360, 82);
            HudLayout.drawSeparator(gc, 0, 360, 62);
            HudLayout.drawSeparator(gc, 0, 360, 144);
            Font.setSize(3);
            Font.setColor(0);
            Font.drawString(gc, Font.getText(55), 180, 103, 3);
            // Rows start at y 184. A selected row takes 80 pixels, the others 45, and each is
            // followed by a 10-pixel gap; with row 0 selected, the rows begin at 184, 274, 329,
            // 384 and 439.
            int rowY = 184;
            Font.setSize(1);
            Font.setColor(0);
            for (int level = 0; level < 5; ++level) {
                int rowH;
                if (level == selectedLevel) {
                    // The selected row's marker alternates between frames 7 and 8, changing every
                    // two frames of stepCount.
                    Resources.rowMarkers.draw(gc, 7 + (stepCount >> 1 & 1), 26, rowY, 0);
                    gc.setColor(2621634);
                    rowH = 80;
                } else {
                    Resources.rowMarkers.draw(gc, 0, 26, rowY, 0);
                    gc.setColor(6381921);
                    rowH = 45;
                }
                // The fill is rowH - 7 pixels high (73 or 38), while the touch area is 72 or 37
                // high and carries the level index as its id.
                gc.fillRect(31, rowY + 5, 297, rowH - 10 + 3);
                Config.addTouchArea(31, rowY + 5, 297, level == selectedLevel ? 72 : 37, level);
                int valY = rowY + 22;
                Config.nextTouchArea();
                // Rows beyond highestLevel show only icon frame 15.
                if (level <= highestLevel) {
                    if (level == pinnedLevel) {
                        selectorMenu.draw(gc, Resources.icons, 180, valY, 0);
                        selectorMenu.update(Resources.icons, true);
                    } else {
                        Font.drawString(gc, Font.getText(79 + level), 35, valY, 6);
                        if (level == selectedLevel) {
                            Font.drawString(gc, getRoundLabel(level), 35, valY + Font.getHeight() + 3, 6);
                            Font.setColor(3);
                            Font.drawString(gc, "HIGHSCORE", 35, valY + (Font.getHeight() + 3) * 2, 6);
                            Font.drawString(gc, new StringBuffer().append(Font.getText(87)).append(roundHighScores[level]).toString(), 230, valY + (Font.getHeight() + 3) * 2, 10);
                            Font.setColor(0);
                            gc.setColor(65535);
                            gc.drawRect(248, valY - Font.getHeight() - 2, 76, 64);
                            gc.setColor(0);
                            gc.fillRect(249, valY - Font.getHeight() - 1, 75, 63);
                            // The picture appears only when more than level slots are completed;
                            // otherwise the box shows NONE.
                            if (completedCount > level) {
                                Resources.levelIcons.drawFrame(level, 270, valY - 7 + 6, 0);
                            } else {
                                Font.drawString(gc, "NONE", 283, valY + 8 + 6, 3);
                            }
                        }
                    }
                } else {
                    Resources.icons.draw(gc, 15, 180, valY, 0);
                }
                rowY += rowH + 10;
            }
            // When the pinned row's animation finishes, the pin is dropped, so that row becomes a
            // normal entry the cursor can reach.
            if (selectorMenu.isFinished()) {
                pinnedLevel = -1;
            }
            Resources.frame.draw(gc, 1, 0, 640 - Resources.frame.getFrameHeight(3), 0);
            // Confirm stores the highlighted row as startLevel, so the list reopens there, and
            // leaves through state 14.
            if (KeyState.isPressed(394240) || Config.selectPressed) {
                Config.selectPressed = false;
                Config.clearTouchAreas();
                startLevel = selectedLevel;
                LoadingScreen.startLoadingFull(16, 19, 14, true, true, true, true);
                Screen2.setState(14);
            } else if (Config.backPressed) {
                Config.backPressed = false;
                Config.clearTouchAreas();
                // With a custom name, back always takes the first branch. With the default name
                // and introShown false, it sets introShown and calls startLoading with 19 instead
                // of 15, so the next back takes the first branch and clears the flag.
                if (introShown || currentPlayerName.compareTo("PLAYER") != 0) {
                    introShown = false;
                    LoadingScreen.startLoading(8, 15, 2, true, true);
                    Screen2.setState(14);
                } else {
                    LoadingScreen.startLoading(8, 19, 2, true, true);
                    Screen2.setState(14);
                    introShown = true;
                }
            } else {
                // Key mask 130 moves the cursor back; at row 0 it plays effect 1 instead.
                if (KeyState.isPressed(130)) {
                    if (selectedLevel > 0) {
                        --selectedLevel;
                    } else {
                        IntroScreen.playEffect(1);
                    }
                } else if (KeyState.isPressed(8196)) {
                    // Moving forward needs a row below 4 and below highestLevel, and with a pin
                    // the cursor must stay at least two rows before it: with pinnedLevel 3, row 2
                    // cannot advance.
                    if (selectedLevel < 4
                            && selectedLevel < highestLevel
                            && (pinnedLevel == -1 || selectedLevel < pinnedLevel - 1)) {
                        ++selectedLevel;
                    } else {
                        IntroScreen.playEffect(1);
                    }
                }
            }
            HudLayout.drawEdgeBars(MainCanvas.graphics, 41, -1, -1, -1);
            // Soft keys are registered on the first drawn frame only.
            if (needsRedraw) {
                Config.registerSoftKeys();
                needsRedraw = false;
            }
        } else if (tickCount == 2) {
            // Exit drops the level pictures and asks for garbage collection.
            Config.clearTouchAreas();
            Resources.levelIcons = null;
            System.gc();
        }
    }

    /**
     * State 7 is a carousel of five slots. Completed slots show a ButtonBar button at slideX, and
     * the others show a hint naming the level. Some moves slide in two animated halves and the
     * rest jump at once, both wrapping between 0 and 4.
     */
    private static void runLevelSelect(int tickCount) {
        switch (tickCount) {
            case 0:
                if (Resources.background == null) {
                    Resources.background = ImageLoader.load(262148, -1);
                }
                selectedSlot = 0;
                ButtonBar.setState(selectedSlot + 1);
                wrappedHint = null;
                slideX = 180;
                slideDirection = 0;
                halfTurnDone = false;
                animFrame = 0;
                IntroScreen.play(8, true);
                return;
            case 1: {
                Config.updateSwipe();
                Config.updateTouch();
                if (Config.backPressed) {
                    Config.backPressed = false;
                    Screen2.goBack();
                    LoadingScreen.startLoading(8, 7, 2, true, true);
                    Screen2.setState(14);
                } else if (KeyState.isPressed(650) && slideDirection == 0) {
                    // A backward move slides when selectedSlot is at most completedCount, except
                    // from slot 0 with nothing completed. With completedCount 2, slots 1 and 2
                    // slide back, slots 3 and 4 jump, and slot 0 slides round to 4.
                    if (selectedSlot <= completedCount && (selectedSlot != 0 || completedCount != 0)) {
                        slideDirection = 1;
                        halfTurnDone = false;
                        animFrame = 0;
                        ButtonBar.animation.start(selectedSlot <= 1 ? 1 : 0);
                    } else {
                        if (--selectedSlot < 0) {
                            selectedSlot = 4;
                        }
                        wrappedHint = null;
                        ButtonBar.setState(selectedSlot + 1);
                    }
                } else if (KeyState.isPressed(10260) && slideDirection == 0) {
                    // A forward move jumps when selectedSlot is at least completedCount and slides
                    // otherwise. With completedCount 2, slots 0 and 1 slide forward, while 2, 3
                    // and 4 jump, and 4 wraps to 0.
                    if (selectedSlot > completedCount - 1) {
                        if (++selectedSlot >= 5) {
                            selectedSlot = 0;
                        }
                        wrappedHint = null;
                        ButtonBar.setState(selectedSlot + 1);
                    } else {
                        slideDirection = -1;
                        halfTurnDone = false;
                        animFrame = 0;
                        ButtonBar.animation.start(selectedSlot <= 1 ? 1 : 0);
                    }
                }
                // rotation en deux moitiés : sortie de l'emplacement courant puis entrée du suivant
                if (slideDirection != 0) {
                    // For direction 1, the first half starts from 180 and the second from -180.
                    // Those are 360 apart, the range given to ease, so a full ease moves the
                    // button off one side and brings the next one in from the other.
                    if (slideDirection == 1) {
                        if (!halfTurnDone) {
                            slideX = 180 + Hash.ease(animFrame, 10, 0, 360, 1);
                            // The check comes before the increment below, so the first half draws
                            // frames 0 to 11 and switches on 11. animFrame is then reset to 0 and
                            // incremented to 1, so the second half draws frames 1 to 11.
                            if (animFrame > 10) {
                                halfTurnDone = true;
                                // The slot changes at the midpoint, wrapping 0 to 4, and the hint
                                // and button state are reset for the new slot.
                                if (--selectedSlot < 0) {
                                    selectedSlot = 4;
                                }
                                wrappedHint = null;
                                animFrame = 0;
                                ButtonBar.setState(selectedSlot + 1);
                            }
                        } else {
                            slideX = -180 + Hash.ease(animFrame, 10, 0, 360, 2);
                            if (animFrame > 10) {
                                slideDirection = 0;
                            }
                        }
                    } else if (slideDirection == -1) {
                        if (!halfTurnDone) {
                            // Direction -1 mirrors this: the first half moves left from 180 and
                            // the second comes in from 540.
                            slideX = 180 - Hash.ease(animFrame, 10, 0, 360, 1);
                            if (animFrame > 10) {
                                halfTurnDone = true;
                                if (++selectedSlot >= 5) {
                                    selectedSlot = 0;
                                }
                                wrappedHint = null;
                                animFrame = 0;
                                ButtonBar.setState(selectedSlot + 1);
                            }
                        } else {
                            slideX = 540 - Hash.ease(animFrame, 10, 0, 360, 2);
                            if (animFrame > 10) {
                                slideDirection = 0;
                            }
                        }
                    }
                    ++animFrame;
                }
                // Drawing follows the slide step, so every frame repaints the whole carousel at
                // the new slideX.
                Resources.background.draw(MainCanvas.graphics, 0, 0, 0, 0);
                Font.setSize(2);
                Font.drawString(MainCanvas.graphics, Font.getText(11), 180, 65, 3);
                int ty = 65 + Font.getHeight();
                Font.setSize(1);
                Font.setColor(0);
                // The counter shows 1 to 5; ty grows by the size-1 line height inside the call,
                // and icons 4 and 5 flank the counter 15 pixels above that line.
                Font.drawString(MainCanvas.graphics, "" + (selectedSlot + 1) + "/" + 5, 180, ty += Font.getHeight(), 3);
                Resources.icons.draw(MainCanvas.graphics, 4, 130, ty - 15, 0);
                Resources.icons.draw(MainCanvas.graphics, 5, 210, ty - 15, 0);
                if (selectedSlot < completedCount) {
                    ButtonBar.drawButton(slideX, 312);
                } else {
                    if (wrappedHint == null) {
                        // The hint replaces XXX in text 57 with the slot's level name, text 79
                        // plus the slot, the same ids the level list uses. It is wrapped to 340
                        // pixels once per slot.
                        wrappedHint = Font.wrap(Font.replace(Font.getText(57), "XXX", Font.getText(79 + selectedSlot)), 340);
                    }
                    Font.drawLines(MainCanvas.graphics, wrappedHint, 180, 240, 3);
                }
                Font.drawString(MainCanvas.graphics, ButtonBar.getLabel(), 180, 480, 17);
                Resources.frame.draw(MainCanvas.graphics, 0, 0, 0, 0);
                Resources.frame.draw(MainCanvas.graphics, 1, 0, 640 - Resources.frame.getFrameHeight(3), 0);
                HudLayout.drawEdgeBars(MainCanvas.graphics, 41, -1, -1, -1);
                Config.registerSoftKeys();
                return;
            }
            case 2:
                // Exit releases the button animation before stopAll.
                ButtonBar.animation = null;
                IntroScreen.stopAll();
        }
    }

    /**
     * State 16 resets the game on entry and sets the key filter mask to 1023. While the menu bar
     * is closed, each frame updates the header labels and runs and renders one GameScreen frame.
     */
    private static void runSettings(int tickCount) {
        switch (tickCount) {
            case 0:
                gameCode = ProfileLoader.getCode();
                BuzzerTimer.resetIndex();
                GameScreen.resetGame();
                KeyFilter.setMask(1023);
                return;

            case 1:
                if (!MenuScreen.isActive()) {
                    // The header gets text 5 as its second label and an empty first label.
                    updateHeaderText(-1, 5);
                    GameScreen.updateFrame();
                    GameScreen.render(MainCanvas.graphics);
                }
        }
    }

    /**
     * State 21 shows message pages with text ids 4128876 to 4128879, one at a time, over a
     * background. Key mask 140292 advances a page, and after the last page the flow leaves through
     * state 14. Entry also sets pendingNewGame, which the credits read later.
     */
    private static void runPlayerNameEntry(int tickCount) {
        System.out.println("fffffffffffff");
        if (tickCount == 0) {
            pendingNewGame = true;
            Resources.messageImage = ImageLoader.load(131072, -1);
            Resources.background = ImageLoader.load(262148, -1);
            Resources.altFrame = ImageLoader.load(262155, -1);
            stringCursor = 4128876;

            IntroScreen.stopAll();
            IntroScreen.playEffect(2);
            return;
        } else if (tickCount == 1) {
            Resources.background.draw(MainCanvas.graphics, 0, 0, 0, 0);
            Resources.altFrame.draw(MainCanvas.graphics, 0, 0, 0, 0);
            Resources.altFrame.draw(MainCanvas.graphics, 1, 0, 640 - Resources.altFrame.getFrameHeight(3), 0);
            GameScreen.drawSideSlide();
            // On the last page the key sets nameEntryDone instead of advancing, and that flag is
            // checked below in the same frame.
            if (KeyState.isPressed(140292)) {
                if (stringCursor == 4128879) {
                    nameEntryDone = true;
                } else {
                    stringCursor++;
                }
            }
            // The page text is rebuilt every frame, with PCNAME replaced by
            // GameScreen.buildTag(0).
            TimedMessage.showMessage(Resources.messageImage, Font.replace(Font.getText(stringCursor), "PCNAME", GameScreen.buildTag(0)), 61);
            KeyFilter.setMask(8);
            TimedMessage.paintTarget(MainCanvas.graphics);
            TimedMessage.paintText(MainCanvas.graphics);
            if (nameEntryDone) {
                LoadingScreen.startLoading(11, 16, 5, true, false);
                Screen2.setState(14);
                // Cleared after use, so a later visit starts with it false.
                nameEntryDone = false;
            }
            return;
        }
    }

    /**
     * State 11 scrolls the wrapped credits text upward under a fixed title. The offset starts at
     * 10 and, after one second, grows 3 pixels a frame, or 4 while any key is held. The screen
     * ends once the text has scrolled past or on back.
     */
    private static void runCreditsScroll(int tickCount) {
        if (tickCount == 0) {
            Font.load(269025284, 65);
            String text = Font.replace(Font.getText(4259840), "X.X.X", versionString);
            Font.setSize(1);
            wrappedLines = Font.wrap(text, 220);
            scrollOffset = 10;
            titleText = Font.getText(35);
        } else if (tickCount == 1) {
            Resources.background.draw(MainCanvas.graphics, 0, 0, 0, 0);
            Resources.frame.draw(MainCanvas.graphics, 0, 0, 0, 0);
            Font.setSize(1);

            Font.drawString(MainCanvas.graphics, titleText, 180, 20, 3);
            int adv = Font.getHeight() + Font.getLineGap();
            int skip = scrollOffset % adv;
            int start = scrollOffset / adv;
            int visible = 640 / adv;
            // The clip covers y 40 to 630, so lines scrolling up vanish below the title; right
            // afterward it is restored to the full 360 by 640 screen.
            MainCanvas.graphics.setClip(0, 40, 360, 590);
            Font.drawLineRange(MainCanvas.graphics, wrappedLines, 10, 20 - skip, 20, start, visible);
            MainCanvas.graphics.setClip(0, 0, 360, 640);
            Resources.frame.draw(MainCanvas.graphics, 1, 0, 640 - Resources.frame.getFrameHeight(3), 0);
            // Leaves once the first line index exceeds the line count. A pending
            // DisplayInitializer item together with pendingNewGame leads to state 22 with input
            // reset; otherwise the flow returns to state 8 with exitPending set.
            if (start > wrappedLines.length || Config.backPressed) {
                Config.backPressed = false;
                if (DisplayInitializer.hasPending() && pendingNewGame) {
                    Screen2.setState(22);

                    Config.resetSoftKeys();
                    Config.resetTouch();
                    Config.resetInput();
                    pendingNewGame = false;
                } else {
                    exitPending = true;
                    Screen2.setState(8);
                }
            }
            HudLayout.drawEdgeBars(MainCanvas.graphics, 41, -1, -1, -1);
            Config.registerSoftKeys();
            // le défilement démarre après une seconde et accélère touche enfoncée
            if (System.currentTimeMillis() - lastFrameTime > 1000) {
                scrollOffset += 3;
                if (KeyState.isHeld(-1)) {
                    ++scrollOffset;
                }
            }
        } else if (tickCount == 2) {
            // Frees font slot 65, which was loaded on entry.
            Font.unload(65);
        }
    }

    /**
     * State 13 shows DisplayInitializer with text 38 and feeds it codes 23 to 26, built from keys
     * or the soft-key flags; when handleKey returns true the flow goes to state 8.
     */
    private static void runOptionsMenu(int tickCount) {
        switch (tickCount) {
            case 0:
                IntroScreen.stop();
                MenuScreen.showHint = false;
                DisplayInitializer.show(Font.getText(38), 0);
                return;
            case 1:
                int keyCode = 0;
                // The first matching key wins, so at most one code is sent per frame, and 0 is
                // sent when none matched.
                if (KeyState.isPressed(8)) {
                    keyCode = 23;
                } else if (KeyState.isPressed(16)) {
                    keyCode = 24;
                } else if (KeyState.isPressed(262144) || Config.selectPressed) {
                    Config.selectPressed = false;
                    keyCode = 25;
                } else if (KeyState.isPressed(131072) || Config.selectPressed) {

                    keyCode = 25;
                } else if (KeyState.isPressed(524288) || Config.backPressed) {
                    keyCode = 26;
                    Config.backPressed = false;
                }
                boolean done = DisplayInitializer.handleKey(keyCode);
                DisplayInitializer.paint(MainCanvas.graphics);
                if (done) {
                    Screen2.setState(8);
                }
        }
    }

    /**
     * State 18 is a text page for menu entry menuChoice, with title text 89 plus menuChoice and a
     * body from text 131072 plus menuChoice; back returns to the menu on the same entry.
     */
    private static void runBriefing(int tickCount) {

        switch (tickCount) {
            case 0:
                if (Resources.background == null) {
                    Resources.background = ImageLoader.load(262148, -1);
                }
                bodyLines = null;
                Font.load(269025282, 2);
                return;

            case 1:
                Resources.background.draw(MainCanvas.graphics, 0, 0, 0, 0);
                Font.setSize(3);
                Font.drawString(MainCanvas.graphics, Font.getText(89 + menuChoice), 180, 70, 3);
                int textY = 90 + Font.getHeight();
                Font.setSize(1);
                Font.setColor(0);
                // The body starts below one size-3 line and three size-1 lines. With heights 30
                // and 15 that is 90 + 30 + 15 + 30 = 165.
                textY = (textY += Font.getHeight()) + Font.getHeight() * 2;
                if (bodyLines == null) {
                    bodyLines = Font.wrap(Font.getText(131072 + menuChoice), 340);
                }
                Font.drawLines(MainCanvas.graphics, bodyLines, 180, textY, 17);
                Resources.frame.draw(MainCanvas.graphics, 0, 0, 0, 0);
                Resources.frame.draw(MainCanvas.graphics, 1, 0, 640 - Resources.frame.getFrameHeight(3), 0);

                HudLayout.drawEdgeBars(MainCanvas.graphics, 41, -1, -1, -1);
                Config.registerSoftKeys();
                if (Config.backPressed) {
                    // Back reopens the menu with its cursor on this entry, repaints the background
                    // and frames at once, and clears keys.
                    Config.backPressed = false;
                    Screen2.goBack();
                    MenuScreen.itemsDirty = true;
                    MenuScreen.setActive(true);
                    MenuScreen.cursor = menuChoice;
                    Resources.background.draw(MainCanvas.graphics, 0, 0, 0, 0);
                    Resources.frame.draw(MainCanvas.graphics, 0, 0, 0, 0);
                    Resources.frame.draw(MainCanvas.graphics, 1, 0, 640 - Resources.frame.getFrameHeight(3), 0);
                    KeyState.clearKeys();
                    return;
                }
                return;

            case 2:

                // Exit marks the menu dirty, frees font slot 2 and repaints the backdrop for the
                // next screen.
                MenuScreen.itemsDirty = true;

                Font.unload(2);
                Resources.background.draw(MainCanvas.graphics, 0, 0, 0, 0);
                Resources.frame.draw(MainCanvas.graphics, 0, 0, 0, 0);
                Resources.frame.draw(MainCanvas.graphics, 1, 0, 640 - Resources.frame.getFrameHeight(3), 0);
                return;
        }
    }

    /**
     * State 17 writes all eight slots on entry, then clears the screen and calls MainCanvas.exit
     * on the next frame, so the writes happen before the exit.
     */
    private static void runQuitSequence(int tickCount) {
        if (tickCount == 0) {
            writeAllSlots();
            return;
        } else if (tickCount == 1) {
            Hash.fillScreen(MainCanvas.graphics, 0);
            exitGame();
        }
    }

    /**
     * State 20 steps through Catalog entries. Entry loads the 13 stages and looks up the current
     * entry's text. Each frame draws the clipped picture and animation, the index, the text, four
     * hint lines and the difficulty; keys 8 and 16 step back and forward with wraparound.
     * viewerIndex is not reset, so the viewer reopens on the last entry shown.
     */
    private static void runCatchphraseViewer(int tickCount) {
        if (tickCount == 0) {
            int i = 0;
            while (i < 13) {
                LoadingScreen.loadStage(i);
                ++i;
            }
            viewerTextId = Catalog.getTextId(viewerIndex);
        } else if (tickCount == 1) {
            Hash.fillScreen(MainCanvas.graphics, 0);
            Font.setSize(1);
            Font.setColor(1);
            String title = "CATCHPRASE VIEWER";
            Font.drawString(MainCanvas.graphics, title, 180, 10, 17);
            int textY = 10 + Font.getHeight() * 2;
            try {
                Catalog.animation.update(Catalog.sprites, true);
                MainCanvas.graphics.setClip(12, 50, 337, 127);
                Resources.catchphraseBackgrounds.draw(MainCanvas.graphics, Catalog.backgroundFrame, 12, textY, 0);
                Catalog.animation.draw(MainCanvas.graphics, Catalog.sprites, 12, textY, 0);
                textY += 127 + Font.getHeight();
                MainCanvas.graphics.setClip(0, 0, 360, 640);
                Font.setColor(0);
                Font.drawString(MainCanvas.graphics, "" + (viewerIndex + 1) + "/" + Catalog.count, 180, textY, 17);
                textY += Font.getHeight() * 2;
                Font.setColor(2);
                Font.drawString(MainCanvas.graphics, Font.getText(viewerTextId), 180, textY, 17);
                Font.setColor(3);
                int j = 0;
                while (j < 4) {
                    Font.drawString(MainCanvas.graphics, Font.getText(Catalog.hintBase + j), 180, 227 + j * 10, 17);
                    ++j;
                }
                int difficulty = Catalog.getDifficulty(viewerIndex);
                // Difficulty 1 and 2 give MEDIUM and HARD; any other value reads as EASY.
                String difficultyName = difficulty == 1 ? "MEDIUM" : difficulty == 2 ? "HARD" : "EASY";
                Font.setSize(0);
                Font.drawString(MainCanvas.graphics, difficultyName, 0, 0, 20);
            } catch (Exception exception) {
                Font.setSize(0);
                Font.drawString(MainCanvas.graphics, exception.getMessage(), 180, 220, 17);
            }
            HudLayout.drawEdgeBars(MainCanvas.graphics, 41, -1, -1, -1);
            Config.registerSoftKeys();
            if (Config.backPressed) {
                Config.backPressed = false;
                Screen2.goBack();
            } else if (KeyState.isPressed(8)) {
                // Back from index 0 wraps to Catalog.count - 1, and forward from the last entry
                // wraps to 0.
                viewerIndex = ((viewerIndex > 0) ? viewerIndex : Catalog.count) - 1;
                viewerTextId = Catalog.getTextId(viewerIndex);
            } else if (KeyState.isPressed(16)) {
                viewerIndex = viewerIndex < Catalog.count - 1 ? viewerIndex + 1 : 0;
                viewerTextId = Catalog.getTextId(viewerIndex);
            }
        } else if (tickCount == 2) {
            // Exit clears stage resources and reloads the background when it is null.
            LoadingScreen.clearResources();
            if (Resources.background == null) {
                Resources.background = ImageLoader.load(262148, -1);
            }
        }
    }

    /**
     * State 22 shows text 94 in a TimedMessage over the background. When event 15 arrives,
     * selection 0 goes to state 13 and any other selection to state 8. Exit drops the message,
     * game-over and frame images.
     */
    private static void runGameOver(int tickCount) {
        if (tickCount == 0) {
            Resources.messageImage = ImageLoader.load(131072, -1);
            Resources.gameOverImage = ImageLoader.load(262152, -1);
            Resources.background = ImageLoader.load(262148, -1);
            Resources.altFrame = ImageLoader.load(262155, -1);
            stringCursor = 4128876;

            IntroScreen.stopAll();
            IntroScreen.playEffect(2);
            String gameOverText = Font.getText(94);
            TimedMessage.showMessage(Resources.messageImage, gameOverText, 173);
            return;
        } else if (tickCount == 1) {
            Resources.background.draw(MainCanvas.graphics, 0, 0, 0, 0);
            Resources.altFrame.draw(MainCanvas.graphics, 0, 0, 0, 0);
            Resources.altFrame.draw(MainCanvas.graphics, 1, 0, 640 - Resources.altFrame.getFrameHeight(3), 0);
            GameScreen.drawSideSlide();
            TimedMessage.update();
            KeyFilter.setMask(8);
            TimedMessage.paintTarget(MainCanvas.graphics);
            TimedMessage.paintText(MainCanvas.graphics);
            // The event fields are reset before the selection is read; the check needs code 15, so
            // the same event cannot trigger again on the next frame.
            if (Config.eventCode == 15 && Config.eventReady) {
                Config.eventCode = -1;
                Config.eventReady = false;
                if (TimedMessage.selection == 0) {
                    Screen2.setState(13);
                    return;
                }
                Screen2.setState(8);
            }
            return;
        } else if (tickCount == 2) {
            Resources.messageImage = null;
            Resources.gameOverImage = null;
            Resources.altFrame = null;
            return;
        }
    }

    private static void exitGame() {
        MainCanvas.exit();
    }

    /**
     * Writes save slots 0 to 7 in order.
     */
    public static void writeAllSlots() {
        SaveData.write(0);
        SaveData.write(1);
        SaveData.write(2);
        SaveData.write(3);
        SaveData.write(4);
        SaveData.write(5);
        SaveData.write(6);
        SaveData.write(7);
    }

    /**
     * Reads slots 0 to 7 and stops at the first failed read, returning false and leaving later
     * slots unread. Only when all eight succeed does startLevel take highestLevel, capped at 4
     * because the level list has rows 0 to 4.
     */
    private static boolean allSlotsLoaded() {
        if (!SaveData.read(0)) {
            return false;
        } else if (!SaveData.read(1)) {
            return false;
        } else if (!SaveData.read(2)) {
            return false;
        } else if (!SaveData.read(3)) {
            return false;
        } else if (!SaveData.read(4)) {
            return false;
        } else if (!SaveData.read(5)) {
            return false;
        } else if (!SaveData.read(6)) {
            return false;
        } else if (!SaveData.read(7)) {
            return false;
        }
        startLevel = highestLevel;
        if (startLevel > 4) {
            startLevel = 4;
        }
        return true;
    }

    /**
     * Restores a fresh profile: default name, no levels or slots completed, zero scores, no
     * catalog entries and cleared rounds. It then writes every slot so the saves match.
     */
    public static void resetProgress() {
        currentPlayerName = "PLAYER";
        highestLevel = 0;
        startLevel = 0;
        completedCount = 0;
        GameScreen.totalScore = 0;
        GameScreen.bonusScore = 0;
        Catalog.entries = null;
        resetRoundData(-1);
        writeAllSlots();
    }

    /**
     * A slot of -1 clears all five entries, and any other value clears just that index; values
     * outside 0 to 4 throw ArrayIndexOutOfBoundsException. roundStates is set to -1, which
     * getRoundLabel shows as an empty label, and every other table is set to 0.
     */
    public static void resetRoundData(int slot) {
        int first = slot;
        int last = slot;
        if (slot == -1) {
            first = 0;
            last = 4;
        }
        for (int i = first; i <= last; ++i) {
            roundStates[i] = -1;
            roundFlags[i] = 0;
            roundBonus[i] = 0;
            roundHits[i] = 0;
            roundPenalty[i] = 0;
            roundCombo[i] = 0;
            roundMode[i] = 0;
            roundDurations[i] = 0L;
            roundPoints[i] = 0;
            roundHighScores[i] = 0;
        }
    }

    public static int getHighestLevel() {
        return highestLevel;
    }

    /**
     * Stored as given; in this file the cap to 4 is applied only to startLevel, in allSlotsLoaded.
     */
    public static void setHighestLevel(int level) {
        highestLevel = level;
    }

    public static int getStartLevel() {
        return startLevel;
    }

    public static void setStartLevel(int level) {
        startLevel = level;
    }

    public static int getCompletedCount() {
        return completedCount;
    }

    public static void setCompletedCount(int count) {
        completedCount = count;
    }

    /**
     * Sets MainCanvas.debugLabelA and debugLabelB to the texts for the given ids, using an empty
     * string for -1. The early return compares references, so it skips only when both fields
     * already hold the same String objects.
     */
    private static void updateHeaderText(int aIdx, int bIdx) {
        String a = "";
        if (aIdx != -1) {
            a = Font.getText(aIdx);
        }

        String b = "";
        if (bIdx != -1) {
            b = Font.getText(bIdx);
        }
        if (MainCanvas.debugLabelA == a
                && MainCanvas.debugLabelB == b) {
            return;
        }
        MainCanvas.debugLabelA = a;
        MainCanvas.debugLabelB = b;
    }

    /**
     * Maps the slot's round state to a label: 256, 768, 1024 and 1031 give ROUND 1, ROUND 2, ROUND
     * 3 and COMPLETED. Any other value, including the reset value -1, gives an empty string.
     */
    private static String getRoundLabel(int slot) {
        short state = roundStates[slot];
        if (state == 256) {
            return "ROUND 1";
        } else if (state == 768) {
            return "ROUND 2";
        } else if (state == 1024) {
            return "ROUND 3";
        } else if (state == 1031) {
            return "COMPLETED";
        }
        return "";
    }

}
