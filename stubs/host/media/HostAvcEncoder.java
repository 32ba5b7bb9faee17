package media;

import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * Stand-in for a device's H.264 encoder: {@link #install} lists a "video/avc" encoder that takes
 * NV12 (COLOR_FormatYUV420SemiPlanar) in the codec list, as a device does, and registers it with
 * Robolectric's MediaCodec shadow. Each picture queued to it comes out as one sample, unchanged.
 */
public final class HostAvcEncoder {
    public static final String NAME = "c2.host.avc.encoder";

    private HostAvcEncoder() {
    }

    /** Lists and registers the encoder for pictures of up to maxWidth x maxHeight NV12 pixels. */
    public static void install(int maxWidth, int maxHeight) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName(NAME)
                .setIsEncoder(true)
                .setCapabilities(CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .setIsEncoder(true)
                        .setColorFormats(new int[] {CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build())
                .build());
        int bytes = maxWidth * maxHeight * 3 / 2;
        ShadowMediaCodec.addEncoder(NAME, new ShadowMediaCodec.CodecConfig(bytes, bytes, (in, out) -> out.put(in)));
    }
}
