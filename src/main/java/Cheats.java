/**
 * Watches four keys for five-key sequences. The first key starts a sequence, each later key counts
 * only if it comes within 500 ms of the previous press, and after 1000 ms without a press the
 * position resets; a late key is dropped but still restarts the timer. Once five keys are
 * collected the position returns to 0 and the keys are compared with each row of m_cheatCodes. The
 * first match plays music 12 and runs the action for its index, such as calling
 * Game.SetLevelLock(5), opening state 20 with the menu disabled, toggling m_cheatsActive or
 * setting awards won to 5. ProcessCheats must run every frame to see presses and the timeout.
 */
public final class Cheats extends MergeDest {
    static boolean m_cheatsActive = false;
    static int m_cheatPos = 0;
    static long m_lastCheatKeyTime = 0;
    static final int m_cheatKeys[] = {
    			64, 256, 4096, 16384};
    
    static final int m_cheatCodes[][] = {
    	{ 256, 256, 4096, 16384, 64 },		// unlock all levels
        { 256, 256, 4096, 16384, 16384 },
        { 256, 256, 4096, 16384, 4096 },
        { 256, 256, 4096, 4096, 4096 },		// toggle cheat mode
        { 64, 64, 64, 64, 64 },	 	// gain all awards
    };

	static int m_keysEnteredSoFar[] = {0, 0, 0, 0, 0};

    public static void ProcessCheats() {
    	// check for 'cheat' keys (secret codes)
	    final long t = System.currentTimeMillis();
			
	    for (int i = 0; i < m_cheatKeys.length; i++) {
		    if (Keys.IsKeyPressed(m_cheatKeys[i])) {
        		if (m_cheatPos == 0) {
        			m_keysEnteredSoFar[0] = m_cheatKeys[i];
        			m_cheatPos++;
        		} else {
        			if (t - m_lastCheatKeyTime < 500) {
	        			// user pressed a cheat key within the time limit
	        			m_keysEnteredSoFar[m_cheatPos] = m_cheatKeys[i];
	        			m_cheatPos++;

        				final int cheatLength = 5;

	        			if (m_cheatPos == cheatLength) {
	        				m_cheatPos = 0;
	        				
	        				for (int j = 0 ; j < m_cheatCodes.length; j++) {
	        					boolean match = true;
	        					
	        					for (int k = 0; k < cheatLength; k++) {
	        						if (m_keysEnteredSoFar[k] != m_cheatCodes[j][k]) {
	        							match = false;
	        							break;
	        						}
	        					}

	        					if (match) {
									Sound.PlayMusic(12, false);

	     							switch (j) {
								        case 0:
								        	Game.SetLevelLock(5);
								        	break;
								        case 1:
								     		Menu.SetEnabled(false);
								        	StateMachine.PushState(20);
								        	break;
								        case 3:
								        	m_cheatsActive = !m_cheatsActive;
								        break;
								        case 4:
											Game.SetAwardsWon(5);
								        	break;
								        default:
								        	break;
								    }
								    
	     							break;
	        					}
	        				}
							
	        			}
	        		}
	        	}
	        	
	        	m_lastCheatKeyTime = t;
	        }
	    }
	    
	    // time-out
	    if (t - m_lastCheatKeyTime > 1000) {
			m_cheatPos = 0;
	    }
    }
}
