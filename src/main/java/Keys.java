/**
 * Keeps per-frame key state as bitmasks; IsKeyPressed and IsKeyDown are true when any bit of the
 * given mask is set, and ClearAll zeroes all three masks.
 */
public final class Keys extends MergeDest {

	static int m_keysPressed;
	static int m_keysDown;
	static int m_keysReleased;
	static int m_lastKeyPressed;
	static int m_ticksElapsedSinceLastKeyPress;

	static boolean IsKeyPressed(int k) {
		if ((m_keysPressed & k) != 0) {
			return true;
		}
		return false;
	}

	static boolean IsKeyDown(int k) {
		if ((m_keysDown & k) != 0) {
			return true;
		}
		return false;
	}

	static void ClearAll() {
		m_keysPressed = 0;
		m_keysReleased = 0;
		m_keysDown = 0;
	}
}
