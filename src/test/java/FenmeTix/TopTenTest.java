package FenmeTix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class TopTenTest extends Handset {
    @BeforeClass
    public static void up() throws Exception {
        serve();
        start("fenmetix");
    }

    @Test
    public void yesSubmitsThePersonalBestAndNoSubmitsZero() throws Exception {
        play();
        repeat(turn());
        turn();
        leave();
        menu(2);
        choose("High Score", 1);
        awaitText("networked area");
        command("OK");
        login("player", "wrong");
        awaitText("Do you wish to submit your high score?");
        command("NO");
        awaitText("Sorry, login failed");
        command("OK");
        login("player", "secret");
        awaitText("Do you wish to submit your high score?");
        command("NO");
        String ten = text(await(d -> "Top Ten Scores".equals(d.getTitle())));
        assertTrue(ten, ten.contains("01. Ace\n      42 moves\n") && ten.contains("10. Jax\n      0 moves\n"));
        assertFalse(ten, ten.contains("player"));
        command("EXIT");
        choose("High Score", 1);
        awaitText("networked area");
        command("OK");
        awaitText("Do you wish to submit your high score?");
        command("YES");
        ten = text(await(d -> "Top Ten Scores".equals(d.getTitle())));
        assertTrue(ten, ten.contains("09. Ivy\n      7 moves\n10. player\n      1 moves\n"));
    }
}
