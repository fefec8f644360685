/*
 * Static helpers for formatting numbers and times, saving and restoring clip rectangles, drawing
 * random numbers in a range, reading the MIDlet version, filling the screen and easing between two
 * values. PushClip and PopClip share a stack of 32 ints with four per rectangle, so at most eight
 * pushes can be open and pops must come in reverse order of the pushes.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Utils extends MergeDest
{
    static Random m_random = new Random();
    static int m_clipStackPos;
    static int[] m_clipStack = new int[32];

    static String TimeFormat(int time)
    {
        // Time is in milliseconds: 125000 gives 2 minutes and 5 seconds, shown as "2:05"; minutes
        // are never capped.
        int minutes = time / 60000;
        int seconds = (time - minutes * 60000) / 1000;
        return new StringBuffer().append("").append(minutes).append(seconds < 10 ? ":0" : ":").append(seconds).toString();
    }

    static String NumFormat(int num, int length) {
        String formated = new StringBuffer().append("").append(num).toString();
        // Zeros are added on the left until the length is reached, so (7, 3) gives "007" and
        // longer numbers stay unchanged.
        while (formated.length() < length) {
            formated = new StringBuffer().append("0").append(formated).toString();
        }
        return formated;
    }

    static String NumFormat(int num, String sep)
    {
        int digitCount = 0;
        String formated = "";
        if (num > 999) {
            // Digits are taken from the right, with sep put in after every third one while digits
            // remain, so 1234567 with "," gives "1,234,567"; numbers up to 999 are printed
            // plainly.
            while (num > 0) {
                formated = new StringBuffer().append(num % 10).append(formated).toString();
                num /= 10;
                digitCount++;
                if (digitCount % 3 == 0 && num > 0) {
                    formated = new StringBuffer().append(sep).append(formated).toString();
                }
            }
        } else {
            formated = new StringBuffer().append("").append(num).toString();
        }
        return formated;
    }

    static void PushClip(Graphics graphics)
    {
        m_clipStack[m_clipStackPos++] = graphics.getClipX();
        m_clipStack[m_clipStackPos++] = graphics.getClipY();
        m_clipStack[m_clipStackPos++] = graphics.getClipWidth();
        m_clipStack[m_clipStackPos++] = graphics.getClipHeight();
    }

    static void PopClip(Graphics graphics)
    {
        // Values come off in reverse push order, and they are popped even when graphics is null so
        // the stack stays balanced.
        int height = m_clipStack[--m_clipStackPos];
        int width = m_clipStack[--m_clipStackPos];
        int y = m_clipStack[--m_clipStackPos];
        int x = m_clipStack[--m_clipStackPos];
        if (graphics != null) {
            graphics.setClip(x, y, width, height);
        }
    }

    static int NextRandom(int min, int max)
    {
        // Shifting by 2^31 maps nextInt to 0 through 2^32-1; scaling by (max-min)/(2^32-1) gives
        // min to max, with max only when nextInt is Integer.MAX_VALUE.
        long random = m_random.nextInt() - (long)Integer.MIN_VALUE;
        return (int)(min + random * (max - min) / 4294967295L);
    }

    static String GetMIDletVersion()
    {
        String version = GameBase.m_midlet.getAppProperty("MIDlet-Version");
        if (version != null) {
            // Surrounding whitespace is trimmed from the attribute, and an empty string stands for
            // a missing one.
            return version.trim();
        }
        return "";
    }

    static void FillScreen(Graphics graphics, int color)
    {
        graphics.setColor(color);
        // The fill is always 149 rows high, whatever the screen height.
        graphics.fillRect(0, 0, Paint.SCREEN_WIDTH, 149);
    }

    /*
    * op: 1 - ease-in, 2 ease-out, 3 ease-in-out, other - linear
    * total - total range
    * value - current position
    */
    public static int Interpolate(int value, int total, int fromValue, int toValue, int op)
    {
        // Progress is 16.16 fixed point, 65536 being the end; total 0 throws an
        // ArithmeticException, and values outside the range clamp to fromValue or toValue.
        long v = (int)(((long)value << 16) / total);
        if (v < 0)
        {
            return fromValue;
        }
        if (v > 65536)
        {
            return toValue;
        }
        if (op == 1)
        {
            // Squaring eases in: halfway (32768) becomes 16384, so from 0 to 100 gives 25.
            v = (v * v) >> 16;
        }
        else if (op == 2)
        {
            v = 65536 - ((v - 65536) * (v - 65536) >> 16);
        }
        else if (op == 3)
        {
            if (v < 32768)
            {
                v = (v * v) >> 15;
            }
            else
            {
                // The second half mirrors the doubled ease-out; in the first half, 16384 (a
                // quarter) becomes 8192, so 0 to 100 gives 12.
                v = 65536 - ((v - 65536) * (v - 65536) >> 16 << 1);
            }
        }
        // Scales the range by 16 bits and multiplies by v, then drops 32 bits, giving fromValue +
        // (toValue - fromValue) * v / 65536 without int overflow.
        return fromValue + (int)((((long)(toValue - fromValue)) << 16) * v >> 32);
    }

}
