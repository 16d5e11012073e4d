package api.natsuite.natdevice.utility;

import api.natsuite.natdevice.MediaDevice;

import java.nio.ByteBuffer;

/**
 * Video frame delegate that forwards frames to a native callback.
 */
final class NativeFrameDelegate implements MediaDevice.FrameDelegate {
    
    /**
     * Create a frame delegate with a native callback.
     * @param callback Native callback to invoke when a frame is delivered to the delegate.
     * @param context Context to pass to the callback.
     */
    public NativeFrameDelegate (long callback, long context) {
        // Both values are opaque to Java and are handed back unchanged to the native side on every
        // frame.
        this.callback = callback;
        this.context = context;
    }
    private final long callback;
    private final long context;

    @Override
    public void onFrame (final ByteBuffer frameBuffer, final int width, final int height, final long timestamp) {
        // frameBuffer is the renderer's shared direct buffer and holds this frame only for the
        // duration of the call.
        onFrame(callback, context, frameBuffer, width, height, timestamp);
    }

    private native void onFrame (long callback, long context, ByteBuffer frameBuffer, int width, int height, long timestamp);
}
