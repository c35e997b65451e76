package com.htc.vr.sdk;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Volume keys in VR: they change the music stream directly, without the system volume panel that
 * the user can't see in the headset. Built in the Activity's constructor, so the AudioManager is
 * fetched in onCreate.
 */
public class VRAudioManager {
    private final Activity mOwner;
    private AudioManager mAudioManager = null;

    public VRAudioManager(Activity owner) {
        mOwner = owner;
    }

    public void onCreate(Bundle savedInstanceState) {
        mAudioManager = (AudioManager) mOwner.getSystemService(Context.AUDIO_SERVICE);
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        mAudioManager = null;
    }

    /**
     * Tells whether the event is a volume key this class handles; the volume itself changes in
     * interceptVolumeKeyevent, once per key press.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
    }

    /**
     * Raises or lowers STREAM_MUSIC by one step and returns true for a volume key; false for any
     * other key or before onCreate.
     */
    public boolean interceptVolumeKeyevent(int keyCode, KeyEvent event) {
        if (mAudioManager == null) {
            return false;
        }
        int direction;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            direction = AudioManager.ADJUST_RAISE;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            direction = AudioManager.ADJUST_LOWER;
        } else {
            return false;
        }
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, 0);
        return true;
    }
}
