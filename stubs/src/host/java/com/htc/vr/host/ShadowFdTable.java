// Stand-in for the kernel's descriptor table behind ParcelFileDescriptor.detachFd/adoptFd: Robolectric's
// descriptors are Java objects, so a detached one is kept here under its number until native code adopts it.
package com.htc.vr.host;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

import java.util.HashMap;
import java.util.Map;

@Implements(ParcelFileDescriptor.class)
public class ShadowFdTable extends ShadowParcelFileDescriptor {
    private static final Map<Integer, ParcelFileDescriptor> detached = new HashMap<Integer, ParcelFileDescriptor>();

    @RealObject
    private ParcelFileDescriptor self;

    @Implementation
    protected int detachFd() {
        int fd = getFd();
        synchronized (detached) {
            detached.put(fd, self);
        }
        return fd;
    }

    @Implementation
    protected static ParcelFileDescriptor adoptFd(int fd) {
        synchronized (detached) {
            return detached.remove(fd);
        }
    }
}
