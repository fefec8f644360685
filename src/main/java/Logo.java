public final class Logo extends MergeDest
{
	static ASprite m_logoSprite;
	static ASprite m_copyrightSprite;
	static byte[] m_logoAnim;

	public static void Update()
	{
		Utils.FillScreen(GameBase.m_g, 0);

		// The sprite and animation are created on tick 1 and painted from tick 3 on, so tick 2
		// only clears the screen.
		if (Game.m_currentStateActiveTicks == 1)
		{
			m_logoSprite = ASpriteLoader.LoadSprite("/gameloft.bsprite", 2676);

			m_logoAnim = SpriteAnim.NewAnim();
		}
		else if (Game.m_currentStateActiveTicks > 2 && m_logoSprite != null)
		{
			// Paint the logo animation
			SpriteAnim.PaintAnim(GameBase.m_g, m_logoSprite,
							     m_logoAnim,
							     64,
							     74,
							     0);
			
			// Update animation
			SpriteAnim.UpdateAnim(m_logoSprite, m_logoAnim);
		}
		
		// Check if the animation has finished
		if(SpriteAnim.HasFinishedAnim(m_logoAnim))
		{
			// Unload Logo Sprite
			m_logoSprite = null;

			// Load Settings
			Game.LoadSettings();
			
			StateMachine.SwitchState(2);
		}
	}
	
	public static void UpdateGranada()
	{
		Utils.FillScreen(GameBase.m_g, 0);

		// Both sprites are loaded only on tick 1 but painted on every tick, so this state must
		// start at tick 1. The logo is centred across 128 pixels, so a 60-pixel module is drawn at
		// x 34.
		if (Game.m_currentStateActiveTicks == 1)
		{
			m_logoSprite = ASpriteLoader.LoadSprite("/granada_logo.bsprite", 728);
			m_copyrightSprite = ASpriteLoader.LoadSprite("/copyright.bsprite", 817);
		}

		// Paint the logo and the copyright
		m_logoSprite.PaintModule(GameBase.m_g, 0, (Paint.SCREEN_WIDTH - m_logoSprite.GetModuleWidth(0)) >> 1, 30, 0);
		m_copyrightSprite.PaintModule(GameBase.m_g, 0, 0, 100, 0);
		
		// Move on after two seconds
		if(GameBase.m_now - Game.m_currentStateStartTime > 2000L )
		{
			m_logoSprite = null;
			
			// Four steps from state 1 into state 5 take five calls, covering steps 0 to 4. Step 4
			// loads nothing for that state.
			Loading.InitLoading(5, 1, 4, true, true);
			StateMachine.SwitchState(14);
		}
	}
}
