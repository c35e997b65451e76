// Stand-in for ARCore's checked exception (com.google.ar.core.exceptions.CameraNotAvailableException).
package com.google.ar.core.exceptions;

public class CameraNotAvailableException extends Exception {
    public CameraNotAvailableException() {
    }
}
