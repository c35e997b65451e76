package com.obravio.vridge.decoder;

/**
 * The stream is H.265 and the device has no decoder for it.
 */
public class HevcUnsupportedException extends DecoderException {
    public HevcUnsupportedException(String message) {
        super(message);
    }
}
