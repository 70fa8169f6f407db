/*
 * Carries one video frame as three separately strided ByteBuffers with size, rotation, render
 * time, sync type and a metadata string. Values arrive through the constructor or by direct writes
 * from same-package code, since the fields are package-private. The three getArray methods share
 * one copy helper that returns a buffer's full contents and rewinds it.
 */
package io.agora.mediaplayer.data;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class MediaPlayerVideoFrame {

	int type;
	int width;
	int height;
	int yStride;
	int uStride;
	int vStride;
	ByteBuffer yBuffer;
	ByteBuffer uBuffer;
	ByteBuffer vBuffer;
	int rotation;
	long renderTimeMs;
	int avsyncType;
	String metadataBuffer;

	public MediaPlayerVideoFrame() { }

	/**
	 * Parameters w and h fill width and height; the buffers are stored by reference, not copied.
	 */
	public MediaPlayerVideoFrame(int type, int w, int h, int yStride, int uStride, int vStride, ByteBuffer yBuffer,
								 ByteBuffer uBuffer, ByteBuffer vBuffer, int rotation, long renderTimeMs,
								 int avsyncType, String metadataBuffer) {
		this.type = type;
		this.width = w;
		this.height = h;
		this.yStride = yStride;
		this.uStride = uStride;
		this.vStride = vStride;
		this.yBuffer = yBuffer;
		this.uBuffer = uBuffer;
		this.vBuffer = vBuffer;
		this.rotation = rotation;
		this.renderTimeMs = renderTimeMs;
		this.avsyncType = avsyncType;
		this.metadataBuffer = metadataBuffer;
	}

	public int getType() {
		return type;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getyStride() {
		return yStride;
	}

	public int getuStride() {
		return uStride;
	}

	public int getvStride() {
		return vStride;
	}

	public ByteBuffer getyBuffer() {
		return yBuffer;
	}

	public byte[] getArrayYBuffer() {
		return getByteArrayFromBuffer(yBuffer);
	}

	public ByteBuffer getuBuffer() {
		return uBuffer;
	}

	public byte[] getArrayUBuffer() {
		return getByteArrayFromBuffer(uBuffer);
	}

	public ByteBuffer getvBuffer() {
		return vBuffer;
	}

	public byte[] getArrayVBuffer() {
		return getByteArrayFromBuffer(vBuffer);
	}

	public int getRotation() {
		return rotation;
	}

	public long getRenderTimeMs() {
		return renderTimeMs;
	}

	public int getAvsyncType() {
		return avsyncType;
	}

	public String getMetadataBuffer() {
		return metadataBuffer;
	}

	/**
	 * Buffers print through ByteBuffer.toString, which shows position, limit and capacity rather
	 * than the bytes.
	 */
	@Override
	public String toString() {
		return "MediaPlayerVideoFrame{" +
				"type=" + type +
				", width=" + width +
				", height=" + height +
				", yStride=" + yStride +
				", uStride=" + uStride +
				", vStride=" + vStride +
				", yBuffer=" + yBuffer +
				", uBuffer=" + uBuffer +
				", vBuffer=" + vBuffer +
				", rotation=" + rotation +
				", renderTimeMs=" + renderTimeMs +
				", avsyncType=" + avsyncType +
				", metadataBuffer='" + metadataBuffer + '\'' +
				'}';
	}

	/**
	 * Reads capacity bytes, so the position must be 0; afterwards flip leaves limit at capacity
	 * and position 0, so repeated calls return the same bytes. A null buffer throws
	 * NullPointerException at capacity().
	 */
	private static byte[] getByteArrayFromBuffer(ByteBuffer buffer) {
		int capacity = buffer.capacity();
		byte[] dataInput = new byte[capacity];
		((Buffer) buffer).limit(capacity);
		buffer.get(dataInput);
		((Buffer) buffer).flip();
		return dataInput;
	}
}
