// Stand-in for the Helpshift SDK's obfuscated entry class b_2: registers the support provider and
// installs with the app's keys and config, kept in memory. The install refuses a missing provider
// or an empty api key, domain or app id, as the SDK refuses bad credentials.
package com.helpshift;

import android.app.Application;
import android.util.Log;

import com.helpshift.exceptions.InstallException;

public final class b_2 {
    private static a_2 provider;
    private static Application application;
    private static String apiKey;
    private static String domain;
    private static String appId;
    private static f_2 config;

    private b_2() {
    }

    public static void a(a_2 supportProvider) {
        provider = supportProvider;
    }

    public static void a(Application app, String key, String domainName, String id, f_2 installConfig)
            throws InstallException {
        if (provider == null) {
            throw new InstallException("no support provider registered before install");
        }
        if (isEmpty(key) || isEmpty(domainName) || isEmpty(id)) {
            throw new InstallException("api key, domain and app id must not be empty");
        }
        application = app;
        apiKey = key;
        domain = domainName;
        appId = id;
        config = installConfig;
        Log.i("Helpshift", "installed for " + domainName + " app " + id);
    }

    /** Whether an install has succeeded (the support screens open only after one). */
    public static boolean isInstalled() {
        return application != null;
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static String getDomain() {
        return domain;
    }

    public static String getAppId() {
        return appId;
    }

    public static f_2 getConfig() {
        return config;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
