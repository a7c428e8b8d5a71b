/*
 * Builds and posts status-bar notifications through the system NotificationManager. Both methods
 * post under the same fixed ID, so each new notification replaces the one on screen instead of
 * adding another. They share a per-instance counter that goes up on every call and is shown as the
 * notification number. One method shows plain text; the other adds an expandable big-text view of
 * the same content.
 */
package de.velsalor.wifimanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

public class WifiNotification {

    /**
     * Fixed ID passed to every notify call, so at most one notification from an instance is
     * visible at a time.
     */
    private int notificationID  = 100;
    /**
     * Counts calls across both methods for this instance only; it is not stored anywhere and
     * starts at zero again with a new instance.
     */
    private int numMessages     = 0;

    private NotificationManager mNotificationManager;

    /**
     * Benachrichtigung wird erzeugt und angezeigt
     */
    public void displayNotification(Context c, String title, String content) {

        // Standard Benachrichtigung
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(c);

        mBuilder.setContentTitle(title);
        mBuilder.setContentText(content); // Nachricht über Zeilenumbruch \n
        mBuilder.setSmallIcon(R.mipmap.ic_stat_notify_wifi);
        // Pre-increment, so the first notification shows 1 and the third call shows 3.
        mBuilder.setNumber(++numMessages);
        mBuilder.setPriority(Notification.PRIORITY_MAX);

        // The manager is fetched from the given context on every call, so the field only holds the
        // one from the last call.
        mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

        // Jede Benachrichtigung muss eine eindeutige ID haben
        mNotificationManager.notify(notificationID,mBuilder.build());

    }

    /**
     * Benachrichtigung wird erzeugt und angezeigt
     */
    public void displayBigNotification(Context c, String title, String content) {

        // Standard Benachrichtigung
        NotificationCompat.Builder
            mBuilder = new NotificationCompat.Builder(c);
            // The big-text style shows the full content when the notification is expanded, while
            // the content text below is what the collapsed view shows.
            mBuilder.setStyle(new NotificationCompat.BigTextStyle()
            .bigText(content)
            .setBigContentTitle(title));
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(content); // Nachricht über Zeilenumbruch \n
            mBuilder.setPriority(Notification.PRIORITY_MAX);
            mBuilder.setSmallIcon(R.mipmap.ic_stat_notify_wifi);
            mBuilder.setNumber(++numMessages);

            mNotificationManager =
            (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

        // Jede Benachrichtigung muss eine eindeutige ID haben
        mNotificationManager.notify(notificationID, mBuilder.build());

    }
}
