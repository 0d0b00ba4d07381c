package com.lordelio.keymaster;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

// Entry of content for user data

@IgnoreExtraProperties
class DataContent implements Serializable {

    String content;

    // Every DataSnapshot entity must have a constructor with no arguments
    DataContent() {}

    DataContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    // Create a map of the content to save and update
    Map<String, Object> toMap() {
        // Only the content key is put, so the map always holds a single entry under
        // DBtree.CONTENT.
        Map<String, Object> toMap = Collections.synchronizedMap(new HashMap<String, Object>(3));
        toMap.put(DBtree.CONTENT, content);
        return toMap;
    }

}
