/*
 * Handles keypad text entry and stages asset loading across frames. Digit keys in valueZ pick a
 * row of stringTable, and repeated presses cycle a pending character in suggestion. That character
 * is committed at insertPos when another key arrives, when the cursor moves, or when the countdown
 * in cursorPos runs out. With nameDirty false the text is free-form in inputText; with it true,
 * textBuffer holds fixed characters and spaces plus '?' slots, and only the slots are edited.
 * startMenu records a loading job that runMenuStep advances one step per call, mostly through
 * loadAssetStep, buildPanel and string-table parsing. All state is static and shared.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;

/**
 * All members are static, so every screen and helper shares one copy of the input state and the
 * loaded assets.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener {
  public static long frameTime;

  public static Sprite currentMenu;

  public static Sprite activeSprite = null;

  public static int pendingAction;

  public static int cheatProgress;

  public static int columns;

  public static int cursorY;

  public static String[] hintLabels;

  public static int awardPage;

  public static int awardTextIndex;

  public static Animation nameEntry;
  public static boolean firstTextEnabled;

  public static int highlightAward;

  public static int colorCode;

  public static boolean resumePending;

  public static long holdTime;

  public static String line1;
  public static String currentText;

  public static Sprite backgroundImage;
  public static Sprite gridSprite;
  public static Sprite buttonImage;
  public static Sprite backdrop2;
  public static Sprite backgroundSprite;
  public static Sprite buttonSprite;
  public static Sprite cursorSprite;
  public static Sprite arrowSprite2;
  public static Sprite bottomBar;
  public static Sprite fontImage;
  public static Sprite frameSprite;
  public static Sprite buttonSprite2;
  public static Sprite coinImage;
  public static Sprite iconSprite;
  public static Sprite bannerImage;
  public static Sprite frameSprite2;
  public static Sprite inputSprite;
  public static Sprite splashSprite;
  public static Sprite bannerSprite;
  public static Sprite backdrop;

  public static int boardHeight;

  public static int bestMoves;

  public static int fontSize;

  public static int cursorCol;
  public static int cursorCol2;
  public static int savedCol;
  public static int savedRow;

  public static int frameIndex;

  public static int winTarget;

  public static int maxWins;

  public static int levelCount;

  public static int lastBet;

  public static int currentLevelId;

  public static int bestScore;

  public static int screenState;

  public static int hintLevel;
  public static int[] boardConfig;

  /**
   * Text typed in free mode; readFirstText returns it trimmed.
   */
  public static String inputText;
  /**
   * selStart is the digit key of the pending character and selEnd its index within that key's row
   * of stringTable.
   */
  public static int selStart;
  public static int selEnd;
  /**
   * Countdown set to 10 on each digit press and lowered once per updateInputState call without
   * one; reaching 0 commits the pending character. While it is above zero, delete does not remove
   * text.
   */
  public static int cursorPos;

  /**
   * One row of characters per digit key, indexed by button 0 to 9; a row's length sets how many
   * presses it takes to cycle back.
   */
  public static char[][] stringTable;

  /**
   * Set by updateInputState whenever a digit, movement or delete key was handled during the call.
   */
  public static boolean flagAB;

  /**
   * Pending multi-tap character as a one-letter string, or empty when none.
   */
  public static String suggestion;
  /**
   * Cursor: an index into inputText in free mode, or into textBuffer in slot mode.
   */
  public static int insertPos;
  /**
   * Maximum inputText length; digit presses are ignored once it is reached.
   */
  public static int highlightLen;
  /**
   * Words of the reference text, filled only in free mode.
   */
  public static Vector stringList;
  public static String referenceText;
  /**
   * True selects slot mode over textBuffer; false selects free typing into inputText.
   */
  public static boolean nameDirty;
  public static int minValue;
  /**
   * Slot-mode buffer: allowed characters and spaces are fixed, '?' marks an empty slot, and any
   * other character is a filled slot.
   */
  public static char[] textBuffer;
  /**
   * Number of wrapped lines and the length of each, trailing spaces included.
   */
  public static int lineCount;
  public static int[] lineLengths;

  /**
   * Characters copied as fixed into textBuffer and skipped by cursor movement.
   */
  public static String allowedChars;

  /**
   * Key bitmasks: valueZ is read by checkKeyState and valueAA by checkSecondaryKey; clearKeyState
   * zeroes all three.
   */
  public static int valueZ;
  public static int valueAA;
  public static int valueAB;

  /**
   * Loading job state from startMenu: the current step, the last step, and the two selectors that
   * runMenuStep switches on.
   */
  public static int progressValue;
  public static int progressMax;
  public static int backTarget;
  public static int stepIndex;
  public static boolean clearBackground;
  /**
   * Wrapped lines of the random message chosen by startMenu, or null.
   */
  public static String[] messageLines;

  public static int[] savedScreens;
  public static int[] savedSelections;
  public static int[] savedScroll;

  /**
   * Per-phrase tables filled by loadAssetStep step 19, each sized to phraseCount by step 18.
   */
  public static int[] spriteIds;
  public static short[] shortsA;
  public static short[] shortsB;
  public static short[] shortsC;

  /**
   * Number of phrase records, read from the first four bytes of the phrase data.
   */
  public static int phraseCount;

  public static short[] shortsD;

  /**
   * Five rows of two ints, read in step 23.
   */
  public static int[][] difficultyWeights;

  /**
   * Int pairs read in step 19, stored ahead of the phrase records.
   */
  public static int[][] tableE;

  /**
   * Step 17 parses it right after readResource, and step 19 parses it again, so nothing may
   * replace it between them.
   */
  public static byte[] readBuffer;
  public static byte stateTop;

  public static String[][] textTable;

  /**
   * Handles one frame of keys from valueZ in a fixed order: digit keys, then right or left
   * movement, then delete, then the multi-tap press or countdown. A pending character is committed
   * before the cursor moves, so it lands at the old position.
   */
  private static void updateInputState() {
    // -1 means no digit key; each later matching test overwrites it, so with several keys held the
    // highest bit wins.
    int buttonIndex = -1;
    flagAB = false;

    // In slot mode, bits 32768 and 64 are not read as digits 0 and 1.
    if (checkKeyState(32768) &&
      !nameDirty)
      buttonIndex = 0;
    if (checkKeyState(64) &&
      !nameDirty)
      buttonIndex = 1;
    if (checkKeyState(128))
      buttonIndex = 2;
    if (checkKeyState(256))
      buttonIndex = 3;
    if (checkKeyState(512))
      buttonIndex = 4;
    if (checkKeyState(1024))
      buttonIndex = 5;
    if (checkKeyState(2048))
      buttonIndex = 6;
    if (checkKeyState(4096))
      buttonIndex = 7;
    if (checkKeyState(8192))
      buttonIndex = 8;
    if (checkKeyState(16384)) {
      buttonIndex = 9;
    }

    // Right takes precedence over left in the same frame.
    if (checkKeyState(16)) {
      flagAB = true;
      boolean commit = false;
      if (suggestion.compareTo("") != 0) {
        commitText();

        suggestion = "";
        resetSelection();
        commit = !nameDirty;
      }

      // Free mode moves one character, up to just past the end of inputText.
      if (!nameDirty) {
        if (insertPos < inputText.length()) {
          insertPos++;

          if (!nameDirty) {
            measureSuggestion();
          }
        }
      }
      else if (insertPos < textBuffer.length - 1)
        do {
          insertPos++;
        } while ((
          textBuffer[insertPos] == ' ' || isAllowedChar(textBuffer[insertPos])) && insertPos < textBuffer.length - 1);

      if (commit) {
        layoutText();
      }
    }
    else if (checkKeyState(8)) {
      flagAB = true;
      boolean commit = false;
      if (suggestion.compareTo("") != 0) {
        commitText();

        suggestion = "";
        resetSelection();
        commit = !nameDirty;
      }

      if (!nameDirty) {
        if (insertPos > 0) {
          insertPos--;

          if (!nameDirty) {
            measureSuggestion();
          }
        }
      }
      else if (insertPos > 0) {
        do
        {
          insertPos--;
        } while ((
          textBuffer[insertPos] == ' ' || isAllowedChar(textBuffer[insertPos])) && insertPos > 0);
      }

      if (commit) {
        layoutText();
      }
    }

    // Delete matches either bit of the mask 1048608, since checkKeyState tests for any shared bit.
    if (checkKeyState(1048608)) {
      flagAB = true;
      if (!nameDirty) {
        // With no tap pending, removes the character before the cursor: inputText "ABC" with
        // insertPos 2 becomes "AC" with insertPos 1. If a tap is pending, it only discards that
        // character.
        if (inputText.length() > 0 && 
          cursorPos == 0 && insertPos > 0)
        {
          if (insertPos >= inputText.length()) {
            inputText = inputText.substring(0, inputText.length() - 1);
          }
          else {
            inputText = inputText.substring(0, insertPos - 1) + inputText.substring(insertPos);
          }

          insertPos--;
        }
        else if (suggestion.length() > 0)
        {
          suggestion = "";
        }

        if (!nameDirty) {
          layoutText();
        }
        resetSelection();
      }
      else
      {
        if (cursorPos == 0 && insertPos > 0) {
          // on an empty slot, step back to the previous letter slot and clear it
          if (textBuffer[insertPos] == '?') {
            int emptySlot = insertPos;
            do {
              insertPos--;
            }while (insertPos >= 0 && (textBuffer[insertPos] == ' ' || isAllowedChar(textBuffer[insertPos])));
            // no letter slot before it: stay on the empty slot
            if (insertPos < 0) {
              insertPos = emptySlot;
            }
          }
          // Clears the slot now under the cursor back to '?', which is either the current filled
          // slot or the earlier one found above.
          textBuffer[insertPos] = '?';
        }
        else if (suggestion.length() > 0)
        {
          suggestion = "";
          textBuffer[insertPos] = '?';
        }

        resetSelection();
      }

    }

    // keypad multi-tap: repeated presses of the same key cycle through its characters
    if (buttonIndex >= 0) {
      flagAB = true;
      // A full inputText ignores digit keys entirely, leaving selStart and the countdown as they
      // were.
      if (inputText.length() >= highlightLen) {
        return;
      }
      // Restarts the countdown after which the pending character is committed.
      cursorPos = 10;
      // Once insertPos reaches highlightLen, a digit press only updates selStart and the layout.
      if (insertPos < highlightLen)
      {
        // Same key again cycles to the next character in its row and wraps: with a row of 3 and
        // selEnd 2, the next press gives index 0.
        if (buttonIndex == selStart) {
          selEnd = ((selEnd + 1) % stringTable[selStart].length);
          suggestion = "" + stringTable[selStart][selEnd];
        }
        else
        {
          // A different key first commits any pending character and advances, in slot mode also
          // past fixed positions, then starts at the first character of the new row.
          if (suggestion.compareTo("") != 0) {
            commitText();
            insertPos += 1;
            if (nameDirty) {
              while ((insertPos < textBuffer.length) && (
                (textBuffer[insertPos] == ' ') || (isAllowedChar(textBuffer[insertPos]))))
              {
                insertPos += 1;
              }
            }
          }
          suggestion = "" + stringTable[buttonIndex][0];
          selEnd = 0;
        }
      }

      selStart = buttonIndex;
      if (!nameDirty)
        layoutText();
    }
    else if (cursorPos > 0)
    {
      // If the text has become full, the pending character is dropped rather than committed.
      if (inputText.length() >= highlightLen)
      {
        suggestion = "";
        resetSelection();
        if (!nameDirty) {
          layoutText();
        }
      }
      else {
        cursorPos -= 1;
        // Timeout expired: commits the pending character and advances past it.
        if (cursorPos == 0) {
          if (suggestion.compareTo("") != 0) {
            flagAB = true;
            commitText();
            insertPos += 1;
            suggestion = "";
            resetSelection();
            if (!nameDirty) {
              layoutText();
            } else {
              // In slot mode the cursor is clamped to the last index, or else moved past fixed
              // positions to the next editable slot.
              if (insertPos > textBuffer.length - 1) {
                insertPos = (textBuffer.length - 1);
              }
              else {
                while (((textBuffer[insertPos] == ' ') || (isAllowedChar(textBuffer[insertPos]))) && (insertPos < textBuffer.length - 1)) {
                  insertPos += 1;
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Writes the pending character at insertPos without moving the cursor; callers advance it. In
   * free mode, suggestion "B" at insertPos 1 in "AC" gives "ABC", and it appends when insertPos is
   * at or past the end.
   */
  private static void commitText() {
    if (!nameDirty) {
      if (insertPos >= inputText.length())
      {
        inputText = inputText + suggestion;
      }
      else {
        if (insertPos == 0) {
          inputText = suggestion + inputText.substring(insertPos);
        }
        else {
          inputText = inputText.substring(0, insertPos) + suggestion + inputText.substring(insertPos);
        }
      }
    }
    else {
      // Slot mode clamps the cursor, then writes only the first character and only into an
      // editable slot; fixed characters and spaces stay unchanged.
      if (suggestion.length() > 0) {
        if (insertPos > textBuffer.length - 1) {
          insertPos = (textBuffer.length - 1);
        }

        if ((
          textBuffer[insertPos] != ' ') && (!isAllowedChar(textBuffer[insertPos])))
        {
          textBuffer[insertPos] = suggestion.charAt(0);
        }
      }
    }
  }

  /**
   * Returns the finished text: commits any pending character, calls buildInputText in slot mode,
   * then trims surrounding spaces.
   */
  private static String readFirstText() {
    if (!suggestion.equals("")) {
      commitText();
    }
    if (nameDirty) {
      buildInputText();
    }
    return inputText.trim();
  }

  /**
   * Loads a new reference text. Slot mode rebuilds the slots and resets the cursor; free mode only
   * splits the words and keeps the cursor and pending state of the text being typed. An empty text
   * leaves stringList empty and keeps the old cursor and pending state.
   */
  private static void setReferenceText(String text) {
    referenceText = text;
    stringList.removeAllElements();
    if (text.compareTo("") == 0) {
      return;
    }

    // Free mode splits on spaces into stringList; trim removes the leading space each later piece
    // carries, since wordStart starts at the previous space.
    if (!nameDirty)
    {
      // For "AB CD", the first search from index 1 finds the space at 2 and adds "AB"; the next
      // finds none, so substring(2, 5) is " CD", which trims to "CD".
      boolean done = false;
      int wordEnd = 0;
      int wordStart = 0;
      while (!done) {
        wordEnd = text.indexOf(" ", wordEnd + 1);
        if (wordEnd == -1) {
          wordEnd = text.length();
          done = true;
        }
        String word = text.substring(wordStart, wordEnd).trim();
        stringList.addElement(word);
        wordStart = wordEnd;
      }
      return;
    }
    else {
      // One buffer character per text character, so slot positions line up with the reference
      // text.
      textBuffer = new char[text.length()];

      for (int i = 0; i < text.length(); i++) {
        char ch = text.charAt(i);
        if (isAllowedChar(ch)) {
          textBuffer[i] = ch;
        } else if (ch == ' ') {
          textBuffer[i] = ' ';
        }
        else
        {
          textBuffer[i] = '?';
        }
      }

      // wrap words into lines of at most 14 characters
      lineCount = 0;
      // Each line counts its words plus one trailing space each, and a word that would push the
      // running length past 14 starts a new line. For "HELLO THERE WORLD" the total is 6, then 12,
      // then 12 + 5 exceeds 14, giving lines of 12 and 5. A single word longer than 14 still stays
      // on one line. lineLengths must have room for every line.
      int currentWordLength = 0;
      int totalLineLength = 0;

      for (int i = 0; i < textBuffer.length; i++) {
        if (textBuffer[i] != ' ')
        {
          currentWordLength++;
        }
        else
        {
          if (totalLineLength + currentWordLength > 14) {
            lineLengths[lineCount] = totalLineLength;
            lineCount += 1;
            totalLineLength = currentWordLength + 1;
          }
          else
          {
            totalLineLength += currentWordLength + 1;
          }

          currentWordLength = 0;
        }

      }

      // The last word has no trailing space, so it is placed after the loop.
      if (totalLineLength + currentWordLength > 14) {
        lineLengths[lineCount] = totalLineLength;
        lineCount += 1;
        lineLengths[lineCount] = currentWordLength;
      }
      else
      {
        lineLengths[lineCount] = (totalLineLength + currentWordLength);
      }
      lineCount += 1;
    }

    insertPos = 0;

    suggestion = "";
    resetSelection();
  }

  private static void setMinValue(int minVal)
  {
    minValue = minVal;
  }

  /**
   * True when ch appears anywhere in allowedChars.
   */
  private static boolean isAllowedChar(char ch) {
    if (allowedChars.indexOf(ch) != -1) {
      return true;
    }
    return false;
  }

  /**
   * True when valueZ shares any bit with flag, so a mask with several bits matches on any one of
   * them.
   */
  private static boolean checkKeyState(int flag)
  {
    if ((valueZ & flag) != 0)
    {
      return true;
    }
    return false;
  }

  /**
   * The same test against valueAA.
   */
  private static boolean checkSecondaryKey(int flag)
  {
    if ((valueAA & flag) != 0)
    {
      return true;
    }
    return false;
  }

  private static void clearKeyState() {
    valueZ = 0;
    valueAB = 0;
    valueAA = 0;
  }

  /**
   * Starts a loading job without a random message.
   */
  private static void startMenu(int backIndex, int type, int maxCount, boolean clearScreen, boolean clearBackground) {
    startMenu(backIndex, type, maxCount, clearScreen, clearBackground, false);
  }

  /**
   * Resets progress and records the job: backIndex and type select the branch in runMenuStep, and
   * maxCount is its last step index. With useString it loads string table 64, picks a random
   * message from it and wraps it to width 156 into messageLines. runMenuStep releases table 64
   * when the job finishes.
   */
  private static void startMenu(int backIndex, int type, int maxCount, boolean useClear, boolean centered, boolean useString) {
    progressValue = 0;
    backTarget = backIndex;
    stepIndex = type;
    progressMax = maxCount;
    clearBackground = centered;
    messageLines = null;
    if (useString){
      parseStringTable(269090821, 64);
      String message = getMenuText(4194305 + randomRange(0, 11));
      setActiveScreen(1);
      messageLines = wrapText(message, 156);
    }
  }

  /**
   * Runs one step of the job per call and returns true once step progressMax has run: with
   * progressMax 3, steps 0 to 3 run and the fourth call returns true. Step numbers a branch does
   * not list do nothing but still count.
   */
  private static boolean runMenuStep() {
    switch (backTarget) {
    // Startup job: string table and levels, saved-screen stacks of 8, then cursor and sprites 0 to
    // 5, then sound names.
    case 5:
      switch (progressValue) {
      case 0:
        parseStringTable(269090816, 0);
        initLevels();
        savedScreens = new int[8];
        savedSelections = new int[8];
        savedScroll = new int[8];
        break;
      case 1:
        initCursor();
        ensureSprite(0);
        ensureSprite(1);
        ensureSprite(2);
        ensureSprite(3);
        ensureSprite(4);
        ensureSprite(5);
        break;
      case 2:
        initMidiNames();
        break;
      case 3:
        initSfxNames();
      }

      break;
    case 11:
      switch (stepIndex) {
      case 16:
        switch (progressValue) {
        case 0:
          clearImageRefs();
          break;
        case 1:
          backdrop = buildPanel(327681, -1);
          break;
        case 2:
          frameSprite2 = buildPanel(131084, -1);
          break;
        // Step 4 falls into the empty case 3, so it only builds cursorSprite.
        case 4:
          cursorSprite = buildPanel(262144, -1);
        case 3:
        }
      }

      break;
    case 15:
    case 19:
      switch (stepIndex) {
      case 8:
        switch (progressValue) {
        case 0:
          collectGarbage();
          break;
        case 1:
          inputSprite = buildPanel(327682, -1);
          break;
        case 2:
          parseStringTable(269090819, 63);
          parseStringTable(269090817, 1);
          break;
        case 3:
          cursorSprite = buildPanel(262144, -1);
        }
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      default:
        break;
      case 16:
        switch (progressValue) {
        case 0:
          clearImageRefs();
          break;
        case 1:
          inputSprite = buildPanel(327682, -1);
          break;
        case 2:
          parseStringTable(269090819, 63);
          parseStringTable(269090817, 1);
          break;
        case 3:
          cursorSprite = buildPanel(262144, -1);
          break;
        case 4:
          backdrop = buildPanel(327681, -1);
          break;
        case 5:
          splashSprite = null;
          frameSprite2 = buildPanel(131084, -1);
        }
      }break;
    // Step 0 frees memory, and every later step k runs loadAssetStep(k - 1), so a job with
    // progressMax 25 runs asset steps 0 to 24.
    case 16:
      switch (stepIndex) {
      case 8:
        if (progressValue == 0)
          collectGarbage();
        else {
          loadAssetStep(progressValue - 1);
        }
        break;
      case 15:
      case 19:
        if (progressValue == 0)
        {
          inputSprite = null;
          collectGarbage();
        }
        else {
          loadAssetStep(progressValue - 1);
        }
        break;
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 16:
      case 17:
      case 18:
      }
      break;
    case 7:
      switch (stepIndex) {
      case 8:
        switch (progressValue) {
        case 1:
          loadImages();
          break;
        case 2:
          parseStringTable(269090819, 63);
        }
      }
      break;
    case 8:
      switch (stepIndex) {
      case 6:
        switch (progressValue) {
        case 1:
          backdrop = buildPanel(327681, -1);
          break;
        case 2:
          frameSprite2 = buildPanel(131084, -1);
        }
        break;
      // Unloads images on step 0 and string table 63 on step 1.
      case 7:
        switch (progressValue) {
        case 0:
          unloadImages();
          System.gc();
          break;
        case 1:
          clearStringTable(63);
        }
        break;
      // Releases the tables and sprites that stepIndex 8 of backTarget 15 or 19 loads.
      case 15:
        switch (progressValue) {
        case 0:
          clearStringTable(63);
          clearStringTable(1);
          inputSprite = null;
          cursorSprite = null;
          collectGarbage();
        }
        break;
      case 16:
        switch (progressValue) {
        case 0:
          clearImageRefs();
          break;
        case 2:
          backdrop = buildPanel(327681, -1);
        }
      }
    // backTarget 8 falls into these empty cases, which have no effect.
    case 9:
    case 10:
    case 12:
    case 13:
    case 14:
    case 17:
    case 18:
    }

    // Counted after the step runs, so the finishing test sees the number of steps done.
    progressValue += 1;

    if (progressValue == progressMax + 1) {
      clearStringTable(64);
      return true;
    }
    return false;
  }

  /**
   * Runs one asset step by number. Steps 21, 23 and 24 end with System.gc(), and all others return
   * before it. Panel steps build only when the field is null, so rerunning a job after partial
   * unloading rebuilds only what was released.
   */
  private static void loadAssetStep(int step) {
    switch (step) {
    case 0:
      releasePhrase();
      clearSpriteCache();
      resetResource();
      collectGarbage();
      return;
    case 1:
      if (backdrop == null) {
        backdrop = buildPanel(327681, -1);
      }
      resetResource();
      collectGarbage();
      return;
    case 21:
      resetResource();
      break;
    case 17:
      // Step 18 sizes the phrase arrays from phraseCount and step 19 parses the same readBuffer,
      // so both must follow this step with no other resource read in between.
      System.out.println("about to load cpdata");
      readResource(1114112);
      System.out.println("cpdata loaded");
      // phrase count is stored as a big-endian int at the start of the data
      phraseCount = (readBuffer[0] & 0xFF) << 24;
      phraseCount |= (readBuffer[1] & 0xFF) << 16;
      phraseCount |= (readBuffer[2] & 0xFF) << 8;
      phraseCount |= readBuffer[3] & 0xFF;

      logMessage("CP Count:" + phraseCount);

      if (phraseCount > 300) {
        throw new RuntimeException("Please increase Profile.k_maxCatchPhraseCount");
      }
      if (phraseCount < 300) {
        logMessage("You can decrease Profile.k_maxCatchPhraseCount");
      }
      return;
    case 18:
      spriteIds = new int[phraseCount];
      shortsA = new short[phraseCount];
      shortsB = new short[phraseCount];
      shortsD = new short[phraseCount];
      shortsC = new short[phraseCount];
      return;
    case 24:
      readResource(1179649);
      // 40 big-endian ints, four bytes each, starting at offset 0.
      boardConfig = new int[40];
      for (int i = 0; i < 40; i++) {
        boardConfig[i] = readBigEndianInt(i * 4);
      }
      resetResource();
      break;
    case 23:
      readResource(1179648);
      difficultyWeights = new int[5][];
      for (int level = 0; level < 5; level++) {
        difficultyWeights[level] = new int[2];
        for (int set = 0; set < 2; set++) {
          // Row-major layout: level 2, set 1 reads offset (2 * 2 + 1) * 4 = 20.
          difficultyWeights[level][set] = readBigEndianInt((level * 2 + set) * 4);
        }
      }
      resetResource();
      break;
    case 19:
      // after the count: a table of int pairs, then 10-byte records per phrase
      int offset = 4;
      // The entry count is one byte, and each entry is two big-endian ints of 8 bytes in all, so
      // records start at 5 + 8 * entryCount: with 2 entries that is 21, and phrase 3 starts at 21
      // + 30 = 51.
      int entryCount = readBuffer[(offset++)];
      tableE = new int[entryCount][2];
      for (int i = 0; i < entryCount; i++) {
        tableE[i][0] = (readBuffer[(offset++)] & 0xFF) << 24;
        tableE[i][0] |= (readBuffer[(offset++)] & 0xFF) << 16;
        tableE[i][0] |= (readBuffer[(offset++)] & 0xFF) << 8;
        tableE[i][0] |= readBuffer[(offset++)] & 0xFF;
        tableE[i][1] = (readBuffer[(offset++)] & 0xFF) << 24;
        tableE[i][1] |= (readBuffer[(offset++)] & 0xFF) << 16;
        tableE[i][1] |= (readBuffer[(offset++)] & 0xFF) << 8;
        tableE[i][1] |= readBuffer[(offset++)] & 0xFF;
      }

      for (int i = 0; i < phraseCount; i++) {
        // Each field is an unsigned big-endian 16-bit value. The first is offset by 393216 to give
        // a sprite id; the rest are stored as shorts, so values above 32767 read back negative.
        spriteIds[i] = ((readBuffer[(offset + i * 10 + 0)] & 0xFF) << 8);
        spriteIds[i] |= readBuffer[(offset + i * 10 + 1)] & 0xFF;
        spriteIds[i] += 393216;

        shortsA[i] = (short)((readBuffer[(offset + i * 10 + 2)] & 0xFF) << 8);
        shortsA[i] |= readBuffer[(offset + i * 10 + 3)] & 0xFF;

        shortsB[i] = (short)((readBuffer[(offset + i * 10 + 4)] & 0xFF) << 8);
        shortsB[i] |= readBuffer[(offset + i * 10 + 5)] & 0xFF;

        shortsD[i] = (short)((readBuffer[(offset + i * 10 + 6)] & 0xFF) << 8);
        shortsD[i] |= readBuffer[(offset + i * 10 + 7)] & 0xFF;

        shortsC[i] = (short)((readBuffer[(offset + i * 10 + 8)] & 0xFF) << 8);
        shortsC[i] |= readBuffer[(offset + i * 10 + 9)] & 0xFF;
      }
      return;
    case 22:
      parseStringTable(269090819, 63);

      parseStringTable(269090817, 1);
      return;
    case 2:
      setSlotOne(0 + getRecordSlot());
      return;
    case 3:
      if (backgroundImage == null) {
        backgroundImage = buildPanel(131072, -1);
      }
      return;
    case 4:
      if (gridSprite == null) {
        gridSprite = buildPanel(131073, -1);
      }
      return;
    case 5:
      if (buttonImage == null) {
        buttonImage = buildPanel(131074, -1);
      }
      return;
    case 6:
      if (backdrop2 == null) {
        backdrop2 = buildPanel(131075, -1);
      }
      return;
    case 7:
      if (backgroundSprite == null) {
        backgroundSprite = buildPanel(131076, -1);
      }
      if (fontImage == null) {
        fontImage = buildPanel(131077, -1);
      }
      return;
    case 8:
      if (bannerImage == null) {
        bannerImage = buildPanel(131078, -1);
      }
      return;
    case 9:
      if (arrowSprite2 == null) {
        arrowSprite2 = buildPanel(131079, -1);
      }
      return;
    case 10:
      if (buttonSprite == null) {
        buttonSprite = buildPanel(131081, -1);
      }
      return;
    case 11:
      if (iconSprite == null) {
        iconSprite = buildPanel(131082, -1);
      }
      return;
    case 12:
      return;
    case 13:
      if (bottomBar == null) {
        bottomBar = buildPanel(131083, -1);
      }
      return;
    case 14:
      if (frameSprite == null) {
        frameSprite = buildPanel(131084, -1);
      }
      return;
    case 15:
      if (buttonSprite2 == null) {
        buttonSprite2 = buildPanel(131085, -1);
      }
      return;
    case 16:
      if (bannerSprite == null) {
        bannerSprite = buildPanel(131086, -1);
      }
      return;
    default:
      return;
    }

    System.gc();
  }

  /**
   * Drops references to the step 3 to 15 panels, backdrop, coinImage, currentMenu, activeSprite
   * and the phrase tables, then releases the phrase and sprite caches and collects garbage.
   * frameSprite2, inputSprite, cursorSprite, splashSprite and bannerSprite keep their references.
   */
  private static void clearImageRefs()
  {
    backgroundImage = null;
    gridSprite = null;
    buttonImage = null;
    backdrop = null;
    currentMenu = null;
    activeSprite = null;
    backdrop2 = null;
    backgroundSprite = null;
    fontImage = null;
    bannerImage = null;
    arrowSprite2 = null;
    buttonSprite = null;
    bottomBar = null;
    frameSprite = null;
    buttonSprite2 = null;
    iconSprite = null;
    coinImage = null;
    spriteIds = null;
    shortsA = null;
    shortsB = null;
    shortsD = null;
    shortsC = null;

    releasePhrase();
    clearSpriteCache();

    collectGarbage();
  }
}
