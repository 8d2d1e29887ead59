/*
 * Static wrappers for audio-playback capture and typed foreground-service calls.
 * verifyPlaybackCaptureApi throws UnsupportedOperationException below Android 10 (API 29), so it
 * belongs before any use of the capture builder, whose class exists only from that level.
 */
package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.projection.MediaProjection;
import android.os.Build;

public final class ApiCompat {
    private ApiCompat() {
    }

    public static void verifyPlaybackCaptureApi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            throw new UnsupportedOperationException("Playback capture needs Android 10");
        }
    }

    /**
     * Matches only the usages later added through the add methods below; each returns the same
     * builder, so the calls chain.
     */
    public static AudioPlaybackCaptureConfiguration.Builder newPlaybackCaptureBuilder(MediaProjection projection) {
        return new AudioPlaybackCaptureConfiguration.Builder(projection);
    }

    public static AudioPlaybackCaptureConfiguration.Builder addGameUsage(AudioPlaybackCaptureConfiguration.Builder builder) {
        return builder.addMatchingUsage(AudioAttributes.USAGE_GAME);
    }

    public static AudioPlaybackCaptureConfiguration.Builder addMediaUsage(AudioPlaybackCaptureConfiguration.Builder builder) {
        return builder.addMatchingUsage(AudioAttributes.USAGE_MEDIA);
    }

    public static AudioPlaybackCaptureConfiguration.Builder addUnknownUsage(AudioPlaybackCaptureConfiguration.Builder builder) {
        return builder.addMatchingUsage(AudioAttributes.USAGE_UNKNOWN);
    }

    public static void startForegroundCompat(Service service, Notification notification) {
        // Uses notification id 1 and the media-projection service type; this three-argument
        // startForeground overload exists only from API 29.
        service.startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
    }
}
