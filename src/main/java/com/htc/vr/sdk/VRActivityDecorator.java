/*
 * Binds the owning activity to a VR runtime service in a fixed package and negotiates service API
 * 1 with it. It then registers a client callback object and forwards the activity's lifecycle to
 * the server. The lifecycle hooks record started and focused state in fields, so a connection that
 * arrives later can replay resume or suspend and focus to the server. Server callbacks reach the
 * activity through the client stub, which posts its UI work to the UI thread and to a replaceable
 * Listener. Server calls are guarded by mService, which is set once the API 1 binder is obtained
 * and cleared on disconnect.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ViewIds;

import app.mivelio.InteractionMode;
import app.mivelio.VRClient;
import app.mivelio.VRService;
import app.mivelio.VRServiceExtension;
import app.mivelio.VRServiceV1;

import com.htc.vr.sdk.frontend.ClientEnvironmentChecker;

public class VRActivityDecorator {

    private static final String TAG      = "VRCORE Decorator";
    /**
     * API level this client asks for; it must lie within the server's reported range, so a server
     * with min=1 max=3 accepts it and one with min=2 rejects it.
     */
    private static final int    USE_SERVICE_API   = 1;
    private static final String SERVICE_PACKAGE_NAME = "com.htc.vr.core.server";
    private static final String SERVICE_CLASS_NAME = "com.htc.vr.core.server.VRService";

    /**
     * Default callbacks do nothing; callers subclass and install one through setListener, which
     * refuses null so mListener is never null.
     */
    static public class Listener {
        public void onFinishActivity() {}
        public void onServerReady(boolean hasExternalDisplay) {}
    }

    private Listener     mListener = new Listener();
    /**
     * Client identity handed to every server call; the server calls back through these methods.
     */
    private VRClient     mToken    = new VRClient.VRClientStub() {
        @Override
        public String getSDKVersion() throws RemoteException {
            Log.d(TAG,
                    "IVRClient_api1::getSDKVersion = 2.1.0");
            return "2.1.0";
        }

        @Override
        public InteractionMode getInteractionMode() throws RemoteException {
            Log.d(TAG, "IVRClient_api1::getInteractionMode");
            // The native interaction value is mapped through InteractionMode.fromValue, so the
            // native and enum values must agree.
            return InteractionMode.fromValue(VRJniBridge.nativeGetInteractionMode());
        }

        @Override
        public void finishActivity() throws RemoteException {
            Log.d(TAG, "IVRClient_api1::finishActivity");
            mOwner.runOnUiThread(new Runnable() {
                public void run() {
                    mListener.onFinishActivity();
                    // With user validation enabled only the listener is told; finishing the
                    // activity is then left to it.
                    if (!mEnableUserValidation) {
                        Log.i(TAG, "finish non VR Activity");
                        mOwner.finish();
                    }
                }
            });
        }

        @Override
        public void serverReady(boolean hasExternalDisplay, final boolean dimScreen) {
            Log.d(TAG, "IVRClient_api1::serverReady");
            mOwner.runOnUiThread(new Runnable() {
                public void run() {
                    // The dim setting is applied before the listener hears that the server is
                    // ready.
                    mEnvironmentChecker.setDimScreen(dimScreen);
                    mListener.onServerReady(hasExternalDisplay);
                }
            });
        }
    };

    protected final Activity mOwner;
    /**
     * Sent to the server twice: as the "validate" bundle entry and as the startServer argument.
     */
    protected final boolean mEnableUserValidation;
    protected final ClientEnvironmentChecker mEnvironmentChecker;
    /**
     * Set by onStart/onStop and read when the connection arrives, to choose between resumeServer
     * and suspendServer.
     */
    private boolean  mActive   = false;
    /**
     * Set by onResume/onPause and replayed through notifyClientFocused once connected.
     */
    private boolean  mFocused  = false;
    private VRServiceV1 mService = null;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Log.i(TAG, "onServiceConnected: " + mOwner.getApplicationContext().getPackageName());
            VRService       svc = VRService.VRServiceStub.asInterface(binder);

            try {
                int minVersion = svc.getMinApiVersion();
                int maxVersion = svc.getMaxApiVersion();

                // A requested API outside the server's range shows the error screen and finishes
                // the activity; mService stays null, so later lifecycle calls skip the server.
                if (USE_SERVICE_API < minVersion || USE_SERVICE_API > maxVersion) {
                    String msg = String.format(
                            "Api%d is not supported by the server: " + "min=%d max=%d",
                            USE_SERVICE_API, minVersion, maxVersion);

                    showMessageAndFinish(msg);
                    return;
                } else {
                    IBinder binderService;
                    binderService = svc.getApi(USE_SERVICE_API);
                    mService = VRServiceV1.VRServiceV1Stub.asInterface(binderService);
                    Log.d(TAG, "VRActivityDecorator::onServiceConnected, call IVRService_api1" +
                            " getApiVersion");
                    String serverVersion = mService.getApiVersion();
                    // A version mismatch is only logged as a warning; registration continues.
                    if (!"2.1.0".equals(serverVersion)) {
                        String message = mOwner.getPackageName() + " version is not "
                                + "compatible. client:2.1.0 server: "
                                + serverVersion;
                        Log.w(TAG, "RuntimeException: " + message);
                    }
                    // Registration bundle: SDK API level, build string, validation flag,
                    // application info and, when it can be resolved, activity info.
                    Bundle args = new Bundle();
                    args.putInt("APILevel", VRJniBridge.nativeGetWaveSDKVersion());
                    args.putString("buildVersion", "2.1.0");
                    args.putBoolean("validate", mEnableUserValidation);
                    args.putParcelable("applicationInfo",
                            mOwner.getApplicationContext().getApplicationInfo());
                    try {
                        args.putParcelable("activityInfo",
                                mOwner.getApplicationContext().getPackageManager()
                                        .getActivityInfo(mOwner.getComponentName(), 0));
                    } catch (PackageManager.NameNotFoundException e) {
                        // A missing activity entry only leaves "activityInfo" out of the bundle.
                        Log.e(TAG, e.toString());
                    }

                    Log.d(TAG, "VRActivityDecorator::onServiceConnected, call IVRService_api1" +
                            " registerClient");
                    // The server receives registration, start, resume or suspend from mActive,
                    // then focus from mFocused, in that order, so state missed before connecting
                    // is caught up.
                    mService.registerClientWithBundle(mToken, args);
                    Log.d(TAG, "VRActivityDecorator::onServiceConnected, call IVRService_api1" +
                            " startServer");
                    mService.startServer(mToken, mEnableUserValidation);
                    if (mActive) {
                        Log.d(TAG, "VRActivityDecorator::onServiceConnected, call " +
                                "IVRService_api1 resumeServer");
                        mService.resumeServer(mToken);
                    } else {
                        Log.d(TAG, "VRActivityDecorator::onServiceConnected, call " +
                                "IVRService_api1 suspendServer");
                        mService.suspendServer(mToken);
                    }
                    Log.d(TAG, "VRActivityDecorator::onServiceConnected, call IVRService_api1" +
                            " notifyClientFocusd");
                    mService.notifyClientFocused(mToken, mFocused);
                    // Gives VRCoreBridge a factory that asks the server for a connection
                    // descriptor, yielding null when the remote call throws.
                    VRCoreBridge.setActions(new VRCoreBridge.Actions() {
                        @Override
                        public ParcelFileDescriptor makeConnection() {
                            try {
                                Log.d(TAG, "VRActivityDecorator::setActions, call" +
                                        "IVRService_api1 makeConnection");
                                return mService.makeConnection();
                            } catch (RemoteException e) {
                                Log.e(TAG, e.toString());
                            }
                            return null;
                        }
                    });
                }
            } catch (RemoteException e) {
                // A RemoteException at any step skips the remaining steps, and mService may
                // already be set by then.
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.w(TAG, mOwner.getApplicationContext().getPackageName()+"is disconnected with vr server");
            // Clearing the service turns later lifecycle calls and getConfigData into no-ops.
            mService = null;

            Log.d(TAG, "VRActivityDecorator::onServiceDisconnected");
            mListener.onFinishActivity();
        }
    };

    /**
     * Reads the integer meta-data "maxWaveServerVersion" of the given package; it yields 0 when
     * the package is missing, it has no meta-data, or anything throws, and Bundle.getInt also
     * gives 0 for an absent key.
     */
    private int getRuntimeVersion(Context context, String packageName) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle meta = appInfo.metaData;
            if (meta != null) {
                for (String key : meta.keySet()) {
                    Log.d(TAG, key + ": " + meta.getInt(key));
                }
                return meta.getInt("maxWaveServerVersion");
            } else {
                Log.w( TAG, "Can't get application info from " + packageName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * The same message is written to both the left and right text views, and either view may be
     * absent from the layout; the activity finishes 5000 ms later on the main looper.
     */
    private void showMessageAndFinish(String msg) {
        Log.e(TAG, msg);
        View view = LayoutInflater.from(mOwner).inflate(LayoutIds.error_layout, null);
        TextView left = (TextView) view.findViewById(ViewIds.left);
        if (left != null) {
            left.setText(msg);
        }
        TextView right = (TextView) view.findViewById(ViewIds.right);
        if (right != null) {
            right.setText(msg);
        }

        mOwner.setContentView(view);

        // wait message 5 seconds and then finish activity
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mOwner.finish();
            }
        }, 5000); //delay 5s
    }

    /**
     * Defaults to no user validation.
     */
    public VRActivityDecorator(Activity owner){
        this(owner,false);
    }

    public VRActivityDecorator(Activity owner,boolean enableUserValidation) {
        mOwner = owner;
        mEnableUserValidation = enableUserValidation;
        mEnvironmentChecker = new ClientEnvironmentChecker(owner);
    }

    /**
     * Returns the server's config string for the category, or null when not connected or when the
     * remote call throws.
     */
    public String getConfigData(String category) {
        if(mService != null){
            try {
                Log.d(TAG, "VRActivityDecorator::getConfigData, call IVRService_api1" +
                        " getConfigData");
                return mService.getConfig(category);
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            }
        }else{
            Log.w(TAG,"There is no runtime server.");
        }
        return null;
    }

    /**
     * Returns null when not connected, if the server offers no extension or the remote call throws.
     */
    public AssetFileDescriptor getControllerModelFileDescriptor(int index){
        if (mService == null) {
            return null;
        }
        try {
            Log.d(TAG, "VRActivityDecorator::getControllerModelFileDescriptor call " +
                    "IVRService_api1 getExtension");
            // The controller model is fetched through the extension interface, which the server
            // may not provide.
            VRServiceExtension extension = mService.getExtension();
            if (extension == null) {
                Log.w(TAG, mOwner.getPackageName() + " can't get extension api to check server " +
                        "vrsion.");
            } else {
                Log.d(TAG, "VRActivityDecorator::getControllerModelFileDescriptor call " +
                        "IVRServiceExtension_api1 getControllerModelFileDescriptor");
                return extension.getAssetDescriptor(index);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void onCreate(Bundle arg0) {
        Log.i("VR_VERSION", "(client) " + mOwner.getApplicationContext().getPackageName() +
                " reversion is 2.1.0");
        // Explicit intent naming the fixed service package and class.
        Intent intent = new Intent().setClassName(SERVICE_PACKAGE_NAME, SERVICE_CLASS_NAME);

        Log.d(TAG, "VRActivityDecorator::Bind " + SERVICE_CLASS_NAME);
        // Binding is asynchronous, so mService is still null for the rest of onCreate; a refused
        // bind shows the error screen but onCreate still continues.
        if(!mOwner.bindService(intent,mConnection, Context.BIND_AUTO_CREATE)){
            showMessageAndFinish("Could not bind VRService");
        }
        try {
            // A missing native method is only logged so onCreate can finish; the version passed is
            // 0 when the metadata can't be read.
            WvrBridge.nativeSetRuntimeVerion(getRuntimeVersion(mOwner, SERVICE_PACKAGE_NAME));
        } catch (UnsatisfiedLinkError ex) {
            Log.w(TAG, ex.getMessage());
        }
        VRCoreBridge.notifyActivityCreate(mOwner);
    }

    public void onDestroy() {
        try {
            if(mService !=null){
                Log.d(TAG, "VRActivityDecorator::onDestroy, call IVRService_api1 stopServer");
                // stopServer is called before unregisterClient, both with mToken, and only while
                // connected.
                mService.stopServer(mToken);

                Log.d(TAG, "VRActivityDecorator::onDestroy, call IVRService_api1 unregisterClient");
                mService.unregisterClient(mToken);
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }

        Log.d(TAG, "VRActivityDecorator::UNBIND " + SERVICE_CLASS_NAME);
        // Unbinding runs whether or not the service ever connected.
        mOwner.unbindService(mConnection);
    }

    public void onPause() {
        VRCoreBridge.notifyActivityPause();
        // Focus is recorded before the connection check so a later connect reports false.
        mFocused = false;
        if(mService ==null){
            return;
        }
        try {
            Log.d(TAG, "VRActivityDecorator::onPause, call IVRService_api1 notifyClientFocusd");
            mService.notifyClientFocused(mToken, false);
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
    }

    public void onResume() {
        VRCoreBridge.notifyActivityResume();
        // Focus is recorded before the connection check so a later connect reports true.
        mFocused = true;
        if(mService ==null){
            return;
        }
        try {
            Log.d(TAG, "VRActivityDecorator::onResume, call IVRService_api1 notifyClientFocusd");
            mService.notifyClientFocused(mToken, true);
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
    }

    public void onStart() {
        // Recorded even when not connected, so onServiceConnected later calls resumeServer.
        mActive = true;
        try {
            if(mService !=null){
                Log.d(TAG, "VRActivityDecorator::onStart, call IVRService_api1 resumeServer");
                mService.resumeServer(mToken);
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
    }

    public void onStop() {
        // Recorded even when not connected, so onServiceConnected later calls suspendServer.
        mActive = false;
        try {
            if(mService !=null){
                mService.suspendServer(mToken);
                Log.d(TAG, "VRActivityDecorator::onStop, call IVRService_api1 suspendServer");
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
    }

    public void setListener(Listener listener) {
        if(listener == null)
            throw new NullPointerException();
        mListener = listener;
    }
}
