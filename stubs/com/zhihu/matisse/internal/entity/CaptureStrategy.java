// Stand-in for zhihu Matisse's com.zhihu.matisse.internal.entity.CaptureStrategy (the library is not served): where
// Matisse's camera entry stores a shot; the system picker has no camera entry, so nothing reads it.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    /**
     * Keeps neither argument, unlike Matisse's, which stores both.
     */
    public CaptureStrategy(boolean isPublic, String authority) {
    }
}
