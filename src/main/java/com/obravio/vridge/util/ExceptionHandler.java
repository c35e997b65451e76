package com.obravio.vridge.util;

/**
 * Receives errors raised on worker threads, such as the video decoder's, so the owner can react.
 */
public interface ExceptionHandler {
    void handle(Exception e);
}
