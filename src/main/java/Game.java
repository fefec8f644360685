/*
 * Runs the game's screens as a tick-driven state machine. Update(state, stage) is called with
 * stage 0 on entering a state, 1 on each frame and 2 on leaving it. Each state case paints its
 * screen, reads keys and moves on through StateMachine, often by way of the loading state 14 after
 * Loading.InitLoading. The static fields hold progress shared by all screens: the unlocked level,
 * the selected level, awards won, the player name and five per-level slot arrays. ClearGameState
 * resets those slots, SaveSettings and LoadSettings move them through Store, and OnStart must run
 * first so that state 0 can start the resource manager.
 */
import javax.microedition.lcdui.Graphics;

public final class Game extends MergeDest{

	/**
	 * Set from GameBase.m_now on every stage other than update; the credits screen measures its
	 * 500 ms scroll delay from it.
	 */
	static long m_currentStateStartTime;
	/**
	 * Counts update ticks in the current state and is reset on init and terminate; level select
	 * uses bit 1 of it to swap the selected button frame every two ticks.
	 */
	static int m_currentStateActiveTicks;
	/**
	 * Set in state 21 when a key is pressed on the last message and consumed later in the same
	 * frame, which sends the game through loading to the credits.
	 */
	static boolean m_changeToCredits = false;
	static String m_version;
	/**
	 * Pixel width of the name box, measured once when state 15 starts; each frame the box is
	 * centred by splitting the remaining screen width into two equal sides.
	 */
	private static int m_inputNameWidth = 0;
	/**
	 * "NAME" is the placeholder; while it is unchanged, back from level select returns to name
	 * entry.
	 */
	static String m_playerName = "NAME";
	static String m_cpuName;
	private static String m_introText[];
	static int m_helpPage = 0;
	private static String m_helpText[];
	private static int m_awardIndex = 0; // Value between 0 and 4.
	/**
	 * Awards are counted in order: award index i counts as won when i is below this value, both on
	 * the awards screen and for the mini awards in level select.
	 */
	private static int m_awardsWon = 0;
	private static String m_awardsText[]; // Store award description text.
	/**
	 * Slide state for the awards screen: m_awardDir is 0 when idle, 1 when sliding right and -1
	 * when sliding left; m_awardGone marks the second half of the slide and m_awardTick counts
	 * ticks within each half.
	 */
	private static int m_awardPosX;
	private static int m_awardDir;
	private static boolean m_awardGone;
	private static int m_awardTick;
	private static int m_aboutScroll = 0;
	/**
	 * Highest unlocked level index; rows up to and including it are drawn unlocked, and
	 * LoadSettings copies it into m_level, capped at 4.
	 */
	private static int m_levelLock = 0;
	private static int m_level = 0;
	private static int m_selectedLevel = 0; // Level selected at the select level state. Can be different from m_level, so we need to store both.
	/**
	 * Catchphrase viewer cursor and the string id that Phrases.LoadPhrase returned for it.
	 */
	private static int m_debugPhraseID = 0;
	private static int m_debugPhraseStringID = 0;
	private static Animation m_chipAnim = null;
	/**
	 * Set by the splash, which has already started music 0, so that the main menu does not start
	 * it again; the main menu clears it on entry.
	 */
	private static boolean m_comesFromSplash = false;
	private static String m_creditsTitle;
// Level unlocking animation.
	private static Animation m_unlockAnim = new Animation();
	/**
	 * Row whose unlock animation plays in level select, or -1 for none; selection cannot reach
	 * that row until the animation finishes and this is reset to -1.
	 */
	static int m_levelUnlocked = -1;
	/**
	 * When false and the name is still the placeholder, back from level select returns to name
	 * entry instead of loading.
	 */
	static boolean m_selectLevelFromGame = false;
	/**
	 * Set in state 21; when the credits end with IGP.IsAvailable true, it sends them to state 13
	 * and is then cleared.
	 */
	static boolean m_gameEnded = false;
	/**
	 * Current message id in states 21 and 22; state 21 steps it from 4128878 up to 4128881.
	 */
	static int m_currStringID = 0;
	/**
	 * Five slots indexed by level 0 to 4 (level select reads slot i for row i). A cleared slot
	 * holds sub-state -1, and GetRoundName turns known sub-state values into a label.
	 */
	static short m_savedSubStates[] = new short[5];	

	/**
	 * Per-slot arrays that run parallel to m_savedSubStates, all cleared together by
	 * ClearGameState.
	 */
	static byte m_savedSlotTurns[] = new byte[5];
	static int m_savedPCScores[] = new int[5];
	static int m_savedNPCScores[] = new int[5];
	static short m_savedTotalCPs[] = new short[5];
	static short m_savedTotalCPsGuessed[] = new short[5];
	static short m_savedTotalCPsMissed[] = new short[5];
	static long m_savedFastestCPs[] = new long[5];
	static int m_savedPhraseNum[] = new int[5];
	static int m_savedHighScores[] = new int[5];
	/**
	 * While paused with m_resumed set, m_resumeTicks counts paused frames; on the 16th frame the
	 * interrupt is handled and play resumes.
	 */
	static boolean m_resumed = false;
	static int m_resumeTicks = 0;

	/**
	 * Clears all five slots and starts the sound thread before state 0 runs; the first update of
	 * state 0 then starts the resource manager and moves on to state 1.
	 */
	static void OnStart(){
		
		ClearGameState(-1);
		SoundThread.initSoundThread();
		StateMachine.SwitchState(0);
	}
	


	/**
	 * Restores the screen after a pause, given the state that was current. States 6 and 8 get
	 * their music back. State 16 with no menu open stops sounds and opens menu 3. Otherwise, if
	 * menu 3 or 9 is open, its highlight is set to option 0 or 1; any other menu is left as it is.
	 */
	private static void ManageInterrupt(int interruptState){
		if(interruptState == 6 || interruptState == 8){
			Sound.ResumeMusic();
		}
		// Interrupted in game with no menu open: show the menu.
		if(Menu.IsEnabled() == false && interruptState == 16){
			Sound.StopAllSounds();
			Menu.SetMenu(3);
		}
		else{
			int option = -1; // Just to make sure we have something.
			// Only menus 3 and 9 get a highlight; any other menu id returns here with no change.
			switch(Menu.m_currentId){
				case 3:
				option = 0;
				break;
				case 9:
				option = 1;
				break;
				default:
				return;
			}
			Menu.SetMenuIndex(option);
		}

	}

