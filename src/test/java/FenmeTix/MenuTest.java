/*
 * Checks the main menu and the screens it leads to, all on one running game. It covers the six
 * items, HELP's two pages and ABOUT with their EXIT and PLAY commands, and the refusal to delete a
 * host character. It also covers switching between the two host characters and getting the same
 * screen back after a pause and resume. The @Before in Handset waits for the main menu before each
 * test.
 */
package FenmeTix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest extends Handset {
    @BeforeClass
    public static void up() throws Exception {
        start("fenmetix");
    }

    @Test
    public void startEndsOnMainMenuOfSixItems() {
        assertArrayEquals(new String[] {"PLAY", "EDIT CHARACTERS", "HIGH SCORE", "HELP", "ABOUT", "EXIT"}, items((List) shown()));
    }

    @Test
    public void helpAndAboutPlayAndExit() throws Exception {
        // Main menu indexes follow the order asserted above: 3 is HELP and 4 is ABOUT.
        menu(3);
        choose("HELP", 0);
        awaitText("Objective: Repeat each move");
        command("EXIT");
        await(d -> "HELP".equals(d.getTitle()));
        choose("HELP", 1);
        awaitText("Adding characters");
        // PLAY on a help page starts a round directly, without the main menu.
        command("PLAY");
        engine();
        leave();
        menu(4);
        awaitText("Credits");
        command("EXIT");
        await(d -> d == get(Game.class, "mainMenu"));
        menu(4);
        awaitText("Credits");
        command("PLAY");
        engine();
        leave();
    }

    @Test
    public void hostCharacterCannotBeDeleted() throws Exception {
        menu(1);
        choose("EDIT CHARACTERS", 2);
        // Index 1 is a host character, so deleting it is refused, and the list still has two
        // entries afterwards.
        choose("Delete Character", 1);
        awaitText("You cannot delete the Host Character.");
        command("OK");
        List delete = (List) await(d -> "Delete Character".equals(d.getTitle()));
        assertEquals(2, delete.size());
        backToMainMenu();
    }

    @Test
    public void changeBetweenHostCharacters() throws Exception {
        Image pixel = Data.imgPoses[0];
        List pick = pick();
        assertEquals(0, pick.getSelectedIndex());
        choose("Pick Character", 1);
        // A Data screen comes before the Engine when a different character is picked.
        await(d -> d instanceof Data);
        engine();
        // A new Image object with a different corner colour shows that the poses were reloaded.
        assertNotSame(pixel, Data.imgPoses[0]);
        assertEquals(0xFFA0A0A0, pixel(Data.imgPoses[0]));
        leave();
        Image virus = Data.imgPoses[0];
        menu(1);
        choose("EDIT CHARACTERS", 0);
        choose("Pick Character", 1);
        engine();
        // Picking the character already in use keeps the very same Image object, so nothing is
        // reloaded.
        assertSame(virus, Data.imgPoses[0]);
        leave();
    }

    @Test
    public void pauseThenStartShowsTheSameScreen() throws Exception {
        menu(3);
        List help = (List) await(d -> "HELP".equals(d.getTitle()));
        game.pauseApp();
        // Another screen is put up while paused; startApp must still bring back the HELP list
        // object itself.
        Display.getDisplay(game).setCurrent(new Form("incoming call"));
        game.startApp();
        assertSame(help, await(d -> d == help));
        command("EXIT");
    }
}
