package com.htc.vr.sdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

/**
 * <p>The ServiceRebindableConnection is a rebindable connection between client and service.
 * It will auto rebind the service when the binder is died.</p>
 */
public abstract class ServiceRebindableConnection{

    /**
     * OnBinderDiedListener is an interface for binder something that we concerned, and let you know.
     *
     * <p>Listener will be called when binderDied() occur</p>
     */
    public interface OnBinderDiedListener {
        void binderDied();
    }

    private static final String DEFAULT_TAG = "ServiceRebindableConnection";
    private String TAG;
    private IBinder mIBinder;
    private OnBinderDiedListener mOnBinderDiedListener;
    private int mCount;
    /**
     * Cap on automatic rebinds after binder death. mCount counts the attempts, and only release()
     * resets it.
     */
    private int mMaxCountOfRebind = 10;

    /**
    * Intialized ServiceRebindableConnection instance.
    */
    public ServiceRebindableConnection() {
        this.TAG = DEFAULT_TAG;
        mIBinder = null;
        mOnBinderDiedListener = null;
        mCount = 0;
        mMaxCountOfRebind = 10;
    }

    /**
    * Intialized ServiceRebindableConnection instance.
    *
    * @param TAG TAG for logger.
    */
    public ServiceRebindableConnection(String TAG) {
        // Only the tag is set here; the other fields keep their initial values: no binder, no
        // listener, a count of 0 and a limit of 10.
        this.TAG = TAG;
    }

    /**
     * Set a customized count that should attempt to rebind connection.
     */
    public void setMaxCountOfRebind(int count)
    {
        this.mMaxCountOfRebind = count;
    }

    public int getMaxCountOfRebind() {
        return mMaxCountOfRebind;
    }

    /**
     * Get the Service Connection instance <code>ServiceConnection</code>
     *
     * @return ServiceConnection instance. see <code>ServiceConnection</code>
     */
    public ServiceConnection getConnection() {
        return mConnection;
    }

    /**
     * Get the IBinder connected by internal.
     * After binding, IBinder will not be null. It can be unbinded and became a null.
     *
     * @return IBinder instance
     */
    public IBinder getIBinder() {
        return mIBinder;
    }

    /**
     * Set Listener for binderDied().
     *
     * @param listener OnBinderDiedListener instance.
     */
    public void setOnBinderDiedListener(OnBinderDiedListener listener) {
        mOnBinderDiedListener = listener;
    }

    /**
     * Get rebinding attempt-counter.
     * If Counter is larger than the limit. ServiceRebindableConnection will not do rebinding operation.
     *
     * @return Counter for failed binderDied() and rebind.
     */
    public int getCount() {
        return mCount;
    }

    /**
     * <p>User should implement getContext() for ServiceRebindableConnection framework.</p>
     * <p>The returned context is used to bind and unbind the service.</p>
     * @return Context instance.
     */
    protected abstract Context getContext();

    /**
     * <p>User should implement BindIntent here for ServiceRebindableConnection framework.</p>
     * @return Intent instance.
     */
    protected abstract Intent getBindServiceIntent();

    /**
     * Override it for do something when onServiceConnected() called.
     * @param className The concrete component name of the service that has been connected.
     * @param boundService The IBinder of the Service's communication channel,
     */
    public abstract void onServiceConnected(ComponentName className, IBinder boundService);


    /**
     * Override it for do something when onServiceDisconnected().
     * @param className The concrete component name of the service whose
     * connection has been lost.
     */
    public abstract void onServiceDisconnected(ComponentName className);


