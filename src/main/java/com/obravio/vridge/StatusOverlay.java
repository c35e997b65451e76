/*
 * Builds a camera-attached overlay of logo, spinner, check icon, headline and subtitle, and
 * switches which of them show according to a connection state. Every element is placed distance
 * units in front of the camera rig, with rendering order 4000 and depth testing off, so it is
 * drawn over the scene regardless of depth. setState sets texts and visibility; showPopup switches
 * to the popup layout and schedules a return to the previous state, which happens only if no
 * explicit state change arrived in the meantime. update must be called with the elapsed
 * milliseconds to turn the spinner.
 */
package com.obravio.vridge;

import android.graphics.Color;
import android.view.Gravity;

import com.obravio.vridge.state.ConnectionState;
import com.obravio.vridgefocus.R;

import org.elreren.GVRAndroidResource;
import org.elreren.GVRContext;
import org.elreren.GVRSceneObject;
import org.elreren.GVRTexture;
import org.elreren.periodic.GVRPeriodicEngine;
import org.elreren.scene_objects.GVRTextViewSceneObject;

public class StatusOverlay {
    private GVRSceneObject root;
    private GVRSceneObject spinner;
    private GVRSceneObject logo;
    private GVRSceneObject okIcon;
    private GVRTextViewSceneObject headline;
    private GVRTextViewSceneObject subtitle;
    private GVRContext context;
    private ConnectionState state;
    private float distance = 3f; //Distance of the overlay from the camera
    float spinSpeed = 450; //Degrees per second
    /**
     * Set by showPopup right after its switch to POPUP; every setState call clears it, which
     * cancels a pending restore.
     */
    private boolean popupActive = false;
    private int stateChanges = 0; //Explicit (non-popup) state changes so far

    public StatusOverlay(GVRContext context) {
        this.context = context;
        buildScene();
        // Starting in NOT_CONNECTED also counts as the first explicit state change, so
        // stateChanges is 1 after construction.
        setState(ConnectionState.NOT_CONNECTED);
    }

    public void setSubtitle(String newText) {
        subtitle.setText(newText);
    }

    private void buildScene() {
        root = new GVRSceneObject(context);
        root.getTransform().setPosition(0, 0, 0);
        GVRTexture logoTexture = context.getAssetLoader()
                .loadTexture(new GVRAndroidResource(context, R.drawable.vridge_logo));
        logo = new GVRSceneObject(context, 0.5f, 0.5f, logoTexture);
        // All quads are centred on x = 0; along y the logo (0.8) sits above the headline (0.3),
        // the spinner and check icon (0) and the subtitle (-0.54).
        logo.getTransform().setPosition(0, 0.8f, -distance);
        logo.getRenderData().setRenderingOrder(4000);
        logo.getRenderData().setDepthTest(false);
        root.addChildObject(logo);

        GVRTexture spinnerTexture = context.getAssetLoader()
                .loadTexture(new GVRAndroidResource(context, R.drawable.spinner));
        spinner = new GVRSceneObject(context, 0.4f, 0.4f, spinnerTexture);
        spinner.getTransform().setPosition(0f, 0, -distance);
        spinner.getRenderData().setRenderingOrder(4000);
        spinner.getRenderData().setDepthTest(false);
        root.addChildObject(spinner);


        GVRTexture checkTexture = context.getAssetLoader()
                .loadTexture(new GVRAndroidResource(context, R.drawable.ok));
        okIcon = new GVRSceneObject(context, 0.4f, 0.4f, checkTexture);
        // The check icon shares the spinner's position; setState enables at most one of the two in
        // each state.
        okIcon.getTransform().setPosition(0f, 0, -distance);
        okIcon.getRenderData().setRenderingOrder(4000);
        okIcon.getRenderData().setDepthTest(false);
        root.addChildObject(okIcon);

        headline = new GVRTextViewSceneObject(context, 2, 0.17f, "");
        headline.getTransform().setPosition(0, 0.3f, -distance);
        headline.setTextColor(Color.WHITE);
        headline.setTextSize(4.2f);
        headline.setGravity(Gravity.CENTER_HORIZONTAL);
        headline.getRenderData().setRenderingOrder(4000);
        headline.getRenderData().setDepthTest(false);
        root.addChildObject(headline);

        subtitle = new GVRTextViewSceneObject(context, 2, 0.6f, "");
        subtitle.getTransform().setPosition(0, -0.54f, -distance);
        subtitle.setTextColor(Color.WHITE);
        subtitle.setTextSize(3.7f);
        subtitle.setGravity(Gravity.CENTER_HORIZONTAL);
        subtitle.getRenderData().setRenderingOrder(4000);
        subtitle.getRenderData().setDepthTest(false);
        root.addChildObject(subtitle);
        // Attaching the root to the main camera rig makes every child move with the head instead
        // of staying fixed in the world.
        context.getMainScene().getMainCameraRig().addChildObject(root);
    }

