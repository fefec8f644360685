/*
 * Connects the platform Canvas to the static GameBase: the constructor initializes it, and the
 * visibility, paint and key callbacks forward to it while holding this canvas's lock so they do
 * not interleave. run is not synchronized, so GameBase.Run does not hold that lock while it loops.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/** 
 * This is the Canvas derived class
 */
public final class CanvasBase extends Canvas implements Runnable, CommandListener {
	/**
	 * GameBase.Init receives this canvas before full-screen mode is switched on.
	 */
	public CanvasBase() {
		GameBase.Init(this);
         setFullScreenMode(true);
	}
	
   	public final synchronized void hideNotify() {
		GameBase.HideNotify();
	}
  
   	public final synchronized void showNotify() {
   		GameBase.ShowNotify();
	} 
	
   	public final synchronized void paint(Graphics g) {
        GameBase.PaintBase(g);
	}

   	public final synchronized void keyPressed(int keyCode) {
   		GameBase.KeyPressed(keyCode);
   	}	
	
   	public final synchronized void keyReleased(int keyCode) {
   		GameBase.KeyReleased(keyCode);
   	}
   	
   	/**
   	 * Key repeats are ignored; only presses and releases reach GameBase.
   	 */
   	public final synchronized void keyRepeated(int keyCode) {
   	}

   	public final void run() {
   		 GameBase.Run();
	}
	
	public final synchronized void commandAction(Command c, Displayable d) {
	}
}
