// Stand-in for ExoPlayer 2's DefaultMediaSourceFactory: holds the data source factory that loads
// media and the provider of the ads loader for media items with an ad tag.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

public final class DefaultMediaSourceFactory {
    private final DefaultHttpDataSource.Factory dataSourceFactory;
    private AdsLoader.Provider adsLoaderProvider;

    public DefaultMediaSourceFactory(DefaultHttpDataSource.Factory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }

    public DefaultMediaSourceFactory setAdsLoaderProvider(AdsLoader.Provider adsLoaderProvider) {
        this.adsLoaderProvider = adsLoaderProvider;
        return this;
    }

    public DefaultMediaSourceFactory setAdViewProvider(AdViewProvider adViewProvider) {
        return this;
    }

    public DefaultHttpDataSource.Factory getDataSourceFactory() {
        return dataSourceFactory;
    }

    public AdsLoader.Provider getAdsLoaderProvider() {
        return adsLoaderProvider;
    }
}
