// Stand-in for the 3D engine fork's text quad (org.elreren.scene_objects.GVRTextViewSceneObject): keeps the text and
// its look, logs each text change so a run can be read; nothing is drawn.
package org.elreren.scene_objects;

import org.elreren.GVRContext;
import org.elreren.GVRSceneObject;
import org.elreren.utility.Log;

/**
 * Keeps the text and its look only in plain fields, so getters return what was last set; setText
 * logs only when the string form differs, and null reads as "null".
 */
public class GVRTextViewSceneObject extends GVRSceneObject {
    private CharSequence text;
    private int textColor;
    private float textSize;
    private int gravity;
    private int backgroundColor;

    public GVRTextViewSceneObject(GVRContext gvrContext, float width, float height, String text) {
        super(gvrContext, width, height, null);
        this.text = text;
    }

    public void setText(CharSequence newText) {
        if (!String.valueOf(newText).equals(String.valueOf(text))) {
            Log.d("GVRTextView", "text: " + newText);
        }
        text = newText;
    }

    public String getTextString() {
        return String.valueOf(text);
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
