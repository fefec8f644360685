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
        final long first = (Long) Emu.get("GameBase", "m_lastPaint");
        Emu.waitUntil("frames", 5000, () -> (Long) Emu.get("GameBase", "m_lastPaint") > first + 200);
    }
}
