/*
 * Collects stream URLs, each tagged with resolution, encode type, source type and format, and
 * turns them into a nested JSON stream-info string. Callers add entries through the addUrl
 * overloads, which fill unspecified fields from the instance defaults, and then call
 * getStreamInfo. That call first runs the license and settings checks, which may swap the main and
 * backup roles of a bytevc1 main entry and an h264 backup entry. Only then does it write each
 * entry into the JSON tree under data, resolution and source type. The tree is kept in infoData
 * from one call to the next.
 */
package com.prirovio.live.player.been;

import android.text.TextUtils;

import com.prirovio.common.globalsettings.GlobalSdkParams;
import com.prirovio.ttlicense2.LicenseManager;
import com.ss.videoarch.liveplayer.log.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TTLiveURLComposer {
    public static String MEDIA_ENCODE_TYPE_H264 = "h264";
    public static String MEDIA_ENCODE_TYPE_BYTEVC1 = "bytevc1";

    public static String MEDIA_FORMT_FLV = "flv";
    public static String MEDIA_FORMT_HLS = "hls";
    public static String MEDIA_FORMT_LLS = "lls";
    public static String MEDIA_FORMT_RTMP = "rtmp";

    public static String MEDIA_SOURCE_TYPE_MAIN = "main";
    public static String MEDIA_SOURCE_TYPE_BACKUP = "backup";

    public static String MEDIA_RESOLUTION_ORIGIN = "origin";
    public static String MEDIA_RESOLUTION_HD = "hd";
    public static String MEDIA_RESOLUTION_SD = "sd";
    public static String MEDIA_RESOLUTION_LD = "ld";

    /**
     * Defaults for the shorter addUrl overloads; the four-argument form takes only the resolution
     * from here.
     */
    private String defaultResolution = MEDIA_RESOLUTION_ORIGIN;
    private String defaultEncodeType = MEDIA_ENCODE_TYPE_H264;
    private String defaultMediaSourceType = MEDIA_SOURCE_TYPE_MAIN;
    private String defaultMediaFormt = MEDIA_FORMT_FLV;

    /**
     * Output tree, created lazily by getStreamInfo and never reset, so each call writes into
     * whatever earlier calls left.
     */
    private JSONObject infoData;

    private String TAG = TTLiveURLComposer.class.getSimpleName();

    /**
     * Entries in the order added; changeSourceType edits them in place, and getStreamInfo reads
     * them in this order, which decides which entry supplies a resolution/source pair's
     * sdk_params.
     */
    List<TTLiveURLComponent> urlComponents = new ArrayList<>();

    /**
     * JSON text parsed into a fresh JSONObject each time an lls entry creates its sdk_params
     * block; a parse failure would surface as the JSONException caught in getStreamInfo.
     */
    private final String LLSConfig = "{\n" +
            "    \"PlayingLogInterval\":2000,\n" +
            "    \"RtsOn32BitOff\":0,\n" +
            "    \"EnableDtls\":false,\n" +
            "    \"EnableEarlyInitRender\":1,\n" +
            "    \"EnableMiniSdp\":0,\n" +
            "    \"EnableRTCHWDecode\":0,\n" +
            "    \"EnableRTSFixDeadlock\":1,\n" +
            "    \"EnableSDKDns\":1,\n" +
            "    \"EnableRTCOes\":1,\n" +
            "    \"EngineParams\":{\n" +
            "        \"engine_VNM\":{\n" +
            "            \"rtx_fec\":{ \n" +
            "                \"enable_delayed_frames_render\":true, \n" +
            "                \"enable_smooth_sync\": true, \n" +
            "                \"enable_smooth_render\":true, \n" +
            "                \"max_smooth_delay\":2000, \n" +
            "                \"smooth_ratio\":0.15,\n" +
            "                \"smooth_win_size\":20000, \n" +
            "                \"stall_threshold\":200, \n" +
            "                \"flv_sync_ratio\":0.1, \n" +
            "                \"min_target_delay\": 300, \n" +
            "                \"resend_times\":15\n" +
            "            }\n" +
            "        }, \n" +
            "        \"engine_ANM\":{\n" +
            "            \"jb_param\": {\n" +
            "                \"bufferlevel\": 12, \n" +
            "                \"maxdelay\":2000, \n" +
            "                \"maxpacket\":50\n" +
            "            }\n" +
            "        }, \n" +
            "        \"engine_videocodec\": {\n" +
            "            \"bytevc1\":{\n" +
            "                \"hw_dec\":{\n" +
            "                    \"enable\":true\n" +
            "                },\n" +
            "                \"sw_dec\":{\n" +
            "                    \"enable\":false\n" +
            "                }\n" +
            "            }, \n" +
            "            \"h264\":{\n" +
            "                \"hw_dec\": {\n" +
            "                    \"enable\":true\n" +
            "                }\n" +
            "            }\n" +
            "        }, \n" +
            "        \"engine_firstFrame\":{\n" +
            "            \"fps_limit_seconds\": 1, \n" +
            "            \"hw_init_delayed_ms\": 2000, \n" +
            "            \"store_packet_enabled\": true\n" +
            "        }\n" +
            "    },\n" +
            "    \"FallbackThreshold\":5000,\n" +
            "    \"MaxRetryCount\":10,\n" +
            "    \"MinJitterBuffer\":300,\n" +
            "    \"EnableRtsSDK\":1,\n" +
            "    \"EnableFixAbnormalDestruct\":1,\n" +
            "    \"RtcProfileParameter\":{\n" +
            "        \"use_pre_codec\":1,\n" +
            "        \"fix_log_crash\":1, \n" +
            "        \"mini_sdp_port\": 8000,\n" +
            "        \"mini_sdp_verify\":1,\n" +
            "        \"enable_0_rtt\":1,\n" +
            "        \"enable_cdn_drop_frame_on_start\":1\n" +
            "    }\n" +
            "}";

    public void addUrl(String url) {
        addUrl(url, this.defaultResolution, this.defaultEncodeType, this.defaultMediaSourceType, this.defaultMediaFormt);
    }

    public void addUrl(String url, String encodeType, String mediaSourceType, String mediaFormt) {
        addUrl(url, this.defaultResolution, encodeType, mediaSourceType, mediaFormt);
    }

    /**
     * Values are stored as given with no checks, so two entries with the same resolution, source
     * type and format end with the later URL replacing the earlier one in getStreamInfo.
     */
    public void addUrl(String url, String resolution, String encodeType, String mediaSourceType, String mediaFormt) {
        TTLiveURLComponent component = new TTLiveURLComponent();
        component.mURL = url;
        component.mResolution = resolution;
        component.mEncodeType = encodeType;
        component.mMediaSourceType = mediaSourceType;
        component.mMediaFormat = mediaFormt;

        urlComponents.add(component);
    }

    /**
     * Any result other than 1 forces the swap; with 1, the swap still happens when settings turn
     * bytevc1 hardware decoding off (inByteVC1BlackList true) and software decoding is forbidden
     * (isSoftByteVC1Open false).
     */
    private void checkLicense () {
        //校验ByteVC1 权限
        int featureResult = LicenseManager.getInstance().checkFeatureAuth("live_pull", "bvc1");
        MyLog.i(TAG, TAG + ", checkLicense: ,featureResult:" + featureResult);
        if (featureResult != 1) {
            changeSourceType();
        } else if (inByteVC1BlackList() && !isSoftByteVC1Open()) {
            //          再次检查 黑名单是否包含
            changeSourceType();
        }
    }

    /**
     * Walks settings, then sdk_params, then the live_pull_settings string parsed as JSON; a
     * missing level, an empty string, a parse error or an absent key all give false.
     */
    private boolean inByteVC1BlackList() {
        // 检查是否在bytevc1 黑名单 中
        JSONObject jsonObject = GlobalSdkParams.getInstance().getSettings();
        if (jsonObject == null)
            return false;
        JSONObject sdkParamsObject = jsonObject.optJSONObject("sdk_params");
        if (sdkParamsObject == null)
            return false;
        String pullSetting = sdkParamsObject.optString("live_pull_settings");

        if (!TextUtils.isEmpty(pullSetting)) {
            try {
                JSONObject sdkParamsJson = new JSONObject(pullSetting);
                if (!sdkParamsJson.has("live_sdk_bytevc1_hardware_decode_enable"))
                    return false;
                int enableBytevc1 = sdkParamsJson.optInt("live_sdk_bytevc1_hardware_decode_enable");
                // optInt returns 0 for a value that cannot be read as a number, so such a value
                // also counts as blacklisted.
                return enableBytevc1 == 0;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * True only when live_pull_settings parses and the forbid flag is absent or 0, since optInt
     * turns a missing key into 0; missing settings or a parse error give false.
     */
    private boolean isSoftByteVC1Open()
    {
        JSONObject jsonObject = GlobalSdkParams.getInstance().getSettings();
        if(jsonObject != null)
        {
            JSONObject sdkParamsObject = jsonObject.optJSONObject("sdk_params");
            if (sdkParamsObject == null)
                return false;
            String pullSetting = sdkParamsObject.optString("live_pull_settings");

            if (!TextUtils.isEmpty(pullSetting)) {
                try {
                    JSONObject sdkParamsJson = new JSONObject(pullSetting);
                    int softDecodeForbidden = sdkParamsJson.optInt("live_sdk_bytevc1_software_decode_forbiden");
                    if(softDecodeForbidden != 0)
                        return false;
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Example: with entries A (bytevc1, main) and B (h264, backup), A becomes backup and B becomes
     * main, so the h264 URL is written as the main source.
     */
    protected void changeSourceType() {
        TTLiveURLComponent mainByteVC1Component = null;
        TTLiveURLComponent backupH264Component = null;
        // When several entries match one role, the last one in list order is the one kept.
        for (TTLiveURLComponent component :
                urlComponents) {
            if (MEDIA_ENCODE_TYPE_BYTEVC1.equals(component.mEncodeType) && MEDIA_SOURCE_TYPE_MAIN.equals(component.mMediaSourceType))
            {
                mainByteVC1Component = component;
            }
            if (MEDIA_ENCODE_TYPE_H264.equals(component.mEncodeType) && MEDIA_SOURCE_TYPE_BACKUP.equals(component.mMediaSourceType))
            {
                backupH264Component = component;
            }
        }
        // Both roles must be found; a bytevc1 main entry with no h264 backup stays main and
        // nothing changes.
        if (mainByteVC1Component != null && backupH264Component != null)
        {
            mainByteVC1Component.mMediaSourceType = MEDIA_SOURCE_TYPE_BACKUP;
            backupH264Component.mMediaSourceType = MEDIA_SOURCE_TYPE_MAIN;
        }
    }

    /**
     * Meant to run after the addUrl calls; the license check comes first so that the swapped
     * source types are what gets written.
     */
    public String getStreamInfo()
    {
        checkLicense();

        for (TTLiveURLComponent component :
                urlComponents) {
            // Builds the tree lazily, one level at a time, creating a missing level before reading
            // it back with optJSONObject.
            if (infoData == null)
                infoData = new JSONObject();
            if (!infoData.has("data")) {
                try {
                    infoData.put("data", new JSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONObject jsonData = infoData.optJSONObject("data");

            if (!jsonData.has(component.mResolution))
            {
                try {
                    jsonData.put(component.mResolution, new JSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONObject jsonResolution = jsonData.optJSONObject(component.mResolution);
            if (!jsonResolution.has(component.mMediaSourceType))
            {
                try {
                    jsonResolution.put(component.mMediaSourceType, new JSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONObject jsonSourceType = jsonResolution.optJSONObject(component.mMediaSourceType);
            try {
                // Keyed by format, so a flv and an lls entry for the same pair sit side by side
                // under that pair.
                jsonSourceType.put(component.mMediaFormat, component.mURL);

                // Only the first entry to reach a resolution/source pair sets sdk_params. Example:
                // origin/main flv added before origin/main lls gives VCodec h264 and SuggestFormat
                // flv, and the lls URL is added with no LLSConfig.
                if (!jsonSourceType.has("sdk_params")) {
                    JSONObject jsonSdkParams = new JSONObject();
                    jsonSdkParams.put("VCodec", component.mEncodeType);
                    jsonSdkParams.put("SuggestFormat", component.mMediaFormat);
                    // Both suggestion keys take the format value, for example flv for a flv entry.
                    jsonSdkParams.put("SuggestProtocol", component.mMediaFormat);
                    if (MEDIA_FORMT_LLS.equals(component.mMediaFormat))
                    {
                        jsonSdkParams.put("LLSConfig", new JSONObject(LLSConfig));
                    }
                    // The NNSR block uses the same fixed values for every entry, whatever its
                    // resolution or codec.
                    JSONObject jsonNNSR = new JSONObject();
                    jsonNNSR.put("Enabled", 1);
                    jsonNNSR.put("LongerSideUpperBound", 1280);
                    jsonNNSR.put("ShorterSideUpperBound", 600);
                    jsonNNSR.put("FrameRateUpperBound", 30);
                    jsonNNSR.put("ModuleName", "live_pull");
                    jsonSdkParams.put("NNSR",jsonNNSR);
                    jsonSourceType.put("sdk_params", jsonSdkParams);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // With no entries the loop never runs, so this keeps the result from being null and the
        // method returns an empty JSON object, "{}".
        if (infoData == null)
            infoData = new JSONObject();
        MyLog.i(TAG, TAG + ", getStreamInfo: ,infoData:" + infoData.toString());
        return infoData.toString();
    }

}
