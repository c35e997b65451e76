/*
 * Connects an Android activity's lifecycle, key input and display setup to a native VR runtime,
 * using static native methods and static state shared across the package. A host activity
 * constructs it and forwards onCreate, onResume, onPause, onWindowFocusChanged, onStop and
 * onDestroy. The flags mIsPaused, mIsSurfaceReady, mHasFocus and mIsInPause decide when native
 * pause and resume actually run. When vrEnvironmentVerifyCompleted reports whether an external
 * display exists, startVrRuntime builds either a mirror layout in the activity or a presentation
 * on the linked display. triggerClientReady later removes the loading views and may start
 * recording. Much of the work is posted with delays to commandHandler, so lifecycle callbacks
 * cancel or re-post those runnables.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.opengl.GLES31;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.res.DrawableIds;
import app.res.ViewIds;
import app.res.LayoutIds;

import com.htc.vr.sdk.tools.VrRecordAgent;

/**
 * Keeps one active instance in the static mSingleton, and static helpers such as sendMessage,
 * handleResume and getNativeSurface dereference it, so they need a constructed, registered
 * instance.
 */
public class RenderBase
{
   /**
    * Command codes travel in Message.arg1 through sendCommand. VRCommandHandler acts only on 5 and
    * 6; any other value, including COMMAND_UNUSED and values from COMMAND_USER up, reaches its
    * default case and does nothing.
    */
   static final int COMMAND_UNUSED = 2;
   static final int COMMAND_SET_KEEP_SCREEN_ON = 5;
   static final int COMMAND_START_USER_TRIAL_FEEDBACK = 6;
   protected static final int COMMAND_USER = 32768;
   static final String TAG = "WVR_renderbase";
   /**
    * Static, so every instance and static helper shares the activity of the most recently
    * constructed RenderBase.
    */
   protected static Activity mActivity;
   public static boolean mExitCalledFromJava;
   /**
    * initialize resets this to true. handleResume needs it true, together with mIsPaused and
    * mIsSurfaceReady, before it resumes the native side.
    */
   public static boolean mHasFocus;
   protected static Context mContext;
   /**
    * Set by handlePause and by a back-key release in dispatchKeyEvent, and cleared only inside
    * handleResume's full branch; it keeps native pause and resume calls paired.
    */
   public static boolean mIsPaused;
   public static boolean mIsSurfaceReady;
   /**
    * True from onPause until onResume; onWindowFocusChanged and vrEnvironmentVerifyCompleted check
    * it to avoid starting work while the activity is paused.
    */
   public static boolean mIsInPause;
   protected static RenderBase mSingleton;
   protected static VRSurface mSurface;
   protected static Thread mVRThread;
   /**
    * Starts true, but vrEnvironmentVerifyCompleted overwrites it: true only when an external
    * display was reported and findLinkDisplay found one.
    */
   private boolean mPresenationMode = true;
   private boolean mVrEnvironmentVerifyCompleted = false;
   private boolean mRuntimeReady = false;
   /**
    * Set when verification completes during a pause, so the next onResume runs startVrRuntime once
    * and then clears it.
    */
   private boolean mStartVrRuntimeOnResume = false;
   private ImageView mLoadingImage = null;
   private TextView mLoadingText = null;
   private Display mLinkDisplay = null;
   private VRPresentation mPresentation = null;
   private View mPresentView = null;
   /**
    * Retries left for showing the presentation after it is cancelled. onResume resets it to 5, so
    * each resume allows at most five re-posts of handleLinkConnect.
    */
   private int showPresentRetryCount = 5;
   private VrRecordAgent mVrRecordAgent;

   /**
    * Allowed values of mCustomContextSurfaceType. setCustomContextSurfaceType depends on them
    * forming the contiguous range 0 to 3.
    */
   public static int NO_CUSTOM_CONTEXTSURFACE_TYPE = 0;
   public static int UNITY_CUSTOM_CONTEXTSURFACE_TYPE = 1;
   public static int NDK_CUSTOM_CONTEXTSURFACE_TYPE = 2;
   public static int UNREAL_CUSTOM_CONTEXTSURFACE_TYPE = 3;

   protected int mCustomContextSurfaceType = NO_CUSTOM_CONTEXTSURFACE_TYPE;

   /**
    * Runs the deferred native pause posted by the first onPause after onCreate. Regaining window
    * focus, onResume or onDestroy cancels it before it fires.
    */
   private static Runnable mDelayedOnPause = new Runnable() {
      public void run() {
         Log.v(TAG, "really run RenderBase.handlePause() only in onPause()");
         RenderBase.handlePause();
      }
   };
   /**
    * True only between onCreate and the first onPause or focus gain. Only the first pause after
    * creation is therefore deferred by two seconds; later pauses call handlePause at once.
    */
   private boolean mDelayedFlag = false;

