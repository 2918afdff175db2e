package FenmeTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends Handset {
    @Test
    public void exitSavesTheScoreAndEndsTheMidlet() throws Exception {
        start("fenmetix");
        assertEquals(0, RecordStore.openRecordStore("ThumbJamScores", false).getNumRecords());
        menu(5);
        for (int i = 0; i < 250 && MIDletBridge.getMIDletContext(game) != null; i++) {
            Thread.sleep(20);
        }
        assertNull(MIDletBridge.getMIDletContext(game));
        assertEquals(1, RecordStore.openRecordStore("ThumbJamScores", false).getNumRecords());
    }
}
