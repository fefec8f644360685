/*
 * Boots the MIDlet in the emulator and checks that it is GloftCP, that a Canvas becomes current
 * and that its loop keeps ticking.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;

public class StartTest {
    @Test
    public void midletShowsItsCanvasAndTheLoopPaints() throws Exception {
        Emu.start();
        assertEquals("GloftCP", MIDletBridge.getCurrentMIDlet().getClass().getName());
        Emu.waitUntil("the canvas", 5000, () -> Emu.display().getCurrent() instanceof Canvas);
        // Sampled once, so the loop must add more than ten ticks within five seconds.
        final int ticks = Emu.getInt("GameBase", "m_elapsedTicks");
        Emu.waitUntil("frames", 5000, () -> Emu.getInt("GameBase", "m_elapsedTicks") > ticks + 10);
    }
}
