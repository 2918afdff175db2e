/*
 * Starts the game on the mono handset profile and paints an Engine in mode 3 at pose 4. The
 * drawing must go in this order: the board, then the lit image clipped to a small rectangle, then
 * the full clip again and the pose. A Recorder subclass logs each clip and names each image by
 * identity against imgLights.
 */
package FenmeTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MonoTest extends Handset {
    @Test
    public void monoHandsetLightsThePoseOnTheBoard() throws Exception {
        start("fenmetix-mono");
        assertFalse(Game.isColor);
        assertEquals(138, Data.imgPoses[0].getHeight());
        Image[] lights = (Image[]) get(Engine.class, "imgLights");
        Engine engine = new Engine(game);
        set(Engine.class, "flgReady", true);
        set(engine, "intMode", 3);
        set(engine, "intCurrentPose", 4);
        // Clips are recorded so the expected string pins the lit rectangle at 41,11, 28 by 6, and
        // the 176 by 176 clip that follows it.
        Recorder recorder = new Recorder() {
            public void setClip(int x, int y, int width, int height) {
                drawn.append("clip ").append(x).append(',').append(y).append(',').append(width).append(',').append(height).append('|');
            }

            public void drawImage(Image image, int x, int y, int anchor) {
                drawn.append(image == lights[0] ? "board" : image == lights[1] ? "lit" : "pose").append('|');
            }
        };
        engine.paint(recorder);
        assertTrue(recorder.drawn.toString(), recorder.drawn.toString().startsWith("board|clip 41,11,28,6|lit|clip 0,0,176,176|pose|EXIT|"));
    }
}
