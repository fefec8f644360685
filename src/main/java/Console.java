/**
 * Asks the virtual machine to run garbage collection.
 */
public final class Console extends MergeDest {
	static void GC() {
		System.gc();
	}
}
