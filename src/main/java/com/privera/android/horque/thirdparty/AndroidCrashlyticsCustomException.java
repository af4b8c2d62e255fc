/*
 * Wraps a tag and message as a Throwable whose message reads '[tag] message', e.g. '[Net]
 * timeout'.
 */
package com.privera.android.horque.thirdparty;

public class AndroidCrashlyticsCustomException extends Throwable {
    //---------------------------------------------------------------------------------------
    public AndroidCrashlyticsCustomException(String tag, String message) {
        super(String.format("[%s] %s", tag, message), null, true, true);
    }
}
