/*
 * Exposes the last station's channels and streams as a browsable media tree and keeps a media
 * session in step with the player. onCreate builds the shared session and its callback.
 * onLoadChildren waits for Initializer and the channel list, then loadMediaItems subscribes once
 * to player events and answers the root, channel-list or single-channel request. Entry, track-data
 * and progress events flow into updatePlaybackState and updateMetadata. These rewrite
 * currentMetaData, lastEntryEvent and the state builder and push them to mediaSession, while
 * transport callbacks forward commands to PlayerManager. mediaSession is dereferenced with !!
 * throughout, so onCreate must run before any load or player event.
 */
package com.fenvitor.player.library.auto

import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log

import androidx.media.MediaBrowserServiceCompat

import com.fenvitor.player.library.R
import com.fenvitor.player.library.managers.ArtWorkManager
import com.fenvitor.player.library.managers.Initializer
import com.fenvitor.player.library.managers.StringsManager
import com.fenvitor.player.library.managers.analytics.AnalyticsManager
import com.fenvitor.player.library.managers.application.ApplicationManager
import com.fenvitor.player.library.managers.media.EntryEvent
import com.fenvitor.player.library.managers.media.MediaPlayerNotificationManager
import com.fenvitor.player.library.managers.media.PlayerManager
import com.fenvitor.player.library.managers.media.TrackDataEvent
import com.fenvitor.player.library.managers.station.ChannelsManager
import com.fenvitor.player.library.managers.station.StationManager
import com.fenvitor.player.library.restrict.RestrictionsManager
import com.fenvitor.player.library.ui.engine.Util
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsUtils
import com.fenvitor.player.library.utils.StringUtil
import com.fenvitor.playerlibrary.model.Channel
import com.fenvitor.playerlibrary.model.Stream

import info.debatty.java.stringsimilarity.Damerau

import rx.Subscription

import java.util.Locale

class ANMediaBrowserService : MediaBrowserServiceCompat() {

    /**
     * mediaSession lives in the companion, so it is one per process and can be read outside the
     * service; each onCreate overwrites it.
     */
    companion object {
        @JvmField
        internal val TAG: String = ANMediaBrowserService::class.java.simpleName

        /**
         * The only root id handed to clients; loadMediaItems matches it case-insensitively and
         * answers with one browsable node.
         */
        const val MEDIA_ID_EMPTY_ROOT = "__EMPTY_ROOT__"

        /**
         * Media id of that node. Any parentId starting with this prefix lists channels; every
         * other non-root id is looked up as a channel id.
         */
        const val CHANNELS = "channels_"


        var mediaSession: MediaSessionCompat? = null
    }

    /**
     * Holds mPreparedMedia, which is kept equal to currentMetaData whenever the metadata is
     * rebuilt.
     */
    private var callback: MediaSessionCallback? = null
    /**
     * Rebuilt from scratch on every updatePlaybackState; onSeekTo reuses whatever instance is
     * current to post a temporary buffering state.
     */
    private var mStateBuilder: PlaybackStateCompat.Builder? = null
    /**
     * These subscriptions are created together in registerForPlayerEvents; entryEventSubscription
     * alone serves as the "already registered" check.
     */
    private var trackDataSubscription: Subscription? = null
    private var progressEventSubscription: Subscription? = null
    private var entryEventSubscription: Subscription? = null
    private var eulaSubscription: Subscription? = null
    /**
     * Most recent entry event; availableActions reads it to pick live or on-demand actions,
     * progress handling ignores events until it is set, and onSeekTo replays it.
     */
    private var lastEntryEvent: EntryEvent? = null
    /**
     * Cleared when a new entry starts PREPARING so the old track's title and icon are not applied
     * to the new stream.
     */
    private var trackDataEvent: TrackDataEvent? = null
    /**
     * Makes sure this service calls Initializer.initialize at most once, even if several
     * onLoadChildren calls arrive before initialization ends.
     */
    var initCalled = false
    /**
     * Duration of the stream whose metadata was last built, as stored before the ×1000 scaling;
     * updateMetadata compares against it to skip rebuilds.
     */
    private var lastStreamDurationInMetadata: Long = 0
    private var lastLoadedStream: Stream? = null
    private var sessionExtras: Bundle? = null
    /**
     * Milliseconds, compared with differences of System.currentTimeMillis in the progress handler.
     */
    private val MIN_EVENT_UPDATE = 1000
    private val handler: Handler
    /**
     * Base for later edits: track-title and artwork updates copy it and change single keys instead
     * of rebuilding from the stream.
     */
    private var currentMetaData: MediaMetadataCompat? = null
    /**
     * Wall-clock stamp moved by onSeekTo and by progress events that repeat
     * PlayerManager.lastProgress.
     */
    private var lastTimeEventUpdated: Long = 0

    init {
        // Handler() without a looper binds to the looper of the thread constructing the service;
        // onSeekTo uses it for the delayed state restore.
        this.handler = Handler()

    }


