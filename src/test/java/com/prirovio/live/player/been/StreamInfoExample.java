/*
 * Fills one composer with four entries, a default URL, an HD main and backup pair in different
 * codecs and an SD entry in the low-latency format, then prints the JSON. The composer logs
 * through MyLog to standard output, so its log lines print ahead of the JSON.
 */
package com.prirovio.live.player.been;

/**
 * Example caller: collects a few URLs and prints the stream info a live player would read. The
 * licence stand-in refuses "bvc1", so the ByteVC1 main and the H.264 backup swap roles.
 */
public class StreamInfoExample {
    public static void main(String[] args) {
        TTLiveURLComposer composer = new TTLiveURLComposer();
        // Short form; the tests show it is filed under origin/main as flv, with VCodec h264 in its
        // sdk_params.
        composer.addUrl("http://example.com/live/stream.flv");
        composer.addUrl("http://example.com/live/stream_hd.flv", TTLiveURLComposer.MEDIA_RESOLUTION_HD,
                TTLiveURLComposer.MEDIA_ENCODE_TYPE_BYTEVC1, TTLiveURLComposer.MEDIA_SOURCE_TYPE_MAIN,
                TTLiveURLComposer.MEDIA_FORMT_FLV);
        // Same resolution as the ByteVC1 main, which is what lets the swap described above happen.
        composer.addUrl("http://backup.example.com/live/stream_hd.flv", TTLiveURLComposer.MEDIA_RESOLUTION_HD,
                TTLiveURLComposer.MEDIA_ENCODE_TYPE_H264, TTLiveURLComposer.MEDIA_SOURCE_TYPE_BACKUP,
                TTLiveURLComposer.MEDIA_FORMT_FLV);
        // Low-latency format, so per the tests this entry's sdk_params also carry an LLSConfig
        // block.
        composer.addUrl("webrtc://example.com/live/stream_sd", TTLiveURLComposer.MEDIA_RESOLUTION_SD,
                TTLiveURLComposer.MEDIA_ENCODE_TYPE_H264, TTLiveURLComposer.MEDIA_SOURCE_TYPE_MAIN,
                TTLiveURLComposer.MEDIA_FORMT_LLS);
        System.out.println(composer.getStreamInfo());
    }
}