	/**
	 * Dispatches one stage of one state. The pause check comes first and returns early, so nothing
	 * runs while paused. After the per-state switch, the shared menu is updated and painted on top
	 * for every update stage.
	 */
	static void Update(int state, int stage){


		// While paused the screen is only cleared to black; the state tick counter does not
		// advance and no state code runs.
		if(GameBase.m_paused){
			Utils.FillScreen(GameBase.m_g, 0);
			GameBase.m_g.setColor(0xFFFFFF);

			if(m_resumed){
				m_resumeTicks++;
				// The test is strictly greater than 15, so the resume happens on the 16th paused
				// frame after m_resumed is set.
				if(m_resumeTicks > 15){
					// The interrupt is handled before the unpause and Ingame.Resume.
					ManageInterrupt(StateMachine.GetCurrentState());
					GameBase.m_paused = false;
					Ingame.Resume();
					// Keys are cleared so that presses made during the pause are not read by the
					// first resumed frame.
					Keys.ClearAll();
					m_resumeTicks = 0;
				}
			}

			// Yields the thread while paused; any exception from the yield is ignored.
			try{
				Thread.yield();
			}catch(Exception exception){}
			return; // If game is paused, don't update.
		}

		// Stage: 0 = init, 1 = update, 2 = terminate.
		if(stage == 1){

			// When DebugCode.Update returns true, the whole frame is skipped, including the tick
			// count, the state code and the menu.
			if(DebugCode.Update()){
				return;
			}
			m_currentStateActiveTicks++;
		}
		else{
			// Both init and terminate reset the tick count and start time, so the next state's
			// init always starts from zero.
			m_currentStateActiveTicks = 0;
			m_currentStateStartTime = GameBase.m_now;
		}

		switch(state){

			// Only the first update of state 0 does work: it clears the buffer, starts the
			// resource manager, switches to state 1 and reads the MIDlet version that the credits
			// use later.
			case 0:
			if(stage == 1){
// Fill the screen with black, we need to clear the device's buffer.
				Utils.FillScreen(GameBase.m_g, 0);
// Start resource manager.
				ResourceManager.ResourceManagerInitialize();
				StateMachine.SwitchState(1);
				m_version = Utils.GetMIDletVersion();
			}
			break;

// First logo screen.
			case 1:
			if(stage == 1){
				Logo.Update();
			}
			break;
// Second logo screen.
			case 2:
			if(stage == 1){
				Logo.UpdateGranada();
			}
			break;		
// Splash screen.
			case 6:
			if(stage == 0){
				Imgs.m_spriteSplash = ASpriteLoader.LoadSprite("/splash.bsprite", 12795);
				SoundThread.PlayMusic(0, false);
				m_comesFromSplash = true;
			}
			else if(stage == 1){
				// Centres module 1 horizontally: (SCREEN_WIDTH - module width) >> 1. For example,
				// a 128-pixel screen and a 100-pixel module give x 14.
				int posX = Paint.SCREEN_WIDTH - Imgs.m_spriteSplash.GetModuleWidth(1);
				posX = posX >> 1;

				// Module 0 sits directly above module 1, whose top edge is fixed at y 75.
				Imgs.m_spriteSplash.PaintModule(0, posX, 75 - Imgs.m_spriteSplash.GetModuleHeight(1), 0);
				Imgs.m_spriteSplash.PaintModule(1, posX, 75, 0);

				Text.SetFont(0);
				// Bit 2 of the elapsed ticks blinks the prompt: it is shown for four ticks, then
				// hidden for four.
				if((((GameBase.m_elapsedTicks >> 2) & 1) == 0)){
					Text.DrawString(GameBase.m_g, Text.GetString(51), 64, 125, 1);
				}

				// A key press queues a load and enters state 14, which switches to
				// Loading.m_nextState once updateLoading reports it is done.
				if(Keys.IsKeyPressed(-1)){
					Loading.InitLoading(8, 6, 4, true, false);
					StateMachine.SwitchState(14);
				}
			}
			else if(stage == 2){
				// Drops the splash sprite when the state is left.
				Imgs.m_spriteSplash = null;
			}
			break;
			// Opens menu 1 on entry and only clears the screen each frame; the menu itself is
			// painted by the shared code after the switch.
			case 5:
			if(stage == 0){
				Menu.SetMenu(1);
			}

			if(stage == 1){
				Utils.FillScreen(GameBase.m_g, 0);
			}
			break;

// Awards.
			case 7:
			switch(stage){
				case 0:
				// The background is loaded only when it is missing; states 20 and 21 also reload
				// it.
				if(Imgs.m_spriteBkg0 == null){
					Imgs.m_spriteBkg0 = ASpriteLoader.LoadSprite(327681, -1);
				}
				m_awardIndex = 0;
				// Awards.Reset takes a 1-based award number, so index 0 is passed as 1.
				Awards.Reset(m_awardIndex + 1);
				m_awardsText = null;
				m_awardPosX = 64;
				m_awardDir = 0;
				m_awardGone = false;
				m_awardTick = 0;
				SoundThread.PlayMusic(7, true);
				break;
				case 1:
				// Back pops the state, then leaves through loading.
				if(Keys.IsKeyPressed(524288)){
					StateMachine.PopState();
					Loading.InitLoading(8, 7, 2, true, true);
					StateMachine.SwitchState(14);
				}
				else if(Keys.IsKeyPressed(520) && m_awardDir == 0){
					// The slide animation runs only when the current index is at most m_awardsWon
					// and not both are zero. For example, with 2 awards won, indices 0 to 2 slide
					// to the previous award, while 3 and 4 step at once. With none won, index 0
					// wraps straight to 4.
					if(m_awardIndex <= m_awardsWon && (m_awardIndex != 0 || m_awardsWon != 0)){
						// Slide the current award out to the right.
						m_awardDir = 1;
						m_awardGone = false;
						m_awardTick = 0;
						// Award indices 0 and 1 use animation 1; the others use animation 0.
						Awards.m_awardAnimation.SetAnim(m_awardIndex <= 1 ? 1 : 0);
					}
					else{
						// Steps back without sliding, wrapping from 0 to 4, and clears the cached
						// hint text so it is rebuilt for the new award.
						m_awardIndex--;
						if(m_awardIndex < 0){
							m_awardIndex = 4;
						}
						m_awardsText = null;
						Awards.Reset(m_awardIndex + 1);
					}
				}
				else if(Keys.IsKeyPressed(2064) && m_awardDir == 0){
					// Moving forward steps at once when the current award is not won (index >=
					// m_awardsWon) and slides only from a won award. For example, with 2 won,
					// index 1 slides to 2, while index 2 steps straight to 3.
					if(m_awardIndex > m_awardsWon - 1){
						m_awardIndex++;
						if(m_awardIndex >= 5){
							m_awardIndex = 0;
						}
						m_awardsText = null;
						Awards.Reset(m_awardIndex + 1);
					}
					else{
						// Slide the current award out to the left.
						m_awardDir = -1;
						m_awardGone = false;
						m_awardTick = 0;
						Awards.m_awardAnimation.SetAnim(m_awardIndex <= 1 ? 1 : 0);
					}
				}

				// Each half of the slide lasts until m_awardTick exceeds 10. Between the halves
				// the index changes, the tick restarts and the text cache clears, so the next
				// award enters from the opposite side.
				if(m_awardDir != 0){
					if(m_awardDir == 1){
						if(!m_awardGone){
							// The offset comes from Utils.Interpolate over 10 ticks toward
							// SCREEN_WIDTH and is added to the centre x of 64, moving the award
							// out to the right.
							m_awardPosX = 64 + Utils.Interpolate(m_awardTick, 10, 0, Paint.SCREEN_WIDTH, 1);
							if(m_awardTick > 10){
								m_awardGone = true;
								m_awardIndex--;
								if(m_awardIndex < 0){
									m_awardIndex = 4;
								}
								m_awardsText = null;
								m_awardTick = 0;
								Awards.Reset(m_awardIndex + 1);
							}
						}
						else{
							// The second half starts from x -64, to the left of the screen, so the
							// new award enters from the left.
							m_awardPosX = -64 + Utils.Interpolate(m_awardTick, 10, 0, Paint.SCREEN_WIDTH, 2);
							if(m_awardTick > 10){
								m_awardDir = 0;
							}
						}
					}
					else if(m_awardDir == -1){
						if(!m_awardGone){
							m_awardPosX = 64 - Utils.Interpolate(m_awardTick, 10, 0, Paint.SCREEN_WIDTH, 1);
							if(m_awardTick > 10){
								m_awardGone = true;
								m_awardIndex++;
								if(m_awardIndex >= 5){
									m_awardIndex = 0;
								}
								m_awardsText = null;
								m_awardTick = 0;
								Awards.Reset(m_awardIndex + 1);
							}
						}
						else{
							// The new award enters from x 192, on the right, when sliding left.
							m_awardPosX = 192 - Utils.Interpolate(m_awardTick, 10, 0, Paint.SCREEN_WIDTH, 2);
							if(m_awardTick > 10){
								m_awardDir = 0;
							}
						}
					}
					m_awardTick++;
				}

				Imgs.m_spriteBkg0.PaintFrame(GameBase.m_g, 0, 0, 0, 0);

				int awardPosY = 17;
				Text.SetFont(2);
				Text.DrawString(GameBase.m_g, Text.GetString(11), 64, awardPosY, 3);
				awardPosY += Text.GetHeight();
				Text.SetFont(1);
				Text.SetPalette(0);
				awardPosY += Text.GetHeight();
				// Shows the award number 1-based out of 5; for example, index 0 is shown as 1/5.
				Text.DrawString(GameBase.m_g, "\0\2\u00FD" + (m_awardIndex + 1) + "/" + 5 + '\0' + '\2' + '\u00FE', 64, awardPosY, 3);

				// Won awards are drawn at the sliding x; unwon ones show only the hint text, which
				// does not slide.
				if(m_awardIndex < m_awardsWon){
					Awards.Paint(m_awardPosX, 89);
				}
				else{
					// Award not won yet: show how to get it.
					if(m_awardsText == null){
						// Builds the hint once per index: string 54 with "XXX" replaced by string
						// 76 + index, wrapped to 108 pixels. It stays cached until the index
						// changes and m_awardsText is cleared.
						String awardText = Text.GetString(54);
						awardText = Text.Replace(awardText, "XXX", Text.GetString(76 + m_awardIndex));
						m_awardsText = Text.BreakStringIntoLines(awardText, 108);
					}
					Text.DrawString(GameBase.m_g, m_awardsText, 64, 74, 3);
				}
				Text.DrawString(GameBase.m_g, Awards.GetName(), 64, 125, Graphics.HCENTER | Graphics.TOP);
				Imgs.m_spriteTopBar.PaintFrame(GameBase.m_g, 0, 0, 0, 0);
				Imgs.m_spriteTopBar.PaintFrame(GameBase.m_g, 1, 0, 149 - Imgs.m_spriteTopBar.GetModuleHeight(3), 0);
				Paint.PaintSoftkeys(GameBase.m_g, 1, -1, -1, -1);
				break;
				case 2:
				// Frees the award animation and stops the music when the state is left.
				Awards.m_awardAnimation = null;
				SoundThread.StopMusic();
				break;
			}
			break;

// Main menu.
			case 8:
			// Music 0 is started only when the menu is not entered from the splash; instant play
			// is switched off each time the menu is entered.
			if(stage == 0){
				if(!m_comesFromSplash){
					SoundThread.PlayMusic(0, false);
				}
				m_comesFromSplash = false;
				Phrases.m_instantPlay = false;
			}
			else if(stage == 1){
				Imgs.m_spriteBkg0.PaintFrame(GameBase.m_g, 0, 0, 0, 0);
				Imgs.m_spriteTopBar.PaintFrame(GameBase.m_g, 0, 0, 0, 0);
				// Menu 2 reopens whenever no menu is enabled, so closing any menu falls back to
				// it.
				if(!Menu.IsEnabled()){
					Menu.SetMenu(2);
				}
				Imgs.m_spriteTopBar.PaintFrame(GameBase.m_g, 1, 0, 149 - Imgs.m_spriteTopBar.GetModuleHeight(3), 0);
			}
			else if(stage == 2){
				Sound.StopAllSounds();
			}
			break;

//  Credits.
			case 11:
			// The version text is string 4259840 from pack 65, with "X.X.X" replaced by the
			// version read in state 0, then wrapped to 118 pixels for scrolling.
			if(stage == 0){
				Text.LoadPack(269090820, 65);
				String versionText = Text.GetString(4259840);
				versionText = Text.Replace(versionText, "X.X.X", m_version);

				Text.SetFont(1);
				m_introText = Text.BreakStringIntoLines(versionText, 118);
				m_aboutScroll = 0;
				m_creditsTitle = Text.GetString(35);
			}
			else if(stage == 1){

				Imgs.m_spriteBkg0.PaintFrame(GameBase.m_g, 0, 0, 0, 0);
				Imgs.m_spriteTopBar.PaintFrame(GameBase.m_g, 0, 0, 0, 0);
				Text.SetFont(1);
				Text.DrawString(GameBase.m_g, m_creditsTitle, 64, 4, Graphics.HCENTER | Graphics.VCENTER);

				int lineHeight = Text.GetHeight() + Text.GetLineSpacing();
				int textYOffset = m_aboutScroll % lineHeight;
				int firstLine = m_aboutScroll / lineHeight;
				int visibleLines = 149 / lineHeight;
				GameBase.m_g.setClip(0, 18, Paint.SCREEN_WIDTH, 109);
				Text.DrawString(GameBase.m_g, m_introText, 5, 20 - textYOffset, Graphics.TOP | Graphics.LEFT, firstLine, visibleLines);
				GameBase.m_g.setClip(0, 0, Paint.SCREEN_WIDTH, 149);

// Paint the separation bars over the menu.
				Imgs.m_spriteTopBar.PaintFrame(GameBase.m_g, 1, 0, 149 - Imgs.m_spriteTopBar.GetModuleHeight(3), 0);

				// The credits end on the back key or once the first visible line passes the last
				// line of text.
				if(Keys.IsKeyPressed(524288) || firstLine > m_introText.length){
					if(IGP.IsAvailable && m_gameEnded){ // In IGP we want to return to the KCI screen.
						StateMachine.SwitchState(13);
						m_gameEnded = false;
					}
					else{
						StateMachine.SwitchState(8);
					}
				}

				Paint.PaintSoftkeys(GameBase.m_g, 1, -1, -1, -1);

// Start scrolling after a short delay.
				if((System.currentTimeMillis() - m_currentStateStartTime) > 500){
					// Scrolls 1 pixel per tick, or 4 while key -1 is held.
					m_aboutScroll++;

					if(Keys.IsKeyDown(-1)){
						m_aboutScroll += 3;
					}
				}

			} else if(stage == 2){

				// Unloads the text pack that init loaded.
				Text.UnloadPack(65);
			}
			break;

// Keep Credit Info.
			case 13:{

				// The IGP label is hidden on every stage of this state.
				Menu.m_showIGPLabel = false;
				switch(stage){

					case 1:

					// Map the pressed key to an IGP command.
					int command = 0;

					// The first matching key wins; keys 262144 and 131072 both map to 25, and no
					// key gives command 0.
					if(Keys.IsKeyPressed(2)){
						command = 21;
					}
					else if(Keys.IsKeyPressed(4)){
						command = 32;
					}
					else if(Keys.IsKeyPressed(8)){
						command = 23;
					}
					else if(Keys.IsKeyPressed(16)){
						command = 24;
					}
					else if(Keys.IsKeyPressed(262144)){
						command = 25;
					}
					else if(Keys.IsKeyPressed(131072)){
						command = 25;
					}
					else if(Keys.IsKeyPressed(524288)){
						command = 26;
					}
					else if(Keys.IsKeyPressed(32)){
						command = 1;
					}
					else if(Keys.IsKeyPressed(64)){
						command = 2;
					}
					else if(Keys.IsKeyPressed(128)){
						command = 3;
					}
					else if(Keys.IsKeyPressed(256)){
						command = 4;
					}
					else if(Keys.IsKeyPressed(512)){
						command = 5;
					}
					else if(Keys.IsKeyPressed(1024)){
						command = 6;
					}
					else if(Keys.IsKeyPressed(2048)){
						command = 7;
					}
					else if(Keys.IsKeyPressed(4096)){
						command = 8;
					}
					else if(Keys.IsKeyPressed(8192)){
						command = 9;
					}
					else if(Keys.IsKeyPressed(16384)){
						command = 10;
					}
					else if(Keys.IsKeyPressed(32768)){
						command = 11;
					}

					// Updates before painting; a true return asks to leave to the main menu.
					boolean exitIGP = IGP.updateIGP(command);

// If a link has been selected, open it and quit.
					IGP.paintIGP(GameBase.m_g);
					// If a link was chosen, it is opened; any exception from platformRequest is
					// ignored, the request is cleared and the application exits either way.
					if(IGP.URLPlatformRequest != null){
						try{
							GameBase.m_midlet.platformRequest(IGP.URLPlatformRequest);
						}
						catch(Exception e){
						}
						IGP.URLPlatformRequest = null;
						Exit();
					}
					if(exitIGP){
						StateMachine.SwitchState(8);
					}
					break;
					case 0:
					Sound.StopAllSounds();
					// The host avatar sprite is dropped before entering IGP.
					Imgs.m_spriteAvatarHost = null;
					IGP.enterIGP(Text.GetString(38));
					break;
					case 2:
					// Console.GC runs on leaving.
					Console.GC();
					break;
					default:
				} // Switch.

			}
			break;

// Generic loading.
			case 14:
			// Resources may not be closed while loading; on leaving, closing is allowed again and
			// the resource data is freed.
			switch(stage){
				case 0:
				ResourceManager.m_canCloseResourceWhenLoading = false;
				break;
				case 1:
				Loading.paintLoading(GameBase.m_g);
				// When updateLoading returns true, the state switches to the target stored by
				// Loading.InitLoading.
				if(Loading.updateLoading()){
					StateMachine.SwitchState(Loading.m_nextState);
				}
				break;
				case 2:
				ResourceManager.m_canCloseResourceWhenLoading = true;
				ResourceManager.FreeResourceData();
				break;
				default:
			} // Switch stage.
			break;

// Input name.
			case 15:
			if(stage == 0){
				Text.SetFont(1);
				// The box is as wide as seven W glyphs in font 1, plus 15 pixels.
				m_inputNameWidth = Text.StringWidth("WWWWWWW") + 15;

				// Input starts from the current name, without input squares and with an empty
				// correct answer.
				Input.Reset(m_playerName, 5);
				Input.m_useInputSquares = false;
				Input.SetCorrectAnswer("");
				String introText = "";
				introText += Text.GetString(4128820);
				introText += "\n\n";
				introText += Text.GetString(4128821);
				// The two intro strings, separated by a blank line, are wrapped to the full screen
				// width.
				m_introText = Text.BreakStringIntoLines(introText, Paint.SCREEN_WIDTH);
				// A new chip animation is created on each entry, starting in anim 0.
				m_chipAnim = new Animation(10);
				m_chipAnim.SetAnim(0);
			}
			else if(stage == 1){

				Graphics g = GameBase.m_g;

				Imgs.m_spriteBkg0.PaintFrame(g, 0, 0, 0, 0);
				Imgs.m_spriteTopBar.PaintFrame(g, 0, 0, 0, 0);

// Paint top bar / out side frame.
				Paint.FillRectAlpha(GameBase.m_g, 0x80000000, 0, 12, Paint.SCREEN_WIDTH, 77);
				Paint.GlowHLine(g, 0, Paint.SCREEN_WIDTH, 12);
				Paint.GlowHLine(g, 0, Paint.SCREEN_WIDTH, 89);

				Text.SetFont(1);
				Text.SetPalette(0);
				Text.DrawString(g, m_introText, 64, 14, Graphics.HCENTER | Graphics.TOP);

// Input name.
				Text.SetPalette(2);
				Text.DrawString(g, 4128768, 64, 55, Graphics.HCENTER | Graphics.TOP);

				// For example, a 128-pixel screen and a box width of 80 give 24-pixel grey sides.
				int sideWidth = (Paint.SCREEN_WIDTH - m_inputNameWidth) >> 1;

// Draw button-like box.
				g.setColor(0x7E7E7E); // Paint the sides.
				g.fillRect(0, 71, sideWidth, 14);
				g.fillRect(Paint.SCREEN_WIDTH - sideWidth, 71, sideWidth, 14);
// Paint the light area.
				g.fillRect(sideWidth, 71, Paint.SCREEN_WIDTH - sideWidth * 2, 2);
				g.fillRect(sideWidth, 83, Paint.SCREEN_WIDTH - sideWidth * 2, 2);

				g.setColor(0xC2C2C2); // Light grey.
				g.drawLine(0, 71, Paint.SCREEN_WIDTH, 71);

				g.drawLine(sideWidth, 83, Paint.SCREEN_WIDTH - sideWidth, 83);
				g.drawLine(Paint.SCREEN_WIDTH - sideWidth, 83, Paint.SCREEN_WIDTH - sideWidth, 73);

				g.setColor(0x626262); // Dark grey.
				g.drawLine(0, 85, Paint.SCREEN_WIDTH, 85);
				g.drawLine(sideWidth, 73, Paint.SCREEN_WIDTH - sideWidth, 73);

				g.drawLine(sideWidth, 73, sideWidth, 83); // Side.
				Input.Paint(g, sideWidth + 2, 75);

				// Back leaves through loading, but the rest of this frame still runs.
				if(Keys.IsKeyPressed(524288)){
					Loading.InitLoading(8, 15, 2, true, true);
					StateMachine.SwitchState(14);
				}

				// Chip animations: 0 standing, 1 pointing, 2 writing.
				if(m_chipAnim.anim != 2 && (Input.Update() || (Keys.IsKeyDown(262144) && !Input.GetText().equals("")))){
					m_playerName = Input.GetText();
					Store.SaveData(2);
					if(m_chipAnim.anim != 2){
						m_chipAnim.SetAnim(2);
					}
				}
				else if(Keys.IsKeyPressed(-1) && m_chipAnim.anim == 0){
					// Any key press while standing switches the chip to pointing.
					m_chipAnim.SetAnim(1);
				}
				// The chip is updated and drawn only when its sprite is loaded, and the move to
				// the next screen waits for it to finish writing.
				if((Imgs.m_chipsWriting != null)){
					m_chipAnim.Update(Imgs.m_chipsWriting, m_chipAnim.anim == 1);
					m_chipAnim.Paint(g, Imgs.m_chipsWriting, Paint.SCREEN_WIDTH, 149, 0);
					// Once writing ends, quick play goes straight to loading; otherwise level
					// select opens, marked as not entered from the game.
					if(m_chipAnim.HasFinished() && m_chipAnim.anim == 2){
						if(Ingame.m_quickPlay){
							Loading.InitLoading(16, 15, 26, true, true);
							StateMachine.SwitchState(14);
						}
						else{
							m_selectLevelFromGame = false;
							StateMachine.SwitchState(19);
						}
					}
				}

// Paint the separation bars over the menu.
				Imgs.m_spriteTopBar.PaintFrame(GameBase.m_g, 1, 0, 149 - Imgs.m_spriteTopBar.GetModuleHeight(3), 0);
				Paint.PaintSoftkeys(GameBase.m_g, 1, 2, -1, -1);
			}
			break;

// Help.
			case 18:
			// Help has 8 pages (0 to 7) taken from pack 2, which is loaded on entry and unloaded
			// on exit.
			switch(stage){
				case 0:
				m_helpPage = 0;
				m_helpText = null;
				Text.LoadPack(269090818, 2);
				break;
				case 1:
				// Back pops the state and, if that lands on state 16, reopens menu 3. The break
				// skips the drawing, but the shared menu code still runs this frame.
				if(Keys.IsKeyPressed(524288)){
					StateMachine.PopState();
					if(StateMachine.GetCurrentState() == 16){
						Menu.SetMenu(3); // Pause menu.
					}
					break;
				}
				if(Keys.IsKeyPressed(520)){
					// Both directions wrap: page 0 goes back to 7, and page 7 goes forward to 0.
					m_helpPage = m_helpPage > 0 ? m_helpPage - 1 : 7;
					m_helpText = null;
				}
				else if(Keys.IsKeyPressed(2064)){
					m_helpPage = m_helpPage < 7 ? m_helpPage + 1 : 0;
					m_helpText = null;
				}

				GameBase.m_g.setColor(0x000000);
				GameBase.m_g.fillRect(0, 0, Paint.SCREEN_WIDTH, 149);

				int posY = 17;
				Text.SetFont(2);
				Text.DrawString(GameBase.m_g, Text.GetString(21), 64, posY, Graphics.HCENTER | Graphics.VCENTER);
				posY += Text.GetHeight();

				Text.SetFont(1);
				Text.SetPalette(0);
				posY += Text.GetHeight() - 5;
				Text.DrawString(GameBase.m_g, "\0\2\u00FD" + (m_helpPage + 1) + "/" + 8 + '\0' + '\2' + '\u00FE', 64, posY, Graphics.HCENTER | Graphics.VCENTER);
				posY += Text.GetHeight();

				if(m_helpText == null){
					// Page text is string 131072 + page, wrapped to 123 pixels and cached until
					// the page changes.
					String infoText = Text.GetString(131072 + m_helpPage);
					m_helpText = Text.BreakStringIntoLines(infoText, 123);
				}
				Text.DrawString(GameBase.m_g, m_helpText, 64, posY, Graphics.HCENTER | Graphics.TOP);
				Imgs.m_spriteTopBar.PaintFrame(GameBase.m_g, 0, 0, 0, 0);
				Imgs.m_spriteTopBar.PaintFrame(GameBase.m_g, 1, 0, 149 - Imgs.m_spriteTopBar.GetModuleHeight(3), 0);
				Paint.PaintSoftkeys(GameBase.m_g, 1, -1, -1, -1);
				break;

				case 2:

				Text.UnloadPack(2);
				break;
			}
			break;

// Select level.
			case 19:

			switch(stage){
				case 0:
				// Loads the character for m_level.
				Characters.LoadCharacter(m_level);
				Text.SetFont(1);
				m_selectedLevel = m_level;

				// When the current level has just been unlocked, the selection starts one row
				// above it so that its unlock animation can play in its own row.
				if(m_selectedLevel == m_levelUnlocked){
					m_selectedLevel--;
				}

				m_unlockAnim.SetAnim(0);
				Imgs.m_spriteMiniAwards = ASpriteLoader.LoadSprite("/mini_awards.bsprite", 2225);
				break;
				case 1:

				Graphics g = GameBase.m_g;

				Imgs.m_spriteBkg0.PaintFrame(g, 0, 0, 0, 0);

				Imgs.m_spriteTopBar.PaintFrame(g, 0, 0, 0, 0);

// Paint top bar / out side frame.
				Paint.FillRectAlpha(GameBase.m_g, 0xA0000000, 0, 8, Paint.SCREEN_WIDTH, 19);
				Paint.GlowHLine(g, 0, Paint.SCREEN_WIDTH, 8);
				Paint.GlowHLine(g, 0, Paint.SCREEN_WIDTH, 27);

// Title.
				Text.SetFont(3);
				Text.SetPalette(0);
				Text.DrawString(g, Text.GetString(52), 64, 17, Graphics.HCENTER | Graphics.VCENTER);

				int buttonY = 30;

				Text.SetFont(1);
				Text.SetPalette(0);
				// The selected row is 35 pixels tall and the others are 16, with a 2-pixel gap.
				// For example, with row 1 selected, the rows start at y 30, 48, 85, 103 and 121.
				for(int i = 0; i < 5; i++){
					int buttonHeight;
					if(i == m_selectedLevel){
						// The selected button alternates between frames 7 and 8 every two ticks.
						Imgs.m_spriteButtons.PaintFrame(g, 7 + ((m_currentStateActiveTicks >> 1) & 1), 1, buttonY, 0);
						g.setColor(0x2800C2);
						buttonHeight = 35;
					}
					else{
						Imgs.m_spriteButtons.PaintFrame(g, 0, 1, buttonY, 0);
						g.setColor(0x616161);
						buttonHeight = 16;
					}

// Fill the recorded text bar.
					g.fillRect(5, buttonY + 4, 118, buttonHeight - 8 + 1);
					int textY = buttonY + 8;

// Levels unlocked.
					if(i <= m_levelLock){

						// Unlocked rows show the unlock animation on m_levelUnlocked and names
						// elsewhere; only the selected row adds the round, the high score and the
						// award box. Rows past m_levelLock show icon frame 15.
						if(i == m_levelUnlocked){
							m_unlockAnim.Paint(g, Imgs.m_spriteIcons, 64, textY, 0);
							m_unlockAnim.Update(Imgs.m_spriteIcons, true);
						}
						else{
// Show names.
							Text.DrawString(g, Text.GetString(76 + i), 7, textY, Graphics.VCENTER | Graphics.LEFT);
							if(i == m_selectedLevel){
								Text.DrawString(g, Game.GetRoundName(i), 7, textY + Text.GetHeight() + 3, Graphics.VCENTER | Graphics.LEFT);
								Text.SetPalette(3);
								Text.DrawString(g, "HIGHSCORE", 5, textY + (Text.GetHeight() + 3) * 2, Graphics.VCENTER | Graphics.LEFT);
								// The high score reads the slot for row i, prefixed with string
								// 83.
								Text.DrawString(g, Text.GetString(83) + m_savedHighScores[i], 93, textY + (Text.GetHeight() + 3) * 2, Graphics.VCENTER | Graphics.RIGHT);
								Text.SetPalette(0);

								int awardY = buttonY + 4 + 2 + 1;
								g.setColor(0xFFFF);
								g.drawRect(94, awardY - 2, 27, 27);
								g.setColor(0);
								g.fillRect(95, awardY - 1, 25, 25);

// Show awards.
								if(m_awardsWon > i){
									// Mini award frame i appears only when more than i awards are
									// won; otherwise an X is drawn.
									Imgs.m_spriteMiniAwards.PaintFrame(i, 95, awardY + 1, 0);
								}
								else{
									Text.SetFont(2);
									Text.DrawString(g, "  X  ", 107, awardY + 13, Graphics.VCENTER | Graphics.HCENTER);
									Text.SetFont(1);
									Text.SetPalette(0);
								}
							}
						}
					}
// Draw locked toy.
					else{
						Imgs.m_spriteIcons.PaintFrame(g, 15, 60, (textY - 5), 0);
					}

					buttonY += buttonHeight + 2;
				}

				// Once the unlock animation finishes, the flag resets, so the newly unlocked row
				// can be selected.
				if(m_unlockAnim.HasFinished()){
					m_levelUnlocked = -1;
				}

// Paint the separation bars over the menu.
				Imgs.m_spriteTopBar.PaintFrame(g, 1, 0, 149 - Imgs.m_spriteTopBar.GetModuleHeight(3), 0);

// Input.
				if(Keys.IsKeyPressed(394240)){
					// Confirming stores the selection in m_level and starts the game through
					// loading.
					m_level = m_selectedLevel;
					Loading.InitLoading(16, 19, 26, true, true, true);
					StateMachine.SwitchState(14);
				}
				else if(Keys.IsKeyPressed(524288)){
					// Back returns to name entry only when level select was not entered from the
					// game and the name is still the placeholder; otherwise it leaves through
					// loading.
					if(!m_selectLevelFromGame && m_playerName.compareTo("NAME") == 0){
						// Return to name entry.
						StateMachine.SwitchState(15);
					}
					else{
						Loading.InitLoading(8, 15, 2, true, true);
						m_selectLevelFromGame = false;
						StateMachine.SwitchState(14);
					}
				}
				else if(Keys.IsKeyPressed(130)){
					// Moving up stops at row 0 and plays sound 99 there.
					if(m_selectedLevel > 0){
						m_selectedLevel--;
					}
					else{
						SoundThread.PlaySound(99);
					}
				}
				else if(Keys.IsKeyPressed(8196)){
					// Moving down requires a row below 4 and below m_levelLock; while an unlock is
					// pending, it also stops one row above the unlocked row. For example, with the
					// lock at 3 and row 3 just unlocked, the selection can reach row 2 only until
					// the animation ends.
					if(m_selectedLevel < 4 && (m_selectedLevel < m_levelLock && (m_levelUnlocked == -1 || m_selectedLevel < m_levelUnlocked - 1))){
						m_selectedLevel++;
					}
					else{
						SoundThread.PlaySound(99);
					}
				}

				Paint.PaintSoftkeys(GameBase.m_g, 1, 2, -1, -1);
				break;	
				case 2:
				// Drops the mini awards sprite and requests a garbage collection on leaving.
				Imgs.m_spriteMiniAwards = null;
				System.gc();
				break;	
			}
			break;

// Catchphrase viewer.
			case 20:
			if(stage == 0){

				// The viewer loads all 25 in-game resources (0 to 24) before showing the first
				// phrase.
				for(int i = 0; i < 25; i++){
					Loading.LoadIngame(i);
				}

				m_debugPhraseStringID = Phrases.LoadPhrase(m_debugPhraseID);
			}
			else if(stage == 1){
				Utils.FillScreen(GameBase.m_g, 0);

				Text.SetFont(1);
				Text.SetPalette(1);
				Text.DrawString(GameBase.m_g, "CATCHPRASE VIEWER", 64, 30, Graphics.HCENTER | Graphics.TOP);
				int offsetY = 30 + Text.GetHeight() * 2;
				// Any exception while drawing the phrase shows its message at y 220 instead of
				// stopping the frame.
				try{

					Phrases.m_phraseAnimation.Update(Phrases.m_phraseSprite, true);
					int phraseYPos = offsetY;

					// Clips the phrase background and animation to a 120x67 area at (12, 50).
					GameBase.m_g.setClip(12, 50, 120, 67);
					Imgs.m_phraseBkgSprite.PaintFrame(GameBase.m_g, Phrases.m_phraseBkgFrame, 12, phraseYPos, 0);
					Phrases.m_phraseAnimation.Paint(GameBase.m_g, Phrases.m_phraseSprite, 12, phraseYPos, 0);

					offsetY += 67 + Text.GetHeight();
					GameBase.m_g.setClip(0, 0, Paint.SCREEN_WIDTH, 149);
					Text.SetPalette(0);
					Text.DrawString(GameBase.m_g, "\2" + '\u00FD' + (m_debugPhraseID + 1) + "/" + (Phrases.m_phrasesCount) + "\2" + '\u00FE', 64, offsetY, Graphics.HCENTER | Graphics.TOP);
					offsetY += Text.GetHeight() * 2;
					Text.SetPalette(2);
					Text.DrawString(GameBase.m_g, Text.GetString(m_debugPhraseStringID), 64, offsetY, Graphics.HCENTER | Graphics.TOP);
					Text.SetPalette(3);

					// Shows the four answers stored at consecutive string ids.
					for(int i = 0; i < 4; i++){
						String answerText = Text.GetString(Phrases.m_loadedAnswerStringId + i);
						Text.DrawString(GameBase.m_g, answerText, 64, 160 + i * 10, Graphics.HCENTER | Graphics.TOP);
					}

					// Difficulty 1 shows MEDIUM, 2 shows HARD, and any other value shows EASY.
					int diffInt = Phrases.GetDifficulty(m_debugPhraseID);
					String diffString = "EASY";
					if(diffInt == 1){
						diffString = "MEDIUM";
					}
					else if(diffInt == 2){
						diffString = "HARD";
					}
					Text.SetFont(0);
					Text.DrawString(GameBase.m_g, diffString, 0, 0, Graphics.TOP | Graphics.LEFT);	
				}
				catch(Exception e){
					Text.SetFont(0);
					Text.DrawString(GameBase.m_g, e.getMessage(), 64, 220, Graphics.HCENTER | Graphics.TOP);
				}

				Paint.PaintSoftkeys(GameBase.m_g, 1, -1, -1, -1);

				if(Keys.IsKeyPressed(524288)){
					StateMachine.PopState();
				}
				else if(Keys.IsKeyPressed(8)){
					// Both directions wrap: phrase 0 goes back to phrasesCount - 1, and the last
					// phrase goes forward to 0.
					m_debugPhraseID = (m_debugPhraseID > 0 ? m_debugPhraseID : Phrases.m_phrasesCount) - 1;
					m_debugPhraseStringID = Phrases.LoadPhrase(m_debugPhraseID);
				}
				else if(Keys.IsKeyPressed(16)){
					m_debugPhraseID = m_debugPhraseID < (Phrases.m_phrasesCount - 1) ? m_debugPhraseID + 1 : 0;
					m_debugPhraseStringID = Phrases.LoadPhrase(m_debugPhraseID);
				}
			}
			else if(stage == 2){
				// Unloads the in-game data and reloads the background if it was freed.
				Loading.UnloadIngame();
				if(Imgs.m_spriteBkg0 == null){
					Imgs.m_spriteBkg0 = ASpriteLoader.LoadSprite(327681, -1);
				}
			}
			break;

// Thanks messages after the game has ended.
			case 21:
			// Marks the game as ended, loads the host, background and bar sprites, and starts at
			// message 4128878 with the music stopped.
			if(stage == 0){
				m_gameEnded = true;
				Imgs.m_spriteAvatarHost = ASpriteLoader.LoadSprite(131075, -1);
				Imgs.m_spriteBkg0 = ASpriteLoader.LoadSprite(327681, -1);
				Imgs.m_spriteBars = ASpriteLoader.LoadSprite(131084, -1);
				m_currStringID = 4128878;
				Sound.StopMusic();
				Sound.PlaySound(99);
			}
			else if(stage == 1){

				Imgs.m_spriteBkg0.PaintFrame(GameBase.m_g, 0, 0, 0, 0);
				Imgs.m_spriteBars.PaintFrame(GameBase.m_g, 0, 0, 0, 0);
				Imgs.m_spriteBars.PaintFrame(GameBase.m_g, 1, 0, 149 - Imgs.m_spriteBars.GetModuleHeight(3), 0);

				// Key 140292 advances the message; on the last one (4128881) it only sets the flag
				// that sends the game to the credits.
				if(Keys.IsKeyPressed(140292)){
					if(m_currStringID == 4128881){
						m_changeToCredits = true; // Change to credits only after the last message has been shown.
					}
					else{
						m_currStringID++;
					}
				}

				String mainText = Text.GetString(m_currStringID);
				// "PCNAME" is replaced by the player name, and the avatar text is set again on
				// each frame.
				mainText = Text.Replace(mainText, "PCNAME", m_playerName);
				Avatar.SetAvatar(Imgs.m_spriteAvatarHost, mainText, 61);
// Paint avatar modal window.
				RepaintFlags.setRepaintFlag(8);
				Avatar.PaintAsHost(GameBase.m_g);
				Avatar.PaintText(GameBase.m_g);

// After the last message, go to credits.
				if(m_changeToCredits){
					// Queues the credits load, enters loading and clears the flag.
					Loading.InitLoading(11, 16, 7, true, false);
					StateMachine.SwitchState(14);
					m_changeToCredits =false;
				}
			}
			break;

			case 22:
			if(stage == 0){
// Uses the Avatar functionality to show the dialog.
				Imgs.m_spriteAvatarHost = ASpriteLoader.LoadSprite(131075, -1);
				Imgs.m_spriteBubble = ASpriteLoader.LoadSprite(131079, -1);
				Imgs.m_spriteBkg0 = ASpriteLoader.LoadSprite(327681, -1);
				Imgs.m_spriteBars = ASpriteLoader.LoadSprite(131084, -1);
				m_currStringID = 4128878;
				Sound.StopMusic();
				Sound.PlaySound(99);
				// The dialog text (string 86) is set once on entry; after that, Avatar.Update
				// drives it each frame.
				String mainText = Text.GetString(86);
				Avatar.SetAvatar(Imgs.m_spriteAvatarHost, mainText, 173);
			}
			else if(stage == 1){

				Imgs.m_spriteBkg0.PaintFrame(GameBase.m_g, 0, 0, 0, 0);
				Imgs.m_spriteBars.PaintFrame(GameBase.m_g, 0, 0, 0, 0);
				Imgs.m_spriteBars.PaintFrame(GameBase.m_g, 1, 0, 149 - Imgs.m_spriteBars.GetModuleHeight(3), 0);

				Avatar.Update();
// Paint avatar modal window.
				RepaintFlags.setRepaintFlag(8);
				Avatar.PaintAsHost(GameBase.m_g);
				Avatar.PaintText(GameBase.m_g);

				// Key 132096 confirms: option 0 goes to state 13 and any other option to state 8.
				if(Keys.IsKeyPressed(132096)){
					if(Avatar.m_selectedOption == 0){
						StateMachine.SwitchState(13);
					}else{
						StateMachine.SwitchState(8);
					}
				}

			}
			else if(stage == 2){
				// Frees the dialog sprites on leaving; the background stays loaded.
				Imgs.m_spriteAvatarHost = null;
				Imgs.m_spriteBubble = null;
				Imgs.m_spriteBars = null;
			}
			break;

// In game.
			case 16:
			// On entry, the CPU name is taken from the current character, the AI and game are
			// reset, and all ten low repaint flags are set.
			switch(stage){
				case 0:
				m_cpuName = Characters.GetCurrentName();
				AI.Init();
				Ingame.Reset();
				RepaintFlags.setRepaintFlag(0x3FF); // Repaint all.
				break;

				case 1:
				// The game logic runs only while no menu is open, but it is painted every frame so
				// it stays visible beneath the menu.
				if(Menu.IsEnabled() == false){
					SetSoftKey(-1, 5);
					Ingame.Update();
				}
				Ingame.Paint(GameBase.m_g);

				break;
			}
			break;

// Quit game.
			case 17:
			// Settings are saved on entry, and the first update clears the screen and exits.
			if(stage == 0){
				Game.SaveSettings();
			}
			else if(stage == 1){
				Utils.FillScreen(GameBase.m_g, 0x000000);
				Exit();
			}
			break;

			default:{
			}

		}

		// The menu is updated and painted after every state's update, on top of whatever that
		// state drew.
		if(stage == 1){
			Menu.Update();
			Menu.Paint(GameBase.m_g);
		}
		// Cheats are checked only in state 8, on every stage.
		if(state == 8){
			Cheats.ProcessCheats();
		}
	}

