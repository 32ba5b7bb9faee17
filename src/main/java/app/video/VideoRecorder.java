package app.video;

import runtime.ActionRunnable;
import runtime.Logger;
import util.ApiUtils;
import callback.RecorderListener;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Base recorder with two worker threads: FileFrameReader turns saved frame files into Frames, and
 * the encode thread passes them to encodeFrame. start and the finalize step cast this to
 * AvcRecorder, so any other subclass throws ClassCastException there.
 */
public abstract class VideoRecorder {
	public int height;
	public RecorderListener listener;
	public String outputPath;
	public final Handler mainHandler;
	/**
	 * 0 idle, 1 running, 3 stop requested, 2 aborted after an OutOfMemoryError or a failed finish, 4 finished.
	 */
	public int state;
	public Thread encodeThread;
	public final String tempDir;
	public int width;

	//  Paths of frame files written to disk, consumed by FileFrameReader
	public final ArrayBlockingQueue<String> savedPaths;

	//  Frames waiting for the encoder, consumed by the encode thread
	public final ArrayBlockingQueue<Frame> frameQueue;
	public int inFlightFrames;
	public long lastTimestamp;
	public final CopyOnWriteArrayList<Thread> activeThreads;
	public int colorFormat;
	public int droppedCount;
	public int emptyPollCount;

	//  Frame timestamps, keyed by the frame file path
	public final ConcurrentHashMap<String, Long> timestamps;
	public final List<Frame> frameList;
	public final boolean useFrameList;

	//  
	//  Encode thread logic
	//  

