/*
 * An abstract Android service base that binds to a remote overlay service manager in a fixed
 * package, registers an event callback with it, and turns the lifecycle and input events it
 * receives into calls on one VROverlay and on overridable hooks. Subclasses render a View into a
 * bitmap and push it either to the VR activity (sendViewBitmap) or to a dashboard service
 * (addDashboardTab). Before pushing, the readiness checks poll the remote side for resume, death,
 * a busy task queue and low memory, with waits bounded by mWaitTime. Multi-thread sends run on an
 * executor and leave their failures in two concurrent error queues, which the next call of the
 * same kind returns. onCreate must run first, because it creates the bitmap helper and the
 * executor that the send paths use.
 */
package com.htc.vr.sdk.overlay;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRInputId;
import com.htc.vr.sdk.util.BitmapUsage;
import com.htc.vr.sdk.util.ServiceRebindableConnection;

import java.lang.reflect.Field;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Android creates the instance. Subclasses add behaviour by overriding the protected hooks
 * (resume, pause, destroy, buttons, rays, mode changes) and by calling the protected send and
 * overlay methods.
 */
public abstract class VROverlayService extends Service{
  private final String TAG = "VROverlayService";
  private final String SERVICE_PACKAGE_NAME = "com.htc.vr.core.server";
  private final String SERVICE_CLASS_NAME = SERVICE_PACKAGE_NAME + ".VROverlayServiceManager";
  /**
   * Set in onServiceConnected and cleared in onServiceDisconnected. Calls can arrive before
   * binding or after a disconnect, so every remote helper checks it for null first.
   */
  IVROverlayServiceManager mServiceManager;
  /**
   * Always this. The inner callback classes use it to reach the outer instance's methods.
   */
  VROverlayService mSingleton = this;
  /**
   * The single overlay this service drives. getVROverlay replaces it when the requested type
   * changes, and a destroy sets it back to null.
   */
  VROverlay vrOverlay = null;
  BitmapUsage mBmpUsage = null;

  /**
   * A remote queue holding this many pending tasks or more counts as busy. Both the VR activity
   * check and the dashboard check use this limit.
   */
  private static final int VRActivityMaxTaskCount = 32;
  /**
   * mWaitTime is a sleep length in milliseconds in checkAndWaitActivityResumed and an iteration
   * count in the polling loops, which sleep 1 ms per pass. With the default of 15, each busy or
   * low-memory check makes at most 15 polls.
   */
  private static final int DefaultWaitTime = 15;
  private static final int MaxWaitTime = 120;

  /**
   * Starts true, becomes false in onCreate and true again in onDestroy. The event callbacks read
   * it through isDestroyed and drop events that arrive outside that window.
   */
  boolean mServiceDestroyed = true;

  // VRActivity Variables.
  VRActivityStatus vrActivityStatus = VRActivityStatus.ON_UNKNOWN;

  /**
   * The runtime subclass name. It is the key under which the event callback is registered with the
   * manager.
   */
  String mServiceName = getClass().getName();
  private VROverlayServiceManagerConnection mConnection = null;
  /**
   * Bound to the main looper, so runOnUiThreadSync can hand work to the UI thread from binder or
   * executor threads.
   */
  private Handler handler = new Handler(Looper.getMainLooper());

  // Dashboard Variables.
  int dashboardWidth = -1;
  /**
   * Every dashboard field stays at -1 until a getDashboardImageViewInfo reply without -1 entries
   * arrives. -1 is the same marker that containsInvalidInfo rejects.
   */
  int dashboardHeight = -1;
  int overlayLeft = -1;
  int overlayBottom = -1;

  /**
   * Read only in onCreate when the executor is built, so changing the count afterwards does not
   * resize the pool.
   */
  private int mThreadCount = 1; // default thread count is 1.
  private int mThreadCount_Limit = 5; // upper limit of the thread count.
  /**
   * Always at least DefaultWaitTime once set through setWaitTime.
   */
  private int mWaitTime = DefaultWaitTime; // default wait time: 15 ms.
  ExecutorService mExecutor = null;

  // UI
  protected int mInteractionMode = 1;
  protected int mGazeTriggerType = 1;

  /**
   * Only logs the subclass name. Android constructs the service, so setup work belongs in
   * onCreate.
   */
  protected VROverlayService(){
    super();
    Log.i(TAG, "(VROverlayService) mServiceName = " + mServiceName);
  }
  
  // Handle remote service death
  class ServiceManagerOnBinderDiedListener implements ServiceRebindableConnection.OnBinderDiedListener{
      @Override
      public void binderDied() {
          Log.d(TAG ,"VROverlayServiceManager binderDied() mServiceName = " + mServiceName);
          // Runs the overlay destroy hook and stops the service only while it is still alive.
          // Without the stopSelf call, the service would keep running with no manager behind it.
          if(VROverlayService.this.isDestroyed() == false){
              Log.d(TAG, "VROverlayServiceManager binderDied() stopSelf");
              mSingleton.onVROverlayDestroy();
              mSingleton.stopSelf();
          }
      }
  }
  /**
   * One listener instance is created per service and is attached to each new connection in
   * connectOverlayServiceManager.
   */
  private ServiceManagerOnBinderDiedListener mServiceManagerOnBinderDiedListener = new ServiceManagerOnBinderDiedListener();
  
  
  
  // NOTE: The class is created by system.
  //       The constructor is not to call explicitly.
  @Override
  public IBinder onBind(Intent intent) {
    Log.d(TAG, "onBind()");
    // Returning null means no client can bind to this service. The service only acts as a client
    // of the manager.
    return null;
  }

  private void connectOverlayServiceManager(){
    Log.d(TAG, "initService()");
    // A new connection is made on every call. The death listener is attached before bindService,
    // so a death after a successful connect still reaches binderDied.
    mConnection = new VROverlayServiceManagerConnection();
    mConnection.setOnBinderDiedListener(mServiceManagerOnBinderDiedListener);
    Log.d(TAG, "initService() bound =  " + mConnection.bindService());
  }

