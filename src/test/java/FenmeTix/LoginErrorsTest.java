package FenmeTix;

import static org.junit.Assert.assertArrayEquals;

import java.nio.file.Files;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class LoginErrorsTest extends Handset {
    @BeforeClass
    public static void up() throws Exception {
        Files.createDirectory(serve().resolve("dancers/Gap"));
        start("fenmetix");
    }

    @Test
    public void wrongPasswordAndMissingImagesAskAgain() throws Exception {
        menu(1);
        choose("EDIT CHARACTERS", 1);
        awaitText("networked area");
        command("OK");
        login("player", "wrong");
        awaitText("Sorry, login failed");
        command("OK");
        login("player", "secret");
        choose("Add New", "Gap");
        Form error = awaitText("Network Error!");
        command("OK");
        await(d -> d != error && text(d).contains("Network Error!"));
        command("EXIT");
        choose("EDIT CHARACTERS", 1);
        awaitText("networked area");
        command("OK");
        login("player", "secret");
        List served = (List) await(d -> "Add New".equals(d.getTitle()));
        assertArrayEquals(new String[] {"Gap", "Groove", "Nova Kid", "Zap"}, items(served));
    }
}
