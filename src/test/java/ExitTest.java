/*
 * Exits through main-menu item 7. Answering no keeps the main menu, while yes ends the MIDlet and
 * stops the game loop. It also leaves a 795-byte settings record whose sound byte is 0.
 */
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ExitTest {
    @Test
    public void exitAsksSavesTheSettingsAndEndsTheMidlet() throws Exception {
        Emu.start();
        Emu.toMainMenu();
        Emu.choose(7);
        Emu.waitUntil("the question", 3000, () -> Emu.getInt("Menu", "m_currentId") == 9);
        Emu.key(Emu.SELECT);                         // no
        Emu.waitUntil("the main menu", 3000, () -> Emu.getInt("Menu", "m_currentId") == 2);
        assertEquals(8, Emu.state());
        Emu.choose(7);
        Emu.yes();
        Emu.waitEnd();
        assertFalse((Boolean) Emu.get("GameBase", "m_loop"));
        // Opening without creation throws if the exit wrote no store, so a missing save fails the
        // test here.
        RecordStore store = RecordStore.openRecordStore("Catchphrase", false);
        byte[] record = store.getRecord(1);
        assertEquals(795, record.length);
        assertEquals(0, record[2]);                  // sound: the answer to the question
    }
}
