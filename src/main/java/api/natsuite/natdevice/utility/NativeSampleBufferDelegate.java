package api.natsuite.natdevice.utility;

import api.natsuite.natdevice.MediaDevice;

/**
 * Audio sample buffer delegate that forwards sample buffers to a native callback.
 */
final class NativeSampleBufferDelegate implements MediaDevice.SampleBufferDelegate {
    
    /**
     * Create a sample buffer delegate with a native callback.
     * @param callback Native callback to invoke when sample buffers are delivered to the delegate.
     * @param context Context to pass to the callback.
     */
    public NativeSampleBufferDelegate (long callback, long context) {
        // Both values are opaque to Java and are passed back unchanged with every sample buffer.
        this.callback = callback;
        this.context = context;
    }
    private final long callback;
    private final long context;

    @Override
    public void onSampleBuffer (float[] sampleBuffer, long timestamp) {
        // Runs on the recording thread with a fresh array for each buffer of interleaved Float32
        // samples.
        onSampleBuffer(callback, context, sampleBuffer, timestamp);
    }

    private native void onSampleBuffer (long callback, long context, float[] sampleBuffer, long timestamp);
}