   public void onCreate(Bundle savedInstanceState) {
      Log.v(TAG, "mCustomContextSurfaceType: " + mCustomContextSurfaceType);
      Log.v(TAG, "Device: " + Build.DEVICE);
      Log.v(TAG, "Model: " + Build.MODEL);
      // Each of the three custom types tells the native side its type up front; only the NO type
      // later creates its own VRSurface in startVrRuntime.
      if (mCustomContextSurfaceType == UNITY_CUSTOM_CONTEXTSURFACE_TYPE ||
              mCustomContextSurfaceType == NDK_CUSTOM_CONTEXTSURFACE_TYPE ||
              mCustomContextSurfaceType == UNREAL_CUSTOM_CONTEXTSURFACE_TYPE) {
         Log.v(TAG, "onCreate: mCustomContextSurfaceType is " + mCustomContextSurfaceType
                 + ", don't create WVR thread, just call nativeInit4CustomContextSurfaceType!");
         RenderBase.nativeInit4CustomContextSurfaceType(mCustomContextSurfaceType);
      }
      // initialize nulls mSingleton, so the assignment must come after it, or static helpers such
      // as sendMessage would dereference null.
      RenderBase.initialize();
      RenderBase.mSingleton = this;
      Log.v(TAG, "onCreate(): " + mSingleton);
      setFPSBitmap();
      // Arms the deferred pause for the first onPause after creation.
      mDelayedFlag = true;
   }

   public void onStart()
   {
      Log.v(TAG, "onStart()");
   }

   public void onPause()
   {
      Log.v(TAG, "onPause()");
      mIsInPause = true;
      Log.d(TAG, "remove mDelayedHandleLinkConnect callback.");
      // Cancels a pending presentation connect so handleLinkConnect cannot run while the activity
      // is paused.
      commandHandler.removeCallbacks(mDelayedHandleLinkConnect);
      if (mDelayedFlag) {
         Log.v(TAG, "call postDelayed for RenderBase.handlePause() only in onPause()");
         // Waits 2000 ms. If focus returns, onResume runs or onDestroy runs first, the runnable is
         // removed and the native side is never paused.
         commandHandler.postDelayed(mDelayedOnPause, 2000L);
         mDelayedFlag = false;
      } else {
         handlePause();
      }

      // Cancels the five-second verification warning posted by onResume; onResume posts it again
      // if verification is still pending.
      if (!mVrEnvironmentVerifyCompleted) {
         commandHandler.removeCallbacks(mWaitVrEnvVerifyRunnable);
         Log.d(TAG, "Waiting VR environment verify end! (5sec)");
      }
   }

    public void onResume() {
        Log.v(TAG, "onResume()");
        // Completes a start that vrEnvironmentVerifyCompleted deferred because it arrived during a
        // pause.
        if (mStartVrRuntimeOnResume) {
            Log.d(TAG, "mStartVrRuntimeOnResume is true, call startVrRuntime");
            startVrRuntime();
            mStartVrRuntimeOnResume = false;
        }
        mIsInPause = false;
        // Cancels the deferred first pause if the activity returns within two seconds.
        commandHandler.removeCallbacks(mDelayedOnPause);
        showPresentRetryCount = 5;
        if (!mVrEnvironmentVerifyCompleted) {
            Log.d(TAG, "Waiting VR environment verify begin! (5sec)");
            commandHandler.postDelayed(mWaitVrEnvVerifyRunnable, 5000L); //5sec
        }

        // Does the full native resume only when paused, surface ready and focused; otherwise it
        // just restores CPU affinity.
        handleResume();
        Window window = mActivity.getWindow();
        if(window != null){
            setImmersiveSticky(window.getDecorView());
        }
        // Re-attaches the presentation after a resume, because onStop dismissed it. It uses the
        // same 100 ms delay as setPresentationModeLayout.
        if (isPresentationModeEnable() && mVrEnvironmentVerifyCompleted) {
            Log.d(TAG, "[onResume] VR layout type: Presentation");
            Log.d(TAG, "delay 100 ms to call handleLinkConnect()");
            commandHandler.postDelayed(mDelayedHandleLinkConnect, 100L);
        } else if (mVrEnvironmentVerifyCompleted) {
            Log.d(TAG, "[onResume] VR layout type: Mirror");
        }
    }

   public void onStop()
   {
      Log.v(TAG, "onStop()");
      // Dismisses the presentation so it does not stay on the external display while stopped; the
      // next onResume rebuilds it through handleLinkConnect.
      if (isPresentationModeEnable() && this.mPresentation != null)
      {
         this.mPresentation.dismiss();
         this.mPresentation = null;
      }
   }