    /**
     * Creates the session, wires callbacks and publishes an initial playback state. Everything
     * else assumes mediaSession is non-null after this.
     */
    override fun onCreate() {

        super.onCreate()
        Log.d(TAG, "onCreate")

        // Create a MediaSessionCompat
        mediaSession = MediaSessionCompat(baseContext, TAG)
        // The callback is inner to this service, so its handlers call straight into
        // handlePlayRequest, updatePlaybackState and the shared fields.
        callback = MediaSessionCallback(mediaSession!!)


        // Set the session's token so that client activities can communicate with it.
        sessionToken = mediaSession!!.sessionToken

        mediaSession!!.setCallback(callback)


        // Lets the session receive media-button and transport-control commands, which arrive in
        // MediaSessionCallback.
        mediaSession!!.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)

        sessionExtras = Bundle()
        // Three flags are written into sessionExtras through CarHelper, and the same bundle is
        // then attached to the session.
        CarHelper.setSlotReservationFlags(sessionExtras, true, true, true)
        mediaSession!!.setExtras(sessionExtras)


        // Initial actions lack ACTION_PLAY; the first entry event replaces them with
        // availableActions, which adds PLAY or PAUSE by player state.
        mStateBuilder = PlaybackStateCompat.Builder()
            .setActions(
                PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SEEK_TO or
                        PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
            )

