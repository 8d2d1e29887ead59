/*
 * Runs ScreenServerService.dispatchAudioLoop with the stored service and bufferSize on the thread
 * that executes it, so the audio loop occupies that thread and not the caller's.
 */
package unnamed;

import com.selnobex.app.ScreenServerService;

public final class AudioLoopTask implements Runnable {
    public final int bufferSize;
    public final int channels;
    public final ScreenServerService service;

    public AudioLoopTask(int bufferSize, int channels, ScreenServerService service) {
        this.bufferSize = bufferSize;
        this.channels = channels;
        this.service = service;
    }

    @Override
    public final void run() {
        ScreenServerService.dispatchAudioLoop(service, bufferSize);
    }
}
