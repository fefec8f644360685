/**
 * Loads a character's avatar sprite into slot 1 of a two-slot array and records the character id,
 * so GetCurrentName returns string 65536 plus that id. GetAvatar returns null for a slot not yet
 * loaded.
 */
public final class Characters extends MergeDest {
    static int		 m_currentCharacter = -1;

    private static ASprite[] m_spriteAvatar = new ASprite[2];   
    
    public static ASprite GetAvatar(int dialogPersonId) {
    	return m_spriteAvatar[dialogPersonId];
    }
    
    static void LoadCharacter(int characterId) {
    	LoadCharacter(1, characterId);
	}
	
    private static void LoadCharacter(int personId, int characterId) {
		m_currentCharacter = characterId;
		m_spriteAvatar[personId] = ASpriteLoader.LoadSprite(196608 + characterId, -1);
    }
    
    static String GetCurrentName() {
		return Text.GetString(65536 + m_currentCharacter);
	}
}
