/*
 * Talks to the dancer content server over MIDP connections from a Runnable and shows progress on a
 * gauge. Callers pick a mode and an index with reset and start the thread. Mode 2 fetches the
 * downloadable dancer names, mode 3 fetches the ranking table, and mode 1 downloads the ten pose
 * images of the dancer at index in the last fetched list. Text replies land in tempString and are
 * parsed by loadNames or setRanking, which both expect a line starting with "1&" followed by
 * &-separated fields. Results and failures are handed back to Game.
 */
package FenmeTix;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public class Download extends Form implements Runnable {

    private Gauge myGauge;
    private Game myGame;
    private final int DANCER_COUNT = 10;
    private final int DANCER_LEN = 1+(DANCER_COUNT*4)+(DANCER_COUNT*2);
    private String tempString;
    private String userName;
    private String password;

    private String url;
    private String[] dancerNewList;
    private int newListCount;
    private int mode;
    private boolean downloaded;
    private int index;

    private byte[][] dancerData;
    private long[] len;

    private StringBuffer buffer;
    private StreamConnection connection;
    private InputStream inputStream ;

    // for ranking
    private int ranking[] = new int[10];
    private String users[] = new String[10];


    // constructor
    public Download(Game myGame) {
        super("Thumb Jammin' 2.0");

        url = "http://content.example/dancers/";

        // initializing image list
        this.append("\n\n");
        append(myGauge = new Gauge("", false, 30, Gauge.CONTINUOUS_IDLE));
        // Holds up to DANCER_COUNT names from the last successful list fetch.
        dancerNewList = new String[DANCER_COUNT];
        downloaded = false;
        newListCount = 0;
        userName = "";
        password = "";
        this.myGame = myGame;
    }

    // get the list of dancer names
    public void getDancerList() {
        String link;
        buffer = new StringBuffer();
        connection = null;
        inputStream = null;
        int character;
        final int SPACE = ' ';
        int len = -1;
        final int MAX = 200;
        int length = 0;
        long total = 0;
        int received;

        myGauge.setValue(10);

        // request the dancer list from dancerList.php
        try {
            // The list and ranking requests share this URL. The user and password are
            // percent-encoded, and index is sent as the score.
            connection = (StreamConnection)Connector.open(url+"dancerList.php?gid=1&user="+encode(userName)+"&password="+encode(password)+"&score="+index+"&mode="+mode);
            inputStream = connection.openInputStream();
            myGauge.setValue(15);
            // Uses the stated content length when one exists. Other connection types, or a missing
            // header, leave len at -1.
            if (connection instanceof HttpConnection) {len = (int)((HttpConnection)connection).getLength();}
            if (len != -1) {
                // With a known length, control characters become spaces and reading stops after
                // 201 chars (once total > MAX), whatever length was stated.
                for (int i = 0; i < len; i++) {
                    if ((character = inputStream.read()) != -1) {
                        if (character < 32) {character = SPACE;}
                        buffer.append((char) character);
                        total++;
                        if (total > MAX) {break;}
                    }
                }
            } else {
                // With no known length, the whole stream is read in 144-byte chunks with bytes
                // kept as they are, so a newline survives for loadNames to cut at.
                byte[] data = new byte[144];
                while((received = inputStream.read(data, 0,data.length)) != -1) {
                    for(int i=0; i<received; i++) {
                        character = data[i] & 0xff;
                        buffer.append((char) character);
                    }
                }
            }

            // close the connection and keep the response
            myGauge.setValue(20);
            try {
                if (inputStream != null) {inputStream.close();}
                if (connection != null) {connection.close();}
            } catch (Exception e) {}
            // The raw body is kept in tempString for loadNames or setRanking.
            link = buffer.toString();
            tempString = link;
            myGauge.setValue(25);
        }
        catch (IOException e) {
            // On failure, tempString holds the HTTP response message or the exception text instead
            // of a body.
            if(connection != null){
                try {
                link=null;
                if(connection instanceof HttpConnection) link = ((HttpConnection)connection).getResponseMessage();
                if(link==null){link = "No Response message";}
                    tempString = link;
                }catch(IOException e2) {tempString = e2.toString();}
            } else {tempString = e.toString();}
        }
        catch (IllegalArgumentException e) {tempString = e.toString();}
        // Closes again after either path; errors from a second close are ignored.
        if (inputStream != null){try{inputStream.close();}catch(Exception e) {}}
        if(connection != null){try{connection.close();}catch(Exception e) {}}
    }

    // load the list of names
    public void loadNames() {
        newListCount = 0;
        myGauge.setValue(5);
        // Cuts at the first newline and also drops the char before it, so "1&Bob&Ann\r\n" becomes
        // "1&Bob&Ann". A newline at position 0 is left alone.
        if(tempString.indexOf(10)>0) {tempString = tempString.substring(0, tempString.indexOf(10)-1);}
        myGauge.setValue(30);
        // "1&Bob&Ann" yields Bob and Ann, and at most DANCER_COUNT names are kept. Any other reply
        // marks the list as not downloaded.
        if(tempString.startsWith("1&")) {
            tempString = tempString.substring(tempString.indexOf('&')+1);
            while(tempString.length() > 0 && newListCount < DANCER_COUNT) {
                if(tempString.indexOf('&') > 0) {
                    dancerNewList[newListCount] = tempString.substring(0,tempString.indexOf('&'));
                    tempString = tempString.substring(tempString.indexOf('&')+1);
                } else {
                    dancerNewList[newListCount] = tempString;
                    tempString = "";
                }
                newListCount++;
            }
            downloaded = true;
        } else {downloaded=false;}
    }

    // release downloaded data
    public void clear() {
        // Drops the references to the image buffers so that their memory can be reclaimed.
        dancerData = null;
        len = null;
    }


    // reset mode and index
    public void reset(int iMode, int iInd) {
        index = iInd;
        mode = iMode;
    }


    // download the images of the selected dancer
    public byte[][] saveImages() {

        // Fixed per-pose buffers of 4096 bytes for colour and 1000 for mono; the real size of each
        // pose goes into len[k].
        if(Game.isColor) {dancerData = new byte[DANCER_COUNT][4096];}
        else {dancerData = new byte[DANCER_COUNT][1000];}
        len = new long[DANCER_COUNT];
        boolean shouldSave = true;
        String u;
        connection = null;
        inputStream = null;
        int num;

        // Download data from the link, if present
        myGauge.setValue(2);
        for(int k=0; k<DANCER_COUNT; k++) {
             u = url;
            try {
                connection = null;
                inputStream = null;
                if(Game.isColor) {u+="color/";}
                // The URL path is the base, then color/ in colour mode, then the dancer name with
                // spaces turned into underscores, then model1.png up to model10.png.
                connection = (StreamConnection)Connector.open(u+dancerNewList[index].replace(' ', '_')+"/model"+(k+1)+".png");
                inputStream = connection.openInputStream();
                if (connection instanceof HttpConnection) {len[k] = ((HttpConnection)connection).getLength();}
                // an image without a stated length, or longer than the buffer, fails the download
                if (len[k] < 0 || len[k] > dancerData[k].length) {throw new IOException();}
                // Reads one byte at a time, and a stream that ends early fails the download.
                for (int i = 0; i < len[k]; i++) {
                    if ((num = inputStream.read()) == -1) {throw new IOException();}
                    dancerData[k][i] = (byte)(num & 0xFF);}
                try {
                    if (inputStream != null) {inputStream.close();}
                    if (connection != null) {connection.close();}
                } catch (Exception e) {shouldSave = false; break;}
            } catch (IOException e) {shouldSave = false; break;}
                catch(IllegalArgumentException e2) {shouldSave = false; break;}
            if (inputStream != null){try{inputStream.close();}catch(Exception e) {}}
            if(connection != null){try{connection.close();}catch(Exception e) {}}
            // The gauge advances by 3 per pose, up to 30.
            myGauge.setValue((k+1)*3);
        }
        return shouldSave?dancerData:null;
    }

    // is downloaded the names
    public boolean isLoaded() {
        return downloaded;
    }

    // get ranking
    public int[] getRanking() {
        return ranking;
    }

    // get user names for ranking
    public String[] getUser() {
        return users;
    }


    // set ranking data
    public boolean setRanking(String buffer) {
        // "1&ann=12&bob=7" gives users {ann, bob} and ranking {12, 7}. A non-numeric score becomes
        // 0, at most ten entries are read, and slots past the last entry keep earlier values.
        if(buffer.startsWith("1&")) {
            buffer = buffer.substring(buffer.indexOf('&')+1);
            String nameScore;
            for(int i=0; buffer.length() > 0 && i < 10; i++) {
                if(buffer.indexOf('&') > 0) {
                    nameScore = buffer.substring(0,buffer.indexOf('&'));
                } else {
                    nameScore = buffer;
                }
                users[i] = nameScore.substring(0, nameScore.indexOf('='));
                nameScore = nameScore.substring(nameScore.indexOf('=')+1);
                try {
                    ranking[i] = Integer.parseInt(nameScore);
                } catch(NumberFormatException e) {ranking[i] = 0;}
                if(buffer.indexOf('&') > 0) {
                    buffer = buffer.substring(buffer.indexOf('&')+1);
                } else {buffer = "";}
            }
            return true;
        }
        return false;
    }


    // percent-encode a query value as UTF-8
    private static String encode(String value) throws IOException {
        StringBuffer out = new StringBuffer();
        byte[] bytes = value.getBytes("UTF-8");
        for(int i=0; i<bytes.length; i++) {
            char c = (char) (bytes[i] & 0xFF);
            // Unreserved ASCII passes through and every other UTF-8 byte becomes %XX. 0x100|c
            // forces three hex digits so that substring(1) keeps a leading zero: a space gives
            // "120", then %20.
            if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.*".indexOf(c) >= 0) {out.append(c);
            } else {out.append('%').append(Integer.toHexString(0x100 | c).substring(1).toUpperCase());}
        }
        return out.toString();
    }


    // thread
    public void run() {
        if(mode == 1) {
           myGauge.setLabel("Downloading"+((Game.isColor)?"...":", Please Wait..."));
           // Hands Game the image buffers, or null if any pose failed, together with the lengths.
           myGame.saveImage(saveImages(), len);
        } else if(mode==2 || mode == 3) {
            myGauge.setLabel("Loading List...");
            // Credentials are fetched from Game again for each list or ranking request.
            userName=myGame.getName();
            password=myGame.getPassword();
            getDancerList();
            if(mode == 2) {
                loadNames();
                if(downloaded) {
                    // Copies only the names found, so Game gets an array of exact length.
                    String list[] = new String[newListCount];
                    for(int i=0; i<newListCount; i++) {list[i] = dancerNewList[i];}
                    myGame.setList(list);
                } else {
                    myGame.loginError();
                }
            } else {
                if(setRanking(tempString)) {
                    myGame.viewRanking();
                } else {
                    myGame.loginError();
                }
            }
        }
    }
}