	public final Runnable encodeTask = new Runnable() {
		@Override
		public final void run() {
			// Every pass either continues or reaches the break. State 2 ends the loop at the next
			// check without draining what is still queued.
			while (state != 2) {
				ArrayBlockingQueue<Frame> queue = frameQueue;
				List<Frame> list = frameList;
				Frame frame = null;

				if (useFrameList) {
					if (list.size() > 0) {
						try {
							// Another thread may empty the list between the size check and here,
							// hence the catch. List mode does not wait, so empty passes run back
							// to back.
							frame = list.remove(0);
						} catch (IndexOutOfBoundsException e2) {
							frame = null;
						}
					}
				} else {
					//  Wait up to 200 ms for the next frame; null on timeout
					try {
						frame = queue.poll(200, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
						frame = null;
					}
				}

				if (frame == null) {
					//  After more than 5 empty polls, stop only once a stop
					//  was requested and nothing is left to encode
					if (emptyPollCount++ <= 5) { continue; }
					if (state == 3) {
						if (useFrameList) { if (!list.isEmpty()) { continue; } } else if (!queue.isEmpty()) { continue; }
					} else { continue; }
				} else {
					emptyPollCount = 0;
					try {
						encodeFrame(frame);
					} catch (OutOfMemoryError e) {
						// Out of memory aborts: state 2 ends the loop, and the result is reported
						// with code 2.
						state = 2; Logger.logError(e.getMessage());
					} catch (Exception e) { Logger.logError(e.getMessage()); }
					//  Stop once a stop was requested and nothing is left to encode
					if (state == 3) {
						if (useFrameList) { if (!list.isEmpty()) { continue; } } else if (!queue.isEmpty()) { continue; }
					} else { continue; }
				}
				break;
			} // while
			//  
			//  Finalize the encoder: drain once more, then release
			//  codec and muxer if any frame was submitted
			//  
			{
				AvcRecorder avc = (AvcRecorder) VideoRecorder.this;
				if (avc.recording) {
					try {
						avc.drainOutput();
						// The muxer is stopped only once it started; a failure is reported as an abort.
						if (avc.codec != null) {
							avc.codec.stop();
						}
						if (avc.muxer != null && avc.muxerStarted) {
							avc.muxer.stop();
						}
					} catch (Exception e) { state = 2; Logger.logError(e.getMessage()); }
					// Codec and muxer are released whether or not a frame was encoded.
					if (avc.codec != null) {
						avc.codec.release();
						avc.codec = null;
					}
					if (avc.muxer != null) {
						avc.muxer.release();
						avc.muxer = null;
					}
					avc.recording = false;
					avc.trackCount = 0;
				}
			}

			//  
			//  Post to main thread
			//  
			int n = 4;
			// n is read before state is overwritten with 4, so an abort still reports 2.
			if (state == 2) {
				n = 2;
			}
			state = 4;
			mainHandler.post(new ActionRunnable(VideoRecorder.this, n));
			System.currentTimeMillis();
			ApiUtils.deleteDirectory(tempDir);
		}
	};

	//  
	//  Constructor
	//  

	public VideoRecorder(Context ctx, String outDir, boolean useFrameList) {
		// Both queues hold 15 entries and put blocks when they are full, so writers and the reader
		// slow to the encoder's pace. Fairness serves blocked producers in arrival order.
		savedPaths = new ArrayBlockingQueue<>(15, true);
		timestamps = new ConcurrentHashMap<>();
		activeThreads = new CopyOnWriteArrayList<Thread>();
		mainHandler = new Handler(Looper.getMainLooper());
		frameQueue = new ArrayBlockingQueue<>(15, true);

		DateFormat videoFormat = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss-SSS", Locale.getDefault());
		File outputDir = new File(outDir); outputDir.mkdirs();

		// The millisecond suffix gives each recorder its own frame folder under app storage.
		File saveTempDir = new File(ctx.getFilesDir(), outputDir.getName() + "/TEMP" + "/VideoFrames_" + System.currentTimeMillis());
		outputPath = null;
		state = 0;
		inFlightFrames = 0;
		lastTimestamp = -1;
		droppedCount = 0;
		emptyPollCount = 0;

		//  Set up temp directory for saved-frame path
		if (!saveTempDir.exists()) {
			saveTempDir.mkdirs();
		}
		this.tempDir = saveTempDir.getPath();

		frameList = Collections.synchronizedList(new CopyOnWriteArrayList<>());
		this.useFrameList = useFrameList;
		// SSS keeps recordings made in the same second apart. hh is a 12-hour field with no AM/PM
		// marker.
		outputPath = new File(outputDir, "recording_" + videoFormat.format(new Date(System.currentTimeMillis())) + ".mp4").getPath();
	}

	//  
	//  Recording lifecycle
	//  

	public final void start(RecorderListener listener) {
		state = 0;
		File td = new File(tempDir);
		if (!td.exists()) { td.mkdir(); }
		int s = state;
		if (s == 2 || s == 3) { return; }

		//     Reset state
		this.listener = listener;
		System.currentTimeMillis();

		AvcRecorder recorder = (AvcRecorder) this;

		recorder.recording = true;
		recorder.inFlightFrames = 0;
		recorder.outputFrames = 0;

		//  Create MediaCodec encoder and muxer
		try {
			recorder.bufferInfo = new MediaCodec.BufferInfo();

			//  Use named encoder when available, else match-by-type
			if (recorder.codecInfo != null) {
				recorder.codec = MediaCodec.createByCodecName(recorder.codecInfo.getName());
			} else {
				recorder.codec = MediaCodec.createEncoderByType("video/avc");
			}

			MediaFormat mediaFormat;
			if (recorder.rotated) {
				// rotated swaps the encoded width and height.
				mediaFormat = MediaFormat.createVideoFormat("video/avc", recorder.height, recorder.width);
			} else {
				mediaFormat = MediaFormat.createVideoFormat("video/avc", recorder.width, recorder.height);
			}
			// 3.6 Mbit/s at 30 fps, with a key frame every 5 s.
			mediaFormat.setInteger("bitrate", 3600000);
			mediaFormat.setInteger("frame-rate", 30);
			mediaFormat.setInteger("i-frame-interval", 5);
			mediaFormat.setInteger("color-format", recorder.colorFormat);

			recorder.codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			recorder.codec.start();
			recorder.muxer = new MediaMuxer(recorder.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		} catch (Exception e) {
			throw new RuntimeException("MediaMuxer creation failed", e);
		}

		state = 1;
		// state is 1 before either worker thread starts.
		encodeThread = new Thread(encodeTask);
		encodeThread.setName("EncodeThread");
		encodeThread.start();

		FileFrameReader fileFrameReader = new FileFrameReader(recorder);
		Thread t = new Thread(fileFrameReader);
		t.start();
	}

	//  
	//  Encoder interface
	//  

	public abstract void encodeFrame(Frame frame);

	//  
	//  Inner classes / runnables
	//  


	/**
	 * Reads saved NV21 frame files from disk, builds frames from their
	 * file names and contents and queues them for the encode thread.
	 */
	public final class FileFrameReader implements Runnable {
		public final AvcRecorder recorderInstance;
		public int emptyCount;

		public FileFrameReader(AvcRecorder recorderInstance) {
			this.recorderInstance = recorderInstance;
			emptyCount = 0;
		}

		@Override
		public final void run() {
			VideoRecorder vr = recorderInstance;

			while (true) {
				ArrayBlockingQueue<String> pathQueue = vr.savedPaths;
				String path = null;
				try {
					path = pathQueue.poll(200, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					path = null;
				}

				if (path == null) {
					// Once the recording is no longer running, seven empty 200 ms polls in a row,
					// about 1.4 s, end this thread.
					if (emptyCount++ > 5 && vr.state != 1) {
						return;
					}
					continue;
				}
				emptyCount = 0;

				//  File name: Live_<timestamp>_<type>_<flipped>.nv21
				String fileName = path.split("/")[path.split("/").length - 1];
				fileName = fileName.replace("Live_", "");
				fileName = fileName.replace(".nv21", "");
				// Example: "Live_1500_1_true.nv21" gives ["1500", "1", "true"]. The type parse is
				// outside the NumberFormatException catch, so a non-numeric type ends this thread.
				// A name with fewer than three parts throws as well.
				String[] parts = fileName.split("_");

				Frame frame = new Frame();
				frame.type = Integer.parseInt(parts[1]);
				// Anything but "true", in any case, reads as false.
				frame.flipped = Boolean.parseBoolean(parts[2]);
				frame.width = vr.width;
				frame.height = vr.height;
				frame.format = vr.colorFormat;

				//  Look up timestamp from the timestamps map
				ConcurrentHashMap<String, Long> tsMap = vr.timestamps;
				Long tsObj = tsMap.get(path);
				// A missing timestamp becomes 0, which encodeFrame turns into a 33333 us step.
				frame.timestampMs = tsObj != null ? tsObj.longValue() : 0L;

				try {
					long ts = Long.parseLong(parts[0]);

					//  Frames older than the last queued one are skipped
					if (ts >= vr.lastTimestamp) {
						vr.lastTimestamp = ts;
						//  Read pixel data from the saved file
						frame.data = ApiUtils.readBytes(path);
						//  Delete the temp file
						new File(path).delete();

						//  Add to frame queue for poll-based consumer
						ArrayBlockingQueue<Frame> frameQueue = vr.frameQueue;
						try {
							// Blocks while 15 frames are waiting for the encoder.
							frameQueue.put(frame);
						}
						catch (InterruptedException ignored) {}
					}
				} catch (NumberFormatException ignored) {
				}
			}
		}
	}

	/**
	 * Copies a frame's bytes and writes them to a file, then hands the
	 * file path and timestamp to the FileFrameReader.
	 */
	public final class FrameWriter implements Runnable {
		public final byte[] data;
		public final File file;
		public final long timestamp;

		public FrameWriter(byte[] data, File file, long timestamp) {
			this.file = file;
			this.timestamp = timestamp;

			// This runs on the caller's thread. The copy lets the caller reuse its buffer once the
			// constructor returns.
			byte[] copy;
			try {
				copy = new byte[data.length];
				System.arraycopy(data, 0, copy, 0, data.length);
			} catch (OutOfMemoryError e) {
				copy = null;
				// Out of memory aborts the recording, and run then writes nothing.
				state = 2;
				Logger.logError(e.getMessage());
			}
			this.data = copy;
		}

		@Override
		public final void run() {
			File file = this.file;
			byte[] data = this.data;

			if (data == null) { return; }

			try {
				file.createNewFile();
				try (FileOutputStream fos = new FileOutputStream(file)) {
					fos.write(data);
				}

				//  Store timestamp keyed by file path, before the reader can take the path
				timestamps.put(file.getPath(), timestamp);

				// Blocks while 15 paths are pending.
				savedPaths.put(file.getPath());
				file.getName();
			} catch (Exception e) {Logger.logError(e.getMessage());}

			// Reached on success and on failure alike.
			activeThreads.remove(Thread.currentThread());
			activeThreads.size();
		}
	}
}
