// Stand-in for the Firebase SDK's ServerValue: TIMESTAMP is resolved to the write's time in ms.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