  /**
   * Supplies the rebindable base class with an explicit intent for the manager class and with this
   * service as the context. It also wires up the manager once the connection is made.
   */
  class VROverlayServiceManagerConnection extends ServiceRebindableConnection{
    public VROverlayServiceManagerConnection(){
      super("VROverlayServiceManagerConnection");
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      mServiceManager = IVROverlayServiceManager.Stub.asInterface(service);
      try{
        Log.d(TAG, "onServiceConnected() mServiceName = " + mServiceName);
        // Registration comes first, so that events which the status sync below may trigger already
        // have a registered callback. Any exception in this block is logged, and mServiceManager
        // stays set.
        mServiceManager.registerEventCallback(mServiceName, mOverlayEventCallback);

        onVROverlayPreResume();

        // Brings the overlay up to the activity's current state, because the resume, pause or
        // destroy event may have fired before this service connected.
        notifyVRActivityStatus();
      }catch(Exception e){
        Log.d(TAG, "onServiceConnected() e = " + e);
      }
      Log.d(TAG, "onServiceConnected() connected mServiceManager = " + mServiceManager);
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name) {
      // After this, every helper that needs the manager returns its fallback value until the
      // service reconnects.
      mServiceManager = null;
      Log.d(TAG, "onServiceDisconnected() disconnected mServiceManager = " + mServiceManager);
    }

    @Override
    protected Intent getBindServiceIntent() {
      Intent i = new Intent();
      i.setClassName(SERVICE_PACKAGE_NAME, SERVICE_CLASS_NAME);
      return i;
    }

    @Override
    protected Context getContext() {
      return VROverlayService.this;
    }
  }

  /**
   * Chooses between sending on the caller's thread and handing the work to mExecutor.
   */
  enum MethodType{
    UI_Thread,
    Multi_Thread
  };

  private Bitmap createBitmap(int width, int height, Bitmap.Config config){
    // mBmpUsage is created in onCreate, so this helper and recycleBitmap need onCreate to have
    // run.
    return mBmpUsage.createBitmap(width, height, config);
  }

  private void recycleBitmap(Bitmap bmp){
    mBmpUsage.recycleBitmap(bmp);
  }

  /**
   * Clamps the count into the range 1 to 5. For example, 8 becomes 5, 0 becomes 1 and 3 stays 3.
   */
  private void setThreadCount(int count){
    if(count >= mThreadCount_Limit)
      mThreadCount = mThreadCount_Limit;
    else if(count <= 1)
      mThreadCount = 1;
    else
      mThreadCount = count;
  }

  private void setWaitTime(int waitTime){
    // Values above 120 are rejected with an exception. Lower values raise mWaitTime to at least
    // 15, so 10 gives 15 and 40 gives 40.
    if(waitTime > MaxWaitTime)
      throw new RuntimeException("The max value(>" + MaxWaitTime + ") of WaitTime is invalid.");

    mWaitTime = (waitTime > DefaultWaitTime)?waitTime:DefaultWaitTime;

    // Set mBmpUsage WaitTime.
    mBmpUsage.setWaitTimeWhenLowMemory(waitTime);
  }
  
  @Override
  public void onCreate() {
    super.onCreate();
    // Cleared before connecting, so callbacks that arrive once the binding completes are not
    // dropped as destroyed.
    mServiceDestroyed = false;
    Log.d(TAG, "onCreate() mServiceName = " + mServiceName);
    connectOverlayServiceManager();

    // Set Bitmap threshold.
    float fHeapSize = 0.15F;
    mBmpUsage = new BitmapUsage(fHeapSize);

    // Create thread executor.
    if(1 == mThreadCount)
      mExecutor = Executors.newSingleThreadExecutor();
    else
      mExecutor = Executors.newFixedThreadPool(mThreadCount);
  }

  @Override
  public void onDestroy() {
    Log.d(TAG, "onDestroy() mServiceName = " + mServiceName);
    super.onDestroy();
    mServiceDestroyed = true;

    // shutdown still runs the tasks already queued but refuses new ones. Any later send that calls
    // mExecutor.execute is rejected by the executor.
    mExecutor.shutdown();
    if(mConnection != null){
      mConnection.unbindService();
      mConnection = null;
    }
    // The overlay gets its destroy callback before delOverlay, and the field is cleared in every
    // case.
    if(vrOverlay != null){
      vrOverlay.onDestroy();
      vrOverlay.delOverlay();
    }
    vrOverlay = null;
  }

  @Override
  public boolean onUnbind(Intent intent){
    Log.d(TAG, "onUnbind()");
    return super.onUnbind(intent);
  }

  /**
   * Called from onServiceConnected after event registration and before the status sync, so
   * subclasses can prepare before any resume hook runs.
   */
  protected void onVROverlayPreResume(){
    Log.d(TAG, "onVROverlayPreResume() mServiceName = " + mServiceName);
  }

  /**
   * Refreshes controller modes, forces GC, resumes the overlay and clears the activity error
   * queue, so errors from before the pause are not returned by the next sendViewBitmap. The status
   * is set before the subclass hook runs, so the hook sees ON_RESUME.
   */
  private void _onVROverlayResume(){
    Log.d(TAG, "onVROverlayResume() mServiceName = " + mServiceName);
    getControllerMode();
    forceGCBitmaps();

    if(vrOverlay != null)
      vrOverlay.onVROverlayResume();

    // Clear error queue.
    mErrorVRActQueue.clear();
    vrActivityStatus = VRActivityStatus.ON_RESUME;
    onVROverlayResume();
  }

  /**
   * Returns false when the manager reports the activity as died or the remote call fails. A
   * DeadObjectException is also reported to the manager through notifyVRActivityDied.
   */
  private boolean checkActivityResumed(IVROverlayActivityCallback serviceCallback){
    boolean resumed = false;
    if(isCurrentVRActivityDied()){
      return resumed;
    }

    try{
      resumed = serviceCallback.isActivityResumed();
    }catch(RemoteException e){
      Log.d(TAG, "isActivityResumed() e = "+ e);
      VROverlayError error = handleRemoteException(e);
      notifyVRActivityDied(error);
    }

    return resumed;
  }

