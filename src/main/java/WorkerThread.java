//############################################################################################################
public final class WorkerThread extends Thread
{

	public static Thread thread;
	public static int pendingIndex = -1;
	public static int pendingPage = -1;
	public static boolean pendingForced;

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
	public static void requestIndex( int index )
	{

		// Music and sound requests exclude each other: setting one clears the other.
		pendingPage = -1;
		pendingIndex = index;
		synchronized ( thread )	// notify worker thread
		{ 
			thread.notifyAll(); 
		}

	}

	//--------------------------------
	public static void requestPage( int page, boolean forced )
	{

		pendingIndex = -1;
		pendingPage = page;
		pendingForced = forced;
		synchronized ( thread )	// notify worker thread
		{ 
			thread.notifyAll(); 
		}

	}

	//--------------------------------
	public static void clearRequests()
	{ 
		pendingIndex = -1; 
		pendingPage = -1;
		synchronized ( thread )	// notify worker thread
		{ 
			thread.notifyAll(); 

		}
	
	}
	
	//--------------------------------
	public static void cancelRequests()
	{

		pendingPage = -1; 
		pendingIndex = -1;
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
			boolean pending = ( pendingPage != -1 || pendingIndex != -1 );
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
					if ( pendingPage != -1 ) 
					{
						GameCanvas.playMusic( pendingPage, pendingForced );
					} 
					else 
					{
						GameCanvas.stopMusic();
					}
					
			     		if ( pendingIndex != -1 ) 
					{
						GameCanvas.playSfx( pendingIndex );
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
