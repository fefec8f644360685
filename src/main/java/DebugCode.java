/**
 * Offers an Update method that returns false on every call.
 */
public final class DebugCode extends MergeDest {
	static {
		final int keyInts[] = new int[] 
		{
			0,
			64,
			128,
			256,
			512,
			1024,
			2048,
			4096,
			8192,
			16384,
			32,
		};
	}
	
	static boolean Update() {
		return false;
	}
}
