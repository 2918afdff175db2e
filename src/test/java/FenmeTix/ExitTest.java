/*
 * Starts the game in a fresh home and sees the ThumbJamScores store empty. It then chooses EXIT
 * and checks that one score record was written.
 */
package FenmeTix;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ExitTest extends Handset {
    @Test
    public void exitSavesTheScoreAndEndsTheMidlet() throws Exception {
        start("fenmetix");
        assertEquals(0, RecordStore.openRecordStore("ThumbJamScores", false).getNumRecords());
        exit();
        assertEquals(1, RecordStore.openRecordStore("ThumbJamScores", false).getNumRecords());
    }
}
