/*
 * ImageReader callback that forwards each image-available event, with its reader, to a
 * ScreenServerService dispatcher chosen by action. Action 0 goes to dispatchStartImage and any
 * other value to dispatchRecreateImage.
 */
package unnamed;

import android.media.ImageReader;

import com.selnobex.app.ScreenServerService;

public final class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
    public final ScreenServerService service;
    public final int action;

    public ImageAvailableListener(ScreenServerService service, int action) {
        this.service = service;
        this.action = action;
    }

    @Override
    public final void onImageAvailable(ImageReader reader) {
        if (action == 0) {
            ScreenServerService.dispatchStartImage(service, reader);
        } else {
            ScreenServerService.dispatchRecreateImage(service, reader);
        }
    }
}
