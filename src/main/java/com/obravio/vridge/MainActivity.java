package com.obravio.vridge;

import android.os.Bundle;
import android.view.KeyEvent;

import com.obravio.vridge.util.Log2;
import com.obravio.vridge.util.PermissionListener;

import org.elreren.GVRActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

/**
 * The launcher: builds the scene and the streaming session and hands the activity's lifecycle,
 * keys and permission results on to them. The session starts once the scene is set up.
 */
public class MainActivity extends GVRActivity {
    private VRidgeScene scene;
    private VridgeSession session;
    private final List<PermissionListener> permissionListeners = new CopyOnWriteArrayList<PermissionListener>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scene = new VRidgeScene();
        setMain(scene, null);
        // The session attaches itself to the scene as its frame listener.
        session = new VridgeSession(scene, this);
    }

    public VridgeSession getSession() {
        return session;
    }

    @Override
    protected void onResume() {
        super.onResume();
        session.onResume();
    }

    @Override
    protected void onPause() {
        session.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        scene.stop();
        session.shutdown();
        super.onDestroy();
    }

    /**
     * The headset's center key recenters; the camera key shows or hides the camera preview.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            session.recenter();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            session.toggleCameraPreview();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void addPermissionListener(PermissionListener listener) {
        permissionListeners.add(listener);
    }

    /**
     * Listeners are told only the permissions that were granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> granted = new ArrayList<String>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PERMISSION_GRANTED)
                granted.add(permissions[i]);
        }
        for (PermissionListener listener : permissionListeners)
            listener.onPermissionsResult(granted.toArray(new String[0]));
    }

    /**
     * The session has already stopped tracking and disconnected; the other streaming mode is not
     * part of this app, so this activity hands over by finishing.
     */
    public void switchToMoonlight() {
        Log2.info("Switching to Moonlight.");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
