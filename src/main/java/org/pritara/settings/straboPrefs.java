/*
 * Static helpers that read and write typed values in one java.util.prefs node under the current
 * user's root. Each method looks the node up again, and each getter returns a fixed default (empty
 * string, false, 0, 0.0) when a key is missing or its stored text cannot be read as that type.
 */
package org.pritara.settings;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class straboPrefs {

    public static final String APP_PREFERENCES_NODE_VALUE = "org/pritara/strabomicro/applicationPreferences";

    public static String getString(String valName) {
        Preferences myPrefs = Preferences.userRoot().node(APP_PREFERENCES_NODE_VALUE);
        // Callers that compare the result, such as the update dialog's check for "on", get the
        // empty default rather than null when the key was never set.
        String returnString = myPrefs.get(valName, "");

        return returnString;
    }

    public static void setString(String valName, String setVal) {
        Preferences myPrefs = Preferences.userRoot().node(APP_PREFERENCES_NODE_VALUE);
        myPrefs.put(valName, setVal);
    }

    public static void setBoolean(String valName, Boolean setVal) {
        Preferences myPrefs = Preferences.userRoot().node(APP_PREFERENCES_NODE_VALUE);
        // putBoolean takes a primitive, so a null setVal throws NullPointerException on unboxing;
        // setDouble behaves the same way.
        myPrefs.putBoolean(valName, setVal);
    }

    public static Boolean getBoolean(String valName) {
        Preferences myPrefs = Preferences.userRoot().node(APP_PREFERENCES_NODE_VALUE);

        return myPrefs.getBoolean(valName, false);
    }

    public static void setInt(String valName, int setVal) {
        Preferences myPrefs = Preferences.userRoot().node(APP_PREFERENCES_NODE_VALUE);
        myPrefs.putInt(valName, setVal);
    }

    public static int getInt(String valName) {
        Preferences myPrefs = Preferences.userRoot().node(APP_PREFERENCES_NODE_VALUE);
        return myPrefs.getInt(valName, 0);
    }

    public static void setDouble(String valName, Double setVal) {
        Preferences myPrefs = Preferences.userRoot().node(APP_PREFERENCES_NODE_VALUE);
        myPrefs.putDouble(valName, setVal);
    }

    public static Double getDouble(String valName) {
        Preferences myPrefs = Preferences.userRoot().node(APP_PREFERENCES_NODE_VALUE);

        return myPrefs.getDouble(valName, 0.0);
    }

    public static void removePref(String prefName) {
        Preferences myPrefs = Preferences.userRoot().node(APP_PREFERENCES_NODE_VALUE);
        myPrefs.remove(prefName);
    }

    public static void dumpPrefs() throws BackingStoreException {
        Preferences myPrefs = Preferences.userRoot().node(APP_PREFERENCES_NODE_VALUE);
        for (String keyName : myPrefs.keys()) {
            // The typed puts store each value's text form, so reading every key as a string also
            // prints ints, doubles and booleans.
            String thisVal = myPrefs.get(keyName, "");
            System.out.println(keyName + " = " + thisVal);
        }
    }

    public static void clearPrefs() throws BackingStoreException {
        Preferences myPrefs = Preferences.userRoot().node(APP_PREFERENCES_NODE_VALUE);
        // clear removes only the key-value pairs of this node; any child nodes are left in place.
        myPrefs.clear();
    }


}
