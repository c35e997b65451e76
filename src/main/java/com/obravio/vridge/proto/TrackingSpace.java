package com.obravio.vridge.proto;

import com.google.protobuf.Internal;

/**
 * Space that a controller pose is given in.
 */
public enum TrackingSpace implements Internal.EnumLite {
    IsInHeadSpace(0);

    private final int value;

    private TrackingSpace(int value) {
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
    public static TrackingSpace forNumber(int value) {
        switch (value) {
            case 0:
                return IsInHeadSpace;
            default:
                return null;
        }
    }
}