    public boolean onDestroy() {
        Log.v(TAG, "onDestroy()");
        getVrRecordAgent().stop();
        Log.v(TAG, "call removeCallbacks");
        // Uses the singleton's handler, which is this instance's handler when this is the
        // registered instance.
        mSingleton.commandHandler.removeCallbacks(mDelayedOnPause);
        boolean result = true;
        // Set before nativeQuit so the shared flag already reads true while the native side shuts
        // down.
        mExitCalledFromJava = true;

        nativeQuit();

        mLinkDisplay = null;

        if (mVRThread != null) {
            Log.v(TAG, "Starting waiting for WVR thread");
            try {
                // Waits at most one second for the native thread, then drops the reference whether
                // or not it finished.
                mVRThread.join(1000L);
            } catch (Exception e) {
                Log.v(TAG, "Problem stopping thread: " + e);
            }
            mVRThread = null;
            Log.v(TAG, "Finished waiting for WVR thread");
        } else {
            // false when mVRThread holds no thread, so the result reports whether a join was
            // attempted.
            result = false;
        }
        // Resets shared statics so a later instance in the same process starts from launch values.
        RenderBase.initialize();
        return result;
    }

   protected void onUnityDestroy() {
        getVrRecordAgent().stop();
   }

   public void onLowMemory()
   {
      Log.v(TAG, "onLowMemory()");
      nativeLowMemory();
   }

   public void onConfigurationChanged(Configuration newConfig)
   {
      Log.v(TAG, "onConfigurationChanged() newConfig: " + newConfig);
   }

   /**
    * Reads the command from arg1 and its parameter from obj. It casts the static context to
    * Activity and drops every message while that context is null.
    */
   protected static class VRCommandHandler extends Handler
   {
      public void handleMessage(Message msg) {
         Context context = RenderBase.getContext();
         if (context == null) {
            Log.e("WVR_renderbase", "error handling message, getContext() returned null");
            return;
         }
         switch (msg.arg1) {
            case RenderBase.COMMAND_SET_KEEP_SCREEN_ON:
               Window window = ((Activity) context).getWindow();
               if (window != null) {
                  // Only a non-zero Integer turns the flag on; zero, null or any other type clears
                  // it. For example, sendMessage(5, 1) adds the flag and sendMessage(5, 0) clears
                  // it.
                  if (((msg.obj instanceof Integer)) && (((Integer) msg.obj).intValue() != 0)) {
                     Log.i("WVR_renderbase", "add WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON flag!");
                     window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                  } else {
                     Log.i("WVR_renderbase", "clear WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON flag!");
                     window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                  }
               }
               break;
            case COMMAND_START_USER_TRIAL_FEEDBACK:
                // Only a String parameter is broadcast, as the file path extra; any other type is
                // ignored.
                if (msg.obj instanceof String) {
                    String path = (String)msg.obj;
                    Intent intent = new Intent("com.htc.ACTION_SCREENSHOT_SAVED");
                    intent.setType("image/bmp");
                    intent.putExtra("file_location", path);
                    context.sendBroadcast(intent);
                }
                break;
            default:
               break;
         }
      }
   }

   /**
    * Built in the instance initializer with the no-argument Handler constructor, so it binds to
    * the looper of the thread that constructs RenderBase. Every delayed runnable in this class
    * runs there.
    */
   Handler commandHandler = new VRCommandHandler();

   /**
    * Returns Handler.sendMessage's result, which is false when the looper is exiting.
    */
   boolean sendCommand(int command, Object param) {
      Message msg = commandHandler.obtainMessage();
      msg.arg1 = command;
      msg.obj = param;
      return commandHandler.sendMessage(msg);
   }

   protected boolean onUnhandledMessage(int command, Object param) {
      return false;
   }

   public static Context getContext() {
      return mContext;
   }

    /**
     * Restores shared static state to launch values. onCreate and onDestroy both call it.
     */
    public static void initialize() {
        mSingleton = null;
        mSurface = null;
        mVRThread = null;
        mExitCalledFromJava = false;
        mIsPaused = false;
        mIsSurfaceReady = false;
        mHasFocus = true;
        mIsInPause = false;
    }

    /**
     * mActivity is a cast of the same object, so the context must be an Activity or the
     * constructor throws ClassCastException.
     */
    public RenderBase(Context context) {
        mContext = context;
        mActivity = (Activity) mContext;
        RenderBase.mSingleton = this;
    }

   protected String[] getArguments()
   {
      return new String[0];
   }


   /**
    * Wraps the int in an Integer so COMMAND_SET_KEEP_SCREEN_ON's instanceof check passes. It
    * requires mSingleton to be set.
    */
   public static boolean sendMessage(int command, int param)
   {
      return RenderBase.mSingleton.sendCommand(command, Integer.valueOf(param));
   }
    public static boolean sendMessage(int command, Object param) {
        return RenderBase.mSingleton.sendCommand(command, param);
    }

   /**
    * For the UNITY type the surface is searched in the present view tree and may be null. Every
    * other type delegates to mSurface, which startVrRuntime creates only for the NO type.
    */
   public static Surface getNativeSurface()
   {
      if(RenderBase.mSingleton.getCustomContextSurfaceType() == UNITY_CUSTOM_CONTEXTSURFACE_TYPE) {
        return RenderBase.mSingleton.getSurfaceFromViewInternal();
      } else {
          return RenderBase.mSurface.getNativeSurface();
      }
   }

