import javax.microedition.lcdui.Graphics;

/**
 * An animation state is a 4-byte array. Each value is read back with & 0xFF, so each ranges from 0
 * to 255.
 */
public final class SpriteAnim extends MergeDest
{
    // Layout: [0] anim, [1] frame, [2] frame timer, [3] finished flag
    static byte[] NewAnim()
    {
        return new byte[4];
    }

    static boolean HasFinishedAnim( byte[] anim )
    {
        if ( anim[3] != 0 )
        {
            return true;
        }

        return false;
    }

    static void UpdateAnim( ASprite sprite, byte[] anim )
    {
        UpdateAnim( sprite, anim, false );
    }

    /**
     * When not looping, the frame holds on the last one. The finished flag is cleared on every
     * update and set only on ticks where the frame tries to go past the end. Example: with 3
     * frames, on frame 2 with the timer due, the frame stays 2 and anim[3] becomes 1.
     */
    private static void UpdateAnim( ASprite sprite, byte[] anim, boolean loop )
    {
        // LOAD ANIM DATA
        int a = anim[0] & 0xFF;
        int f = anim[1] & 0xFF;
        int t = anim[2] & 0xFF;

        // UPDAT TIMER
        t++;

        // CHECK ANIM CONSTRAINS
        int maxAF = sprite.GetAFrames( a );
        int frameTime = sprite.GetAFrameTime( a, f );

        // RESET ANIMATION COMPLETED
        anim[3] = 0;

        // IS IT TIME TO UPDATE?
        if ( t >= frameTime )
        {
            // RESET COUNTER
            t = 0;

            f++;
            // OUT OF BOUNDS?
            if ( f >= maxAF )
            {
                // CHECK IF REPEAT
                if ( loop )
                {
                    f = 0;
                }
                else
                {
                    f--;
                }

                // ANIMATION FINISHED
                anim[3] = 1;
            }
        }

        // UPDATE ANIMATION DATA
        anim[0] = ( byte )a;
        anim[1] = ( byte )f;
        anim[2] = ( byte )t;
    }

    static void PaintAnim( Graphics g, ASprite sprite, byte[] anim, int x, int y, int flags )
    {
        // LOAD ANIM DATA
        int aniNum = anim[0] & 0xFF;
        int frmNum = anim[1] & 0xFF;

        sprite.PaintAFrame( g, aniNum, frmNum, x, y, flags );
    }
}
