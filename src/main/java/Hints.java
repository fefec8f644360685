/**
 * Holds one global flag, on by default, for showing hints.
 */
public final class Hints extends MergeDest
{
  public static boolean m_showHints = true;
}
