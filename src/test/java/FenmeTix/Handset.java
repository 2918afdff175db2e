package FenmeTix;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

import server.ContentServer;

/**
 * Runs the game headless in MicroEmulator, on the stand-in handset, with its record stores in
 * files under a fresh home, and drives it as a player does: through the commands each screen
 * carries, List selections and the canvases' keyPressed. Surefire gives each test class a JVM.
 */
abstract class Handset {
    /**
     * These are the key codes the canvases get for the left and right soft keys.
     */
    static final int LEFT = -20, RIGHT = -21;
    static Game game;

    /** Starts the game (again, on the same record stores) and shows its main menu. */
    static void start(String handset) throws Exception {
        // user.home is set once per JVM, so a restart finds the record stores the first start
        // wrote.
        if (game == null) {
            System.setProperty("user.home", Files.createTempDirectory("fenmetix").toString());
        }
        // --rms file keeps the record stores in files under user.home. --usesystemclassloader
        // loads the game with the tests' class loader, which the cast to Game and the reads of its
        // static fields need.
        Headless.main(new String[] {"--device", "org/microemu/device/default/" + handset + ".xml",
                "--usesystemclassloader", "--rms", "file", "FenmeTix.Game"});
        game = (Game) MIDletBridge.getCurrentMIDlet();
        // The title screen comes first, and START leads on to the main menu.
        await(d -> d instanceof Title);
        command("START");
    }

    /** Starts the stand-in server on a copy of its data, and points the game's host at it. */
    static Path serve() throws IOException {
        // The data is copied so that folders and scores a test adds never touch stubs/server/data.
        // Files.walk gives the root first, so the empty temp folder is replaced and each folder
        // exists before its files.
        Path from = Paths.get("stubs/server/data"), data = Files.createTempDirectory("content");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Port 0 takes any free port; the game reaches it only through the proxy settings below.
        HttpServer http = ContentServer.start(data, 0);
        // The game's requests name the content host, so pointing the JVM's http proxy here sends
        // them to this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
        return data;
    }

    static void login(String user, String password) throws Exception {
        // The form's first two items are the user and password fields.
        Form form = awaitText("Please register");
        ((TextField) form.get(0)).setString(user);
        ((TextField) form.get(1)).setString(password);
        command("OK");
    }

    /** From the main menu: Add New, past the networked-area notice. */
    static void addNew() throws Exception {
        menu(1);
        choose("EDIT CHARACTERS", 1);
        awaitText("networked area");
        command("OK");
    }

    /** From the main menu: EDIT CHARACTERS > Change, the list it shows. */
    static List pick() throws Exception {
        menu(1);
        choose("EDIT CHARACTERS", 0);
        return (List) await(d -> "Pick Character".equals(d.getTitle()));
    }

    /** From a list under EDIT CHARACTERS: EXIT twice, to the main menu. */
    static void backToMainMenu() throws Exception {
        command("EXIT");
        await(d -> "EDIT CHARACTERS".equals(d.getTitle()));
        command("EXIT");
    }

    /** From the main menu: Add New, as player if asked, and the named character. */
    static void download(String name) throws Exception {
        addNew();
        // A login is asked only when none is kept, so either the register form or the list may
        // come.
        if (text(await(d -> d instanceof List || text(d).contains("Please register"))).contains("Please register")) {
            login("player", "secret");
        }
        choose("Add New", name);
        awaitText("Download Suceessful!");
        command("OK");
    }

    /** Each test begins at the main menu of the game its class has started. */
    @Before
    public void atMainMenu() throws InterruptedException {
        // game is null only in classes that start the game inside the test.
        if (game != null) {
            await(d -> d == get(Game.class, "mainMenu"));
        }
    }

    static Displayable shown() {
        return Display.getDisplay(game).getCurrent();
    }

