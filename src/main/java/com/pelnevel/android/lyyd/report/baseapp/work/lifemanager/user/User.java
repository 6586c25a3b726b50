/*
 * An immutable holder of the signed-in user's four fields, which UserSession stores and reads back
 * as JSON through Gson.
 */
package com.pelnevel.android.lyyd.report.baseapp.work.lifemanager.user;

/**
 * The signed-in user.
 */
public class User {
    private String userId;
    private String userType;
    /**
     * Gson uses the field name as the JSON key, so renaming session_key would make users saved
     * earlier read back with a null key.
     */
    private String session_key;
    private String schoolId;

    public User(String userId, String userType, String sessionKey, String schoolId) {
        this.userId = userId;
        this.userType = userType;
        this.session_key = sessionKey;
        this.schoolId = schoolId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserType() {
        return userType;
    }

    public String getSession_key() {
        return session_key;
    }

    public String getSchoolId() {
        return schoolId;
    }
}
