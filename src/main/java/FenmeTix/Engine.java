/*
 * Runs a memory dance game on a canvas. A background thread in run() steps a mode state machine
 * once per tick. Each round shows a growing random sequence of nine poses, then reads the player's
 * queued key presses and compares them against it. keyPressed on the UI side fills that queue and
 * sets the PLAY/REPEAT/EXIT flags, while paint draws the current pose, the mono light board, the
 * score and a per-mode message from the same shared fields. initializeImages must run before paint
 * draws anything, and start() must run to size the layout and launch the loop; on a wrong pose the
 * nested SorryScreen takes the display, and its PLAY key resets the engine through initialize()
 * and hands the display back.
 */
package FenmeTix;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
Assumes:

Lights On == Position 1
*/

public class Engine extends Canvas implements Runnable {
	/**
	 * Set once the single SorryScreen exists, so later initialize() calls reuse it.
	 */
	private static boolean flgInitialized = false;
	/**
	 * Allows one free re-show per sequence and is cleared whenever a new sequence is generated, so
	 * a second REPEAT press leads to MODE_CHEATER.
	 */
	private static boolean flgHasAlreadyRepeatedSequence = false;
	
	private static Display display;
	private static Displayable nextToDisplay;
	private static Game parent;
	
	private static Thread threadEngine;
	/**
	 * Cleared by either EXIT key; the run loop then ends and calls parent.endGame().
	 */
	private static boolean flgStillGoing = true;
	private static boolean flgFirstTime = true;
	/**
	 * paint draws nothing until initialize() sets this, and SorryScreen's EXIT clears it.
	 */
	private static boolean flgReady = false;
	/**
	 * True only between the end of a showing and the player's first pose key; paint then labels
	 * the right soft key REPEAT.
	 */
	private static boolean flgRepeatable = false;
	/**
	 * While set, the run loop idles without changing mode and the right soft key reads PLAY;
	 * pressing that key clears it.
	 */
	private boolean flgAwaitPlay = false;
	
	// Keyboard buffer.
	private static final int MAX_KEY_BUFFER = 200;
	/**
	 * Ring buffer of queued pose indices. One slot always stays empty so that equal read and write
	 * indexes mean empty, leaving 199 usable entries.
	 */
	private static int[] intKeyBuffer = new int [MAX_KEY_BUFFER];
	private static int intReadKeyBuffer = 0;
	private static int intWriteKeyBuffer = 0;
	///////////////////
		
	private static Font fontSmall;
	private static Font fontSoftKeys;
	
	// Randomizer
	private static final Random rnd = new Random();

	private static int WIDE;
	private static int HIGH;
	/**
	 * Vertical offset of the pose image on the monochrome layout, below the light board.
	 */
	private static int DANCER_TOP = 28;
	
	// Result page
	private static Image imgSorry;
	///////
	
	// Messaging
	private static final String[] strSuccessMsg = {"Well Done !", "Success...", "Yes !", "Great !"};
	private static final String[] strSpeedupMsg = {"Speed it up !", "Faster !"};
	private static final String[] strCheatMsg = {"Cheater !", "Your Turn !"};

/*
	Lights
*/
	private static final int MAX_LIGHT_IMAGES = 2;
	/**
	 * Monochrome board images: index 0 has all lights off and index 1 all lights on. paint clips
	 * the second one to light a single lamp.
	 */
	private static Image[] imgLights = new Image [MAX_LIGHT_IMAGES];
	
	private static final int LIGHT_WIDE = 10;
	private static final int LIGHT_HIGH = 10;

	private static int LIGHT_LEFT;
	private static final int LIGHT_TOP = 5;
	
	private static final int MAX_LIGHTS = 9;
	private static int[] intLights = new int [MAX_LIGHTS + 1];
	/**
	 * Rectangle of the lamp for each pose, read at the same index across these four arrays. Entry
	 * 9 is zero-sized, so DEFAULT_POSE lights no lamp.
	 */
	private static int[] lightX = {4, 36, 75, 16, 41, 70, 26, 44, 66, 0};
	private static int[] lightY = {2, 2, 2, 11, 11, 11, 18, 18, 18, 0};
	private static int[] lightW = {31, 38, 31, 24, 28, 24, 18, 22, 18, 0};
	private static int[] lightH = {7, 7, 7, 6, 6, 6, 4, 4, 4, 0};
	
	private static final int INACTIVE = 0;
	private static final int ACTIVE = 1;	

/*
	Poses
*/
	private static final int MAX_POSE_IMAGES = 10;
	private static final int DEFAULT_POSE = 9;
	
