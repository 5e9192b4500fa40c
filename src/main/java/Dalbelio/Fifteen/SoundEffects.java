/*
 * Loads four WAV clips from the application's resources into static Nokia Sound objects shared by
 * all instances, and plays them through static methods. A clip is playable only once some instance
 * has been constructed and has loaded it. Each play method stops its clip and plays it once, and
 * killAll releases every loaded clip.
 */
package Dalbelio.Fifteen;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

import java.io.InputStream;

public class SoundEffects implements SoundListener {

    /**
     * A null field means the clip never loaded or was released, so each play method checks it
     * before use.
     */
    private static Sound menuStep = null;
    private static Sound menuOk   = null;
    private static Sound move     = null;
    private static Sound win      = null;

    public SoundEffects() {
        try {
            // One buffer is reused: each clip's resource is read into it in turn and a Sound is
            // built from it before the next read.
            byte [] buffer = new byte[50000];
            InputStream wavstream;

                // If any step throws, loading stops there: clips loaded earlier still play, and
                // the rest stay null so their play methods do nothing.
                wavstream = getClass().getResourceAsStream("/menustep.wav");
                wavstream.read(buffer, 0, buffer.length);
                menuStep = new Sound(buffer, Sound.FORMAT_WAV);
                menuStep.init(buffer, Sound.FORMAT_WAV);
                menuStep.setSoundListener(this);
                wavstream.close();
                
                wavstream = getClass().getResourceAsStream("/menuok.wav");
                wavstream.read(buffer, 0, buffer.length);
                menuOk = new Sound(buffer, Sound.FORMAT_WAV);
                menuOk.init(buffer, Sound.FORMAT_WAV);
                menuOk.setSoundListener(this);
                wavstream.close();
                
                wavstream = getClass().getResourceAsStream("/move.wav");
                wavstream.read(buffer, 0, buffer.length);
                move = new Sound(buffer, Sound.FORMAT_WAV);
                move.init(buffer, Sound.FORMAT_WAV);
                move.setSoundListener(this);
                wavstream.close();
                
                wavstream = getClass().getResourceAsStream("/win.wav");
                wavstream.read(buffer, 0, buffer.length);
                win = new Sound(buffer, Sound.FORMAT_WAV);
                win.init(buffer, Sound.FORMAT_WAV);
                win.setSoundListener(this);
                wavstream.close();
                
                buffer = null;
            
        }
        catch(Exception e) {
            
        }
    }

    /**
     * Registered as the listener on every clip, but state events are ignored.
     */
    public void soundStateChanged(Sound sound, int event) {
    }
    
    /**
     * Releases each clip that loaded; afterwards every play method is a no-op.
     */
    public static void killAll() {
        if(menuStep != null) menuStep.release();
        // Nulling after release makes later play calls and a second killAll skip this clip.
        menuStep = null;
        if(menuOk != null) menuOk.release();
        menuOk = null;
        if(move != null) move.release();
        move = null;
        if(win != null) win.release();
        win = null;
    }

    public static void sndMenuStep() {
        if(menuStep != null) {
            // A clip that is already playing is stopped first, so each call plays it once from a
            // fresh start.
            menuStep.stop();
            menuStep.play(1);
        }
    }

    public static void sndMenuOk() {
        if(menuOk != null) {
            menuOk.stop();
            menuOk.play(1);
        }
    }
    
    public static void sndWinner() {
        if(win != null) {
            win.stop();
            win.play(1);
        }
    }
    
    public static void sndGameMove() {
        if(move != null) {
            move.stop();
            move.play(1);
        }
    }
}
