/*
 * Checks Engine's sequence and timing rules by reaching into its private fields and methods
 * through reflection. The first test calls the sequence generator directly on an Engine that is
 * never shown. The next two start a round and overwrite intSequence, intMaxSequence and
 * intCurrentSequence between turns to force the state they test. The last paints an Engine in mode
 * 5 into a text Recorder.
 */
package FenmeTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules a round rests on. */
public class EngineRulesTest extends Handset {
    @BeforeClass
    public static void up() throws Exception {
        start("fenmetix");
    }

    @Test
    public void sequenceGrowsByOnePoseThatNeverRepeatsTheOneBefore() throws Exception {
        Engine engine = new Engine(game);
        // generateNewSequence is private, so it is fetched by name and opened with setAccessible.
        Method grow = Engine.class.getDeclaredMethod("generateNewSequence", int.class);
        grow.setAccessible(true);
        int[] before = {};
        for (int length = 1; length <= 300; length++) {
            grow.invoke(engine, length);
            int[] sequence = (int[]) get(engine, "intSequence");
            // After the call with n, the array is n+1 long; for example, the call with 3 leaves
            // four ints.
            assertEquals(length + 1, sequence.length);
            // Every entry before index length-1 must equal the previous array's; only the entry at
            // length-1 is new.
            for (int i = 0; i < length - 1; i++) {
                assertEquals(before[i], sequence[i]);
            }
            // Nine poses, 0 to 8, which repeat() maps to keys 1 to 9.
            assertTrue(sequence[length - 1] >= 0 && sequence[length - 1] <= 8);
            if (length > 1) {
                assertNotEquals(sequence[length - 2], sequence[length - 1]);
            }
            before = sequence;
        }
    }

    @Test
    public void keysQueueInOrder() throws Exception {
        play();
        Engine engine = engine();
        turn();
        set(engine, "intSequence", new int[] {2, 5, 7, 0});
        set(engine, "intMaxSequence", 3);
        // The turn is forced to three poses: the player repeats 2, 5, 7, the first intMaxSequence
        // entries of the array.
        repeat(2, 5, 7);
        // The next turn is four long and starts with the same three, so the keys were taken in the
        // order pressed.
        int[] next = turn();
        assertEquals(4, next.length);
        assertEquals("[2, 5, 7]", java.util.Arrays.toString(java.util.Arrays.copyOf(next, 3)));
        leave();
    }

    @Test
    public void stepDelayShortensBy150AtLengths6To21() throws Exception {
        play();
        Engine engine = engine();
        // Pairs of sequence length and expected intCurrentWaitLength: 750 at 6 and 7, then 150
        // less at 11, 16 and 21, with 26 staying at 300.
        int[][] steps = {{6, 750}, {7, 750}, {11, 600}, {16, 450}, {21, 300}, {26, 300}};
        for (int[] step : steps) {
            turn();
            set(engine, "intSequence", new int[step[0]]);
            set(engine, "intMaxSequence", step[0] - 1);
            set(engine, "intCurrentSequence", step[0] - 2);
            // The array is all zeros, and with intCurrentSequence at n-2 one press of pose 0
            // completes the turn, so the length grows to n.
            repeat(0);
            await(d -> (Integer) get(engine, "intMode") == 1);
            assertEquals(step[0], get(engine, "intMaxSequence"));
            assertEquals(step[1], get(engine, "intCurrentWaitLength"));
            set(engine, "intMaxSequence", 1);
        }
        leave();
    }

    @Test
    public void everySuccessAndSpeedupMessageShows() throws Exception {
        Engine engine = new Engine(game);
        set(Engine.class, "flgReady", true);
        set(engine, "intMode", 5);
        set(engine, "intCurrentWaitLength", 900);
        // Length 6 must show every strSpeedupMsg, and length 4 every strSuccessMsg.
        for (int length : new int[] {4, 6}) {
            set(engine, "intMaxSequence", length);
            String drawn = "";
            // The text of 200 paints is joined, and every message in the array must turn up
            // somewhere in it.
            for (int i = 0; i < 200; i++) {
                drawn += painted(engine);
            }
            for (String message : (String[]) get(Engine.class, length == 6 ? "strSpeedupMsg" : "strSuccessMsg")) {
                assertTrue(message, drawn.contains(message));
            }
        }
    }
}
