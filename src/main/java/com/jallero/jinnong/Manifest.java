/*
 * Holds the app's custom push-message permission name as a compile-time string constant.
 */
package com.jallero.jinnong;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.jallero.jinnong.permission.JPUSH_MESSAGE";
    }
}
