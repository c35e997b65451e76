// Stand-in for ARCore's checked exception (com.google.ar.core.exceptions.UnavailableApkTooOldException).
package com.google.ar.core.exceptions;

public class UnavailableApkTooOldException extends UnavailableException {
    public UnavailableApkTooOldException() {
    }
}