	/**
	 * Last pose read or keyed, or -1 when none is pending.
	 */
	private static int intWantToPose = -1;
	///////

/*
	Timing and Game Logic
*/	
	private static final int MODE_DEFAULT = 0; 					// Start of a round.
	private static final int MODE_READY = MODE_DEFAULT + 1; 	// Message . . .
	private static final int MODE_GO = MODE_READY + 1; 			// GO ! (sequence 1).
	private static final int MODE_SHOW_SEQUENCE = MODE_GO + 1; 	// Show the sequence one step at a time.
	private static final int MODE_PLAYER_DO_SEQUENCE = MODE_SHOW_SEQUENCE + 1; // Get user input & judge.
	private static final int MODE_PLAYER_SUCCESS = MODE_PLAYER_DO_SEQUENCE + 1;
	private static final int MODE_SORRY = MODE_PLAYER_SUCCESS + 1; // Wrong move.
	private static final int MODE_PLAYER_FAILURE = MODE_SORRY + 1; // End game.
	private static final int MODE_CHEATER = MODE_PLAYER_FAILURE + 1; // Player asked for a second repeat.
	/**
	 * Mode run on the current tick. intNextMode is the mode the next tick switches to, and
	 * keyPressed may overwrite it to request a repeat.
	 */
	private int intMode;
	private int intNextMode;
	
	private static final int DEFAULT_WAIT_LENGTH = 900;
	/**
	 * Sleep target for the tick just run; gameWait subtracts the time already spent.
	 */
	private int intWait;
	
	private static int intScore;
	private static int intModePause;
	private int intCurrentPose;
	/**
	 * Gate for pose keys: false from MODE_READY until the showing ends, so presses during Ready,
	 * Go and the sequence are dropped.
	 */
	private static boolean flgReadyForKey;
	private int[] intSequence; 	// List to memorize.
	private int intCurrentSequence; // Put up this sequence.
	/**
	 * The player must match the first intMaxSequence entries, and intScore is kept one lower.
	 */
	private int intMaxSequence; 	// Max sequence reached (length of sequence list - 1).
	/**
	 * Per-step delay during showing and input polling. It starts at DEFAULT_WAIT_LENGTH and
	 * shrinks as the sequence grows.
	 */
	private int intCurrentWaitLength;
/////////////////////	
	
	private static SorryScreen sorryScreen;

	private static final Command exitCommand = new Command("EXIT", Command.EXIT, 1);
	private static final Command playCommand = new Command("PLAY", Command.OK, 2);
			
	private static int MESSAGE_TOP;

	private static int BOX_TOP = 0;
	private static int TEXT_HIGH;
	
	private static int SOFT_KEY_BOTTOM;
	
	/**
	 * Key codes that keyPressed compares against for the left and right soft keys.
	 */
	private static final int MY_LEFT_SOFTKEY = -20;
	private static final int MY_RIGHT_SOFTKEY = -21;	

	public Engine(Game game) {
		parent = game;
	}
	
	///////////////////
	
	public final void setDisplay(Display disp) { display = disp; }
	public final void setNextToDisplay(Displayable displayable) { nextToDisplay = displayable; }
	public int getScore() {return intScore;}
	
	
	// thread.start initialization 
	public void start() {
		// The layout depends on the canvas size, so this must run before the thread paints.
		WIDE = this.getWidth();
		HIGH = this.getHeight();
		
		SOFT_KEY_BOTTOM = HIGH;
		MESSAGE_TOP = 6;

		LIGHT_LEFT = WIDE / 2 - 15;

		threadEngine = new Thread (this);
		threadEngine.start();
		
		rnd.setSeed(System.currentTimeMillis());
	}

	/**
	 * Static loader that picks the fonts, moves message boxes down 15 pixels on colour screens,
	 * and loads the light board only for monochrome, since colour mode draws just the pose image.
	 * Any exception is caught and ignored, leaving later images unloaded.
	 */
	public static void initializeImages() {
		String format = "";
		try {
			fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			if(Game.isColor) BOX_TOP = 15;

			fontSoftKeys = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			TEXT_HIGH = fontSoftKeys.getHeight();
			
			if(Game.isColor) format = "color/";
			else {
				imgLights[0] = Image.createImage("/FenmeTix/gameboard_inactive_lights.png");
				imgLights[1] = Image.createImage("/FenmeTix/gameboard_active_lights.png");
			}
	
			imgSorry = Image.createImage("/FenmeTix/" + format + "loose.png");
		} catch (Exception eImage) {
		}
	}
	