	/**
	 * Stops the sound thread before exiting the game base.
	 */
	private static void Exit(){
		SoundThread.shutdownSoundThread();
		GameBase.Exit();
	}

	/**
	 * Writes records 0 to 7 in order: record 0 gets the IGP label flag, record 7 gets true, and
	 * the rest get false.
	 */
	public static void SaveSettings(){
		Store.SaveData(0, Menu.m_showIGPLabel);
		Store.SaveData(1, false);
		Store.SaveData(2, false);
		Store.SaveData(3, false);
		Store.SaveData(4, false);
		Store.SaveData(5, false);
		Store.SaveData(6, false);
		Store.SaveData(7, true);
	}

	public static boolean LoadSettings(){
		System.out.println("Loading record.");
		// Loads records 0 to 7 in order and returns false at the first failure, leaving m_level
		// unchanged.
		if(!Store.LoadData(0)){
			return false;
		}
		if(!Store.LoadData(1)){
			return false;
		}
		if(!Store.LoadData(2)){
			return false;
		}
		if(!Store.LoadData(3)){
			return false;
		}
		if(!Store.LoadData(4)){
			return false;
		}
		if(!Store.LoadData(5)){
			return false;
		}
		if(!Store.LoadData(6)){
			return false;
		}
		if(!Store.LoadData(7)){
			return false;
		}

		// On success, the level starts at the unlocked level, capped at 4; for example, a lock of
		// 5 gives level 4.
		m_level = m_levelLock;
		m_level = m_level > 4 ? 4 : m_level;

		return true;
	}

