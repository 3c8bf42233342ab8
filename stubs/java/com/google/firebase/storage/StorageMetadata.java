// Replacement for Firebase Storage: a stored file's custom metadata (kept by StorageReference
// beside the file).
package com.google.firebase.storage;

import java.util.LinkedHashMap;
import java.util.Map;

public class StorageMetadata {

    final Map<String, String> custom;

    StorageMetadata(Map<String, String> custom) {
        this.custom = custom;
    }

    public static class Builder {

        private final Map<String, String> custom = new LinkedHashMap<>();

        public Builder setCustomMetadata(String key, String value) {
            custom.put(key, value);
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(new LinkedHashMap<>(custom));
        }
    }
}
