/**
 * Reports a constant false through isNotSupported; the static initializer only builds a local
 * array of bit masks.
 */
public final class FlagTable extends GameComponent
{
	static
	{
		int[] table = new int[]
		{
				0x0,
				0x0040,
				0x0080,
				0x0100,
				0x0200,
				0x0400,
				0x0800,
				0x1000,
				0x2000,
				0x4000,
				0x0020 };
	}
	private static final boolean notSupported = false;

	public static boolean isNotSupported()
	{
		return notSupported;
	}
}
