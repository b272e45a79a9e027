package com.elrelia.component.persistence;

public final class PreferenceRef {
    public String name;
    public int index;
    public boolean selected;

    /** Collects the names of the given preferences, followed by path when it is not null. */
    public static String[] collectNames(PreferenceRef[] preferences, String path) {
        if (preferences == null) {
            return new String[]{path};
        }
        // Path goes last, e.g. three preferences plus a path give four names with the path at
        // index 3.
        String[] names = new String[preferences.length + (path == null ? 0 : 1)];
        if (path != null) {
            names[preferences.length] = path;
        }
        for (int i = 0; i < preferences.length; i++) {
            names[i] = preferences[i].name;
        }
        return names;
    }

}