	/**
	 * Resets everything for a new game: a one-move sequence, the default speed and a score of 0.
	 * It also sets flgAwaitPlay so the loop waits for PLAY.
	 */
	private final void initialize() {
		// first entry - initlize the Sorry screen
		if(flgInitialized == false) {
			// Passes itself both as the engine and as the displayable the sorry screen returns to.
			sorryScreen = new SorryScreen(this, this);
			flgInitialized = true;
		}
		
	    	intMode = MODE_DEFAULT;
		intNextMode = MODE_DEFAULT;
		intCurrentWaitLength = DEFAULT_WAIT_LENGTH;
		intCurrentSequence = 0;	
		intScore = 0;
		intMaxSequence = 1;
		intCurrentPose = DEFAULT_POSE;
		// With length 1 the sequence array is freshly allocated rather than extended.
		generateNewSequence(intMaxSequence);
		flgStillGoing = true;
		flgReady = true;
		flgHasAlreadyRepeatedSequence = false;
		flgAwaitPlay = true;
		keyReset();
	}
	
	// thread.run (impl)
	public void run() {
		initialize();
		
		// Intro that flashes poses 0 to 9 for 300 ms each. MODE_SHOW_SEQUENCE is set so the
		// monochrome paint also lights each pose's lamp.
		for(int i=0; i<MAX_POSE_IMAGES; i++) {
			intCurrentPose = i;
			intMode = MODE_SHOW_SEQUENCE;
			this.repaint();
			try { Thread.sleep(300); } catch (InterruptedException e) {}
		}
			
		this.repaint();

		// Each pass runs one step of the state machine, repaints, then sleeps so the pass takes
		// about intWait ms. While waiting for PLAY or while hidden, it only repaints and sleeps,
		// reusing the last intWait.
		while(flgStillGoing) {
			if(!flgAwaitPlay && this.isShown()) {
				// The switch happens at the start of a tick, so paint shows the mode that just
				// ran.
				if(intNextMode != intMode) {
					intMode = intNextMode;
				}
				
				intWait = intCurrentWaitLength; // Default
					
				switch(intMode) {
					case MODE_DEFAULT :
						intNextMode = MODE_READY;
						intWait = 1 * 1000;
					break;
					case MODE_READY : 
						// Score is the number of moves completed so far.
						intScore = intMaxSequence - 1;
						flgReadyForKey = false;
						intNextMode = MODE_GO;
						intWait = 1 * 1000;
						intCurrentPose = DEFAULT_POSE;
					break;
					case MODE_GO :
						intNextMode = MODE_SHOW_SEQUENCE;
						intWait = 1 * 1000;
					break;
					// Each tick shows one entry. The step after the last entry reads the spare
					// trailing slot, but that pose is replaced by DEFAULT_POSE; so with
					// intMaxSequence 2 the screen shows entries 0 and 1, then one rest frame, then
					// input starts.
					case MODE_SHOW_SEQUENCE :
						// Show poses intCurrentSequence and set flgReadyForKey.
						intCurrentPose = intSequence[intCurrentSequence];
						intCurrentSequence += 1;
						
						// Finished showing poses - go to PLAYER_DO_SEQUENCE.
						if(intCurrentSequence > intMaxSequence) {
							// Reset key buffer.
							keyReset();
							// Drops any keys pressed during the showing.
							intNextMode = MODE_PLAYER_DO_SEQUENCE;
							flgRepeatable = true;
							intCurrentSequence = 0;
							intCurrentPose = DEFAULT_POSE;
							intWait = 1 * 1000;
							flgReadyForKey = true;
						}
					break;
					// With no queued key the mode stays the same and polls again after
					// intCurrentWaitLength.
					case MODE_PLAYER_DO_SEQUENCE :
						// Get keyboard WantToPose - if any.
						if((intWantToPose = readKeyFromBuffer()) != -1) {
							flgRepeatable = false;
							intCurrentPose = intWantToPose;
							// If correct, get next sequence and flgReadyForKey.
							if(intWantToPose == intSequence[intCurrentSequence]) {
								// Each correct pose advances the position. For example, with
								// intMaxSequence 3 the third correct key makes intCurrentSequence
								// 3 and completes the round.
								intCurrentSequence += 1;
								
								// If success update score and go to MODE_SUCCESS. 
								if(intCurrentSequence >= intMaxSequence) {
									// Extends the sequence before intMaxSequence grows:
									// generateNewSequence copies the old entries and writes the
									// new pose at index intMaxSequence, the old spare slot.
									generateNewSequence(intMaxSequence+1);
									intMaxSequence += 1;
									intNextMode = MODE_PLAYER_SUCCESS;
									intWait = 1 * 1000;
									// Prepare for next sequence.
									intCurrentSequence = 0;
								}								
							} else {
								// Failure!
								intNextMode = MODE_SORRY;
							}
							intWantToPose = -1;
							flgReadyForKey = true;
							// Called after every judged key, right or wrong.
							parent.setHighScore();
						}
					break;
					case MODE_PLAYER_SUCCESS :
						intNextMode = MODE_READY;
						// Even sequence lengths get a one-second pause, the same lengths on which
						// paint picks a success message; odd lengths use intCurrentWaitLength.
						if (intMaxSequence%2==0)
							intWait = 1 * 1000;
						// Every fifth round the delay shrinks by 150 ms while above 300. It goes
						// from 900 to 750 when intMaxSequence reaches 6, to 600 at 11, and stops
						// at 300.
						if(intMaxSequence > 1 && intMaxSequence%5==1 && intCurrentWaitLength > 300)
							intCurrentWaitLength -= 150;
					break;
					case MODE_SORRY :
						intNextMode = MODE_PLAYER_FAILURE;
						intWait = 1 * 1000;
					break;
					// Hands the display to the sorry screen. isShown() then turns false, so this
					// loop idles until that screen gives the display back.
					case MODE_PLAYER_FAILURE :
						// End Game.
						display.setCurrent(Game.beingDisplayed = sorryScreen);
						sorryScreen.start();
					break;
					case MODE_CHEATER :
						intNextMode = MODE_PLAYER_DO_SEQUENCE;
						intWait = 1 * 1000;
					break;
				}
			}
			parent.setHighScore();
			this.repaint();
			gameWait(intWait); 
		}
		// Reached after an EXIT key clears flgStillGoing.
		parent.endGame();
	}
	
