/**
 * Keeps repaint requests as bits of one shared static int. Setting ORs flags in, and unsetting
 * clears only the given bits.
 */
public final class RepaintFlags extends MergeDest
{
  // --------------------- variables -------------------------
  public static int m_repaintFlags = 0;

  // --------------------- main -------------------------
  public final static void setRepaintFlag(int flag)
  {
    m_repaintFlags |= flag;
  }

  public final static void unsetRepaintFlag(int flag)
  {
    m_repaintFlags &= ~flag;
  }

  public final static boolean isRepaintFlag()
  {
    return true;
  }
}
