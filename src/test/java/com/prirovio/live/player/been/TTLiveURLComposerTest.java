/*
 * JUnit 4 tests that fill a TTLiveURLComposer through addUrl, then parse getStreamInfo's output
 * with org.json and check where each URL lands. The defaults of the short addUrl forms are pinned
 * here, along with the rule that the first entry in a slot keeps its sdk_params, the LLSConfig
 * added for the lls format and the ByteVC1/H.264 swap that the refusing licence stub sets off. The
 * last test redirects standard output to check the composer's log lines.
 */
package com.prirovio.live.player.been;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONObject;
import org.junit.Test;

public class TTLiveURLComposerTest {

    /**
     * Reparses the whole string on every call, so it always sees the current state; getJSONObject
     * throws if data, the resolution or the source type is missing, which fails the test instead
     * of giving null.
     */
    private static JSONObject slot(TTLiveURLComposer composer, String resolution, String sourceType) throws Exception {
        return new JSONObject(composer.getStreamInfo()).getJSONObject("data")
                .getJSONObject(resolution).getJSONObject(sourceType);
    }

    @Test
    public void composesDefaultsAndFullForm() throws Exception {
        TTLiveURLComposer composer = new TTLiveURLComposer();
        composer.addUrl("u1");
        // Five-argument order: URL, resolution, encode type, source type, format; the format also
        // becomes the key of the URL inside the slot.
        composer.addUrl("u2", "hd", "h264", "backup", "hls");
        JSONObject main = slot(composer, "origin", "main");
        assertEquals("u1", main.getString("flv"));
        JSONObject params = main.getJSONObject("sdk_params");
        assertEquals("h264", params.getString("VCodec"));
        assertEquals("flv", params.getString("SuggestFormat"));
        assertEquals("flv", params.getString("SuggestProtocol"));
        // 1280 comes from the composer itself, not from any argument; this only pins it.
        assertEquals(1280, params.getJSONObject("NNSR").getInt("LongerSideUpperBound"));
        assertFalse(params.has("LLSConfig"));
        JSONObject backup = slot(composer, "hd", "backup");
        assertEquals("u2", backup.getString("hls"));
        assertEquals("hls", backup.getJSONObject("sdk_params").getString("SuggestFormat"));
    }

    @Test
    public void emptyGivesEmptyObject() {
        // With nothing added there is no data key at all, just an empty object.
        assertEquals("{}", new TTLiveURLComposer().getStreamInfo());
    }

    @Test
    public void laterCallsMergeAndFirstEntryKeepsSdkParams() throws Exception {
        TTLiveURLComposer composer = new TTLiveURLComposer();
        composer.addUrl("u1");
        // A read in between must not freeze the result: later addUrl calls still appear in the
        // next read.
        composer.getStreamInfo();
        // Four-argument form: URL, encode type, source type, format, with the resolution left to
        // its origin default.
        composer.addUrl("u2", "bytevc1", "main", "hls");
        composer.addUrl("u3", "sd", "h264", "main", "flv");
        JSONObject main = slot(composer, "origin", "main");
        assertEquals("u1", main.getString("flv"));
        assertEquals("u2", main.getString("hls"));
        // u2 adds its hls URL to the same slot, but sdk_params stays as u1 set it, so VCodec is
        // h264, not bytevc1.
        assertEquals("h264", main.getJSONObject("sdk_params").getString("VCodec"));
        assertEquals("u3", slot(composer, "sd", "main").getString("flv"));
    }

    @Test
    public void llsEntryGetsItsOwnConfig() throws Exception {
        TTLiveURLComposer composer = new TTLiveURLComposer();
        composer.addUrl("a", "hd", "h264", "main", "lls");
        composer.addUrl("b", "sd", "h264", "main", "lls");
        JSONObject data = new JSONObject(composer.getStreamInfo()).getJSONObject("data");
        JSONObject hd = data.getJSONObject("hd").getJSONObject("main").getJSONObject("sdk_params");
        JSONObject sd = data.getJSONObject("sd").getJSONObject("main").getJSONObject("sdk_params");
        assertEquals("lls", hd.getString("SuggestProtocol"));
        assertEquals(5000, hd.getJSONObject("LLSConfig").getInt("FallbackThreshold"));
        // Compared as strings, so both entries must get identical config content.
        assertEquals(hd.getJSONObject("LLSConfig").toString(), sd.getJSONObject("LLSConfig").toString());
    }

    @Test
    public void unlicensedByteVC1MainSwapsWithH264Backup() throws Exception {
        TTLiveURLComposer composer = new TTLiveURLComposer();
        // The LicenseManager stub always answers 0, so bytevc1 counts as unlicensed here.
        composer.addUrl("bvc1", "bytevc1", "main", "flv");
        composer.addUrl("h264", "h264", "backup", "flv");
        JSONObject main = slot(composer, "origin", "main");
        // After the swap the H.264 URL sits in main with its own VCodec, and the ByteVC1 URL moves
        // to backup.
        assertEquals("h264", main.getString("flv"));
        assertEquals("h264", main.getJSONObject("sdk_params").getString("VCodec"));
        assertEquals("bvc1", slot(composer, "origin", "backup").getString("flv"));
    }

    @Test
    public void noSwapWithoutH264Backup() throws Exception {
        TTLiveURLComposer composer = new TTLiveURLComposer();
        // The swap needs an H.264 backup in the same resolution; a ByteVC1 backup leaves both in
        // place.
        composer.addUrl("bvc1", "bytevc1", "main", "flv");
        composer.addUrl("bvc1b", "bytevc1", "backup", "flv");
        assertEquals("bvc1", slot(composer, "origin", "main").getString("flv"));
        assertEquals("bvc1b", slot(composer, "origin", "backup").getString("flv"));
    }

    @Test
    public void logsLicenseCheckAndStreamInfo() {
        // Kept so the finally block can restore it; otherwise later tests would print into this
        // buffer.
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            new TTLiveURLComposer().getStreamInfo();
        } finally {
            System.setOut(original);
        }
        String log = out.toString();
        // featureResult:0 is the stub's fixed refusal, and the check runs even when no URL was
        // added.
        assertTrue(log.contains("checkLicense: ,featureResult:0"));
        assertTrue(log.contains("getStreamInfo: ,infoData:{}"));
    }
}
