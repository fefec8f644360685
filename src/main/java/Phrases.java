public final class Phrases extends MergeDest
{
  // --------------------- variables -------------------------
  static ASprite m_phraseSprite = null;
  static Animation m_phraseAnimation = new Animation();
  static int[] m_phraseSpritesIDs;
  static short[] m_phraseAnimIndices;
  static short[] m_phraseBackgrounds;
  static short[] m_phraseGroups;

  static int m_currentPhraseSpriteID = -1;
  static int m_phraseBkgFrame;

  /**
   * The lists hold m_phrasesCount / 5 phrases per level, and any remainder is never picked.
   */
  static int m_phrasesCount;

  static short[] m_phraseStringIDs;
  static int m_currentStringPackId = -1;

  // bit map of already used phrases
  static int[] m_phraseMap = new int[10];

  // chances of various difficulty phrases
  // first: chance of EASY
  // second: chance of NORMAL
  // rest: chance of HARD
  static int[][] m_probs;

  final static int[] k_stringPhraseResourceIDs =
    {269156352, 269156353, 269156354, 269156355, 269156356,
     269156357, 269156358, 269156359, 269156360, 269156361,
     269287424, 269287425, 269287426, 269287427, 269287428,
     269287429, 269287430, 269287431, 269287432, 269287433,
     269418496, 269418497, 269418498, 269418499, 269418500,
     269418501, 269418502, 269418503, 269418504};
  final static int[] k_stringAnswerResourceIDs =
    {269221888, 269221889, 269221890, 269221891, 269221892,
     269221893, 269221894, 269221895, 269221896, 269221897,
     269352960, 269352961, 269352962, 269352963, 269352964,
     269352965, 269352966, 269352967, 269352968, 269352969,
     269484032, 269484033, 269484034, 269484035, 269484036,
     269484037, 269484038, 269484039, 269484040};

  static int m_phraseNum; // index of the current phrase in the current level
  static int[] m_phrasesIds; // shuffled list of ALL phrases
  static int[][] m_cpRanges = null;
  static int m_cpRange = 0;
  static int m_phrasesPerLevel;
  static int m_phraseBase; // for current CP

  static boolean m_instantPlay;

  /**
   * Saved read position for each of the 5 levels, restored by Init.
   */
  static int[] m_pointers = new int[5];

  // crappy hack for reduction of consecutive phrases
  // from same album
  static int m_previousGroup = -1;

  static int m_loadedPhraseStringId;
  static int m_loadedAnswerStringId;

  // --------------------- main -------------------------
  
  // reset pointers + mark all phrases unused
  public static void Reset(boolean instantPlay)
  {
    m_phraseNum = 0;
    m_instantPlay = instantPlay;

    UnmarkAll();

    if(!m_instantPlay)
    {
      // With 29 phrases this gives 5 per level, 25 entries in all.
      m_phrasesPerLevel = m_phrasesCount / 5; // 5 CPs
      m_phraseBase = 0;
      for(int i = 0; i < 5; i++)
      {
        m_pointers[i] = 0;
      }
        
      m_phrasesIds = new int[5 * m_phrasesPerLevel];

      for(int phraseID, ix, level = 0; level < 5; level++)
      {
        int probabilityGroup, phraseGroupIter;

        // The map is not cleared between levels, so no phrase appears twice in the whole list.
        m_previousGroup = -1;
        for(probabilityGroup = 0, ix = 0; ix < m_phrasesPerLevel; ix++)
        {
          phraseGroupIter = 0;

          while(true)
          {
            probabilityGroup = 0;
            // With probs {60, 30}, rand up to 60 picks EASY, 61..90 NORMAL and anything higher
            // HARD.
            int rand = Utils.NextRandom(0, 100);
            if(rand > m_probs[level][0] + m_probs[level][1])
            {
              probabilityGroup = 2;
            }
            else if(rand > m_probs[level][0])
            {
              probabilityGroup = 1;
            }

            // get a phrase next ID
            phraseID = Utils.NextRandom(m_cpRanges[probabilityGroup][0], m_cpRanges[probabilityGroup][1]);

            // next one if we have already taken that one
            if(IsPhraseMarked(phraseID)) continue;

            // crappy hack to reduce the appearance of the same group
            // (album) in a row
            short group = m_phraseGroups[phraseID];
            // Group 0 never counts as a repeat.
            if(group != 0)
            {
              if(group == m_previousGroup)
                phraseGroupIter ++;
            }

            // A draw of another group is accepted, and one of the same group once more than 10
            // have been drawn. The loop only ends on an unmarked phrase, so the chosen range needs
            // one.
            if(group == 0 || group != m_previousGroup || phraseGroupIter > 10) break;
          }

          m_previousGroup = m_phraseGroups[phraseID];

          MarkPhrase(phraseID, true);

          m_phrasesIds[level * m_phrasesPerLevel + ix] = phraseID;
        }
      }
    }
  }

  // set up player current CP
  public static void Init(final int value, final boolean isCPGetter)
  {
    // In this mode only the range group is set: CP up to 2 gives 0, 3..8 gives 1, above that 2.
    // The list is left alone.
    if(isCPGetter)
    {
      if(value <= 2) 
        m_cpRange = 0;
      else if(value <= 8) 
        m_cpRange = 1;
      else
        m_cpRange = 2;
      return;
    }

    // Otherwise value is a level index 0..4, which selects both the slice and the saved pointer.
    m_cpRange = value;
    m_phrasesPerLevel = m_phrasesCount / 5;
    m_phraseBase = value * m_phrasesPerLevel;

    // build the list once, afterwards restore the level pointer
    if(m_phrasesIds == null)
    {
      Reset(false);
      // Reset starts from level 0's slice.
      m_phraseBase = value * m_phrasesPerLevel;
    }
    else
    {
      m_phraseNum = m_pointers[value];
    }
  }

  // reshuffle based on our CP
  private static void ShuffleLevel(final int level)
  {
    // Each phrase gets a random key, and the level's slice is sorted by key, which gives a random
    // order.
    int beginIdx = level * m_phrasesPerLevel;
    int sortKeys[] = new int[m_phrasesPerLevel];

    boolean shuffled;

    for(int i = 0; i < m_phrasesPerLevel; i++)
      sortKeys[i] = Utils.NextRandom(0, 10000);

    int tmp1, tmp2;
    // Bubble sort that restarts from the front after every swap. It ends on the first pass with no
    // swap.
    do
    {
      shuffled = false;
      for(int i = 0; i < m_phrasesPerLevel - 1; i++)
      {
        if(sortKeys[i] > sortKeys[i + 1])
        {
          tmp1 = m_phrasesIds[beginIdx + i];
          tmp2 = m_phrasesIds[beginIdx + i + 1];

          // XOR swap of two separate locals. The ids and their keys move together.
          tmp1 = tmp1 ^ tmp2;
          tmp2 = tmp1 ^ tmp2;
          tmp1 = tmp1 ^ tmp2;

          m_phrasesIds[beginIdx + i] = tmp1;
          m_phrasesIds[beginIdx + i + 1] = tmp2;

          tmp1 = sortKeys[i];
          tmp2 = sortKeys[i + 1];

          tmp1 = tmp1 ^ tmp2;
          tmp2 = tmp1 ^ tmp2;
          tmp1 = tmp1 ^ tmp2;

          sortKeys[i] = tmp1;
          sortKeys[i + 1] = tmp2;

          shuffled = true;
          break;
        }
      }
      if(shuffled == false) break;
    }
    while(true);

    System.gc();
  }

	private static void UnmarkAll()
  {
    for(int i = 0; i < 10; i++)
    {
      m_phraseMap[i] = 0;
    }
  }

  private static void MarkPhrase(int phraseID, boolean marked)
  {
    // phraseID must stay below 320 (10 words of 32 bits). For example 70 is word 2, bit 6.
    int mapIx = phraseID / 32;
    int maskIx = phraseID % 32;

    m_phraseMap[mapIx] = marked ? m_phraseMap[mapIx] | 1 << maskIx : m_phraseMap[mapIx] & ~(1 << maskIx);
  }

  private static boolean IsPhraseMarked(int phrase)
  {
    int mapIx = phrase / 32;
    int maskIx = phrase % 32;

    return (m_phraseMap[mapIx] & 1 << maskIx) != 0;

  }

  // get next phrase in shuffled list
  public static int NextPhrase()
  {
    // random pick inside the current CP range
    if(m_instantPlay)
    {
      int phraseGroupIter = 0;
      int phraseID;

      while(true)
      {
        // get a phrase next ID
        phraseID = Utils.NextRandom(m_cpRanges[m_cpRange][0], m_cpRanges[m_cpRange][1]);

        // next one if we have already taken that one
        if(IsPhraseMarked(phraseID)) continue;

        // crappy hack to reduce the appearance of the same group
        // (album) in a row
        short group = m_phraseGroups[phraseID];
        if(group != 0)
        {
          if(group == m_previousGroup)
            phraseGroupIter ++;
        }

        if(group == 0 || group != m_previousGroup || phraseGroupIter > 10) break;
      }

      m_previousGroup = m_phraseGroups[phraseID];

      MarkPhrase(phraseID, true);

      // check again if all phrases are now marked
      // and unmark if this is the case
      int phraseStart = m_cpRanges[m_cpRange][0];
      int phraseEnd = m_cpRanges[m_cpRange][1];

      // The range start..end holds end - start + 1 ids. The map is cleared once at most one of
      // them is unmarked, for example after 9 of 0..9.
      int markCount = 0;
      for(int i = phraseStart; i <= phraseEnd; i++)
      {
        if(IsPhraseMarked(i))
          markCount ++;
      }
      if(markCount >= phraseEnd - phraseStart)
        UnmarkAll();

      return phraseID;
    }

    int id = m_phrasesIds[m_phraseBase + m_phraseNum];
    m_phraseNum++;
    // At the end of a level its slice is reshuffled and reading starts over from the front.
    if(m_phraseNum == m_phrasesPerLevel)
    {
      ShuffleLevel(m_cpRange);
      m_phraseNum = 0;
    }

    // Saved so that Init can resume this level later.
    m_pointers[m_cpRange] = m_phraseNum;

    return id;
  }

  // load a phrase with GIVEN ID
  static int LoadPhrase(int id)
  {
    Loading.unloadCachedFontModules();
    // The previous sprite's image is dropped before the next one is loaded.
    unloadOldUsedModules();
    Console.GC();

    // Masking reads the stored shorts as unsigned 0..65535.
    int phraseBkgFrame = m_phraseBackgrounds[id] & 0x0000ffff;

    int phraseAnimation = m_phraseAnimIndices[id] & 0x0000ffff;

    int phraseStringID = m_phraseStringIDs[id] & 0x0000ffff;

    // load sprite
    int spriteID = m_phraseSpritesIDs[id];
    String spriteFile = null;
    int spriteFileSize = 0;

    m_phraseSprite = null;

    // An id not listed here leaves m_phraseSprite null.
    switch(spriteID)
    {
      case 393216:
      {
        spriteFile = "/phrases00.bsprite";
        spriteFileSize = 64199;
        m_phraseSprite = ASpriteLoader.LoadSprite(spriteFile, spriteFileSize);
        break;
      }

      case 393217:
      {
        spriteFile = "/phrases01.bsprite";
        spriteFileSize = 90803;
        m_phraseSprite = ASpriteLoader.LoadSprite(spriteFile, spriteFileSize);
        break;
      }
      
      case 393218:
      {
        spriteFile = "/phrases02.bsprite";
        spriteFileSize = 103856;
        m_phraseSprite = ASpriteLoader.LoadSprite(spriteFile, spriteFileSize);
        break;
      }
    }

    m_currentPhraseSpriteID = spriteID;

    m_phraseBkgFrame = phraseBkgFrame;

    // set animation sprite
    m_phraseAnimation.SetAnim(phraseAnimation);

    // load strings

    // extract string pack from string id
    int stringPackId = phraseStringID / 10;

    // if string pack differs load new textfile
    if(stringPackId != m_currentStringPackId)
    {
      // Only one phrase/answer pack pair is kept loaded. Packs are 0..28, so slots 3..31 never
      // overlap slots 33..61.
      if(m_currentStringPackId != -1)
      {
        Text.UnloadPack(3 + m_currentStringPackId);
        Text.UnloadPack(33 + m_currentStringPackId);
      }
      m_currentStringPackId = stringPackId;
      int stringPhraseResourceID = k_stringPhraseResourceIDs[stringPackId];
      int stringAnswerResourceID = k_stringAnswerResourceIDs[stringPackId];

      Text.LoadPack(stringPhraseResourceID, 3 + m_currentStringPackId);
      Text.LoadPack(stringAnswerResourceID, 33 + m_currentStringPackId);
    }

    // Ten strings per pack. Id 47 is pack 4, entry 7, which gives slot 7 and entry 7.
    m_loadedPhraseStringId = (3 + stringPackId) << 16 | (phraseStringID % 10);
    // Each phrase has four answer entries, so entry 7 starts at answer 28.
    m_loadedAnswerStringId = (33 + stringPackId) << 16 | (phraseStringID % 10) * 4;
    Console.GC();

    return m_loadedPhraseStringId;
  }

  public static String GetCorrectAnswerText()
  {
    // This reads from the phrase pack loaded by LoadPhrase.
    return Text.GetString(m_loadedPhraseStringId);
  }

  public static void UnloadPhrases()
  {
    if(m_currentPhraseSpriteID != -1)
    {
      m_phraseSprite = null;
      m_currentPhraseSpriteID = -1;
    }

    // Resetting to -1 makes the next LoadPhrase load its packs again.
    if(m_currentStringPackId != -1)
    {
      Text.UnloadPack(3 + m_currentStringPackId);
      Text.UnloadPack(33 + m_currentStringPackId);
      m_currentStringPackId = -1;
    }
    Console.GC();
  }

  private static void unloadOldUsedModules()
  {
    if(m_phraseSprite != null)
    {
      m_phraseSprite._modules_image = null;
    }
  }
  
  public static int GetDifficulty(int CP)
  {
    // The lower bound is inclusive and the upper exclusive. A CP outside every range throws.
    for(int i = 0; i < m_cpRanges.length; i++)
    {
      if(CP >= m_cpRanges[i][0] && CP < m_cpRanges[i][1])
      {
        return i;
      }
    }
    throw new RuntimeException("Could not determine CP difficulty");
  }

  public static int GetLengthCode(String answer)
  {
    // More than 16 chars is Long, 10..16 is Medium, up to 9 is Short.
    if(answer.length() > 16)
      return Phrases.Long;
    else if(answer.length() > 9)
      return Phrases.Medium;
    else
      return Phrases.Short;
  }
  
  public final static int Short  = 0;
  public final static int Medium = 1;
  public final static int Long   = 2;
}