	/**
	 * Builds a sequence of length poses in an array of length+1, keeping the earlier poses and
	 * drawing a new one at index length-1.
	 */
	private final void generateNewSequence(int length) {
		intTmp = new int [length + 1];
		
		if(length > 1) {
			for(int i=0; i<length; i++)
				intTmp[i] = intSequence[i];
			intSequence = intTmp;
		} else
			intSequence = new int [length + 1];
		// The absolute value of nextInt modulo 9 gives a pose from 0 to 8.
		intSequence[length - 1] = Math.abs(rnd.nextInt() % 9);

		// Don't allow a repeat...
		// Force new pose to be of next number.
		if(length > 1) {
			// A pose equal to the one before it is bumped to the next index, wrapping 8 to 0: 4
			// after 4 becomes 5, and 8 after 8 becomes 0.
			if(intSequence[length-1] == intSequence[length-2]) {
				intSequence[length-1] = intSequence[length-1] < 8 ? intSequence[length-1] + 1 : 0;
			}
		}
		intCurrentSequence = 0;
		flgHasAlreadyRepeatedSequence = false;
	}
  
	/**
	 * Runs on the UI thread. It only sets flags, the next mode and buffer entries, which the run
	 * loop reads on its next tick.
	 */
	protected void keyPressed(int iKeyCode) {	
		// Game Over
		if(iKeyCode == MY_LEFT_SOFTKEY) {
			flgStillGoing = false;
			parent.endGame();
		}
		else if(iKeyCode == MY_RIGHT_SOFTKEY) {
			// The right soft key first starts play. After that it asks for a repeat, but only
			// before the first pose key of an attempt.
			if(flgAwaitPlay) {
				flgAwaitPlay = false;
			}
			else if(intMode == MODE_PLAYER_DO_SEQUENCE && intCurrentSequence == 0) {
				// The first request re-shows the same sequence. Any further request shows a cheat
				// message and returns to input without re-showing.
				if(!flgHasAlreadyRepeatedSequence) {
					flgHasAlreadyRepeatedSequence = true;
					intNextMode = MODE_SHOW_SEQUENCE;
				}
				else {
					intNextMode = MODE_CHEATER;
				}
			}
		}
		
		// If not ready to receive a key, then return.
		if(!flgReadyForKey) return;

		// If a pose key (1-9) is pressed, queue the pose.
		if(iKeyCode >= Canvas.KEY_NUM1 && iKeyCode <= Canvas.KEY_NUM9) {
			// Keys 1-9 become poses 0-8.
			intWantToPose = iKeyCode - Canvas.KEY_NUM1; // Zero-based range for array access
			// For example, KEY_NUM5 queues pose 4.
			addKeyToBuffer(intWantToPose);
		}
		
		flgReadyForKey = true;
	}

	// Initialize the buffer read/write indexes to 0.
	private final void keyReset() {
		intReadKeyBuffer = 0;
		intWriteKeyBuffer = 0;
	}

	/**
	 * Returns the oldest queued pose, or -1 when the buffer is empty, wrapping the read index from
	 * 199 to 0.
	 */
	private final int readKeyFromBuffer() {
		int rv = -1;
		
		if(intReadKeyBuffer == intWriteKeyBuffer)
			return rv; // Empty
		
		rv = intKeyBuffer[intReadKeyBuffer];
		
		// Increment read buffer position.
		if(++intReadKeyBuffer > (MAX_KEY_BUFFER - 1))
			intReadKeyBuffer = 0;
		
		return rv;
	}

