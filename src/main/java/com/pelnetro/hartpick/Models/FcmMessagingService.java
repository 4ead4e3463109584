/*
 * Turns each incoming push message that carries a notification payload into a system notification,
 * and ignores data-only messages. Tapping the notification opens MainActivity by default, or
 * PaymentListActivity when the message's click action names the payment-list target. Every
 * notification is posted with the same id, so a newer one replaces one that is still showing.
 */
package com.pelnetro.hartpick.Models;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.pelnetro.hartpick.MainActivity;
import com.pelnetro.hartpick.PaymentListActivity;
import com.pelnetro.hartpick.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FcmMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        // The default tap target is built before the payload check. CLEAR_TOP brings an existing
        // MainActivity forward by finishing the activities above it.
        Intent intent = new Intent(FcmMessagingService.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire only once.
        PendingIntent resultPending = PendingIntent.getActivity(FcmMessagingService.this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        // A data-only message has no notification payload, so there is nothing to show.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        String title = remoteMessage.getNotification().getTitle();
        String message = remoteMessage.getNotification().getBody();
        // Null when the sender set no click action; calling equals on the constant string below
        // covers that case.
        String click_action = remoteMessage.getNotification().getClickAction();

        // The system's default notification sound.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(FcmMessagingService.this)
                .setSmallIcon(R.mipmap.hartpick_logo)
                .setContentTitle(title)
                .setContentText(message)
                .setSound(uri)
                .setContentIntent(resultPending);


        // Replaces the content intent set on the builder. Example:
        // "com.pelnetro.hartpick.PAYMENT_LIST_TARGET" opens the payment list, while any other
        // value, or none, keeps MainActivity.
        if ("com.pelnetro.hartpick.PAYMENT_LIST_TARGET".equals(click_action)) {
            Intent result_intent = new Intent(FcmMessagingService.this, PaymentListActivity.class);
            result_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            builder.setContentIntent(PendingIntent.getActivity(FcmMessagingService.this, 0, result_intent, PendingIntent.FLAG_ONE_SHOT));
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 for every message, so a new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0, builder.build());

    }
}
