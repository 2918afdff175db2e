/*
 * Checks that the character in use survives an exit and restart. One test switches back to Pixel
 * after Zap; the other downloads two characters and then picks Pixel. In both cases a restart
 * loads Pixel's poses and marks it first in Pick Character.
 */
package FenmeTix;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class RestartTest extends Handset {
    @BeforeClass
    public static void up() throws Exception {
        serve();
        start("fenmetix");
    }

    @Test
    public void characterChangedAwayFromStaysAwayAfterRestart() throws Exception {
        download("Zap");
        DownloadedCharacterTest.change("Zap");
        DownloadedCharacterTest.change("Pixel");
        restartWithPixel();
    }

    @Test
    public void afterTwoDownloadsInARowOnlyTheSecondIsInUse() throws Exception {
        download("Groove");
        download("Nova Kid");
        List pick = pick();
        // Of two downloads in a row, only the second is selected in Pick Character.
        assertEquals("Nova Kid", pick.getString(pick.getSelectedIndex()));
        choose("Pick Character", "Pixel");
        engine();
        leave();
        restartWithPixel();
    }

    /** Pixel is in use: after a restart its poses show, and Change marks it. */
    static void restartWithPixel() throws Exception {
        // Since game is already set, start() keeps the same home, and the restart runs on the same
        // record stores.
        exit();
        start("fenmetix");
        assertEquals(0xFFC0C0C0, pixel(Data.imgPoses[0]));
        assertEquals(0, pick().getSelectedIndex());
        backToMainMenu();
    }
}