	private final void addKeyToBuffer(int intWantToPose) {
		// The buffer is full when the write index sits just behind the read index, including the
		// wrap case of write 199 with read 0; the key is then dropped.
		if(intWriteKeyBuffer == (intReadKeyBuffer - 1)
		|| (intWriteKeyBuffer == (MAX_KEY_BUFFER - 1) && intReadKeyBuffer == 0))
			return; // Full
		
		intKeyBuffer[intWriteKeyBuffer] = intWantToPose;
		
		// Increment write position.
		if(++intWriteKeyBuffer > (MAX_KEY_BUFFER - 1))
			intWriteKeyBuffer = 0;
	}	
		
	
	// canvas.paint (impl)
	public final void paint(Graphics g) {
		try {
			if(flgFirstTime) {
				// We're good.
				flgFirstTime = false;
			}
			
			// Nothing is drawn until initialize() and initializeImages() have run.
			if(!flgReady || fontSmall == null || fontSoftKeys == null) return;
			
			g.setColor(0xFFFFFF);

			// Colour screens get a 13-pixel white soft-key strip. Monochrome gets a 10-pixel
			// strip, with the rest cleared to black.
			if(Game.isColor) {
				g.fillRect(0, HIGH-13, WIDE, 13);
				g.setColor(0, 0, 0);
			} else {
				g.fillRect(0, HIGH-10, WIDE, 10);
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, WIDE, HIGH-10);
			}
	
			if(Game.isColor) {
				// Draw pose.
				g.drawImage(Data.imgPoses[intCurrentPose], WIDE / 2, 0, (Graphics.TOP|Graphics.HCENTER));
			} else {
				// Draw lights first (image 0 == not lit, image 1 == lit).
				g.drawImage(imgLights[0], 0, 0, (Graphics.TOP | Graphics.LEFT));

				// The current pose's lamp is lit only while showing or taking input. The clip
				// limits the lit board image to that pose's rectangle, and the clip is then reset
				// to the full canvas.
				if(intMode == MODE_SHOW_SEQUENCE || intMode == MODE_PLAYER_DO_SEQUENCE) {
					g.setClip(lightX[intCurrentPose],
								lightY[intCurrentPose],
								lightW[intCurrentPose],
								lightH[intCurrentPose]);
					g.drawImage(imgLights[1], 0, 0, (Graphics.TOP | Graphics.LEFT));
					g.setClip(0, 0, this.getWidth(), this.getHeight());
				}
				
				// Now draw avatar.
				g.drawImage(Data.imgPoses[intCurrentPose], WIDE/2, DANCER_TOP, (Graphics.TOP|Graphics.HCENTER));
			}
           		        
			// Draw soft key labels.
			g.setFont(fontSoftKeys);

			g.drawString("EXIT", 0, SOFT_KEY_BOTTOM, (Graphics.LEFT | Graphics.BOTTOM));
			
			// The right soft key reads PLAY before a game starts, REPEAT while a repeat is
			// allowed, and is blank otherwise.
			if(flgAwaitPlay)
				g.drawString("PLAY", WIDE-5, SOFT_KEY_BOTTOM, (Graphics.RIGHT | Graphics.BOTTOM));
			else if(flgRepeatable)
				g.drawString("REPEAT", WIDE-5, SOFT_KEY_BOTTOM, (Graphics.RIGHT | Graphics.BOTTOM));
			
			g.setFont(fontSmall);
			if(Game.isColor) {
				// Text passed to drawString is kept to digits, lowercase letters, spaces and
				// periods, the characters it maps to glyphs.
				drawString(g, "" + intScore + " move" + ((intScore!=1)?"s":""), SOFT_KEY_BOTTOM - 24);
			} 
			else {
				drawString(g, "" + intScore + " move" + ((intScore!=1)?"s":""), SOFT_KEY_BOTTOM - 21);
			}
			
			int i;

			// Draw message.
			switch(intMode) {
				// MESSAGE_TOP * 2 + TEXT_HIGH fits one line, and MESSAGE_TOP * 3 + 2 * TEXT_HIGH
				// fits the two-line colour Sorry message.
				case MODE_DEFAULT : 
					if(!flgAwaitPlay)
						drawMessageBox(g, MESSAGE_TOP * 2 + TEXT_HIGH, "Repeat after me");
				break;
				case MODE_READY :  
					drawMessageBox(g, MESSAGE_TOP * 2 + TEXT_HIGH, "Ready ?");
				break;
				case MODE_GO :
					drawMessageBox(g, MESSAGE_TOP * 2 + TEXT_HIGH, "Go !");
				break;
				case MODE_PLAYER_SUCCESS :
					// The message choice follows the run loop: speed-up text on rounds where the
					// delay test holds, random success text on even lengths, and nothing
					// otherwise.
					if(intMaxSequence > 1 && intMaxSequence%5==1 && intCurrentWaitLength > 300) {
						// Pick random speed-up message.
						i = Math.abs(rnd.nextInt() % strSpeedupMsg.length);
						drawMessageBox(g, MESSAGE_TOP * 2 + TEXT_HIGH, strSpeedupMsg[i]);
					} else if (intMaxSequence%2==0) {
						// Pick random success message.
						i = Math.abs(rnd.nextInt() % strSuccessMsg.length);
						drawMessageBox(g, MESSAGE_TOP * 2 + TEXT_HIGH, strSuccessMsg[i]);
					}
				break;
				case MODE_SORRY :
					if(Game.isColor)
						drawMessageBox(g, MESSAGE_TOP * 3 + 2 * TEXT_HIGH, "Sorry,\nwrong move.");
					else
						drawMessageBox(g, MESSAGE_TOP * 2 + TEXT_HIGH, "Sorry, wrong move.");	
				break;
				case MODE_CHEATER :
					// A new random pick is made on every paint, so the text can change between
					// repaints of the same mode.
					i = Math.abs(rnd.nextInt() % strCheatMsg.length);
					drawMessageBox(g, MESSAGE_TOP * 2 + TEXT_HIGH, strCheatMsg[i]);
				break;
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * Centres a rounded box of height boxHigh on the screen, as wide as the text plus 2 *
	 * MESSAGE_TOP, and draws each newline-separated line inside it.
	 */
	private static final void drawMessageBox(Graphics g, int boxHigh, String strMessage) {
		// Determine box size.

	  	int iLen = 0;
		int boxWide;
		boolean flgGotMore = true;
		// 10 is the newline character. A newline at index 0 is not treated as a split.
		int indxReturn = strMessage.indexOf(10);
		
		if(indxReturn > 0)
			boxWide = fontSmall.stringWidth(strMessage.substring(indxReturn)) + (MESSAGE_TOP * 2);
		else
			boxWide = fontSmall.stringWidth(strMessage) + (MESSAGE_TOP * 2);
		
		// Draw border.
		g.setColor(100, 100, 100);
		g.fillRoundRect(WIDE / 2 - boxWide / 2, HIGH / 2 + BOX_TOP - 2, boxWide, boxHigh, 10, 10);
 
		g.setColor(200, 200, 200);
		// The inner fill is inset by intBorder on each side, leaving a one-pixel darker rim.
		g.fillRoundRect(WIDE / 2 - boxWide / 2 + intBorder, HIGH / 2 + intBorder + BOX_TOP - 2, boxWide - (2 * intBorder), boxHigh - (2 * intBorder), 10, 10);

		// Draw message.
		while(flgGotMore) {
			iLen++;
			indxReturn = strMessage.indexOf(10);
			String temp;

			if(indxReturn > 0) {
				// More to process.
				temp = strMessage.substring(0, indxReturn);
				strMessage = strMessage.substring(indxReturn + 1);
			} else {
				temp = strMessage;
				flgGotMore = false; // Last one.
			}
			
			// Line n, counting from 1, is drawn at HIGH/2 + (MESSAGE_TOP + TEXT_HIGH) * n -
			// TEXT_HIGH + BOX_TOP - 2. So the first line sits MESSAGE_TOP below the box top, and
			// lines are MESSAGE_TOP + TEXT_HIGH apart.
			g.setColor(100, 100, 100);
			g.setFont(fontSmall);
			// Slightly tune the y
			g.drawString(temp, WIDE/2, HIGH / 2 + ((MESSAGE_TOP + TEXT_HIGH) * iLen) - TEXT_HIGH + BOX_TOP - 2, (Graphics.TOP | Graphics.HCENTER));
		}
	}
	
	
	private static long lngLastTime = 0, lngTook;
	
	/**
	 * Paces the loop by sleeping only what remains of lngDelay since the previous call returned.
	 * For example, 900 ms requested after 200 ms of work sleeps 700; an overrun skips sleeping.
	 */
	private final static void gameWait(long lngDelay) {
		lngTook = lngDelay - (System.currentTimeMillis() - lngLastTime);
		
		if (lngTook > 0) {
		   try { Thread.sleep(lngTook); }
		   catch(Exception e) {}
		}
		
		lngLastTime = System.currentTimeMillis();
	}

	  
/**
 * Game-over screen: shows the lose image and the final move count, then waits on its own thread
 * for EXIT or PLAY.
 */
static class SorryScreen extends Canvas implements Runnable {
	private Thread threadSorry;
	private Displayable next;
	private boolean flgStillSorry;
	private final Engine engine;
	
	SorryScreen(Engine eng, Displayable disp) {
		engine = eng;
		flgStillSorry = true;
		next = disp;
	}
	
	public void start() {
		flgStillSorry = true;
		threadSorry = new Thread (this);
		threadSorry.start();
	}
	
	/**
	 * Paints once, then keeps the thread alive until a soft key clears flgStillSorry.
	 */
	public void run() {
		this.repaint();
		this.serviceRepaints();
		
		while(flgStillSorry) {
			try { Thread.sleep(500); } catch (Exception e) {}
		}
	}
		
	public void paint (Graphics g)
	{
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight()-12);
		g.drawImage(imgSorry, WIDE/2, 0, (Graphics.TOP|Graphics.HCENTER));
		
		g.setFont(fontSmall);
		g.setColor(255, 255, 255);
		
		// Final score in the glyph font, placed 82 pixels above the bottom on colour screens and
		// 49 on monochrome.
		engine.drawString(g, "you completed " + intScore + " move" + ((intScore != 1) ? "s" : "") + ".", SOFT_KEY_BOTTOM - (Game.isColor ? 82 : 49));
		
		g.setFont(fontSoftKeys);
		g.setColor(0, 0, 0);	
		g.drawString("EXIT", 0, SOFT_KEY_BOTTOM, (Graphics.LEFT | Graphics.BOTTOM));
		g.drawString("PLAY", WIDE-5, SOFT_KEY_BOTTOM, (Graphics.RIGHT | Graphics.BOTTOM));
	}

	protected void keyPressed(int iKeyCode) {
		if(iKeyCode == MY_LEFT_SOFTKEY) {
			// Game Over
			flgStillSorry = false;
			flgStillGoing = false;
			flgReady = false;
			parent.endGame();
		}
		else if(iKeyCode == MY_RIGHT_SOFTKEY) {
			flgStillSorry = false;
			// Resets for a new game before giving the display back. The engine then waits for PLAY
			// again because initialize() sets flgAwaitPlay.
			engine.initialize();
			display.setCurrent(Game.beingDisplayed = next);
		}
	}		
}

	/**
	 * Inset, in pixels, of the inner fill of message boxes.
	 */
	private static final int intBorder = 1;
	// 36 glyphs: digits 0-9, then letters a-z.
	// Each glyph: width, height, then x/y pairs of dark pixels.
	private int[][] characters = {
		{3, 5, 
			1, 1,
			1, 2,		
			1, 3},			// 0
		{3, 5, 						// 1
			0, 1,
			0, 2,
			0, 3,
			2, 0,
			2, 1,
			2, 2,
			2, 3},
		{3, 5,						// 2
			0, 1,
			1, 1,
			1, 3,
			2, 3},
		{3, 5,						// 3
			0, 1,
			1, 1,
			0, 3,
			1, 3},
		{3, 5, 						// 4
			1, 0, 
			1, 1, 
			0, 3, 
			1, 3, 
			0, 4, 
			1, 4}, 	
		{3, 5,						// 5
			1, 1,
			2, 1,		
			0, 3,
			1, 3},
		{3, 5,						// 6
			1, 1,
			2, 1,		
			1, 3},
		{3, 5,						// 7
			0, 1,
			1, 1,
			0, 2,
			0, 3,	
			0, 4,	
			2, 2,
			2, 3,
			2, 4},
		{3, 5,						// 8
			1, 1,
			1, 3},
		{3, 5,						// 9
			1, 1,
			0, 3,		
			1, 3},
		{3, 5,
			1, 1,						// A
			1, 3,
			1, 4},
		{4, 5,						// B				
			3, 0,
			1, 1,
			1, 3,
			2, 3},
		{3, 5,						// C
			1, 1,
			1, 2,
			1, 3,
			2, 1,
			2, 2,		
			2, 3},
		{3, 5,						// D
			2, 0,
			1, 1,
			1, 2,
			1, 3,
			2, 4},		
		{3, 5,						// E
			1, 1,
			2, 1,
			1, 3,		
			2, 3},
		{3, 5,						// F
			1, 1,
			2, 1,
			2, 2,		
			1, 3,						
			2, 3,
			1, 4,
			2, 4},		
		{4, 5,						// G
			1, 1,		
			2, 1,	
			3, 1,
			1, 2, 	
			1, 3, 	
			2, 3},
		{3, 5,						// H
			1, 0,
			1, 1, 
			1, 3,		
			1, 4},
		{1, 5},						// I
		{3, 5,						// J
			0, 0,	
			1, 0,	
			0, 1, 	
			1, 1, 	
			0, 2, 	
			1, 2,
			1, 3},
		{3, 5,						// K
			1, 0,			
			1, 1,			
			2, 2,		
			1, 3,		
			1, 4},
		{3, 5,						// L
			1, 0,
			2, 0,				
			1, 1,
			2, 1,		
			1, 2,
			2, 2,		
			1, 3,
			2, 3},
		{5, 5,						// M
			1, 1,								
			1, 2,		
			1, 3,
			1, 4,
			3, 1,
			3, 2,		
			3, 3,
			3, 4},	
		{3, 5,						// N
			2, 0,			
			1, 1,	
			1, 2,
			1, 3,
			1, 4},
		{3, 5,						// O
			1, 1,
			1, 2,
			1, 3},
		{3, 5,						// P
			1, 1,						
			1, 3,		
			2, 3,
			1, 4,
			2, 4},
		{4, 5,						// Q
			1, 1,						
			1, 2,		
			1, 3,
			3, 0,
			3, 1,
			3, 2,
			3, 3},	
		{3, 5,						// R
			1, 1,						
			2, 2,	
			1, 3,
			1, 4},
		{3, 5,						// S
			1, 1,			
			2, 1,	
			0, 3, 
			1, 3},
		{3, 5,						// T
			0, 1,
			0, 2,
			0, 3,
			0, 4,
			2, 1,
			2, 2,
			2, 3,
			2, 4},		
		{3, 5,					// U
			1, 0,
			1, 1,
			1, 2,
			1, 3},
		{3, 5,					// V
			1, 0,	
			1, 1,
			1, 2,		
			1, 3,		
			0, 4,	
			2, 4},
		{5, 5,					// W
			1, 0,		
			1, 1,		
			1, 2,		
			1, 3,		
			3, 0,					
			3, 1,
			3, 2,
			3, 3},
		{3, 5,					// X
			1, 0,
			1, 1,
			1, 3,			
			1, 4,		
			0, 2,
			2, 2},		
		{3, 5, 	
			1, 0,
			1, 1,	
			0, 2,	
			0, 3,	
			0, 4,	
			2, 2,	
			2, 3,
			2, 4},  	// Y
		{3, 5,				// Z	
			0, 1,	
			1, 1,	
			0, 2,
			2, 2,		
			1, 3,		
			2, 3}
	};

	/**
	 * Scratch array that generateNewSequence uses while extending the sequence.
	 */
	private int[] intTmp;				
	
	/**
	 * Draws text near the right edge in the built-in pixel glyph font. The start x is WIDE minus 5
	 * pixels per character, less 4 on colour or 2 on monochrome.
	 */
	private void drawString(Graphics g, String strInput, int iYpos) {
		int xPos = WIDE - (5 * strInput.length());
		xPos = Game.isColor ? xPos-4 : xPos-2;

		// Use this.characters array to display a string.
		for(int i=0; i<strInput.length(); i++) {
			// A space is drawn as a 3 by 9 black block.
			if(strInput.charAt(i) == ' ') {
				g.setColor(0); 
				g.fillRect(xPos, iYpos, 3, 9);
				xPos += 3;
			} else if(strInput.charAt(i) == '.') {
				g.setColor(0); 
				g.fillRect(xPos, iYpos, 3, 9);
				g.setColor(0xffffff);
				g.drawLine(xPos + 2, iYpos + 5, xPos + 2, iYpos + 5);
			} else {
				// Lowercase letters land past the table length and drop by 39. For example, 'm' is
				// 109; minus 48 gives 61, and minus 39 gives 22, the M glyph.
				int indx = strInput.charAt(i) - 48; // 0-9 == digits, 10-35 == a-z
				if(indx > this.characters.length) 
					indx = indx-39;
				else if(indx > 9) indx = indx-6;

				g.setColor(0); 
				// Each glyph is a black box 4 pixels larger than the glyph, then a white
				// glyph-sized area inset by 2, then one black pixel per listed point.
				g.fillRect(xPos, iYpos, this.characters[indx][0] + 4, this.characters[indx][1] + 4);
				g.setColor(0xffffff);
				g.fillRect(xPos + 2, iYpos + 2, this.characters[indx][0], this.characters[indx][1]);

				g.setColor(0);
				for(int j=2; j<this.characters[indx].length; j+=2) {
					g.drawLine(xPos+2+this.characters[indx][j], iYpos+2+this.characters[indx][j+1],
					xPos+2+this.characters[indx][j], iYpos+2+this.characters[indx][j+1]);
				}
				// Advancing by width+2 makes the 2-pixel black margins of neighbouring glyphs
				// overlap.
				xPos += this.characters[indx][0] + 2;
			}
		}
	}

}
