// Replacement for Firebase Realtime Database: the value a transaction reads and replaces.
package com.google.firebase.database;

public class MutableData {

    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    /** The value converted to the given type (Integer/int, Long/long, Double, Boolean, String); null when absent. */
    public <T> T getValue(Class<T> valueType) {
        return LocalTree.convert(value, valueType);
    }

    /** A number, string, boolean, map of these, or null to remove the value. */
    public void setValue(Object value) {
        this.value = LocalTree.normalize(value);
    }
}