    /**
     * The same ServiceConnection is used for the first bind and every rebind.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder boundService) {
            mIBinder = boundService;
            Log.d(TAG, "onServiceConnected() connected mIBinder = " + mIBinder);

            try {
                // Links the death recipient so that a dead service process triggers a rebind. If
                // linking fails, the error is only logged and no death notice follows for this
                // binder.
                mIBinder.linkToDeath(mServiceDeathRecipient, 0);
            } catch (RemoteException e) {
                Log.d(TAG, "boundService.linkToDeath() e = " + e);
            }

            // The subclass is called after mIBinder is set and linked, so getIBinder() is non-null
            // inside its callback.
            ServiceRebindableConnection.this.onServiceConnected(className, boundService);
        }

        public void onServiceDisconnected(ComponentName className) {
            // mIBinder is not cleared here; rebinding is left to the death recipient.
            Log.d(TAG, "onServiceDisconnected() mIBinder = " + mIBinder);
            ServiceRebindableConnection.this.onServiceDisconnected(className);
        }
    };

    private IBinder.DeathRecipient mServiceDeathRecipient = new IBinder.DeathRecipient() {

        public void binderDied() {
            Log.d(TAG, "mServiceDeathRecipient() mCount = " + mCount);
            // Rebinding stops once mCount reaches the limit; e.g. with the default of 10, the
            // eleventh death is still reported to the listener but not rebound.
            if (mCount < mMaxCountOfRebind) {
                ServiceRebindableConnection.this.binderDied();
            }

            /* For someone concerned. */
            OnBinderDiedListener listener = mOnBinderDiedListener;
            if (listener != null) {
                Log.d(TAG, "mServiceDeathRecipient() binderDied()");
                listener.binderDied();
            }
        }
    };

    /**
     * Unlinks the dead binder, clears it, counts the attempt and binds again. Returns false
     * without counting when no binder is held, e.g. after release().
     */
    private boolean binderDied() {
        IBinder boundService = getIBinder();
        Log.d(TAG, "binderDied() boundService = " + boundService);

        if (boundService == null) {
            Log.d(TAG, "binderDied() mServiceManager == null.");
            return false;
        }

        boundService.unlinkToDeath(mServiceDeathRecipient, 0);

        mIBinder = null;
        // The count rises before binding, so failed bind attempts also use up the limit.
        mCount += 1;

        // A successful bind delivers the new binder through onServiceConnected, which links the
        // death recipient again.
        boolean result = bindService(mConnection);
        Log.d(TAG, "binderDied().  rebindService.  result=" + result);

        return result;
    }

    /**
    * Clears the binder, the listener and the rebind counter.
    * It does not unbind the service; call unbindService() for that.
    */
    public void release() {
        mIBinder = null;
        mOnBinderDiedListener = null;
        mCount = 0;

        Log.d(TAG,"release() mIBinder = " + mIBinder);
    }

    private boolean bindService(ServiceConnection conn) {
        Context context = getContext();
        // A null context or intent returns false without binding, so no connection callback will
        // follow.
        if (context == null) {
            Log.e(TAG, "bindService() error: getContext() = null.");
            return false;
        }

        Intent intent = getBindServiceIntent();
        if (intent == null) {
            Log.e(TAG, "bindService() error: getBindServiceIntent() = null.");
            return false;
        }

        // BIND_AUTO_CREATE has the system create the service if it is not running.
        return context.bindService(intent ,mConnection ,Context.BIND_AUTO_CREATE);
    }

    /**
    * Use internal ServiceConnection and return the result.  The internal
    * returned value is true may not be true forever.
    *
    * Execute mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
    *
    * @return Returns true if the system is in the process of bringing up a
    *         service that your client has permission to bind to. False if
    *         the system couldn't find the service or if your client doesn't have permission to bind to it.
    *         If this value is true, you should eventually call unbindService()
    *         once to release the connection with the service.
    *         If this value is false, then there will be no callback in ServiceConnection and you should not call unbindService(ServiceConnection conn)
    */
    public boolean bindService() {
        return bindService(mConnection);
    }

    private void unbindService(ServiceConnection conn) {
        Context context = getContext();
        // With no context, nothing is unbound and the call only logs.
        if (context == null) {
            Log.e(TAG, "unbindService() error: getContext() = null.");
            return;
        }

        context.unbindService(mConnection);
    }

    /**
    * Unbind the connect. There will be no callback after unbindService() called.
    */
    public void unbindService() {
        unbindService(mConnection);
    }
}
