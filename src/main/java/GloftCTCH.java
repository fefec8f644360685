/*
 * Serves as the MIDlet entry point. The constructor stores itself and a new Config as MainCanvas's
 * midlet and canvas, then initializes the display, and the lifecycle callbacks forward start and
 * pause to MainCanvas.
 */
import javax.microedition.midlet.MIDlet;

public class GloftCTCH extends MIDlet {

    public void startApp() {
        resumeRequest();
        MainCanvas.start();
    }

    public void pauseApp() {
        MainCanvas.pause();
        notifyPaused();
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public GloftCTCH() {
        MainCanvas.midlet = this;
        MainCanvas.canvas = new Config();
        DisplayInitializer.initialize(MainCanvas.midlet, MainCanvas.canvas, 0x168, 0x280);
    }
}
