import javax.microedition.lcdui.Graphics;

//############################################################################################################
public final class Animation 
{

	//******************** vars gamee ********************
	public int loop;			// current loop
 	public int tick;			// ticks for current loop
 	public int elapsed;		// elapsed time for current element (in milliseconds)
 	public int period;			// time for each element in milliseconds (1000 / FPS)
	public int index;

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
		index = loop = tick = finished = elapsed = 0;
	}

	//--------------------------------
	public final void setIndex( int n ) 
	{
		index = n;
                // Changing the animation restarts it from its first loop.
                loop = tick = finished = elapsed = 0;
	}
	
	//--------------------------------
	public final void update( Sprite sprite, boolean repeat ) 
	{
		
		elapsed += GameCanvas.deltaTime;
		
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
		final int loopCount = sprite.getAnimFrameCount( index );
		int tmp = sprite.getFrameTicks( index, loop );

		// Finished is raised for only the single update that wraps or reaches the end, and is
		// cleared on every later tick.
		finished = 0;

		if ( tick >= tmp ) 
		{
			tick = 0;
			// A loop advances once its tick count reaches the value from getFrameTicks for the
			// current loop.
			++ loop;
			// check for end of animation
			if ( loop >= loopCount ) 
			{
				// end of animation
				if ( repeat ) 
				{
					// back to start of loop
					loop = 0;
				} 
				else 
				{
					// step back to the previous element
					loop = loop - 1;
				}
							
				finished = 1;
			}
		}
	} 

	//--------------------------------
	public final void draw( Graphics g, Sprite sprite, int x, int y, int anchor ) 
	{

		sprite.drawAnimFrame( g, index, loop, x, y, anchor );

	}

	public final boolean isFinished()
	{
		if ( finished != 0 ) 
		{
			return true;	
		}
			
		return false;
	}

}

//############################################################################################################
