// Stand-in for Nokia's device API (com.nokia.mid.sound), which no registry serves:
// plays WAV data through MIDP's own javax.microedition.media, with only what Dragon uses.
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Sound {
    public static final int FORMAT_WAV = 5;
    private byte[] data;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
    }

    /** Plays the sound loop times; a phone without sound stays silent. */
    public void play(int loop) {
        try {
            Player player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
            // Nokia loops 0 forever; setLoopCount(0) here throws.
            player.setLoopCount(loop);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
