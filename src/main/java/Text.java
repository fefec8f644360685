/*
 * Holds string packs loaded from resources and draws, measures and wraps text with a shared font
 * sprite. LoadPack splits a resource into strings stored by pack index, and GetString finds one by
 * a packed id. SetFont must run before any drawing or measuring, since every drawing and size
 * method reads m_fontSprite. BreakStringIntoLines uses StringWidth to turn one string into lines
 * that DrawString's array overloads then draw one below another.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Text extends MergeDest
{
    static ASprite m_fontSprite;
    /**
     * One array of strings per pack, indexed by pack number; the static block sizes it for packs 0
     * to 65.
     */
    static String[][] m_strings;
    /**
     * Identity table of 256 entries handed to the font sprite as its character map.
     */
    static byte[] k_MapASCIItoASpriteFModuleArrayp;

    static
    {
        m_strings = new String[66][];
        k_MapASCIItoASpriteFModuleArrayp = GetMapASCIItoFModuleArray();
    }

    static void LoadPack(int resourceId, int packIndex)
    {
        ResourceManager.LoadResource(resourceId);
        StringBuffer stringBuffer = new StringBuffer();
        Vector<String> packStrings = new Vector<String>();
        // Each byte becomes one char unchanged, and byte 0x5E ends the current string; bytes after
        // the last 0x5E are never added to the pack.
        for (int i = 0; i < ResourceManager.m_resourceDataLength; i++) {
            int currentByte = ResourceManager.m_resourceData[i] & 0xFF;
            if (currentByte == 0x5E) {
                packStrings.addElement(stringBuffer.toString());
                stringBuffer.setLength(0);
            } else {
                stringBuffer.append((char)currentByte);
            }
        }
        m_strings[packIndex] = new String[packStrings.size()];
        packStrings.copyInto(m_strings[packIndex]);
    }

    static void UnloadPack(int packIndex)
    {
        m_strings[packIndex] = null;
        // Clearing the slot drops the pack's strings before the collection call; GetString on this
        // pack afterwards throws.
        Console.GC();
    }

    static String GetString(int stringId)
    {
        // The high 16 bits pick the pack and the low 16 bits the string, so id 0x00030005 gives
        // string 5 of pack 3.
        return m_strings[stringId >> 16][stringId & 0xFFFF];
    }

    static void SetFont(int fontIndex)
    {
        m_fontSprite = Imgs.m_fonts[fontIndex];
        m_fontSprite._line_spacing = 1;
        m_fontSprite._map_char = k_MapASCIItoASpriteFModuleArrayp;
        // Each font switch resets line spacing to 1 and palette 0, so callers set any other
        // palette after SetFont.
        SetPalette(0);
    }

    static void SetPalette(int paletteIndex) {
        m_fontSprite.SetCurrentPalette(paletteIndex);
    }

    static void DrawString(Graphics graphics, String str, int x, int y, int anchor) {
        if (str == null || str.equals("")) {
            return;
        }
        if (m_fontSprite != null) {
            m_fontSprite.DrawString(graphics, str, x, y, anchor);
        }
    }

    static void DrawString(Graphics graphics, String str[], int x, int y, int anchor, int startIndex, int lineCount) {
        for (int i = startIndex; i < startIndex + lineCount && i < str.length; i++) {
            DrawString(graphics, str[i], x, y, anchor);
            // Each line moves down by the font height plus line spacing; the loop also stops at
            // the array end, so lineCount may overrun it.
            y += Text.GetHeight() + Text.GetLineSpacing();
        }
    }

    static void DrawString(Graphics graphics, String str[], int x, int y, int anchor) {
        DrawString(graphics, str, x, y, anchor, 0, str.length);
    }

    static void DrawString(Graphics graphics, int stringId, int x, int y, int anchor) {
        DrawString(graphics, GetString(stringId), x, y, anchor);
    }

    static int GetFontWidth() {
        try {
            return m_fontSprite.GetFontWidth(0);
        } catch (Exception e) {
            return 0;
        }
    }

    static int GetHeight() {
        return m_fontSprite.GetFontHeight();
    }

    static int GetLineSpacing() {
        return m_fontSprite._line_spacing;
    }

    static int StringWidth(String str) {
        if (str == null || str.equals("")) {
            return 0;
        }
        // UpdateStringSize stores its result in the static ASprite._text_w, which is read straight
        // back.
        m_fontSprite.UpdateStringSize(str.getBytes());
        return ASprite._text_w;
    }

    private static byte[] GetMapASCIItoFModuleArray() {
        byte[] mapASCIItoASpriteFModuleArray = new byte[256];
        for (int i = 0; i < mapASCIItoASpriteFModuleArray.length; i++) {
            // Values above 127 wrap to negative bytes, but each entry still maps a code to itself.
            mapASCIItoASpriteFModuleArray[i] = (byte)i;
        }
        return mapASCIItoASpriteFModuleArray;
    }

    static String[] BreakStringIntoLines(String str, int availableWidth) {
        Vector<String> vector = new Vector<String>();
        int wordStart = 0;
        // index just after the last space or line break seen
        int afterSeparator = 0;
        int i = 0;
        // Running to i == length treats the end of the string as a line break, so the last line is
        // always added; an empty string gives one empty line.
        while (i <= str.length()) {
            char c = '\n';
            if (i < str.length()) {
                c = str.charAt(i);
            }
            if (c == ' ') {
                String lineSoFar = str.substring(wordStart, i);
                // When the text since the line start first gets too wide, the line is cut at the
                // previous separator, or the whole run is kept if no separator lies inside it; for
                // "aa bb cc dd" where only "aa bb" fits, the space after "cc" adds "aa bb" and the
                // end adds "cc dd".
                if (StringWidth(lineSoFar) > availableWidth) {
                    if (afterSeparator <= wordStart) {
                        vector.addElement(str.substring(wordStart, i));
                        wordStart = i + 1;
                    } else {
                        vector.addElement(str.substring(wordStart, afterSeparator - 1));
                        wordStart = afterSeparator;
                    }
                }
                afterSeparator = i + 1;
                i++;
            } else if (c == '\n') {
                String lineSoFar = str.substring(wordStart, i);
                if (StringWidth(lineSoFar) > availableWidth && afterSeparator > wordStart) {
                    vector.addElement(str.substring(wordStart, afterSeparator - 1));
                    wordStart = afterSeparator;
                }
                // A line break always ends a line, so two breaks in a row give an empty line.
                vector.addElement(str.substring(wordStart, i));
                wordStart = i + 1;
                afterSeparator = i + 1;
                i++;
            } else {
                i++;
            }
        }
        String[] lines = new String[vector.size()];
        vector.copyInto(lines);
        return lines;
    }

    static String Replace(String input, String search, String replacement) {
        String out = input;
        // Only the first match is replaced; an empty search string puts the replacement at the
        // front.
        int i = input.indexOf(search);
        if (i != -1) {
            out = new StringBuffer().append(input.substring(0, i)).append(replacement).append(input.substring(i + search.length(), input.length())).toString();
        }
        return out;
    }
}
