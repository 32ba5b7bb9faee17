/*
 * Writes the MP4 in plain Java with one video track. Unlike the device muxer, it ignores the
 * output format, the track index and the sample flags, so all samples go to that one track. The
 * file also has no sync-sample table, so every sample counts as a key frame.
 */
package media;

import android.media.MediaMuxer;

import dalvik.system.CloseGuard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the device's MP4 muxer (the native side of MediaMuxer), used in place of
 * Robolectric's ShadowMediaMuxer, which writes bare samples: this one writes an MP4 file, an
 * 'ftyp' box, the samples in one 'mdat' box and, on stop, a 'moov' box with one video track whose
 * sample table (sizes, durations, offset) indexes them. Enable it with
 * {@code @Config(shadows = ShadowMp4Muxer.class)}.
 */
@Implements(MediaMuxer.class)
public class ShadowMp4Muxer {
    private static final Map<Long, Mp4File> FILES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    @RealObject private MediaMuxer realMuxer;

    @Implementation
    protected void __constructor__(String path, int format) throws IOException {
        // This replaces the whole MediaMuxer constructor, so an invalid format raises no
        // IllegalArgumentException as the real constructor does.
        long id = NEXT_ID.getAndIncrement();
        FILES.put(id, new Mp4File(path));
        ReflectionHelpers.setField(MediaMuxer.class, realMuxer, "mCloseGuard", CloseGuard.get());
        ReflectionHelpers.setField(MediaMuxer.class, realMuxer, "mLastTrackIndex", -1);
        ReflectionHelpers.setField(MediaMuxer.class, realMuxer, "mNativeObject", id);
        ReflectionHelpers.setField(MediaMuxer.class, realMuxer, "mState", 0);
    }

    @Implementation
    protected static int nativeAddTrack(long id, String[] keys, Object[] values) {
        Mp4File file = FILES.get(id);
        for (int i = 0; i < keys.length; i++) {
            file.format.put(keys[i], values[i]);
        }
        // Each call returns track 0, where the device muxer gives every added track its own index.
        return 0;
    }

    @Implementation
    protected static void nativeWriteSampleData(long id, int track, ByteBuffer buf, int offset, int size, long ptsUs, int flags) {
        byte[] sample = new byte[size];
        // Reads size bytes from the buffer's current position and advances it, ignoring offset,
        // while the device muxer reads at offset and leaves the position alone.
        buf.get(sample);
        FILES.get(id).write(sample, ptsUs);
    }

    @Implementation
    protected static void nativeStop(long id) {
        FILES.remove(id).finish();
    }

    private static final class Mp4File {
        final RandomAccessFile out;
        final Map<String, Object> format = new ConcurrentHashMap<>();
        final List<Integer> sizes = new ArrayList<>();
        final List<Long> times = new ArrayList<>();

        Mp4File(String path) throws IOException {
            out = new RandomAccessFile(path, "rw");
            out.setLength(0);
            out.write(box("ftyp", str("isom"), ints(512), str("isomiso2avc1mp41")));
            out.write(box("mdat")); // its size is set on stop
        }

        void write(byte[] sample, long ptsUs) {
            try {
                out.write(sample);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            sizes.add(sample.length);
            times.add(ptsUs);
        }

        void finish() {
            try {
                long end = out.length();
                out.seek(32);
                out.writeInt((int) (end - 32));
                out.seek(end);
                out.write(moov());
                out.close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        byte[] moov() {
            int n = sizes.size();
            ByteArrayOutputStream stts = new ByteArrayOutputStream();
            ByteArrayOutputStream stsz = new ByteArrayOutputStream();
            long durationUs = 0;
            for (int i = 0; i < n; i++) {
                // A sample lasts until the next one starts; the last lasts as long as the one before.
                long d = i + 1 < n ? times.get(i + 1) - times.get(i) : i > 0 ? times.get(i) - times.get(i - 1) : 33333;
                durationUs += d;
                stts.writeBytes(ints(1, (int) d));
                stsz.writeBytes(ints(sizes.get(i)));
            }
            int w = (Integer) format.getOrDefault("width", 0);
            int h = (Integer) format.getOrDefault("height", 0);
            int ms = (int) (durationUs / 1000);
            byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
            byte[] avc1 = box("avc1", new byte[6], shorts(1), new byte[16], shorts(w, h), ints(0x480000, 0x480000, 0),
                    shorts(1), new byte[32], shorts(0x18, -1), avcC());
            return box("moov",
                    box("mvhd", ints(0, 0, 0, 1000, ms, 0x10000), shorts(0x100), new byte[10], matrix, new byte[24], ints(2)),
                    box("trak",
                            box("tkhd", ints(3, 0, 0, 1, 0, ms), new byte[16], matrix, ints(w << 16, h << 16)),
                            box("mdia",
                                    box("mdhd", ints(0, 0, 0, 1000000, (int) durationUs), shorts(0x55c4, 0)),
                                    box("hdlr", ints(0, 0), str("vide"), new byte[12], str("VideoHandler\0")),
                                    box("minf",
                                            box("vmhd", ints(1), new byte[8]),
                                            box("dinf", box("dref", ints(0, 1), box("url ", ints(1)))),
                                            box("stbl",
                                                    box("stsd", ints(0, 1), avc1),
                                                    box("stts", ints(0, n), stts.toByteArray()),
                                                    box("stsc", ints(0, 1, 1, n, 1)),
                                                    box("stsz", ints(0, 0, n), stsz.toByteArray()),
                                                    box("stco", ints(0, 1, 40)))))));
        }

        /** The decoder configuration from the encoder's codec-specific data (SPS in csd-0, PPS in csd-1), if any. */
        byte[] avcC() {
            if (!(format.get("csd-0") instanceof ByteBuffer) || !(format.get("csd-1") instanceof ByteBuffer)) {
                return new byte[0];
            }
            byte[] sps = nal((ByteBuffer) format.get("csd-0"));
            byte[] pps = nal((ByteBuffer) format.get("csd-1"));
            if (sps.length < 4) {
                return new byte[0];
            }
            return box("avcC", new byte[] {1, sps[1], sps[2], sps[3], (byte) 0xff, (byte) 0xe1}, shorts(sps.length), sps,
                    new byte[] {1}, shorts(pps.length), pps);
        }

        /** The NAL unit without its Annex-B start code. */
        static byte[] nal(ByteBuffer csd) {
            byte[] b = new byte[csd.remaining()];
            csd.duplicate().get(b);
            int skip = b.length >= 4 && b[0] == 0 && b[1] == 0 && b[2] == 0 && b[3] == 1 ? 4 : 0;
            byte[] out = new byte[b.length - skip];
            System.arraycopy(b, skip, out, 0, out.length);
            return out;
        }
    }

    static byte[] box(String type, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            body.writeBytes(p);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(ints(8 + body.size()));
        out.writeBytes(str(type));
        out.writeBytes(body.toByteArray());
        return out.toByteArray();
    }

    static byte[] ints(int... v) {
        ByteBuffer b = ByteBuffer.allocate(4 * v.length);
        for (int x : v) {
            b.putInt(x);
        }
        return b.array();
    }

    static byte[] shorts(int... v) {
        ByteBuffer b = ByteBuffer.allocate(2 * v.length);
        for (int x : v) {
            b.putShort((short) x);
        }
        return b.array();
    }

    static byte[] str(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }
}