        mediaSession!!.setPlaybackState(mStateBuilder!!.build())

    }


    /**
     * Unsubscribes the player streams before releasing the session, so later player events do not
     * reach a released session through the !! calls.
     */
    override fun onDestroy() {
        if (entryEventSubscription != null) {
            entryEventSubscription!!.unsubscribe()
            entryEventSubscription = null
        }

        if (trackDataSubscription != null) {
            trackDataSubscription!!.unsubscribe()
            trackDataSubscription = null
        }

        if (progressEventSubscription != null) {
            progressEventSubscription!!.unsubscribe()
        }

        if (eulaSubscription != null) {
            eulaSubscription!!.unsubscribe()
            eulaSubscription = null
        }
        if (mediaSession != null) {
            // The companion field keeps pointing at the released session after this.
            mediaSession!!.release()
        }
        super.onDestroy()
    }

    /**
     * Every client, whatever its package or uid, gets the same root with no extras.
     */
    override fun onGetRoot(
        clientPackageName: String,
        clientUid: Int,
        rootHints: Bundle?
    ): MediaBrowserServiceCompat.BrowserRoot? {
        Log.d(TAG, "onGetRoot, $clientPackageName,$clientUid,$rootHints")
        return BrowserRoot(MEDIA_ID_EMPTY_ROOT, null)
    }

    override fun onLoadChildren(
        parentId: String,
        result: Result<List<MediaBrowserCompat.MediaItem>>
    ) {
        Log.d(TAG, "onLoadChildren initCalled=" + initCalled + " threadId = " + Thread.currentThread().id)
        // detach lets sendResult be called later from asynchronous callbacks; returning without
        // detaching or sending a result would not be allowed by the browser service.
        result.detach()
        val initializer = Initializer.getInstance()
        // Fast path: with initialization finished, the request is answered directly.
        if (initializer != null && initializer.isInitialized) {
            loadMediaItems(parentId, result)
            return
        }
        // Starts initialization only if neither this service nor anything else has started it;
        // otherwise this call just waits below.
        if (!initCalled && !Initializer.isInitializing) {
            initCalled = true
            Initializer.initialize(getApplication())
        }

        // The success flag is only logged; the branch depends on whether ApplicationManager
        // already holds an application.
        Initializer.getInstance().subscribe { success ->
            Log.d(
                TAG,
                "initialization callback $success, " + (ApplicationManager.getInstance()
                    .application != null)
            )
            // The application is known, so restrictions are set up and the reply waits for the
            // last station's channel list before building items.
            if (ApplicationManager.getInstance().application != null) {
                RestrictionsManager.initialize(applicationContext)
                val channelsObs =
                    ChannelsManager.getInstance().getObservable(ApplicationManager.getLastStationId())
                channelsObs.subscribe { o -> loadMediaItems(parentId, result) }
            } else {
                // No application yet: the observable is reset and the reply waits for the
                // application to load, refreshing the last station id first so the channel query
                // targets it.
                ApplicationManager.getInstance().updateObservable(false)
                ApplicationManager.getInstance().subscribeToApplication({ data ->
                    ApplicationManager.getInstance().refreshLastStationId()
                    RestrictionsManager.initialize(applicationContext)
                    val channelsObs =
                        ChannelsManager.getInstance().getObservable(ApplicationManager.getLastStationId())
                    channelsObs.subscribe { o -> loadMediaItems(parentId, result) }
                }) { error ->
                    result.sendResult(ArrayList())
                }
            }
        }
    }

    /**
     * Called from every loadMediaItems; the check makes it a no-op while the entry-event
     * subscription is still live.
     */
    private fun registerForPlayerEvents() {
        if (entryEventSubscription != null) {
            if (!entryEventSubscription!!.isUnsubscribed) {
                return
            }
        }

        progressEventSubscription = PlayerManager.getInstance()
            .subscribeToProgressEvent { progressEvent ->
                if (MediaPlayerNotificationManager.instance != null &&
                    MediaPlayerNotificationManager.instance!!
                        .isPlaying && !PlayerManager.getInstance().isPlaying
                ) {
                    //engine started playing in background, but we are not in notification.Start notification also
                    //TODO call this only for first state
                    MediaPlayerNotificationManager.instance?.forceOnPlayStart()
                }
                if (lastEntryEvent == null) {
                    return@subscribeToProgressEvent
                }
                // Throttle window: the stamp moves only when more than MIN_EVENT_UPDATE ms have
                // passed and the progress equals lastProgress. Example: stamp at 0 ms and a
                // matching event at 1500 ms moves it to 1500.
                if (System.currentTimeMillis() - lastTimeEventUpdated > MIN_EVENT_UPDATE) {
                    if (progressEvent.progress == PlayerManager.getInstance().lastProgress) {
                        lastTimeEventUpdated = System.currentTimeMillis()
                    }
                }
            }

        // Each entry event becomes a playback state; a PREPARING event also drops the stale track
        // data first.
        entryEventSubscription = PlayerManager.getInstance().subscribeToEntryEvents { entryEvent ->
            if (entryEvent.state == EntryEvent.State.PREPARING) {
                //prevent small icons of old track till set data to fully ready state
                trackDataEvent = null
            }
            updatePlaybackState(entryEvent)
        }

        trackDataSubscription = PlayerManager.getInstance().subscribeToTrackDataEvent { event ->
            trackDataEvent = event
            //Update track title
            // Starts from the current metadata, if any, and replaces only the title, keeping
            // duration, artist and art.
            val builder = (currentMetaData?.let { MediaMetadataCompat.Builder(it) } ?: MediaMetadataCompat.Builder())
                .putString(
                    MediaMetadataCompat.METADATA_KEY_TITLE,
                    trackDataEvent!!.getTrackData().getTitle()
                )
            currentMetaData = builder.build()
            if (callback != null) {
                callback!!.mPreparedMedia = currentMetaData
            }
            // The title change is pushed immediately; artwork for the new track follows
            // asynchronously through loadLogoFromTrackData.
            mediaSession!!.setMetadata(currentMetaData)
            loadLogoFromTrackData(trackDataEvent)
        }

    }

    /**
     * Requires a non-null event. The track data's string form is the artwork lookup key, and the
     * stream id is used only in log messages.
     */
    private fun loadLogoFromTrackData(event: TrackDataEvent?) {

        val streamId = event!!.getStream().getId()
        val text = event.getTrackData().toString()

        ArtWorkManager.getInstance().getArtWorkInfo(text)
            .subscribe(
                { artworkInfo ->
                    if (artworkInfo == null || StringUtil.isStringEmpty(artworkInfo.imageUrl)) {
                        Log.w(
                            TAG,
                            "No artworkInfo found for stream:$streamId with currentMetaData:$text"
                        )
                    } else {
                        val artworkUrl = artworkInfo.imageUrl
                        displayArtwork(artworkUrl)
                    }
                }
            ) { error ->
                Log.e(
                    TAG,
                    "Failed to retrieve any artwork for stream: "
                            + streamId
                            + " with corresponding  currentMetaData: "
                            + text
                            + "",
                    error
                )
            }
    }

    /**
     * Answers one browse request in one of three ways: root, channel list, or the streams of one
     * channel. Every path ends in exactly one sendResult call, including error paths.
     */
    fun loadMediaItems(
        parentId: String,
        result: Result<List<MediaBrowserCompat.MediaItem>>
    ) {

        registerForPlayerEvents()
        val stationId = ApplicationManager.getLastStationId()
        Log.d(
            TAG,
            "loadMediaItems parentId=$parentId"
        )

        // The root gets a single browsable node titled with the app name, whose id is the CHANNELS
        // prefix.
        if (parentId.equals(MEDIA_ID_EMPTY_ROOT, ignoreCase = true)) {

            val mediaItems = ArrayList<MediaBrowserCompat.MediaItem>()

            val builder = MediaDescriptionCompat.Builder()
                .setTitle(StringsManager.getInstance().getString(R.string.app_name))
                .setMediaId(CHANNELS)
            val item = MediaBrowserCompat.MediaItem(
                builder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
            )
            mediaItems.add(item)


            result.sendResult(mediaItems)
            return
        }


        val isChannelId: Boolean = parentId.startsWith(CHANNELS)


        if (isChannelId) {

            // An absent or empty cache triggers a fetch; limit(1) takes only the first emission so
            // the result is sent once.
            if (ChannelsManager.getInstance()
                    .getChannels(stationId) == null || ChannelsManager.getInstance()
                    .getChannels(stationId).size == 0
            ) {
                //retrieve channels
                val channelsObs =
                    ChannelsManager.getInstance().getObservable(stationId).limit(1)
                channelsObs.subscribe(
                    { channels ->
                        Log.d(TAG, "got channels " + channels.size)
                        publishChannels(channels, result)
                    }
                ) { error ->
                    Log.e(TAG, "Could not handle retrieve of channels...")
                    result.sendResult(ArrayList())
                }

            } else {
                publishChannels(ChannelsManager.getInstance().getChannels(stationId), result)

            }
        } else {

            // Any other id is treated as a channel id; an unknown id may just mean channels are
            // not loaded yet.
            val currentChannel: Channel? = ChannelsManager.getInstance().getChannel(parentId)
            Log.d(
                TAG,
                "currentChannel " + (currentChannel != null)
            )

            if (currentChannel == null) {
                val channelsObs =
                    ChannelsManager.getInstance().getObservable(stationId).limit(1)
                channelsObs.subscribe(
                    { channels ->
                        Log.d(TAG, "got channels2 " + channels.size)
                        // After the fetch the channel is looked up again; still unknown means an
                        // empty reply rather than an error.
                        val currentChannel: Channel? = ChannelsManager.getInstance().getChannel(parentId)
                        if (currentChannel == null) {
                            result.sendResult(ArrayList())
                        } else {
                            publishStreams(currentChannel, result)
                        }


                    }
                ) { error ->
                    Log.e(TAG, "Could not handle retrieve of channels2...")
                    result.sendResult(ArrayList())
                }
            } else {
                publishStreams(currentChannel, result)
            }
        }
    }


    /**
     * Builds playable items from a channel's streams, skipping CTL and HTML types. Each item's
     * media id is the stream id, which onPlayFromMediaId later resolves through
     * ChannelsManager.getStream.
     */
    fun publishStreams(
        channel: Channel, result: Result<List<MediaBrowserCompat.MediaItem>>
    ) {
        val streamsForChannel = channel.streams
        val mediaItems = ArrayList<MediaBrowserCompat.MediaItem>()
        for (stream in streamsForChannel) {
            if (stream.type == Stream.TypeEnum.CTL || stream.type == Stream.TypeEnum.HTML) {
                continue
            }
            val itemBuilder = MediaDescriptionCompat.Builder()
                .setTitle(stream.name)
                .setDescription(stream.description)
                .setMediaId(stream.id)
                .setMediaUri(Uri.parse(stream.url))

            // Each stream gets its own Bundle, so icon extras from one item never leak into the
            // next.
            updateMetadataIcons(itemBuilder, Bundle(), stream, channel)
            mediaItems.add(
                MediaBrowserCompat.MediaItem(
                    itemBuilder.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
                )
            )
        }

        Log.d(TAG, "sending results of " + mediaItems.size)
        result.sendResult(mediaItems)
    }



    /**
     * Picks an image in the order stream image, then the stream's own channel image, then the
     * passed channel's image. Example: a stream without image whose channel has one uses that,
     * ignoring the argument. The chosen string goes through AlbumArtContentProvider.mapUri; any
     * exception is printed and yields null.
     */
    private fun getIconUriFromStreamOrChannel(stream: Stream?, channel: Channel?): Uri? {

        try {
            var imageString: String? = null


            if (stream != null && stream.image != null) {
                imageString = stream.image

            } else if (imageString == null && stream!= null && stream.channel != null && stream.channel.image != null   ) {
                imageString = stream.channel.image
            }

            if (imageString == null && channel != null && channel.image != null) {
                imageString = channel.image
            }

            if (imageString != null) {
                return AlbumArtContentProvider.mapUri(Uri.parse(imageString))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()

        }


        return null
    }

    /**
     * With no icon URI the builder is left untouched and the extras bundle is not attached.
     */
    private fun updateMetadataIcons(
        itemBuilder: MediaDescriptionCompat.Builder,
        extras: Bundle,
        stream: Stream?,
        channel: Channel?
    ) {
        val iconUri = getIconUriFromStreamOrChannel(stream, channel)


        Log.d(TAG, "updateMetadataIcons $iconUri")
        if (iconUri != null) {

            // The same URI is written under the display-icon, album-art and art keys, so clients
            // reading any of them find an image.
            extras.putString(
                MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI,
                iconUri.toString()
            )

            extras.putString(
                MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                iconUri.toString()
            )
            extras.putString(
                MediaMetadataCompat.METADATA_KEY_ART_URI,
                iconUri.toString()
            )


            itemBuilder.setExtras(extras)
            itemBuilder.setIconUri(iconUri)
        }
    }

    /**
     * Lists the filtered audio channels; an empty input list sends an empty result at once.
     */
    private fun publishChannels(
        channels: List<Channel>,
        result: Result<List<MediaBrowserCompat.MediaItem>>
    ) {

        Log.d(
            TAG,
            "publishChannels " + channels.size
        )
        if (channels.size == 0) {

            Log.d(
                TAG,
                "initialization failed on loading channels"
            )
            result.sendResult(ArrayList())
            return
        }
        val mediaItems = ArrayList<MediaBrowserCompat.MediaItem>()

        val filtered = ProgramsUtils.filterAudioChannels(channels)
        // On API levels below N the filtered order is left as returned by filterAudioChannels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // "Live" sorts ahead of all others and the rest go by name. Example: Rock, Live, Jazz
            // becomes Live, Jazz, Rock.
            filtered.sortWith(Comparator { lhs, rhs ->
                if (lhs.name == "Live") {
                    -1
                } else if (rhs.name == "Live") {
                    1
                } else
                    lhs.name.compareTo(rhs.name)
            })
        }

        //live stream pushed on first position if exists
        for (filteredChannel in filtered) {
            // The "Live" channel is shown as its first stream, so it is playable directly; it must
            // have at least one stream. Other channels stay browsable under their channel id,
            // which loadMediaItems later resolves with getChannel.
            val stream: Stream? = if (filteredChannel.name == "Live")
                filteredChannel.streams[0]
            else
                null
            val itemBuilder: MediaDescriptionCompat.Builder = MediaDescriptionCompat.Builder()
                .setTitle(if(stream != null)  stream.name else filteredChannel.name )
                .setDescription(if(stream != null) stream.description else filteredChannel.description)
                .setMediaId(if(stream != null) stream.id else filteredChannel.id)
            if (stream != null) {
                itemBuilder.setMediaUri(Uri.parse(stream.url))
            }

            val extras = Bundle()
            updateMetadataIcons(itemBuilder, extras, stream, filteredChannel)
            mediaItems.add(
                MediaBrowserCompat.MediaItem(
                    itemBuilder.build(),
                    if (stream != null) MediaBrowserCompat.MediaItem.FLAG_PLAYABLE else MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
                )
            )
        }
        result.sendResult(mediaItems)
    }


    /**
     * Receives transport commands from clients and maps them onto PlayerManager calls and the
     * service's shared state.
     */
    private inner class MediaSessionCallback(private val mSession: MediaSessionCompat) :
        MediaSessionCompat.Callback() {
        /**
         * Local queue kept in step with add/remove calls; mQueueIndex is -1 while empty and
         * becomes 0 after the first add.
         */
        private val mPlaylist = ArrayList<MediaSessionCompat.QueueItem>()
        private var mQueueIndex = -1
        /**
         * Mirror of the service's currentMetaData, assigned wherever that is rebuilt.
         */
        var mPreparedMedia: MediaMetadataCompat? = null


        /**
         * The queue id is the description's hashCode, so equal descriptions get equal ids.
         */
        override fun onAddQueueItem(description: MediaDescriptionCompat) {
            mPlaylist.add(
                MediaSessionCompat.QueueItem(
                    description,
                    description.hashCode().toLong()
                )
            )
            mQueueIndex = if (mQueueIndex == -1) 0 else mQueueIndex
        }

        /**
         * Removal builds an item with the same hash-based id as onAddQueueItem; emptying the list
         * resets the index to -1.
         */
        override fun onRemoveQueueItem(description: MediaDescriptionCompat) {
            mPlaylist.remove(
                MediaSessionCompat.QueueItem(
                    description,
                    description.hashCode().toLong()
                )
            )
            mQueueIndex = if (mPlaylist.isEmpty()) -1 else mQueueIndex
        }

        /**
         * Preparing activates the session if it is not already active.
         */
        override fun onPrepare() {
            super.onPrepare()

            if (!mSession.isActive) {
                mSession.isActive = true
            }

        }

        /**
         * A plain play resolves its stream inside handlePlayRequest: last entry first, then the
         * first channel's first stream.
         */
        override fun onPlay() {
            Log.d(TAG, "play")
            handlePlayRequest(null)
        }

        /**
         * Only logged; no queue navigation happens.
         */
        override fun onSkipToQueueItem(queueId: Long) {
            Log.d(TAG, "OnSkipToQueueItem:$queueId")
        }

        override fun onSeekTo(position: Long) {

            // Stamping the time here pushes back the progress throttle in registerForPlayerEvents
            // after a seek.
            lastTimeEventUpdated = System.currentTimeMillis()
            Log.d(TAG, "onSeekTo:$position")


            // Rounds milliseconds to the nearest whole second for PlayerManager.seek. Example:
            // 2499 ms gives 2999/1000 = 2, 2500 ms gives 3.
            val corrected = position + 500
            val seeks = (corrected / 1000).toInt()

            PlayerManager.getInstance().seek(seeks)


            // Clients see BUFFERING at the requested position right away; 500 ms later the entry
            // event captured before the seek is applied again to restore the real state.
            if (lastEntryEvent != null) {
                val oldEntryEvent = lastEntryEvent

                mStateBuilder?.setState(
                    PlaybackStateCompat.STATE_BUFFERING,
                    position,
                    1f,
                    SystemClock.elapsedRealtime()
                )
                mediaSession?.setPlaybackState(mStateBuilder?.build())
                handler.postDelayed(Runnable { updatePlaybackState(oldEntryEvent!!) }, 500)
            }
        }

        /**
         * The media id is a stream id from publishStreams or publishChannels; handlePlayRequest
         * falls back when it is unknown.
         */
        override fun onPlayFromMediaId(mediaId: String, extras: Bundle) {
            Log.d(
                TAG,
                "playFromMediaId mediaId:$mediaId  extras=$extras"
            )
            handlePlayRequest(mediaId)
        }

        override fun onPause() {
            Log.d(
                TAG,
                "pause. current state="
            )
            handlePauseRequest()
        }

        /**
         * Only the player is stopped; the session remains active.
         */
        override fun onStop() {
            Log.d(
                TAG,
                "stop. current state="
            )
            PlayerManager.getInstance().stop()
        }

        /**
         * Moves forward through streams: next in the same channel, else the first stream of the
         * next channel in the last station's list, else wrap to the very first stream. Example:
         * channel at the last of three streams jumps to stream 0 of the next channel. With no
         * current entry it just plays.
         */
        override fun onSkipToNext() {
            Log.d(TAG, "skipToNext")
            val oldEv = PlayerManager.getInstance().lastEvent

            if (oldEv.entry == null) {
                handlePlayRequest(null)
            } else {
                val channels = ChannelsManager.getInstance()
                    .getChannels(ApplicationManager.getLastStationId())
                val newStream: Stream
                val stream = oldEv.entry
                val channel = stream.channel
                val streams = channel.streams
                val position = Util.getIndexOfStream(streams, stream)

                if (position < streams.size - 1) {
                    newStream = streams[position + 1]
                } else {
                    val oldChannelPosition = Util.getIndexOfChannel(channels, channel)
                    if (oldChannelPosition < channels.size - 1) {
                        newStream = channels[oldChannelPosition + 1].streams[0]
                    } else {
                        newStream = channels[0].streams[0]
                    }
                }
                PlayerManager.getInstance().play(newStream)
                AnalyticsManager.getInstance().trackPlayerAction(
                    StationManager.getInstance().getStationForChannel(newStream.channel.id),
                    AnalyticsManager.PlayerAction.NEXT
                )
            }
        }

        /**
         * Mirror of skip-next: previous stream in the channel, else the last stream of the
         * previous channel, else wrap to the last stream of the last channel.
         */
        override fun onSkipToPrevious() {
            Log.d(TAG, "onSkipToPrevious")

            val oldEv = PlayerManager.getInstance().lastEvent

            if (oldEv.entry == null) {
                handlePlayRequest(null)
            } else {
                val newStream: Stream
                val stream = oldEv.entry
                val channel = stream.channel
                val streams = channel.streams
                val position = Util.getIndexOfStream(streams, stream)
                if (position > 0) {
                    newStream = streams[position - 1]
                } else {
                    val channels = ChannelsManager.getInstance()
                        .getChannels(ApplicationManager.getLastStationId())
                    val oldChPosition = Util.getIndexOfChannel(channels, channel)
                    if (oldChPosition > 0) {
                        newStream = channels[oldChPosition - 1].streams[channels[oldChPosition - 1].streams.size - 1]
                    } else {
                        newStream =
                            channels[channels.size - 1].streams[channels[channels.size - 1].streams.size - 1]
                    }
                }
                PlayerManager.getInstance().play(newStream)
                AnalyticsManager.getInstance().trackPlayerAction(
                    StationManager.getInstance().getStationForChannel(newStream.channel.id),
                    AnalyticsManager.PlayerAction.PREVIOUS
                )
            }
        }

        /**
         * Fuzzy-matches the query by Damerau distance against lowercased channel and stream names;
         * the query itself is compared as passed. A channel match plays its first stream.
         */
        override fun onPlayFromSearch(query: String, extras: Bundle) {

            Log.d(
                TAG,
                "playFromSearch  query=$query"
            )

            val d = Damerau()
            // Start value 100 means any candidate closer than 100 can win; with a strict "<", ties
            // keep the earlier candidate in channel order.
            var minDist = 100.0
            var matchedStream: Stream? = null
            for (ch in ChannelsManager.getInstance()
                .getChannels(ApplicationManager.getLastStationId())) {
                val chanStr = ch.name!!.lowercase(Locale.getDefault())
                var distance = d.distance(query, chanStr)
                if (distance < minDist) {
                    matchedStream = ch.streams[0]
                    minDist = distance
                }
                for (st in ch.streams) {
                    val streamStr = st.name!!.lowercase(Locale.getDefault())
                    distance = d.distance(query, streamStr)
                    if (distance < minDist) {
                        matchedStream = st
                        minDist = distance
                    }
                }
            }
            Log.d(
                TAG,
                "playFromSearch bestMatch = $minDist"
            )
            // If nothing is found, no play call is made.
            if (matchedStream != null) {
                PlayerManager.getInstance().play(matchedStream)
            }
        }

        /**
         * Custom actions are accepted and ignored.
         */
        override fun onCustomAction(action: String, extras: Bundle) {
        }
    }

    /**
     * Resolves a stream in order: the id given, then the entry of the player's last event, then
     * the first channel's first stream for the last station.
     */
    fun handlePlayRequest(streamId: String?) {

        Log.d(TAG, "handlePlayRequest " + streamId)
        var stream =
            if (streamId != null) ChannelsManager.getInstance().getStream(streamId) else null
        if (stream == null) {
            if (PlayerManager.getInstance().lastEvent != null && PlayerManager.getInstance().lastEvent.getEntry() != null) {
                stream = PlayerManager.getInstance().lastEvent.getEntry()
            } else {
                stream = ChannelsManager.getInstance().getChannels(ApplicationManager.getLastStationId())
                    .get(0).getStreams()[0]
            }
        }

        PlayerManager.getInstance().play(stream)
    }

    fun handlePauseRequest() {
        Log.d(
            TAG,
            "pause"
        )
        PlayerManager.getInstance().pause()
    }

    /**
     * Turns a player entry event into a playback state and metadata and pushes both to the
     * session. lastEntryEvent is set first because availableActions reads it when the builder is
     * created.
     */
    fun updatePlaybackState(event: EntryEvent) {

        lastEntryEvent = event

        // Player progress is scaled by 1000 into the millisecond position the session expects,
        // clamped so a negative progress reports 0.
        var seeks = (PlayerManager.getInstance().lastProgress * 1000).toLong()
        if (seeks < 0) {
            seeks = 0
        }
        Log.d(TAG, "updatePlaybackState, playback state " + event + " "+ seeks)
          // A fresh builder per event means an error message or extras from an earlier state never
          // carry over.
          mStateBuilder = PlaybackStateCompat.Builder()
            .setActions(availableActions)

        val state = event.state

        // A state not listed below leaves PlaybackStateCompat.STATE_NONE.
        var stateCode = PlaybackStateCompat.STATE_NONE
        // Both END and STOPPED map to STOPPED, and SEEK is reported as PLAYING.
        when (state) {
            EntryEvent.State.STARTED, EntryEvent.State.SEEK -> stateCode = PlaybackStateCompat.STATE_PLAYING
            EntryEvent.State.END -> stateCode = PlaybackStateCompat.STATE_STOPPED
            EntryEvent.State.STOPPED -> stateCode = PlaybackStateCompat.STATE_STOPPED
            EntryEvent.State.PAUSED -> stateCode = PlaybackStateCompat.STATE_PAUSED
            EntryEvent.State.ERROR -> stateCode = PlaybackStateCompat.STATE_ERROR
            EntryEvent.State.PREPARING -> stateCode = PlaybackStateCompat.STATE_BUFFERING
        }

        if (stateCode == PlaybackStateCompat.STATE_ERROR) {
            mStateBuilder?.setErrorMessage("Failed to play stream")
        }

        // Speed 1 with the elapsedRealtime timestamp lets clients extrapolate the position between
        // updates.
        mStateBuilder?.setState(stateCode, seeks, 1f, SystemClock.elapsedRealtime())

        val entry = event.entry

        if (entry != null) {
            val extras = Bundle()
            val itemBuilder: MediaDescriptionCompat.Builder = MediaDescriptionCompat.Builder()
                .setTitle(entry.name)
                .setDescription(entry.description)
                .setMediaId(entry.id)
                .setMediaUri(Uri.parse(entry.url))

            updateMetadataIcons(itemBuilder, extras, entry, null)

            // The queue item exists only to supply an active id, which is always 1.
            val item = MediaSessionCompat.QueueItem(itemBuilder.build(), 1)
            mStateBuilder?.setActiveQueueItemId(item.queueId)

            val customExt = Bundle()
            // The playing stream's id goes in the state extras under this key, alongside the
            // metadata media id.
            customExt.putString("androidx.media.PlaybackStateCompat.Extras.KEY_MEDIA_ID", entry.id)
            mStateBuilder?.setExtras(customExt)
            // Rebuilds metadata only when the stream changed; see updateMetadata's skip rules.
            updateMetadata(entry)
        }


        // Sent even when the event has no entry, then it repeats whatever currentMetaData already
        // holds, possibly null.
        mediaSession?.setMetadata(currentMetaData)


        mediaSession!!.setPlaybackState(mStateBuilder?.build())
    }



    /**
     * Rebuilds session metadata for a stream, skipping work when nothing changed. A null stream
     * only forgets the last one.
     */
    fun updateMetadata(stream: Stream?) {
        if (stream == null) {
            lastLoadedStream = null
            return
        }

        // Same stream again: live streams are never rebuilt, and on-demand ones only when the
        // duration changed. Example: stored 300 and new 300 returns early; a null new duration
        // rebuilds.
        if (lastLoadedStream != null && lastLoadedStream!!.id == stream.id) {
            try {
                if (stream.live == true) {
                    //doesn't need update
                    return
                }
                val oldDur = lastStreamDurationInMetadata
                val newDur = stream.duration

                if (newDur != null && oldDur == newDur) {
                    return
                }
            } catch (ex: Throwable) {
                Log.v(TAG, "updateMetadata returning catch")
                return
            }
        }

        lastLoadedStream = stream

        // Clearing first makes clients drop the previous stream's metadata before the new set
        // arrives.
        mediaSession!!.setMetadata(null)
        currentMetaData = buildMetaFromStream(stream)
        if (callback != null) {
            callback!!.mPreparedMedia = currentMetaData
        }
        // Track data belonging to this stream overlays its title and icon keys, then starts the
        // artwork lookup for that track.
        if (trackDataEvent != null) {
            if (trackDataEvent!!.getStream().getId() == stream.id) {
                //Update track title
                val builder =
                    MediaMetadataCompat.Builder(currentMetaData).putString(
                        MediaMetadataCompat.METADATA_KEY_TITLE,
                        trackDataEvent!!.getTrackData().getTitle()
                    )
                val iconUri = getIconUriFromStreamOrChannel(stream, null)
                if (iconUri != null) {

                    builder.putString(
                        MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI,
                        iconUri.toString()
                    )

                    builder.putString(
                        MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                        iconUri.toString()
                    )
                    builder.putString(
                        MediaMetadataCompat.METADATA_KEY_ART_URI,
                        iconUri.toString()
                    )
                }
                currentMetaData = builder.build()
                if (callback != null) {
                    callback!!.mPreparedMedia = currentMetaData
                }
                loadLogoFromTrackData(trackDataEvent)
            }
        }

        mediaSession!!.setMetadata(currentMetaData)

        // Without an embedded bitmap, artwork is fetched from the icon URI and attached
        // asynchronously.
        if (currentMetaData!!.description.iconBitmap == null) {
            if (currentMetaData!!.description.iconUri != null) {
                displayArtwork(currentMetaData!!.description.iconUri.toString())
            }
        }
    }

    /**
     * Sets artwork on a copy of currentMetaData. An empty URL clears the art keys; otherwise the
     * fetched bitmaps go to the session only, and currentMetaData keeps its URI-only form.
     */
    private fun displayArtwork(albumUri: String) {
        Log.d(TAG, "displayArtwork $albumUri")
        if (StringUtil.isStringEmpty(albumUri)) {
            val metadata = MediaMetadataCompat.Builder(currentMetaData)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, null)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, null)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, null)
                .build()
            mediaSession!!.setMetadata(metadata)
        } else {
            AlbumArtCache.getInstance()
                .fetch(albumUri, object : AlbumArtCache.FetchListener {
                    override fun onFetched(
                        artUrl: String,
                        bitmap: Bitmap,
                        icon: Bitmap
                    ) {
                        // Copies currentMetaData as it stands when the fetch completes, so a title
                        // update made in the meantime is kept.
                        val metadata =
                            MediaMetadataCompat.Builder(currentMetaData)
                                .putBitmap(
                                    MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                                    bitmap
                                )
                                .putBitmap(
                                    MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON,
                                    icon
                                )
                                .putString(
                                    MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                                    artUrl
                                )
                                .build()
                        mediaSession!!.setMetadata(metadata)
                    }
                })
        }
    }

    /**
     * Builds base metadata: media id, channel name as artist and stream name as title. Duration is
     * scaled ×1000 for the millisecond key, e.g. 180 becomes 180000; null counts as 0. A found
     * icon URI replaces stream.image as album-art URI.
     */
    private fun buildMetaFromStream(stream: Stream): MediaMetadataCompat {

        val iconUri = getIconUriFromStreamOrChannel(stream, null)

        var metaData = MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, stream.id)
            .putString(
                MediaMetadataCompat.METADATA_KEY_ARTIST,
                stream.channel.name
            )
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, stream.name)
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, (stream.duration ?: 0L) * 1000)
            .putString(
                MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                stream.image
            )



        // Stores the unscaled duration for updateMetadata's unchanged-duration check.
        lastStreamDurationInMetadata = stream.duration ?: 0L

        if (iconUri != null) {

            metaData.putString(
                MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI,
                iconUri.toString()
            )

            metaData.putString(
                MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                iconUri.toString()
            )

            metaData.putString(
                MediaMetadataCompat.METADATA_KEY_ART_URI,
                iconUri.toString()
            )

        }


        return metaData.build()
    }

    /**
     * Live entries offer only play/pause; others also get skip, seek and play-from actions. PAUSE
     * or PLAY is then added from PlayerManager.isPlaying, e.g. live and playing yields
     * PLAY_PAUSE|PAUSE.
     */
    private val availableActions: Long
        get() {
            val isLive = lastEntryEvent?.entry?.live == true

            var actions = if (isLive) {
                //live streams only allow play/pause
                PlaybackStateCompat.ACTION_PLAY_PAUSE
            } else {
                (PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                        PlaybackStateCompat.ACTION_SEEK_TO or
                        PlaybackStateCompat.ACTION_PLAY_PAUSE or
                        PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
                        PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH)
            }

            if (PlayerManager.getInstance().isPlaying) {
                actions = actions or PlaybackStateCompat.ACTION_PAUSE
            } else {
                actions = actions or PlaybackStateCompat.ACTION_PLAY
            }

            return actions
        }
}
