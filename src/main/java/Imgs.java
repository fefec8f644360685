/**
 * Holds shared sprite references as static fields for other classes to load and draw. Each sprite
 * field starts null until assigned elsewhere, and UnloadIntroSprite releases the intro sprite so
 * its memory can be reclaimed.
 */
public final class Imgs extends MergeDest
{
  static ASprite m_spriteIcons;
  /**
   * Six font slots, all empty until filled; valid indices run from 0 to 5.
   */
  static ASprite[] m_fonts = new ASprite[] { null, null, null, null, null, null };
  static ASprite m_spriteFrame0;
  static ASprite m_spriteSquares6;
  static ASprite m_spriteSquares5;
  static ASprite m_spriteAvatarHost;
  static ASprite m_spriteBuzzer;
  static ASprite m_spriteScreen;
  static ASprite m_spriteButtons;
  static ASprite m_spriteBubble;
  static ASprite m_spriteBackgroundInput;

  static ASprite m_spriteBuzzerLights;
  static ASprite m_spriteBars;

  static ASprite m_spriteInput;
  static ASprite m_spriteIntro;
  static ASprite m_spriteAwards;
  static ASprite m_spriteAwards2;
  static ASprite m_spriteQuickPlayBars;
  static ASprite m_spriteSquareRounds;
  static ASprite m_spriteMiniAwards;

  static ASprite m_phraseBkgSprite = null;

  static ASprite m_spriteTopBar = null;
  static ASprite m_chipsWriting = null;
  static ASprite m_spriteSplash = null;
  static ASprite m_spriteCoins = null;
  static ASprite m_spriteCoinsPile = null;
  static ASprite m_spriteChipsEnd = null;
  static ASprite m_spriteRoundIndicator = null;
  static ASprite m_spriteBkg0 = null; // background

  static ASprite m_spriteLights = null;
  static ASprite m_spriteLoser = null;
  static ASprite m_spriteSparkles = null;

  static void UnloadIntroSprite()
  {
    // Dropping the reference held here lets the intro sprite be collected once no other reference
    // remains; Console.GC is called right after.
    m_spriteIntro = null;
    Console.GC();
  }
}
