/*
 * Holds the parts of an intent as plain fields, which Jackson writes through the field visibility
 * declared on Action. The public no-argument constructor lets it be read back.
 */
package com.amazon.device.context.card.ui;

/**
 * An Android intent that the client starts, or sends as a broadcast: an action with a data URI,
 * a package to launch, or an explicit component.
 */
public class AndroidIntentAction extends Action {

    private String intentAction;

    private String dataUri;

    private String packageName;

    private String className;

    /**
     * False unless makeAndroidBroadcastAction sets it.
     */
    private boolean broadcast;

    public AndroidIntentAction() {
    }

    AndroidIntentAction(String intentAction, String dataUri, String packageName) {
        this.intentAction = intentAction;
        this.dataUri = dataUri;
        this.packageName = packageName;
    }

    void setBroadcast(boolean broadcast) {
        this.broadcast = broadcast;
    }

    /**
     * Setting a component overwrites any package given at construction.
     */
    public void setComponent(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
    }
}
