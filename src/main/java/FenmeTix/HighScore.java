package FenmeTix;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Form showing the stored high score, kept in a record store.
 */
public class HighScore
    extends Form 
{
    //VARIABLES
    private int level, scoreInd;
    private long time;
    private Calendar myCal;
    private Date myDate;
    private byte[] scoreRec;
    private RecordStore store = null;
    /**
     * Record layout: moves count as an int at bytes 0-3, then save time as a long in milliseconds
     * at bytes 4-11.
     */
    private static final int SCORE_LEN = 12;

    public HighScore() 
    {
        //INITIALIZE FORM AND DATE INFO
        super("High Score");
        scoreRec = new byte[SCORE_LEN];
        level = 0;
        // 0 means no record is known yet. Record store ids start at 1, so save() adds a record
        // rather than overwriting one.
        scoreInd = 0;
        myCal = Calendar.getInstance();
        myDate = myCal.getTime();
        time = myDate.getTime();
        // open() returns true even when no record exists. Time is then the current time, so the
        // current date is shown.
        if (open()) 
        {
            //SET THE CALENDAR TO THE STORED SCORE TIME
            myDate.setTime(time);
            myCal.setTime(myDate);
        }
        reset();
    }

    public int getHighScore() 
    {
        //RETURNS THE HIGH SCORE
        return level;
    }

    /**
     * Each call appends another item, so repeated calls stack duplicate entries on the form.
     */
    public void reset() 
    {
        //DISPLAYS THE HIGH SCORE ONTO THE SCREEN
        append("Date: " + (myCal.get(Calendar.MONTH) + 1) + "/" + myCal.get(Calendar.DAY_OF_MONTH) + "/" + myCal.get(Calendar.YEAR) + "\nTime: " + myCal.get(Calendar.HOUR_OF_DAY) + ":" + (myCal.get(Calendar.MINUTE) < 10 ? "0" : "") + myCal.get(Calendar.MINUTE) + "\n" + "Moves: " + level);
    }

    boolean open() 
    {
        //OPEN RECORD STORE SCORE
        try {
            store = RecordStore.openRecordStore("ThumbJamScores", true);
        }
        catch(RecordStoreException e) { }
        
        //CHECKS IF THE STORE IS CREATED
        if (store == null) 
        {
            return (false);
        }
        
        //GETS THE SCORE RECORD
        try 
        {
            RecordEnumeration myEnum = store.enumerateRecords(null, null, false);
            // Only the first enumerated record is read. One of the wrong size is ignored, and
            // level stays 0.
            if (myEnum.hasNextElement()) 
            {
                int recordId = myEnum.nextRecordId();
                if (store.getRecordSize(recordId) == SCORE_LEN && store.getRecord(recordId, scoreRec, 0) == SCORE_LEN) 
                {
                    scoreInd = recordId;
                    level = getInt(scoreRec, 0);
                    time = getLong(scoreRec, 4);
                    return (true);
                }
            }
        }
        catch(RecordStoreException e) 
        {
            e.printStackTrace();
            return (false);
        }

        //NO VALID RECORD: INITIALIZE DATE INFORMATION
        myDate = myCal.getTime();
        time = myDate.getTime();
        putInt(scoreRec, 0, level);
        putLong(scoreRec, 4, time);

        //RETURN THAT IT WAS SUCCESSFUL
        return(true);
    }

    boolean save(int myLevel) 
    {
        //STORES THE NEW SCORE AND ITS TIME
        level = myLevel;
        time = System.currentTimeMillis();
        myDate.setTime(time);
        myCal.setTime(myDate);
        putInt(scoreRec, 0, level);
        putLong(scoreRec, 4, time);
        
        try 
        {
            //ATTEMPTS TO SAVE THE LEVEL, IF AN ERROR OCCURES, THEN RETURN NOT SUCCESSFUL
            if (scoreInd == 0) 
            {
                scoreInd = store.addRecord(scoreRec, 0, scoreRec.length);
            }
            else 
            {
                store.setRecord(scoreInd, scoreRec, 0, scoreRec.length);
            }
            return (true);
        }
        catch(RecordStoreException e) 
        {
            e.printStackTrace();
            return (false);
        }
    }

    // READS A BIG-ENDIAN LONG FROM TWO INTS
    private long getLong(byte[] b, int off) 
    {
        // The low word needs the long mask 0xFFFFFFFFL; without it a negative int would
        // sign-extend into the high 32 bits. Example: 0x80000000 stays 0x0000000080000000.
        return ((long)(getInt(b, off) & 0xFFFFFFFF) << 32) | (getInt(b, off + 4) & 0xFFFFFFFFL);
    }

    // WRITES A LONG AS TWO BIG-ENDIAN INTS
    private void putLong(byte[] b, int off, long l) 
    {
        putInt(b, off, (int)((l >> 32) & 0xFFFFFFFF));
        putInt(b, off + 4, (int)(l & 0xFFFFFFFF));
    }

    // READS A BIG-ENDIAN INT
    private int getInt(byte[] b, int off) 
    {
        return(((b[off + 0] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) |
               ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF));
    }

    // WRITES A BIG-ENDIAN INT
    private void putInt(byte[] b, int off, int i) 
    {
        b[off + 0] = (byte)((i >> 24) & 0xFF);
        b[off + 1] = (byte)((i >> 16) & 0xFF);
        b[off + 2] = (byte)((i >> 8) & 0xFF);
        b[off + 3] = (byte)(i & 0xFF);
    }
}
