/*
 * Checks DecoderUtils' NAL-type reading and parameter-set detection. For H.264 it uses two frames
 * from jcodec's encoder; for H.265 it uses hand-made unit headers.
 */
package com.obravio.vridge.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Test;

/**
 * NAL types and parameter-set detection on frames from a real H.264 encoder.
 */
public class DecoderUtilsTest {
    private static byte[] encode(H264Encoder encoder, Picture picture) {
        // estimateBufferSize sizes the output for one picture, and the bytes between the result's
        // position and limit are copied out. Each call advances the same encoder, so the first
        // call gives the key frame and the second a following frame.
        ByteBuffer out = ByteBuffer.allocate(encoder.estimateBufferSize(picture));
        ByteBuffer frame = encoder.encodeFrame(picture, out).getData();
        byte[] bytes = new byte[frame.remaining()];
        frame.get(bytes);
        return bytes;
    }

    /**
     * Each unit rebuilt behind a four-byte start code, as the decoder feeds them.
     */
    private static List<Integer> h264Types(byte[] frame) {
        List<Integer> types = new ArrayList<Integer>();
        ByteBuffer buf = ByteBuffer.wrap(frame);
        ByteBuffer nal;
        // nextNALUnit gives each unit without its start code. The loop puts a four-byte start code
        // back in front, because h264NalType reads from an offset where a start code begins.
        while ((nal = H264Utils.nextNALUnit(buf)) != null) {
            ByteBuffer unit = ByteBuffer.allocate(4 + nal.remaining());
            unit.put(new byte[]{0, 0, 0, 1}).put(nal);
            types.add(DecoderUtils.h264NalType(unit.array(), 0));
        }
        return types;
    }

    @Test
    public void findsParameterSetsInAKeyFrameOnly() {
        H264Encoder encoder = H264Encoder.createH264Encoder();
        Picture picture = Picture.create(64, 64, ColorSpace.YUV420J);
        byte[] key = encode(encoder, picture);
        byte[] next = encode(encoder, picture);

        // 5 is the H.264 IDR slice type. The key frame holds SPS, PPS and that slice in this
        // order, while the next frame holds no parameter sets.
        assertEquals(Arrays.asList(NalTypes.SPS, NalTypes.PPS, 5), h264Types(key));
        assertTrue(DecoderUtils.hasH264Params(key));
        // An H.264 key frame is not mistaken for H.265 parameter sets.
        assertFalse(DecoderUtils.hasH265Params(key));
        assertFalse(DecoderUtils.hasH264Params(next));
    }

    @Test
    public void readsH265TypesFromTheirOwnBits() {
        // VPS, SPS, PPS and an IDR_W_RADL unit header, each behind a start code.
        byte[] units = {0, 0, 0, 1, 0x40, 1, 0, 0, 0, 1, 0x42, 1, 0, 0, 0, 1, 0x44, 1, 0, 0, 0, 1, 0x26, 1};
        assertTrue(DecoderUtils.hasH265Params(units));
        assertFalse(DecoderUtils.hasH264Params(units));
        // Each unit here is six bytes, a start code plus a two-byte header, so offsets 6, 12 and
        // 18 are where the second, third and fourth units begin.
        assertEquals(NalTypes.ALT_SPS, DecoderUtils.hevcNalType(units, 6));
        assertEquals(NalTypes.ALT_PPS, DecoderUtils.hevcNalType(units, 12));
        assertEquals(NalTypes.ALT_IDR, DecoderUtils.hevcNalType(units, 18));
    }
}
