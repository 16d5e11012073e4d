package api.natsuite.natdevice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;
import android.util.Log;

/**
 * NatDevice audio input device.
 */
public final class AudioDevice implements MediaDevice {
    
    /**
     * Get the list of audio input devices on the system.
     * @return List of audio input devices.
     */
    public static AudioDevice[] devices () {
        // Each call builds two new instances that share a display name and differ only in audio
        // source and echo cancellation flag.
        return new AudioDevice[] {
                new AudioDevice(MediaRecorder.AudioSource.MIC, "Built-in Microphone", false),
                new AudioDevice(MediaRecorder.AudioSource.VOICE_COMMUNICATION, "Built-in Microphone", true)
        };
    }

    @Override
    public String uniqueID () {
        // The ID is the decimal MediaRecorder.AudioSource value, so it is the only thing that
        // tells the two built-in devices apart.
        return "" + audioSource;
    }

    /**
     * Get the name of the device.
     */
    public String name () {
        return name;
    }
    private final String name;

    /**
     * Whether the device has an intelligent echo cancellation feature.
     */
    public boolean echoCancellation () {
        return echoCancellation;
    }
    private final boolean echoCancellation;

    /**
     * Device sample rate in Hz.
     */
    public int sampleRate () {
        final AudioRecord audioRecord = this.audioRecord;
        // While recording, this reports the rate the recorder actually uses, which can differ from
        // the requested setSampleRate value.
        return audioRecord != null ? audioRecord.getSampleRate() : sampleRate;
    }
    public void setSampleRate (int value) {
        sampleRate = value;
    }
    private int sampleRate;

    /**
     * Audio channel count.
     */
    public int channelCount () {
        final AudioRecord audioRecord = this.audioRecord;
        return audioRecord != null ? audioRecord.getChannelCount() : channelCount;
    }
    public void setChannelCount (int value) {
        channelCount = value;
    }
    private int channelCount;

    @Override
    public boolean running () {
        return recordingThread != null;
    }

    public synchronized void startRunning (final SampleBufferDelegate delegate) {
        // Channel configuration for each channel count
        final int channelConfigs[] = new int[] {
                AudioFormat.CHANNEL_INVALID,    // 0
                AudioFormat.CHANNEL_IN_MONO,    // 1
                AudioFormat.CHANNEL_IN_STEREO,  // 2
                AudioFormat.CHANNEL_IN_LEFT | AudioFormat.CHANNEL_IN_RIGHT | AudioFormat.CHANNEL_IN_FRONT, // 3
                AudioFormat.CHANNEL_INVALID,    // 4
                AudioFormat.CHANNEL_INVALID     // 5
        };
        // Create recorder
        final int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfigs[channelCount], AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize < 0) {
            Log.e("NatSuite", "NatDevice Error: AudioDevice " + uniqueID() + " does not support format " + channelCount + "@" + sampleRate + "Hz with error: " + bufferSize);
            return;
        }
        // channelCount indexes channelConfigs, so it must be 0 to 5; counts 0, 4 and 5 map to
        // CHANNEL_INVALID.
        audioRecord = new AudioRecord(audioSource, sampleRate, channelConfigs[channelCount], AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e("NatSuite", "NatDevice Error: AudioDevice " + uniqueID() + " failed to acquire hardware connection with error state: " + audioRecord.getState());
            audioRecord.release();
            audioRecord = null;
            // No thread is started here, so running() stays false.
            return;
        }
        // Start recording
        audioRecord.startRecording();
        Log.v("NatSuite", "NatDevice: AudioDevice " + uniqueID() + " started recording with format: " + audioRecord.getChannelCount() + "@" + audioRecord.getSampleRate() + "Hz");
        // Start thread
        recordingThread = new Thread(new Runnable() {
            @Override public void run () {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                // bufferSize is in bytes and each 16-bit sample takes two, so 3584 bytes gives a
                // 1792-sample buffer.
                short[] buffer = new short[bufferSize/2];
                while (true) {
                    int sampleCount = audioRecord.read(buffer, 0, buffer.length);
                    if (sampleCount == 0) continue;
                    if (sampleCount < 0) {
                        Log.e("NatSuite", "NatDevice Error: AudioDevice " + uniqueID() + " failed to read samples with error: " + sampleCount);
                        recordingThread = null;
                        break;
                    }
                    // The interrupt is only seen after a read returns, so stopping waits out one
                    // blocking read and drops its samples.
                    if (Thread.currentThread().isInterrupted()) break;
                    float[] floatSamples = new float[sampleCount];
                    // This divides by 32767, so 16384 becomes about 0.5 and -32768 lands just
                    // below -1.0. Stereo samples stay interleaved.
                    for (int i = 0; i < sampleCount; ++i) floatSamples[i] = (float)buffer[i] / Short.MAX_VALUE;
                    // Every buffer gets a new array. The timestamp is taken when the read returns,
                    // not when capture happened.
                    delegate.onSampleBuffer(floatSamples, System.nanoTime());
                }
                // Cleanup
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
                Log.v("NatSuite", "NatDevice: AudioDevice " + uniqueID() + " stopped recording");
            }
        }, "NatDevice AudioDevice Thread");
        recordingThread.start();
    }
    private final int audioSource;
    private volatile Thread recordingThread;
    private volatile AudioRecord audioRecord;

    @Override
    public synchronized void stopRunning () {
        // The thread may have ended on its own after a read error. The wait returns only after
        // the thread has stopped and released the recorder; an interrupt meanwhile is kept.
        final Thread recordingThread = this.recordingThread;
        if (recordingThread != null) {
            recordingThread.interrupt();
            boolean interrupted = false;
            while (recordingThread.isAlive())
                try { recordingThread.join(); } catch (InterruptedException ex) { interrupted = true; }
            if (interrupted) Thread.currentThread().interrupt();
        }
        this.recordingThread = null;
    }

    /**
     * Create an audio device.
     * @param audioSource `MediaRecorder.AudioSource` to use.
     * @param name Device name.
     * @param echoCancellation Whether the device has an intelligent echo cancellation feature.
     */
    private AudioDevice (int audioSource, String name, boolean echoCancellation) {
        this.audioSource = audioSource;
        this.name = name;
        this.echoCancellation = echoCancellation;
        // Set default format of 16-bit mono at 44.1 kHz
        this.sampleRate = 44100;
        this.channelCount = 1;
    }
}
