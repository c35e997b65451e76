package com.obravio.vridge.proto;

import com.google.protobuf.Internal;

/**
 * Video codec of the stream, named in each frame Trailer.
 */
public enum CodecType implements Internal.EnumLite {
    H264(0),
    H265(1);

    private final int value;

    private CodecType(int value) {
        this.value = value;
    }

    @Override
    public final int getNumber() {
        return this.value;
    }

    /**
     * Returns null for a number this build does not know; parsers then keep the number as an
     * unknown field.
     */
    public static CodecType forNumber(int value) {
        switch (value) {
            case 0:
                return H264;
            case 1:
                return H265;
            default:
                return null;
        }
    }
}
