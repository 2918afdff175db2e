package FenmeTix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class AddNewTest extends Handset {
    @BeforeClass
    public static void up() throws Exception {
        serve();
        start("fenmetix");
    }

    @Test
    public void addNewDownloadsAndSavesACharacter() throws Exception {
        menu(1);
        choose("EDIT CHARACTERS", 1);
        awaitText("networked area");
        command("OK");
        Form first = awaitText("Please register");
        login("player", "");
        await(d -> d != first && text(d).contains("Please register"));
        login("player", "secret");
        List served = (List) await(d -> "Add New".equals(d.getTitle()));
        assertArrayEquals(new String[] {"Groove", "Nova Kid", "Zap"}, items(served));
        choose("Add New", "Nova Kid");
        awaitText("Download Suceessful!");
        assertEquals(1, RecordStore.openRecordStore("ThumbJamNova Kid9", false).getNumRecords());
        assertEquals(0xFF78C878, pixel(Data.imgPoses[9]));
        command("OK");
        menu(1);
        choose("EDIT CHARACTERS", 0);
        List pick = (List) await(d -> "Pick Character".equals(d.getTitle()));
        assertArrayEquals(new String[] {"Pixel", "Virus", "Nova Kid"}, items(pick));
        assertEquals(2, pick.getSelectedIndex());
        command("EXIT");
        choose("EDIT CHARACTERS", 1);
        awaitText("networked area");
        command("OK");
        choose("Add New", "Nova Kid");
        awaitText("Character already downloaded.");
        command("OK");
        await(d -> d == served);
    }
}
