/*
 * Turns the server's video stream into frames drawn on a surface through a hardware MediaCodec.
 * Packets given to enqueuePacket pass through a bounded queue to a packet thread. That thread
 * parses each packet as SessionSettings and reports frame-number gaps to the ack tracker; on the
 * first trailer it picks a decoder, configures the codec and starts the output thread. Until a
 * frame carrying parameter sets arrives, only such frames are split into NAL units and fed through
 * submitFrame, which rewrites H.264 SPS data and caches ALT_SPS and ALT_PPS units for the next
 * ALT_IDR; later frames go whole through submitData. A separate output thread renders only the
 * newest decoded buffer, a settings listener starts or interrupts idle worker threads by latency
 * mode, and release tears everything down in a fixed order.
 */
package com.obravio.vridge.decoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;

import com.google.protobuf.InvalidProtocolBufferException;
import com.obravio.vridge.Communication.FrameAckTracker;
import com.obravio.vridge.Communication.NetworkPacket;
import com.obravio.vridge.Communication.hub.ConnectionHub;
import com.obravio.vridge.Communication.hub.ConnectionListener;
import com.obravio.vridge.VridgeSession;
import com.obravio.vridge.stats.frames.FrameStats;
import com.obravio.vridge.proto.CodecType;
import com.obravio.vridge.proto.FrameContext;
import com.obravio.vridge.proto.LatencyMode;
import com.obravio.vridge.proto.ServerMessage;
import com.obravio.vridge.proto.SessionSettings;
import com.obravio.vridge.proto.Trailer;
import com.obravio.vridge.timing.FrameTimer;
import com.obravio.vridge.util.ExceptionHandler;
import com.obravio.vridge.util.Log2;
import com.obravio.vridge.util.MessageParser;
import com.obravio.vridge.util.analytics.Analytics;

import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;
import org.jcodec.codecs.h264.io.model.VUIParameters;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

public class VideoDecoder {

    private VridgeSession owner = null;
    /**
     * Set once onStreamInfo has tried to configure the codec, whatever the result; until then
     * every trailer reruns onStreamInfo.
     */
    private Boolean headerReceived = false;
    /**
     * True until feedNalUnits has run once; while true, frames without parameter sets are skipped,
     * and afterwards every frame goes to submitData.
     */
    private Boolean needsBitstreamInit = true;
    /**
     * Previous frame index seen by submitFrame, used only for the lost-frame statistics.
     */
    private int lastFrameIndex;
    /**
     * Trailer frame number last seen by the packet thread; starting at 0 makes frame 1 the first
     * expected one.
     */
    private int lastFrameNumber = 0;

    /**
     * Volatile because the packet, output and worker loops all poll it from their own threads.
     */
    private volatile boolean stopped;

    private long lastErrorCheckTime;

    private final ExceptionHandler errorSink;

    private CodecType codecType;
    /**
     * Holds at most 15 packets between enqueuePacket and the packet thread.
     */
    private ArrayBlockingQueue<NetworkPacket> packetQueue;
    private Thread packetThread;
    /**
     * SPS kept for submitSpsReply while the baseline workaround is active; it is the same object
     * that was sent with profile 66.
     */
    private SeqParameterSet pendingSps;
    /**
     * Cached ALT_PPS and ALT_SPS units, each replaced by the next one received and prepended to
     * every ALT_IDR unit.
     */
    private byte[] ppsBytes;
    private byte[] spsBytes;
    /**
     * Null until the first settings message or never; an empty array means workers are switched
     * off.
     */
    private Thread[] workerThreads;
    private Exception lastException;
    private FrameAckTracker ackTracker;
    private boolean constrainedHighSupported;
    /**
     * Cleared after the first H.264 PPS, so the profile change and SPS resend happen at most once
     * per decoder.
     */
    private boolean baselineHackNeeded;
    private MediaCodecInfo avcDecoderInfo;
    private MediaCodecInfo hevcDecoderInfo;
    private boolean needsSpsFixup;
    private boolean needsRestrictionFix;
    private boolean invalidationH264Supported;
    private boolean invalidationH265Supported;
    /**
     * Copied from the per-codec flag in configure; when false, submitFrame pins the level and
     * limits the SPS to one reference frame.
     */
    private boolean invalidationEnabled;
    private boolean supportsMaxSize;

    private int width;
    private int height;

    /*
        Statistics
     */
    private long totalLatencyMs;
    /**
     * Frames missing between consecutive submitFrame indices, and how many separate gaps they came
     * in.
     */
    private int lostFrameCount;
    private int frameGapCount;
    private int submittedFrameCount;
    /**
     * Gets both the submit-side delay from submitFrame and the render latency from the output
     * thread.
     */
    private long totalDecodeDelay;

