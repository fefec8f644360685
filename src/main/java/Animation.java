import javax.microedition.lcdui.Graphics;

//############################################################################################################
public final class Animation 
{

	//******************** vars gamee ********************
	public int frame;			// current loop
 	public int tick;			// ticks for current loop
 	public int elapsed;		// elapsed time for current element (in milliseconds)
 	public int period;			// time for each element in milliseconds (1000 / FPS)
	public int anim;

	public int finished;

	//******************** funcs gam ********************
	
	// crea animación de 10 FPS
	public Animation() 
	{
		reset();
		period = 100;
	}

	// crea animación con FPS especificado
	public Animation( int fps ) 
	{
		reset();
		// Rounds down, so 30 FPS gives 33 ms; an fps of zero throws ArithmeticException.
		period = 1000 / fps;
	}

	private void reset()
	{
		anim = frame = tick = finished = elapsed = 0;
	}

	//--------------------------------
	public final void SetAnim( int n ) 
	{
		anim = n;
                // Changing the animation restarts it from its first loop.
                frame = tick = finished = elapsed = 0;
	}
	
	//--------------------------------
	public final void Update( ASprite sprite, boolean repeat ) 
	{
		
		elapsed += GameBase.m_elapsedMillis;
		
		if ( elapsed < period ) 
		{
			return;	// frame still valid
		}
	
		// The overshoot is carried into the next frame: with a period of 100 and 130 elapsed, 30
		// ms carry over.
		elapsed -= period;
		// drop the remainder if more than one period behind
		if ( elapsed > period ) 
		{
			// More than one period behind, such as 250 ms at 100, resets to zero instead of
			// catching up over several calls.
			elapsed = 0;
		}
		
		++ tick;	// increase no. of ticks for this loop
		final int loopCount = sprite.GetAFrames( anim );
		int frameTime = sprite.GetAFrameTime( anim, frame );

		// Finished is raised for only the single update that wraps or reaches the end, and is
		// cleared on every later tick.
		finished = 0;

		if ( tick >= frameTime ) 
		{
			tick = 0;
			// A loop advances once its tick count reaches the value from GetAFrameTime for the
			// current loop.
			++ frame;
			// check for end of animation
			if ( frame >= loopCount ) 
			{
				// end of animation
				if ( repeat ) 
				{
					// back to start of loop
					frame = 0;
				} 
				else 
				{
					// step back to the previous element
					frame = frame - 1;
				}
							
				finished = 1;
			}
		}
	} 

	//--------------------------------
	public final void Paint( Graphics g, ASprite sprite, int x, int y, int anchor ) 
	{

		sprite.PaintAFrame( g, anim, frame, x, y, anchor );

	}

	public final boolean HasFinished()
	{
		if ( finished != 0 ) 
		{
			return true;	
		}
			
		return false;
	}

}

//############################################################################################################