	/**
	 * Resets name, unlocked level, level, awards and in-game progress, clears all slots, then
	 * saves so that the reset persists.
	 */
	public static void ResetGame(){

		m_playerName = "NAME";
		m_levelLock = 0;
		m_level = 0;
		m_awardsWon = 0;
		Ingame.m_currentProgress = 0;
		Ingame.m_instantPlayCurrentLevel = 0;

		Phrases.m_phrasesIds = null;

		ClearGameState(-1); // Reset all.
		SaveSettings();
	}

	/**
	 * -1 clears slots 0 to 4; any other value clears only that one slot, and values outside -1 to
	 * 4 throw an ArrayIndexOutOfBoundsException.
	 */
	public static void ClearGameState(int numSubSlot){
// numSubSlot == -1 to reset all.
		int startSlot = numSubSlot;
		int endSlot = numSubSlot;
		if(numSubSlot == -1){
			startSlot = 0;
			endSlot = 4;
		}

		for(int i = startSlot; i <= endSlot; i++){
			m_savedSubStates[i] = -1;
			m_savedSlotTurns[i] = 0;
			m_savedPCScores[i] = 0;
			m_savedNPCScores[i] = 0;
			m_savedTotalCPs[i] = 0;
			m_savedTotalCPsGuessed[i] = 0;
			m_savedTotalCPsMissed[i] = 0;
			m_savedFastestCPs[i] = 0;
			m_savedPhraseNum[i] = 0;
			m_savedHighScores[i] = 0;
		}
	}

