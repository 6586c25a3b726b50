/*
 * Keeps the signed-in user as Gson JSON, along with an install code, in one private preferences
 * file reached through the static Application. Every call reads the preferences again, so a
 * setUser is seen by the next getUser or getSessionKey. BaseApplication.onCreate must have run
 * before any method here is called.
 */
package com.pelnevel.android.lyyd.report.baseapp.work.lifemanager.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.pelnevel.android.lyyd.report.baseapp.work.lifemanager.BaseApplication;

import java.util.UUID;

/**
 * The signed-in user, kept in the app's SharedPreferences. Sign-in itself is an outside service
 * that is not part of this app: it hands its user to setUser.
 */
public class UserSession {
    private static final String KEY_USER = "user";
    private static final String KEY_UNIQUE_CODE = "unique_code";

    public static void setUser(User user) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a getUser straight after this call sees the new user.
        preferences().edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    /** The signed-in user; one with empty fields when nobody is signed in. */
    public static User getUser() {
        // When nothing is stored, Gson's fromJson of a null string returns null, and the fallback
        // user with empty fields is built instead.
        User user = new Gson().fromJson(preferences().getString(KEY_USER, null), User.class);
        return user == null ? new User("", "", "", "") : user;
    }

    /**
     * The signed-in user's session key, or "" when nobody is signed in. toLogin would send the
     * user to the outside sign-in service, which this app does not hold.
     */
    public static String getSessionKey(Context context, boolean toLogin) {
        String sessionKey = getUser().getSession_key();
        // A stored user whose JSON had no session_key yields null here, which is turned into an
        // empty string.
        return sessionKey == null ? "" : sessionKey;
    }

    /** A code for this installation, made once and kept. */
    public static String getUniqueCode() {
        String code = preferences().getString(KEY_UNIQUE_CODE, null);
        if (code == null) {
            // The code is generated and saved only on the first call, so later calls return the
            // same code until the app's data is cleared.
            code = UUID.randomUUID().toString();
            preferences().edit().putString(KEY_UNIQUE_CODE, code).apply();
        }
        return code;
    }

    private static SharedPreferences preferences() {
        return BaseApplication.application.getSharedPreferences("user_session", Context.MODE_PRIVATE);
    }
}
