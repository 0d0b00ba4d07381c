package com.lordelio.keymaster;

// path for Firebase Realtime Database
class DBtree {
    static final String KEY_MANAGER = "keyManager";
    /**
     * Each PATH_ constant wraps its key in slashes, so PATH_SAFE is "/safe/" and a child key can
     * be appended directly.
     */
    static final String PATH_KEY_MANAGER = "/".concat(KEY_MANAGER).concat("/");
    static final String SAFE = "safe";
    static final String PATH_SAFE = "/".concat(SAFE).concat("/");
    static final String TABLE= "table";
    static final String PATH_TABLE = "/".concat(TABLE).concat("/");
    static final String USER = "user";
    static final String PATH_USER = "/".concat(USER).concat("/");

    // Keys for "keyManager/"
    static final String MASTER_PASSWORD = "mpw";
    static final String LOGIN_TIME = "lastLogin";
    static final String JOIN_TIME = "joinIn";
    static final String ADMISSION_KEY = "admissionKey";
    // Keys of the data entity in "safe/" and "table/"
    static final String TITLE = "title";
    static final String CONTENT = "content";
    static final String FIRST_CHAR = "firstChar";
    static final String FAV = "favStar";
    /**
     * Data.toMap writes this key with ServerValue.TIMESTAMP, not with the lastUpdated field.
     */
    static final String UPDATE_TIME = "lastUpdated";

}