  /**
   * Sleeps once for mWaitTime milliseconds when the activity is not resumed and does not check
   * again. The caller goes on either way.
   */
  void checkAndWaitActivityResumed(IVROverlayActivityCallback serviceCallback){
    if(checkActivityResumed(serviceCallback) == false){
      try {
        Thread.currentThread().sleep(mWaitTime);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  // Check VRActivity is busy or not.
  boolean checkAndWaitVRActivityIsBusy(IVROverlayActivityCallback serviceCallback) {
    // Check taskCount.
    boolean busy = true;
    int taskCount = 0;
    // Polls up to mWaitTime times, 1 ms apart, and returns false as soon as fewer than 32 tasks
    // are queued. Example: with mWaitTime 15 and a count that stays at 40, it polls 15 times and
    // reports busy. A remote failure also reports busy, after notifying death.
    for (int i = 0; i < mWaitTime; i++) {
      try {
        taskCount = serviceCallback.getTaskCountInQueueVRActivity();
      } catch (RemoteException e) {
        Log.d(TAG, "getTaskCountInQueueVRActivity() e = " + e);
        notifyVRActivityDied(e);
        return busy;
      }
      Log.d(TAG, "getTaskCountInQueueVRActivity() taskCount = " + taskCount);
      if (taskCount < VRActivityMaxTaskCount) {
        return !busy;
      }
      try {
        Thread.currentThread().sleep(1);
      } catch (InterruptedException e) {
        Log.d(TAG, "checkAndWaitVRActivityIsBusy() e = " + e);
      }
    }
    return busy;
  }

  // Wait while VRActivity is low on memory.
  VROverlayError checkLowMemory(IVROverlayActivityCallback serviceCallback){
    VROverlayError err = VROverlayError.None;
    boolean isLowMemory = true;
    // Returns None once the activity is no longer low on memory. If it is still low after the last
    // poll, it returns OnLowMemory. On a remote failure, it returns the mapped error after
    // notifying death.
    for(int i = 0; i < mWaitTime; ++i){
      try{
        isLowMemory = serviceCallback.isLowMemory();
      }catch(RemoteException e){
        Log.d(TAG, "IVROverlayActivityCallback isLowMemory() e = " + e);
        err = handleRemoteException(e);
        notifyVRActivityDied(err);
        return err;
      }
      if(!isLowMemory)
        break;

      try {
        Thread.currentThread().sleep(1);
      } catch (InterruptedException e) {
        Log.d(TAG, "IVROverlayActivityCallback checkLowMemory() e = " + e);
      }
    }
    return isLowMemory?VROverlayError.OnLowMemory:err;
  }

  // this method return after checking the dashboard service is low memory or not.
  VROverlayError checkLowMemory(IVRDashboardService dashboardService){
    // Same polling as the activity variant, except that a remote failure returns the mapped error
    // without notifying the manager of a death.
    boolean isLowMemory = true;
    for(int i = 0; i < mWaitTime; ++i){
      try{
        isLowMemory = dashboardService.isLowMemory();
      }catch(RemoteException e){
        Log.d(TAG, "IVRDashboardService isLowMemory() e = " + e);
        return handleRemoteException(e);
      }
      if(!isLowMemory)
        break;

      try {
        Thread.currentThread().sleep(1);
      } catch (InterruptedException e) {
        Log.d(TAG, "IVRDashboardService checkLowMemory() e = " + e);
      }
    }
    return isLowMemory?VROverlayError.OnLowMemory:VROverlayError.None;
  }

  IVROverlayActivityCallback getActivityCallback(IVROverlayServiceManager serviceManager){
    IVROverlayActivityCallback serviceCallback = null;

    // Returns null when the manager is missing or the remote call fails. Callers treat null as the
    // overlay being unavailable.
    if(serviceManager == null){
      Log.d(TAG, "getActivityCallback() serviceManager = null.");
      return serviceCallback;
    }

    try{
      serviceCallback = serviceManager.getActivityCallback();
    }catch(RemoteException e){
      Log.d(TAG, "getActivityCallback() e = " + e);
    }
    return serviceCallback;
  }

  private boolean isCurrentVRActivityDied(){
    // Defaults to true, so a missing manager or a failed query counts as a died activity.
    boolean died = true;

    if(mServiceManager == null){
      Log.d(TAG, "isCurrentVRActivityDied() serviceManager is null.");
      return died;
    }

    try{
      died = mServiceManager.isCurrentVRActivityDied();
    }catch(RemoteException e){
      Log.d(TAG, "isCurrentVRActivityDied() e = " + e);
    }
    return died;
  }

  // Before call remoted functions, should check VRActivity died or not.
  VROverlayError checkActivityDestroyed(IVROverlayActivityCallback serviceCallback, Queue<VROverlayError> errorQueue){
    VROverlayError err = VROverlayError.None;

    // Checks the manager's view of the activity first. Only when the activity is still alive does
    // it ask the activity callback itself.
    if(isCurrentVRActivityDied()){
      err = VROverlayError.DeadObjectException;
    } else{
      boolean destroyed = true;
      try{
        destroyed = serviceCallback.isActivityDestroyed();
      }catch(RemoteException e){
        Log.d(TAG, "isActivityDestroyed() e = " + e);
        err = handleRemoteException(e);
        notifyVRActivityDied(err);
        return err;
      }
      // A destroyed activity makes the errors queued for it meaningless, so the given queue is
      // emptied before OverlayUnavailable is returned.
      if(destroyed){
        // clear queue.
        errorQueue.clear();
        err = VROverlayError.OverlayUnavailable;
        Log.d(TAG, "it is ActivityDestroyed.");
      }
    }
    return err;
  }

  protected VROverlay getVROverlay(VROverlayParams params){
    Log.d(TAG,"getVROverlay() mServiceName =  " + mServiceName);
    // Null params or a null type return null and leave the current overlay untouched.
    if(params == null || params.getVROverlayType() == null)
      return null;

    // Creates an overlay when none exists, or deletes the old one and creates a new one when the
    // type value differs; otherwise it reuses the current overlay. The factory gets
    // mServiceManager, which is still null before the service connects.
    if(vrOverlay == null){
      Log.d(TAG, "getVROverlay() new type");
      vrOverlay = VROverlayFactory.getOverlay(params, mServiceManager, this);
    }else if(vrOverlay.getParams().getVROverlayType().getType() != params.getVROverlayType().getType()){
      Log.d(TAG, "getVROverlay() type changed");
      vrOverlay.delOverlay();
      vrOverlay = VROverlayFactory.getOverlay(params, mServiceManager, this);
    }

    if(vrOverlay != null){
      // genOverlay runs on every call, including when an existing overlay is reused.
      vrOverlay.genOverlay();
      Log.d(TAG, "getVROverlay() genOverlay =  " + vrOverlay.getOverlayId());
    }
    Log.d(TAG, "getVROverlay() vrOverlay =  " + vrOverlay);
    return vrOverlay;
  }

  protected VROverlay getVROverlay(){
    return vrOverlay;
  }

  Bitmap getViewBitmap(View view){
    // measure the view with unspecified size
    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

    // sanity check
    if(view.getMeasuredWidth() <= 0 || view.getMeasuredHeight() <= 0)
      return null;

    // create the image to contain the view
    Bitmap bitmap;
    try {
      bitmap = createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
    } catch(OutOfMemoryError e){
      Log.d(TAG, "getViewBitmap() createBitmap() e =  " + e);
      // Force GC.
      forceGCBitmaps();
      return null;
    }

    Canvas canvas = new Canvas(bitmap);
    // ignore the dirty state of the view while drawing it
    try{
      // Reflection on the view's attach info sets its ignore-dirty flag before drawing. Any
      // failure here, such as a missing field, is only logged and drawing continues.
      Field viewField = View.class.getDeclaredField("mAttachInfo");
      viewField.setAccessible(true);
      Object viewObject = viewField.get(view);
      if(viewObject!=null){
        Field field = viewObject.getClass().getDeclaredField("mIgnoreDirtyState");
        field.setAccessible(true);
        field.setBoolean(viewObject, true);
      }
    }catch(Exception e){
      Log.d(TAG, "getViewBitmap() e = " + e);
    }

    //Check whether current visibility is not VISIBLE, if yes set the visibility to VISIBLE
    if(view.getVisibility() != View.VISIBLE)
      view.setVisibility(View.VISIBLE);

    //View Layout
    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    view.draw(canvas);
    return bitmap;
  }

  private boolean isInUiThread(){
    return Looper.getMainLooper().getThread() == Thread.currentThread();
  }

  protected void runOnUiThreadSync(final Runnable runnable){
    // On the main thread the runnable runs directly. Posting it and waiting would block the very
    // looper that has to run it.
    if(isInUiThread()){
      runnable.run();
    }else{
      final ReentrantLock lock = new ReentrantLock();
      final Condition condition = lock.newCondition();
      // The caller takes the lock before posting. The posted runnable therefore cannot take the
      // lock, run and signal until await releases it, so the signal cannot fire before the caller
      // is waiting.
      lock.lock();
      handler.post(new Runnable(){
        @Override
        public void run(){
          lock.lock();
          try{
            runnable.run();
          }finally{
            condition.signalAll();
            lock.unlock();
          }
        }
      });
      if(lock.isLocked()){
        try{
          // await gives up the lock while waiting and takes it back before returning. That makes
          // the unlock below valid even after an interrupt, which is only logged.
          condition.await();
        }catch(Exception e){
          Log.d(TAG, "runOnUiThreadSync() e = " + e);
        }
      }
      lock.unlock();
    }
  }
  protected void runOnUiThreadAsync(final Runnable runnable){
    // Runs the runnable at once on the calling thread, usually a binder thread. Nothing is posted
    // to the UI thread.
    runnable.run();
  }

  // Force GC.
  void forceGCBitmaps(){
    // Runs finalization between two collections, so objects released by finalizers can be
    // reclaimed in the second pass.
    System.gc();
    System.runFinalization();
    System.gc();
  }

  // handle RemoteException
  VROverlayError handleRemoteException(RemoteException e){
    VROverlayError err =VROverlayError.RemoteException;
    // DeadObjectException becomes DeadObjectException, and every other RemoteException becomes
    // RemoteException.
    if(e instanceof DeadObjectException){
      err = VROverlayError.DeadObjectException;
    }
    return err;
  }

  void notifyVRActivityDied(RemoteException e){
    notifyVRActivityDied(handleRemoteException(e));
  }

  void notifyVRActivityDied(VROverlayError error){
    // Tells the manager that the activity callback died, but only for DeadObjectException and only
    // when a manager exists. Other errors are ignored.
    if(mServiceManager == null){
      Log.d(TAG, "notifyVRActivityDied() serviceManager is null.");
      return;
    }
    if(error != VROverlayError.DeadObjectException)
      return;

    try{
      mServiceManager.notifyActivityCallbackDied();
    }catch(RemoteException e){
      Log.d(TAG, "notifyVRActivityDied() e = " + e);
    }
  }

  boolean isDestroyed(){
    return mServiceDestroyed;
  }

  /**
   * Checks in order: null callback, wait for resume, died activity, local bitmap usage, remote
   * busy, remote low memory, activity destroyed. The first failure is returned. The destroyed
   * check may clear mErrorVRActQueue.
   */
  VROverlayError isClientReady(IVROverlayActivityCallback serviceCallback){
    VROverlayError err = VROverlayError.None;

    // Service Callback is NULL.
    if(serviceCallback == null)
      return VROverlayError.OverlayUnavailable;

    // check resume status.
    checkAndWaitActivityResumed(serviceCallback);

    // check VRActivity is died or not.
    if(isCurrentVRActivityDied()){
      return VROverlayError.DeadObjectException;
    }

    // Wait until the bitmap usage is below the threshold.
    err = checkAndWaitBitmapUsage();
    if(err.hasErrors())
      return err;

    // check VRActivity is busy or not.
    if(checkAndWaitVRActivityIsBusy(serviceCallback))
      err = VROverlayError.ServerBusy;
    else if(VROverlayError.OnLowMemory == checkLowMemory(serviceCallback)){
      Log.d(TAG, "VROverlayError.OnLowMemory. It is low memory on VRActivity.");
      err = VROverlayError.OnLowMemory;
    }

    if(err.hasErrors())
      return err;

    err = checkActivityDestroyed(serviceCallback, mErrorVRActQueue);
    return err;
  }

  /**
   * Concurrent queues, because executor tasks add errors while the caller's thread polls them.
   * mErrorVRActQueue serves sendViewBitmap and mErrorDashOryQueue serves addDashboardTab; each
   * call returns at most one stored error.
   */
  private Queue<VROverlayError> mErrorVRActQueue = new ConcurrentLinkedQueue<VROverlayError>();
  private Queue<VROverlayError> mErrorDashOryQueue = new ConcurrentLinkedQueue<VROverlayError>();
  
  // VROverlayServiceManger call back listener
  IVROverlayEventCallback mOverlayEventCallback = new IVROverlayEventCallback.Stub(){

    @Override
    public void onVROverlayPause() throws RemoteException {
      Log.d(TAG, "onVROverlayPause()");
      runOnUiThreadAsync(new Runnable(){
        @Override
        public void run(){
          if(isDestroyed())
            return;

          // mLock keeps pause, resume and destroy from overlapping when they arrive on different
          // binder threads.
          synchronized (mLock) {
            mSingleton.onVROverlayPause();
          }
        }
      });
    }

    @Override
    public void onVROverlayResume() throws RemoteException {
      Log.d(TAG, "onVROverlayResume()");
      runOnUiThreadAsync(new Runnable(){
        @Override
        public void run(){
          if(isDestroyed())
            return;

          synchronized (mLock) {
            mSingleton._onVROverlayResume();
          }
        }
      });
    }

    @Override
    public void onDisable(int overlayId) throws RemoteException {
      if(isDestroyed())
        return;
      // Checks only the destroyed flag before forwarding to the empty private handler.
      mSingleton.onDisable(overlayId);
    }

    @Override
    public void onTrigger(int overlayId) throws RemoteException {
      if(isDestroyed())
        return;
      mSingleton.onTrigger(overlayId);
    }

    @Override
    public void onButtonEvent(final VREventType eventType, final VRInputId buttonId) throws RemoteException {
      if(isDestroyed())
        return;
      // Runs subclass input handling on the main thread, where view code must run. The binder
      // thread waits until the handler finishes.
      runOnUiThreadSync(new Runnable(){
        @Override
        public void run(){
          mSingleton.onButton(eventType, buttonId);
        }
      });
    }

    @Override
    public void onRayEvent(final int overlayId, final float u, final float v, final int clickType) throws RemoteException {
      if(isDestroyed())
        return;
      runOnUiThreadSync(new Runnable(){
        @Override
        public void run(){
          mSingleton.onRayEvent(overlayId, u, v, clickType);
        }
      });
    }

    @Override
    public void onButtonDeviceEvent(final VREventType eventType, final VRInputId buttonId, final int deviceId) throws RemoteException {
      if(isDestroyed())
        return;
      runOnUiThreadSync(new Runnable(){
        @Override
        public void run(){
          mSingleton.onButton(eventType, buttonId, deviceId);
        }
      });
    }

    @Override
    public int getVROverlayId() throws RemoteException {
      // Returns -1 when there is no overlay.
      int overlayId = -1;
      VROverlay overlay = getVROverlay();
      if(overlay != null)
        overlayId = overlay.getOverlayId();
      return overlayId;
    }

    @Override
    public boolean isDashboardTab() throws RemoteException {
      boolean isDashboardTab = false;
      // Returns false when there is no overlay.
      if(vrOverlay != null)
        isDashboardTab = vrOverlay.isDashboardTab();
      return isDashboardTab;
    }

    @Override
    public void onInteractionModeChange(final int mode) throws RemoteException {
      Log.d(TAG, "onInteractionModeChange");
      if(isDestroyed())
        return;
      runOnUiThreadSync(new Runnable(){
        @Override
        public void run(){
          mSingleton.onInteractionModeChange(mode);
        }
      });
    }

    @Override
    public void notifyServerShow() throws RuntimeException{
      Log.d(TAG, "notifyServerShow() " + mServiceName);
      // Unlike the other events, show and hide are forwarded without checking isDestroyed.
      mSingleton.onServerShow();
    }

    @Override
    public void notifyServerHide() throws RuntimeException{
      Log.d(TAG, "notifyServerHide() " + mServiceName);
      mSingleton.onServerHide();
    }

    @Override
    public void onVRActivityChanged() throws RemoteException {
      Log.d(TAG, "onVRActivityChanged()");
      runOnUiThreadAsync(new Runnable(){
        @Override
        public void run(){
          if(isDestroyed())
            return;

          mSingleton.onVRActivityChanged();
        }
      });
    }

    @Override
    public void onGazeTriggerChange(final int mode) throws RemoteException {
      if(isDestroyed())
        return;
      runOnUiThreadSync(new Runnable(){
        @Override
        public void run(){
          mSingleton.onGazeTriggerChange(mode);
        }
      });
    }

    @Override
    public void onVROverlayDestroy() throws RemoteException {
      Log.d(TAG, "onVROverlayDestroy()");
      runOnUiThreadAsync(new Runnable(){
        @Override
        public void run() {
          if(isDestroyed())
            return;

          synchronized(mLock){
            mSingleton.onVROverlayDestroy();
          }
        }
      });
    }

    @Override
    public void onDefaultTriggerIdChanged(VRInputId inputId) throws RemoteException {
      Log.d(TAG,"onDefaultTriggerIdChanged inputId = "+inputId);
      if(isDestroyed())
          return;
      
      // The event is dropped when no overlay exists. Exceptions from the overlay are logged, not
      // returned to the binder caller.
      if(vrOverlay == null)
          return;
      
      try{
          vrOverlay.onDefaultTriggerIdChanged(inputId);
      }catch(Exception e){
          Log.d(TAG, "onDefaultTriggerIdChanged e = "+e);
      }
    }

    @Override
    public void onOverlayShow(int overlayId) throws RemoteException {
      // Only logs the id after the destroyed check. Nothing else reacts to show or dismiss.
      if(isDestroyed())
        return;
      Log.d(TAG, "VROverlayService::onOverlayShow(int overlayId) overlayId="+overlayId);
    }

    @Override
    public void onOverlayDismiss(int overlayId) throws RemoteException {
      if(isDestroyed())
        return;
      Log.d(TAG, "VROverlayService::onOverlayDismiss(int overlayId) overlayId="+overlayId);
    }
  };

  // Callback for IVROverlayActivityCallback
  protected void onServerHide() { Log.d(TAG,"onServerHide()");}
  protected void onServerShow() { Log.d(TAG,"onServerShow()");}
  private void onVRActivityChanged(){ Log.d(TAG,"onVRActivityChanged()");}
  protected void onButton(VREventType eventType, VRInputId buttonId, int deviceId){
    if(vrOverlay == null)
      return;

    // Catches every exception, so a failing overlay handler never propagates back into the binder
    // call.
    try{
      vrOverlay.onButtonEvent(eventType, buttonId, deviceId);
    }catch(Exception e){
      Log.d(TAG, "onButtonEvent e = " + e);
    }

  }
  protected void onButton(VREventType eventType, VRInputId buttonId){
    if(vrOverlay == null)
      return;

    try{
      vrOverlay.onButtonEvent(eventType, buttonId);
    }catch(Exception e){
      Log.d(TAG, "onButtonEvent e = " + e);
    }
  }
  protected void onRayEvent(int overlayId, float u, float v, int clickType){
    if(vrOverlay == null)
      return;

    try{
      vrOverlay.onRayEvent(overlayId, u, v, clickType);
    }catch(Exception e){
      Log.d(TAG, "onRayEvent e = " + e);
    }
  }
  protected void onInteractionModeChange(int mode){
    Log.d(TAG, "onInteractionModeChange(), mode = "+mode);
    // Stores the mode, which getControllerMode overwrites again on the next resume.
    mInteractionMode = mode;
   }
  protected void onGazeTriggerChange(int type) {
    Log.d(TAG, "onGazeTriggerChange(), mode = "+type);
    mGazeTriggerType = type;
  }
  private void onTrigger(int overlayId){}

  private void onDisable(int overlayId){}

  /**
   * Queries the manager's activity status and runs the matching handler. A remote failure leaves
   * ON_UNKNOWN, and then no handler runs.
   */
  private void notifyVRActivityStatus(){
    VRActivityStatus status = VRActivityStatus.ON_UNKNOWN;
    try{
      status = mServiceManager.getVRActivityStatus();
    }catch(RemoteException e){
      status = VRActivityStatus.ON_UNKNOWN;
    }
    vrActivityStatus = status;
    Log.d(TAG, "notifyVRActivityStatus() vrActivityStatus = " + vrActivityStatus);

    if(vrActivityStatus == VRActivityStatus.ON_RESUME){
      // in ON_RESUME status.
      Log.d(TAG, "notifyVRActivityStatus() onVROverlayResume()");
      // Resume goes through the internal path, which also refreshes modes and clears the error
      // queue. Pause and destroy call the overridable hooks directly.
      _onVROverlayResume();
      Log.d(TAG, "notifyVRActivityStatus() onVROverlayResume() End");
    }else if(vrActivityStatus == VRActivityStatus.ON_PAUSE){
      // in ON_PAUSE status.
      onVROverlayPause();
    }else if(vrActivityStatus == VRActivityStatus.ON_DESTROYED){
      // in ON_DESTROYED.
      onVROverlayDestroy();
    }
  }

  // Callback function for VROverlay Normal Group Tab.
  // Handle Call Back.
  // Call back function to notify Activity onResume.
  protected void onVROverlayResume() {  }
  // Call back function to notify Activity onPause.
  protected void onVROverlayPause() {
    Log.d(TAG, "onVROverlayPause() mServiceName = " + mServiceName);
    if(vrOverlay != null)
      vrOverlay.onVROverlayPause();
    vrActivityStatus = VRActivityStatus.ON_PAUSE;
  }
  // Call back function to notify Activity onDestroy.
  protected void onVROverlayDestroy() {
    Log.d(TAG, "onVROverlayDestroy() mServiceName = " + mServiceName);
    if(vrOverlay != null)
      vrOverlay.onVROverlayDestroy();
    vrActivityStatus = VRActivityStatus.ON_DESTROYED;
    vrOverlay = null;
  }
  // Call back function to notify a drawing error.
  protected void onPreDrawError(VROverlayError msg){
    Log.d(TAG, "onPreDrawError() mServiceName = " + mServiceName + ",  onPreDrawError() error =" + msg);

    vrActivityStatus = VRActivityStatus.ON_UNKNOWN;
    if(mServiceManager != null){
      try {
        vrActivityStatus = mServiceManager.getVRActivityStatus();
      } catch (Exception e) {
        Log.d(TAG, "onPreDrawError() e = " + e);
      }
    }
    Log.d(TAG, "onPreDrawError() mServiceName = " + mServiceName + ", vrActivityStatus =" + vrActivityStatus);
  }

  /**
   * Shared monitor for the lifecycle callbacks in mOverlayEventCallback.
   */
  private Object mLock = new Object();
  // Wait until the bitmap usage is below the threshold.
  VROverlayError checkAndWaitBitmapUsage(){
    // Delegates to mBmpUsage, which is created in onCreate.
    return mBmpUsage.checkAndWaitBitmapUsage();
  }

  MethodType getMethodType(IVROverlayActivityCallback serviceCallback){
    // Returns Multi_Thread for every callback, including null.
    return MethodType.Multi_Thread;
  }

  // Whether any of the dashboard image view values is -1.
  private static boolean containsInvalidInfo(int[] imageViewInfo){
    for(int value : imageViewInfo){
      if(value == -1)
        return true;
    }
    return false;
  }

  /**
   * Both service handles are fetched first. isClientReady then checks the VR activity, after which
   * the dashboard is checked for existence, busy queue and memory.
   */
  VROverlayError addDashboardTab(final View view, final int priorityNum){
    VROverlayError err = VROverlayError.None;

    final IVRDashboardService dashboardService = getDashboardServiceCallback();
    final IVROverlayActivityCallback serviceCallback = getActivityCallback(mServiceManager);
    err = isClientReady(serviceCallback);
    if(err.hasErrors())
      return err;

    // Note: Should check it again, since it might be VRActivityDestroyed.
    err = checkActivityDestroyed(serviceCallback, mErrorDashOryQueue);
    if(err.hasErrors())
      return err;

    if(dashboardService == null)
      return VROverlayError.OverlayUnavailable;

    // check dashboard service is busy or not.
    if(checkAndWaitIVRDashboardServiceIsBusy(dashboardService))
      err = VROverlayError.ServerBusy;
    else if(VROverlayError.OnLowMemory == checkLowMemory(dashboardService)) {
      Log.d(TAG, "VROverlayError.OnLowMemory. It is low memory on DashboardService.");
      // Need to return.
      err = VROverlayError.OnLowMemory;
    }

    if (err.hasErrors())
      return err;

    MethodType methodType = getMethodType(serviceCallback);
    if(MethodType.Multi_Thread == methodType){
      // Check queue
      if(!mErrorDashOryQueue.isEmpty())
        return mErrorDashOryQueue.poll();

      // check dashboard service is busy or not.
      if(checkAndWaitIVRDashboardServiceIsBusy(dashboardService)) {
        err = VROverlayError.ServerBusy;
        return err;
      }

      // A serial number is reserved for this priority before the view is rendered. A reply of -1
      // returns OverlayUnavailable.
      int serialNumber = 0;
      try{
        serialNumber = dashboardService.getNextSerialNumber(priorityNum);
      }catch(RemoteException e){
        Log.d(TAG, "dashboardService.getNextSerialNumber() e = "+e);
        err = handleRemoteException(e);
        return err;
      }

      if(serialNumber == -1){
        err = VROverlayError.OverlayUnavailable;
        return err;
      }

      // Send view to server dashboard.
      final Bitmap bitmap = getViewBitmap(view);
      if(bitmap == null) {
        err = VROverlayError.InvalidView;
        return err;
      }

      // Multi-Thread, use runnable to implement call back.
      final int serialNum = serialNumber;
      // Each path through the task recycles the bitmap exactly once: in the catch branch before
      // returning, or after the send otherwise. Failures go to mErrorDashOryQueue, which the next
      // addDashboardTab returns.
      Runnable task = new Runnable() {
        @Override
        public void run() {
          VROverlayError err = VROverlayError.None;

          try{
            // check activity state.
            err = checkActivityDestroyed(serviceCallback, mErrorDashOryQueue);
            if(!err.hasErrors())
              err = dashboardService.asyncAddDashboardOverlayMap(priorityNum, bitmap, serialNum);
          }catch(RemoteException e) {
            Log.d(TAG, "asyncAddDashboardOverlayMap() e = " + e);
            err = handleRemoteException(e);
            Log.d(TAG, "asyncAddDashboardOverlayMap() err.getValue() = " + err.getValue());
            mErrorDashOryQueue.add(err);

            // Finally, recycle bitmap.
            recycleBitmap(bitmap);
            return;
          }

          // Finally, recycle bitmap.
          recycleBitmap(bitmap);

          // Add err into queue, to notify client.
          if(err.hasErrors()){
            mErrorDashOryQueue.add(err);
            return;
          }

          try {
            // update dashboard image view info.
            err = VROverlayError.None;
            // After a successful add, fetches the dashboard geometry. The fields below are written
            // from the executor thread.
            int[] imageViewInfo = dashboardService.getDashboardImageViewInfo();

            if (containsInvalidInfo(imageViewInfo)) {
              err = VROverlayError.RequestFailed;
            } else {
              // Array order is width, height, left, bottom.
              dashboardWidth = imageViewInfo[0];
              dashboardHeight = imageViewInfo[1];
              overlayLeft = imageViewInfo[2];
              overlayBottom = imageViewInfo[3];
            }
          } catch (RemoteException e) {
            Log.d(TAG, "getDashboardImageViewInfo() e = " + e);
            err = handleRemoteException(e);
          }

          // Add err into queue, to notify client.
          if (err.hasErrors()) {
            mErrorDashOryQueue.add(err);
          }
        }
      };
      // Returns None right after queueing, which means only that the task was accepted. Its
      // outcome appears in a later call.
      mExecutor.execute(task);

    } else {
      // Send view bitmap to the dashboard service.
      Bitmap bitmap = getViewBitmap(view);
      if (bitmap == null){
        err = VROverlayError.InvalidView;
        return err;
      }

      try {
        // check activity state.
        err = checkActivityDestroyed(serviceCallback, mErrorDashOryQueue);
        if(!err.hasErrors()) {
          err = dashboardService.addDashboardOverlayMap(vrOverlay.getOverlayId(), bitmap);
        }
      } catch (RemoteException e) {
        Log.d(TAG, "addDashboardOverlayMap() e = " + e);
        err = handleRemoteException(e);
        // The bitmap is recycled on both the failure path and the normal path before the method
        // returns.
        recycleBitmap(bitmap);
        return err;
      }

      // release bitmap resource
      recycleBitmap(bitmap);

      if (err.hasErrors())
        return err;

      try {
        // update dashboard image view info.
        int[] imageViewInfo = dashboardService.getDashboardImageViewInfo();

        // A reply containing -1 returns RequestFailed and leaves the previous geometry in place.
        if (containsInvalidInfo(imageViewInfo)) {
          err = VROverlayError.RequestFailed;
          return err;
        }
        dashboardWidth = imageViewInfo[0];
        dashboardHeight = imageViewInfo[1];
        overlayLeft = imageViewInfo[2];
        overlayBottom = imageViewInfo[3];
      } catch (RemoteException e) {
        Log.d(TAG, "getDashboardImageViewInfo() e = " + e);
        err = handleRemoteException(e);
        return err;
      }
    }

    return err;
  }

  // Check dashboard service is busy or not.
  private boolean checkAndWaitIVRDashboardServiceIsBusy(IVRDashboardService dashboardService){
    // Check taskCount.
    boolean busy = true;
    int taskCount = 0;
    // Polls the dashboard queue up to mWaitTime times, 1 ms apart, with the same threshold of 32
    // as the activity check. A remote failure counts as busy and is not reported as a death.
    for(int i = 0; i < mWaitTime; ++i){
      try{
        taskCount = dashboardService.getTaskCountInQueueIVRDashboard();
      }catch(RemoteException e){
        Log.d(TAG, "getTaskCountInQueueIVRDashboard() e = " + e);
        return busy;
      }
      Log.d(TAG, "checkAndWaitIVRDashboardServiceIsBusy() taskCount = " + taskCount);
      if(taskCount < VRActivityMaxTaskCount){
        return !busy;
      }

      try {
        Thread.currentThread().sleep(1);
      } catch (InterruptedException e) {
        Log.d(TAG, "checkAndWaitIVRDashboardServiceIsBusy() e = "+e);
      }
    }

    return busy;
  }

  // Send view.
  VROverlayError sendViewBitmap(final View view, final int priorityNum){
    VROverlayError err = VROverlayError.None;
    final IVROverlayActivityCallback serviceCallback = getActivityCallback(mServiceManager);
    MethodType methodType = getMethodType(serviceCallback);
    if(MethodType.Multi_Thread == methodType){
      // Check queue
      if(!mErrorVRActQueue.isEmpty())
        return mErrorVRActQueue.poll();

      // Send view bitmap to VRActivity.
      final Bitmap bitmap = getViewBitmap(view);
      if(bitmap == null){
        err = VROverlayError.InvalidView;
        return err;
      }

      int serialNumber = 0;
      try{
        serialNumber = serviceCallback.getNextSerialNumber(priorityNum);
      }catch(RemoteException e){
        Log.d(TAG, "getNextSerialNumber(id="+priorityNum+") e = "+e);
        err = handleRemoteException(e);
        // On a failed reservation, the bitmap is recycled before returning, and a dead activity is
        // reported to the manager.
        recycleBitmap(bitmap);
        notifyVRActivityDied(err);
        return err;
      }

      if(serialNumber == -1){
        err = VROverlayError.OverlayUnavailable;
        recycleBitmap(bitmap);
        return err;
      }

      // Multi-Thread, use runnable to implement call back.
      final int serialNum = serialNumber;
      // Checks the activity again on the worker thread, because the activity may have been
      // destroyed since the call was queued. Failures are added to mErrorVRActQueue after the
      // bitmap is recycled.
      Runnable task = new Runnable(){
        @Override
        public void run(){
          VROverlayError err = VROverlayError.None;

          // check activity state.
          err = checkActivityDestroyed(serviceCallback, mErrorVRActQueue);
          if(!err.hasErrors()) {
            try {
              err = serviceCallback.asyncDrawBitmapToVRActivity(priorityNum, bitmap, serialNum);
            } catch (RemoteException e) {
              Log.d(TAG, "asyncDrawBitmapToVRActivity() e = " + e);
              err = handleRemoteException(e);
              notifyVRActivityDied(err);
            }
          }

          //Finally, recycle bitmap
          recycleBitmap(bitmap);
          // Add err into queue, to notify client.
          if(err.hasErrors()){
            mErrorVRActQueue.add(err);
          }
        }
      };
      mExecutor.execute(task);

      // None means the task was queued. Delivery errors surface on a later sendViewBitmap.
      return VROverlayError.None;
    }else{
      // Native, Send view bitmap to VRActivity.
      Bitmap bitmap = getViewBitmap(view);
      if (bitmap == null){
        err = VROverlayError.InvalidView;
        return err;
      }

      // check activity state.
      err = checkActivityDestroyed(serviceCallback, mErrorVRActQueue);
      if(!err.hasErrors()){
        try {
         err = serviceCallback.drawBitmapToVRActivity(priorityNum, bitmap);
        } catch (RemoteException e) {
          Log.d(TAG, "sendViewBitmap() e = "+e);
          err = handleRemoteException(e);
          notifyVRActivityDied(err);
        }
      }
      // release bitmap resource
      recycleBitmap(bitmap);
    }

    return err;
  }

  protected VROverlayError setShowShadow(boolean shadowOn){
    Log.d(TAG, "setShowShadow");
    // Returns RequestFailed when there is no overlay or no callback, or when the remote call
    // throws. Otherwise it returns the remote result.
    VROverlayError err = VROverlayError.RequestFailed;

    if(vrOverlay == null)
      return err;

    IVROverlayActivityCallback serviceCallback = getActivityCallback(mServiceManager);
    if(serviceCallback == null)
      return err;

    try{
      err = serviceCallback.setShowShadow(vrOverlay.overlayId, shadowOn);
    }catch(Exception e){
      Log.d(TAG, "setShowShadow() e = " + e);
    }
    return err;
  }

  /**
   * A missing manager or a failed remote call returns null.
   */
  IVRDashboardService getDashboardServiceCallback(){
    IVRDashboardService serviceCallback = null;
    if(mServiceManager == null)
      return serviceCallback;
    try{
      serviceCallback = mServiceManager.getDashboardServiceCallback();
    }catch(RemoteException e){

    }
    return serviceCallback;
  }

  protected VROverlayError triggerRecenter(){
    // Returns RequestFailed when there is no callback or the remote call fails. Otherwise it
    // returns the activity's own result.
    VROverlayError err = VROverlayError.RequestFailed;
    IVROverlayActivityCallback serviceCallback = getActivityCallback(mServiceManager);
    if(serviceCallback == null)
      return err;

    try{
      err = serviceCallback.triggerRecenter();
    }catch(RemoteException e){
      Log.d(TAG, "triggerRecenter() e = "+e);
    }
    return err;
  }


  private void getControllerMode(){
    IVROverlayActivityCallback serviceCallback = getActivityCallback(mServiceManager);
    if(serviceCallback == null)
      return;
    // Initialize
    mSingleton.mInteractionMode = 1;
    mSingleton.mGazeTriggerType = 1;
    try{
      mSingleton.mInteractionMode = serviceCallback.getInteractionMode();
      mSingleton.mGazeTriggerType = serviceCallback.getGazeTriggerType();
    }catch(RemoteException e){
      Log.d(TAG, "getControllerMode, e = "+e);
    }
  }
}
