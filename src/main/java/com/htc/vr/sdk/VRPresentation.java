/*
 * Shows an optional view on a secondary Display inside a full-screen black FrameLayout. The view
 * is only attached in onCreate, so a view given to the constructor appears once the presentation
 * is created; the two-argument constructor leaves the frame empty.
 */
package com.htc.vr.sdk;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

public class VRPresentation extends Presentation {

    final static String TAG = "VRPresentation";

    private View mView = null;

    private FrameLayout mFrameLayout;

    public VRPresentation(Context outerContext, Display display, View view) {
        super(outerContext, display);
        mView = view;
        Log.v(TAG, "VRPresentation constructor");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mFrameLayout = new FrameLayout(getContext());
        mFrameLayout.setLayoutParams(lp);
        // Opaque black (alpha byte ff), so any area the view does not cover shows black.
        mFrameLayout.setBackgroundColor(0xff000000);

        // Null when the two-argument constructor was used, in which case only the black frame is
        // shown.
        if (mView != null) {
            mFrameLayout.addView(mView);
        }
        setContentView(mFrameLayout);

        Log.v(TAG, "VRPresentation onCreate");
    }

    public VRPresentation(Context outerContext, Display display) {
        super(outerContext, display);
        mView = null;
        Log.v(TAG, "VRPresentation constructor, mView=" + mView);
    }
}
