// Stand-in for the PC streamer: a TCP server on loopback speaking the client's NetworkConnection format (a
// big-endian length, a channel byte, a flag byte, the payload). It runs a script of actions (video, audio, control,
// settings, trial, drop, wait, await; more with addAction), encodes its video as real H.264 with jcodec, stamps each
// frame with the last head pose the client sent, and prints what it receives. It is an unpaid server: a trial of
// trialSeconds starts with the first connection; it sends the remaining time on each connect and, when the time runs
// out, TrialEnded and no more video.
package vridge.host;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;
import com.obravio.vridge.proto.CodecType;
import com.obravio.vridge.proto.ControlType;
import com.obravio.vridge.proto.ControllerOptions;
import com.obravio.vridge.proto.ControllerPoseMessage;
import com.obravio.vridge.proto.Details;
import com.obravio.vridge.proto.DisplayConfig;
import com.obravio.vridge.proto.FrameContext;
import com.obravio.vridge.proto.LatencyMode;
import com.obravio.vridge.proto.ServerMessage;
import com.obravio.vridge.proto.SessionSettings;
import com.obravio.vridge.proto.StreamSettings;
import com.obravio.vridge.proto.Summary;
import com.obravio.vridge.proto.Timings;
import com.obravio.vridge.proto.Trailer;
import com.obravio.vridge.proto.TrialStatus;
import com.obravio.vridge.proto.VridgeSettings;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;
import org.jcodec.codecs.h264.io.model.VUIParameters;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PcStreamer {
    /** One script action: the words after its name. */
    public interface Action {
        void run(String[] args) throws Exception;
    }

    public static final int WIDTH = 64;
    public static final int HEIGHT = 32;

    private final ServerSocket server;
    private final int trialSeconds;
    private final PrintStream out;
    private final Map<String, Action> actions = new HashMap<String, Action>();
    private final List<String> received = new ArrayList<String>();
    private int awaited;
    private final H264Encoder encoder = H264Encoder.createH264Encoder();
    private Runnable idle = new Runnable() {
        @Override
        public void run() {
        }
    };
    private volatile Socket client;
    private DataOutputStream clientOut;
    private volatile float[] lastPose = new float[16];
    private volatile boolean streamEnabled = true;
    private long trialStart = -1;
    private boolean trialEnded;
    private int frameNumber;
    private int trackingPackets;
    private final PcApi api;
    private String lastControllers = "";

    /** trialSeconds: the unpaid trial's length; port 0 picks a free one. */
    public PcStreamer(int port, int trialSeconds, PrintStream out) throws IOException {
        // Binds only to the loopback address, with a backlog of one, and acceptLoop serves one
        // connection at a time. A real PC streamer is reached by the phone over the network
        // instead.
        this.server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        this.trialSeconds = trialSeconds;
        this.out = out;
        addStandardActions();
        api = new PcApi(this);
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "PC-Accept");
        accept.setDaemon(true);
        accept.start();
        Thread trial = new Thread(new Runnable() {
            @Override
            public void run() {
                trialClock();
            }
        }, "PC-Trial");
        trial.setDaemon(true);
        trial.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Run now and then while the script waits, e.g. to let the app's main thread work. */
    public void setIdle(Runnable idle) {
        this.idle = idle;
    }

    public void addAction(String name, Action action) {
        actions.put(name, action);
    }

    /** Runs the script at path, one action a line; blank lines and lines starting with # are skipped. */
    public void runScript(String path) throws Exception {
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            String line;
            while ((line = reader.readLine()) != null)
                perform(line);
        } finally {
            reader.close();
        }
    }

    public void perform(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#"))
            return;
        String[] words = line.split("\\s+");
        Action action = actions.get(words.length > 0 ? words[0] : "");
        if (action == null)
            throw new IllegalArgumentException("unknown action: " + line);
        print("> " + line);
        String[] args = new String[words.length - 1];
        System.arraycopy(words, 1, args, 0, args.length);
        action.run(args);
    }

    private void addStandardActions() {
        // video N: N frames at 60 per second, numbered on from the last; video skip K leaves K numbers out; video hevc N
        // sends N frames whose trailer says H265 (there is no HEVC encoder here: the pictures stay H.264).
        addAction("video", new Action() {
            @Override
            public void run(String[] args) throws Exception {
                if (args[0].equals("skip")) {
                    frameNumber += Integer.parseInt(args[1]);
                    return;
                }
                boolean hevc = args[0].equals("hevc");
                for (int i = Integer.parseInt(args[hevc ? 1 : 0]); i > 0; i--) {
                    sendVideoFrame(hevc ? CodecType.H265 : CodecType.H264);
                    Thread.sleep(16);
                }
            }
        });
        // audio MS: MS milliseconds of a 440 Hz tone, 16-bit little-endian stereo PCM at 48 kHz, in 10 ms packets.
        addAction("audio", new Action() {
            @Override
            public void run(String[] args) throws Exception {
                // The tone is generated here, in place of the game audio a real PC streamer
                // captures and sends. Each packet holds 480 stereo samples (10 ms at 48 kHz), and
                // a remainder under 10 ms is dropped, so "audio 25" sends two packets.
                int packets = Integer.parseInt(args[0]) / 10;
                for (int p = 0; p < packets; p++) {
                    byte[] pcm = new byte[480 * 4];
                    for (int i = 0; i < 480; i++) {
                        short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * (p * 480 + i) / 48000.0));
                        for (int c = 0; c < 2; c++) {
                            pcm[i * 4 + c * 2] = (byte) s;
                            pcm[i * 4 + c * 2 + 1] = (byte) (s >> 8);
                        }
                    }
                    send(1, pcm);
                    Thread.sleep(10);
                }
            }
        });
        // control TYPE [true|false]: a control message (ControlType name) with its value.
        addAction("control", new Action() {
            @Override
            public void run(String[] args) {
                Details.Builder details = Details.newBuilder().setType(ControlType.valueOf(args[0]));
                if (args.length > 1)
                    details.setValue(Boolean.parseBoolean(args[1]));
                send(20, SessionSettings.newBuilder().setDetails(details).build().toByteArray());
            }
        });
        // settings key=value ...: SetRemoteSetings with a ServerMessage of worldScale, eyeOffset, trackingFrequency,
        // latencyMode (Default, Fair, Aggressive), arCore, and the controller options controllers, nolo, haptics,
        // noloRotation, swapYZ, finchStartup, finch (true|false), finchType (VDash, Dash, Shift), finchCalibration (int).
        addAction("settings", new Action() {
            @Override
            public void run(String[] args) {
                ServerMessage.Builder message = ServerMessage.newBuilder();
                DisplayConfig.Builder display = null;
                StreamSettings.Builder stream = null;
                ControllerOptions.Builder options = null;
                for (String arg : args) {
                    String key = arg.substring(0, arg.indexOf('='));
                    String value = arg.substring(arg.indexOf('=') + 1);
                    if (key.equals("worldScale") || key.equals("eyeOffset")) {
                        if (display == null)
                            display = DisplayConfig.newBuilder();
                        if (key.equals("worldScale"))
                            display.setWorldScale(Float.parseFloat(value));
                        else
                            display.setEyeOffset(Float.parseFloat(value));
                    } else if (key.equals("trackingFrequency") || key.equals("latencyMode")) {
                        if (stream == null)
                            stream = StreamSettings.newBuilder();
                        if (key.equals("trackingFrequency"))
                            stream.setTrackingFrequency(Float.parseFloat(value));
                        else
                            stream.setLatencyMode(LatencyMode.valueOf(value));
                    } else if (key.equals("arCore")) {
                        message.setArCoreEnabled(Boolean.parseBoolean(value));
                    } else {
                        if (options == null)
                            options = ControllerOptions.newBuilder();
                        if (!setControllerOption(options, key, value))
                            throw new IllegalArgumentException("unknown setting " + key);
                    }
                }
                if (display != null)
                    message.setDisplayConfig(display.build());
                if (stream != null)
                    message.setStreamSettings(stream.build());
                if (options != null)
                    message.setControllerOptions(options.build());
                Details.Builder details = Details.newBuilder().setType(ControlType.SetRemoteSetings).setPayload(message.build());
                send(20, SessionSettings.newBuilder().setDetails(details).build().toByteArray());
            }
        });
        // trial: sends the trial's remaining seconds.
        addAction("trial", new Action() {
            @Override
            public void run(String[] args) {
                sendTrialState();
            }
        });
        // drop: closes the client's connection; the client connects again.
        addAction("drop", new Action() {
            @Override
            public void run(String[] args) {
                closeClient();
            }
        });
        // pulse ID US: the PC's API broadcasts a haptic pulse of US microseconds for controller ID.
        addAction("pulse", new Action() {
            @Override
            public void run(String[] args) {
                api.pulse(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
            }
        });
        // wait MS
        addAction("wait", new Action() {
            @Override
            public void run(String[] args) throws InterruptedException {
                long end = System.currentTimeMillis() + Long.parseLong(args[0]);
                while (System.currentTimeMillis() < end) {
                    idle.run();
                    Thread.sleep(10);
                }
            }
        });
        // await TEXT...: waits up to 20 s for a line from the client holding TEXT, after the last one awaited.
        addAction("await", new Action() {
            @Override
            public void run(String[] args) throws Exception {
                String text = joinWords(args);
                if (!awaitReceived(text, 20000))
                    throw new IllegalStateException("nothing received with: " + text);
            }
        });
    }

    private static boolean setControllerOption(ControllerOptions.Builder options, String key, String value) {
        boolean on = Boolean.parseBoolean(value);
        if (key.equals("controllers"))
            options.setControllersEnabled(on);
        else if (key.equals("nolo"))
            options.setNoloEnabled(on);
        else if (key.equals("haptics"))
            options.setHapticsEnabled(on);
        else if (key.equals("noloRotation"))
            options.setUseNoloRotation(on);
        else if (key.equals("swapYZ"))
            options.setSwapYz(on);
        else if (key.equals("finchStartup"))
            options.setFinchStartupAllowed(on);
        else if (key.equals("finch"))
            options.setFinchEnabled(on);
        else if (key.equals("finchType"))
            options.setFinchControllerType(value);
        else if (key.equals("finchCalibration"))
            options.setFinchCalibrationMode(Integer.parseInt(value));
        else
            return false;
        return true;
    }

    private static String joinWords(String[] words) {
        StringBuilder sb = new StringBuilder();
        for (String w : words)
            sb.append(sb.length() > 0 ? " " : "").append(w);
        return sb.toString();
    }

    /**
     * Whether a line received from the client (as printed, without the prefix) since the last line an await matched
     * holds text, waiting up to timeoutMs.
     */
    public boolean awaitReceived(String text, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            synchronized (received) {
                for (int i = awaited; i < received.size(); i++)
                    if (received.get(i).contains(text)) {
                        awaited = i + 1;
                        return true;
                    }
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                    return false;
                received.wait(Math.min(left, 10));
            }
            idle.run();
        }
    }

    public List<String> received() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }

    synchronized boolean hasClient() {
        return client != null;
    }

    void print(String line) {
        out.println("PC: " + line);
    }

    void logReceived(String line) {
        print("< " + line);
        synchronized (received) {
            received.add(line);
            received.notifyAll();
        }
    }

    /** The client's frames carry its pose; the frame is encoded from a picture whose shade follows the number. */
    private synchronized void sendVideoFrame(CodecType codec) {
        if (trialEnded) {
            print("trial ended, no video");
            return;
        }
        if (!streamEnabled) {
            print("stream disabled by the client, no video");
            return;
        }
        frameNumber++;
        // The picture is a synthetic 64x32 gradient, not a rendered game view as a real PC
        // streamer sends. Its luma shifts by 8 per frame number and its chroma planes stay zero.
        // The client's pose in lastPose is only echoed in the trailer's context and drives no
        // rendering.
        Picture picture = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J);
        for (int plane = 0; plane < 3; plane++) {
            byte[] data = picture.getPlaneData(plane);
            for (int i = 0; i < data.length; i++)
                data[i] = (byte) (plane == 0 ? (frameNumber * 8 + i) % 256 - 128 : 0);
        }
        ByteBuffer buf = ByteBuffer.allocate(WIDTH * HEIGHT * 4);
        byte[] annexB = withVui(encoder.encodeFrame(picture, buf).getData());
        FrameContext.Builder context = FrameContext.newBuilder();
        for (float f : lastPose)
            context.addMatrix(f);
        Trailer trailer = Trailer.newBuilder().setFrameNumber(frameNumber).setData(ByteString.copyFrom(annexB))
                .setCodec(codec).setContext(context.build()).setWidth(WIDTH).setHeight(HEIGHT).build();
        // SessionSettings field 403 is the trailer.
        send(0, field(403, trailer));
    }

    /**
     * Like a PC's hardware encoder, the SPS carries video usability information (signal type, colours, bitstream
     * restrictions); jcodec's encoder writes none, so its SPS is written again with them. Units get 4-byte start codes.
     */
    private static byte[] withVui(ByteBuffer annexB) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteBuffer nal;
        while ((nal = H264Utils.nextNALUnit(annexB)) != null) {
            out.write(0);
            out.write(0);
            out.write(0);
            out.write(1);
            if ((nal.get(nal.position()) & 0x1f) == 7) {
                out.write(nal.get());
                SeqParameterSet sps = H264Utils.readSPS(nal);
                VUIParameters vui = new VUIParameters();
                vui.videoSignalTypePresentFlag = true;
                vui.videoFormat = 5;
                vui.colourDescriptionPresentFlag = true;
                vui.colourPrimaries = 1;
                vui.transferCharacteristics = 1;
                vui.matrixCoefficients = 1;
                vui.bitstreamRestriction = new VUIParameters.BitstreamRestriction();
                vui.bitstreamRestriction.motionVectorsOverPicBoundariesFlag = true;
                vui.bitstreamRestriction.log2MaxMvLengthHorizontal = 16;
                vui.bitstreamRestriction.log2MaxMvLengthVertical = 16;
                vui.bitstreamRestriction.maxDecFrameBuffering = sps.numRefFrames;
                sps.vuiParams = vui;
                nal = H264Utils.writeSPS(sps, 128);
            }
            byte[] bytes = new byte[nal.remaining()];
            nal.get(bytes);
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    /** A SessionSettings holding only the given message field. */
    private static byte[] field(int number, MessageLite message) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            CodedOutputStream coded = CodedOutputStream.newInstance(bytes);
            coded.writeMessage(number, message);
            coded.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized int remainingSeconds() {
        if (trialStart < 0)
            return trialSeconds;
        return (int) Math.max(0, trialSeconds - (System.currentTimeMillis() - trialStart) / 1000);
    }

    private void sendTrialState() {
        Timings timings;
        synchronized (this) {
            timings = trialEnded ? Timings.newBuilder().setStatus(TrialStatus.TrialEnded).build()
                    : Timings.newBuilder().setStatus(TrialStatus.TrialTimeRemaining).setSecondsRemaining(remainingSeconds()).build();
        }
        // SessionSettings field 412 is the timings.
        send(30, field(412, timings));
    }

    private void trialClock() {
        while (true) {
            synchronized (this) {
                if (trialStart >= 0 && !trialEnded && remainingSeconds() == 0) {
                    trialEnded = true;
                    print("trial time is up");
                    sendTrialState();
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void send(int channel, byte[] payload) {
        DataOutputStream o;
        synchronized (this) {
            o = clientOut;
        }
        if (o == null) {
            print("no client, nothing sent on channel " + channel);
            return;
        }
        synchronized (o) {
            try {
                o.writeInt(payload.length + 2);
                o.writeByte(channel);
                o.writeByte(0);
                o.write(payload);
                o.flush();
            } catch (IOException e) {
                print("send failed: " + e);
            }
        }
    }

    private void closeClient() {
        Socket s = client;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void close() {
        api.close();
        closeClient();
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            Socket s;
            try {
                s = server.accept();
                s.setTcpNoDelay(true);
            } catch (IOException e) {
                return;
            }
            synchronized (this) {
                client = s;
                try {
                    clientOut = new DataOutputStream(s.getOutputStream());
                } catch (IOException e) {
                    continue;
                }
                streamEnabled = true;
                if (trialStart < 0)
                    trialStart = System.currentTimeMillis();
            }
            logReceived("connect from " + s.getInetAddress().getHostAddress());
            sendTrialState();
            readLoop(s);
            synchronized (this) {
                if (client == s) {
                    client = null;
                    clientOut = null;
                }
            }
            logReceived("connection closed");
        }
    }

    private void readLoop(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int length = in.readInt();
                int channel = in.readUnsignedByte();
                int flag = in.readUnsignedByte();
                byte[] payload = new byte[length - 2];
                in.readFully(payload);
                onReceived(channel, flag, payload);
            }
        } catch (IOException e) {
            closeClient();
        }
    }

    private void onReceived(int channel, int flag, byte[] payload) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(payload);
        switch (channel) {
            case 2:
                Summary summary = SessionSettings.parser().parseFrom(payload).getSummary();
                if (summary.getReset()) {
                    logReceived("tracking reset (flag " + flag + ")");
                    return;
                }
                float[] pose = new float[16];
                for (int i = 0; i < 16 && i < summary.getPoseCount(); i++)
                    pose[i] = summary.getPose(i);
                lastPose = pose;
                StringBuilder controllers = new StringBuilder();
                for (ControllerPoseMessage c : summary.getControllerList())
                    controllers.append(" controller ").append(c.getName()).append('/').append(c.getControllerId())
                            .append(' ').append(c.getHand()).append(" pressed=").append(c.getButtons().getUlButtonPressed());
                // Every 60th packet is printed, with the count so far, and each one whose controllers differ from
                // the last printed.
                if (trackingPackets++ % 60 == 0 || !controllers.toString().equals(lastControllers)) {
                    lastControllers = controllers.toString();
                    logReceived(String.format(Locale.ROOT, "tracking #%d valid=%b pos=(%.2f %.2f %.2f)", trackingPackets,
                            summary.getPoseValid(), pose[3], pose[7], pose[11]) + controllers);
                }
                return;
            case 10:
                VridgeSettings settings = VridgeSettings.parser().parseFrom(payload);
                logReceived("device settings: model=" + settings.getDeviceModel() + " app=" + settings.getAppVersion()
                        + " refresh=" + settings.getRefreshRate() + " display=" + settings.getDisplay().getWidth() + "x"
                        + settings.getDisplay().getHeight() + " fov=" + settings.getFov().getLeft() + "/" + settings.getFov().getRight()
                        + "/" + settings.getFov().getTop() + "/" + settings.getFov().getBottom()
                        + " reprojection=" + settings.getSupportsReprojection());
                return;
            case 11:
                logReceived("frame ack " + (flag == 1 ? "received " : "lost ") + b.getInt() + "-" + b.getInt());
                return;
            case 12:
                streamEnabled = flag == 1;
                logReceived("stream configuration " + (flag == 1 ? "start " : "stop ") + b.getInt() + "x" + b.getInt());
                return;
            default:
                logReceived("channel " + channel + " flag " + flag + ": " + payload.length + " bytes");
        }
    }

    /** Serves on the port -Dport (default 38500) with the trial -Dtrial.seconds (default 600) and runs -Dscript. */
    public static void main(String[] args) throws Exception {
        PcStreamer pc = new PcStreamer(Integer.getInteger("port", 38500), Integer.getInteger("trial.seconds", 600), System.out);
        System.out.println("PC: listening on " + pc.getPort());
        String script = System.getProperty("script");
        if (script != null)
            pc.runScript(script);
        pc.close();
    }
}
