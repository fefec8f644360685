/**
 * Loads, animates and draws the award for m_id, which Reset sets along with a fresh animation
 * using anim 1 for ids up to 1 and 0 otherwise. Ids 1 and 2 paint a still frame of the second
 * sprite, ids 3 to 5 animate the first sprite in palette 2, 1 or 0, and any other id draws
 * nothing. Paint advances the animation itself, so calling both Update and Paint in a frame steps
 * it twice. Load must run before Paint, and GetName offsets its string id by m_id - 1.
 */
public final class Awards extends MergeDest {
    static int		m_id = 0;        
    static Animation m_awardAnimation;


	static void Load() {
        Imgs.m_spriteAwards2 = ASpriteLoader.LoadSprite(327684, -1);
      	Imgs.m_spriteAwards = ASpriteLoader.LoadSprite(327683, -1);
	}

	static void Unload() {
		Imgs.m_spriteAwards = null;
		Imgs.m_spriteAwards2 = null;
	}

	static void Reset(int id) {
        m_id = id;
		m_awardAnimation = new Animation();
		m_awardAnimation.SetAnim(id <= 1 ? 1 : 0);
	}
	
	static void Update() {
        switch (m_id) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            	m_awardAnimation.Update(Imgs.m_spriteAwards, true);
            	break;
        }
   	}
	
	static void Paint(int x, int y) {
		if (m_awardAnimation == null) {
			return;
		}
	      
        switch ( m_id )
        {
            case 1:
	            Imgs.m_spriteAwards2.PaintFrame(0, x, y, 0);
	            return;
            case 2:
	            Imgs.m_spriteAwards2.PaintFrame(1, x, y, 0);
	            return;
            case 3:
            	Imgs.m_spriteAwards.SetCurrentPalette(2);
            	break;
            case 4:
            	Imgs.m_spriteAwards.SetCurrentPalette(1);
            	break;
            case 5:
            	Imgs.m_spriteAwards.SetCurrentPalette(0);
            	break;
            default:
            	return;
        }

		m_awardAnimation.Update(Imgs.m_spriteAwards, true);
        m_awardAnimation.Paint(GameBase.m_g, Imgs.m_spriteAwards, x, y, 0);
	}

	static String GetName() {
		return Text.GetString(4128855 + m_id - 1);
	}

    
}
