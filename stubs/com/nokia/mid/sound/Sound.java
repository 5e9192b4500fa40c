/*
 * Stand-in for the phone's Nokia UI API, which no registry serves: plays WAV data through
 * javax.sound.sampled where the machine has an audio line, and stays silent where it has none.
 */
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public class Sound {
    public static final int FORMAT_WAV = 5;
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private byte[] data;
    private Clip clip;
    private SoundListener listener;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    /**
     * Keeps its own copy, since the caller may reuse the array for the next clip.
     */
    public void init(byte[] data, int type) {
        release();
        this.data = new byte[data.length];
        System.arraycopy(data, 0, this.data, 0, data.length);
    }

    public void setSoundListener(SoundListener listener) {
        this.listener = listener;
    }

    /**
     * Plays the clip loop times; 0 loops until stop.
     */
    public void play(int loop) {
        try {
            if (clip == null) {
                clip = AudioSystem.getClip();
                clip.open(AudioSystem.getAudioInputStream(new ByteArrayInputStream(data)));
            }
            clip.setFramePosition(0);
            clip.loop(loop - 1);
            tell(SOUND_PLAYING);
        }
        catch (Exception e) {
            // No audio line here: the sound stays silent.
        }
    }

    public void stop() {
        if (clip != null && clip.isRunning()) {
            clip.stop();
            tell(SOUND_STOPPED);
        }
    }

    public void release() {
        if (clip != null) {
            clip.close();
            clip = null;
        }
    }

    private void tell(int event) {
        if (listener != null) listener.soundStateChanged(this, event);
    }
}
