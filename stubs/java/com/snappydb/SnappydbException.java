// Stand-in for SnappyDB's checked exception: a missing key or a failed read or write of the store.
package com.snappydb;

public class SnappydbException extends Exception {
    public SnappydbException(String message) {
        super(message);
    }
}