    private MediaCodec codec;
    /**
     * Filled only below Lollipop; getInputBuffer reads from it there.
     */
    private ByteBuffer[] inputBuffers;
    /**
     * Passed to codec.configure, so it must be set before configure runs, which onStreamInfo does.
     */
    private Surface outputSurface;

    private Thread mainThread;
    private ConnectionListener settingsListener;
    /**
     * Last presentation time handed to the codec, used to keep timestamps strictly increasing.
     */
    private long lastSubmitTime;
    private boolean directDecodeSupported;

    /**
     * The packet thread starts here, before any codec exists; the codec itself is created later
     * from the first trailer the packet thread sees.
     */
    public VideoDecoder(VridgeSession session, ExceptionHandler errorSink, FrameAckTracker ackTracker) {
        owner = session;
        this.errorSink = errorSink;
        this.ackTracker = ackTracker;

        // enqueuePacket uses offer, so when 15 packets are already waiting a new one is refused
        // instead of blocking the caller.
        packetQueue = new ArrayBlockingQueue<NetworkPacket>(15);
        startPacketThread();

        ConnectionHub.addListener(settingsListener = new ConnectionListener() {
            @Override
            public void onMessage(ServerMessage message) {
                // Aggressive mode creates workers only if none exist; any other mode interrupts
                // existing ones and leaves an empty array, so a later Aggressive message starts a
                // fresh set.
                if (message.getSettings().getLatencyMode() == LatencyMode.Aggressive) {
                    if (workerThreads == null || workerThreads.length == 0) {
                        // One worker per available processor, for example eight on an eight-core
                        // device.
                        workerThreads = new Thread[Runtime.getRuntime().availableProcessors()];
                        startWorkerThreads();
                    }
                } else {
                    if (workerThreads != null && workerThreads.length != 0) {
                        for (Thread thread : workerThreads)
                            if (thread != null)
                                thread.interrupt();
                    }
                    workerThreads = new Thread[0];
                }
            }
        });
    }

    /**
     * Polls in 10 ms (10000 µs) slices until an index is free or stop is requested. Returns -1
     * after a codec error, a negative index if stop came first, and logs waits of 20 ms or more.
     */
    private int waitForInputBuffer() {
        int index = -1;
        long startTime = DecoderUtils.nowMillis();

        // Keep looping until an input buffer is available or the decoder is stopped
        try {
            while (index < 0 && !stopped) {
                index = codec.dequeueInputBuffer(10000);
            }
        } catch (Exception e) {
            handleCodecException(e, null, 0, true);
            return -1;
        }
        // Reached only when stopped, so no delay is measured or logged.
        if (index < 0)
            return index;
        long delay = DecoderUtils.nowMillis() - startTime;
        if (delay >= 20)
            Log2.warn("Waiting for input buffer was too long: " + delay + " ms");
        return index;
    }

    /**
     * Prefers a decoder that reports High profile support and falls back to any AVC decoder; the
     * result may be null, which configure turns into -1.
     */
    private MediaCodecInfo findAvcDecoder() {
        MediaCodecInfo decoder = DecoderUtils.findDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);

