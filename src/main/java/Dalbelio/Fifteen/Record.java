/*
 * Holds saved progress for every stage in static fields and moves it to and from record 1 of the
 * record store "FifteenPuzzleRec". Each stage entry holds four time chars, a score (-1 when there
 * is none), an effect value, a starting empty position, a 16-cell map and a list of integer moves.
 * The constructor must run before the static methods, because it allocates the gameprocs entries
 * that they fill in place. readLastProcess opens the store, loads it or seeds it, and closes it
 * again; writeLastProcess writes the same layout back.
 */
package Dalbelio.Fifteen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Record {
    /**
     * An inner non-static class, so instances need an enclosing Record, which is why the
     * constructor creates them.
     */
    class GameProcess {
        public int[]   firstMap = new int[16];
        public int     firstEmptyPos;
        public int     effect;
        public char[]  time=new char[4];
        public int     scores;
        public Vector  moves=new Vector();
    }

    private static RecordStore storeParams;
    private static boolean alreadyInit;

    /**
     * Written first in the record; HighScore.init uses it to place the highlight.
     */
    public static int lastLevel;
    public static GameProcess[] gameprocs;

    /**
     * Replaces gameprocs with fresh entries every time it runs; the static methods index entries 0
     * to Game.MAX_GAME_LEVEL-1 without checking.
     */
    public Record() {
        alreadyInit = false;
        gameprocs = new GameProcess[Game.MAX_GAME_LEVEL];
        for(int j = 0; j < Game.MAX_GAME_LEVEL; j++) {
            gameprocs[j] = new GameProcess();
        }
    }

    /**
     * Afterwards the store is closed and storeParams is null.
     */
    public static void readLastProcess() {
        openScores();
        closeScores();
    }

    /**
     * Record layout: lastLevel, then for each stage 4 time chars, score, effect, empty position,
     * 16 map ints, the move count and the moves. initStoreParams writes the same order and
     * openScores reads it, so a change to the layout must be made in all three methods.
     */
    public static void writeLastProcess() {
        try {

            byte[] data;
            try{

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                DataOutputStream das = new DataOutputStream(baos);

                das.writeInt(lastLevel);
                for(int j = 0; j < Game.MAX_GAME_LEVEL; j++) {
                    for(int c = 0; c < 4; c++) {
                        das.writeChar(gameprocs[j].time[c]);
                    }
                    das.writeInt(gameprocs[j].scores);
                    das.writeInt(gameprocs[j].effect);
                    das.writeInt(gameprocs[j].firstEmptyPos);
                    for (int i = 0; i < 16; i++) {
                        das.writeInt(gameprocs[j].firstMap[i]);
                    }
                    das.writeInt(gameprocs[j].moves.size());
                    for (int i = 0; i < gameprocs[j].moves.size(); i++) {
                        Integer n = (Integer) gameprocs[j].moves.elementAt(i);
                        das.writeInt(n.intValue());
                    }
                }

                data = baos.toByteArray();
                das.close();
            }
            catch(IOException ioe) {
                // Stream errors become RecordStoreException, so the outer catch handles both and
                // nothing is written.
                throw new RecordStoreException();
            }

            // Uses the store if openScores left it open. Otherwise it opens the store without
            // loading it, so the progress in memory stays, writes record 1 and closes it again.
            if (storeParams != null) {
                // Record 1 must already exist, which openScores arranges by seeding an empty
                // store.
                storeParams.setRecord(1, data, 0, data.length);
            }
            else {
                storeParams = RecordStore.openRecordStore("FifteenPuzzleRec", true);
                storeParams.setRecord(1, data, 0, data.length);
                closeScores();
            }
        }
        catch(RecordStoreException e) {
        }

    }

    /**
     * Seeds every stage with the same defaults: time chars '0','0','0','1', score -1, effect 0,
     * empty position 5, a fixed 16-cell map and a fixed list of 28 moves. It then writes them with
     * the same layout as writeLastProcess. In a new store, addRecord gives this first record ID 1.
     */
    private static void initStoreParams() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // lastLevel is reset together with the entries.
            lastLevel = 0;
            for(int j = 0; j < Game.MAX_GAME_LEVEL; j++) {
                gameprocs[j].time[0]='0';
                gameprocs[j].time[1]='0';
                gameprocs[j].time[2]='0';
                gameprocs[j].time[3]='1';
                gameprocs[j].scores=-1;
                gameprocs[j].effect = 0;

                gameprocs[j].firstEmptyPos = 5;
                int array[] = {0,5,1,7,4,15,3,2,12,9,6,11,13,8,10,14};

                for (int i = 0; i < 16; i++) {
                    gameprocs[j].firstMap[i] = array[i];
                }
                int array2[] = {0,3,3,1,2,0,3,1,1,2,0,3,1,2,0,3,1,2,2,1,2,0,3,1,0,3,1,3};
                // The list is cleared first so that seeding again does not append to old moves.
                gameprocs[j].moves.removeAllElements();
                for (int i = 0; i < array2.length; i++) {
                    gameprocs[j].moves.addElement(new Integer(array2[i]));
                }
            }

            byte b[];
            try{
                dos.writeInt(lastLevel);
                for(int j = 0; j < Game.MAX_GAME_LEVEL; j++) {
                    for(int c = 0; c < 4; c++) {
                        dos.writeChar(gameprocs[j].time[c]);
                    }
                    dos.writeInt(gameprocs[j].scores);
                    dos.writeInt(gameprocs[j].effect);
                    dos.writeInt(gameprocs[j].firstEmptyPos);
                    for ( int i = 0; i < 16; i++ ) {
                        dos.writeInt(gameprocs[j].firstMap[i]);
                    }
                    dos.writeInt(gameprocs[j].moves.size());
                    for (int i = 0; i < gameprocs[j].moves.size(); i++) {
                        Integer n = (Integer) gameprocs[j].moves.elementAt(i);
                        dos.writeInt(n.intValue());
                    }
                }

                b = baos.toByteArray();
                dos.close();
            }
            catch(IOException ioe) {
                throw new RecordStoreException();
            }
            // Needs storeParams open; openScores calls this right after opening.
            storeParams.addRecord(b, 0, b.length);
        }
        catch(RecordStoreException rse) {
            System.out.println(rse.toString());
            // On failure the store is closed, so storeParams is null afterwards.
            closeScores();
        }
    }

    /**
     * Opens or creates the store and leaves it open in storeParams until closeScores is called. An
     * empty store is seeded; otherwise record 1 is decoded into the existing entries.
     */
    public static void openScores() {
        try {
            storeParams = RecordStore.openRecordStore("FifteenPuzzleRec", true);
            if(storeParams.getNumRecords() == 0) {
                initStoreParams();
            }
            else {
                byte data[]=storeParams.getRecord(1);
                if(data != null) {
                    // A short or damaged record stops the read part way: entries decoded before
                    // the error keep their new values, and the rest keep what they held.
                    try{
                        ByteArrayInputStream bais = new ByteArrayInputStream(data);
                        DataInputStream dis = new DataInputStream(bais);

                                                lastLevel = dis.readInt();
                        for(int j = 0; j < Game.MAX_GAME_LEVEL; j++) {
                            for(int c = 0; c < 4; c++) {
                                gameprocs[j].time[c] = dis.readChar();
                            }
                            gameprocs[j].scores=dis.readInt();
                            gameprocs[j].effect=dis.readInt();
                            gameprocs[j].firstEmptyPos=dis.readInt();
                            for ( int i = 0; i < 16; i++ ) {
                                gameprocs[j].firstMap[i]=dis.readInt();
                            }
                            int movesCount = dis.readInt();
                            // Clears the list before refilling it, so moves from an earlier load
                            // are not kept.
                            gameprocs[j].moves.removeAllElements();
                            for (int i = 0; i < movesCount; i++) {
                                gameprocs[j].moves.addElement(new Integer(dis.readInt()));
                            }
                        }
                    }
                    catch(IOException e) { }
                }
            }
        }
        catch(RecordStoreException e) {
        }
    }

    /**
     * Does nothing when no store is open. storeParams is set to null even if closing fails, and
     * writeLastProcess then opens the store itself.
     */
    public static void closeScores() {
        if (storeParams != null) {
            try {
                storeParams.closeRecordStore();
            }
            catch (RecordStoreException rsex) { }
            storeParams = null;
        }
    }
}
