/*
 * Downloads two characters, switches between them, then deletes both. It checks that the game
 * falls back to a host character and that each deleted character's ten record stores are gone. The
 * helpers walk EDIT CHARACTERS by index: 0 for Pick Character and 2 for Delete Character.
 */
package FenmeTix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class DownloadedCharacterTest extends Handset {
    @BeforeClass
    public static void up() throws Exception {
        serve();
        start("fenmetix");
    }

    @Test
    public void changeToAndDeleteDownloadedCharacters() throws Exception {
        download("Groove");
        download("Nova Kid");
        change("Pixel");
        change("Groove");
        // Changing from Pixel to Groove replaces the pose images; the first one's corner colour is
        // checked.
        assertEquals(0xFFF0C850, pixel(Data.imgPoses[0]));
        delete("Nova Kid");
        delete("Groove");
        // This is the colour MenuTest sees after picking index 1, and below the list selects index
        // 1 too.
        assertEquals(0xFFA0A0A0, pixel(Data.imgPoses[0]));
        List pick = pick();
        assertArrayEquals(new String[] {"Pixel", "Virus"}, items(pick));
        assertEquals(1, pick.getSelectedIndex());
    }

    static void change(String name) throws Exception {
        menu(1);
        choose("EDIT CHARACTERS", 0);
        choose("Pick Character", name);
        // engine() waits for the round the pick starts, and leave() ends it at the main menu,
        // where the next helper must begin.
        engine();
        leave();
    }

    static void delete(String name) throws Exception {
        menu(1);
        choose("EDIT CHARACTERS", 2);
        choose("Delete Character", name);
        awaitText("Are you sure you want to delete this?");
        command("OK");
        awaitText("Character deleted!");
        // Stores are named ThumbJam + name + index, one for each index from 0 to 9.
        for (int i = 0; i < 10; i++) {
            assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("ThumbJam" + name + i));
        }
        command("OK");
    }
}
