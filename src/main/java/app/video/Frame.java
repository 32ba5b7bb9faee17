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
}
