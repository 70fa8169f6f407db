/*
 * Holds one frame of audio as its sample format values plus a ByteBuffer of sample data, set once
 * through the constructor and read through getters. getByteArrayBuffer copies the whole buffer
 * into a new array and leaves the buffer rewound for another read, and toString prints every field
 * for logging.
 */
package io.agora.mediaplayer.data;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class MediaPlayerAudioFrame {
    private long timestamp;              // Timestamp of this audio frame.
    private long samplesPerChannel;      // Sample count per channel.
    private int sampleRateHz;            // Sampling rate.
    private int numChannels;             // Audio channel count.
    private int bytesPerSample;          // Bytes per sample.
    ByteBuffer buffer;                   // Audio data.

    public MediaPlayerAudioFrame() { }

    /**
     * Stores each argument as given, without checks; sampleCount becomes samplesPerChannel, and
     * the ByteBuffer reference is kept, not copied.
     */
    public MediaPlayerAudioFrame(long timestamp, long sampleCount, int sampleRate, int channel, int bytesPerSample,
                                 ByteBuffer buffer) {
        this.timestamp = timestamp;
        this.samplesPerChannel = sampleCount;
        this.sampleRateHz = sampleRate;
        this.numChannels = channel;
        this.bytesPerSample = bytesPerSample;
        this.buffer = buffer;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getSamplesPerChannel_() {
        return samplesPerChannel;
    }

    public int getSampleRateHz() {
        return sampleRateHz;
    }

    public int getNumChannels() {
        return numChannels;
    }

    public int getBytesPerSample() {
        return bytesPerSample;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    /**
     * Copies capacity bytes from the current position, so the position must be 0 or get throws
     * BufferUnderflowException; e.g. capacity 4, position 0: limit 4, four bytes copied, position
     * 4, then flip sets limit 4, position 0 for the next call.
     */
    public byte[] getByteArrayBuffer() {
        int capacity = getBuffer().capacity();
        byte[] dataInput = new byte[capacity];
        ((Buffer) buffer).limit(capacity);
        buffer.get(dataInput);
        ((Buffer) buffer).flip();
        return dataInput;
    }

    @Override
    public String toString() {
        return "MediaPlayerAudioFrame{" +
                "timestamp=" + timestamp +
                ", samplesPerChannel=" + samplesPerChannel +
                ", sampleRateHz=" + sampleRateHz +
                ", numChannels=" + numChannels +
                ", bytesPerSample=" + bytesPerSample +
                ", buffer=" + buffer +
                '}';
    }
}
