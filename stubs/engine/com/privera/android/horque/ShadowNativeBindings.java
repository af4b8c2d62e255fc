/*
 * Tests read the shared calls list through calls(name) and messages(message), and call reset()
 * between tests to empty it and restore every answer field; each shadowed method records its call
 * before returning the field a test set beforehand.
 */
package com.privera.android.horque;

import android.app.Activity;
import android.content.res.AssetManager;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native engine: a Robolectric shadow of NativeBindings' native methods. It
 * records every call (name and arguments) in order and prints one line per call, keeps the bytes
 * given to HTTPPostData per request id, and answers the engine's queries from plain fields. It
 * originates nothing: a run or a test plays the engine's part through NativeBindings' Java entry
 * points.
 */
@Implements(NativeBindings.class)
public class ShadowNativeBindings {

    /** One call the engine received. */
    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            return name + Arrays.deepToString(args);
        }
    }

    public static final List<Call> calls = new ArrayList<>();
    public static final Map<Long, ByteArrayOutputStream> httpData = new HashMap<>();
    public static boolean devServer = false;
    public static boolean prodAdKeys = false;
    public static boolean consumable = false;
    /** What HTTPPostData answers; false asks the Java side to stop the transfer. */
    public static boolean acceptHttpData = true;

    private static void record(String name, Object... args) {
        Call call = new Call(name, args);
        synchronized (calls) {
            calls.add(call);
        }
        System.out.println("[engine] " + call);
    }

    /** The calls received so far with the given name. */
    public static List<Call> calls(String name) {
        List<Call> found = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls) {
                if (call.name.equals(name)) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    /** The native messages (SendNativeMessage) received so far with the given message name. */
    public static List<Object[]> messages(String message) {
        List<Object[]> found = new ArrayList<>();
        for (Call call : calls("SendNativeMessage")) {
            if (message.equals(call.args[0])) {
                found.add((Object[]) call.args[1]);
            }
        }
        return found;
    }

    public static void reset() {
        synchronized (calls) {
            calls.clear();
        }
        httpData.clear();
        devServer = false;
        prodAdKeys = false;
        consumable = false;
        acceptHttpData = true;
    }

    @Implementation
    protected static boolean IsDevServer() {
        record("IsDevServer");
        return devServer;
    }

    @Implementation
    protected static boolean UseProdAdKeys() {
        record("UseProdAdKeys");
        return prodAdKeys;
    }

    @Implementation
    protected static void OnPreCreate() {
        record("OnPreCreate");
    }

    @Implementation
    protected static void OnCreate(Activity activity) {
        record("OnCreate", activity);
    }

    @Implementation
    protected static void OnDestroy() {
        record("OnDestroy");
    }

    @Implementation
    protected static void OnPause() {
        record("OnPause");
    }

    @Implementation
    protected static void OnResume() {
        record("OnResume");
    }

    @Implementation
    protected static void OnRestart() {
        record("OnRestart");
    }

    @Implementation
    protected static void OnStart() {
        record("OnStart");
    }

    @Implementation
    protected static void OnStop() {
        record("OnStop");
    }

    @Implementation
    protected static void OnSurfaceChanged(Surface surface, int width, int height) {
        record("OnSurfaceChanged", surface, width, height);
    }

    @Implementation
    protected static void SendNativeMessage(String message, Object... args) {
        record("SendNativeMessage", message, args);
    }

    @Implementation
    protected static void PostNativeResult(Object result) {
        record("PostNativeResult", result);
    }

    @Implementation
    protected static void SetAssetManager(AssetManager assetManager) {
        record("SetAssetManager", assetManager);
    }

    @Implementation
    protected static boolean IsConsumable(String skuId) {
        record("IsConsumable", skuId);
        return consumable;
    }

    @Implementation
    protected static void GoogleGameServicesSignedIn(String playerId, String displayName) {
        record("GoogleGameServicesSignedIn", playerId, displayName);
    }

    @Implementation
    protected static void GoogleGameServicesSignedOut() {
        record("GoogleGameServicesSignedOut");
    }

    @Implementation
    protected static boolean HTTPPostData(long id, byte[] data, int size) {
        record("HTTPPostData", id, size);
        synchronized (httpData) {
            httpData.computeIfAbsent(id, k -> new ByteArrayOutputStream()).write(data, 0, size);
        }
        return acceptHttpData;
    }

    @Implementation
    protected static void HTTPPostComplete(long id, boolean error, int reason) {
        record("HTTPPostComplete", id, error, reason);
    }

    @Implementation
    protected static void HTTPPostResponse(long id, int statusCode, String headers, String body) {
        record("HTTPPostResponse", id, statusCode, headers, body);
    }
}
