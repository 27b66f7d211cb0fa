/*
 * Declares the name of the app's custom push-message permission as a string constant.
 */
package com.prileria.tzzj;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.jhcj.whjyb.permission.JPUSH_MESSAGE";
    }
}
