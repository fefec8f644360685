import javax.microedition.midlet.MIDlet;

public class GloftCP extends MIDlet
{
    public GloftCP() {
        b.midlet = this;
        b.game = new b();
        c.init(this);
    }
    
    /**
     * Also called again on resume after pauseApp.
     */
    public void startApp() {
        b.startGame();
    }
    
    public void pauseApp() {
        b.pauseGame();
    }
    
    public void destroyApp(final boolean unconditional) {
        // Always exits; the unconditional flag is ignored.
        this.notifyDestroyed();
    }
}
