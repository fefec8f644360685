/*
 * Holds one board cell's count, visibility and symbol, and draws it from a tileset frame with an
 * optional centred label. One shared selected tile and a blink flag set the highlight, which adds
 * one to the frame index passed in. Symbols 0xfe and 0xff pick fixed frames, show no label and do
 * not block.
 */
import javax.microedition.lcdui.Graphics;

//############################################################################################################
public final class Tile 
{
	public int count;
	public boolean visible;
	public char symbol;

	public static Tile selected;

	public static boolean blink = false;

	//--------------------------------
	public final void reset()
	{
		count = 0;
		GameCanvas.randomRange( 0, GameCanvas.phraseCount );
		visible = true;
		symbol = 0;
	}

	//--------------------------------
	public final void draw( Graphics g, int x, int y, boolean showLabel, Sprite tileset, int index )
	{

		int highlight = ( this == selected ) ? 1 : 0;
		
		// highlight is hidden during the off phase of the blink
		if ( blink && ( GameCanvas.blinkPhase & 0x07 ) < 4 ) 
		{
			highlight = 0;
		}
		index += highlight;

		// draw tile graphic
		if ( visible ) {
				
			// Marker symbols overwrite the index, so the highlight offset is dropped.
			if ( symbol == 0xff ) 
			{
				index = 2;
			}
			else if ( symbol == 0xfe ) 
			{
				index = 3;
			}
			
			// tile base
			tileset.drawFrame( g, index, x, y, 0 );
		
			if ( showLabel ) {
			
				// count/data
				if ( symbol != '\0' )
				{
					switch ( symbol ) 
					{
						case 0xfe:
							return;
						case 0xff:
							return;
							
						default:
							break;
					}

					GameCanvas.setBoldFlag( 0 );
					GameCanvas.drawText( g, symbol + "", x + tileset.getFrameWidth( 0 ) / 2, y + tileset.getFrameHeight( 0 ) / 2, Graphics.HCENTER | Graphics.VCENTER );
				}
				else 
				{
					GameCanvas.drawText( g, count + "", x + tileset.getFrameWidth( 0 ) / 2, y + tileset.getFrameHeight( 0 ) / 2, Graphics.HCENTER | Graphics.VCENTER );
				}

			}
			
		}
	}
	
	//--------------------------------
	public final boolean isBlocking()
	{

		if ( visible == true && symbol < 0xfe ) 
		{
			return true;
		}
		
		return false;

	}

	//--------------------------------
}

//############################################################################################################
