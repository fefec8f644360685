/**
 * Draws two timed start-up screens driven by GameStateManager's step counter and start time. The
 * first is a white splash that plays an animated logo; the second is a black intro with a title
 * and subtitle. Each one loads its images on step 1, draws from step 3 on, and after its time
 * limit drops the image references and switches screen. The intro also starts the loader.
 */
public final class LoadingScreen2 extends Screen
{
	public static Image titleImage;
	public static Image subtitleImage;
	public static byte[]  logoFrames;

	static
	{
		titleImage = null;
		subtitleImage = null;
	}


	public static void drawSplash()
	{
		Hash.clearScreen(MainCanvas.graphics, 16777215);
		if (GameStateManager.stepCount == 1)
		{
			titleImage = ImageLoader.loadImage(393216, -1);
			logoFrames = FrameCounter.newFrameBytes();
		}
		else if (GameStateManager.stepCount > 2 && titleImage != null)
		{
			FrameCounter.drawFrame(MainCanvas.graphics, titleImage, logoFrames, 180, 320, 0);
			FrameCounter.advanceFrame(titleImage, logoFrames);
		}
		// Leaves only when more than 6000 have passed and the logo reports its end flag on the
		// same tick. logoFrames is created on step 1, so this needs step 1 to have run.
		if (MainCanvas.nowMillis - GameStateManager.lastFrameTime > 6000L && FrameCounter.isLastFrame(logoFrames))
		{
			titleImage = null;
			Screen2.setScreen(2);
		}
	}

	public static void drawIntro()
	{
		Hash.clearScreen(MainCanvas.graphics, 0);
		if (GameStateManager.stepCount == 1)
		{
			titleImage = ImageLoader.loadImage(393217, -1);
			subtitleImage = ImageLoader.loadImage(393218, -1);
		}
		else if (GameStateManager.stepCount > 2 && titleImage != null)
		{
			// Centres the title in a 360 by 640 area; for example, a 200 by 100 title lands at x
			// 80, y 270.
			int titleX = (360 - (titleImage.getWidth(0)) >> 1);
			int titleY = 640 - (titleImage.getHeight(0)) >> 1;
			titleImage.drawSprite(MainCanvas.graphics, 0, titleX, titleY, 0);
			int subtitleX = 360 - (subtitleImage.getWidth(0)) >> 1;
			int subtitleY = titleY + (titleImage.getHeight(0)) + 10;
			// The subtitle sits 10 below the title and is drawn 125 left of its centred x.
			subtitleImage.drawSprite(MainCanvas.graphics, 0, subtitleX - 125, subtitleY, 0);
		}
		if (MainCanvas.nowMillis - GameStateManager.lastFrameTime > 2000L)
		{
			titleImage = null;
			subtitleImage = null;
			LoadingScreen.startLoading(5, 1, 4, true, true);
			Screen2.setScreen(14);
		}
	}

}