    static Displayable await(Predicate<Displayable> ready) throws InterruptedException {
        // This polls every 20 ms for up to 30 s; on a timeout the failure names the last screen
        // and its text.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (shown() != null && ready.test(shown())) {
                return shown();
            }
        }
        fail("screen never came, last: " + shown() + " " + text(shown()));
        return null;
    }

    static Form awaitText(String part) throws InterruptedException {
        return (Form) await(d -> text(d).contains(part));
    }

    static String text(Displayable d) {
        // A missing title reads as "null", and a Form's StringItem texts follow, each after '|'.
        String text = d == null ? "" : String.valueOf(d.getTitle());
        for (int i = 0; d instanceof Form && i < ((Form) d).size(); i++) {
            if (((Form) d).get(i) instanceof StringItem) {
                text += "|" + ((StringItem) ((Form) d).get(i)).getText();
            }
        }
        return text;
    }

    static void command(String label) throws Exception {
        Displayable d = shown();
        // MIDP's Displayable has no public getter for its commands, so MicroEmulator's getCommands
        // is read by reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(d)) {
            if (((Command) c).getLabel().equals(label)) {
                // The game is taken to be the listener of every screen, so the command goes
                // straight to it.
                game.commandAction((Command) c, d);
                return;
            }
        }
        fail(label + " is not on " + text(d));
    }

    static void choose(String title, String item) throws Exception {
        // This waits for a List with exactly that title and picks the first item equal to the
        // label.
        List list = (List) await(d -> d instanceof List && title.equals(d.getTitle()));
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                choose(title, i);
                return;
            }
        }
        fail(item + " is not in " + title);
    }

    static void choose(String title, int index) throws Exception {
        List list = (List) await(d -> d instanceof List && title.equals(d.getTitle()));
        // Selecting the item and then sending SELECT_COMMAND is what an implicit list does when an
        // item is chosen.
        list.setSelectedIndex(index, true);
        game.commandAction(List.SELECT_COMMAND, list);
    }

    /** Picks an item of the main menu, from the main menu. */
    static void menu(int index) throws Exception {
        choose("Thumb Jammin' 2.0", index);
    }

    static String[] items(List list) {
        String[] items = new String[list.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = list.getString(i);
        }
        return items;
    }

    /** The colour of an image's top left pixel, which is the colour of a blank placeholder. */
    static int pixel(Image image) {
        int[] rgb = new int[1];
        // getRGB gives ARGB, so every asserted colour carries alpha FF.
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0];
    }

    static Engine engine() throws InterruptedException {
        return (Engine) await(d -> d instanceof Engine);
    }

    static void press(int key) throws InterruptedException {
        // Keys go to whichever of Engine or its SorryScreen is shown.
        Displayable d = await(s -> s instanceof Engine || s instanceof Engine.SorryScreen);
        if (d instanceof Engine) {
            ((Engine) d).keyPressed(key);
        } else {
            ((Engine.SorryScreen) d).keyPressed(key);
        }
    }

    /** Waits for the player's turn; returns the sequence to repeat. */
    static int[] turn() throws Exception {
        Engine engine = engine();
        // The wait is up to 60 s, because the showing of a long sequence comes first.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            if ((Integer) get(engine, "intMode") == 4 && (Boolean) get(Engine.class, "flgReadyForKey")) {
                // Only the first intMaxSequence entries belong to the turn; the array has a spare
                // slot past them.
                int[] sequence = new int[(Integer) get(engine, "intMaxSequence")];
                System.arraycopy((int[]) get(engine, "intSequence"), 0, sequence, 0, sequence.length);
                return sequence;
            }
        }
        fail("the player's turn never came");
        return null;
    }

    /** From the menu: PLAY, then the right soft key once the intro has run. */
    static void play() throws Exception {
        menu(0);
        Engine engine = engine();
        // The intro has run once mode 3 reaches pose 9.
        await(d -> (Integer) get(engine, "intMode") == 3 && (Integer) get(engine, "intCurrentPose") == 9);
        press(RIGHT);
    }

    /** Repeats the shown sequence on keys 1-9, and waits till the turn is over. */
    static void repeat(int... poses) throws InterruptedException {
        Engine engine = engine();
        for (int pose : poses) {
            // KEY_NUM1 to KEY_NUM9 are consecutive codes, so pose 0 is key 1 and pose 8 is key 9.
            press(Canvas.KEY_NUM1 + pose);
        }
        // The turn is over when the Engine leaves mode 4 or another screen, such as the
        // SorryScreen, replaces it.
        await(d -> d != engine || (Integer) get(engine, "intMode") != 4);
    }

    /** Leaves a round on the left soft key and waits for its thread to end. */
    static void leave() throws Exception {
        // The round's thread is joined for up to 5 s, so the next step doesn't race it.
        press(LEFT);
        ((Thread) get(Engine.class, "threadEngine")).join(5000);
        assertTrue(shown() == get(Game.class, "mainMenu"));
    }

    /** EXIT in the main menu; waits till the MIDlet has ended. */
    static void exit() throws Exception {
        menu(5);
        // This waits up to 5 s, in 20 ms steps, for MicroEmulator to drop the MIDlet's context.
        for (int i = 0; i < 250 && MIDletBridge.getMIDletContext(game) != null; i++) {
            Thread.sleep(20);
        }
        assertNull(MIDletBridge.getMIDletContext(game));
    }

    /** Everything an Engine paint draws as text. */
    static String painted(Engine engine) {
        Recorder recorder = new Recorder();
        engine.paint(recorder);
        return recorder.drawn.toString();
    }

    /** Records the text drawn; what MicroEmulator's bare Graphics leaves to a display does nothing. */
    static class Recorder extends Graphics {
        final StringBuilder drawn = new StringBuilder();

        public void drawString(String s, int x, int y, int anchor) {
            // Each string ends in '|', so separate strings can't run together into a false match.
            drawn.append(s).append('|');
        }

        public void setColor(int rgb) {
        }

        public void setFont(Font font) {
        }

        public void fillRect(int x, int y, int width, int height) {
        }

        public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
        }

        public void drawImage(Image image, int x, int y, int anchor) {
        }

        public void setClip(int x, int y, int width, int height) {
        }
    }

    static Object get(Object target, String name) {
        try {
            // A Class as target means a static field, which is read with a null instance.
            Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            // Turning failures into an AssertionError keeps get free of checked exceptions, so it
            // fits in await's predicates.
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        field.set(target instanceof Class ? null : target, value);
    }
}
