/*
 * Renders camera frames into one reused RGBA buffer and hands that buffer to a frame delegate. A
 * producer writes frames into surface(). Each frame arrives at a SurfaceTexture on the render
 * context's thread and is blitted with a rotation transform into the ImageReader's surface. The
 * ImageReader callback, on a shared static thread, then copies the pixels into pixelBuffer and
 * posts them to delegateHandler. The constructor blocks until the GL-side objects exist, and
 * release tears down listeners first, then GL resources on their own thread, then the reader.
 */
package api.natsuite.natdevice.utility;

import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import api.natsuite.natdevice.MediaDevice;
import api.natsuite.natrender.GLBlitEncoder;
import api.natsuite.natrender.GLRenderContext;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.Semaphore;

/**
 * Utility class for rendering camera frames into an RGBA pixel buffer.
 * Frames are delivered using an image reader.
 */
public final class FrameRenderer {
    
    public FrameRenderer (
        final int width, final int height, final int rotation,
        final Handler delegateHandler
    ) {
        this.delegateHandler = delegateHandler;
        // Rotation is remapped before use: an input of 1 stays 1 and 0 becomes 2, and both the
        // output size and the blit angle use the remapped value.
        this.rotation = correctedRotation(rotation);
        // Allocate buffer
        final int outputWidth = this.rotation % 2 == 0 ? width : height;
        final int outputHeight = this.rotation % 2 == 0 ? height : width;
        // Four bytes per RGBA pixel; this single buffer is overwritten for every frame and passed
        // to the delegate each time.
        this.pixelBuffer = ByteBuffer.allocateDirect(4 * outputWidth * outputHeight).order(ByteOrder.nativeOrder());
        // Create image reader
        this.imageReader = ImageReader.newInstance(outputWidth, outputHeight, PixelFormat.RGBA_8888, 3);
        // Image callbacks run on the one static thread shared by every renderer.
        this.imageReader.setOnImageAvailableListener(imageReaderCallback, new Handler(imageReaderThread.getLooper()));
        // Create render context
        this.renderContext = new GLRenderContext(null, imageReader.getSurface(), false);
        renderContext.start();
        this.handler = new Handler(renderContext.getLooper());
        // The semaphore makes the constructor wait until the GL-thread setup below has assigned
        // surface, surfaceTexture and blitEncoder, which surface() and release() read.
        final Semaphore waitToken = new Semaphore(0);
        handler.post(new Runnable() {
            @Override public void run () {
                // Create surface texture, blit encoder, and screen surface
                FrameRenderer.this.externalTextureID = GLBlitEncoder.getExternalTexture();
                FrameRenderer.this.surfaceTexture = new SurfaceTexture(externalTextureID);
                FrameRenderer.this.surface = new Surface(surfaceTexture);
                // Finish initialization
                surfaceTexture.setOnFrameAvailableListener(surfaceTextureCallback, handler);
                // The texture keeps the unrotated input size; rotation is applied only when
                // blitting.
                surfaceTexture.setDefaultBufferSize(width, height);
                FrameRenderer.this.blitEncoder = GLBlitEncoder.externalBlitEncoder();
                waitToken.release();
            }
        });
        // Wait
        try { waitToken.acquire(); } catch (InterruptedException ignored) {}
    }
    private final Handler delegateHandler;
    private final int rotation;
    private final ByteBuffer pixelBuffer;
    private final ImageReader imageReader;
    private final GLRenderContext renderContext;
    private final Handler handler;

    private int externalTextureID;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private final float[] previewTransform = new float[16];
    private GLBlitEncoder blitEncoder;

    /**
     * Read on the delegate handler's thread for each frame; while it is null, frames are still
     * rendered and copied but not delivered.
     */
    public volatile MediaDevice.FrameDelegate delegate;

