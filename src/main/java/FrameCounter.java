/*
 * Steps sprite animations whose state lives in a 4-byte array: sequence, frame, tick and an end
 * flag. newFrameBytes makes a zeroed state, advanceFrame moves it on by one tick and holds it on
 * the last frame, isLastFrame reads the flag, and drawFrame paints the current sequence and frame.
 * The image's getSequenceCount bounds the frame index, and getFrameCount gives the ticks per
 * frame.
 */
import javax.microedition.lcdui.Graphics;

public final class FrameCounter extends Screen
{

    public static byte[] newFrameBytes ()
    {
        return new byte[4];
    }

    public static boolean isLastFrame (byte[] animFrame)
    {
        if (animFrame[3] != 0)
        {
            return true;
        }
        return false;
    }

    public static void advanceFrame (Image image, byte[] animFrame)
    {
        advanceFrameWrapping (image, animFrame, false);
        return;

    }

    private static void advanceFrameWrapping(Image image, byte[] animFrame, boolean wrap)
    {
        // Masking with 255 makes stored values 128 to 255 read back as positive.
        int sequence = animFrame[0] & 255;
        int frame = animFrame[1] & 255;
        int tick = animFrame[2] & 255;
        tick++;
        int sequenceCount = image.getSequenceCount(sequence);
        int frameTicks = image.getFrameCount(sequence, frame);
        // The flag is cleared on every call, so it is set only on the ticks that run past the last
        // frame. Without wrapping, that happens again each time the held last frame's ticks run
        // out.
        animFrame[3] = 0;
        if (tick >= frameTicks)
        {
            tick = 0;
            if (++frame >= sequenceCount)
            {
                if (wrap)
                {
                    frame = 0;
                }
                else
                {
                    // Undoing the increment keeps the animation on its last frame.
                    frame--;
                }
                animFrame[3] = 1;
            }
        }
        animFrame[0] = (byte)sequence;
        animFrame[1] = (byte)frame;
        animFrame[2] = (byte)tick;
    }

    public static void drawFrame(Graphics g, Image image, byte[] animFrame, int x, int y, int anchor)
    {
        image.drawFrame(g, animFrame[0] & 255, animFrame[1] & 255, x, y, anchor);
    }


}
