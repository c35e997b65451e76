// Stand-in for ARCore's checked exception (com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException).
package com.google.ar.core.exceptions;

public class UnavailableArcoreNotInstalledException extends UnavailableException {
    public UnavailableArcoreNotInstalledException() {
    }
}
