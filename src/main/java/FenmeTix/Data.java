/*
 * Keeps the game's persistent state in MIDP record stores and shows a progress gauge while slow
 * store work runs on a thread. A score store holds one fixed-layout record with the best move
 * count, its timestamp, the selected dancer index, the user name and the password. A dancer store
 * holds a 61-byte record per saved dancer, and each record points, pose by pose, into ten
 * per-dancer image stores. Callers set up the work with reset or setData and then run the object
 * as a Runnable, which saves, switches or deletes dancers and then calls back into Game. Decoded
 * pose images are shared through the static imgPoses array.
 */
package FenmeTix;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Data extends Form implements Runnable {

    private RecordStore dancer = null;
    private int selected = 0;
    private int[] dancerSizes;
    private int[] dancerInd;
    private static final int DANCER_COUNT = 10;
    /**
     * Dancer record layout: byte 0 is the selected flag, bytes 1-20 are the name field as two-byte
     * chars, and bytes 21-60 hold ten 4-byte image record ids, one per pose, for 1+40+20 = 61
     * bytes.
     */
    private static final int DANCER_LEN = 1+(DANCER_COUNT*4)+(DANCER_COUNT*2);
    private byte[] dancerRec;
    private String[] dancerName;
    private boolean refresh;
    private String tempString;
    private int dancerCount;
    private String userName;
    private String password;

    private Gauge myGauge;
    private Game myGame;
    private int gaugeCount;
    private int mode;
    private int index;

    private byte[][] dancerData;
    private long[] len;
    private int savedCount;
    private String tempName;

    // high score
    private static final int SCORE_LEN = 4+8+1+(15*2)+(15*2);
    /**
     * Score record, SCORE_LEN = 73 bytes: the move count is at 0, the timestamp in ms at 4, the
     * selected dancer at 12, the user name at 13 and the password at 43, each name field being 15
     * two-byte chars.
     */
    private RecordStore store = null;
    private int level;
    private long time;
    private int scoreInd;
    private Calendar myCal;
    private Date myDate;
    private byte[] scoreRec;

    // save image
    private RecordStore imageData;

    // data reader
    private InputStream is;

    /**
     * One image per pose index 0-9. The load and save paths replace entries in place and put the
     * previous image back when decoding fails.
     */
    public static Image[] imgPoses = new Image[10];

    /**
     * Scratch copy of one dancer record, reused by the load, reset and delete paths.
     */
    private byte[] data = new byte[DANCER_LEN];


    // constructor
    public Data(Game myGame) {
        super("Thumb Jammin' 2.0");

        // initializing variables
        this.append("\n\n");
        append(myGauge = new Gauge("", false, 30, Gauge.CONTINUOUS_IDLE));

        // Nine slots: the two packaged dancers at 0 and 1 plus at most seven stored ones, a limit
        // that loadDancer enforces with DANCER_COUNT-1.
        dancerInd = new int[DANCER_COUNT-1];
        dancerRec = new byte[DANCER_LEN];
        dancerName = new String[DANCER_COUNT-1];
        refresh = false;
        dancerCount = 0;
        tempString = "";
        this.myGame = myGame;

        // open the dancer list store, creating it if it does not exist yet
        try {
            dancer = RecordStore.openRecordStore("ThumbJamDancer", true);
        } catch (RecordStoreException e) {}

        // for saving high scores
        scoreRec = new byte[SCORE_LEN];
        level = 0;
        scoreInd = 0;
        myCal = Calendar.getInstance();
        myDate = myCal.getTime();
        time = myDate.getTime();
        // open fills level and time from the stored record, or uses the current time, and the
        // calendar then follows that time for getHighScoreString.
        if(open()) {
           myDate.setTime(time);
           myCal.setTime(myDate);
        }
    }


    // load stored high score and user data, or start with the current date/time
    private boolean open() {
        userName = "";
        password = "";
        try {store = RecordStore.openRecordStore("ThumbJamScores", true);
        } catch (RecordStoreException e) {return false;}
        if(store == null) {return false;}
        try {
            // Only the first record is examined. A record of any other length falls through to the
            // defaults below with scoreInd still 0, so the next save adds a new record.
            RecordEnumeration re = store.enumerateRecords(null, null, false);
            if(re.hasNextElement()) {
                int id;
                id = re.nextRecordId();
                if(store.getRecordSize(id) == SCORE_LEN) {
                    if(store.getRecord(id, scoreRec, 0) == SCORE_LEN) {
                        scoreInd = id;
                        level = getInt(scoreRec, 0);
                        time = getLong(scoreRec, 4);
                        // The & 0xFF reads the byte as unsigned, so a saved index of 200 comes
                        // back as 200 and not -56.
                        selected = scoreRec[12] & 0xFF;
                        userName = getString(scoreRec, 13, 15);
                        password = getString(scoreRec, 13+30, 15);
                        return true;
                    }
                }
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return false;
        }
        // When the store is empty, the code starts from level 0 and the current time and pre-fills
        // both into scoreRec.
        myDate = myCal.getTime();
        time = myDate.getTime();
        putInt(scoreRec, 0, level);
        putLong(scoreRec, 4, time);
        return true;
    }


    // store user name and password
    public void setUser(String uName, String pWd) {
        userName = uName;
        password = pWd;
    }

    // get user name
    public String getUserName() {
        return userName;
    }

    // get password
    public String getPassword() {
        return password;
    }


    // store high score
    boolean save(int myLevel) {
        // Only a higher move count replaces the best, but the timestamp, selection and user fields
        // are rewritten on every call.
        if(myLevel > level) {
           level = myLevel;
        }
        time = System.currentTimeMillis();
        myDate.setTime(time);
        myCal.setTime(myDate);
        putInt(scoreRec, 0, level);
        putLong(scoreRec, 4, time);
        scoreRec[12] = (byte) (selected & 0xFF);
        // Zeroing both string fields first leaves zero chars after a shorter name, and getString
        // drops those on load.
        for(int i=12+1; i<SCORE_LEN; i++) {scoreRec[i] = 0;}
        // putString writes two bytes per char from the given offset, so each field holds at most
        // 15 chars.
        putString(scoreRec, 12+1, userName);
        putString(scoreRec, 12+1+30, password);
        try {
            // A scoreInd of 0 means no record yet, since MIDP record ids start at 1. The first
            // save adds a record and later saves overwrite it in place.
            if(scoreInd == 0) {scoreInd =store.addRecord(scoreRec, 0, scoreRec.length);
            } else {store.setRecord(scoreInd, scoreRec, 0, scoreRec.length);}
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    // delete numbers of images
    public void deleteImages() {
        int count = 0;
        // Gauge step per deleted store: 1 when a reload follows (mode 4), otherwise 3. Starting
        // from the 3 set by reset, mode 2 reaches 33, which a MIDP Gauge clamps to its maximum of
        // 30.
        if(mode==4) {count = 1;}
        else {count = 3;}
        // Reads dancerName and dancerInd at index, so loadDancer must already have filled the
        // list.
        tempString = "ThumbJam" + dancerName[index];
        try {
            dancer.getRecord(dancerInd[index], data, 0);
            for(int i=0; i<10; i++) {
                // Each pose has its own store named ThumbJam+name+pose. The first store that
                // cannot be deleted throws, which skips the remaining stores and the dancer
                // record.
                RecordStore.deleteRecordStore(tempString+i);
                gaugeCount += count;
                myGauge.setValue(gaugeCount);
            }
            dancer.deleteRecord(dancerInd[index]);
        }catch (RecordStoreException e) {}
        // Clearing refresh makes the next loadOldDancer re-read the dancer store.
        refresh = false;
    }

    // delete partially saved image stores
    public void cleanUp() {
        tempString = "ThumbJam"+tempName;
        // savedCount counts the poses that got a record, so the inclusive bound also tries the
        // store of the pose that failed. The first store that is not found ends the loop.
        try {for(int i=0; i<=savedCount; i++) {RecordStore.deleteRecordStore(tempString+i);}
        }catch (RecordStoreException e) {}
    }

    // load numbers of images
    public void loadImages(int num, boolean load) {

        int count = 0;
        Image oldImg = null;
        int ind;
        int i;
        byte[] buff;
        System.gc();
        if(mode==4) {count = 2;}
        else {count = 3;}
        len = new long[DANCER_COUNT];
        System.gc();
        // Indices 0 and 1 are the packaged dancers, read from JAR resources in the colour or mono
        // folder chosen by Game.isColor. Here the gauge is set directly, from 3 to 21.
        if(num<2) {
           for (i=0; i<10; i++) {
               if(Game.isColor) {tempString = "/FenmeTix/color/dancer"+num+"/model"+(i+1)+".png";
               } else {tempString = "/FenmeTix/dancer"+num+"/model"+(i+1)+".png";}
               oldImg = imgPoses[i];
               // If a resource is missing or will not decode, the previous image for that pose
               // stays.
               try {
                   imgPoses[i] = null;
                   imgPoses[i] = Image.createImage(tempString);
               }catch(IllegalArgumentException e){System.gc();
               imgPoses[i] = oldImg;} catch(IOException ie) {System.gc();imgPoses[i] = oldImg;}
               if(load) {myGauge.setValue((2*i)+3);}
           }
        } else {
            // The dancer record supplies each pose's image record id at offset 21+4*i. A failed
            // read leaves data holding whatever it held before.
            try {dancer.getRecord(dancerInd[num], data, 0);
            }catch(RecordStoreException e) {}
            System.gc();
            for (i=0; i<10; i++) {
                // These buffer sizes match those Download allots per pose: 4096 bytes for colour,
                // 1000 for mono.
                if(Game.isColor) {buff = new byte[4096];
                } else {buff = new byte[1000];}
                ind = getInt(data,((i*4)+1+(DANCER_COUNT*2)));
                // A pose with id 0, or a store that cannot be read, leaves len[i] at 0 from the
                // fresh array. createImage then fails on zero bytes and the old image is kept.
                if(ind>0) {
                    try {tempString = "ThumbJam" + (dancerName[num]) + (i);
                         imageData = null;
                         imageData = RecordStore.openRecordStore(tempString, false);
                         len[i] = imageData.getRecord(ind, buff, 0);
                         imageData.closeRecordStore();
                    } catch (RecordStoreException e) {
                        try {if(imageData != null) {imageData.closeRecordStore();}} catch (RecordStoreException e2) {}
                    }
                }if(load) {gaugeCount += count;myGauge.setValue(gaugeCount);}
                try {
                    oldImg = imgPoses[i];
                    imgPoses[i] = null;
                    imgPoses[i] = Image.createImage(buff, 0, (int)len[i]);
                } catch(IllegalArgumentException e) {
                    System.gc();
                    imgPoses[i] = oldImg;
                }
            }
            // Flags this dancer as selected in its own record, so that loadDancer restores the
            // choice when the list is read again.
            data[0] = 0x01;
            try {dancer.setRecord(dancerInd[num], data, 0, DANCER_LEN);
            } catch(RecordStoreException e) {}
        }
        selected = num;
    }


    //reset to default value
    public void resetImage() {
        // Only stored dancers have a record with a flag byte; the packaged dancers 0 and 1 are
        // skipped. selected becomes index - 1 until a later loadImages or loadDancer sets it.
        if(selected>1) {
            try {
                dancer.getRecord(dancerInd[selected], data, 0);
                data[0] = 0x00;
                dancer.setRecord(dancerInd[selected], data, 0, DANCER_LEN);
                selected = index - 1;
            } catch(RecordStoreException e) {}
        }
    }


    // get high score
    public int getHighScore() {return level;}

    // get high score string
    public String getHighScoreString() {
         // Calendar.MONTH counts from 0, hence the +1. Minutes below 10 get a leading zero, so
         // 9:05 is not shown as 9:5.
         return ("Date: "+(myCal.get(Calendar.MONTH)+1)+"/"+myCal.get(Calendar.DATE)+
        "/"+myCal.get(Calendar.YEAR)+
        "\nTime: "+myCal.get(Calendar.HOUR_OF_DAY)+":"+
        ((myCal.get(Calendar.MINUTE) < 10)?"0":"")+
        myCal.get(Calendar.MINUTE)+
        "\n"+
        "Moves: "+level);
    }


    // retrieve long value
    private long getLong(byte[] buf, int offset) {
        // The high word comes first. Each half is masked to 32 unsigned bits so that a negative
        // low word does not fill the upper bits with ones.
        return (((long)getInt(buf, offset) & 0xffffffffL) << 32)
              |((long)getInt(buf, offset + 4) & 0xffffffffL);
    }

    // store long value
    private void putLong(byte[] buf, int offset, long v) {
        // The int cast keeps only the low 32 bits of each shifted value.
        putInt(buf, offset, (int)((v >> 32) & 0xffffffff));
        putInt(buf, offset + 4, (int)(v & 0xffffffff));
    }

    // retrieve int value
    private int getInt(byte buf[], int offset) {
        // Big-endian: the bytes 0x00, 0x00, 0x01, 0x2C give 300.
        return ((int)buf[offset+0] & 0xff) << 24
              |((int)buf[offset+1] & 0xff) << 16
              |((int)buf[offset+2] & 0xff) << 8
              |((int)buf[offset+3] & 0xff);
    }

    // store int value
    private void putInt(byte[] buf, int offset, int value) {
        buf[offset + 0] = (byte)((value >> 24) & 0xFF);
        buf[offset + 1] = (byte)((value >> 16) & 0xFF);
        buf[offset + 2] = (byte)((value >> 8) & 0xFF);
        buf[offset + 3] = (byte)(value & 0xFF);
    }

    // retrieve String value
    private String getString(byte buf[], int offset, int len) {
        // Reads len big-endian two-byte chars and drops zero chars, so "Ann" stored in a 15-char
        // zeroed field comes back as "Ann".
        String out = "";
        for(int i=0; i<len; i++) {
            char v = (char) (((int)buf[(i*2)+offset] & 0xff) << 8
                            |((int)buf[(i*2)+offset+1] & 0xff));
            if (v > 0) {out += v;}
        }
        return out;
    }

    // store String value
    private void putString(byte[] buf, int offset, String strData) {
        // Writes only strData.length() chars and leaves the rest of the field untouched, which is
        // why save zeroes it first.
        for(int i=0; i<strData.length(); i++) {
            buf[(i*2)+offset] = (byte)((strData.charAt(i) >> 8) & 0xFF);
            buf[(i*2)+offset+1] = (byte)(strData.charAt(i) & 0xFF);
        }
    }


    // reset data/image
    public void reset(int mode, int ind) {
        // Starts the gauge at 3 and records what run() does next: modes 2 and 4 delete the dancer
        // at ind, and mode 3 switches to it.
        gaugeCount = 3;
        myGauge.setValue(gaugeCount);
        this.mode = mode;
        index = ind;
    }

    // load dancer list
    public String[] loadOldDancer() {
        String[] dancerList;
        // The store is read once and then again only after a save or delete clears refresh. The
        // returned copy has exactly dancerCount names, with the packaged ones first.
        if(!refresh) {
           loadDancer();
           refresh = true;
        }
        dancerList = new String[dancerCount];
        for(int i=0; i<dancerCount; i++) {dancerList[i] = dancerName[i];}
        return dancerList;
    }

    // accessor refresh
    public boolean isRefresh() {
        return refresh;
    }

    // check already saved
    public boolean isSaved(String check) {
        // The match is exact and case-sensitive against every listed name, including the two
        // packaged ones.
        for(int i=0; i<dancerCount; i++) {if(dancerName[i].compareTo(check) == 0) {return true;}}
        return false;
    }

    // load list
    private void loadDancer() {
        int index;
        // Rebuilds the list from scratch, with the packaged names first and then stored records in
        // enumeration order.
        dancerName[0] = "Pixel";
        dancerName[1] = "Virus";
        dancerCount = 2;
        try {
            RecordEnumeration re = dancer.enumerateRecords(null, null, false);
            if(re.hasNextElement()) {

                index = re.nextRecordId();
                // Stops at the first record whose size is not DANCER_LEN, or once nine names are
                // listed. A record whose flag byte is 0x01 becomes the selection.
                while(dancer.getRecordSize(index) == DANCER_LEN && dancerCount < DANCER_COUNT-1) {
                    if (dancer.getRecord(index, dancerRec, 0) == DANCER_LEN) {
                        dancerInd[dancerCount] = index;
                        // Only the first 8 chars of the name field are read.
                        dancerName[dancerCount] = getString(dancerRec, 1, 8);
                        if (dancerRec[0] == 0x01) {selected = dancerCount;}
                    }
                    dancerCount++;
                    if(re.hasNextElement()) {index = re.nextRecordId();
                    } else {break;}
                }
            }
        } catch (RecordStoreException e) {}
    }

    // thread
    public void run() {
        try {
            // Mode 1 stores a downloaded dancer. On failure, cleanUp removes the stores already
            // written before Game is told memory ran out.
            if(mode==1) {
                myGauge.setValue(3);
                myGauge.setLabel("Saving to Phone...");
                savedCount = 0;
                Thread.sleep(500);
                if(saveImage()) {
                    myGame.downloadForm(true);
                } else {
                    cleanUp();
                    myGame.outOfMemory();
                }
            } else if(mode == 3) {
                myGauge.setLabel("Changing Character...");
                Thread.sleep(500);
                // Clears the old dancer's flag before loading, so that only the new dancer stays
                // flagged.
                resetImage();
                loadImages(index, true);
                myGauge.setValue(28);
                myGame.newGame();
            } else if(mode == 4 || mode == 2) {
                myGauge.setLabel("Deleting Character...");
                Thread.sleep(500);
                deleteImages();
                // After a mode-4 delete, the dancer just before it in the list is loaded. Mode 2
                // only deletes.
                if(mode == 4) {
                    loadImages(index - 1, true);
                }
                refresh = false;
                myGauge.setValue(27);
                myGame.reset(-2);
            }
        }
        catch(InterruptedException e) {}
    }

    // save dancer entry
    public boolean saveDancer(byte[] bData) {
        // Writes exactly DANCER_LEN bytes, so bData must be at least that long.
        try {dancer.addRecord(bData, 0, DANCER_LEN);
        } catch (RecordStoreException e) {return false;}
        return true;
    }

    // set data for downloading
    public void setData(byte[][] iData, long[] iLen, String name) {
        // Keeps references to the caller's arrays and prepares run() for mode 1. The name becomes
        // the suffix of the image store names.
        dancerData = iData;
        len = iLen;
        mode = 1;
        tempName = name;
    }

    // save image
    private int saveImage(String folder, int num, byte[] data, int len) {
        RecordStore imageData = null;
        try {
            // Returns the new record id, or 0 on any store error. Callers treat 0 as failure,
            // since MIDP ids start at 1.
            tempString = "ThumbJam" + folder + (num);
            imageData = RecordStore.openRecordStore(tempString, true);
            int ret = imageData.addRecord(data, 0, len);
            imageData.closeRecordStore();
            return ret;
        } catch (RecordStoreException e) {
            try {if(imageData != null) {imageData.closeRecordStore();}} catch (RecordStoreException e2) {}
            return 0;
        }
    }

    // accessor selected
    public int getSelected() {
        return selected;
    }

    public boolean saveImage() {
        // Builds a fresh record flagged as selected. Each pose goes into its own store, and its
        // record id is written at 21+4*i.
        dancerRec = new byte[DANCER_LEN];
        Image oldImg = null;
        int n;
        dancerRec[0] = 0x01;
        System.gc();
        for(int i=0; i<DANCER_COUNT; i++) {
            // The first failing pose aborts with false, and savedCount tells cleanUp how far the
            // save got.
            n = saveImage(tempName, i, dancerData[i], (int)len[i]);
            if(n == 0) {return false;}
            putInt(dancerRec, ((i*4)+1+(DANCER_COUNT*2)), n);
            // The gauge runs from 0 to 27 over the ten poses.
            myGauge.setValue(i*3);
            savedCount += 1;
            try {
               oldImg = imgPoses[i];
               imgPoses[i] = null;
               // Shows the new poses at once, and keeps the old image if the bytes do not decode.
               imgPoses[i] = Image.createImage(dancerData[i], 0, (int)len[i]);
            } catch(IllegalArgumentException e) {
               System.gc();
               imgPoses[i] = oldImg;
            }
        }
        // The name and record are written only after every pose is stored. resetImage then clears
        // the previous dancer's flag, and loadDancer re-reads the list so a listed new dancer
        // becomes selected.
        putString(dancerRec, 1, tempName);
        if(!saveDancer(dancerRec)) {return false;}
        resetImage();
        loadDancer();
        refresh=false;
        return true;
    }
}
