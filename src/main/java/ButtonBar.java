/**
 * Keeps one button's state in static fields. setState picks a mode and builds a fresh TextLayer,
 * update refreshes that layer's image for modes 1 to 5, and drawButton paints an icon for modes 1
 * and 2 or a chosen frame of the frame sheet for modes 3 to 5. setState must run before update,
 * which uses the layer without a null check, and loadButtonImages must run before drawing.
 */
public final class ButtonBar extends Screen
{
	public static int mode = 0;
	public static TextLayer animation;

	public static void loadButtonImages()
	{
		Resources.buttonIcons  = ImageLoader.loadImage(262163, -1);
		Resources.buttonFrames = ImageLoader.loadImage(262162, -1);

	}

	public static void releaseButtonImages()
	{
		Resources.buttonFrames = null;
		Resources.buttonIcons = null;
	}


	public static void setState(int mode)
	{
		ButtonBar.mode = mode;
		animation = new TextLayer();
		// Modes 0 and 1, and any negative mode, put the layer in mode 1; higher modes put it in
		// mode 0.
		animation.setMode((mode <= 1) ? 1 : 0);
	}

	public static void update()
	{
		switch (mode)
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				animation.setImage(Resources.buttonFrames, true);
				break;
		}
	}

	public static void drawButton(int x, int y)
	{
		if (animation == null)
		{
			return;
		}
		switch (mode)
		{
			case 1:
                Resources.buttonIcons.drawIcon(0, x, y, 0);
				return;
			case 2:
                Resources.buttonIcons.drawIcon(1, x, y, 0);
				return;
			case 3:
                // Modes 3, 4 and 5 select frames 2, 1 and 0, so the frame index falls as the mode
                // rises.
                Resources.buttonFrames.setFrame(2);
				break;
			case 4:
                Resources.buttonFrames.setFrame(1);
				break;
			case 5:
                Resources.buttonFrames.setFrame(0);
				break;
			default:
				return;
		}
        animation.setImage(Resources.buttonFrames, true);
        animation.draw(MainCanvas.graphics, Resources.buttonFrames, x, y, 0);
	}

	public static String getLabel()
	{
		// Labels sit at consecutive ids, one per mode starting at mode 1; for example, mode 3
		// reads the id two past 4128854.
		int id = 4128854 + mode - 1;
		return Font.getString(id);
	}

}
