package app.video;

/**
 * FileFrameReader fills every field. Size and format come from the recorder.
 */
public final class Frame {
	public int format;
	public int width;
	public int height;
	public byte[] data;
	public boolean flipped;
	public int type;
	public long timestampMs;

	public Frame() {}

	public Frame(int ignored) {}

	/** A camera frame handed to the liveness check; format holds the sensor orientation there. */
	public Frame(int width, int height, int format, byte[] data) {
		this.width = width;
		this.height = height;
		this.format = format;
		this.data = data;
	}
}
