/*
 * Shows a talking character with its text. SetAvatar stores the sprite, wraps the text into lines,
 * sets the display time and flag bits and places the icon; Update must then run each frame to
 * advance the timer and animation, slide the icon in and handle skip and option keys. Paint,
 * PaintAsHost and PaintText draw the icon, a text strip or a speech bubble from that shared static
 * state, while HasFinished and IsVisible report when the dialog ends. Flag 8 marks the host, 4
 * allows skipping, 0x20 selects the bubble and 0x80 adds a two-choice prompt.
 */
import javax.microedition.lcdui.Graphics;

public final class Avatar extends MergeDest {
	public static ASprite 	m_avatar;
    public static Animation m_anim = new Animation(10);
	public static String[] m_lines;
	public static long 		m_dialogElapsed;
	public static long 		m_dialogTotalTime;
	
    public static int 		m_positioning = 0;
    public static int 		m_iconX = 0;
	/**
	 * Line count minus one from the previous DrawBubble, kept across calls so a shrinking bubble
	 * can request a background repaint.
	 */
	static private int oldLines = -1;
	public static ASprite	m_prevAvatar = null;
	/**
	 * 0 while the dialog runs; Skip sets 1, each Update then adds 1, and IsVisible hides the
	 * dialog once it passes 3, which Hide reaches at once with 4.
	 */
	public static int		m_skip = 0;
	public static int		m_flags = 0;
		
	public static int		m_selectedOption = 0;
	
	public static void Skip() {
		m_skip = 1;
	}
	
	public static void Hide() {
		m_skip = 4;
	}

	public static void Update() {
		m_dialogElapsed += GameBase.m_elapsedMillis;

		if (m_avatar != null) {
			m_anim.Update(m_avatar, true);

			if (!IsHost()) {
	            // A left icon slides right 16 px per update and stops at 4: from -32 it goes -16,
	            // 0, 4.
	            if (m_positioning == 0) {
                  	m_iconX += 16;
                    if (m_iconX > 4) m_iconX = 4;
	
                } else {
                    m_iconX -= 16;
    	            if (m_iconX < 96) m_iconX = 96;
                }
	       	}
    	}
    	
    	// check if the user can skip the current dialog
    	if ((m_flags & 0x80) == 0) {
	    	// Skipping needs flag 4, more than 500 ms shown and no skip under way; later in this
	    	// same update m_skip rises from 1 to 2, so the dialog hides two updates later at 4.
	    	if (Keys.IsKeyPressed(140292)) {
		    	if (m_dialogElapsed > 500) {
		    		if (CanSkip()) {
				    	if (m_skip == 0) {
				    		Skip();
							RepaintFlags.setRepaintFlag(1023);
						}
					}
				}
			}
		} else {
			// With the choice prompt these keys pick option 0 or 1, and a third key mask confirms
			// under the same skip rules.
			if (Keys.IsKeyPressed(520)) {
				m_selectedOption = 0;
			} else if (Keys.IsKeyPressed(2064)) {
				m_selectedOption = 1;
			} else if (Keys.IsKeyPressed(132096)) {
    			if (m_dialogElapsed > 500) {
		    		if (CanSkip()) {
				    	if (m_skip == 0) {
				    		Skip();
							RepaintFlags.setRepaintFlag(1023);
						}
					}
				}
			}
		}

    	// A host dialog stays up after its time runs out; it only changes animation.
    	if (IsHost()) {
	    	if (m_dialogElapsed > m_dialogTotalTime && m_anim.anim != 0) {
	    		m_anim.SetAnim(0);   // idle animation
    		}
    	}
    	
		if (m_skip != 0) {
	    	m_skip++;
		}
	}

