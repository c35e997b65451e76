package com.obravio.vridge.proto;

import com.google.protobuf.Internal;

/**
 * What a SessionSettings message carries. No value is numbered 0, so an unset kind reads as
 * TUnknown.
 */
public enum Kind implements Internal.EnumLite {
    TUnknown(1),
    TTrackingData(2);

    private final int value;

    private Kind(int value) {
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
    public static Kind forNumber(int value) {
        switch (value) {
            case 1:
                return TUnknown;
            case 2:
                return TTrackingData;
            default:
                return null;
        }
    }
}
