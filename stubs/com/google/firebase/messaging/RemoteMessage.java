// Stand-in for the Firebase SDK's RemoteMessage: a push message read from the delivering intent's
// extras ("gcm.notification.*" keys).
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The notification payload, or null for a data-only message. */
    public Notification getNotification() {
        Notification n = new Notification(bundle.getString("gcm.notification.title"),
                bundle.getString("gcm.notification.body"), bundle.getString("gcm.notification.click_action"));
        return n.title != null || n.body != null || n.clickAction != null ? n : null;
    }

    public static class Notification {
        private final String title, body, clickAction;

        Notification(String title, String body, String clickAction) {
            this.title = title;
            this.body = body;
            this.clickAction = clickAction;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getClickAction() {
            return clickAction;
        }
    }
}
