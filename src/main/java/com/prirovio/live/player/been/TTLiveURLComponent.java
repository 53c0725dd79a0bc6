/*
 * Plain public-field record with no logic; all five fields stay null until a caller assigns them.
 */
package com.prirovio.live.player.been;

/**
 * One URL entry collected by TTLiveURLComposer, with the keys it is filed under in the stream info.
 */
public class TTLiveURLComponent {
    public String mURL;
    public String mResolution;
    public String mEncodeType;
    public String mMediaSourceType;
    public String mMediaFormat;
}
