/*
 * Builds a scene object holding a grid floor and a fixed number of dots that share one texture,
 * and advances those dots each step. Disabling removes and discards the dots, and enabling again
 * rebuilds them, so update only touches the dots currently in the list.
 */
package com.obravio.vridge;

import com.obravio.vridgefocus.R;

import java.util.ArrayList;
import java.util.List;

import org.elreren.GVRAndroidResource;
import org.elreren.GVRContext;
import org.elreren.GVRSceneObject;
import org.elreren.GVRTexture;

public class DotField extends GVRSceneObject {
    private int dotCount = 20;
    private GVRContext context;
    private GVRTexture dotTexture;
    private List<Dot> dots;

    public DotField(GVRContext context) {
        super(context);
        this.context = context;
        new GridFloor(this.context, this);
        dotTexture = this.context.getAssetLoader().loadTexture(new GVRAndroidResource(this.context, R.drawable.dot));
        dots = new ArrayList<Dot>();
        createDots();
    }

    private void createDots() {
        // Runs dotCount times (0 through 19 with the default of 20), parenting each new dot to
        // this field and keeping it in the list.
        for (int i = 0; i <= dotCount - 1; i++) {
            Dot dot = new Dot(this.context, dotTexture, this);
            dots.add(dot);
        }
    }

    @Override
    public void setEnable(boolean enabled) {
        super.setEnable(enabled);
        if (!enabled) {
            for (Dot dot : dots) {
                dot.remove();
            }

            dots.clear();
        } else {
            // After a disable the list is empty, so 0 != 20 triggers a rebuild; enabling while the
            // dots still exist leaves them as they are.
            if (dots.size() != dotCount){
                createDots();
            }
        }
    }

    public void update(long deltaTime) {

        for (int i = 0; i < dots.size(); i++) {
            Dot dot = dots.get(i);
            dot.update(deltaTime);
        }
    }

}
