package com.obravio.vridge.proto;

import com.google.protobuf.Internal;

/**
 * Latency mode chosen on the PC. Default is neither mode, so the client decides it through
 * VridgeSettings.isFairByDefault().
 */
public enum LatencyMode implements Internal.EnumLite {
    Default(0),
    Fair(1),
    Aggressive(2);

    private final int value;

    private LatencyMode(int value) {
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
    public static LatencyMode forNumber(int value) {
        switch (value) {
            case 0:
                return Default;
            case 1:
                return Fair;
            case 2:
                return Aggressive;
            default:
                return null;
        }
    }
}
