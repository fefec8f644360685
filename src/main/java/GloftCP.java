/*
 * MIDlet entry point that registers itself in GameBase, builds the canvas and forwards start and
 * pause to GameBase.
 */
import javax.microedition.midlet.MIDlet;

public class GloftCP extends MIDlet
{
    public GloftCP() {
        GameBase.m_midlet = this;
        new CanvasBase();
        IGP.initialize(this);
    }
    
    public void startApp() {
        GameBase.Start();
    }
    
    public void pauseApp() {
        GameBase.PauseApp();
    }
    
    public void destroyApp(final boolean unconditional) {
        // Ends the MIDlet regardless of the unconditional flag.
        this.notifyDestroyed();
    }
}
