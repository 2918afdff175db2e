/*
 * Runs the game's MIDlet: it builds every menu list and form, and routes every command through
 * commandAction, which picks the next screen. On the first start a Loading form runs on its own
 * thread and calls the init methods in a fixed order, ending with the title screen. A shared
 * infoForm is rebuilt for each message, and the int field mode records which message is up, so the
 * same OK, NO and EXIT commands act differently for each. Modes of 500 and above mark the
 * networked high score flow. Modes below 500 mark character download, change and delete. Data and
 * Download objects run on their own threads and are shown while they work. Public methods such as
 * saveImage, setList, downloadForm and loginError move the flow on from there.
 */
package FenmeTix;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class Game
        extends MIDlet
        implements CommandListener{
	 public static boolean  TRACE = true;
	/**
	 * Static and set once in the constructor; every screen change goes through it.
	 */
	private static Display display; 
	private Engine engine;
	private static List mainMenu;
    
	/**
	 * Tells the first startApp call, which must run the loading sequence, from later resumes after
	 * pauseApp.
	 */
	private boolean flgAlreadyBeenHere = false;
	 /**
	  * Cleared by nextScreen, which Loading.run calls after initEngine and initData, so pauseApp
	  * and destroyApp save a score only once engine and dancerData exist.
	  */
	 private boolean flgFirstTime = true;
 	 /**
 	  * Makes mainMenu() show the Loading form and start its thread only once.
 	  */
 	 private boolean flgLoading = true;
                 /**
                  * Set by saveImage and cleared by a successful downloadForm; while it is set,
                  * destroyApp calls dancerData.cleanUp before exiting.
                  */
                 private boolean saving = false;
            private boolean loadingThread = false;
            private boolean dataThread = false;

            /**
             * Chooses the packet estimate shown in the disclaimer and help texts: 31 on a color
             * display, 11 otherwise.
             */
            public static boolean isColor;    
            
	/**
	 * Each setCurrent call in this class also stores its screen here, and pauseApp stores the
	 * current screen, so startApp can restore it after a resume.
	 */
	public static Displayable beingDisplayed;

	private static Image imgWelcome;
	private static Image imgSorry;

/**
 * commandAction tells commands apart by identity, so each is one shared static instance; the third
 * argument is the MIDP priority hint.
 */
private static final Command exitCommand = new Command("EXIT", Command.EXIT, 52);
    private static final Command playCommand = new Command("PLAY", Command.OK, 11);
private static final Command selectCommand = new Command("SELECT", Command.OK, 31);
private static final Command okCommand = new Command("OK", Command.OK, 34);
private static final Command noCommand = new Command("NO", Command.OK, 22);
private static final Command yesCommand = new Command("YES", Command.OK, 15);
private static final Command startCommand = new Command("START", Command.OK, 23);

private Form alertInstructions;
private Form alertAbout;
public static Loading loading;
    
private Title title;
    private Data dancerData;
    /**
     * Index in pickList of the character in use; it is refreshed from dancerData after lists are
     * rebuilt or characters are added or deleted.
     */
    private int selected = 0;
private String userName = "";
private String password = "";

        /**
         * viewRanking prints maxDancer + 1 entries, which is 10, and pads the first maxDancer
         * numbers with a leading zero.
         */
        public static final int maxDancer = 9;

         /**
          * Besides these names, commandAction tests literal modes: 9, 10, 11, 12, 13, 50 and 90 in
          * the download and delete flow, -1 for a delete confirmation, and 512, 515, 519 and 599
          * in the networked flow.
          */
         public static final int LIST_MODE = 0;
         public static final int CHARGE_MODE = 1;
         public static final int SIGNUP_MODE = 2;
         public static final int LOADING_MODE = 3;
         public static final int DOWNLOAD_LIST_MODE = 4;
         public static final int SAVING_MODE = 5;

        /**
         * Index chosen in deleteList for deletion; kept so the OK handler can remove it after
         * confirmation.
         */
        private int deleteIndex = -1;
      // modes of 500 and above belong to the networked high score flow
      private int mode = -1;
      

           /**
            * Rebuilt by every message method, so a reference to an older form stops matching it in
            * commandAction.
            */
           private Form infoForm;
           private Form helpForm;
           private Form scoreList;
           private Form topTenList;

          private TextField userNameField;
          private TextField passwordField;

          private List pickList;
          private List addNewList;
          private List deleteList;
          private List helpList;
         private List mainList;
         private List highScore;

          private Download myDownload;

    
         /**
          * Loading is created here, before startApp, so the first startApp can show it at once; it
          * shares this class as its command listener.
          */
         public Game() {
      
        display = Display.getDisplay(this);
        isColor = display.isColor();
        loading = new Loading(this);
        loading.setCommandListener(this);
         }
	
    /**
     * The item order of mainMenu must match the case numbers in doMainMenu (0 PLAY to 5 EXIT). The
     * orders of helpList, mainList and highScore must match the index tests in doSelect.
     */
    public void initMenus(){
	mainMenu = new List("Thumb Jammin' 2.0",List.IMPLICIT);
        mainMenu.append("PLAY",null);
        mainMenu.append("EDIT CHARACTERS",null);
        mainMenu.append("HIGH SCORE",null);
        mainMenu.append("HELP",null);
        mainMenu.append("ABOUT",null);
        mainMenu.append("EXIT",null);
        mainMenu.addCommand(selectCommand);
        mainMenu.setCommandListener(this);
        
        mainList = new List("EDIT CHARACTERS",List.IMPLICIT);
        mainList.append("Change",null);
        mainList.append("Add New",null);
        mainList.append("Delete",null);
        mainList.addCommand(exitCommand);
        mainList.addCommand(selectCommand);
        mainList.setCommandListener(this);
        
        helpList = new List("HELP",List.IMPLICIT);
        helpList.append("Rules",null);
        helpList.append("Editing Characters",null);
        helpList.addCommand(exitCommand);
        helpList.addCommand(selectCommand);
        helpList.setCommandListener(this);

        // The Download screen is created with the menus, so its isLoaded state lasts for the whole
        // session.
        myDownload = new Download(this);
        myDownload.setCommandListener(this);

        highScore = new List("High Score",List.IMPLICIT);
        highScore.append("Personal (Local)",null);
        highScore.append("Top Ten (Networked)",null);
        highScore.addCommand(exitCommand);
        highScore.addCommand(selectCommand);
        highScore.setCommandListener(this);
 
         alertInstructions = new Form("Rules");

        alertInstructions.addCommand(playCommand);
        alertInstructions.addCommand(exitCommand);
	alertInstructions.append("Pixel is back, along with new Thumb Jammer friends and foes.  " +
			 "Who's side are you on?\n\nObjective: Repeat each move in the same order that the " +
			 "Thumb Jammer character performs them.\n\nInstructions:\n1. The keys on the " + 
			 "alphanumeric keypad (#1-9) represent each move the Thumb Jammer can make.\n\n" +
			 "2. The right soft key repeats the Thumb Jammer's moves a single time.\n\n3. The " +
			 "character starts by showing you a 1-move sequence.\n\n4. Upon the character's " +
			 "completion, press the correlated alphanumeric key to repeat the move.\n\n" +
			 "5. Upon your completion, the character performs a 2-move sequence by " +
			 "adding a new move to the end of the last sequence.\n\n6. The process " +
			 "continues, with the character adding 1 move to the end of each sequence.\n\n" +
			 "7. The speed increases on every 6th sequence.\n\n8. You must start again from " +
			 "scratch if you make a wrong move.\n\n9. The character will repeat for you once " +
			 "per sequence if you press the \"REPEAT\" soft key.\n\n\nScoring: The amount of " + 
			 "moves that you complete in a single sequence is shown on the screen.");
		alertInstructions.setCommandListener(this);
                                                           
  }    


        /**
         * Called by Loading.run right after initEngine.
         */
        public void initEngineImages() {
	Engine.initializeImages();
        }
        
        public void initEngine() {
	engine = new Engine(this);
        }

        /**
         * Empty strings here mean no stored login; the OK handlers then open signUpForm before any
         * network step.
         */
        public void initData() {
            dancerData = new Data(this);
            userName = dancerData.getUserName();
            password = dancerData.getPassword();
         }

        public void initAbout() {
	alertAbout = new Form("ABOUT");
	alertAbout.addCommand(playCommand);
	alertAbout.addCommand(exitCommand);
	alertAbout.append("GAMEWORKS, INC \u00A9 2002\n\nCredits:\n" +
		  "Alex Sample...\nChief Creative Officer\n\n" +
		  "Jordan Example...\nDirector of Production\n\n" +
		  "Sam Placeholder...\nSenior Software Engineer\n\n" +
		  "Pat Doe...\nGraphic Designer");
	alertAbout.setCommandListener(this);

        }

 /**
  * Shows the main menu and records it in beingDisplayed.
  */
 public void endGame() {
        display.setCurrent(beingDisplayed = mainMenu);
}
     /**
      * Clears the stored login, then keeps which side of the flow failed. A failure during a score
      * submission (mode 515) becomes 599, so OK reopens signUpForm, which then sets 519 and not
      * SIGNUP_MODE.
      */
     public void loginError() {
         dancerData.setUser("","");
         if(mode < 500)
          mode = 90;
         else
          mode = 599;
         infoForm = new Form("Thumb Jammin' 2.0");
         infoForm.setCommandListener(this);
         infoForm.append("Sorry, login failed.\n\nPlease enter your user name and password again.");
         infoForm.addCommand(exitCommand);
         infoForm.addCommand(okCommand);
         display.setCurrent(beingDisplayed = infoForm);
     }
     
      /**
       * Must run after initData, since it reads dancerData; it rebuilds pickList and deleteList and
       * loads images for the selected character.
       */
      public void initDancers() {
          loadDancerList();
          selected = dancerData.getSelected();
          dancerData.loadImages(selected, false);
     }

	public void startUp(){
	}
	
	/**
	 * Title is run on its own thread while it is displayed. Its START command resets it and opens
	 * the main menu. Clearing flgFirstTime here allows high score saving from then on.
	 */
	public void nextScreen(){
        title = new Title();
        title.addCommand(startCommand);
        title.setCommandListener(this);
        Thread t = new Thread(title);
        t.start();
        display.setCurrent(beingDisplayed = title);
         flgFirstTime = false;
        }

    /**
     * Built once by Loading.run. It is reached from helpList item 1 and has PLAY and EXIT, where
     * EXIT goes back to helpList.
     */
    public void loadHelp() {
        helpForm = new Form("Editing Characters");
        helpForm.append("To download new characters, your phone must have a mobile plan that enables packet-switching with J2ME applications. "+
        "Note that packet-switching charges might be incurred. "+
        "Each menu screen is approximately two packets. "+
        "each character is approximately " + (isColor ? 31 : 11) +
        " packets. Please check with your carrier to find out if your mobile plan "+
        "supports packet-switching or the equivalent, and what your " +
	"packet-switching rate is."+
	"\n\nAll incoming phone calls will go directly to voicemail while connected."+
	"\n\nChoose \"EDIT CHARACTERS\" from the Main Menu."+
	"\n\nAdding characters:" +
	"\n1. Choose \"Add New.\" "+
	"Note that the number of characters a phone can load depends on its unique memory " +
	"capacity, as well as how much memory is already used by other applications." +
	"\n\n2. Choose the \"OK\" soft key after reading the packet switching disclaimer."+
	"\n\n3. Use the 4-way navigation key and alpha-numeric keypad to enter your user name "  +
	"and password at the login screen. Please register at www.gameworks.example to receive "+
	"a user name and password."+
	"\n\n4. Highlight the character to be downloaded and choose the \"SELECT\" soft key."+
	"\n\n5. The new Thumb Jammer character can be used in the game upon complete download. " +
	"The download will probably take about one minute." +
	"\n\nChanging characters:"+
	"\n1. Choose \"Change Character.\""+
	"\n\n2. Highlight the character that you would like to use.  Note: Only the two " + 
	"standard \"host\" characters and previously downloaded characters are available " + 
	"to change."+
	"\n\n3. Choose the \"SELECT\" soft key."+
	"\n\n4. The Thumb Jammer character has now changed, and will be used upon playing the game."+
	"\n\n"+
	"\nDeleting characters:"+
	"\n1. Choose the \"Delete Character.\""+
	"\n\n2. Highlight the character the you would like to use.  Note: Only downloaded characters "+
	"can be deleted."+
	"\n\n3. Choose the \"SELECT\" soft key."+
	"\n\n4. The Thumb Jammer character has now been deleted from the phone's memory.");
		
				
		helpForm.addCommand(playCommand);
        helpForm.addCommand(exitCommand);
        helpForm.setCommandListener(this);

        }

	
	/**
	 * The first call goes through mainMenu(), which shows Loading. Each later call (a resume)
	 * shows the screen stored by pauseApp.
	 */
	public void startApp(){
        if(!flgAlreadyBeenHere){
               flgAlreadyBeenHere=true;
               mainMenu();
          }else{
              display.setCurrent(beingDisplayed);
         }
	}


	/**
	 * Only the first call starts the loading thread; later calls just show the main menu.
	 */
	private void mainMenu() {
	if(flgLoading){
	       flgLoading = false;
               display.setCurrent(loading);
	       Thread t = new Thread(loading);
	       t.start();
	 }else{
 	display.setCurrent(beingDisplayed = mainMenu);
        }
	}
	


	/**
	 * Stores the current screen for startApp, then saves the score once startup has passed the
	 * title screen.
	 */
	public void pauseApp(){
        beingDisplayed = display.getCurrent();
         if(!flgFirstTime)
	     setHighScore();
	}
	/**
	 * Also reached from the main menu EXIT item through doMainMenu(5), so it ends the MIDlet
	 * itself with notifyDestroyed.
	 */
	public void destroyApp(boolean unconditional){
	if(saving) {
         dancerData.cleanUp();
        }
         if(!flgFirstTime)
	     setHighScore();
	notifyDestroyed();

	}

    
    /**
     * A null frame means the download failed, so the network error form is shown. On success,
     * selected becomes pickList.size() + 1 before the save thread starts; for example, 3 entries
     * give 4.
     */
    public void saveImage(byte[][] frame, long[] delay) {
        if(frame != null) {
         selected = pickList.size();
         selected += 1;
         saving = true;
         // The entry name picked in addNewList is passed with the frames, and doSelect later tests
         // that same name with isSaved.
         dancerData.setData(frame, delay, addNewList.getString(addNewList.getSelectedIndex()));
         myDownload.clear();
         System.gc();
         // Saving runs on the Data thread while Data is the shown screen.
         Thread t = new Thread(dancerData);
         t.start();
         display.setCurrent(beingDisplayed = dancerData);
        } else
            downloadForm(false);
    }

    /**
     * Data is reset with the newly selected index and run on its own thread while it is shown,
     * before the new character can be played.
     */
    public void getImages() {
        dancerData.reset(3, selected);
        Thread t = new Thread(dancerData);
        t.start();      
        display.setCurrent(beingDisplayed = dancerData);
    }

    /**
     * Dispatches by which list is shown; the item indexes follow the append order in initMenus and
     * the list arrays.
     */
    public void doSelect(Displayable displayable) {
        if(displayable == highScore) {
            if(highScore.getSelectedIndex()==0)
                showScore();
            else
                showRanking();
        } else if(displayable == helpList) {
            if(helpList.getSelectedIndex()==0)
                display.setCurrent(beingDisplayed = alertInstructions);
            else
                display.setCurrent(beingDisplayed = helpForm);
        } else if(displayable == mainList) {
            if(mainList.getSelectedIndex()==0) {
                reset(LIST_MODE);
            } else if(mainList.getSelectedIndex()==1) {
                   mode = CHARGE_MODE;
                   disclaimer();
            } else if(mainList.getSelectedIndex()==2) {
                reset(-1);
            }
        } else if(displayable == pickList) {
            // Choosing the character already in use starts a game at once; choosing another one
            // loads its images first.
            if(selected != pickList.getSelectedIndex()) {
                selected = pickList.getSelectedIndex();
                getImages();
            } else
                newGame();
        } else if(displayable == addNewList) {
            // A name that is already saved is not downloaded again; existForm shows a message and
            // OK returns to addNewList.
            if (dancerData.isSaved(addNewList.getString(addNewList.getSelectedIndex())))
                existForm();
            else
                downLoading();
        } else if(displayable == deleteList) {
            // Kept for the OK handler, since deleteList may be rebuilt before the confirmation
            // comes back.
            deleteIndex = deleteList.getSelectedIndex();
            deleteForm();
        } else {
            // Any other screen reaches here, mainly the main menu; the cast assumes the current
            // screen is a List.
            doMainMenu(((List) display.getCurrent()).getSelectedIndex());
        }
    }
    

	/**
	 * Implicit lists send List.SELECT_COMMAND, which equals none of the commands tested here, so
	 * their selections fall through to the last else and to doSelect.
	 */
	public void commandAction(Command c, Displayable displayable){
	       if(c == selectCommand) {
              doSelect(displayable);
	      } else if(c == startCommand) {
              title.reset();
	      display.setCurrent(beingDisplayed = mainMenu);
	      } else if(c == exitCommand) {
              if(displayable == topTenList || displayable == scoreList)
                  display.setCurrent(beingDisplayed = highScore);
              else if(mode>=500 && displayable == infoForm) {
                         userName = "";
                         password = "";
                         display.setCurrent(beingDisplayed = highScore);
              } else if(displayable == infoForm) {
                        userName = "";
                        password = "";
                        display.setCurrent(beingDisplayed = mainList);
              } else if(displayable == helpForm||displayable==alertInstructions) {
                         display.setCurrent(beingDisplayed = helpList);
              } else if(displayable == pickList||displayable == addNewList||displayable == deleteList) {
                          display.setCurrent(beingDisplayed = mainList);
              } else
	      display.setCurrent(beingDisplayed = mainMenu);
              
	      } else if(c == playCommand) {
	      // PLAY on any form starts a game, as if main menu item 0 had been chosen.
	      doMainMenu(0);
              }  else if(c == noCommand) {
                  // Mode 515 (scoreWarning) passes the > 513 test, so declining still runs the
                  // networked step with 0 in place of the high score. Mode 512, the ranking
                  // disclaimer, returns to the high score list. Lower modes return to the
                  // character menu.
                  if (mode > 513) {
                      loading(0);
                  } else if (mode > 500)
                      display.setCurrent(beingDisplayed = highScore);
                  else
                   display.setCurrent(beingDisplayed = mainList);
              }  else if(c == yesCommand) {
                  // YES only appears on scoreWarning, so this submits the stored high score
                  // through the ranking job.
                  loading(dancerData.getHighScore());
              }  else if(c == okCommand) {
                   // OK on the download disclaimer: without a login it asks for one; if the list
                   // was already fetched it is shown again; otherwise loading(0) fetches it.
                   if(mode == CHARGE_MODE) {
                        if(this.userName.length()<=0 || this.password.length()<=0)
                            signUpForm();
                        else {
                            if (myDownload.isLoaded())
                                loadList();
                            else
                                loading(0);
                        }
                  }  else if(mode==512)  {
                   if(this.userName.length()<=0 || this.password.length()<=0)
                            signUpForm();
                   else
                       scoreWarning();
                   } else if(mode == SIGNUP_MODE || mode==519) {
                        // Spaces become underscores, so "jo ann" is stored as "jo_ann". The values
                        // are stored before the emptiness test, so empty input is stored and the
                        // form opens again.
                        userName = userNameField.getString().replace(' ', '_');
                        password = passwordField.getString().replace(' ', '_');
                        dancerData.setUser(userName, password);
                        if(this.userName.length()<=0 || this.password.length()<=0)
                           signUpForm();
                        else {
                           if (mode == SIGNUP_MODE)
                               loading(0);
                           else {
                                System.out.println("warning");
                               scoreWarning();
                           }
                       }
                }  else if(mode < 0 ) {
                      pickList.setSelectedIndex(deleteIndex, false);
                      if(deleteIndex == selected) {
                          dancerData.reset(4, deleteIndex);
                          selected--;
                      } else {
                          if(selected > deleteIndex)
                           selected--;
                          dancerData.reset(2, deleteIndex);
                      }
                      pickList.setSelectedIndex(selected, true);
                      Thread t = new Thread(dancerData);
                      t.start();
                      display.setCurrent(beingDisplayed = dancerData);
                }  else if(mode==10) {
                  mode = SAVING_MODE;
                  myDownload.reset(1, addNewList.getSelectedIndex());
                  Thread t = new Thread(myDownload);
                  t.start();
                  display.setCurrent(beingDisplayed = myDownload);
                }  else if(mode==11) {
                    mode = -1;
                     display.setCurrent(beingDisplayed = deleteList);
                }  else if(mode==12||mode==50||mode==9) {
                        display.setCurrent(beingDisplayed = mainMenu);
                }  else if(mode==13) {
                        display.setCurrent(beingDisplayed = addNewList);
                } else if(mode==90||mode==599)
                    signUpForm();
                else if (myDownload.isLoaded())
                    display.setCurrent(beingDisplayed = addNewList);
                
              }else
                     doSelect(displayable);
              }

    /**
     * Reached from reset with a value below -1. Mode 12 makes OK return to the main menu.
     */
    public void deletedForm() {
        mode = 12;
        infoForm = new Form("Thumb Jammin' 2.0");
        infoForm.setCommandListener(this);
         infoForm.append("Character deleted!");
         infoForm.addCommand(okCommand);
         display.setCurrent(beingDisplayed = infoForm);
    }

     /**
      * A new form is built on each visit, so the score text is read again each time.
      */
     private void showScore() {
        scoreList = new Form("Personal Best");
         scoreList.addCommand(exitCommand);
         scoreList.addCommand(playCommand);
         scoreList.setCommandListener(this);
         scoreList.append(dancerData.getHighScoreString());
        display.setCurrent(beingDisplayed = scoreList);
     }

     /**
      * Mode 515 makes NO pass the > 513 test and marks the flow as networked for loading() and
      * loginError.
      */
     public void scoreWarning() {
        mode = 515;
         infoForm = new Form("Thumb Jammin' 2.0");
         infoForm.setCommandListener(this);
         infoForm.append("Do you wish to submit your high score?");
         infoForm.addCommand(noCommand);
         infoForm.addCommand(yesCommand);
         display.setCurrent(beingDisplayed = infoForm);
     }
     
     /**
      * Mode 512 is set before the shared disclaimer, so its OK and NO take the networked branches.
      */
     private void showRanking(){
         mode = 512;
         System.out.println("show ranking");
         disclaimer();
     }

    /**
     * The parameter hides the field selected; it is a mainMenu index, 0 to 5, and other values do
     * nothing.
     */
    private final void doMainMenu(int selected) {
        switch (selected) {
        case 0:
            newGame();
            break;
        case 1:
                display.setCurrent(beingDisplayed = mainList);
            break;
        case 2:
            display.setCurrent(beingDisplayed = highScore);
            break;
        case 3:
            display.setCurrent(beingDisplayed = helpList);
            break;
        case 4:
            display.setCurrent(beingDisplayed = alertAbout);
            break;
        case 5:
            destroyApp(false);
            break;
        }
    }

        public void setHighScore() {
            // Reads the last score from the engine and passes it to Data.save, with no comparison
            // here.
            dancerData.save(engine.getScore());
        }


	public void newGame(){
        System.gc();
	try{
	engine.setDisplay(display);
	// The engine is told to return to the main menu when the game ends.
	engine.setNextToDisplay(mainMenu);
	engine.start();
	display.setCurrent(beingDisplayed = engine);
	}catch(Exception e){
	}

	}


    /**
     * Mode 13 makes OK return to addNewList.
     */
    public void existForm() {
         mode = 13;
         infoForm = new Form("Thumb Jammin' 2.0");
         infoForm.setCommandListener(this);
         infoForm.append("Character already downloaded.");
         infoForm.addCommand(okCommand);
          display.setCurrent(beingDisplayed = infoForm);
        }

    /**
     * Sets no mode itself; callers set CHARGE_MODE or 512 first, and that choice decides what OK
     * and NO do.
     */
    public void disclaimer() {
         infoForm = new Form("Thumb Jammin' 2.0");
         infoForm.setCommandListener(this);
         infoForm.append("You are entering a networked area and all incoming phone calls " +
         "will go directly to voicemail while connected. You might also be charged for " +
         "each packet exchanged. Each menu screen is approximately 2 packets, " +
         "and each character is approximately " + (isColor ? 31 : 11) + " packets.  " +
         "Please check your mobile plan to find out your packet switching rate.");
         infoForm.addCommand(okCommand);
         infoForm.addCommand(noCommand);
         display.setCurrent(beingDisplayed = infoForm);
        }

    public void deleteForm() {
         infoForm = new Form("Thumb Jammin' 2.0");
         infoForm.setCommandListener(this);
         // Indexes 0 and 1 are the two host characters and cannot be deleted; mode 11 makes OK go
         // back to deleteList.
         if (deleteIndex > 1 ) {
            infoForm.append("Are you sure you want to delete this?");
            infoForm.addCommand(noCommand);
         } else {
             mode = 11;
             infoForm.append("You cannot delete the Host Character.");
         }
         infoForm.addCommand(okCommand);
         display.setCurrent(beingDisplayed = infoForm);

        }

    /**
     * Keeps the flow side: below 500 OK runs the download fetch (SIGNUP_MODE); otherwise OK asks
     * about score submission (519). Both fields take at most 15 characters and start with the
     * current values.
     */
    public void signUpForm() {
        if(mode<500)
         mode = SIGNUP_MODE;
        else
         mode = 519;
         infoForm = new Form("Thumb Jammin' 2.0");
          userNameField = new TextField("USER NAME", "", 15,TextField.ANY);
          userNameField.setString(userName);
          passwordField = new TextField("PASSWORD", "", 15,TextField.ANY);
          passwordField.setString(password);
         infoForm.append(userNameField);
         infoForm.append(passwordField);
         infoForm.append("\nPlease register at www.gameworks.example if you don't already have your user name and password.  Thanks!");
         infoForm.addCommand(exitCommand);
         infoForm.addCommand(okCommand);
         infoForm.setCommandListener(this);
         display.setCurrent(beingDisplayed = infoForm);
        }

    /**
     * Mode 50 makes OK return to the main menu.
     */
    public void outOfMemory() {
         mode = 50;
         infoForm = new Form("Thumb Jammin' 2.0");
         infoForm.setCommandListener(this);
         infoForm.append("Out of Memory!\n\nYou don't have enought memory to download any characters.");
         infoForm.addCommand(okCommand);
         display.setCurrent(beingDisplayed = infoForm);
        }

    /**
     * A success clears saving and sets mode 9 (OK to main menu). A failure sets mode 10, where OK
     * retries the download and EXIT returns to the character menu, since mode 10 is below 500.
     */
    public void downloadForm(boolean pass) {
         infoForm = new Form("Thumb Jammin' 2.0");
         infoForm.setCommandListener(this);
         if (pass) {
             saving = false;
            infoForm.append("Download Suceessful!");
             mode = 9;
            infoForm.addCommand(okCommand);
         } else {
            infoForm.append("Network Error!\n\nPlease press the \"OK\" soft key to try again, or the "+
			    "\"EXIT\" soft key to exit.");
             mode = 10;
             infoForm.addCommand(exitCommand);
            infoForm.addCommand(okCommand);
         }
         display.setCurrent(beingDisplayed = infoForm);

        }

     /**
      * Expects at least 10 names and 10 scores from the download. Entries 1 to 9 are padded to
      * "01. " to "09. ", and the tenth prints as "10. "; each entry gives the name, then an
      * indented move count.
      */
     public void viewRanking() {
        String rank = "";
        topTenList = new Form("Top Ten Scores");
         topTenList.addCommand(exitCommand);
         topTenList.addCommand(playCommand);
         topTenList.setCommandListener(this);
        String[] user = myDownload.getUser();
        int[] ranking = myDownload.getRanking();
        for(int i=0;i<maxDancer+1;i++) {
        rank += (i < maxDancer) ? ("0" + (i+1) + ". "): (""+(i+1)+". ");
        rank += user[i] + "\n";
        rank += "      " + ranking[i] + " moves\n";
        }
      topTenList.append(rank);

      display.setCurrent(beingDisplayed = topTenList);
     }

     /**
      * Modes below 500 reset the download with job 2, for the character list; networked modes use
      * job 3 and pass the score. The job then runs on its own thread while the Download screen is
      * shown.
      */
     public void loading(int score) {
        if(mode<500)
            myDownload.reset(2, score);
        else
             myDownload.reset(3, score);
         Thread t = new Thread(myDownload);
         t.start();
         display.setCurrent(beingDisplayed = myDownload);
             }

      /**
       * Builds the downloadable character list from the names given, shows it, and reloads the
       * selected index from Data.
       */
      public void setList(String[] list) {
        addNewList = new List("Add New",List.IMPLICIT, list, null);
        addNewList.addCommand(exitCommand);
        addNewList.addCommand(selectCommand);
        addNewList.setCommandListener(this);
        loadList();
        selected = dancerData.getSelected();
        }

	/**
	 * Needs setList to have run first, since addNewList is only created there.
	 */
	public void loadList() {
                 display.setCurrent(beingDisplayed = addNewList);
        }

	/**
	 * SAVING_MODE is set before the download thread starts, and the selected addNewList index
	 * tells Download which entry to fetch.
	 */
	public void downLoading() {
                 mode=SAVING_MODE;
                 myDownload.reset(1, addNewList.getSelectedIndex());
	       Thread t = new Thread(myDownload);
	       t.start();
                 display.setCurrent(beingDisplayed = myDownload);
        }

	/**
	 * The value is both the new mode and the screen choice. A value of 0 or more shows pickList
	 * with the current character selected. A value of -1 shows deleteList. Values below -1 show
	 * deletedForm. The lists are rebuilt only when Data reports no refresh.
	 */
	public void reset(int val) {
              mode = val;
              if(!dancerData.isRefresh()) {
                loadDancerList();
              }
              if (val > -1) {
              selected = dancerData.getSelected();
              pickList.setSelectedIndex(selected, true);
	      display.setCurrent(beingDisplayed = pickList);
              } else if (val > -2) {
              display.setCurrent(beingDisplayed = deleteList);
              } else {
                deletedForm();
              }
        }

      /**
       * pickList and deleteList are built from separate loadOldDancer calls, so their indexes match
       * only if both calls return the same order.
       */
      public void loadDancerList() {
              pickList = new List("Pick Character",List.IMPLICIT, dancerData.loadOldDancer(), null);
              pickList.addCommand(exitCommand);
              pickList.addCommand(selectCommand);
              pickList.setCommandListener(this);

              deleteList = new List("Delete Character",List.IMPLICIT, dancerData.loadOldDancer(), null);
              // Rebuilding the lists may change which row the current character is on, so selected
              // is reloaded.
              selected = dancerData.getSelected();
              deleteList.addCommand(exitCommand);
              deleteList.addCommand(selectCommand);
              deleteList.setCommandListener(this);
       }

   public int getMode()
    {
        return mode;
    }

    /**
     * Checks only the user name, not the password.
     */
    public boolean userIsSet() {    return !(userName.length() <= 0); }
    public String getName() { return userName; }
    public String getPassword() { return password; }
}
