package com.obravio.vridge.decoder;

/**
 * NAL unit type numbers. The plain names are H.264 (DecoderUtils.h264NalType), the ALT_ names
 * are H.265 (DecoderUtils.hevcNalType).
 */
public class NalTypes {
    public static final int IDR = 5;
    public static final int SPS = 7;
    public static final int PPS = 8;
    public static final int AUD = 9;

    public static final int ALT_IDR = 19;
    public static final int ALT_VPS = 32;
    public static final int ALT_SPS = 33;
    public static final int ALT_PPS = 34;
    public static final int ALT_AUD = 35;
}
