/*
 * Small notification builder. The public notification template carries the icon, time and flags,
 * the title, text and color sit in separate fields, and build copies all of them into a
 * Notification.Builder. That builder's channel-id constructor requires API 26.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;

public final class NotificationBuilder {
    private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    public final Context context;
    public final String channelId;
    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public int color;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        notification.when = System.currentTimeMillis();
    }

    public static CharSequence limitCharSequenceLength(CharSequence cs) {
        // Null and text up to 5120 characters are returned unchanged; longer text is cut to its
        // first 5120 characters.
        if (cs == null || cs.length() <= MAX_CHARSEQUENCE_LENGTH) {
            return cs;
        }
        return cs.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
    }

    public final Notification build() {
        Notification.Builder builder = new Notification.Builder(context, channelId)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setSmallIcon(notification.icon)
            .setColor(color)
            .setWhen(notification.when)
            .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Notification built = builder.build();
        // The template's flags are ORed back after build, so flags other than ongoing also survive
        // on the result.
        built.flags |= notification.flags;
        return built;
    }
}
