/*
 * Runs a loading screen one step per call. InitLoading stores the target state, the state being
 * left and the number of steps in static fields, and resets the step counter. updateLoading is
 * then called repeatedly, and each call does the load or unload work chosen by the triple (next
 * state, previous state, step). paintLoading turns the same counter into a progress bar and,
 * optionally, a help tip. LoadIngame spreads the in-game sprites and phrase data over numbered
 * steps, and UnloadIngame drops them again.
 */
import javax.microedition.lcdui.Graphics;

public final class Loading extends MergeDest
{
	/**
	 * Count of updateLoading calls done since InitLoading; it selects the current step and also
	 * drives the progress percentage.
	 */
	static public int m_step;
    /**
     * paintLoading divides by this, so it must be nonzero whenever the loading screen is painted.
     */
    static public int m_stepTotals;
    static public int m_nextState;
    static public int m_previousState;
	/**
	 * When true, paintLoading clears the top 149 rows to black before drawing the bar.
	 */
	static public boolean m_drawBackground;
		
		
	static public void InitLoading(int nextState, int previousState, int stepTotals, boolean reset, boolean animateBkg)
	{
		InitLoading(nextState, previousState, stepTotals, reset, animateBkg, false);
	}
	
	/**
	 * Resets the step to 0 and clears any earlier tip, so a tip from a previous loading is not
	 * shown unless drawNavbar asks for a new one.
	 */
	static public void InitLoading(int nextState, int previousState, int stepTotals, boolean reset, boolean animateBkg, boolean drawNavbar)
	{
		m_step = 0;
		m_nextState = nextState;
		m_previousState = previousState;
		m_stepTotals = stepTotals;
		m_drawBackground = animateBkg;
		m_tipText = null;
		
		if(drawNavbar)
		{
			// help text pack, held in slot 64 while loading
			Text.LoadPack(269090821, 64);
			
			// The string ID is a fixed base plus Utils.NextRandom(0, 11), so a different tip can
			// appear on each loading.
			String tip = Text.GetString(4194305 + Utils.NextRandom(0, 11));
			Text.SetFont(1);
			// Wraps to width 108 in font 1, the same font paintLoading selects before drawing
			// these lines.
			m_tipText = Text.BreakStringIntoLines(tip, 108);
		}
	}