	private static void DrawBubble() {
		if ((m_flags & 0x40) != 0) {
			return;
		}

		final Graphics g = GameBase.m_g;
		int y = 76;

		if ((m_flags & 0x10) != 0) {
			y -= 18;
    	}
    	
    	// the bubble frame itself is drawn from the unshifted position
    	final int bubbleY = y;
        final int x = Imgs.m_spriteBubble.GetModuleWidth(0) / 2 + 45;
    	y += (Imgs.m_spriteBubble.GetModuleHeight(0)/2);
        	
		// does the bubble have fewer lines than before?
		final int newLines = m_lines.length-1;

		// A shorter box no longer covers the old one, so the background under it is marked for
		// repaint.
		if (oldLines > newLines) {
			// trigger repaint of bakcground
			if ((m_flags & 0x10) != 0) {
				Ingame.SetBackgroundFlags(14);
			} else {
				Ingame.mBottomRepaintFlags |= 1;
			}
		}
		
		oldLines = newLines;
		
		int bubbleLines = newLines;
		
		if ((m_flags & 0x80) != 0) bubbleLines +=2;
		// Limiting the maximum number of lines the speech bubble box can be
		if (bubbleLines > 6) bubbleLines = 6;
		
		// Example: 3 lines gives bubbleLines 2, height 19+8+16 = 43 and frame 5. The cap of 6 gives
		// height 75 and frame 9.
		final int height = 19+8+8*bubbleLines;
		final int frame = 3 + bubbleLines;
		
		Paint.FillRectAlpha(g, 0xA0000000, x-10, y, 85, height);

		Imgs.m_spriteBubble.PaintFrame(g, frame, 45, bubbleY, 0);
		
		g.setClip(x-4, y, 80, height);

		int textX = x+35;
		int textY = y+(height>>1);
			
		textY -= ((Text.GetHeight()+Text.GetLineSpacing())*m_lines.length) /2;

		if ((m_flags & 0x80) != 0) {
			textY -= 1 * (Text.GetHeight());
		}
		
		textY -= 2;

		Text.SetFont(1);
		Text.SetPalette(0);
		Text.DrawString(g, m_lines, textX, textY, Graphics.HCENTER | Graphics.VCENTER);
		g.setClip(0,0,Paint.SCREEN_WIDTH,149);
 
		// draw blinking arrow
		final int linesHeight = (Text.GetHeight()+Text.GetLineSpacing())*m_lines.length;
		
		if ((m_flags & 0x80) == 0) {
			// The continue marker shows during the first 500 ms of every second.
			if ((System.currentTimeMillis())%1000 < 500) {
				Text.DrawString(g, "\02\374", textX, textY+linesHeight, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		
		final int arrowX1 = x+26;
		final int arrowX2 = x+53;
		final int arrowY = textY + (linesHeight + Text.GetHeight());
					
		if ((m_flags & 0x80) != 0) {
			Text.SetPalette((m_selectedOption == 0) ? 2 : 0);

			// The selected option, drawn in palette 2, blinks 250 ms on and 250 ms off; the other
			// option stays drawn.
			if ((m_selectedOption != 0) || ((System.currentTimeMillis()%500) < 250)) {
				Text.DrawString(g, Text.GetString(2), arrowX1, arrowY, Graphics.HCENTER | Graphics.VCENTER);
			}

			Text.SetPalette((m_selectedOption == 1) ? 2 : 0);

			if ((m_selectedOption != 1) || ((System.currentTimeMillis()%500) < 250)) {
				Text.DrawString(g, Text.GetString(3), arrowX2, arrowY, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
	}

	public static boolean IsVisible() {
		if (m_skip > 3) {
			return false;
		}
		
		if (!IsHost()) {
			// A non-host dialog disappears 50 ms after its display time ends.
			if (m_dialogElapsed > m_dialogTotalTime+50) {
		    	return false;
			}
    	}
    	
    	return true;
	}
	
	public static void PaintAsHost(Graphics g) {
		if (!IsVisible()) {
			m_prevAvatar = null;
			return;
    	}
    	
        if (m_avatar != null) {
        	if ((m_flags & 0x10) != 0) {
	        	m_anim.Paint(g, m_avatar, m_iconX, 77, 0);
        	} else if (StateMachine.GetCurrentState() == 22) {
	        	m_anim.Paint(g, m_avatar, m_iconX, 112, 0);
	        } else {
	        	m_anim.Paint(g, m_avatar, m_iconX, 102, 0);
        	}
        }
	}

	public static void Paint(Graphics g) {
		if (!IsVisible()) {
			m_prevAvatar = null;
			return;
    	}
    	
      	if (m_lines != null) {
			Paint.FillRectAlpha(GameBase.m_g, 0x80808080, 0, 105, Paint.SCREEN_WIDTH, 34);
			Text.SetFont(1);

			final int y = 120 - m_lines.length * (Text.GetHeight() + Text.GetLineSpacing()) / 2 + 5;
			int x;

			// Text is centered at x 64 unless a non-host icon is shown; then it moves to 48 when
			// the icon is on the right and to 80 when it is on the left.
			if (m_avatar == null || IsHost()) {
				x = 64;
			} else {
				if (m_positioning != 0) {
					x = 48;
				} else {
					x = 80;
				}
			}
			
			Text.DrawString(g, m_lines, x, y, Graphics.HCENTER | Graphics.VCENTER);
       	}
       	
        if (m_avatar != null) {
        	if (!IsHost()) {
	        	m_anim.Paint(g, m_avatar, m_iconX, 104, 0);
	        }
	    }
	}


	public static void PaintText(Graphics g) {
		if (!IsVisible()) {
			m_prevAvatar = null;
			return;
    	}
    	
      	if (m_lines != null) {
	        if ((m_flags & 0x20) != 0) {
				Text.SetFont(1);
		       	DrawBubble();
		       	return;
			} 
			
			Paint.FillRectAlpha(GameBase.m_g, 0x80000000, 0, 104, Paint.SCREEN_WIDTH, 43);
			Text.SetFont(1);
			
			final int y = 120 - m_lines.length * (Text.GetHeight() + Text.GetLineSpacing()) / 2;
			int x;

			if (m_avatar == null || IsHost()) {
				x = 64;
			} else {
				if (m_positioning != 0) {
					x = 48;
				} else {
					x = 80;
				}
			}
			
			Text.DrawString(g, m_lines, x, y, Graphics.HCENTER | Graphics.VCENTER);
       	}
    }


	public static void SetAvatar(ASprite a, String text, int flags) {
		m_avatar = a;
    	m_anim.SetAnim(a == Imgs.m_spriteAvatarHost ? 1 : 0);

    	int width;
    	
    	Text.SetFont(1);
    	
    	if ((flags & 0x20) != 0) {
	    	width = 80;
	    } else {
	    	width = m_avatar != null ? 92 : 124;
	    }

		m_lines = Text.BreakStringIntoLines(text, width);

    	// Example: 30 characters give 3000 ms, while 10 give 1000, which is raised to 1700.
    	m_dialogTotalTime = Math.max(1700, text.length() * 100);		// 1700 ms minimum display time
    	m_dialogElapsed = 0;
    	// Flag bit 1 puts the icon on the left (0), otherwise on the right (1).
    	m_positioning = (flags & 1) != 0 ? 0 : 1;
    	m_flags = flags;

		m_skip = 0;

    	// The icon restarts off screen only when the avatar changes, so consecutive lines from one
    	// speaker keep it in place; a host is then pinned at -6.
    	if (a != m_prevAvatar) {
	    	m_iconX = m_positioning == 0 && a != null ? -32 : Paint.SCREEN_WIDTH;
	    }
	    
	    m_prevAvatar = a;
	    
	    if (IsHost()) {
			m_iconX = -6;
	    }
	    
	    m_selectedOption = 0;
	}


	public static boolean HasFinished() {
		// A host dialog finishes only through Skip or Hide.
		if ((!IsHost() && m_dialogElapsed > m_dialogTotalTime) || m_skip != 0) {
			return true;
		} 
		
		return false;
    }
   
   	private static boolean CanSkip() {
   		if ((m_flags & 4) != 0) {
   			return true;
		}
		
		return false;
    }
    
	public static boolean IsHost() {
		if ((m_flags & 8) != 0) {
			return true;
		}
		return false;
   	}
}