	public static int GetLevelLock(){
		return m_levelLock;
	} // Level player has reached, top.

	public static void SetLevelLock(int levelLock_){
		m_levelLock = levelLock_;
	}

	public static int GetDifficultyLevel(){
		return m_level;
	} // Level selected.

	public static void SetDifficultyLevel(int level_){
		m_level = level_;
	}

	public static int GetAwardsWon(){
		return m_awardsWon;
	}

	public static void SetAwardsWon(int awardsWon_){
		m_awardsWon = awardsWon_;
	}

// Sets the softkey labels from text ids; -1 leaves a label empty.
	private static void SetSoftKey(int leftKey, int rightKey){

		// Builds both labels from text ids, where -1 leaves a label empty.
		String leftLabel = "";
		if(leftKey != -1){
			leftLabel = Text.GetString(leftKey);
		}
		String rightLabel = "";
		if(rightKey != -1){
			rightLabel = Text.GetString(rightKey);
		}

		// != compares String references, so the labels are reassigned whenever new String objects
		// are returned.
		if(GameBase.m_labelOk != leftLabel || GameBase.m_labelCancel != rightLabel){
			GameBase.m_labelOk = leftLabel;
			GameBase.m_labelCancel = rightLabel;
		}
	}

	/**
	 * Maps the slot's stored sub-state to a round label; any other value, including -1 from
	 * ClearGameState, gives an empty string.
	 */
	private static String GetRoundName(int slot_){
		short state = m_savedSubStates[slot_];

		if(state == 256){
			return "ROUND 1";
		}
		if(state == 768){
			return "ROUND 2";
		}
		if(state == 1024){
			return "ROUND 3";
		}
		if(state == 1031){
			return "COMPLETED";
		}
		return "";
	}

}
