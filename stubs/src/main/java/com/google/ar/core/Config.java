// Stand-in for ARCore's session configuration (com.google.ar.core.Config).
package com.google.ar.core;

public class Config {
    public enum UpdateMode {
        BLOCKING, LATEST_CAMERA_IMAGE
    }

    private UpdateMode updateMode = UpdateMode.BLOCKING;

    /**
     * This stub ignores the session argument, whereas ARCore's Config builds its default
     * configuration for that session.
     */
    public Config(Session session) {
    }

    public void setUpdateMode(UpdateMode updateMode) {
        this.updateMode = updateMode;
    }

    public UpdateMode getUpdateMode() {
        return updateMode;
    }
}
