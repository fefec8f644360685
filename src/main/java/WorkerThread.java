//############################################################################################################
public final class WorkerThread extends Thread
{

	public static Thread thread;
	public static int pendingSound = -1;
	public static int pendingMusic = -1;
	public static boolean pendingLoop;

	//--------------------------------
	public static void stopThread()
	{
		Thread current = thread;
		// The lock is taken on the old thread object, which stays in current after the field is
		// cleared, so the worker sees null when it wakes and leaves.
		synchronized ( thread )	// wake worker thread so it exits
		{ 
			thread = null;
			current.notifyAll(); 
		}
	}

	//--------------------------------
	public static void startThread()
	{
		thread = new WorkerThread(); 
		thread.start();
	}

	//--------------------------------
	public final void run() 
	{
		loop(); 
	}

	//--------------------------------
	public static void requestSound( int soundId )
	{

		// Music and sound requests exclude each other: setting one clears the other.
		pendingMusic = -1;
		pendingSound = soundId;
		synchronized ( thread )	// notify worker thread
		{ 
			thread.notifyAll(); 
		}

	}

	//--------------------------------
	public static void requestMusic( int musicId, boolean loop )
	{

		pendingSound = -1;
		pendingMusic = musicId;
		pendingLoop = loop;
		synchronized ( thread )	// notify worker thread
		{ 
			thread.notifyAll(); 
		}

	}

	//--------------------------------
	public static void clearRequests()
	{ 
		pendingSound = -1; 
		pendingMusic = -1;
		synchronized ( thread )	// notify worker thread
		{ 
			thread.notifyAll(); 

		}
	
	}
	
	//--------------------------------
	public static void cancelRequests()
	{

		pendingMusic = -1; 
		pendingSound = -1;
		synchronized ( thread )	// notify worker thread
		{ 
			thread.notifyAll(); 
	
		}

	}

	//--------------------------------
	private static void loop()
	{

		// Once inside, the worker holds this monitor except while waiting, so the request methods
		// can only notify while it is parked in wait.
		synchronized ( thread )	// wait for request
		{
			// A request made before the worker got here notified no one, so it is handled first.
			boolean pending = ( pendingMusic != -1 || pendingSound != -1 );
			// Once startThread installs a new worker, the older one fails this check and exits.
			while ( Thread.currentThread() == thread ) 
			{
				try 
				{
					// check for commands to execute
					if ( !pending )
					{
						thread.wait();
					}
					pending = false;
					// A null thread means stopThread ran, so the loop ends without handling
					// requests.
					if ( thread == null ) 
					{
						break;
					}

			   		GameCanvas.clearSpriteCache();
				
					// Every wakeup applies both slots, and a slot set to -1 stops its channel, so
					// clearRequests and cancelRequests stop music and sound.
					if ( pendingMusic != -1 ) 
					{
						GameCanvas.playMusic( pendingMusic, pendingLoop );
					} 
					else 
					{
						GameCanvas.stopMusic();
					}
					
			     		if ( pendingSound != -1 ) 
					{
						GameCanvas.playSfx( pendingSound );
					} 
					else 
					{
						GameCanvas.stopSfx();
					}
					
				} 
				catch ( InterruptedException e ) 
				{ 
				}
			} // wait
		}

	} // loop

	//--------------------------------
}

//############################################################################################################
