package com.belmeno.mgpa.toolkit.constant;

public enum SceneID {
    START("0");

    private final String sceneID;

    SceneID(String sceneID) {
        this.sceneID = sceneID;
    }

    public String getSceneID() {
        return sceneID;
    }
}
