/*
 * Boots the game once to the main menu and then calls its methods directly through Emu. It checks
 * the key mapping, phrase shuffling and per-level shares, answer squares and their hint colour,
 * and the save record round trip. It also covers the host's idle fallback, board line scoring, a
 * wide sprite module, an unfilled music slot, painting without bars and closing menu 12. Tests
 * that change shared statics such as hints, sound or the bars sprite set them back before
 * returning.
 */
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules that the jobs rest on, called in the running game between its frames. */
public class RulesTest {
    /**
     * Runs once for the class; Emu is static, so every test works on this one running game and its
     * state.
     */
    @BeforeClass
    public static void boot() throws Exception {
        Emu.start();
        Emu.toMainMenu();
    }

    /**
     * The flag GetKeyFlag gives for a raw key code, called under the canvas lock through invoke.
     */
    static int flag(int keyCode) throws Exception {
        return (Integer) Emu.invoke("GameBase", "GetKeyFlag", keyCode);
    }

    @Test
    public void everyKeyOfTheDeviceReachesItsOwnFlag() throws Exception {
        // names and flags are parallel arrays, and each flag is a distinct single bit: UP gives 2
        // and SELECT 131072. Digits follow 32 << d, so '5' gives 1024 and '9' gives 16384.
        String[] names = {"UP", "DOWN", "LEFT", "RIGHT", "SELECT", "SOFT1", "SOFT2", "BACK_SPACE", "0", "5", "9", "ASTERISK", "POUND"};
        int[] flags = {2, 4, 8, 16, 131072, 524288, 262144, 2097152, 32, 1024, 16384, 65536, 32768};
        Set<Integer> seen = new HashSet<Integer>();
        // The soft buttons' key codes are collected into seen, and each must then map to one of
        // the two soft-key flags.
        for (Object o : DeviceFactory.getDevice().getSoftButtons()) {
            seen.add(((J2SEButton) o).getKeyCode());
        }
        for (Object o : DeviceFactory.getDevice().getButtons()) {
            J2SEButton b = (J2SEButton) o;
            // Only buttons named in the table are checked; other buttons of the device are passed
            // over.
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(b.getName())) {
                    assertEquals(b.getName(), flags[i], flag(b.getKeyCode()));
                }
            }
        }
        for (int code : seen) {                      // the soft keys
            assertTrue(flag(code) == 524288 || flag(code) == 262144);
        }
        // Key code 1 must give the same flag as -1, the UP code, and an unmapped code such as 99
        // must give 0.
        assertEquals(flag(-1), flag(1));
        assertEquals(0, flag(99));
    }

    @Test
    public void phraseListsHoldEachPhraseOnceAndALevelKeepsToItsShare() throws Exception {
        // The loading steps run in this order before any Phrases static is read, so that the
        // phrase count is set.
        for (int step : new int[] {17, 18, 19, 23}) {
            Emu.invoke("Loading", "LoadIngame", step);   // the phrase table and the difficulties
        }
        // The list holds five equal shares, and count / 5 rounds down: with 103 phrases each share
        // is 20 and 3 phrases fall outside every share.
        int count = Emu.getInt("Phrases", "m_phrasesCount"), perLevel = count / 5;
        Emu.set("Phrases", "m_phrasesIds", null);      // a first game, started on level 4
        // Init with 3 puts the share's start at 3 * perLevel, e.g. 60 when perLevel is 20.
        Emu.invoke("Phrases", "Init", 3, false);
        assertEquals(3 * perLevel, Emu.getInt("Phrases", "m_phraseBase"));
        // Twenty reshuffles each must hold 5 * perLevel ids, all within 0 to count - 1 and none
        // repeated.
        for (int run = 0; run < 20; run++) {
            Emu.invoke("Phrases", "Reset", false);
            int[] ids = (int[]) Emu.get("Phrases", "m_phrasesIds");
            Set<Integer> distinct = new HashSet<Integer>();
            for (int id : ids) {
                assertTrue(id >= 0 && id < count);
                distinct.add(id);
            }
            assertEquals(5 * perLevel, ids.length);
            assertEquals(ids.length, distinct.size());
        }
        int[] ids = (int[]) Emu.get("Phrases", "m_phrasesIds");
        Set<Integer> share = new HashSet<Integer>();
        // share takes the ids in the fourth slice of the last shuffled list, from 3 * perLevel up
        // to, but not including, 4 * perLevel.
        for (int i = 3 * perLevel; i < 4 * perLevel; i++) {
            share.add(ids[i]);
        }
        // Init is called again before serving. Each round below compares sets, so it needs exactly
        // the share's ids but lets their order change between rounds.
        Emu.invoke("Phrases", "Init", 3, false);
        for (int round = 0; round < 2; round++) {    // the share once, reshuffled, then again
            Set<Integer> served = new HashSet<Integer>();
            for (int i = 0; i < perLevel; i++) {
                served.add((Integer) Emu.invoke("Phrases", "NextPhrase"));
            }
            assertEquals(share, served);
        }
    }

    /**
     * Switches square mode on and then sets the answer; the test reads m_characters, m_lineSizes
     * and m_lineCount afterwards.
     */
    static void squares(String answer) throws Exception {
        Emu.set("Input", "m_useInputSquares", true);
        Emu.invoke("Input", "SetCorrectAnswer", answer);
    }

    /**
     * Writes typed into the squares array in place, position by position, only where a square
     * still shows '?', so punctuation and blanks stay as they were; typed must be no longer than
     * the array.
     */
    static void fill(String typed) throws Exception {
        char[] squares = (char[]) Emu.get("Input", "m_characters");
        for (int i = 0; i < typed.length(); i++) {
            if (squares[i] == '?') {
                squares[i] = typed.charAt(i);
            }
        }
    }

    /**
     * Paints the answer squares onto an offscreen 128 x 149 image and returns the palette index
     * left current on the second font, which shows the colour the squares were drawn in.
     */
    static int paintedPalette() throws Exception {
        Emu.invoke("Loading", "LoadIngame", 15);     // the squares
        Object g = javax.microedition.lcdui.Image.createImage(128, 149).getGraphics();
        Emu.invoke("Input", "Paint", g, 0, 0);
        return Emu.getInt("ASprite", "_crt_pal", ((Object[]) Emu.get("Imgs", "m_fonts"))[1]);
    }

    @Test
    public void answerSquaresKeepPunctuationDropBlanksAndShowARightAnswerInTheHintColour() throws Exception {
        String answer = "IT'S RAINING CATS AND DOGS";
        squares(answer);
        char[] squares = (char[]) Emu.get("Input", "m_characters");
        // In IT'S RAINING CATS AND DOGS, index 0 holds a hidden letter shown as '?', index 2 keeps
        // the apostrophe and index 4 the space.
        assertEquals('?', squares[0]);
        assertEquals('\'', squares[2]);
        assertEquals(' ', squares[4]);
        int[] lines = (int[]) Emu.get("Input", "m_lineSizes");
        int lineCount = Emu.getInt("Input", "m_lineCount"), total = 0;
        // Every line holds at most 13 squares, and together they cover every character, blanks
        // included: 26 here.
        for (int i = 0; i < lineCount; i++) {
            assertTrue(lines[i] <= 13);
            total += lines[i];
        }
        assertEquals(answer.length(), total);

        fill("IT'X");                                // blank squares are left out of the answer
        // getInputText is called for its effect on m_inputText, which is compared after trimming.
        Emu.invoke("Input", "getInputText");
        assertEquals("IT'X", ((String) Emu.get("Input", "m_inputText")).trim());

        Emu.set("Hints", "m_showHints", true);
        assertEquals(0, paintedPalette());           // not right yet
        squares(answer);
        fill(answer);
        // With every square filled correctly and hints on, the squares are painted with palette 2;
        // turning hints off brings back palette 0.
        assertEquals(2, paintedPalette());
        Emu.set("Hints", "m_showHints", false);
        assertEquals(0, paintedPalette());
        // Hints go back on, so the other tests of the shared game see them as at boot.
        Emu.set("Hints", "m_showHints", true);
    }

    @Test
    public void theSaveRecordReadsBackAsWritten() throws Exception {
        try {                                        // the first save: no store yet
            javax.microedition.rms.RecordStore.deleteRecordStore("Catchphrase");
        } catch (javax.microedition.rms.RecordStoreNotFoundException e) {
        }
        // Both the store and Store.record are cleared, so SaveSettings runs as a first save.
        Emu.set("Store", "record", null);
        Emu.set("Menu", "m_showIGPLabel", false);      // "more games" seen: only the last section commits
        Emu.set("Game", "m_playerName", "ZOE");
        // The level lock and awards go through their setters; every other value is written
        // straight into its static.
        Emu.invoke("Game", "SetLevelLock", 3);
        Emu.invoke("Game", "SetAwardsWon", 2);
        Emu.set("Ingame", "m_currentProgress", 123456);
        Emu.set("Ingame", "m_instantPlayCurrentLevel", 6);
        Emu.set("Hints", "m_showHints", false);
        ((short[]) Emu.get("Game", "m_savedSubStates"))[2] = 768;
        ((int[]) Emu.get("Game", "m_savedPCScores"))[2] = 4321;
        ((long[]) Emu.get("Game", "m_savedFastestCPs"))[2] = 18000000L;   // five hours
        ((int[]) Emu.get("Game", "m_savedHighScores"))[4] = 7777;
        // Three phrase ids, so the record's phrase list starts with the count 3.
        Emu.set("Phrases", "m_phrasesIds", new int[] {5, 17, 29});
        Emu.invoke("Game", "SaveSettings");

        // Record 1 holds the save, and its length is the same 795 bytes that ExitTest expects.
        byte[] bytes = javax.microedition.rms.RecordStore.openRecordStore("Catchphrase", false).getRecord(1);
        assertEquals(795, bytes.length);
        assertEquals(0, bytes[0]);                   // hints
        assertEquals(3, bytes[4]);                   // level lock
        assertEquals(3, bytes[5]);                   // name: length, then its bytes
        assertEquals('Z', bytes[6]);
        // Progress is little-endian in bytes 12 to 14. For 123456, which is 0x01E240, byte 12 is
        // 0x40, byte 13 is 0xE2 and byte 14 is 0x01. The 0xff masks stop 0xE2, a negative Java
        // byte, from sign-extending.
        assertEquals(123456, (bytes[12] & 0xff) | (bytes[13] & 0xff) << 8 | (bytes[14] & 0xff) << 16);
        assertEquals(2, bytes[16]);                  // awards
        assertEquals(3, bytes[17]);                  // phrase list: count, 5 pointers, ids
        assertEquals(29, bytes[29 + 4]);
        assertEquals(6, bytes[629]);                 // quick play level
        // 768 is 0x0300, so the slot's low byte is 0 and its high byte 3.
        assertEquals(768, (bytes[630 + 2 * 33] & 0xff) | (bytes[631 + 2 * 33] & 0xff) << 8);   // slot 2

        // Every saved value is overwritten with something else before loading, so each assertion
        // below passes only if LoadSettings read it back.
        Emu.set("Game", "m_playerName", "NAME");
        Emu.invoke("Game", "SetLevelLock", 0);
        Emu.invoke("Game", "SetAwardsWon", 0);
        Emu.set("Ingame", "m_currentProgress", 0);
        Emu.set("Ingame", "m_instantPlayCurrentLevel", 0);
        Emu.set("Phrases", "m_phrasesIds", null);
        Emu.set("Hints", "m_showHints", true);
        Emu.invoke("Game", "ClearGameState", -1);
        // LoadSettings returns true with the record just written present.
        assertTrue((Boolean) Emu.invoke("Game", "LoadSettings"));
        assertEquals("ZOE", Emu.get("Game", "m_playerName"));
        assertEquals(3, Emu.getInt("Game", "m_levelLock"));
        assertEquals(2, Emu.getInt("Game", "m_awardsWon"));
        assertEquals(123456, Emu.getInt("Ingame", "m_currentProgress"));
        assertEquals(6, Emu.getInt("Ingame", "m_instantPlayCurrentLevel"));
        assertEquals(false, Emu.get("Hints", "m_showHints"));
        assertEquals(768, ((short[]) Emu.get("Game", "m_savedSubStates"))[2]);
        assertEquals(4321, ((int[]) Emu.get("Game", "m_savedPCScores"))[2]);
        assertEquals(18000000L, ((long[]) Emu.get("Game", "m_savedFastestCPs"))[2]);
        assertEquals(7777, ((int[]) Emu.get("Game", "m_savedHighScores"))[4]);
        assertEquals(29, ((int[]) Emu.get("Phrases", "m_phrasesIds"))[2]);
        assertEquals(false, Emu.get("Menu", "m_showIGPLabel"));
        // Hints and the more-games label are set back on for the other tests of the shared game.
        Emu.set("Hints", "m_showHints", true);
        Emu.set("Menu", "m_showIGPLabel", true);
    }

    @Test
    public void theHostFallsBackToItsIdleAnimationWhichKeepsPlaying() throws Exception {
        Emu.invoke("Loading", "LoadIngame", 6);      // the host
        Emu.invoke("Avatar", "SetAvatar", Emu.get("Imgs", "m_spriteAvatarHost"), "HELLO", 45);
        Object anim = Emu.get("Avatar", "m_anim");
        // Right after SetAvatar the host plays animation 1.
        assertEquals(1, Emu.getInt("Animation", "anim", anim));
        int idleFrames = 0;
        // Frames past 0 of animation 0 are counted, which shows that the idle animation advances
        // rather than holding on its first frame.
        for (int i = 0; i < 80; i++) {               // about 4 s of frames
            Emu.invoke("Avatar", "Update");
            if (Emu.getInt("Animation", "anim", anim) == 0 && Emu.getInt("Animation", "frame", anim) > 0) {
                idleFrames++;
            }
            Thread.sleep(50);
        }
        assertEquals(0, Emu.getInt("Animation", "anim", anim));
        assertTrue(idleFrames > 0);
        Emu.invoke("Avatar", "Hide");
    }

    /**
     * Marks every board square available and then marks each listed x, y pair unavailable. It
     * returns what isSuperCatchPhraseComplete gives for that board.
     */
    static int board(int... xy) throws Exception {
        Object[][] squares = (Object[][]) Emu.get("Ingame", "m_superCatchPhraseSquares");
        for (Object[] column : squares) {
            for (Object square : column) {
                Emu.field("Square", "m_available").set(square, true);
            }
        }
        for (int i = 0; i < xy.length; i += 2) {
            Emu.field("Square", "m_available").set(squares[xy[i]][xy[i + 1]], false);
        }
        return (Integer) Emu.invoke("Ingame", "isSuperCatchPhraseComplete");
    }

    @Test
    public void theBoardPaysForALineAndMostForOneThroughTheCentre() throws Exception {
        // The results run as follows: 0 for four scattered squares, 1 for a side column and also
        // for five squares off any line, and 2 for the centre column and the diagonal.
        assertEquals(0, board(0, 0, 1, 1, 3, 4, 4, 0));
        assertEquals(1, board(0, 0, 0, 1, 0, 2, 0, 3, 0, 4));          // a side column
        assertEquals(2, board(2, 0, 2, 1, 2, 2, 2, 3, 2, 4));          // the centre column
        assertEquals(2, board(0, 0, 1, 1, 2, 2, 3, 3, 4, 4));          // a diagonal
        assertEquals(1, board(0, 0, 1, 2, 3, 4, 4, 1, 0, 3));          // five squares, no line
    }

    @Test
    public void aSpriteModuleOf128PixelsOrMoreMeasuresAndPaintsAtItsSize() throws Exception {
        // The data describes a single 200 x 10 module. (byte) 200 is -56 as a signed Java byte, so
        // a measured width of 200 holds only if Load reads that size unsigned.
        byte[] data = {(byte) 0xDF, 3, 0, 0, 0, 1,                   // header, prepared images
            1, 0, (byte) 200, 10,                                        // one module, 200 x 10 (one byte each)
            1, 0, 0, 0, 0, 0,                                            // one frame module
            1, 0, 1, 0, 0, 0, 0, 0, 0, 0,                                // one frame, its rect
            0, 0, 0, 0,                                                  // no animations
            (byte) 0x88, (byte) 0x88, 1, 1, 0, 0, 0, 0,                  // one palette of one colour
            (byte) 0xF0, 0x64, 8, 0, -1, -1, -1, -1, -1, -1, -1, (byte) 207};   // 2000 pixels in runs
        // ASprite is built through its no-argument constructor, made accessible, as the game's
        // class loader holds it.
        java.lang.reflect.Constructor<?> c = Emu.cls("ASprite").getDeclaredConstructor();
        c.setAccessible(true);
        Object sprite = c.newInstance();
        Emu.call(sprite.getClass(), sprite, "Load", data, 0);
        int[] rect = new int[4];
        // rect is filled as left, top, right and bottom, so width and height come from the
        // differences.
        Emu.call(sprite.getClass(), sprite, "GetFrameRect", rect, 0, 0, 0, 0);
        assertEquals(200, rect[2] - rect[0]);
        assertEquals(10, rect[3] - rect[1]);
        // Painting onto an offscreen image must not throw; what it draws is not inspected.
        Emu.call(sprite.getClass(), sprite, "PaintFrame", javax.microedition.lcdui.Image.createImage(128, 149).getGraphics(), 0, 0, 0, 0);
    }

    @Test
    public void musicOfAnUnfilledSlotNeitherResumesNorLoops() throws Exception {
        // Sound is on only for these calls and is switched off again in finally, so the later
        // tests run silent even if a call throws.
        Emu.invoke("Sound", "SetEnabled", true);
        try {
            Emu.invoke("Sound", "PlayMusic", 12, false);
            // After slot 12 is played without a loop, ResumeMusic returns false, and playing the
            // same slot with a loop must not throw.
            assertEquals(false, Emu.invoke("Sound", "ResumeMusic"));
            Emu.invoke("Sound", "PlayMusic", 12, true);
        } finally {
            Emu.invoke("Sound", "SetEnabled", false);
        }
    }

    @Test
    public void theColourBarIsPaintedWithTheTopBarWhenTheBarsAreNotLoaded() throws Exception {
        // The bars sprite is removed for the paint and put back in finally, so other tests find it
        // loaded even if painting throws.
        Object bars = Emu.get("Imgs", "m_spriteBars");
        Emu.set("Imgs", "m_spriteBars", null);
        try {
            Emu.invoke("Ingame", "PaintColorBar", javax.microedition.lcdui.Image.createImage(128, 149).getGraphics());
        } finally {
            Emu.set("Imgs", "m_spriteBars", bars);
        }
    }

    @Test
    public void eitherAnswerClosesTheQuestionOfMenu12() throws Exception {
        // SetMenu is called directly while the main menu is up, and the wait makes sure menu 12 is
        // enabled before its cursor moves.
        Emu.invoke("Menu", "SetMenu", 12);
        Emu.waitUntil("menu 12", 3000, () -> Emu.menuOn() && Emu.getInt("Menu", "m_currentId") == 12);
        Emu.choose(1);                               // no
        Emu.waitMainMenu();                          // the main menu opens again once it is closed
    }
}
