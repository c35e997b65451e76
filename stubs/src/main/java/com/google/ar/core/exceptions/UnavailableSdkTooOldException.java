// Stand-in for ARCore's checked exception (com.google.ar.core.exceptions.UnavailableSdkTooOldException).
package com.google.ar.core.exceptions;

public class UnavailableSdkTooOldException extends UnavailableException {
    public UnavailableSdkTooOldException() {
    }
}
