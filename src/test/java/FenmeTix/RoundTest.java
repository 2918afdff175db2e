/*
 * Plays real rounds on one game. A correct repeat grows the sequence by one and scores a point,
 * and a wrong key leads to the SorryScreen and a fresh round. REPEAT replays the sequence, and a
 * second press reaches mode 8. A finished score reaches the record store and the High Score
 * screen.
 */
package FenmeTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class RoundTest extends Handset {
    @BeforeClass
    public static void up() throws Exception {
        start("fenmetix");
    }

    @Test
    public void roundGrowsScoresAndEndsOnSorryScreen() throws Exception {
        play();
        int[] first = turn();
        assertEquals(1, first.length);
        repeat(first);
        int[] second = turn();
        assertEquals(2, second.length);
        assertEquals(first[0], second[0]);
        assertEquals(1, engine().getScore());
        // (pose + 1) % 9 always gives another pose from 0 to 8 (8 gives 0, for example), so this
        // press is wrong.
        repeat((second[0] + 1) % 9);
        await(d -> d instanceof Engine.SorryScreen);
        // RIGHT on the SorryScreen returns to an Engine that draws PLAY with the score at 0; a
        // second RIGHT starts a round of length 1.
        press(RIGHT);
        Engine engine = engine();
        assertTrue(painted(engine).contains("PLAY"));
        assertEquals(0, engine.getScore());
        press(RIGHT);
        int[] again = turn();
        assertEquals(1, again.length);
        repeat((again[0] + 1) % 9);
        await(d -> d instanceof Engine.SorryScreen);
        leave();
        play();
        turn();
        leave();
    }

    @Test
    public void repeatShowsTheSequenceOnceThenCheats() throws Exception {
        play();
        Engine engine = engine();
        turn();
        assertTrue(painted(engine).contains("REPEAT"));
        press(RIGHT);
        await(d -> (Integer) get(engine, "intMode") == 3);
        turn();
        press(RIGHT);
        await(d -> (Integer) get(engine, "intMode") == 8);
        String cheat = painted(engine);
        // Mode 8 may draw either message, so both are accepted.
        assertTrue(cheat, cheat.contains("Cheater !") || cheat.contains("Your Turn !"));
        turn();
        leave();
    }

    @Test
    public void personalHighScoreIsReadBackFromTheRecordStore() throws Exception {
        play();
        // One correct repeat scores 1, and turn() then waits for the next turn before the round is
        // left.
        repeat(turn());
        turn();
        leave();
        menu(2);
        choose("High Score", 0);
        Calendar now = Calendar.getInstance();
        // The expected month is Calendar's zero-based value plus one, and no part is zero-padded.
        awaitText("Date: " + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DATE) + "/" + now.get(Calendar.YEAR) + "\nTime: ");
        awaitText("Moves: 1");
        RecordStore scores = RecordStore.openRecordStore("ThumbJamScores", false);
        // Byte 3 of the first score record holds the moves, 1 here.
        assertEquals(1, scores.getRecord(scores.enumerateRecords(null, null, false).nextRecordId())[3]);
        command("EXIT");
    }
}
