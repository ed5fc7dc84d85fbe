// Stand-in for Google User Messaging Platform (com.google.android.ump, not served to this build): plain, no consent form; ads may not be requested.
package com.google.android.ump;

public class ConsentDebugSettings {
    private ConsentDebugSettings() {
    }

    public static class Builder {
        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
