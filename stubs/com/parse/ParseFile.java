package com.parse;

import java.util.UUID;

/** Stand-in for the Parse SDK file: bytes kept in memory; saving gives it a unique name. */
public class ParseFile {
    private String name;
    private final byte[] data;
    private boolean saved;

    public ParseFile(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    void save() {
        if (!saved) {
            name = UUID.randomUUID().toString().replace("-", "") + "_" + name;
            saved = true;
        }
    }

    public void getDataInBackground(GetDataCallback callback) {
        Parse.post(() -> callback.done(data, null));
    }
}
