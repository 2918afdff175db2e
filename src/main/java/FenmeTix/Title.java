package FenmeTix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Title screen that shows the logo and then the start screen.
 */
public class Title
    extends Canvas
    implements Runnable 
{
    //VARIABLES
    private Image imgTitle;
    /**
     * Shown once loading is done; it replaces the logo when stage is set to 2.
     */
    private Image imgTitle2;
    private Image imgToDisplay;
    /**
     * 0 draws the current image centred; any other value pins it to the top edge.
     */
    private int stage = 0;
    private static boolean flgQuickExit;
    private static boolean flgQuickExitFirst;

    /**
     * The quick-exit flags are static, so each new title screen clears what an earlier instance
     * left set.
     */
    public Title() 
    {
        // CREATES CANVAS AND marks the quick exit as false
        flgQuickExitFirst = false;
        flgQuickExit = false;
    }

    public void paint(Graphics g) 
    {
        //RENDERS THE CANVAS
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Guards against drawing before run() has loaded the logo or after reset() has cleared it.
        // Only the white fill shows then.
        if (imgTitle != null) 
        {
            //DEPENDING ON THE STAGE RENDER
            if (stage == 0)
            {
                //DRAW THE IMAGE CENTERED ON THE SCREEN
                g.drawImage(imgToDisplay, getWidth()/2, getHeight()/2, Graphics.VCENTER | Graphics.HCENTER);
            }
            else
            {
                //DRAW THE IMAGE AT THE TOP OF THE SCREEN
                g.drawImage(imgToDisplay, getWidth()/2, 0, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    public void run() 
    {
        // LOADS THE IMAGES
        try 
        {
            //INITIALIZE IMAGES
            imgToDisplay = imgTitle = Image.createImage("/FenmeTix/logo.png");
            // The start screen comes from a color subfolder only when Game.isColor is set.
            imgTitle2 = Image.createImage("/FenmeTix/" + (Game.isColor ? "color/" : "") + "startscreen.png");
        } 
        catch (Exception e) { }
        
        // WAITS BRIEFLY THEN SWITCHES TO THE START SCREEN
        try 
        {
            // Shows the logo for about 100 ms before switching to the start screen.
            repaint();
            Thread.sleep(100);
            imgToDisplay = imgTitle2;
            // Set after the image swap so the next paint draws the start screen at the top.
            stage = 2;
            repaint();
        } 
        catch (Exception e) { }
    }
    
    public void reset()
    {
        //RELEASE MEMORY BEING USED
        imgTitle = null;
        imgToDisplay = null;
        imgTitle2 = null;
        System.gc();
    }
}
