/*
 * Models one board square with points, an availability flag and a character, where chars 0xFE and
 * 0xFF mark special squares. Paint draws an available square from a sprite frame and centres
 * either its character or its points on it. The static m_hilighted and m_flash fields are shared
 * by all squares and select and blink the highlight.
 */
import javax.microedition.lcdui.Graphics;

public final class Square
{
    public int m_points;
    boolean m_available;
    public char m_char;

    static Square m_hilighted = null;

    static boolean m_flash = false;

    final void Reset()
    {
        m_points = 0;
        Utils.NextRandom( 0, Phrases.m_phrasesCount );
        m_available = true;
        m_char = 0;
    }

    final void Paint( Graphics g, int x, int y, boolean paintPoints, ASprite squares, int F_Sq )
    {
        // FLASHING HIGHLIGHT
        int f = ( m_hilighted == this ) ? 1 : 0;
        // With m_flash set, the highlight shows only on ticks 4 to 7 of every 8; for example tick
        // 9 gives 9 & 7 = 1, which is below 4, so the plain frame is drawn.
        if ( m_flash )
        {
            f = ( GameBase.m_elapsedTicks & 7 ) < 4 ? 0 : f;
        }

        // SQUARE BASE
        f += F_Sq;

        // DRAW SQUARE
        if ( m_available )
        {
            // DOUBLE OR PASS?
            if ( m_char == '\u00ff' )
            {
                // Special squares use the absolute frames 2 and 3, ignoring both F_Sq and the
                // highlight.
                f = 2;
            }
            else if ( m_char == '\u00fe' )
            {
                f = 3;
            }

            squares.PaintFrame( g, f, x, y, 0 );

            // DRAW TEXT
            if ( paintPoints )
            {
                if ( m_char != 0 )
                {
                    if (  m_char == '\u00fe' ||  m_char == '\u00ff' )
                    {
                        return;
                    }
                    Text.SetPalette(0);
                    // anchor 3: centered horizontally and vertically
                    Text.DrawString( g, "" + m_char, x + ( squares.GetModuleWidth( 0 ) / 2 ), y + ( squares.GetModuleHeight( 0 ) / 2 ), 3 );
                }
                else
                {
                    // The palette is set only on the character branch, so points are drawn with
                    // whatever palette is current.
                    Text.DrawString( g, "" + m_points, x + ( squares.GetModuleWidth( 0 ) / 2 ), y + ( squares.GetModuleHeight( 0 ) / 2 ), 3 );
                }
            }
        }
    }

    final boolean isAvailable()
    {
        // Special squares report unavailable even while m_available is set.
        if ( m_available && m_char < '\u00fe' )
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    ////////////////////////////////////////////////////////////////////////////
//	End of Class Square.
////////////////////////////////////////////////////////////////////////////
}
