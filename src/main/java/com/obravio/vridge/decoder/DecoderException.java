package com.obravio.vridge.decoder;

public class DecoderException extends Exception {
    public DecoderException(String message) {
        super(message);
    }
}