    public ConnectionState getState() {
        return state;
    }

    public synchronized void setState(ConnectionState state) {
        // Any call clears popupActive, but only non-POPUP states increment stateChanges, so a
        // popup's own switch does not invalidate its restore timer.
        popupActive = false;
        if (state != ConnectionState.POPUP)
            stateChanges++;
        this.state = state;
        switch (state) {
            case NOT_CONNECTED:
                setHeadline(VRidgeApplication.getInstance().getResources().getString(R.string.connection_headline));
                setSubtitle(VRidgeApplication.getInstance().getResources().getString(R.string.connection_text, "VRSTREAM.EXAMPLE"));
                spinner.setEnable(true);
                okIcon.setEnable(false);
                headline.setEnable(true);
                subtitle.setEnable(true);
                logo.setEnable(true);
                setBackdropVisible(false);
                break;

            case CONNECTED:
                setHeadline(VRidgeApplication.getInstance().getResources().getString(R.string.connected_headline));
                setSubtitle(VRidgeApplication.getInstance().getResources().getString(R.string.connected_text));
                spinner.setEnable(false);
                okIcon.setEnable(true);
                headline.setEnable(true);
                subtitle.setEnable(true);
                logo.setEnable(true);
                setBackdropVisible(false);
                break;

            // Keeps the subtitle text as it was; showPopup writes the message right after this
            // case runs.
            case POPUP:
                spinner.setEnable(false);
                okIcon.setEnable(false);
                headline.setEnable(false);
                subtitle.setEnable(true);
                logo.setEnable(false);
                setBackdropVisible(true);
                break;

            // Hides every element but does not call setBackdropVisible, so the text backgrounds
            // keep their previous setting.
            case BACKGROUND:
                spinner.setEnable(false);
                okIcon.setEnable(false);
                headline.setEnable(false);
                subtitle.setEnable(false);
                logo.setEnable(false);
                break;
        }
    }

    public void setHeadline(String newText) {
        headline.setText(newText);
    }

    public void setBackdropVisible(boolean visible) {
        if (visible) {
            // Black at alpha 100 out of 255, roughly 39% opaque, behind both text fields.
            headline.setBackgroundColor(Color.argb(100, 0, 0, 0));
            subtitle.setBackgroundColor(Color.argb(100, 0, 0, 0));
        } else {
            headline.setBackgroundColor(Color.TRANSPARENT);
            subtitle.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void showPopup(String message, float seconds) {
        // Snapshots the state and change count before setState overwrites them; the timer compares
        // against these values later.
        final ConnectionState previous = state;
        final int changes = stateChanges;
        setState(ConnectionState.POPUP);
        // Must come after setState, which clears the flag.
        popupActive = true;

        setSubtitle(message);

        // A popup over a popup schedules no timer of its own: the first popup's timer still sees
        // the same change count, so it restores the state from before the first popup and ends the
        // second popup too.
        if (previous == ConnectionState.POPUP) {
            //Do nothing.
        } else {
            GVRPeriodicEngine.getInstance(context).runAfter(new Runnable() {
                @Override
                public void run() {
                    // Skips the restore if any state change happened after the popup opened, even
                    // when a later popup is showing.
                    if (popupActive && stateChanges == changes) {
                        setState(previous);
                    }
                }
            }, seconds);
        }
    }

    public void update(long deltaTime) {
        // Turns the spinner about the z axis; at 450 degrees per second a 16 ms step rotates it
        // 450 × 0.016 = 7.2 degrees.
        spinner.getTransform().rotateByAxis(spinSpeed * (deltaTime / 1000f), 0, 0, 1);
    }

}
