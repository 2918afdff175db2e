/*
 * Checks High Score submission to the server's ranking. The setup writes eight long-named players
 * into scores.txt. After a wrong login the game still asks whether to submit, then reports the
 * failure. NO submits 0 for player, who lands ninth, and YES submits the personal best of 1, which
 * the server keeps because it is higher.
 */
package FenmeTix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class TopTenTest extends Handset {
    @BeforeClass
    public static void up() throws Exception {
        // eight players with long names, so the list is over 144 bytes and under ten
        Files.write(serve().resolve("scores.txt"), ("BreakdanceBarry 42\nMoonwalkMichael 37\nChaChaCharlotte 33\nDiscoDancerDave 28\n"
                + "FoxtrotFrancine 24\nHipHopHarrietta 19\nJitterbugJasper 15\nLindyHopLeonard 11\n").getBytes());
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
        // With eight players on file, player's 0 is ninth, and player appears only once.
        assertTrue(ten, ten.contains("01. BreakdanceBarry\n      42 moves\n") && ten.contains("09. player\n      0 moves\n"));
        assertFalse(ten, ten.contains("10. player"));
        command("EXIT");
        choose("High Score", 1);
        awaitText("networked area");
        // No login is asked this time; the one accepted before is used.
        command("OK");
        awaitText("Do you wish to submit your high score?");
        command("YES");
        ten = text(await(d -> "Top Ten Scores".equals(d.getTitle())));
        // 1 beats the stored 0, so the server rewrites player's score, and the line now follows
        // LindyHopLeonard's 11.
        assertTrue(ten, ten.contains("08. LindyHopLeonard\n      11 moves\n09. player\n      1 moves\n"));
    }
}
