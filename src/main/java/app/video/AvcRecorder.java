package app.video;

import yuv.YuvRotator;
import imaging.YuvFormatConverter;

import android.content.Context;
import android.graphics.ImageFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

/**
 * H.264 encoder behind VideoRecorder. Frames are reshaped and converted per color format, then
 * muxed into an MP4 file at outputPath.
 */
public final class AvcRecorder extends VideoRecorder {
	public MediaCodec codec;
	public final MediaCodecInfo codecInfo;
	public MediaMuxer muxer;
	public MediaCodec.BufferInfo bufferInfo;
	public boolean muxerStarted;
	public boolean recording;
	public int trackIndex;
	public int outputFrames;


	//  
	//  Encoder interface
	//  

	/**
	 * Per-frame encode step:
	 * - Rotate / mirror the NV21 data according to the frame type
	 * - Convert it to the encoder's color format
	 * - Queue it to MediaCodec with its presentation time
	 * - Track in-flight frames and drain the encoder output
	 */
	@Override
	public final void encodeFrame(Frame frame) {
		if (!this.recording) { return; }
		// Waits up to 10 ms for an input buffer. On timeout the frame is dropped uncounted.
		int inputIdx = codec.dequeueInputBuffer(10000L);
		if (inputIdx >= 0) {
			//  Apply rotation based on frame type
			byte[] frameData = frame.data;
			if (frame.type == 1) {
				frameData = YuvRotator.rotate(frameData, frame.width, frame.height);
				if (frame.flipped) {
					YuvRotator.flip(frameData, frame.height, frame.width);
				}
			}
			else if (frame.type == 0) {
				if (frame.flipped) {
					//  Transpose the Y plane and the interleaved chroma rows
					byte[] nv21Flip = new byte[frame.width * frame.height * 3 / 2];
					int chromaStart = frame.width * frame.height;
					int chromaRows;
					if (frame.width == 0 && frame.height == 0) {
						chromaStart = 0;
						chromaRows = 0;
					} else {
						chromaRows = frame.height >> 1;
					}

					int offset = 0;
					// Transpose: each output row is one source column read top-down.
					for (int w = 0; w < frame.width; w++) {
						int hw = 0;
						for (int h = 0; h < frame.height; h++) {
							nv21Flip[offset++] = frameData[w + hw];
							hw += frame.width;
						}
					}
					// Chroma is copied one column pair at a time down the chromaRows rows, keeping each
					// V,U pair together.
					for (int w = 0; w < frame.width; w += 2) {
						int hw = chromaStart;
						for (int h = 0; h < chromaRows; h++) {
							nv21Flip[offset] = frameData[hw + w];
							nv21Flip[offset + 1] = frameData[hw + w + 1];
							offset += 2;
							hw += frame.width;
						}
					}

					frameData = YuvRotator.rotate(nv21Flip, frame.width, frame.height);
					YuvRotator.flip(frameData, frame.height, frame.width);
				}
				else {
					//  Rotate the Y plane and the interleaved chroma plane
					byte[] nv21Rotate = new byte[frame.width * frame.height * 3 / 2];
					int ySize = frame.width * frame.height;
					int offset = 0;

					// Quarter turn of the Y plane: each output row is a source column read
					// bottom-up. For width 4 and height 2, the first bytes are src[4], then
					// src[0].
					for (int w = 0; w < frame.width; w++) {
						for (int h = frame.height - 1; h >= 0; h--) {
							nv21Rotate[offset++] = frameData[h * frame.width + w];
						}
					}

					offset = nv21Rotate.length - 1;
					// Chroma is written from the end backward, pair by pair, keeping V before U.
					// An odd width leaves the leftmost column out.
					for (int w = frame.width - 1; w > 0; w -= 2) {
						for (int h = 0; h < frame.height / 2; h++) {
							int i = ySize + h * frame.width;
							nv21Rotate[offset] = frameData[i + w];
							nv21Rotate[offset - 1] = frameData[i + (w - 1)];
							offset -= 2;
						}
					}
					frameData = nv21Rotate;
				}
			}
			else if (frame.type == 2) {
				if (frame.flipped) {
					YuvRotator.flip(frameData, frame.width, frame.height);
				}
			}

			//  Color-format-specific conversion
			int picLen = frame.width * frame.height;
			// NV21 has 12 bits per pixel, so 640x480 needs 307200*12/8 = 460800 bytes.
			byte[] inputData = new byte[ImageFormat.getBitsPerPixel(ImageFormat.NV21) * picLen / 8];

			if (frame.format == 21) {
				YuvFormatConverter.convert(frameData, inputData, frame.width, frame.height);
				frameData = inputData;
			} else if (frame.format == 19) {
				//  Split the interleaved chroma into separate U and V planes
				System.arraycopy(frameData, 0, inputData, 0, picLen);

				// After the Y plane, the source chroma alternates V,U. Odd bytes go to the first
				// quarter plane and even bytes to the second. For 4x2, picLen 8 gives 2 samples
				// per plane.
				for (int pos = 0; pos < picLen / 4; pos++) {
					inputData[picLen + pos] = frameData[picLen + pos * 2 + 1]; // u
					inputData[picLen + picLen / 4 + pos] = frameData[picLen + pos * 2]; // v
				}
				frameData = inputData;
			}
			else if (frame.format == 2135033992) {
				frameData = inputData;
			}
			else if (frame.format == 20) {
				YuvFormatConverter.convert(frameData, inputData, frame.width, frame.height);
				frameData = inputData;
			}
			//  Any other format: pass through

			if (frameData == null) { return; }
			ByteBuffer byteBuffer = null;
			try {
				byteBuffer = codec.getInputBuffer(inputIdx);
			}
			catch (IllegalStateException e) { }
			if (byteBuffer != null) {
				byteBuffer.clear();
				byteBuffer.put(frameData);
				// The frame takes the current time, then the counter advances for the next frame,
				// so the first frame sits at 0.
				codec.queueInputBuffer(inputIdx, 0, frameData.length, nextPresentationTimeUs, 0);
				nextPresentationTimeUs += (frame.timestampMs != 0L) ? (frame.timestampMs * 1000L) : 33333L;
				inFlightFrames++;
			}

		}

		//  Drain output buffers to keep pipeline moving
		while (inFlightFrames > outputFrames) {
			drainOutput();
		}
	}

