package api.natsuite.natdevice;

import java.nio.ByteBuffer;

/**
 * NatDevice media device.
 */
public interface MediaDevice {
    
    /**
     * Whether the device is currently capturing media.
     */
    public boolean running ();
    
    /**
     * Product identifier.
     */
    public String uniqueID ();
    
    /**
     * Stop running the device.
     */
    public void stopRunning ();
    
    /**
     * Audio sample buffer delegate.
     * NatDevice audio devices deliver sample buffers to this delegate object.
     */
    public interface SampleBufferDelegate {
        
        /**
         * An audio sample buffer has been captured by the device.
         * Note that only Float32 sample buffers are supported.
         * @param sampleBuffer Sample buffer.
         * @param timestamp Sample buffer timestamp, in nanoseconds.
         */
        public void onSampleBuffer (float[] sampleBuffer, long timestamp);
    }
    
    /**
     * Video frame delegate.
     * NatDevice video devices deliver frame buffers to this delegate object.
     */
    public interface FrameDelegate {
        
        /**
         * A frame has been captured by the device.
         * @param frameBuffer Frame pixel buffer.
         * @param width Frame width.
         * @param height Frame height.
         * @param timestamp Frame timestamp, in nanoseconds.
         */
        public void onFrame (final ByteBuffer frameBuffer, final int width, final int height, final long timestamp);
    }
}
