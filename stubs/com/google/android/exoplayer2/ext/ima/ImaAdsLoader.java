// Stand-in for ExoPlayer 2's IMA extension (ImaAdsLoader). The ad service is not rebuilt: this
// records the player it serves and the ad tag it is given, fetches the VAST document from the ad
// tag and plays its linear ad for the <Duration> the document gives.
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ImaAdsLoader implements AdsLoader {
    private static final Pattern DURATION =
            Pattern.compile("<Duration>\\s*(\\d+):(\\d+):(\\d+)(?:\\.(\\d+))?\\s*</Duration>");
    private Player player;
    private Uri adTagUri;

    private ImaAdsLoader() {
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public ImaAdsLoader build() {
            return new ImaAdsLoader();
        }
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void release() {
        player = null;
    }

    @Override
    public long loadAd(Uri adTagUri) {
        this.adTagUri = adTagUri;
        if (player == null) return 0;
        try {
            String vast = new DefaultHttpDataSource.Factory().read(this.adTagUri.toString());
            Matcher m = DURATION.matcher(vast);
            if (!m.find()) return 0;
            long ms = ((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 60
                    + Long.parseLong(m.group(3))) * 1000;
            return m.group(4) == null ? ms : ms + Long.parseLong(m.group(4));
        } catch (Exception e) {
            // As with IMA, an ad that fails to load is skipped and the content plays.
            return 0;
        }
    }
}
