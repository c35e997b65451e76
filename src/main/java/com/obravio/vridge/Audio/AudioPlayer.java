package com.obravio.vridge.Audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.obravio.vridge.Communication.NetworkPacket;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Plays the PC's audio channel: 16-bit little-endian PCM, stereo, 48 kHz. Packets are written to
 * the track on its own thread, so a full track buffer never holds up the network thread.
 */
public class AudioPlayer {
    private static final int SAMPLE_RATE = 48000;

    private final ArrayBlockingQueue<NetworkPacket> queue = new ArrayBlockingQueue<NetworkPacket>(32);
    private final AudioTrack track;
    private final Thread thread;
    private volatile boolean released = false;

    public AudioPlayer() {
        int minBuffer = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        // At least 40 ms: 48000 * 0.04 frames of 4 bytes is 7680 bytes.
        track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, 7680), AudioTrack.MODE_STREAM);

        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!released) {
                    NetworkPacket packet;
                    try {
                        packet = queue.take();
                    } catch (InterruptedException e) {
                        break;
                    }
                    // While paused a write could block once the buffer fills, so the audio is
                    // dropped instead.
                    if (!released && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
                        track.write(packet.data, 0, packet.dataSize);
                    packet.Release();
                }
            }
        });
        thread.setName("VRidge-Audio");
        thread.setPriority(Thread.NORM_PRIORITY + 2);
        thread.start();
    }

    public void start() {
        if (!released)
            track.play();
    }

    public void pause() {
        if (!released) {
            track.pause();
            track.flush();
        }
    }

    /**
     * A full queue drops the packet, so audio never lags far behind.
     */
    public void enqueue(NetworkPacket packet) {
        if (released || !queue.offer(packet))
            packet.Release();
    }

    public void release() {
        released = true;
        thread.interrupt();
        try {
            thread.join();
        } catch (InterruptedException ignored) {
        }
        track.release();
        NetworkPacket packet;
        while ((packet = queue.poll()) != null)
            packet.Release();
    }
}
