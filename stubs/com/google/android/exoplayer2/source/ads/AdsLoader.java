// Stand-in for ExoPlayer 2's AdsLoader: the player asks it for the ad of an ad tag.
package com.google.android.exoplayer2.source.ads;

import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;

public interface AdsLoader {

    interface Provider {
        AdsLoader getAdsLoader(MediaItem.AdsConfiguration adsConfiguration);
    }

    /** Loads the ad tag and returns the ad's duration in ms, or 0 when there is no ad to play. */
    long loadAd(Uri adTagUri);
}
