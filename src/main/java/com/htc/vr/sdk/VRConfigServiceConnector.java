/*
 * Binds to a configuration service and pushes VR settings into native code from two JSON sources:
 * config strings from the activity decorator, and the same keys read from the bound service. When
 * the environment check completes, overlay, controller and performance settings are read from the
 * decorator first, and the service is the fallback. Each setter parses a JSON string into one of
 * the small holder classes at the end of the class and hands it to a VRPlatform call or the local
 * native method; most setters log a parse failure and skip the native call. The virtual-wall
 * update runs on a handler thread made in onCreate. It is posted both from triggerClientReady and
 * from service connection, and a flag lets it apply only once. Binding happens in onCreate and
 * unbinding in onDestroy.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import app.mivelio.OemConfigService;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VRConfigServiceConnector extends VRBaseServiceConnector {
    private static final String TAG = VRConfigServiceConnector.class.getSimpleName();
    /**
     * Takes the vertical offset first, then the horizontal one; setSetNeckModelOffset chooses both
     * by platform type before calling it.
     */
    private static native void nativeSetNeckModelOffset(float verticalOffset, float horizontalOffset);

    protected Activity mOwner;
    protected VRActivityDecorator mDecorator = null;
    /**
     * Set and cleared only by the serviceConn callbacks. Every service read in this class checks
     * this flag together with mService before it builds a proxy.
     */
    private boolean mServiceConnected = false;
    /**
     * Holds the result of bindService and is cleared in onDestroy, so unbindService runs at most
     * once per successful bind, whatever the connection state is.
     */
    private boolean mServiceBound = false;
    private IBinder mService = null;
    /**
     * Filled only by the decorator overload of setOverlayAttribute, and read through
     * getOverlayAttribute. The service overload builds its own local object and leaves this field
     * alone.
     */
    private OverlayAttribute mOverlayAttribute = null;
    /**
     * Replaced on every onCreate. mUpdateVirtualWall is posted to it, so the runnable never runs
     * on the caller's thread.
     */
    Handler mHandler = null;
    /**
     * Set by triggerClientReady and cleared only after a chaperone update succeeds. This keeps the
     * runnable a no-op when it is posted from onServiceConnected before the client is ready, or
     * after an update has already succeeded.
     */
    private boolean virtualWallNeedUpdate = false;

    /**
     * Connection callbacks for the configuration service. Connecting stores the binder, pushes the
     * watchdog config and posts the virtual-wall update; disconnecting drops the binder, so later
     * reads in this class take their decorator-only or failure branches.
     */
    public ServiceConnection serviceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "VRConfigServiceConnector bind oem-service : ServiceConnected");
            // With a null binder neither mService nor mServiceConnected is set, so the class keeps
            // acting as if it were unbound.
            if (service == null) {
                Log.e(TAG, "onServiceConnected bind oem-service : [Error] IBinder service is null");
            } else {
                mService = service;
                mServiceConnected = true;
                try {
                    OemConfigService mOemConfigService = OemConfigService.Factory.fromBinder(mService);
                    // isCurrentVersionLE compares the fixed "2.1.0" against 2.0.27. The middle
                    // part 1 is above 0, so this returns false and the overlay is not pushed from
                    // here. Overlay settings then come only from onVrEnvironmentVerifyCompleted.
                    if (isCurrentVersionLE(2, 0, 27)) {
                        setOverlayAttributeFromOem();
                    }

                    // Watchdog settings are read only from the service, so this connect callback
                    // is the only place they are applied.
                    setWatchDogConfig(mOemConfigService);
                    // If triggerClientReady already ran and the decorator data failed, the flag is
                    // still true, and this post lets the service-side fallback in
                    // mUpdateVirtualWall run now that a binder exists.
                    mHandler.post(mUpdateVirtualWall);

                } catch (Exception e) {
                    Log.e(TAG, "Exception:\n" + e);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "VRConfigServiceConnector bind oem-service : ServiceDisconnected");
            // mServiceBound stays true, so onDestroy still unbinds.
            mService = null;
            mServiceConnected = false;
        }
    };

    public VRConfigServiceConnector(VRActivityDecorator decorator) {
        super();
        mDecorator = decorator;
    }

    /**
     * Decodes a Base64 string into a Bitmap. Decode errors are caught and logged, and the method
     * then returns null. BitmapFactory also returns null when the bytes are not an image, so
     * callers can get null without any exception.
     */
    private static Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Returns -1 only when json is null or name is empty. Otherwise getDouble throws JSONException
     * for a missing or non-numeric key, so callers must expect that exception rather than -1 for
     * absent data.
     */
    private float getJsonFloat(JSONObject json, String name) throws JSONException {
        float value = -1f;
        if (json != null && !name.isEmpty()) {
            value = (float)json.getDouble(name);
        }
        return value;
    }

    /**
     * Reads element index of the array stored under name. It returns -1 for a null json, an empty
     * name or a negative index. A missing key or an out-of-range index throws JSONException, and a
     * value that is not an array makes the cast throw ClassCastException instead.
     */
    private float getJsonFloatArray(JSONObject json, String name, int index) throws JSONException {
        float value = -1f;
        if (json != null && !name.isEmpty() && index >= 0) {
            JSONArray arr = (JSONArray)json.get(name);
            value = (float)arr.getDouble(index);
        }
        return value;
    }

    /**
     * Same -1 rule as getJsonFloat. The overlay setters store the result directly as the enable
     * flag.
     */
    private int getJsonInt(JSONObject json, String name) throws JSONException {
        int value = -1;
        if (json != null && !name.isEmpty()) {
            value = json.getInt(name);
        }
        return value;
    }

    /**
     * Returns "" only for a null json or empty name. A missing key throws JSONException, so the
     * callers' isEmpty checks catch only an explicitly empty string value.
     */
    private String getJsonString(JSONObject json, String name) throws JSONException {
        String value = "";
        if (json != null && !name.isEmpty()) {
            value = json.getString(name);
        }
        return value;
    }

    /**
     * Accepts '#' followed by exactly six or eight hex digits, in either letter case. "#1a2B3c"
     * passes, while "#FFF", "FF8000" and "#GG0000" fail. The color parsers below rely on this
     * before they take fixed two-character substrings.
     */
    private boolean isColorFormat(String colorFormat) {
        if (colorFormat.isEmpty()) {
            return false;
        }
        if (colorFormat.charAt(0) != '#') {
            return false;
        }
        int length = colorFormat.length();
        Log.i(TAG, "isColorFormat() colorFormat = " + colorFormat + " length = " + length);
        // Length counts the '#': 7 is #RRGGBB and 9 is #RRGGBBAA.
        if (length != 9 && length != 7) {
            Log.i(TAG, "isColorFormat() invalid colorformat = " + colorFormat);
            return false;
        }
        for(int i = 1; i < length; ++i) {
            char c = colorFormat.charAt(i);
            if (Character.digit(c, 16) ==  -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches three number groups in a fixed version string. It returns true only when each part
     * is at most the matching argument. Each part is compared on its own, not in order: for 2.1.0
     * against (3,0,5) the major part passes but 1 > 0 fails, so the result is false.
     */
    private boolean isCurrentVersionLE(int majorCheck, int medCheck, int minorCheck) {
        Pattern versionPattern = Pattern.compile("(\\d+).(\\d+).(\\d+)");
        String strVersion = "2.1.0";
        Matcher matcher = versionPattern.matcher(strVersion);
        if (!matcher.find()) {
            return false;
        }
        try {
            MatchResult matchResult = matcher.toMatchResult();
            int majorVersion = Integer.parseInt(matchResult.group(1));
            int medVersion = Integer.parseInt(matchResult.group(2));
            int minorVersion = Integer.parseInt(matchResult.group(3));
            Log.d(TAG, "isCurrentVersionLE() BuildConfig.VERSION_NAME = "
                + strVersion
                + " currentMajor = " + majorVersion
                + " currentMed = " + medVersion
                + " currentMinor = " + minorVersion
                + " targetMajor = " + majorCheck
                + " targetMed = " + medCheck
                + " targetMinor = " + minorCheck);
            // With "2.1.0" and (2,0,27): 2 <= 2 holds, 1 <= 0 fails, and the method falls through
            // to return false.
            if (majorVersion <= majorCheck && medVersion <= medCheck && minorVersion <= minorCheck) {
                return true;
            }
        } catch (Exception e) {
            Log.i(TAG, "isCurrentVersionLE e = " + e);
        }
        return false;
    }

    /**
     * Reads the decorator's "Loading" config, whose "Loading" array holds Base64 images, and
     * appends each decoded frame to the inherited mLoadingAnimation list. It returns true only if
     * the list ends up non-empty. A JSON error returns false but keeps any frames already
     * appended.
     */
    private boolean loadLoadingAnimationFromOem() {
        String loadingAnimation = mDecorator.getConfigData("Loading");
        if (loadingAnimation == null || loadingAnimation.isEmpty()) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(loadingAnimation);
            JSONArray jsonArray = json.getJSONArray("Loading");
            Log.d(TAG, "setOverlayAttributeFromServer() jsonArray.length() = " + jsonArray.length());
            for (int i = 0; i < jsonArray.length(); ++i) {
                // A frame that fails to decode is added as null and still counts toward the size
                // check below.
                Bitmap loadingImage = StringToBitMap(jsonArray.getString(i));
                mLoadingAnimation.add(loadingImage);
            }
        } catch (JSONException e) {
            Log.d(TAG, "setOverlayAttributeFromServer() e = " + e);
            return false;
        }
        return mLoadingAnimation.size() > 0;
    }

    /**
     * Builds the controller beam from width, length and two colors, then sends it to native code.
     * A missing width or length key throws JSONException and nothing is sent. An invalid color
     * string leaves those four channels at the float default of 0, which means fully transparent
     * black.
     */
    private void setBeamAttribute(JSONObject json) {
        final ControllerBeamAttribute beamAttr = new ControllerBeamAttribute();
        try {
            beamAttr.mStartWidth = getJsonFloat(json, "start_width");
            beamAttr.mEndWidth = getJsonFloat(json, "end_width");
            beamAttr.mLength = getJsonFloat(json, "length");
            String colorFormat = getJsonString(json, "start_color");
            Log.i(TAG, "setBeamAttribute() start_color = " + colorFormat);
            if (!colorFormat.isEmpty() && isColorFormat(colorFormat)) {
                // Hex pairs are scaled to 0..1. "#FF800080" gives R=1.0, G≈0.502, B=0,
                // A=128/255≈0.502. The alpha pair is taken from characters 7 and 8; a six-digit
                // color is opaque.
                beamAttr.mStartColorR = (float)Integer.valueOf(colorFormat.substring(1, 3), 16) / 255.0f;
                beamAttr.mStartColorG = (float)Integer.valueOf(colorFormat.substring(3, 5), 16) / 255.0f;
                beamAttr.mStartColorB = (float)Integer.valueOf(colorFormat.substring(5, 7), 16) / 255.0f;
                beamAttr.mStartColorA = colorFormat.length() == 9 ? (float)Integer.valueOf(colorFormat.substring(7, 9), 16) / 255.0f : 1.0f;
            }
            // The end color follows the same parsing and alpha rule as the start color.
            colorFormat = getJsonString(json, "end_color");
            Log.i(TAG, "setBeamAttribute() end_color = " + colorFormat);
            if (!colorFormat.isEmpty() && isColorFormat(colorFormat)) {
                beamAttr.mEndColorR = (float)Integer.valueOf(colorFormat.substring(1, 3), 16) / 255.0f;
                beamAttr.mEndColorG = (float)Integer.valueOf(colorFormat.substring(3, 5), 16) / 255.0f;
                beamAttr.mEndColorB = (float)Integer.valueOf(colorFormat.substring(5, 7), 16) / 255.0f;
                beamAttr.mEndColorA = colorFormat.length() == 9 ? (float)Integer.valueOf(colorFormat.substring(7, 9), 16) / 255.0f : 1.0f;
            }
            Log.i(TAG, "setBeamAttribute() start_width = " + beamAttr.mStartWidth
                    + " end_width = " + beamAttr.mEndWidth
                    + " length = " + beamAttr.mLength
                    + " start_color_r = " + beamAttr.mStartColorR
                    + " start_color_g = " + beamAttr.mStartColorG
                    + " start_color_b = " + beamAttr.mStartColorB
                    + " start_color_a = " + beamAttr.mStartColorA
                    + " end_color_r = " + beamAttr.mEndColorR
                    + " end_color_g = " + beamAttr.mEndColorG
                    + " end_color_b = " + beamAttr.mEndColorB
                    + " end_color_a = " + beamAttr.mEndColorA);

            // Only reached when all three numeric keys were present.
            VRPlatform.nativeSetControllerBeamAttributeClass(beamAttr);
        } catch (JSONException e) {
            Log.e(TAG, "setBeamAttribute() e = " + e);
        }
    }

    /**
     * Each offset is a three-element JSON array read once per axis. Each angle or height is a
     * plain number. Every key is required: the first missing key or short array throws, and native
     * code receives nothing.
     */
    private void setCtrllerArmModelAttribute(JSONObject json) {
        final ControllerArmModelAttribute ctrllerArmModelAttr = new ControllerArmModelAttribute();
        try {
            // Index 0, 1 and 2 map to X, Y and Z. For [0.1, -0.2, 0.3] the three fields get 0.1,
            // -0.2 and 0.3.
            ctrllerArmModelAttr.mHeadToElbowOffsetX = getJsonFloatArray(json, "head_to_elbow_offset", 0);
            ctrllerArmModelAttr.mHeadToElbowOffsetY = getJsonFloatArray(json, "head_to_elbow_offset", 1);
            ctrllerArmModelAttr.mHeadToElbowOffsetZ = getJsonFloatArray(json, "head_to_elbow_offset", 2);

            ctrllerArmModelAttr.mElbowToWristOffsetX = getJsonFloatArray(json, "elbow_to_wrist_offset", 0);
            ctrllerArmModelAttr.mElbowToWristOffsetY = getJsonFloatArray(json, "elbow_to_wrist_offset", 1);
            ctrllerArmModelAttr.mElbowToWristOffsetZ = getJsonFloatArray(json, "elbow_to_wrist_offset", 2);

            ctrllerArmModelAttr.mWristToControllerOffsetX = getJsonFloatArray(json, "wrist_to_controller_offset", 0);
            ctrllerArmModelAttr.mWristToControllerOffsetY = getJsonFloatArray(json, "wrist_to_controller_offset", 1);
            ctrllerArmModelAttr.mWristToControllerOffsetZ = getJsonFloatArray(json, "wrist_to_controller_offset", 2);

            ctrllerArmModelAttr.mElbowPitchAngleOffsetX = getJsonFloatArray(json, "elbow_pitch_angle_offset", 0);
            ctrllerArmModelAttr.mElbowPitchAngleOffsetY = getJsonFloatArray(json, "elbow_pitch_angle_offset", 1);
            ctrllerArmModelAttr.mElbowPitchAngleOffsetZ = getJsonFloatArray(json, "elbow_pitch_angle_offset", 2);

            ctrllerArmModelAttr.mElbowPitchAngleMin = getJsonFloat(json, "elbow_pitch_angle_min");

            ctrllerArmModelAttr.mElbowPitchAngleMax = getJsonFloat(json, "elbow_pitch_angle_max");

            ctrllerArmModelAttr.mElbowYAxisRaiseHeight = getJsonFloat(json, "elbow_yaxis_raise_height");

            ctrllerArmModelAttr.mElbowZAxisRaiseDepth = getJsonFloat(json, "elbow_zaxis_raise_depth");

            Log.i(TAG, "setCtrllerArmModelAttribute() head_to_elbow_offset.x       = " + ctrllerArmModelAttr.mHeadToElbowOffsetX
                + " head_to_elbow_offset.y       = " + ctrllerArmModelAttr.mHeadToElbowOffsetY
                + " head_to_elbow_offset.z       = " + ctrllerArmModelAttr.mHeadToElbowOffsetZ
                + " elbow_to_wrist_offset.x      = " + ctrllerArmModelAttr.mElbowToWristOffsetX
                + " elbow_to_wrist_offset.y      = " + ctrllerArmModelAttr.mElbowToWristOffsetY
                + " elbow_to_wrist_offset.z      = " + ctrllerArmModelAttr.mElbowToWristOffsetZ
                + " wrist_to_controller_offset.x = " + ctrllerArmModelAttr.mWristToControllerOffsetX
                + " wrist_to_controller_offset.y = " + ctrllerArmModelAttr.mWristToControllerOffsetY
                + " wrist_to_controller_offset.z = " + ctrllerArmModelAttr.mWristToControllerOffsetZ
                + " elbow_pitch_angle_offset.x   = " + ctrllerArmModelAttr.mElbowPitchAngleOffsetX
                + " elbow_pitch_angle_offset.y   = " + ctrllerArmModelAttr.mElbowPitchAngleOffsetY
                + " elbow_pitch_angle_offset.z   = " + ctrllerArmModelAttr.mElbowPitchAngleOffsetZ
                + " elbow_pitch_angle_min        = " + ctrllerArmModelAttr.mElbowPitchAngleMin
                + " elbow_pitch_angle_max        = " + ctrllerArmModelAttr.mElbowPitchAngleMax
                + " elbow_yaxis_raise_height     = " + ctrllerArmModelAttr.mElbowYAxisRaiseHeight
                + " elbow_zaxis_raise_depth      = " + ctrllerArmModelAttr.mElbowZAxisRaiseDepth );
            VRPlatform.nativeSetControllerArmModeAttributeClass(ctrllerArmModelAttr);
        } catch (JSONException e) {
            Log.e(TAG, "setCtrllerArmModelAttribute() e = " + e);
        }
    }

    /**
     * Service-sourced overlay settings. The "gaze", "loading" and "block_bg" keys must all exist,
     * because getString throws for a missing key and the catch below then skips the native call. A
     * key whose value is an empty string is only logged and skipped.
     */
    private void setOverlayAttribute(OemConfigService mOemConfigService) {
        try {
            String overlayProperty = mOemConfigService.getConfig("overlay_property");
            if (overlayProperty != null && !overlayProperty.isEmpty()) {
                JSONObject json = new JSONObject(overlayProperty);
                OverlayAttribute overlayAttribute = new OverlayAttribute();
                // org.json getString turns a nested object into its JSON text, which the next line
                // parses again.
                String gaze = json.getString("gaze");
                if (!gaze.isEmpty()) {
                    JSONObject gazeJson = new JSONObject(gaze);
                    overlayAttribute.mEnableGaze = getJsonInt(gazeJson, "enable");
                } else {
                    Log.i(TAG, "setOverlayAttribute() cannot find gaze node");
                }
                String loading = json.getString("loading");
                if (!loading.isEmpty()) {
                    JSONObject loadingJson = new JSONObject(loading);
                    overlayAttribute.mEnableLoading = getJsonInt(loadingJson, "enable");
                } else {
                    Log.i(TAG, "setOverlayAttribute() cannot find loading node");
                }
                String block_bg = json.getString("block_bg");
                if (!block_bg.isEmpty()) {
                    JSONObject block_bgJson = new JSONObject(block_bg);
                    overlayAttribute.mEnableBlockBG = getJsonInt(block_bgJson, "enable");
                    String blockBbColor = getJsonString(block_bgJson, "color");
                    Log.i(TAG, "setOverlayAttribute() blockBbColor = " + blockBbColor);
                    // Only RGB is taken from the color; any alpha pair in an eight-digit color is
                    // ignored.
                    if (!blockBbColor.isEmpty() && isColorFormat(blockBbColor)) {
                        overlayAttribute.mBlockBGColorR = (float)Integer.valueOf(blockBbColor.substring(1, 3), 16) / 255.0f;
                        overlayAttribute.mBlockBGColorG = (float)Integer.valueOf(blockBbColor.substring(3, 5), 16) / 255.0f;
                        overlayAttribute.mBlockBGColorB = (float)Integer.valueOf(blockBbColor.substring(5, 7), 16) / 255.0f;
                    }
                } else {
                    Log.i(TAG, "setOverlayAttribute() cannot find block_bg node");
                }
                Log.i(TAG, "setOverlayAttribute() mEnableGaze = " + overlayAttribute.mEnableGaze
                        + " mEnableLoading = " + overlayAttribute.mEnableLoading
                        + " mEnableBlockBG = " + overlayAttribute.mEnableBlockBG
                        + " mBlockBGColorR = " + overlayAttribute.mBlockBGColorR
                        + " mBlockBGColorG = " + overlayAttribute.mBlockBGColorG
                        + " mBlockBGColorB = " + overlayAttribute.mBlockBGColorB);

                // The object is local, so getOverlayAttribute does not reflect service-sourced
                // values.
                VRPlatform.nativeSetOverlayAttributeClass(overlayAttribute);
            } else {
                Log.i(TAG, "setOverlayAttribute() cannot find overlay_property node");
            }
        } catch (Exception e) {
            Log.e(TAG, "setOverlayAttribute() overlay_property e = " + e);
        }
    }

    /**
     * Decorator-sourced overlay settings, parsed with the same rules as the service overload. It
     * returns true only after the native call. All exceptions are caught inside, so the declared
     * throws clause never fires in practice.
     */
    private boolean setOverlayAttribute(VRActivityDecorator decorator) throws Exception {
        boolean success = false;
        try {
            String overlayProperty = decorator.getConfigData("overlay_property");
            if (overlayProperty != null && !overlayProperty.isEmpty()) {
                JSONObject json = new JSONObject(overlayProperty);
                // The field is replaced before parsing. If a later key is missing,
                // getOverlayAttribute returns this partly filled object even though nothing
                // reached native code.
                mOverlayAttribute = new OverlayAttribute();
                String gaze = json.getString("gaze");
                if (!gaze.isEmpty()) {
                    JSONObject gazeJson = new JSONObject(gaze);
                    mOverlayAttribute.mEnableGaze = getJsonInt(gazeJson, "enable");
                } else {
                    Log.i(TAG, "setOverlayAttribute() cannot find gaze node");
                }
                String loading = json.getString("loading");
                if (!loading.isEmpty()) {
                    JSONObject loadingJson = new JSONObject(loading);
                    mOverlayAttribute.mEnableLoading = getJsonInt(loadingJson, "enable");
                } else {
                    Log.i(TAG, "setOverlayAttribute() cannot find loading node");
                }
                String block_bg = json.getString("block_bg");
                if (!block_bg.isEmpty()) {
                    JSONObject block_bgJson = new JSONObject(block_bg);
                    mOverlayAttribute.mEnableBlockBG = getJsonInt(block_bgJson, "enable");
                    String blockBbColor = getJsonString(block_bgJson, "color");
                    Log.i(TAG, "setOverlayAttribute() blockBbColor = " + blockBbColor);
                    if (!blockBbColor.isEmpty() && isColorFormat(blockBbColor)) {
                        mOverlayAttribute.mBlockBGColorR = (float)Integer.valueOf(blockBbColor.substring(1, 3), 16) / 255.0f;
                        mOverlayAttribute.mBlockBGColorG = (float)Integer.valueOf(blockBbColor.substring(3, 5), 16) / 255.0f;
                        mOverlayAttribute.mBlockBGColorB = (float)Integer.valueOf(blockBbColor.substring(5, 7), 16) / 255.0f;
                    }
                } else {
                    Log.i(TAG, "setOverlayAttribute() cannot find block_bg node");
                }
                Log.i(TAG, "setOverlayAttribute() mEnableGaze = " + mOverlayAttribute.mEnableGaze
                        + " mEnableLoading = " + mOverlayAttribute.mEnableLoading
                        + " mEnableBlockBG = " + mOverlayAttribute.mEnableBlockBG
                        + " mBlockBGColorR = " + mOverlayAttribute.mBlockBGColorR
                        + " mBlockBGColorG = " + mOverlayAttribute.mBlockBGColorG
                        + " mBlockBGColorB = " + mOverlayAttribute.mBlockBGColorB);

                VRPlatform.nativeSetOverlayAttributeClass(mOverlayAttribute);
                success = true;
            } else {
                Log.i(TAG, "setOverlayAttribute() cannot find overlay_property node");
            }
        } catch (Exception e) {
            Log.e(TAG, "setOverlayAttribute() overlay_property e = " + e);
        }
        return success;
    }

    /**
     * Pushes controller and overlay settings read from the service. It returns false when there is
     * no live connection, or when building the proxy throws.
     */
    private boolean setOverlayAttributeFromOem() {
        boolean success = true;
        try {
            if (mServiceConnected && mService != null) {
                OemConfigService mOemConfigService = OemConfigService.Factory.fromBinder(mService);

                Log.d(TAG, "setOverlayAttributeFromOem() setOverlayControllerAttribute from oem_service.");
                setOverlayControllerAttribute(mOemConfigService);
                Log.d(TAG, "setOverlayAttributeFromOem() done.");

                Log.d(TAG, "setOverlayAttributeFromOem() setOverlayAttribute from oem_service.");
                setOverlayAttribute(mOemConfigService);
                Log.d(TAG, "setOverlayAttributeFromOem() done.");
                // Both setters catch their own errors, so true means only that the service was
                // reachable, not that any setting was applied.
                success = true;
            } else {
                success = false;
            }
        } catch (Exception e) {
            success = false;
            Log.e(TAG, "setOverlayAttributeFromOem() Exception: " + e);
        }
        return success;
    }

    /**
     * Decorator path used by onVrEnvironmentVerifyCompleted. It returns false so the caller falls
     * back to the service. The result reflects the controller and overlay steps; the
     * loading-animation outcome is logged but then overwritten.
     */
    private boolean setOverlayAttributeFromServer() {
        if (mDecorator == null) {
            return false;
        }
        boolean success = false;
        try {
            // Frames are loaded only while the list is empty, so calling this again does not
            // append a second copy of the animation.
            if (mLoadingAnimation.size() == 0) {
                Log.d(TAG, "setOverlayAttributeFromServer() get loading animation from server.");
                success = loadLoadingAnimationFromOem();
                Log.d(TAG, "setOverlayAttributeFromServer() mLoadingAnimation.length() = " + mLoadingAnimation.size());
                Log.d(TAG, "setOverlayAttributeFromServer() get loading animation from server " + (success ? "done" : "not done"));
            }

            Log.d(TAG, "setOverlayAttributeFromServer() setOverlayControllerAttribute from server.");
            success = setOverlayControllerAttribute(mDecorator);
            Log.d(TAG, "setOverlayAttributeFromServer() setOverlayControllerAttribute " + (success ? "done" : "not done"));
            // A failed controller step skips the overlay step, so mOverlayAttribute keeps its
            // earlier value.
            if (!success) {
                return success;
            }

            Log.d(TAG, "setOverlayAttributeFromServer() setOverlayAttribute from server.");
            success = setOverlayAttribute(mDecorator);
            Log.d(TAG, "setOverlayAttributeFromServer() setOverlayAttribute " + (!success ? "not done" : "done"));
        } catch (Exception e) {
            Log.e(TAG, "setOverlayAttributeFromServer() Set overlay perproty error : " + e);
        }
        return success;
    }

    /**
     * Applies the controller translation and the beam, pointer and arm settings from the
     * decorator. success is set by either block and never reset, so true means the position
     * parsed, or the controller_property JSON had all three nodes, or both.
     */
    private boolean setOverlayControllerAttribute(VRActivityDecorator decorator) {
        boolean success = false;
        try {
            String overlayControllerPosition = decorator.getConfigData("overlayControllerPosition");
            Log.i(TAG, "setOverlayControllerAttribute() position = " + overlayControllerPosition);
            if (overlayControllerPosition != null && !overlayControllerPosition.isEmpty()) {
                // Needs three comma-separated decimals with a digit on each side of the point and
                // no spaces. "0.1,-0.25,0.3" yields x=0.1, y=-0.25, z=0.3, while "0,1,2" and "0.1,
                // 0.2, 0.3" do not match. find also accepts the triple inside longer text.
                Pattern floatPattern = Pattern.compile("(-?[0-9]\\d*\\.\\d+),(-?[0-9]\\d*\\.\\d+),(-?[0-9]\\d*\\.\\d+)");
                Matcher matcher = floatPattern.matcher(overlayControllerPosition);
                if (matcher.find()) {
                    try {
                        MatchResult matchResult = matcher.toMatchResult();
                        float x = Float.parseFloat(matchResult.group(1));
                        float y = Float.parseFloat(matchResult.group(2));
                        float z = Float.parseFloat(matchResult.group(3));
                        Log.i(TAG, "setOverlayControllerAttribute() x = " + x
                                + " y = " + y
                                + " z = " + z);
                        VRPlatform.nativeSetControllerTranslation(x, y, z);
                        success = true;
                    } catch (Exception e) {
                        Log.i(TAG, "setOverlayControllerAttribute() e = " + e);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "setOverlayControllerAttribute() overlayControllerPosition e = " + e);
        }

        // This block runs even when the position was missing or invalid.
        try {
            String controllerProperty = decorator.getConfigData("controller_property");
            if ( controllerProperty != null && !controllerProperty.isEmpty()) {
                JSONObject json = new JSONObject(controllerProperty);
                String beam = json.getString("beam");
                if (!beam.isEmpty()) {
                    JSONObject beamJson = new JSONObject(beam);
                    setBeamAttribute(beamJson);
                } else {
                    Log.i(TAG, "setOverlayControllerAttribute() cannot find beam node");
                }
                String pointer = json.getString("pointer");
                if (!pointer.isEmpty()) {
                    JSONObject pointerJson = new JSONObject(pointer);
                    setPointAttribute(pointerJson);
                } else {
                    Log.i(TAG, "setOverlayControllerAttribute() cannot find pointer node");
                }
                String arm = json.getString("arm");
                if (!arm.isEmpty()) {
                    JSONObject armJson = new JSONObject(arm);
                    setCtrllerArmModelAttribute(armJson);
                } else {
                    Log.i(TAG, "setOverlayControllerAttribute() cannot find arm node");
                }
                // Set once all three node keys were found. The beam, pointer and arm setters catch
                // their own JSON errors, so a bad node still counts as success here.
                success = true;
            } else {
                Log.i(TAG, "setOverlayControllerAttribute() cannot find controller_property node");
            }
        } catch (Exception e) {
            Log.e(TAG, "setOverlayControllerAttribute() controller_property e = " + e);
        }
        return success;
    }

    /**
     * Service version of the decorator overload: the same two independent blocks and the same
     * parsing rules, but no success flag for the caller.
     */
    private void setOverlayControllerAttribute(OemConfigService mOemConfigService) {
        try {
            String position = mOemConfigService.getConfig("overlayControllerPosition");
            Log.i(TAG, "setOverlayControllerAttribute() position = " + position);
            if (position != null && !position.isEmpty()) {
                Pattern floatPattern = Pattern.compile("(-?[0-9]\\d*\\.\\d+),(-?[0-9]\\d*\\.\\d+),(-?[0-9]\\d*\\.\\d+)");
                Matcher matcher = floatPattern.matcher(position);
                if (matcher.find()) {
                    try {
                        MatchResult matchResult = matcher.toMatchResult();
                        float x = Float.parseFloat(matchResult.group(1));
                        float y = Float.parseFloat(matchResult.group(2));
                        float z = Float.parseFloat(matchResult.group(3));
                        Log.i(TAG, "setOverlayControllerAttribute() x = " + x
                                + " y = " + y
                                + " z = " + z);
                        VRPlatform.nativeSetControllerTranslation(x, y, z);
                    } catch (Exception e) {
                        Log.i(TAG, "setOverlayControllerAttribute() e = " + e);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "setOverlayControllerAttribute() overlayControllerPosition e = " + e);
        }

        try {
            String controller_property = mOemConfigService.getConfig("controller_property");
            if ( controller_property != null && !controller_property.isEmpty()) {
                JSONObject json = new JSONObject(controller_property);
                String beam = json.getString("beam");
                if (!beam.isEmpty()) {
                    JSONObject beamJson = new JSONObject(beam);
                    setBeamAttribute(beamJson);
                } else {
                    Log.i(TAG, "setOverlayControllerAttribute() cannot find beam node");
                }
                String pointer = json.getString("pointer");
                if (!pointer.isEmpty()) {
                    JSONObject pointerJson = new JSONObject(pointer);
                    setPointAttribute(pointerJson);
                } else {
                    Log.i(TAG, "setOverlayControllerAttribute() cannot find pointer node");
                }
                String arm = json.getString("arm");
                if (!arm.isEmpty()) {
                    JSONObject armJson = new JSONObject(arm);
                    setCtrllerArmModelAttribute(armJson);
                } else {
                    Log.i(TAG, "setOverlayControllerAttribute() cannot find arm node");
                }
            } else {
                Log.i(TAG, "setOverlayControllerAttribute() cannot find controller_property node");
            }
        } catch (Exception e) {
            Log.e(TAG, "setOverlayControllerAttribute() controller_property e = " + e);
        }
    }

    /**
     * Builds the performance settings from the decorator's "performance_property", or from the
     * service when the decorator has none. Native code gets the settings only when parsing
     * succeeds. On any failure nothing is sent and native code keeps its own defaults.
     */
    private void setPerformanceAttribute() {
        PerformanceConfigAttribute mPerformanceAttr = new PerformanceConfigAttribute();
        boolean success = false;
        try {
            String PerformaceJSONObject = "";
            if(mDecorator != null) {
                PerformaceJSONObject = mDecorator.getConfigData("performance_property");
            }
            // A null from getConfigData counts as empty.
            if (PerformaceJSONObject == null || PerformaceJSONObject.isEmpty()) {
                if (mServiceConnected && mService != null) {
                    Log.d(TAG, "[VRPerformanceJAVA] Read performance attribute from OEM-Service.");
                    OemConfigService mOemConfigService = OemConfigService.Factory.fromBinder(mService);
                    PerformaceJSONObject = mOemConfigService.getConfig("performance_property");
                } else {
                    Log.d(TAG, "[VRPerformanceJAVA] Read performance attribute from OEM-Service failed.");
                }
            }
            // If the service itself returns null, this call throws and the catch records a
            // failure.
            if (!PerformaceJSONObject.isEmpty()) {
                JSONObject json = new JSONObject(PerformaceJSONObject);
                // "policy" and both mask keys are required; getInt and getString throw when one is
                // absent, which ends the whole read.
                int policy = json.getInt("policy");
                // -1 and empty strings act as "keep default". A policy of -1 leaves 1, and an
                // empty render mask leaves "f0".
                if (policy != -1) {
                    mPerformanceAttr.policy = policy;
                }

                String render_cpu_affinity_mask = json.getString("render_cpu_affinity_mask");
                if (!render_cpu_affinity_mask.isEmpty()) {
                    mPerformanceAttr.render_cpu_affinity_mask = render_cpu_affinity_mask;
                }

                String warp_cpu_affinity_mask = json.getString("warp_cpu_affinity_mask");
                if (!warp_cpu_affinity_mask.isEmpty()) {
                    mPerformanceAttr.warp_cpu_affinity_mask = warp_cpu_affinity_mask;
                }

                success = true;
            } else {
                success = false;
                Log.e(TAG, "[VRPerformanceJAVA] setPerformanceAttribute() cannot find performance_property node.");
            }
        } catch (Exception e) {
            success = false;
            Log.e(TAG, "[VRPerformanceJAVA] setPerformanceAttribute() fail: " + e);
        }

        // The holder's defaults are logged as the fallback here, but they are sent only on
        // success.
        if (success == false) {
            Log.e(TAG, "[VRPerformanceJAVA] Read performance settings from OEM-Service fail, use default performance setting.");
        } else {
            VRPlatform.nativeSetPerformanceAttribute(mPerformanceAttr);
            Log.d(TAG, "[VRPerformanceJAVA] Set performance_property: "
                    + "policy=" + mPerformanceAttr.policy + ", "
                    + "render_mask=" + mPerformanceAttr.render_cpu_affinity_mask + ", "
                    + "warp_mask=" + mPerformanceAttr.warp_cpu_affinity_mask);
        }
    }

    /**
     * Same color rule as the beam: with "#FF0000" the channels are R=1, G=0, B=0, A=1. A missing
     * "diameter" or "distance" key aborts the method before the native call.
     */
    private void setPointAttribute(JSONObject json) {
        final ControllerPointAttribute pointAttr = new ControllerPointAttribute();
        try {
            pointAttr.mPointDiameter = getJsonFloat(json, "diameter");
            pointAttr.mPointDistance = getJsonFloat(json, "distance");
            String colorFormat = getJsonString(json, "color");
            Log.i(TAG, "setPointAttribute() color = " + colorFormat);
            if (!colorFormat.isEmpty() && isColorFormat(colorFormat)) {
                pointAttr.mPointColorR = (float)Integer.valueOf(colorFormat.substring(1, 3), 16) / 255.0f;
                pointAttr.mPointColorG = (float)Integer.valueOf(colorFormat.substring(3, 5), 16) / 255.0f;
                pointAttr.mPointColorB = (float)Integer.valueOf(colorFormat.substring(5, 7), 16) / 255.0f;
                pointAttr.mPointColorA = colorFormat.length() == 9 ? (float)Integer.valueOf(colorFormat.substring(7, 9), 16) / 255.0f : 1.0f;
            }
            Log.i(TAG, "setPointAttribute() diameter = " + pointAttr.mPointDiameter
                    + " distance = " + pointAttr.mPointDistance
                    + " color_r = " + pointAttr.mPointColorR
                    + " color_g = " + pointAttr.mPointColorG
                    + " color_b = " + pointAttr.mPointColorB
                    + " color_a = " + pointAttr.mPointColorA);
            VRPlatform.nativeSetControllerPointAttributeClass(pointAttr);
        } catch (JSONException e) {
            Log.e(TAG, "setPointAttribute() e = " + e);
        }
    }

    /**
     * Reads the neck-model offsets from the decorator only; no service fallback exists. Any
     * missing key for the chosen platform throws and skips the native call.
     */
    private void setSetNeckModelOffset(){
        try {
            String getCurNeckModelProperty = "";
            if (mDecorator!= null){
                getCurNeckModelProperty = mDecorator.getConfigData("neckmodel_property");
            }
            if (getCurNeckModelProperty != null && !getCurNeckModelProperty.isEmpty()){
                JSONObject json = new JSONObject(getCurNeckModelProperty);
                float sdk_vertical_offset = 0;
                float sdk_horizontal_offset = 0;
                // "SVR" and "WVR" select different key pairs. Any other platform type sends 0 for
                // both offsets without reading the JSON keys.
                if (VRPlatform.getPlatformType().equals("SVR")){
                    sdk_vertical_offset = (float)json.getDouble("svr_vertical_offset");
                    sdk_horizontal_offset = (float)json.getDouble("svr_horizontal_offset");
                } else if (VRPlatform.getPlatformType().equals("WVR")) {
                    sdk_vertical_offset = (float)json.getDouble("wvr_vertical_offset");
                    sdk_horizontal_offset = (float)json.getDouble("wvr_horizontal_offset");
                }
                nativeSetNeckModelOffset(sdk_vertical_offset, sdk_horizontal_offset);
            } else {
                Log.e(TAG, "[SetNeckModelOffsetJAVA] No neckmodel_property node found.");
            }
        } catch (Exception e) {
            Log.e(TAG, "[SetNeckModelOffsetJAVA] Exception fail: " + e + ", Suggest updating your OEM-Service to the latest version.");
        }
    }

    /**
     * Reads the stencil mesh settings from the service only. "realtime", "center" and "radius"
     * must all be present, because each array read throws on a missing key and the catch then
     * skips the native call.
     */
    private void setStencilMeshAttribute() {
        try {
            String mStencilMeshValue = "";
            if (mServiceConnected && mService != null) {
                Log.d(TAG, "[VRStencilMeshJAVA] Read stencil mesh attribute from OEM-Service.");
                OemConfigService mOemConfigService = OemConfigService.Factory.fromBinder(mService);
                mStencilMeshValue = mOemConfigService.getConfig("stencilmesh_property");
            } else {
                Log.d(TAG, "[VRStencilMeshJAVA] Read stencil mesh attribute from OEM-Service failed.");
            }
            Log.d(TAG, "[VRStencilMeshJAVA] Read stencil mesh attribute: "+ mStencilMeshValue);
            if (mStencilMeshValue != null && !mStencilMeshValue.isEmpty()) {
                StencilMeshConfigAttribute mStencilMeshAttr = new StencilMeshConfigAttribute();
                JSONObject StencilMeshObj = new JSONObject(mStencilMeshValue);
                boolean realtime = StencilMeshObj.getBoolean("realtime");
                Log.d(TAG, "[VRStencilMeshJAVA] stencilmesh_property: "+ "realtime = " + realtime);
                mStencilMeshAttr.realtime = realtime;

                // Both elements are read before the check, so a one-element array throws even when
                // its first value is -1.
                float[] center = {getJsonFloatArray(StencilMeshObj, "center", 0), getJsonFloatArray(StencilMeshObj, "center", 1)};
                // Only the first element is compared to -1. For center [-1, 0.5] the default {0,0}
                // is kept and 0.5 is dropped.
                if (center[0] != -1) {
                    Log.d(TAG, "[VRStencilMeshJAVA] stencilmesh_property: "+ "center = [" + center[0] + ", " + center[1] + "]");
                    mStencilMeshAttr.center = center;
                }
                float[] radius = {getJsonFloatArray(StencilMeshObj, "radius", 0), getJsonFloatArray(StencilMeshObj, "radius", 1)};
                if (radius[0] != -1) {
                    Log.d(TAG, "[VRStencilMeshJAVA] stencilmesh_property: "+ "radius = [" + radius[0] + ", " + radius[1] + "]");
                    mStencilMeshAttr.radius = radius;
                }

                VRPlatform.nativeSetStencilMeshAttribute(mStencilMeshAttr);
            } else {
                Log.d(TAG, "[VRStencilMeshJAVA] setStencilMeshAttribute() cannot find stencilmesh_property node.");
            }
        } catch (Exception e) {
            Log.e(TAG, "[VRStencilMeshJAVA] setStencilMeshAttribute() fail: " + e);
        }
    }

    /**
     * Sends six watchdog timings, in milliseconds, to native code. An absent or empty config
     * returns quietly, and a missing key or bad JSON is logged with nothing sent.
     */
    private void setWatchDogConfig(OemConfigService mOemConfigService) {
        try {
            String jsonStr = mOemConfigService.getConfig("watchdog_config");
            Log.e(TAG, "setWatchdogConfig(): jsonStr = " + jsonStr);
            if (jsonStr == null || jsonStr.isEmpty()) {
                Log.i(TAG, "setWatchdogConfig(): watchdog_config not found");
                return;
            }

            JSONObject json = new JSONObject(jsonStr);
            WatchDogConfig stdWatchDogConfig = new WatchDogConfig();
            // All six keys are required; the first missing one throws before the native call.
            stdWatchDogConfig.mDefaultTimeoutMs = json.getInt("default_timeout_ms");
            stdWatchDogConfig.mDefaultWarningMs = json.getInt("default_warning_ms");
            stdWatchDogConfig.mSubmitTimeoutMs = json.getInt("submit_timeout_ms");
            stdWatchDogConfig.mSubmitWarningMs = json.getInt("submit_warning_ms");
            stdWatchDogConfig.mUnityTimeoutMs = json.getInt("unity_timeout_ms");
            stdWatchDogConfig.mUnityWarningMs = json.getInt("unity_warning_ms");

            VRPlatform.nativeSetWatchDogConfig(stdWatchDogConfig);
        } catch (Exception e) {
            Log.e(TAG, "setWatchdogConfig(): " + e);
        }
    }

    /**
     * Returns null until the decorator overlay has been parsed. It can also return a partly filled
     * object, as described in the decorator overload.
     */
    public OverlayAttribute getOverlayAttribute() {
        return mOverlayAttribute;
    }

    @Override
    public void onCreate(Activity owner, Bundle savedInstanceState) {
        Log.d(TAG, "VRConfigServiceConnector onCreate");
        mOwner = owner;
        if(!mServiceConnected){
            Intent intent = new Intent().setClassName("vive.wave.vr.oem", "vive.wave.vr.oem.data.config.VRConfigService");
            // Sent with the bind Intent; it matches the version string that isCurrentVersionLE
            // parses.
            intent.putExtra("VERSION", "2.1.0");
            mServiceBound = mOwner.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
            Log.d(TAG, "VRConfigServiceConnector bind oem-service : bindService");
        }
        // Quits the looper of any earlier handler thread so a repeated onCreate does not leave an
        // idle thread behind.
        if (mHandler != null) {
            mHandler.getLooper().quitSafely();
        }
        HandlerThread handlerThread = new HandlerThread(VRConfigServiceConnector.class.getSimpleName() + " Thread");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void onDestroy() {
        // Only a bind that returned true is undone, which avoids unbinding a connection that was
        // never made.
        if(mServiceBound){
            mServiceBound = false;
            mOwner.unbindService(serviceConn);
            Log.d(TAG, "unBind service.");
        }
        // quitSafely runs messages that are already due, then stops. mHandler keeps the dead
        // handler, and posts to it after this point are not run.
        if (mHandler != null) {
            mHandler.getLooper().quitSafely();
        }
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onVRActivityPause() {
        Log.d(TAG, "onVROverlayPause");
    }

    @Override
    public void onVRActivityResume() {
        Log.d(TAG, "onVROverlayResume");
    }

    @Override
    public void onVrEnvironmentVerifyCompleted(boolean isOverlayEnable) {
        if (!setOverlayAttributeFromServer()) {
            Log.d(TAG, "onVrEnvironmentVerifyCompleted() get attribute from server failed!");
            setOverlayAttributeFromOem();
        }
        setPerformanceAttribute();
    }

    @Override
    public void onButtonEvent(int buttonId, int event) {}
    @Override
    public void onButtonEvent(int buttonId, int event, int controllerId) {}
    @Override
    public void onRayEvent(int handle, float hitX, float hitY, int event) {}
    @Override
    public void onOverlayShow(int overlayHandle) {}
    @Override
    public void onOverlayDismiss(int overlayHandle) {}
    @Override
    public void onDefaultTriggerIdChanged(int newId) {}
    @Override
    public void onInteractionModeChange(int Mode) {}
    @Override
    public void onGazeTriggerChange(int newId) {}

    @Override
    public void triggerClientReady() {
        Log.d(TAG, "triggerClientReady");
        setStencilMeshAttribute();
        setSetNeckModelOffset();
        virtualWallNeedUpdate = true;
        mHandler.post(mUpdateVirtualWall);
    }

    /**
     * Applies the chaperone images and scales, from the decorator first and then from the service.
     * It clears the pending flag only after a native call returns normally, so a failed attempt
     * can be retried by the next post from onServiceConnected.
     */
    private Runnable mUpdateVirtualWall = new Runnable() {
        @Override
        public void run() {
            if (!virtualWallNeedUpdate) {
                Log.d(TAG, "Don't need to set virtual wall property.");
                return;
            }
            boolean vitrualWallUpdated = false;
            try {
                // A missing numeric key reaches Float.valueOf as null and throws, and an
                // unparsable value throws too. Either way control goes to the service path.
                // Undecodable images only become null bitmaps and do not trigger the fallback.
                VRPlatform.nativeCustomizeChaperone(StringToBitMap(mDecorator.getConfigData("virtualWallTileImage")),
                        StringToBitMap(mDecorator.getConfigData("virtualWallCameraImage")),
                        Float.valueOf(mDecorator.getConfigData("scaledTile")),
                        Float.valueOf(mDecorator.getConfigData("scaledCamera")),
                        Float.valueOf(mDecorator.getConfigData("extendHeight")));
                vitrualWallUpdated = true;
                Log.d(TAG, "Set virtualWall property done.");
            } catch (Exception e) {
                Log.e(TAG, "Set virtualWall property error : " + e);
            }

            // Fall back to the OEM service when the decorator data could not be applied.
            if(mServiceConnected && mService != null && !vitrualWallUpdated){
                try {
                    OemConfigService mOemConfigService = OemConfigService.Factory.fromBinder(mService);
                    VRPlatform.nativeCustomizeChaperone(mOemConfigService.getVirtualWallTileImage(), mOemConfigService.getVirtualWallCameraImage(),
                            mOemConfigService.getScaledTile(),  mOemConfigService.getScaledCamera(), mOemConfigService.getExtendHeight());
                    vitrualWallUpdated = true;
                    Log.d(TAG, "Set virtualWall property done.");
                } catch (RemoteException e) {
                    Log.e(TAG, "Set virtualWall property error : " + e);
                    vitrualWallUpdated = false;
                } catch (Exception e) {
                    Log.e(TAG, "Set virtualWall property error : " + e);
                    vitrualWallUpdated = false;
                }
            }
            // If both sources failed or the service is not connected, the flag stays true for the
            // next post.
            if (vitrualWallUpdated) {
                virtualWallNeedUpdate = false;
            }
        }
    };

    /**
     * Beam settings passed to native code. Widths and length come from JSON, and the colors are
     * 0..1 channels taken from hex strings.
     */
    public class ControllerBeamAttribute {
        public float mStartWidth;
        public float mEndWidth;
        public float mLength;
        public float mStartColorR;
        public float mStartColorG;
        public float mStartColorB;
        public float mStartColorA;
        public float mEndColorR;
        public float mEndColorG;
        public float mEndColorB;
        public float mEndColorA;
    }

    /**
     * Pointer settings passed to native code. Colors use the same 0..1 channel scale as the beam.
     */
    public class ControllerPointAttribute {
        public float mPointDiameter;
        public float mPointDistance;
        public float mPointColorR;
        public float mPointColorG;
        public float mPointColorB;
        public float mPointColorA;
    }

    /**
     * Arm-model offsets and limits. Each offset triple comes from one three-element JSON array,
     * and the scalars come from single keys.
     */
    public class ControllerArmModelAttribute {
        public float mHeadToElbowOffsetX;
        public float mHeadToElbowOffsetY;
        public float mHeadToElbowOffsetZ;

        public float mElbowToWristOffsetX;
        public float mElbowToWristOffsetY;
        public float mElbowToWristOffsetZ;

        public float mWristToControllerOffsetX;
        public float mWristToControllerOffsetY;
        public float mWristToControllerOffsetZ;

        public float mElbowPitchAngleOffsetX;
        public float mElbowPitchAngleOffsetY;
        public float mElbowPitchAngleOffsetZ;

        public float mElbowPitchAngleMin;
        public float mElbowPitchAngleMax;

        public float mElbowYAxisRaiseHeight;
        public float mElbowZAxisRaiseDepth;
    }

    /**
     * The enable fields hold the raw integer from JSON, or -1 when getJsonInt had no object or
     * name. The background color has no alpha channel.
     */
    public class OverlayAttribute {
        public int mEnableGaze;
        public int mEnableLoading;
        public int mEnableBlockBG;
        public float mBlockBGColorR;
        public float mBlockBGColorG;
        public float mBlockBGColorB;
    }

    /**
     * Six millisecond values read from "watchdog_config"; every one must be present before this
     * object is sent.
     */
    public class WatchDogConfig {
        public int mDefaultTimeoutMs;
        public int mDefaultWarningMs;
        public int mSubmitTimeoutMs;
        public int mSubmitWarningMs;
        public int mUnityTimeoutMs;
        public int mUnityWarningMs;
    }

    /**
     * Defaults of center {0,0} and radius {1,1} stay in place when the JSON gives -1 as the first
     * array element.
     */
    public class StencilMeshConfigAttribute {
        public boolean realtime = false;
        public float[] center = {0,0};
        public float[] radius = {1,1};
    }

    /**
     * Defaults sent to native code when the JSON leaves a field at its "keep" value: policy 1,
     * render mask "f0" and warp mask "c0".
     */
    public class PerformanceConfigAttribute {
        public int policy = 1;
        public String render_cpu_affinity_mask = "f0";
        public String warp_cpu_affinity_mask = "c0";

        /**
         * Package-private, so only code in this package can create one.
         */
        PerformanceConfigAttribute() {}
    }
}
