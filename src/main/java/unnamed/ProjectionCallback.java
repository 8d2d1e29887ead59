/*
 * MediaProjection callback that stops the owning ScreenServerService when the projection stops,
 * for example when screen capture is revoked from the system UI.
 */
package unnamed;

import android.media.projection.MediaProjection;

import com.selnobex.app.ScreenServerService;

public final class ProjectionCallback extends MediaProjection.Callback {
    public final ScreenServerService service;

    public ProjectionCallback(ScreenServerService service) {
        this.service = service;
    }

    @Override
    public final void onStop() {
        service.stopSelf();
    }
}
