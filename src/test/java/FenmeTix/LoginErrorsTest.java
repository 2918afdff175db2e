/*
 * Covers failed logins and downloads, and which login the game keeps. A closed port makes a login
 * fail on the network side, and a wrong password makes it fail at the server; each failure shows
 * its screen and asks again. The setup adds nine empty folders, so the server lists more
 * characters than FIRST_TEN, yet each list shows just those ten. After a restart, Add New reaches
 * the list without asking for a login.
 */
package FenmeTix;

import static org.junit.Assert.assertArrayEquals;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class LoginErrorsTest extends Handset {
    static final String[] FIRST_TEN = {"Gap", "Groove", "Hop", "Jive", "Mambo", "Nova Kid", "Polka", "Rumba", "Salsa", "Samba"};

    @BeforeClass
    public static void up() throws Exception {
        Path dancers = serve().resolve("dancers");
        for (String name : new String[] {"Gap", "Hop", "Jive", "Mambo", "Polka", "Rumba", "Salsa", "Samba", "Tango"}) {
            Files.createDirectory(dancers.resolve(name));
        }
        start("fenmetix");
    }

    @Test
    public void failedLoginsAndDownloadsAskAgainAndTheLastLoginIsKept() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Binding and closing a ServerSocket yields a local port with nothing listening, so the
        // game's request through the proxy fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        addNew();
        login("player", "secret");
        awaitText("Sorry, login failed");
        // The real port is put back before OK, so the retries reach the server.
        System.setProperty("http.proxyPort", port);
        command("OK");
        login("player", "wrong");
        awaitText("Sorry, login failed");
        command("OK");
        login("player", "secret");
        assertArrayEquals(FIRST_TEN, items(served()));
        choose("Add New", "Gap");
        Form error = awaitText("Network Error!");
        command("OK");
        // Gap's folder is empty, so its image request gets a 404; after OK, another Network Error
        // form, a different object, appears.
        await(d -> d != error && text(d).contains("Network Error!"));
        playARound();
        addNew();
        // The second account's password contains '&', which is the separator in the server's query
        // and answers.
        login("dj", "rock&roll");
        assertArrayEquals(FIRST_TEN, items(served()));
        playARound();
        exit();
        // start() runs again on the same record stores, and Add New then goes straight to the list
        // with no login asked.
        start("fenmetix");
        addNew();
        assertArrayEquals(FIRST_TEN, items(served()));
    }

    /** EXIT twice to the main menu, then a round, so the login in use is stored. */
    static void playARound() throws Exception {
        backToMainMenu();
        play();
        turn();
        leave();
    }

    static List served() throws InterruptedException {
        return (List) await(d -> "Add New".equals(d.getTitle()));
    }
}
