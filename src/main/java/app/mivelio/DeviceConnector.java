/*
 * Binds to a plugin service in a named package, waits for the binding to complete, and asks the
 * service through IVRDeviceConnector for a socket, returning the raw file descriptor. Bindings are
 * kept per package name with a use count. Repeated launchServer calls share one binding, and each
 * one needs a matching shutdownServer before the service is unbound. ServerConnection carries the
 * binder from the binding callbacks to the waiting caller under its own monitor, while the
 * synchronized methods guard the outer map with the DeviceConnector monitor.
 */
package app.mivelio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import com.htc.vr.sdk.pluginkit.IVRDeviceConnector;

import java.util.HashMap;

public class DeviceConnector {

    private static final String TAG = "VRCORE";

    private final Context context;

    public DeviceConnector(Context context) {
        this.context = context;
    }

    /**
     * Shared between the binding callbacks and the thread blocked in waitConnected. connected and
     * binder are written only under this object's lock, and refCount is changed only inside the
     * two synchronized methods of the outer class.
     */
    private static class ServerConnection implements ServiceConnection {
        boolean connected;
        IBinder binder;
        int refCount;

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.i(TAG, "DeviceConnector.onServiceConnected: " + name.toString());
            synchronized (this) {
                connected = true;
                this.binder = binder;
                notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "DeviceConnector.onServiceDisconnected: " + name.toString());
            synchronized (this) {
                connected = false;
                binder = null;
                notifyAll();
            }
        }

        /**
         * Returns at once if already connected. Otherwise it waits a single time and reports the
         * flag as it stands when woken, so a disconnect notification also ends the wait and yields
         * false.
         */
        boolean waitConnected() {
            synchronized (this) {
                if (connected) {
                    return true;
                }
                try {
                    wait();
                } catch (InterruptedException e) {
                    Log.e(TAG, "DeviceConnector.waitConnected: interrupted, ex=" + e.toString());
                    return false;
                }
                return connected;
            }
        }
    }

    private HashMap<String, ServerConnection> servers = new HashMap<String, ServerConnection>();

    /**
     * Returns the descriptor from connectSocket, or -1 when binding fails. Example: two calls for
     * the same package bind once and leave refCount at 2, each returning its own socket
     * descriptor.
     */
    public synchronized int launchServer(String packageName) {
        Log.i(TAG, "DeviceConnector.launchServer: " + packageName);
        ServerConnection conn = servers.get(packageName);
        if (conn != null) {
            // already running.
            conn.refCount++;
            // Reuses the stored binder. If the service has since disconnected, the binder is null
            // and connectSocket gives -1, yet the count was still raised, so shutdownServer must
            // still be called.
            return connectSocket(conn.binder);
        }

        conn = new ServerConnection();
        Intent intent = new Intent().setClassName(packageName,
                "com.htc.vr.sdk.pluginkit.WVRPluginkitService");
        // BIND_AUTO_CREATE lets the bind start the service. A false result means no callback will
        // come, and the short-circuit in the following test skips waitConnected so the thread does
        // not block forever.
        boolean status = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        // On failure the connection is not recorded (a binding made is released), so a later call
        // tries the bind again.
        if (status && conn.waitConnected()) {
            conn.refCount++;
            servers.put(packageName, conn);
            return connectSocket(conn.binder);
        } else {
            Log.e(TAG, "DeviceConnector: failed to launch server: " + packageName);
            if (status) {
                context.unbindService(conn);
            }
            return -1;
        }
    }

    /**
     * Calls for an unknown package, including one whose launch failed, return without effect.
     * Example: after two launches, the first shutdown drops the count to 1 and keeps the binding;
     * the second drops it to 0, removes the entry and unbinds.
     */
    public synchronized void shutdownServer(String packageName) {
        Log.i(TAG, "DeviceConnector.shutdownServer: " + packageName);
        ServerConnection conn = servers.get(packageName);
        if (conn == null) {
            return;
        }
        if (--conn.refCount <= 0) {
            // unbind service.
            servers.remove(packageName);
            context.unbindService(conn);
        }
    }

    /**
     * detachFd hands the descriptor to the caller, who must close it. -1 means no socket was made,
     * e.g. while the service is disconnected.
     */
    private int connectSocket(IBinder binder) {
        IVRDeviceConnector server = IVRDeviceConnector.Stub.asInterface(binder);
        int fd = -1;
        if (server == null) {
            return fd;
        }
        try {
            Log.d(TAG, "DeviceConnector: call IVRDeviceConnector makeSocketConnection");
            ParcelFileDescriptor pfd = server.makeSocketConnection();
            if (pfd != null) {
                fd = pfd.detachFd();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException", e);
            return -1;
        }
        return fd;
    }
}
