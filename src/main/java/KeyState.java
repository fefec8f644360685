/**
 * Keeps key bit sets in shared static fields; isPressed and isHeld test whether any bit of a mask
 * is set, and clearKeys zeroes all three.
 */
public final class KeyState extends GameComponent
{
	public static int pressedKeys;
	public static int heldKeys;
	public static int lastKeys;

	public static boolean isPressed(int mask)
	{
		if ((pressedKeys & mask) != 0)
			return true;
		return false;
	}

	public static boolean isHeld(int mask)
	{
		if ((heldKeys & mask) != 0)
			return true;
		return false;
	}

	public static void clearKeys()
	{
		pressedKeys = 0;
		lastKeys = 0;
		heldKeys = 0;
	}
}
