package com.htc.vr.sdk.tools;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Encoder thread that drains AVC output from an input Surface into an MP4 file. Order: construct,
 * prepare(), start(), quit(); run() releases everything when it exits.
 */
public class VideoRecorder extends Thread {
    private static final boolean DEBUG = false;

    private static final String TAG = VideoRecorder.class.getSimpleName();
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int FRAME_RATE = 30;
    /**
     * With FRAME_RATE 30, a sync frame every 10 seconds is one every 300 frames.
     */
    private static final int IFRAME_INTERVAL = 10;

    /**
     * In microseconds: 10000 us = 10 ms per dequeue wait.
     */
    private static final int TIMEOUT_US = 10000;

    private int width;
    private int height;
    private int bitrate;
    private String outputPath;

    private MediaCodec encoder;
    private Surface surface;
    private MediaMuxer muxer;
    private boolean isMuxerStarted = false;
    private int trackIndex = -1;

    private AtomicBoolean quit = new AtomicBoolean(false);

    /**
     * Reused by every dequeueOutputBuffer call, so its fields describe only the most recently
     * dequeued buffer.
     */
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo(); // allocate one and only one BufferInfo

    public VideoRecorder(int width, int height, int bitrate, String outputPath) {
        super(TAG);
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.outputPath = outputPath;
    }

    /**
     * Caller must have started the muxer. Codec-config and empty buffers are dropped; only the
     * valid byte window of the rest is written.
     */
    private void handleEncordedData(int encoderStatus) {
        ByteBuffer encodedData = encoder.getOutputBuffer(encoderStatus);

        // Codec config data is passed to the MediaMuxer through the format set on INFO_OUTPUT_FORMAT_CHANGED,
        // so it is ignored here.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            bufferInfo.size = 0;
        }

        if (bufferInfo.size == 0) {
            encodedData = null;
        }

        if (encodedData != null) {
            // E.g. offset 0, size 4096 gives position 0 and limit 4096.
            encodedData.position(bufferInfo.offset);
            encodedData.limit(bufferInfo.offset + bufferInfo.size);

            muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
        }
    }

    /**
     * The muxer can only take a track before start(), so the track is added and the muxer started
     * here; a second format change throws.
     */
    private void handleFormatChange() {
        if (isMuxerStarted) { // should happen before receiving buffers, and should only happen once
            throw new IllegalStateException("output format already changed!");
        }
        MediaFormat newFormat = encoder.getOutputFormat();

        // Add the track with the given format here, and keep index for each track.

        // now that we have the output format, start the muxer
        Log.i(TAG, "format changed: " + newFormat.toString());
        trackIndex = muxer.addTrack(newFormat);
        muxer.start();
        isMuxerStarted = true;
    }

    /**
     * COLOR_FormatSurface means frames arrive through the Surface, not byte buffers;
     * createInputSurface must follow configure and precede start.
     */
    private void prepareEncoder() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        // set output color format
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // set bit rate
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        // set frame rate
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        // set sync frame interval
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

        Log.d(TAG, "created video format: " + format);
        encoder = MediaCodec.createEncoderByType(MIME_TYPE);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        surface = encoder.createInputSurface();
        encoder.start();
    }

    /**
     * Exits only when quit is set. Other negative statuses fall through and are ignored.
     */
    private void recordLoop() {
        while (!quit.get()) {
            int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);

            if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                handleFormatChange();
                continue;
            }

            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                try {
                    // wait 10ms
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
                continue;
            }

            if (encoderStatus >= 0) {
                if (isMuxerStarted) {
                    handleEncordedData(encoderStatus);
                } else {
                    // throws error
                    throw new IllegalStateException("MediaMuxer dose not call addTrack(format) ");
                }
                // Every dequeued buffer goes back to the codec; otherwise the encoder runs out of
                // output buffers.
                encoder.releaseOutputBuffer(encoderStatus, false);
            }
        }

    }

    private void release() {
        if (encoder != null) {
            encoder.stop();
            encoder.release();
            encoder = null;
        }
        if (muxer != null) {
            try {
                // stop() throws when the muxer never started (no format change arrived); ignored
                // so release() still completes.
                muxer.stop();
            } catch (IllegalStateException e) {
                // ignore
            }
            muxer.release();
            muxer = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }
    
    /**
     * Null until prepare() has run, and again once released.
     */
    public Surface getInputSurface() {
        return surface;
    }

    /**
     * True from construction until quit(), whether or not the thread was ever started.
     */
    public boolean isRecording() {
        return !quit.get();
    }

    public void prepare() {
        try {
            prepareEncoder();
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
    }

    /**
     * The loop notices this within about one dequeue timeout or sleep; release then happens on the
     * recorder thread. A recorder whose thread was never started is released here.
     */
    public final void quit() {
        quit.set(true);
        if (getState() == State.NEW) {
            release();
        }
    }

    @Override
    public void run() {
        try {
            // the encoder is configured in prepare() before the MediaMuxer is constructed
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            recordLoop();
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        } finally {
            release();
        }
    }

}
