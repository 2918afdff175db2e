package FenmeTix;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class RestartTest extends Handset {
    @Test
    public void characterChangedAwayFromStaysAwayAfterRestart() throws Exception {
        serve();
        start("fenmetix");
        download("Zap");
        DownloadedCharacterTest.change("Zap");
        DownloadedCharacterTest.change("Pixel");
        exit();
        start("fenmetix");
        assertEquals(0xFFC0C0C0, pixel(Data.imgPoses[0]));
        menu(1);
        choose("EDIT CHARACTERS", 0);
        assertEquals(0, ((List) await(d -> "Pick Character".equals(d.getTitle()))).getSelectedIndex());
    }
}