	static public boolean updateLoading()
	{
		// what gets loaded at each step depends on the state being entered and the one being left
		switch(m_nextState)
		{
			case	5:
				// Only steps 0 to 3 do work here; any higher step does nothing but still counts
				// toward completion.
				switch(m_step)
				{
					case 0:
						Text.LoadPack(269090816, 0);
						Ingame.Initialize();
						Menu.Initialize();
						break;
					
					case 1:
						LoadIcons();

						LoadFont(0);
						LoadFont(1);
						LoadFont(2);
						LoadFont(3);
						LoadFont(4);
						LoadFont(5);

						break;
					
					case 2:
						Sound.InitializeMusic();
						break;
					
					case 3:
						Sound.InitializeSoundEffects();
						break;
				}
				
				break;
			
			case	7:
				// Only a transition from state 8 loads anything, and its step 0 is idle.
				switch(m_previousState)
				{
					case	8:
						switch(m_step)
						{
							case 1:
								Awards.Load();
								break;
							case 2:
								Text.LoadPack(269090819, 63);
								break;
						}
						break;
				}
				
				break;
			
			case	8:
				switch(m_previousState)
				{
					case	6:					
						switch(m_step)
						{
							case 1:
								Imgs.m_spriteBkg0 = ASpriteLoader.LoadSprite(327681, -1);
								break;
							
							case 2:
								Imgs.m_spriteTopBar = ASpriteLoader.LoadSprite(131084, -1);
								break;
						}
						break;
						
					// Step 0 releases the awards and forces a collection before step 1 drops text
					// pack 63.
					case	7:
						switch(m_step)
						{
						case 0:
							Awards.Unload();
							System.gc();
							break;
						case 1:
							Text.UnloadPack(63);
							break;
						      }
						break;
						
						case 15:
						switch(m_step)
						{
							case 0:
								Text.UnloadPack(63);
								Text.UnloadPack(1);
								Imgs.m_chipsWriting = null;
								Imgs.m_spriteButtons = null;
								Console.GC();
						}
						break;
						
						// UnloadIngame nulls m_spriteBkg0 at step 0, so step 2 must load the
						// background again.
						case 16:
							switch(m_step)
							{
								case 0:
									UnloadIngame();
									break;
								case 2:
									Imgs.m_spriteBkg0 = ASpriteLoader.LoadSprite(327681, -1);
									break;
							}
							break;
                    
                        default:
                            break;
				}
                
				break;
				
				// Same pattern as above: unload everything in-game, then rebuild the menu sprites;
				// step 3 is idle.
				case 11:
					switch(m_previousState)
					{
					case 16:
						switch(m_step)
						{
						case 0:
							UnloadIngame();
							break;
						case 1:
							Imgs.m_spriteBkg0 = ASpriteLoader.LoadSprite(327681, -1);
							break;
						case 2:
							Imgs.m_spriteTopBar = ASpriteLoader.LoadSprite(131084, -1);
							break;
						case 4:
							Imgs.m_spriteButtons = ASpriteLoader.LoadSprite(262144,-1);
							break;					
						}
						break;
					}
					break;
				
				// States 15 and 19 share one loading plan.
				case 15:
				case 19:
					switch(m_previousState)
					{
					case 8:
						switch(m_step)
						{
						
						case 0:
							Console.GC();
							break;
						case 1:
							Imgs.m_chipsWriting = ASpriteLoader.LoadSprite(327682,-1);
							break;
						case 2:
							Text.LoadPack(269090819, 63);
							Text.LoadPack(269090817, 1);
							break;
						case 3:
							Imgs.m_spriteButtons = ASpriteLoader.LoadSprite(262144,-1);
							break;
						}
						break;
					// Coming from in-game, step 0 nulls the backgrounds, so steps 4 and 5 reload
					// them; step 5 also drops the splash sprite.
					case 16:
						switch(m_step)
						{
						case 0:
							UnloadIngame();
							break;
						case 1:
							Imgs.m_chipsWriting = ASpriteLoader.LoadSprite(327682,-1);
							break;
						case 2:
							Text.LoadPack(269090819, 63);
							Text.LoadPack(269090817, 1);
							break;
						case 3:
							Imgs.m_spriteButtons = ASpriteLoader.LoadSprite(262144,-1);
							break;
						case 4:
							Imgs.m_spriteBkg0 = ASpriteLoader.LoadSprite(327681, -1);
							break;
						case 5:
							Imgs.m_spriteSplash = null;
							Imgs.m_spriteTopBar = ASpriteLoader.LoadSprite(131084, -1);
							break;
						}
						break;
					default:
						break;
					}
					break;
					
				case 16:
					switch(m_previousState)
					{
					// Step 0 collects garbage and each later step k runs LoadIngame(k - 1). For
					// example, m_stepTotals of 25 runs LoadIngame(0) through LoadIngame(24).
					case 8:
						if(m_step == 0)
						{
							Console.GC();
						} 
						else
						{
							LoadIngame(m_step-1);
						}
						break;
					case 15:
					case 19:
						// Also drops the chips writing sprite, which is only needed in states 15
						// and 19.
						if(m_step == 0)
						{
							Imgs.m_chipsWriting = null;
							Console.GC();
						}
						else
						{
							LoadIngame(m_step-1);
						}
						break;
					default:
						break;
					}
					break;
		}

		// The increment happens after the work, so the call that handles step m_stepTotals is the
		// one that returns true. With 4 total steps, steps 0 to 4 run and the fifth call returns
		// true.
		m_step++;
		
		if(m_step == m_stepTotals + 1)
		{
			// Slot 64 is released on completion whether or not InitLoading loaded the tip pack
			// into it.
			Text.UnloadPack(64);
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Runs one numbered piece of the in-game load. Most sprite steps skip anything already loaded,
	 * so a repeated load keeps existing sprites. Cases that return skip the System.gc at the end;
	 * only 21, 23 and 24 break and reach it.
	 */
	static public void LoadIngame(int loading_step)
	{
		// initialize loading sprites
		// init default sprites
		switch(loading_step)
		{
		// Frees phrases, cached font images and the resource buffer before the big allocations
		// that follow.
		case 0:
			Phrases.UnloadPhrases();
			unloadCachedFontModules();
			ResourceManager.FreeResourceData();
			Console.GC();
			return;			
		case 1:
			if( Imgs.m_spriteBkg0 == null)
				Imgs.m_spriteBkg0 = ASpriteLoader.LoadSprite(327681, -1);
            ResourceManager.FreeResourceData();
			Console.GC();
			return;
		case 2:
			// The character index is offset by the current difficulty level.
			Characters.LoadCharacter(0 + Game.GetDifficultyLevel());
			return;
		case 3:
			if( Imgs.m_spriteFrame0 == null)
				Imgs.m_spriteFrame0 = ASpriteLoader.LoadSprite(131072, -1);
			return;
		case 4:
			if( Imgs.m_spriteSquares6 == null)
				Imgs.m_spriteSquares6 = ASpriteLoader.LoadSprite(131073,-1);
			return;
		case 5:
			if( Imgs.m_spriteSquares5 == null)
				Imgs.m_spriteSquares5 = ASpriteLoader.LoadSprite(131074,-1);
			return;
		case 6:
			if( Imgs.m_spriteAvatarHost == null)
				Imgs.m_spriteAvatarHost = ASpriteLoader.LoadSprite(131075, -1);
			return;
		case 7:
			if( Imgs.m_spriteBuzzer == null)
				Imgs.m_spriteBuzzer = ASpriteLoader.LoadSprite(131076,-1);
			if( Imgs.m_spriteBuzzerLights == null)
				Imgs.m_spriteBuzzerLights = ASpriteLoader.LoadSprite(131077,-1);
			return;
		case 8:
			if( Imgs.m_phraseBkgSprite == null)
				Imgs.m_phraseBkgSprite = ASpriteLoader.LoadSprite(131078, -1);
			return;
		case 9:
			if( Imgs.m_spriteBubble == null)
				Imgs.m_spriteBubble = ASpriteLoader.LoadSprite(131079, -1);
			if( Imgs.m_spriteSparkles == null)
				Imgs.m_spriteSparkles = ASpriteLoader.LoadSprite(131080, -1);
			return;
		case 10:
			if( Imgs.m_spriteScreen == null)
				Imgs.m_spriteScreen = ASpriteLoader.LoadSprite(131081, -1);
			return;
		case 11:
			if( Imgs.m_spriteSquareRounds == null)
				Imgs.m_spriteSquareRounds = ASpriteLoader.LoadSprite(131082, -1);
			return;
		case 12:
			return;
		case 13:
			if( Imgs.m_spriteBackgroundInput == null)
				Imgs.m_spriteBackgroundInput = ASpriteLoader.LoadSprite(131083, -1);
			return;
		case 14:
			if( Imgs.m_spriteBars == null)
				Imgs.m_spriteBars = ASpriteLoader.LoadSprite(131084, -1);
			return;
		case 15:
			if( Imgs.m_spriteInput == null)
				Imgs.m_spriteInput = ASpriteLoader.LoadSprite(131085, -1);
			return;
		case 16:
			if( Imgs.m_spriteRoundIndicator == null)
				Imgs.m_spriteRoundIndicator = ASpriteLoader.LoadSprite(131086, -1);
			return;
			
			
		// Loading of catch phrase data
		
		case 17:
            {
                System.out.println("about to load cpdata");
                // The data stays in ResourceManager.m_resourceData until step 21 frees it, and
                // steps 18 and 19 read it, so steps 17 to 19 must run in order before 21.
                ResourceManager.LoadResource(1114112);
                System.out.println("cpdata loaded");
                // big-endian phrase count
                Phrases.m_phrasesCount = (ResourceManager.m_resourceData[0] & 0xFF) << 24;
                Phrases.m_phrasesCount |=(ResourceManager.m_resourceData[1] & 0xFF) << 16;
                Phrases.m_phrasesCount |=(ResourceManager.m_resourceData[2] & 0xFF) << 8;
                Phrases.m_phrasesCount |=(ResourceManager.m_resourceData[3] & 0xFF) ;
                
                // Counts above 300 abort loading with a RuntimeException.
                if(Phrases.m_phrasesCount > 300)
                    throw new RuntimeException("Please increase Profile.k_maxCatchPhraseCount");
                else if(Phrases.m_phrasesCount < 300)
                {
                }
                return;
            }
			
		case 18:

			// Arrays are sized by the count read in step 17, so that step must come first.
			Phrases.m_phraseSpritesIDs	  = new int[Phrases.m_phrasesCount];
			Phrases.m_phraseAnimIndices   = new short[Phrases.m_phrasesCount];
			Phrases.m_phraseBackgrounds   = new short[Phrases.m_phrasesCount];
			Phrases.m_phraseStringIDs	  = new short[Phrases.m_phrasesCount]; 
			Phrases.m_phraseGroups	      = new short[Phrases.m_phrasesCount];	
			
			return;
						
			
		case 19:
		{
			// range table of 8 bytes per entry, then 10 bytes per phrase
			byte rangesCount = ResourceManager.m_resourceData[4];
			Phrases.m_cpRanges = new int[rangesCount][2];
			int offset=5;
			for (int i=0;i<rangesCount;i++)
			{
				Phrases.m_cpRanges[i][0] = (ResourceManager.m_resourceData[offset] & 0xFF) << 24;
				Phrases.m_cpRanges[i][0] |=(ResourceManager.m_resourceData[offset+1] & 0xFF) << 16;
				Phrases.m_cpRanges[i][0] |=(ResourceManager.m_resourceData[offset+2] & 0xFF) << 8;
				Phrases.m_cpRanges[i][0] |=(ResourceManager.m_resourceData[offset+3] & 0xFF) ;

				Phrases.m_cpRanges[i][1] = (ResourceManager.m_resourceData[offset+4] & 0xFF) << 24;
				Phrases.m_cpRanges[i][1] |=(ResourceManager.m_resourceData[offset+5] & 0xFF) << 16;
				Phrases.m_cpRanges[i][1] |=(ResourceManager.m_resourceData[offset+6] & 0xFF) << 8;
				Phrases.m_cpRanges[i][1] |=(ResourceManager.m_resourceData[offset+7] & 0xFF) ;

				offset += 8;
			}
			// Each phrase record is 10 bytes holding five big-endian 16-bit fields: sprite,
			// animation, background, string ID and group. The sprite field is turned into a sprite
			// ID by adding 393216.
			for (int i=0;i<Phrases.m_phrasesCount;i++)
			{
				Phrases.m_phraseSpritesIDs[i] = (ResourceManager.m_resourceData[offset+(i*10)+0] & 0xFF) << 8;
				Phrases.m_phraseSpritesIDs[i] |=(ResourceManager.m_resourceData[offset+(i*10)+1] & 0xFF) ;
				Phrases.m_phraseSpritesIDs[i] += 393216;
				// The high byte is shifted and cast to short before the low byte is ORed in, so
				// values above 0x7FFF end up negative.
				Phrases.m_phraseAnimIndices[i] = (short) ((ResourceManager.m_resourceData[offset+(i*10)+2] & 0xFF) << 8);
				Phrases.m_phraseAnimIndices[i] |=(ResourceManager.m_resourceData[offset+(i*10)+3] & 0xFF) ;

				Phrases.m_phraseBackgrounds[i] = (short) ((ResourceManager.m_resourceData[offset+(i*10)+4] & 0xFF) << 8);
				Phrases.m_phraseBackgrounds[i] |=(ResourceManager.m_resourceData[offset+(i*10)+5] & 0xFF) ;

				Phrases.m_phraseStringIDs[i] = (short) ((ResourceManager.m_resourceData[offset+(i*10)+6] & 0xFF) << 8);
				Phrases.m_phraseStringIDs[i] |=(ResourceManager.m_resourceData[offset+(i*10)+7] & 0xFF) ;

				Phrases.m_phraseGroups[i] = (short) ((ResourceManager.m_resourceData[offset+(i*10)+8] & 0xFF) << 8);
				Phrases.m_phraseGroups[i] |=(ResourceManager.m_resourceData[offset+(i*10)+9] & 0xFF) ;
			}
		}
			return;
			

			
		// End catch phrase initialization
			
		case 21:
			// Releases the phrase data buffer once steps 17 to 19 have copied out everything they
			// need.
			ResourceManager.FreeResourceData();
			break;
			
		case 22:
			Text.LoadPack(269090819, 63);
			Text.LoadPack(269090817, 1);
			return;
			
		case 23:
			/** Quick Play Data Load - Total 5 Modes Probability  - START **/
			ResourceManager.LoadResource(1179648);
			// Five modes of two ints each, read at byte offset (i * 2 + j) * 4. For example, mode
			// 2's second value is at (2 * 2 + 1) * 4 = 20.
			Phrases.m_probs = new int[5][];
		
			for (int i = 0; i < 5; i++) {
			    Phrases.m_probs[i] = new int[2];
			    for (int j = 0; j < 2; j++) {
			    	Phrases.m_probs[i][j] = ResourceManager.GetInt((i*2+j)*4);
			    }
		    }
			ResourceManager.FreeResourceData();
			/** Quick Play Data Load - END **/
			break;
		case 24:
			/** InstantPlay Level Data Load - START **/
			ResourceManager.LoadResource(1179649);
			
			// Forty ints read at byte offsets 0, 4 and so on up to 156.
			Ingame.m_instantPlayLevelData = new int[40];
			for (int i = 0; i < 40; i++) 
			{
				Ingame.m_instantPlayLevelData[i] = ResourceManager.GetInt(i*4);
		    }
			ResourceManager.FreeResourceData();
			/** InstantPlay Level Data Load - END **/
			break;
			
		default:
			return;
		}

		System.gc();
	}
	
	/**
	 * Nulls the in-game sprites, avatars and phrase tables so they can be collected, then drops
	 * phrases and font images and forces a collection.
	 */
	static public void UnloadIngame()
	{
		Imgs.m_spriteFrame0 = null;
		Imgs.m_spriteSquares6 = null;
		Imgs.m_spriteSquares5 = null;
		Imgs.m_spriteBkg0 = null;
		Imgs.m_spriteSparkles = null;
		
		Avatar.m_avatar = null;
		Avatar.m_prevAvatar = null;
		Imgs.m_spriteAvatarHost = null;
		
		Imgs.m_spriteBuzzer = null;
		Imgs.m_spriteBuzzerLights = null;
		Imgs.m_phraseBkgSprite = null;
		Imgs.m_spriteBubble = null;
		Imgs.m_spriteScreen = null;
		Imgs.m_spriteBackgroundInput = null;
		Imgs.m_spriteBars = null;
		Imgs.m_spriteInput = null;
		Imgs.m_spriteSquareRounds = null;
		Imgs.m_spriteQuickPlayBars = null;
		Phrases.m_phraseSpritesIDs = null;
		Phrases.m_phraseAnimIndices = null;
		Phrases.m_phraseBackgrounds = null;
		Phrases.m_phraseStringIDs = null;
		Phrases.m_phraseGroups = null;
		Phrases.UnloadPhrases();
		unloadCachedFontModules();
		Console.GC();
		
	}
		
		
	static public void paintLoading( Graphics g )
	{
		if(m_drawBackground)
		{
			g.setColor(0);
			g.fillRect(0, 0, Paint.SCREEN_WIDTH, 149);
		}

		// The counter can reach m_stepTotals + 1 after the last update. For example, 5 of 4 gives
		// 125, which the clamp holds at 100; step 3 of 4 gives 75.
		int percent = (m_step * 100)/m_stepTotals;
		percent = Math.max(percent, 0);
		percent = Math.min(percent, 100);
		
		Paint.PaintLoadingBar(percent, true);
		
		// The tip is set only when InitLoading was called with drawNavbar, so other loading
		// screens show just the bar.
		if(m_tipText != null)
		{
			// paint navbar
			Text.SetFont(1);
			Text.SetPalette(3);
			Paint.GlowHLine(GameBase.m_g, 0, Paint.SCREEN_WIDTH, 40);
			
			// Draws the heading string, the ID just before the tip range, between two glow lines
			// at y 40 and 110.
			Text.DrawString(g, 4194304, 64, 50, Graphics.HCENTER | Graphics.VCENTER);
			
			// Tip Text
			Text.SetPalette(0);
			Text.DrawString(g, m_tipText, 64, 70, Graphics.HCENTER | Graphics.VCENTER);
			
			Paint.GlowHLine(GameBase.m_g, 0, Paint.SCREEN_WIDTH, 110);
		}
	}

	static private void LoadIcons()
	{
		Imgs.m_spriteIcons = ASpriteLoader.LoadSprite(589824, -1);
	}
	
	/**
	 * Loads a font only if its slot is empty; font f uses sprite ID 65536 + f.
	 */
	static private void LoadFont(int f)
	{
		if( Imgs.m_fonts[f] == null )
            Imgs.m_fonts[f] = ASpriteLoader.LoadSprite(65536 + f, -1, true );
	}
	
	/**
	 * Keeps every font object but drops each one's cached module image, freeing memory before
	 * in-game loading.
	 */
	static synchronized void unloadCachedFontModules()
	{
		for( int i = 0; i < Imgs.m_fonts.length; ++i )
		{
            if( Imgs.m_fonts[i] != null )
            {
            	Imgs.m_fonts[i]._modules_image = null;
            }
		}
	}

	/**
	 * Wrapped lines of the current tip; null means no tip or navbar is drawn.
	 */
	private static String[] m_tipText = null;
}
