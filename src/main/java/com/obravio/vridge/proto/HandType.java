package com.obravio.vridge.proto;

import com.google.protobuf.Internal;

/**
 * Which hand a controller is held in.
 */
public enum HandType implements Internal.EnumLite {
    Left(0),
    Right(1);

    private final int value;

    private HandType(int value) {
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
    public static HandType forNumber(int value) {
        switch (value) {
            case 0:
                return Left;
            case 1:
                return Right;
            default:
                return null;
        }
    }
}
