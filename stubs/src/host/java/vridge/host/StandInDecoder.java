// Stand-in for the headset's hardware H.264 decoder: registered with Robolectric's ShadowMediaCodecList and
// ShadowMediaCodec under a vendor name with the High profile, it decodes what the client queues with jcodec's H.264
// decoder (parameter sets kept from the config buffers) and writes the picture's luma plane to the output buffer.
package vridge.host;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.Picture;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInDecoder implements ShadowMediaCodec.CodecConfig.Codec {
    public static final String NAME = "OMX.vridge.avc.decoder";

    /** Pictures decoded since registration. */
    public static final AtomicInteger decoded = new AtomicInteger();

    private final PrintStream log;
    private H264Decoder decoder = new H264Decoder();
    private final ByteBuffer parameterSets = ByteBuffer.allocate(1024);
    private final byte[][] planes = new byte[3][PcStreamer.WIDTH * PcStreamer.HEIGHT];

    private StandInDecoder(PrintStream log) {
        this.log = log;
    }

    /** Registers the decoder; log gets a line per decoded picture. */
    public static void register(PrintStream log) {
        decoded.set(0);
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaCodecInfo.CodecProfileLevel high = new MediaCodecInfo.CodecProfileLevel();
        high.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        high.level = MediaCodecInfo.CodecProfileLevel.AVCLevel42;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(NAME).setIsEncoder(false)
                .setIsHardwareAccelerated(true).setIsVendor(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(false).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{high})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                .build());
        ShadowMediaCodec.addDecoder(NAME, new ShadowMediaCodec.CodecConfig(64 * 1024, PcStreamer.WIDTH * PcStreamer.HEIGHT,
                new StandInDecoder(log)));
    }

    /**
     * A buffer of only SPS (7) or PPS (8) units is kept and goes ahead of the next picture, which is then decoded.
     */
    @Override
    public void process(ByteBuffer in, ByteBuffer out) {
        byte[] data = new byte[in.remaining()];
        in.get(data);
        int type = data.length > 4 ? data[4] & 0x1f : 0;
        if (type == 7 || type == 8) {
            parameterSets.put(data);
            return;
        }
        ByteBuffer unit = ByteBuffer.allocate(parameterSets.position() + data.length);
        parameterSets.flip();
        unit.put(parameterSets);
        parameterSets.clear();
        unit.put(data);
        unit.flip();
        Picture picture;
        try {
            picture = decoder.decodeFrame(unit, planes);
        } catch (RuntimeException e) {
            log.println("decoder: cannot decode a " + data.length + "-byte unit: " + e);
            return;
        }
        if (picture == null)
            return;
        out.put(picture.getPlaneData(0), 0, Math.min(out.remaining(), picture.getPlaneData(0).length));
        log.println("decoder: picture " + decoded.incrementAndGet() + " " + picture.getWidth() + "x" + picture.getHeight());
    }
}
