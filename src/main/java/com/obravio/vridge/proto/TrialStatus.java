package com.obravio.vridge.proto;

import com.google.protobuf.Internal;

/**
 * Trial state sent in Timings on the trial channel.
 */
public enum TrialStatus implements Internal.EnumLite {
    TrialTimeRemaining(0),
    TrialEnded(1);

    private final int value;

    private TrialStatus(int value) {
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
    public static TrialStatus forNumber(int value) {
        switch (value) {
            case 0:
                return TrialTimeRemaining;
            case 1:
                return TrialEnded;
            default:
                return null;
        }
    }
}
