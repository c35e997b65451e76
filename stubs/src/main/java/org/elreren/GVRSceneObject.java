// Stand-in for the 3D engine fork's scene object (org.elreren.GVRSceneObject): a node of the scene graph with children,
// an enable flag, a transform and render data; nothing is drawn.
package org.elreren;

import java.util.ArrayList;
import java.util.List;

public class GVRSceneObject {
    private final GVRContext gvrContext;
    private final GVRTransform transform = new GVRTransform();
    private final GVRRenderData renderData;
    private final List<GVRSceneObject> children = new ArrayList<GVRSceneObject>();
    private GVRSceneObject parent;
    private boolean enabled = true;

    public GVRSceneObject(GVRContext gvrContext) {
        this(gvrContext, null, null, GVRMaterial.GVRShaderType.Texture.ID);
    }

    /** A quad of the given size, centred on the object. */
    public GVRSceneObject(GVRContext gvrContext, float width, float height, GVRTexture texture) {
        this(gvrContext, gvrContext.createQuad(width, height), texture, GVRMaterial.GVRShaderType.Texture.ID);
    }

    /** A quad reaching left, right, top and bottom from the object's centre. */
    public GVRSceneObject(GVRContext gvrContext, float left, float right, float top, float bottom, GVRTexture texture,
            int shaderId) {
        this(gvrContext, gvrContext.createQuad(left + right, top + bottom), texture, shaderId);
    }

    private GVRSceneObject(GVRContext gvrContext, GVRMesh mesh, GVRTexture texture, int shaderId) {
        this.gvrContext = gvrContext;
        renderData = new GVRRenderData(new GVRMaterial(gvrContext, shaderId, texture));
        renderData.setMesh(mesh);
    }

    public GVRContext getGVRContext() {
        return gvrContext;
    }

    public GVRTransform getTransform() {
        return transform;
    }

    public GVRRenderData getRenderData() {
        return renderData;
    }

    public void setEnable(boolean enable) {
        enabled = enable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public synchronized void addChildObject(GVRSceneObject child) {
        if (child.parent != null) {
            child.parent.removeChildObject(child);
        }
        child.parent = this;
        children.add(child);
    }

    public synchronized void removeChildObject(GVRSceneObject child) {
        if (children.remove(child)) {
            child.parent = null;
        }
    }

    public GVRSceneObject getParent() {
        return parent;
    }

    public synchronized List<GVRSceneObject> getChildren() {
        return new ArrayList<GVRSceneObject>(children);
    }
}
