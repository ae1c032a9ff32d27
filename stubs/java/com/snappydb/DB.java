// Stand-in for SnappyDB's key store (native LevelDB): string values in a Properties file of the app's
// data folder, read on open and written on each put, so they last across opens and launches.
package com.snappydb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class DB {
    private final File file;
    private final Properties values = new Properties();

    DB(File file) throws SnappydbException {
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                throw new SnappydbException(e.toString());
            }
        }
    }

    public boolean exists(String key) throws SnappydbException {
        return values.containsKey(key);
    }

    public void put(String key, String value) throws SnappydbException {
        if (value == null) {
            throw new SnappydbException("Null value for key: " + key);
        }
        values.setProperty(key, value);
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
        } catch (IOException e) {
            throw new SnappydbException(e.toString());
        }
    }

    public void put(String key, boolean value) throws SnappydbException {
        put(key, String.valueOf(value));
    }

    public void putInt(String key, int value) throws SnappydbException {
        put(key, String.valueOf(value));
    }

    public String get(String key) throws SnappydbException {
        String value = values.getProperty(key);
        if (value == null) {
            throw new SnappydbException("Key not found: " + key);
        }
        return value;
    }

    public int getInt(String key) throws SnappydbException {
        try {
            return Integer.parseInt(get(key));
        } catch (NumberFormatException e) {
            throw new SnappydbException(e.toString());
        }
    }

    /**
     * Empty in this stub: every put has already written the file, and the store stays usable after
     * close. In SnappyDB, close shuts the native database.
     */
    public void close() throws SnappydbException {
    }
}