    public void release () {
        delegate = null;
        imageReader.setOnImageAvailableListener(null, null);
        surface.release();
        surfaceTexture.setOnFrameAvailableListener(null);
        surfaceTexture.release();
        // GL objects are released on the render context's thread; the post is queued before
        // quitSafely so it runs ahead of shutdown, and join waits for that thread to end before
        // the reader is closed.
        handler.post(new Runnable() {
            @Override public void run () {
                GLBlitEncoder.releaseTexture(externalTextureID);
                blitEncoder.release();
            }
        });
        renderContext.quitSafely();
        try { renderContext.join(); } catch (InterruptedException ignored) {}
        imageReader.close();
    }
    
    public Surface surface () {
        return surface;
    }
    
    private final SurfaceTexture.OnFrameAvailableListener surfaceTextureCallback = new SurfaceTexture.OnFrameAvailableListener() {
        // Runs on the render context's thread because the listener was registered with handler.
        @Override public void onFrameAvailable (SurfaceTexture surfaceTexture) {
            try {
                // Get transform
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(previewTransform);
            } catch (Exception ex) {
                Log.e("NatSuite", "NatDevice Error: FrameReader failed to process frame", ex);
                return;
            }
            // Fix upside-down transform
            Matrix.translateM(previewTransform, 0, 0.5f, 0.5f, 0);
            Matrix.scaleM(previewTransform, 0, 1, -1, 1);
            Matrix.rotateM(previewTransform, 0, 90.f*(rotation-1), 0, 0, 1);
            Matrix.translateM(previewTransform, 0, -0.5f, -0.5f, 0);
            // Render frame
            blitEncoder.blit(externalTextureID, previewTransform);
            // The camera timestamp is set before swapping so the frame presented to the reader
            // carries it.
            renderContext.setPresentationTime(surfaceTexture.getTimestamp());
            renderContext.swapBuffers();
        }
    };
    
    private final ImageReader.OnImageAvailableListener imageReaderCallback = new ImageReader.OnImageAvailableListener() {
        @Override public void onImageAvailable (ImageReader reader) {
            // Grab image
            try {
                // acquireLatestImage takes the newest image and drops older ones, so a slow
                // delegate leads to skipped frames rather than a backlog.
                final Image image = reader.acquireLatestImage();
                final Image.Plane plane = image.getPlanes()[0];
                final ByteBuffer pixels = plane.getBuffer();
                // The row stride is passed on because a plane row can be longer than 4×width
                // bytes.
                final int width = image.getWidth(), height = image.getHeight(), rowBytes = plane.getRowStride();
                final long timestamp = image.getTimestamp();
                GLBlitEncoder.copyFrame(pixels, width, height, rowBytes, pixelBuffer);
                // The image is closed right after copying so the reader, which holds at most 3
                // images, can accept the next frame.
                image.close();
                // Post to dispatch queue
                Semaphore completionHandle = new Semaphore(0);
                delegateHandler.post(new Runnable() {
                    @Override public void run () {
                                // read once: release() may clear the field meanwhile
                                final MediaDevice.FrameDelegate delegate = FrameRenderer.this.delegate;
                                if (delegate != null) delegate.onFrame(pixelBuffer, width, height, timestamp);
                                completionHandle.release();
                            }
                });
                // Blocks this thread until the delegate returns, so the next frame cannot
                // overwrite pixelBuffer while the delegate is still reading it.
                completionHandle.acquire();
            } catch (Exception ex) {
                Log.e("NatSuite", "NatDevice Error: FrameReader failed to read frame", ex);
            }
        }
    };
    
    // MARK: - Utility
    
    /**
     * Map the given rotation to the rotation applied when rendering.
     */
    private static int correctedRotation (int rotation) {
        // Any value other than 0, 1 or 3, including 2, maps to 0.
        switch (rotation) {
            case 0:     return 2;
            case 1:     return 1;
            case 3:     return 3;
            default:    return 0;
        }
    }
    
    // MARK: - Static
    
    private static final HandlerThread imageReaderThread = new HandlerThread("NatDevice Camera Thread");
    static { imageReaderThread.start(); }
}
