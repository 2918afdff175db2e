package FenmeTix;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

/**
 * Loading screen that also runs the whole startup sequence on a background thread, moving an
 * 8-step gauge forward after each stage.
 */
public class Loading
	extends Form
	implements Runnable{
		
	private Gauge gauge;
        private Game myGame;
	
    public Loading(Game myGame) {
        super("Thumb Jammin' 2.0");
        append("\n\n");
        gauge = new Gauge("Loading Please Wait...", false, 8, 0);
        append(gauge);
        this.myGame = myGame;
    }

	/**
	 * The order matters: the menus and engine come first, initData creates dancerData before
	 * initDancers uses it, and nextScreen shows the title before the About and Help forms are built.
	 * Any exception stops the remaining steps without a message.
	 */
	public void run() {
		try {
                        myGame.initMenus();
			gauge.setValue(1);
                        myGame.initEngine();
			gauge.setValue(2);
                        myGame.initEngineImages();
			gauge.setValue(3);
                        myGame.initData();
                        gauge.setValue(4);
                        myGame.initDancers();
                        gauge.setValue(5);
                        myGame.startUp();   
                        gauge.setValue(6);
                        myGame.nextScreen();
                        gauge.setValue(7);
                        myGame.initAbout();
			gauge.setValue(8);
			myGame.loadHelp();
					
		} catch (Exception e ) {
		}
	}
}