   /**
    * Only the NO type creates a VRSurface and makes it the present view; custom types keep
    * whatever view setPresentView was given. The layout then follows mPresenationMode as set by
    * vrEnvironmentVerifyCompleted.
    */
   private void startVrRuntime() {
        if (mCustomContextSurfaceType == NO_CUSTOM_CONTEXTSURFACE_TYPE) {
            Log.d(TAG, "startVrRuntime : native surface");
            mSurface = new VRSurface(mContext);
            setPresentView(mSurface);
        } else {
            if (mCustomContextSurfaceType == UNITY_CUSTOM_CONTEXTSURFACE_TYPE) {
                Log.d(TAG, "startVrRuntime : unity surface");
            } else if (mCustomContextSurfaceType == UNREAL_CUSTOM_CONTEXTSURFACE_TYPE) {
                Log.d(TAG, "startVrRuntime : unreal surface");
            }
        }

        if (!isPresentationModeEnable()) {
            setMirrorModeLayout();
            Log.v(TAG, "Layout type : Mirror mode layout");
        } else {
            setPresentationModeLayout();
            Log.v(TAG, "Layout type : Presentation mode layout");
        }
    }

   public boolean isPresentationModeEnable() {
      return mPresenationMode;
   }

   public Display getLinkDisplay() {
      return mLinkDisplay;
   }

   public void setPresentView(View view) {
      mPresentView = view;
   }

    private void setMirrorModeLayout() {
        // Builds a full-screen container holding the present view, plus the optional loading image
        // layered on top.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        FrameLayout mFrameLayout = new FrameLayout(getContext());
        mFrameLayout.setLayoutParams(layoutParams);

        if (mPresentView != null) {
            // A view can have only one parent, so it is detached from any earlier container, such
            // as a presentation, before it is added here.
            if (mPresentView.getParent() != null) {
                ((ViewGroup)mPresentView.getParent()).removeView(mPresentView);
            }
            mFrameLayout.addView(mPresentView);
        } else {
            Log.e(TAG, "setMirrorModeLayout : Mirror view is null");
        }

        // The loading image is added after the present view so it covers it until
        // triggerClientReady removes it.
        if (VRPlatform.showLoadingLogo()) {
            mLoadingImage = new ImageView(getContext());
            mLoadingImage.setImageResource(DrawableIds.runtime_loading);
            mLoadingImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mLoadingImage.setScaleType(ImageView.ScaleType.FIT_XY);
            mFrameLayout.addView(mLoadingImage);
        }

        // Leaves the content alone while a view with ViewIds.error is on screen, so that view is
        // not replaced.
        if (mActivity.findViewById(ViewIds.error) == null) {
           mActivity.setContentView(mFrameLayout);
        }
    }

    private void setPresentationModeLayout() {
        Log.d(TAG, "delay 100 ms to call handleLinkConnect()");
        // The present view goes to the external display after 100 ms, and the activity's own
        // content switches to presentation_main_layout after 200 ms on the main looper.
        commandHandler.postDelayed(mDelayedHandleLinkConnect, 100L);
        Handler delayDialogHandler = new Handler(Looper.getMainLooper());
        delayDialogHandler.postDelayed(new Runnable() {
            public void run() {
                mActivity.setContentView(LayoutIds.presentation_main_layout);
                // Kept so triggerClientReady can hide the loading text later.
                mLoadingText = (TextView) mActivity.findViewById(ViewIds.loading_textview);
            }
        }, 200L);
    }

   public void onWindowFocusChanged(boolean hasFocus) {
      Log.v(TAG, "onWindowFocusChanged(): " + hasFocus);
      mHasFocus = hasFocus;
      if (hasFocus) {
         Log.v(TAG, "call commandHandler.removeCallbacks");
         // Gaining focus cancels the deferred first pause and clears the flag, so any later
         // onPause pauses immediately.
         commandHandler.removeCallbacks(mDelayedOnPause);
         mDelayedFlag = false;

         // Focus can arrive while the activity is paused; resuming then would undo handlePause, so
         // that case is ignored.
         if (!mIsInPause) {
            handleResume();
            if (mCustomContextSurfaceType == UNITY_CUSTOM_CONTEXTSURFACE_TYPE ||
                    mCustomContextSurfaceType == NDK_CUSTOM_CONTEXTSURFACE_TYPE ||
                    mCustomContextSurfaceType == UNREAL_CUSTOM_CONTEXTSURFACE_TYPE) {
               Log.v(TAG, "mCustomContextSurfaceType is " + mCustomContextSurfaceType
                       + ", call nativeResyncWindow()!");
               // Custom surface types also ask the native side to resync its window after focus
               // returns.
               RenderBase.nativeResyncWindow();
            }
         } else {
            Log.i(TAG, "mIsInPause is true and hasFocus is true, invalid state, ignore onWindowFocusChanged flow.");
         }
      }
   }

