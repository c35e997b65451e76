package com.obravio.vridge.Communication;

/**
 * Reports which video frames arrived, so the PC can resend or re-encode after a loss.
 */
public interface FrameAckTracker {
    /**
     * received true: frames firstFrame..lastFrame arrived; false: they were lost.
     */
    void acknowledge(boolean received, int firstFrame, int lastFrame);
}
