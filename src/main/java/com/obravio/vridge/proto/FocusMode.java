package com.obravio.vridge.proto;

import com.google.protobuf.Internal;

/**
 * Headset kind that the client reports in VridgeSettings.
 */
public enum FocusMode implements Internal.EnumLite {
    Focus(0);

    private final int value;

    private FocusMode(int value) {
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
    public static FocusMode forNumber(int value) {
        switch (value) {
            case 0:
                return Focus;
            default:
                return null;
        }
    }
}
