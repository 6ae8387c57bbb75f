/*
 * Immutable pairing of a string key with an error listener, both fixed at construction and
 * returned as given.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.model;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.callbacks.ErrorListener;

public class KeyListenerPair {
    private final String key;
    private final ErrorListener listener;

    public KeyListenerPair(String key, ErrorListener listener) {
        this.key = key;
        this.listener = listener;
    }

    public String getKey() {
        return key;
    }

    public ErrorListener getListener() {
        return listener;
    }
}
