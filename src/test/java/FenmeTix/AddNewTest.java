/*
 * Drives Add New end to end against the content server. A blank password brings the register form
 * back, and a valid login lists the served characters. One of them is downloaded into record
 * stores and becomes the selected character, and asking for it again is refused. The setup adds a
 * character whose images are too large before the game starts, and choosing it ends in a network
 * error.
 */
package FenmeTix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class AddNewTest extends Handset {
    @BeforeClass
    public static void up() throws Exception {
        // a character whose images are larger than the game's image buffer
        Path data = serve();
        Files.createDirectory(data.resolve("dancers/Big"));
        Files.createDirectory(data.resolve("dancers/color/Big"));
        for (int k = 1; k <= 10; k++) {
            // The names model1 to model10 match the [color/]NAME/modelK.png paths the server
            // answers with file bytes; only the color/ folder gets them.
            Files.write(data.resolve("dancers/color/Big/model" + k + ".png"), new byte[5000]);
        }
        start("fenmetix");
    }

    @Test
    public void addNewDownloadsAndSavesACharacter() throws Exception {
        addNew();
        Form first = awaitText("Please register");
        login("player", "");
        // A Form other than the first one shows that the register form was shown again after the
        // empty password.
        await(d -> d != first && text(d).contains("Please register"));
        login("player", "secret");
        List served = (List) await(d -> "Add New".equals(d.getTitle()));
        // The server sorts its folder names, turns '_' into a space and leaves out color/, which
        // gives this order.
        assertArrayEquals(new String[] {"Big", "Groove", "Nova Kid", "Zap"}, items(served));
        choose("Add New", "Nova Kid");
        awaitText("Download Suceessful!");
        // After the download, the store for Nova Kid at index 9 holds one record.
        assertEquals(1, RecordStore.openRecordStore("ThumbJamNova Kid9", false).getNumRecords());
        assertEquals(0xFF78C878, pixel(Data.imgPoses[9]));
        command("OK");
        List pick = pick();
        // The downloaded character follows the two host characters in Pick Character and is
        // already selected.
        assertArrayEquals(new String[] {"Pixel", "Virus", "Nova Kid"}, items(pick));
        assertEquals(2, pick.getSelectedIndex());
        command("EXIT");
        choose("EDIT CHARACTERS", 1);
        awaitText("networked area");
        command("OK");
        choose("Add New", "Nova Kid");
        awaitText("Character already downloaded.");
        command("OK");
        // OK on the refusal returns to the very same Add New list object.
        await(d -> d == served);
        choose("Add New", "Big");
        awaitText("Network Error!");
    }
}