        if (decoder == null)
            decoder = DecoderUtils.findFallbackDecoder(MediaFormat.MIMETYPE_VIDEO_AVC);
        return decoder;
    }

    /**
     * Takes the decoder DecoderUtils finds and returns it even when it is not on the safe list;
     * that case is only logged.
     */
    private MediaCodecInfo findHevcDecoder() {
        MediaCodecInfo decoder = DecoderUtils.findDecoder(MediaFormat.MIMETYPE_VIDEO_HEVC, -1);
        if (decoder != null) {
            if (!DecoderUtils.isSafeDecoder(decoder.getName())) {
                Log2.info("Unsafe hevc decoder found " + decoder.getName());
            }
        }
        return decoder;
    }

    /**
     * Resends the pending SPS as profile_idc 100, with constrained-high flags where supported, as
     * its own codec-config buffer. submitFrame calls it right after queueing the first PPS while
     * the baseline workaround is on, so the decoder sees SPS, PPS and then this SPS.
     */
    private boolean submitSpsReply() {
        int index = waitForInputBuffer();
        if (index < 0)
            return false;

        ByteBuffer inputBuffer = getInputBuffer(index);
        if (inputBuffer == null)
            return false;

        // Five bytes ahead of the written payload, the same layout submitFrame uses when it copies
        // the first five bytes of an SPS unit.
        byte[] header = new byte[]{0x00, 0x00, 0x00, 0x01, 0x67};
        inputBuffer.put(header);

        // Patch over the profile
        pendingSps.profileIdc = 100;
        // With idc now 100, this sets constraint flags 4 and 5 only on decoders that accept
        // constrained high and clears them otherwise.
        applyProfileSettings(pendingSps);

        // Put the NAL payload
        ByteBuffer annexBSps = H264Utils.writeSPS(pendingSps, 128);
        inputBuffer.put(annexBSps);

        // Finished with the CSD now
        pendingSps = null;

        // Queue the CSD
        if (!queueInput(index, 0, inputBuffer.position(), System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_CODEC_CONFIG, null))
            return false;
        else
            return true;
    }

    /**
     * Runs until stopped: take a packet, parse it, ack or nack its frame number, configure on the
     * first trailer, then feed the frame data to the codec.
     */
    private void startPacketThread() {
        packetThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stopped) {
                    try {
                        // Read from the queue
                        NetworkPacket packet = packetQueue.take();

                        // Only dataSize bytes of the packet buffer are parsed; packets without a
                        // trailer are released without feeding anything.
                        SessionSettings settings = MessageParser.parse(packet.data, packet.dataSize, SessionSettings.parser());

                        if (settings.hasTrailer()) {
                            Trailer frameInfo = settings.getTrailer();

                            int frameNumber = frameInfo.getFrameNumber();
                            // Example: with lastFrameNumber 5, frame 9 reports 6 through 8 as not
                            // received and gives 9 no positive ack; frame 6 instead acks just 6.
                            if (frameNumber != lastFrameNumber + 1) {
                                ackTracker.acknowledge(false, lastFrameNumber + 1, frameNumber - 1);
                            } else {
                                ackTracker.acknowledge(true, frameNumber, frameNumber);
                            }

                            lastFrameNumber = frameNumber;

                            // The first frame carries the stream information
                            if (!headerReceived) {
                                // Runs on this thread before the frame's data is fed, so the codec
                                // is configured before the first submit of that same frame.
                                onStreamInfo(frameInfo);
                            }

                            //feed frame to the decoder
                            final byte[] data = frameInfo.getData().toByteArray();

                            // Uses the codec type carried by each trailer; frames of any other
                            // type never count as carrying header data.
                            if (needsBitstreamInit) {
                                boolean containsHeaderData = false;
                                if (frameInfo.getCodec() == CodecType.H264) {
                                    if (DecoderUtils.hasH264Params(data))
                                        containsHeaderData = true;
                                } else if (frameInfo.getCodec() == CodecType.H265) {
                                    if (DecoderUtils.hasH265Params(data))
                                        containsHeaderData = true;
                                }

                                if (containsHeaderData)
                                    feedNalUnits(data, data.length, frameInfo.getContext());
                            } else {
                                Log2.debug("Frame submitted to decoder.");
                                submitData(data, data.length, frameInfo.getContext());
                            }
                        }
                        //release packet from memory!
                        packet.Release();

                    } catch (InterruptedException e) {
                        // A take interrupted by requestStop lands here, and the loop then sees
                        // stopped and exits.
                        e.printStackTrace();
                    } catch (InvalidProtocolBufferException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        // NORM_PRIORITY 5 plus half of (10 - 5), using integer division, gives priority 7.
        packetThread.setPriority(Thread.NORM_PRIORITY + (Thread.MAX_PRIORITY - Thread.NORM_PRIORITY) / 2);
        packetThread.start();
    }

    private void startMainDecoderThread() {
        mainThread = new Thread() {
            @Override
            public void run() {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                while (!stopped) {
                    try {
                        // Blocks up to 50 ms so the loop rechecks stopped regularly.
                        int index = codec.dequeueOutputBuffer(info, 50000);
                        if (index>=0) {
                            long presentationTimeUs = info.presentationTimeUs;
                            // Try to replace with the one in the queue until it's empty
                            int lastIndex = index;
                            // Drains buffers that are already ready without waiting; each older
                            // one is released unrendered and counted as dropped, so only the
                            // newest reaches the surface.
                            while (true) {
                                index = codec.dequeueOutputBuffer(info, 0);
                                if (index < 0)
                                    break;

                                codec.releaseOutputBuffer(lastIndex, false);
                                lastIndex = index;
                                presentationTimeUs = info.presentationTimeUs;

                                FrameStats.droppedFrames.increment();
                            }
                            codec.releaseOutputBuffer(lastIndex, true);

                            FrameStats.renderedFrames.increment();

                            // Only count latencies within one second
                            long delta = DecoderUtils.nowMillis() - presentationTimeUs / 1000;
                            // Example: a pts of 5,000,000 µs rendered at 5,016 ms gives 16 ms,
                            // added to both totals; negative deltas or deltas of 1000 ms or more
                            // are ignored.
                            if (delta >= 0 && delta < 1000) {
                                totalLatencyMs += delta;
                                totalDecodeDelay += delta;
                            }
                        }
                        else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            // A format change is only logged; rendering carries on with the same
                            // surface.
                            Log2.info("Format changed, new format: " + codec.getOutputFormat());
                        }

                    } catch (Exception e) {
                        // Passed as recoverable, so transient codec errors are logged and the loop
                        // continues.
                        handleCodecException(e, null, 0, false);
                    }
                }

            }
        };
        mainThread.setName("Main decoder thread");
        mainThread.setPriority(Thread.NORM_PRIORITY + (Thread.MAX_PRIORITY - Thread.NORM_PRIORITY) / 2);
        mainThread.start();
    }

    /**
     * Fills every slot of the already sized array with a minimum-priority thread that does nothing
     * but sleep about a nanosecond per pass until stopped or interrupted.
     */
    private void startWorkerThreads() {
        for (int i = 0; i < workerThreads.length; i++) {
            workerThreads[i] = new Thread() {
                @Override
                public void run() {
                    // interrupted() clears the flag it reads; an interrupt during sleep exits
                    // through the catch instead.
                    while (!stopped && !Thread.interrupted()) {
                        try {
                            Thread.sleep(0, 1);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            };
            workerThreads[i].setName("Worker-" + i);
            workerThreads[i].setPriority(Thread.MIN_PRIORITY);
            workerThreads[i].start();
        }
    }

    /**
     * Order matters: stop and interrupt the output loop, flush, wait for that loop to exit, then
     * stop and release the codec. This way no dequeue runs against a stopped codec. A null codec
     * makes flush throw inside its try.
     */
    public void release() {
        // Removing the listener first stops a settings message from creating new workers during
        // teardown.
        ConnectionHub.removeListener(settingsListener);
        requestStop();

        try {
            codec.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Wait for the decoder thread to finish its work
        try {
            if (mainThread != null)
                mainThread.join();
        } catch (InterruptedException ignored) {
        }
        try {
            if (codec != null)
                codec.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (codec != null)
            codec.release();
        // Workers are interrupted before any join, so the joins wait only for their loops to
        // notice.
        if (workerThreads != null) {
            for (Thread thread : workerThreads)
                if (thread != null)
                    thread.interrupt();
            for (Thread thread : workerThreads)
                if (thread != null) {
                    try {
                        thread.join();
                    } catch (InterruptedException ignored) {
                    }
                }
        }
    }

    /**
     * With an empty worker array the worker start is a no-op; a null array, meaning no settings
     * message yet, skips it.
     */
    public void start() {
        startMainDecoderThread();
        if (workerThreads != null)
            startWorkerThreads();
    }

    /**
     * Splits an Annex B buffer into NAL units and submits each as codec config with frame index 0
     * and pts 0, prefixing each unit with the first four bytes of data.
     */
    private void feedNalUnits(byte[] data, int dataLength, FrameContext context) {
        // Parse NAL units from Annex B stream
        ByteBuffer buf = ByteBuffer.wrap(data);
        byte[] mFrame = new byte[dataLength];
        ByteBuffer frame = ByteBuffer.allocate(dataLength);

        // nextNALUnit returns null once the buffer is exhausted, which ends the loop.
        while (true) {
            ByteBuffer currentNal = H264Utils.nextNALUnit(buf);
            if (currentNal == null) {
                break;
            }

            //Put NAL
            ((Buffer) frame).clear();
            // frame is cleared per unit and copied into mFrame, so only the first length bytes of
            // mFrame are valid for each submit.
            frame.put(data, 0, 4);
            frame.put(currentNal);
            int length = frame.position();
            ((Buffer) frame).rewind();
            frame.get(mFrame, 0, length);

            submitFrame(mFrame, length, 0, 0, true, context);
        }

        // Set even if every unit was skipped or failed, so later frames go through submitData.
        needsBitstreamInit = false;
    }

    /**
     * Returns 0 on success, -1 with no AVC decoder, -2 with no HEVC decoder (also reported to
     * errorSink), -3 for any other codec type, -4 if the codec cannot be created and -5 if
     * configure or start throws. It relies on the decoder info found by onStreamInfo.
     */
    public int configure(CodecType type, int width, int height) {

        this.width = width;
        this.height = height;

        String decoderName;
        String mimeType;

        codecType = type;

        Log2.info("Setting up decoder for format: " + codecType.name());

        if (codecType == CodecType.H264) {
            if (avcDecoderInfo == null) {
                Log2.warn("Decoder not found.");
                return -1;
            }
            decoderName = avcDecoderInfo.getName();

            // Decoder-specific quirks looked up by name; submitFrame reads them when rewriting
            // each SPS.
            this.needsSpsFixup = DecoderUtils.needsSpsFixup(decoderName);
            this.baselineHackNeeded = DecoderUtils.baselineHackNeeded(decoderName);
            this.constrainedHighSupported = DecoderUtils.supportsConstrainedHigh(decoderName);
            this.needsRestrictionFix = DecoderUtils.needsRestrictionFix();

            Log2.info("Required fixups: " + needsSpsFixup + " " + baselineHackNeeded + " " + constrainedHighSupported + " " + needsRestrictionFix);

            mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
            invalidationEnabled = invalidationH264Supported;
        } else if (codecType == CodecType.H265) {
            if (hevcDecoderInfo == null) {
                Log2.warn("Decoder not found (HEVC stream).");
                errorSink.handle(new HevcUnsupportedException("H265 decoder is not available."));
                return -2;
            }
            decoderName = hevcDecoderInfo.getName();
            mimeType = MediaFormat.MIMETYPE_VIDEO_HEVC;
            invalidationEnabled = invalidationH265Supported;
        } else {
            Log2.warn("Unknown format");
            return -3;
        }

        //Create decoder
        try {
            codec = MediaCodec.createByCodecName(decoderName);
        } catch (Exception e) {
            e.printStackTrace();
            return -4;
        }

        // Prepare the MediaFormat object
        MediaFormat videoFormat;

        videoFormat = MediaFormat.createVideoFormat(mimeType, width, height);

        // Declare the maximum resolution up front
        if (supportsMaxSize) {
            // Declared only when the decoder supports it and on API 19 or later, using the
            // stream's own size as the maximum.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                videoFormat.setInteger(MediaFormat.KEY_MAX_WIDTH, width);
                videoFormat.setInteger(MediaFormat.KEY_MAX_HEIGHT, height);
            }
        }

        // Requests an operating rate of Short.MAX_VALUE, 32767, on API 23 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Operate at the maximum rate to lower latency
            videoFormat.setInteger(MediaFormat.KEY_OPERATING_RATE, Short.MAX_VALUE);
        }

        try {
            // Output goes straight to outputSurface; no crypto object and flag 0 configure it as a
            // decoder.
            codec.configure(videoFormat, outputSurface, null, 0);
            codec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            Log2.info("Starting decoder with codec " + decoderName);
            codec.start();
            // Older APIs hand out input buffers as an array once, after start; getInputBuffer
            // indexes into it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                inputBuffers = codec.getInputBuffers();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -5;
        }

        return 0;
    }

    /**
     * On API 21 or later it logs the diagnostics of a CodecException and returns early for
     * transient ones unless neverRecover is set. Otherwise it wraps lastException in a
     * RuntimeException when not stopped, lastException is set and at least 3000 ms have passed
     * since lastErrorCheckTime.
     */
    private void handleCodecException(Exception e, ByteBuffer buf, int codecFlags, boolean neverRecover) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && e instanceof MediaCodec.CodecException) {
            MediaCodec.CodecException codecExc = (MediaCodec.CodecException) e;

            // Input-side callers pass neverRecover true, so for them even transient errors go on
            // to the rethrow check.
            if (codecExc.isTransient() && !neverRecover) {
                Log2.warn(codecExc.getDiagnosticInfo());
                return;
            } else {
                Log2.warn(codecExc.getDiagnosticInfo());
            }
        }

        // Rethrow the stored exception if at least three seconds have passed since the last error check
        if (!stopped && lastException != null && System.currentTimeMillis() - lastErrorCheckTime >= 3000) {
            throw new RuntimeException(lastException);
        }

    }

    /**
     * Interrupts the output loop and the packet thread, which may be waiting in take().
     */
    public void requestStop() {
        // Set before the interrupts, so each interrupted loop sees stopped on its next check and
        // exits.
        stopped = true;
        if (mainThread != null)
            mainThread.interrupt();
        // Never null here, since the constructor always starts the packet thread.
        packetThread.interrupt();
    }

    /**
     * Returns false after any codec exception, handled as non-recoverable; the caller then gives
     * up on that buffer.
     */
    private boolean queueInput(int inputBufferIndex, int offset, int size, long pts, int flags, FrameContext context) {
        try {
            codec.queueInputBuffer(inputBufferIndex, offset, size, pts, flags);

            // Reached only after a successful queue, so FrameTimer records just buffers the codec
            // accepted, keyed by the same pts.
            FrameTimer.onInputQueued(context, pts);
        } catch (Exception e) {
            handleCodecException(e, null, flags, true);
            return false;
        }

        return true;
    }

    /**
     * Returns null after a codec error; every caller checks for it and returns its failure value.
     */
    private ByteBuffer getInputBuffer(int index) {
        ByteBuffer buf;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Returns null when an exception occurs; callers check for null.
            try {
                buf = codec.getInputBuffer(index);
            } catch (Exception e) {
                handleCodecException(e, null, 0, true);
                return null;
            }
        } else {
            // Cleared explicitly so the put starts at position 0, since callers use position() as
            // the size to queue.
            buf = inputBuffers[index];
            ((Buffer) buf).clear();
        }
        return buf;
    }

    /**
     * Example: after the baseline workaround sets idc 66, both flags end up cleared; idc 100 on a
     * decoder without constrained-high support also clears them.
     */
    private void applyProfileSettings(SeqParameterSet sps) {
        if ((sps.profileIdc == 100) && constrainedHighSupported) {
            // Goal: constrained high
            Log2.info("Constrained high profile setup");
            sps.constraintSet4Flag = true;
            sps.constraintSet5Flag = true;
            return;
        } else {
            sps.constraintSet4Flag = false;
            sps.constraintSet5Flag = false;
        }
    }

    /**
     * Puts the whole frame in one buffer with no flags and a fresh pts from System.nanoTime;
     * returns -1 on any failure and 0 otherwise.
     */
    public int submitData(byte[] data, int length, FrameContext context) {
        int inputIndex = waitForInputBuffer();
        if (inputIndex < 0)
            return -1;

        ByteBuffer buf = getInputBuffer(inputIndex);
        if (buf == null)
            return -1;

        buf.put(data, 0, length);

        if (!queueInput(inputIndex, 0, buf.position(), System.nanoTime() / 1000, 0, context))
            return -1;

        return 0;

    }

    /**
     * Chooses a branch by the NAL type at offset 0. H.264 SPS units are rewritten and queued as
     * config, PPS units are queued as config and may trigger the SPS resend, ALT_SPS and ALT_PPS
     * are only cached, ALT_IDR goes out with the cached sets in front, and anything else is queued
     * as picture data. Returns 0 on success or when data was only cached or skipped, -1 on
     * failure.
     */
    public int submitFrame(byte[] data, int length, int frameIndex, long presentationTimeUs, boolean csd, FrameContext context) {
        boolean needsSpsReplication = false;

        // Counted before the skip check, so skipped units are included.
        submittedFrameCount++;

        if (csd) {
            // Skip these unit types while feeding parameter sets
            if (DecoderUtils.hevcNalType(data, 0) == NalTypes.ALT_AUD || DecoderUtils.h264NalType(data, 0) == NalTypes.AUD) {
                // Unit types skipped only while csd is true; in any other call they are queued
                // like picture data.
                return 0;
            }
        }

        // Example: lastFrameIndex 3 and frameIndex 7 add 3 lost frames and one gap; a repeated or
        // next index adds nothing.
        if (frameIndex != lastFrameIndex && frameIndex != lastFrameIndex + 1) {
            // Update lost frame count
            lostFrameCount += frameIndex - lastFrameIndex - 1;
            frameGapCount++;
        }

        lastFrameIndex = frameIndex;

        long timestampUs = System.nanoTime() / 1000;

        // Adds, in ms, how far the current time is past the caller's presentationTimeUs.
        totalDecodeDelay += timestampUs / 1000 - presentationTimeUs / 1000;

        // Example: a last submit at 1,000,000 µs and a new stamp of 1,000,000 µs queue at
        // 1,000,001 µs.
        if (timestampUs <= lastSubmitTime) {
            // We can't submit multiple buffers with the same timestamp
            // so bump it up by one before queuing
            timestampUs = lastSubmitTime + 1;
        }

        lastSubmitTime = timestampUs;

        // Every branch below keeps the codec-config flag except the IDR one and the final one, which
        // clear it for picture data.
        int bufferFlags = MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
        int inputIndex;
        ByteBuffer inputBuffer;

        if (DecoderUtils.h264NalType(data, 0) == NalTypes.SPS) {
            FrameStats.spsFrames.increment();
            ByteBuffer bb = ByteBuffer.wrap(data);
            ((Buffer) bb).position(5);
            // Parsing starts after the first five bytes, which are copied back unchanged ahead of
            // the rewritten payload.
            SeqParameterSet sps = H264Utils.readSPS(bb);

            // Only 1280x720 and 1920x1080 get a pinned level; other sizes keep the level the
            // stream sent.
            if (!invalidationEnabled) {
                // Pin the level for known resolutions
                if (width == 1280 && height == 720) {
                    Log2.info("Setting idc level to 32");
                    sps.levelIdc = 32;
                } else if (width == 1920 && height == 1080) {
                    Log2.info("Setting idc level to 42");
                    sps.levelIdc = 42;
                }
            }

            // With invalidation off, numRefFrames becomes 1, which the restriction branch below
            // copies into maxDecFrameBuffering.
            if (!invalidationEnabled) {
                // Limit the SPS to a single reference frame
                Log2.info("Frame invalidation not active, setting ref frames to 1.");
                sps.numRefFrames = 1;
            }

            // The video signal, colour description and chroma location info are always removed
            // from the rewritten SPS.
            sps.vuiParams.videoSignalTypePresentFlag = false;
            sps.vuiParams.colourDescriptionPresentFlag = false;
            sps.vuiParams.chromaLocInfoPresentFlag = false;

            // && binds tighter than ||: restrictions are dropped when neither fixup is needed or
            // invalidation is on, except on models whose name matches the check below; otherwise
            // they are created or updated.
            if (!needsSpsFixup && !needsRestrictionFix || invalidationEnabled) {
                // Drop the bitstream restrictions except on Quest devices
                if (!Build.MODEL.contains("Quest")) {
                    sps.vuiParams.bitstreamRestriction = null;
                }
            } else {
                if (sps.vuiParams.bitstreamRestriction == null) {
                    Log2.info("Bitstream restrictions not found, creating new one");
                    sps.vuiParams.bitstreamRestriction = new VUIParameters.BitstreamRestriction();
                    sps.vuiParams.bitstreamRestriction.motionVectorsOverPicBoundariesFlag = true;
                    sps.vuiParams.bitstreamRestriction.log2MaxMvLengthHorizontal = 16;
                    sps.vuiParams.bitstreamRestriction.log2MaxMvLengthVertical = 16;
                    sps.vuiParams.bitstreamRestriction.numReorderFrames = 0;
                } else {
                    Log2.info("Updating bitstream restrictions");
                }
                // In this branch invalidation is off, so maxDecFrameBuffering ends up 1.
                sps.vuiParams.bitstreamRestriction.maxDecFrameBuffering = sps.numRefFrames;
                sps.vuiParams.bitstreamRestriction.maxBytesPerPicDenom = 2;
                sps.vuiParams.bitstreamRestriction.maxBitsPerMbDenom = 1;
            }

            // The SPS goes out as profile 66 now, and the same object is kept so submitSpsReply
            // can resend it as 100 after the PPS.
            if (baselineHackNeeded) {
                Log2.info("Baseline hack required, changing idc profile to 66.");
                sps.profileIdc = 66;
                pendingSps = sps;
            }

            // Runs after the baseline change, so with idc 66 both constraint flags are cleared.
            applyProfileSettings(sps);

            inputIndex = waitForInputBuffer();
            if (inputIndex < 0)
                return -1;

            inputBuffer = getInputBuffer(inputIndex);
            if (inputBuffer == null)
                return -1;

            inputBuffer.put(data, 0, 5);
            inputBuffer.put(H264Utils.writeSPS(sps, length));
            // SPS units return here with the codec-config flag and never reach the shared tail
            // below.
            if (queueInput(inputIndex, 0, inputBuffer.position(), timestampUs, MediaCodec.BUFFER_FLAG_CODEC_CONFIG, context))
                return 0;
            return -1;
        } else if (DecoderUtils.h264NalType(data, 0) == NalTypes.PPS) {
            inputIndex = waitForInputBuffer();
            if (inputIndex < 0)
                return -1;

            inputBuffer = getInputBuffer(inputIndex);
            if (inputBuffer == null)
                return -1;

            // This PPS keeps the codec-config flag; the first one after the workaround turns it
            // off and schedules the SPS resend after its own queueing.
            if (baselineHackNeeded) {
                Log2.info("SPS hack no longer required");
                baselineHackNeeded = false;
                needsSpsReplication = true;
            }
        } else if (DecoderUtils.hevcNalType(data, 0) == NalTypes.ALT_SPS) {
            // Cache until the next IDR frame
            this.spsBytes = new byte[length];
            // Copies only length bytes, so reuse of the caller's array cannot change the cache.
            System.arraycopy(data,  0, this.spsBytes,0, length);
            return 0;
        }
        else if (DecoderUtils.hevcNalType(data, 0) == NalTypes.ALT_PPS) {
            // Cache until the next IDR frame
            this.ppsBytes = new byte[length];
            System.arraycopy(data,  0, this.ppsBytes,0, length);
            return 0;
        }
        else if (DecoderUtils.hevcNalType(data, 0) == NalTypes.ALT_IDR) {
            // Prepend the cached parameter sets
            inputIndex = waitForInputBuffer();
            // The cached sets stay after use, so every later ALT_IDR gets them too; a null set is
            // skipped.
            if (inputIndex < 0)
                return -1;

            inputBuffer = getInputBuffer(inputIndex);
            if (inputBuffer == null)
                return -1;

            //SPS
            if (this.spsBytes != null)
            inputBuffer.put(this.spsBytes);

            //PPS
            if (this.ppsBytes != null)
                inputBuffer.put(this.ppsBytes);

            // Clearing the flag marks the combined buffer as picture data, not config.
            bufferFlags = 0;
        }
        else {
            //Put data to the buffer
            inputIndex = waitForInputBuffer();
            if (inputIndex < 0)
                return -1;

            inputBuffer = getInputBuffer(inputIndex);
            if (inputBuffer == null)
                return -1;

            bufferFlags = 0;
        }

        // Every branch that reaches here appends the unit itself; for ALT_IDR the buffer then
        // holds SPS, PPS and the IDR in that order.
        inputBuffer.put(data, 0, length);

        if (!queueInput(inputIndex, 0, inputBuffer.position(), timestampUs, bufferFlags, context))
            return -1;

        // Runs only after the PPS was queued, so the resent SPS follows it.
        if (needsSpsReplication) {
            if (!submitSpsReply())
                return -1;

            Log2.info("SPS replied successfully");
        }

        return 0;
    }

    /**
     * Runs on the packet thread for the first trailer: sets the surface, initializes DecoderUtils
     * with the scene's context, probes a decoder for the stream's codec, configures the codec and
     * logs analytics.
     */
    private void onStreamInfo(Trailer frameInfo) {
        setSurface(owner.getListener().getSurface());
        DecoderUtils.initialize(owner.getListener().getSceneContext().getContext());
        if (frameInfo.getCodec() == CodecType.H264) {
            avcDecoderInfo = findAvcDecoder();
            if (avcDecoderInfo != null)
                Log2.info("Selected AVC decoder: " + avcDecoderInfo.getName());
            else
                Log2.warn("No AVC decoder found");

            if (avcDecoderInfo != null) {
                // Capabilities are probed by the AVC decoder's name, the H.265 invalidation flag
                // included; for an H.265 stream none of them are set here.
                directDecodeSupported = DecoderUtils.isDirectDecodeSupported(avcDecoderInfo.getName());
                supportsMaxSize = DecoderUtils.supportsMaxSize(avcDecoderInfo.getName());
                invalidationH264Supported = DecoderUtils.supportsInvalidationH264(avcDecoderInfo.getName());
                invalidationH265Supported = DecoderUtils.supportsInvalidationH265(avcDecoderInfo.getName());

                Log2.info("Decoder capabilities (direct/invalidationh264/invalidationh265 " + directDecodeSupported + " " + invalidationH264Supported + " " + invalidationH265Supported);
            }
        } else if (frameInfo.getCodec() == CodecType.H265) {

            hevcDecoderInfo = findHevcDecoder();
            if (hevcDecoderInfo != null)
                Log2.info("Selected HEVC decoder: " + hevcDecoderInfo.getName());
            else
                Log2.info("No HEVC decoder found");
        }

        // An unknown codec type or a missing decoder comes back as a negative code here rather
        // than an exception.
        int configured = configure(frameInfo.getCodec(), frameInfo.getWidth(), frameInfo.getHeight());

        // Set whatever configure returned, so later frames do not retry the setup.
        headerReceived = true;

        // Without a configured codec the output loop would only spin on its exceptions.
        if (configured == 0)
            start();

        Bundle fb = new Bundle();
        fb.putString("resolution", frameInfo.getWidth() + " x " + frameInfo.getHeight());
        fb.putString("codec", frameInfo.getCodec().toString());
        // The decoder name is added only when an AVC decoder was found.
        if(avcDecoderInfo != null)
        fb.putString("decoder", avcDecoderInfo.getName());

        Analytics.logEvent("decoder_started", fb);
        Analytics.setProperty("resolution", frameInfo.getWidth() + " x " + frameInfo.getHeight());
        Analytics.setProperty("codec", frameInfo.getCodec().toString());
    }



    /**
     * Takes effect only for a configure call made afterwards.
     */
    public void setSurface(Surface surface) {
        this.outputSurface = surface;
    }

    /**
     * Does not wait: when 15 packets are already queued, offer refuses the packet and its return
     * value is ignored.
     */
    public void enqueuePacket(NetworkPacket packet) {
        packetQueue.offer(packet);
    }
}
