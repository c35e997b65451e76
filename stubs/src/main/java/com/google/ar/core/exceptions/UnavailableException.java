// Stand-in for ARCore's base of the checked "unavailable" exceptions (com.google.ar.core.exceptions.UnavailableException).
package com.google.ar.core.exceptions;

public class UnavailableException extends Exception {
    public UnavailableException() {
    }
}