   /**
    * Guarded so the native pause runs once per paused period and only after the surface is ready;
    * repeated calls while paused do nothing. ATW is paused before nativeOnPause.
    */
   public static void handlePause() {
      Log.v(TAG, "handlePause(): RenderBase.mIsPaused: " + mIsPaused + " RenderBase.mIsSurfaceReady: " + mIsSurfaceReady);
        if (!mIsPaused && mIsSurfaceReady) {
            mIsPaused = true;
            nativeATWPause();
            nativeOnPause();
        }
    }

    /**
     * All three flags must be true. For example, a paused, surface-ready instance without focus
     * only restores CPU affinity and stays paused until onWindowFocusChanged calls this again.
     */
    public static void handleResume() {
        Log.v(TAG, "handleResume(): RenderBase.mIsPaused: " + mIsPaused
                + " RenderBase.mIsSurfaceReady: " + mIsSurfaceReady + " RenderBase.mHasFocus: " + mHasFocus);
        if (mIsPaused && mIsSurfaceReady && mHasFocus) {
            Log.v(TAG, "call removeCallbacks, nativeATWResume, nativeResume");
            // Cancels any pending deferred pause so it cannot pause again right after this resume.
            mSingleton.commandHandler.removeCallbacks(mDelayedOnPause);
            mIsPaused = false;
            nativeATWResume();
            nativeCpuAffinityResume();
            nativeOnResume();
            if (mSurface != null) {
                mSurface.handleResume();
            }
        } else {
            nativeCpuAffinityResume();
        }
    }

   /**
    * Finishes the activity only while an instance is registered. After onDestroy's initialize has
    * nulled mSingleton, it only clears the thread reference.
    */
   public static void handleNativeExit() {
      mVRThread = null;
      if (mSingleton != null) {
         mActivity.finish();
      }
   }

   public void closeVrActivity() {
      Log.d(TAG, "Force close VR activity");
      // NO and NDK types simulate a full back-key press for the native side. UNITY and UNREAL
      // types only pause ATW, and only when nativeIsATWActive returns 1.
      if (mCustomContextSurfaceType == NO_CUSTOM_CONTEXTSURFACE_TYPE || mCustomContextSurfaceType == NDK_CUSTOM_CONTEXTSURFACE_TYPE) {
         onNativeKeyDown(KeyEvent.KEYCODE_BACK);
         onNativeKeyUp(KeyEvent.KEYCODE_BACK);
         nativeOnBackKey();
      } else if (mCustomContextSurfaceType == UNITY_CUSTOM_CONTEXTSURFACE_TYPE ||
              mCustomContextSurfaceType == UNREAL_CUSTOM_CONTEXTSURFACE_TYPE) {
         Log.d(TAG, "mCustomContextSurfaceType is UNITY_CUSTOM_CONTEXTSURFACE_TYPE or UNREAL_CUSTOM_CONTEXTSURFACE_TYPE");
         if (RenderBase.nativeIsATWActive() == 1) {
            Log.d(TAG, "begin call RenderBase.nativeATWPause()");
            RenderBase.nativeATWPause();
            Log.d(TAG, "  end call RenderBase.nativeATWPause()");
         }
      }

      if (mPresentation != null) {
         mPresentation.dismiss();
         mPresentation = null;
      }

      // Finishing waits 100 ms on the main looper, after the presentation has been dismissed.
      Handler handler = new Handler(Looper.getMainLooper());
      handler.postDelayed(new Runnable() {
         public void run() {
            mActivity.finish();
         }
      }, 100L);
   }