	/**
	 * Presentation time counter in microseconds.
	 * If the frame timestamp is 0, 33333us (30 fps) is added, otherwise timestamp*1000.
	 */
	public long nextPresentationTimeUs;
	public int trackCount;
	public boolean rotated;

	/**
	 * Drain available encoder output buffers and write to muxer.
	 */
	public void drainOutput() {
		int outputBufIdx = codec.dequeueOutputBuffer(bufferInfo, 10000L);
		long l = bufferInfo.presentationTimeUs;

		// -2 is MediaCodec.INFO_OUTPUT_FORMAT_CHANGED. It carries no sample and is not counted.
		if (outputBufIdx == -2) {
			//  Output format changed — add the track and start the muxer
			MediaFormat outputFmt = codec.getOutputFormat();
			outputFmt.toString();
			trackIndex = muxer.addTrack(outputFmt);
			trackCount = trackCount + 1;
			//  Start muxer once the first track is added
			if (trackCount == 1) {
				muxer.start();
				muxerStarted = true;
			}
		}
		else if (outputBufIdx != -1) { //  -1: no output available yet
			ByteBuffer outputBuf = codec.getOutputBuffer(outputBufIdx);
			if (outputBuf != null) {
				// Restricts the buffer to the bytes of this sample.
				outputBuf.position(bufferInfo.offset);
				outputBuf.limit(bufferInfo.offset + bufferInfo.size);

				//  Write to muxer if started
				if (muxerStarted) {
					// Samples that arrive before the muxer starts are released unwritten but still
					// counted, so the drain loop in encodeFrame can finish.
					muxer.writeSampleData(trackIndex, outputBuf, bufferInfo);
				}

				codec.releaseOutputBuffer(outputBufIdx, false);
				outputFrames++;
			}
		}
	}

	public AvcRecorder(Context appContext, String outputDir, boolean listAdded) {
		super(appContext, outputDir, listAdded);

		muxerStarted = false;
		recording = false;
		trackCount = 0;
		rotated = false;
		nextPresentationTimeUs = 0;

		//  Pick the first encoder that supports "video/avc"
		int infoCount = MediaCodecList.getCodecCount();
		MediaCodecInfo info = null;

		search:
		for (int i = 0; i < infoCount; i++) {
			MediaCodecInfo candidate = MediaCodecList.getCodecInfoAt(i);
			if (!candidate.isEncoder()) { continue; }

			String[] supportedTypes = candidate.getSupportedTypes();
			for (String supportedType : supportedTypes) {
				if (supportedType.equalsIgnoreCase("video/avc")) {
					info = candidate;
					break search;
				}
			}
		}
		// null when no encoder lists video/avc. start then creates one by type.
		codecInfo = info;

		//  First color format in 19..39 offered by the encoder; 21 when there is no encoder
		int colorFormat = 0;
		if (info != null) {
			MediaCodecInfo.CodecCapabilities codec = codecInfo.getCapabilitiesForType("video/avc");
			for (int i = 0; i < codec.colorFormats.length; i++) {
				int cf = codec.colorFormats[i];
				// Formats outside 19..39 are skipped. If none fits, colorFormat stays 0 and
				// encodeFrame passes the data through unconverted.
				if (cf < 19 || cf > 39 || cf < 0) { continue; }
				colorFormat = cf;
				break;
			}
		} else {
			colorFormat = 21;
		}
		this.colorFormat = colorFormat;
	}
}
