package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for Firebase Remote Config: the console's values are a Java properties file (UTF-8,
 * key=value lines) that the system property firebase.remoteconfig.file names. fetch reads it, or
 * fails as when offline if the property is unset or the file can't be read. activate makes the
 * last good fetch the active values, which stay for the life of the process. getString gives the
 * active value of a key, else its default, else "".
 */
public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private final Map<String, Object> defaults = new HashMap<>();
    private Properties fetched = new Properties();
    private Properties activated = fetched;

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        defaults.clear();
        defaults.putAll(defaultsMap);
        return Tasks.forResult(null);
    }

    /**
     * The file is read on every call, however recent the last fetch.
     */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return fetch();
    }

    public Task<Void> fetch() {
        String file = System.getProperty("firebase.remoteconfig.file");
        if (file == null) {
            return Tasks.forException(new IOException("Offline: firebase.remoteconfig.file is not set"));
        }
        Properties values = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            values.load(in);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        fetched = values;
        return Tasks.forResult(null);
    }

    /**
     * Answers whether the values changed, i.e. a fetch came after the last activate.
     */
    public Task<Boolean> activate() {
        boolean changed = activated != fetched;
        activated = fetched;
        return Tasks.forResult(changed);
    }

    public String getString(String key) {
        if (activated.containsKey(key)) {
            return activated.getProperty(key);
        }
        return defaults.containsKey(key) ? String.valueOf(defaults.get(key)) : "";
    }
}