   public boolean dispatchKeyEvent(KeyEvent event) {
      int keyCode = event.getKeyCode();
      // Camera and zoom keys return false so the activity handles them normally; every other key
      // returns true and is consumed here.
      if (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_ZOOM_IN || keyCode == KeyEvent.KEYCODE_ZOOM_OUT) {
         // skip camera, zoom in, zoom out key
         return false;
      } else {
         // Back-key forwarding applies only to NO and NDK types, and only for events whose source
         // includes the keyboard bit.
         if ((mCustomContextSurfaceType == NO_CUSTOM_CONTEXTSURFACE_TYPE ||
                 mCustomContextSurfaceType == NDK_CUSTOM_CONTEXTSURFACE_TYPE) &&
                 (event.getSource() & InputDevice.SOURCE_KEYBOARD) != 0) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
               if (event.getAction() == KeyEvent.ACTION_DOWN) {
                  onNativeKeyDown(keyCode);
               } else if (event.getAction() == KeyEvent.ACTION_UP) {
                  onNativeKeyUp(keyCode);
                  nativeOnBackKey();
                  // Marks the instance paused without calling the native pause. The next
                  // handleResume with a ready surface and focus then runs the full native resume
                  // sequence.
                  mIsPaused = true;
               }
            }
         }
      }
      return true;
   }

    /**
     * Needs a current GL context on the calling thread because it creates a texture. inScaled
     * false keeps the bitmap at its stored pixel size regardless of screen density.
     */
    public int getFont() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap hcBitmap = BitmapFactory.decodeResource(getContext().getResources(), DrawableIds.font, options);
        if (hcBitmap == null) {
            Log.e(TAG, "Unable to get font Bitmap!");
            // -1 tells the caller that decoding failed; otherwise the result is the GL texture
            // name.
            return -1;
        } else {
           int[] textures = new int[1];
           GLES31.glGenTextures(1, textures, 0);
           int texture = textures[0];
           GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, texture);
           GLUtils.texImage2D(GLES31.GL_TEXTURE_2D, 0, hcBitmap, 0);
           GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, 0);
           // The pixels are already uploaded to GL by texImage2D, so the bitmap's memory can be
           // released here.
           hcBitmap.recycle();
           return texture;
        }
    }

   public static native int nativeInit(Object arguments);

   public static native void nativeResume();

   public static native void nativePause();

   public static native void nativeQuit();

   public static native void onNativeKeyDown(int keyCode);

   public static native void onNativeKeyUp(int keyCode);

   public static native void onNativeAccel(float fx, float fy, float fz);

   public static native void onNativeResize(int x, int y, int format, float rate);

   public static native void onNativeSurfaceChanged();

   public static native void onNativeSurfaceDestroyed();

   /**
    * Instance-level native call that onCreate makes after the singleton is registered.
    */
   public native int setFPSBitmap();

   public static native void nativeOnResume();

   public static native void nativeSurfaceChanged();

   public static native void nativeOnPause();

   public static native void nativeSurfaceDestroyed();

   public static native void nativeATWPause();

   public static native void nativeCpuAffinityResume();

   public static native void nativeATWResume();

   public static native void nativeOnBackKey();

   public static native void nativeLowMemory();

   public static native void nativeResyncWindow();

   public static native int nativeIsATWActive();

    public static native void nativeTakeScreenshot(int w, int h, int format, boolean isMirrorMode);

    public static native void nativeInit4CustomContextSurfaceType(int customContextSurfaceType);

    public Surface getSurfaceFromViewInternal() {
        // Returns null unless the present view is a ViewGroup holding a SurfaceView.
        if (mPresentView != null && mPresentView instanceof ViewGroup) {
            Log.d(TAG, "The present View is also an instance of ViewGroup.");
            SurfaceView surfaceView = findSurfaceView((ViewGroup)mPresentView);
            // Uses the first SurfaceView that findSurfaceView reaches depth-first.
            return surfaceView == null ? null : surfaceView.getHolder().getSurface();
        }
        return null;
    }

    public void setCustomContextSurfaceType(int type) {
        // Out-of-range input falls back to 0. For example, 5 or -1 both store
        // NO_CUSTOM_CONTEXTSURFACE_TYPE, while 3 is kept.
        if (type < NO_CUSTOM_CONTEXTSURFACE_TYPE || type > UNREAL_CUSTOM_CONTEXTSURFACE_TYPE) {
            Log.w(TAG, "setCustomContextSurfaceType:" + type + " is invalid, using NO_CUSTOM_CONTEXTSURFACE_TYPE(0)");
            mCustomContextSurfaceType = NO_CUSTOM_CONTEXTSURFACE_TYPE;
        } else {
            mCustomContextSurfaceType = type;
        }
    }

    public int getCustomContextSurfaceType() {
        return mCustomContextSurfaceType;
    }

    /**
     * Depth-first in child index order: a nested ViewGroup is searched fully before later
     * siblings. Returns null when the tree has no SurfaceView.
     */
    private final SurfaceView findSurfaceView(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); ++i) {
            View child = parent.getChildAt(i);
            if (child instanceof SurfaceView) {
                return (SurfaceView) child;
            } else if (child instanceof ViewGroup) {
                SurfaceView view = findSurfaceView((ViewGroup) child);
                if (view != null)
                    return view;
            }
        }
        return null;
    }

    /**
     * Posted by onResume with a 5000 ms delay; shows a toast only if verification still has not
     * completed. onPause and vrEnvironmentVerifyCompleted remove it.
     */
    private Runnable mWaitVrEnvVerifyRunnable = new Runnable() {
        public void run() {
            if (!mVrEnvironmentVerifyCompleted) {
                Log.e(TAG, "[Error] ****Waiting VR environment verify for launch : over 5 sec*****");
                Toast.makeText(RenderBase.mContext, "Waiting VR environment verify for launch..", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * A single shared instance, so removeCallbacks in onPause and in the retry path can cancel
     * pending connects.
     */
    private Runnable mDelayedHandleLinkConnect = new Runnable() {
        public void run() {
            Log.d(TAG, "now start to call handleLinkConnect()");
            handleLinkConnect();
        }
    };

    public void vrEnvironmentVerifyCompleted(boolean hasExternalDisplay) {
        Log.d(TAG, "Set mVrEnvironmentVerifyCompleted : " + hasExternalDisplay);
        // Cancels the five-second warning first, whatever the outcome below.
        commandHandler.removeCallbacks(mWaitVrEnvVerifyRunnable);
        Log.d(TAG, "Waiting VR environment verify end! (completed)");

        // Returns before marking verification complete, so a destroyed instance never starts the
        // runtime.
        if (mSingleton == null) {
            Log.d(TAG, "[Error] Renderbase.mSingleton is null, it may be activity is already going to exit.");
            return;
        }
        mVrEnvironmentVerifyCompleted = true;

        mLinkDisplay = findLinkDisplay();

        // The caller reported an external display but none was found in the presentation category,
        // so the activity finishes instead of falling back to mirror mode.
        if (hasExternalDisplay && mLinkDisplay == null) {
            Log.d(TAG, "[Error] hasExternalDisplay=true, but can't find HMD display.");
            Toast.makeText(mContext, "Cant' find HMD display, please unplug/plug HMD", Toast.LENGTH_LONG).show();
            mActivity.finish();
            return;
        }

        if (hasExternalDisplay && (mLinkDisplay != null)) {
            mPresenationMode = true;
        } else {
            mPresenationMode = false;
        }
        Log.v(TAG, "Presentation Mode: " + mPresenationMode);
        // Defers the start to onResume so views are not built while paused.
        if (mIsInPause) {
            Log.w(TAG, "mIsInPause is true in mVrEnvironmentVerifyCompleted, ignore startVrRuntime");
            mStartVrRuntimeOnResume = true;
        } else {
            // The NO type starts after 100 ms through commandHandler; custom types start on the
            // calling thread at once.
            if (mCustomContextSurfaceType == NO_CUSTOM_CONTEXTSURFACE_TYPE) {
                commandHandler.postDelayed(new Runnable() {
                    public void run() {
                        startVrRuntime();
                    }
                }, 100L);
            } else {
                startVrRuntime();
            }
        }
    }

    private Display findLinkDisplay() {
        DisplayManager displayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        // Only displays in the presentation category are considered.
        Display[] displays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);

        int length = displays.length;
        Display linkDisplay = null;
        if (length > 0) {
            int displaySize = displays.length;
            for (int i = 0; i < displaySize; i++) {
                Display display = displays[i];
                // The last match wins. For example, with displays named "HDMI A" then "Overlay B",
                // it returns Overlay B; it returns null when no name matches.
                if ((display.getName().contains("Overlay")) || (display.getName().contains("HDMI"))) {
                    linkDisplay = display;
                }
            }
        }

        if (linkDisplay == null) {
            Log.d(TAG, "Can't find any presentation display.");
        }

        return linkDisplay;
    }

   public Object getSystemServiceFromUiThread(final String name) {
      // Blocks the caller until the UI thread has fetched the service. results[1] stays null until
      // the runnable finishes and marks completion.
      final Object lock = new Object();
      final Object results[] = new Object[2];
      // Holding the lock while posting means a runnable on another thread cannot notify before
      // wait releases the lock. On the UI thread itself, runOnUiThread runs it inline through the
      // reentrant lock, sets results[1] and skips the wait.
      synchronized (lock) {
         final Runnable r = new Runnable() {
            @Override
            public void run() {
               synchronized (lock) {
                  results[0] = mContext.getSystemService(name);
                  // Mark completion
                  results[1] = true;
                  lock.notify();
               }
            }
         };
         mActivity.runOnUiThread(r);
         if (results[1] == null) {
            try {
               lock.wait();
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }
      }
      return results[0];
   }

   private void handleLinkConnect() {
      mLinkDisplay = findLinkDisplay();
      // Needs both a presentation-category display and a present view; otherwise it only shows a
      // toast and returns.
      if ((mLinkDisplay == null) || (mPresentView == null)){
         Log.e(TAG, "[handleLinkConnect] Link Display or PresentationView not exist!");
         Toast.makeText(mContext, "[Error] External display is not exist.", Toast.LENGTH_LONG).show();
         return;
      }

      // Reuses the current presentation when it is already on the same display. Otherwise the view
      // is detached from any parent and the old presentation dismissed before a new one is built.
      if (mPresentation == null || mPresentation.getDisplay() != mLinkDisplay) {
         if (mPresentView.getParent() != null) {
            ((ViewGroup) mPresentView.getParent()).removeView(mPresentView);
         }

         if (mPresentation != null) {
            mPresentation.dismiss();
         }
         mPresentation = null;
         mPresentation = new VRPresentation(mContext, mLinkDisplay, mPresentView);
         mPresentation.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
               // Handle failure to show the Presentation - either trying again or giving up.
               if (showPresentRetryCount > 0) {
                  // Re-posts the connect after 200 ms and uses up one retry. Starting at 5, that
                  // allows five re-posts, after which a cancel only shows a toast.
                  Log.v(TAG, "VRPresentation was be canceled, retry again!" + showPresentRetryCount);
                  commandHandler.removeCallbacks(mDelayedHandleLinkConnect);
                  commandHandler.postDelayed(mDelayedHandleLinkConnect, 200L);
                  showPresentRetryCount--;
                  // Clears the reference so the re-posted handleLinkConnect builds a new
                  // presentation.
                  mPresentation = null;
               } else {
                  Log.e(TAG, "VRPresentation: display metrics error, please un-plugin/plugin HMD again");
                  Toast.makeText(mContext, "Display metrics error, please unplug/plug HMD again.", Toast.LENGTH_LONG).show();
               }
            }
         });
      }

      try {
         // Showing fails with InvalidDisplayException if the display vanished after the lookup.
         mPresentation.show();
      } catch (WindowManager.InvalidDisplayException ex) {
         // Couldn't show presentation - display was already removed
         Log.e(TAG, "Couldn't show presentation!  Display was removed in the meantime :" + ex);
         // Cleared so the next handleLinkConnect creates a fresh presentation instead of reusing
         // the failed one.
         mPresentation = null;
      }
   }

    /**
     * Queries the name and value columns for one name. When several rows match, the last row's
     * value wins; the result is null if that value is null.
     */
    private String getString(ContentResolver resolver, Uri targetUri, String reqName) {
        Cursor c = resolver.query(targetUri, new String[] { "name", "value" }, new String("name = ?"),
                new String[]{ reqName }, null);
        // The default "0" is returned when the query gives no cursor or no rows.
        String value = "0";
        if(c == null){
            return value;
        }
        try {
            while (c.moveToNext()) {
                value = c.getString(c.getColumnIndex("value"));
                if (value != null) {
                    Log.d(TAG, "(name , value) = (" + reqName + " , " + value + ")");
                } else {
                    Log.e(TAG, "null value at name : " + reqName);
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, "exception", e);
        } finally {
            // Closed in finally, so the cursor is released even when reading throws
            // SecurityException.
            c.close();
        }
        return value;
    }

    /**
     * parseBoolean is true only for "true", ignoring case. A missing setting yields "0" and so
     * false, and a denied permission also gives false.
     */
    private boolean getRecordFlag(ContentResolver resolver) {
        Uri targetUri = Uri.parse("content://vr_data/general/system");
        boolean result = false;
        String permission = "com.htc.vr.core.server.VRDataProvider";
        String recordFlag = "record_from_gl_debug";

        if (mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            result = Boolean.parseBoolean(getString(resolver, targetUri, recordFlag));
        } else {
            Log.e(TAG, "Install sequence has problems, client can't use VRDataProvider related information");
        }

        return result;
    }

   private void setImmersiveSticky(View v) {
      if (Build.VERSION.SDK_INT >= 19) {
         // Hides the status and navigation bars while keeping the layout stable; sticky immersive
         // mode hides them again after a swipe reveals them. Applied only on API 19 and above.
         v.setSystemUiVisibility(
                         View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                       | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                       | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                       | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                       | View.SYSTEM_UI_FLAG_FULLSCREEN
                       | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
      }
   }

    /**
     * Created lazily on first use; onDestroy and onUnityDestroy call stop on the same instance
     * that triggerClientReady starts.
     */
    public VrRecordAgent getVrRecordAgent() {
        if (mVrRecordAgent == null) {
            mVrRecordAgent = new VrRecordAgent();
        }
        return mVrRecordAgent;
    }

    public void triggerClientReady() {
        Log.d(TAG, "triggerClientReady in RenderBase.");
        mRuntimeReady = true;

        Handler handler = new Handler(Looper.getMainLooper());
        // Waits 500 ms on the main looper before removing the loading views, whichever thread
        // called this.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (mLoadingImage != null && mLoadingImage.getVisibility() == View.VISIBLE) {
                    mLoadingImage.setVisibility(View.GONE);
                    // Clears the image resource and drawable so the view releases the image before
                    // it is detached.
                    mLoadingImage.setImageResource(0);
                    mLoadingImage.setImageDrawable(null);
                    if(mLoadingImage.getParent() != null){
                        ((ViewGroup) mLoadingImage.getParent()).removeView(mLoadingImage);
                    }
                    Log.d(TAG, "mLoadingImage is gone.");
                }
                if (mLoadingText != null) {
                    mLoadingText.setVisibility(View.GONE);
                    if(mLoadingText.getParent() != null){
                        ((ViewGroup) mLoadingText.getParent()).removeView(mLoadingText);
                    }
                }
            }
        }, 500L);

        // Recording starts only when the data provider setting reads true and the permission is
        // granted.
        if (getRecordFlag(mContext.getContentResolver())) {
            getVrRecordAgent().prepare(mContext);
            getVrRecordAgent().start(0);
        }
    }
}
