/*
 * Plays every entry of PlaylistProvider.playList in a single ExoPlayer, using an HLS source or a
 * progressive source for each entry. It reports the end of the playlist and each change of track
 * to a PlayerEventListener. Instances come from newInstance, which sets the listener and the
 * external control view. onResume builds the player, and onPause and onStop save the window index,
 * position and play flag through stopPlayer. setUpPlayer reads these back when it seeks. While the
 * player buffers and when it becomes ready, it shows or hides a cover image and a progress bar.
 */
package br.com.belvizo.luccastoonplugin.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import br.com.belvizo.luccastoonplugin.R
import br.com.belvizo.luccastoonplugin.data.PlaylistProvider
import br.com.belvizo.luccastoonplugin.utils.Debug
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

/**
 * A simple [Fragment] subclass.
 * Use the [PlayerFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class PlayerFragment : Fragment() {

    /**
     * Set only by newInstance and cleared in onDetach, so the safe calls below do nothing after
     * detach.
     */
    private var eventListener: PlayerEventListener? = null
    /**
     * Milliseconds into the window at playIndex, saved by stopPlayer and passed to seekTo on the
     * next setup.
     */
    private var  playbackPosition: Long = 0
    private var playWhenReady = true
    /**
     * Lateinit and assigned only in newInstance, so it must be set that way before onResume
     * reaches setUpPlayer.
     */
    private lateinit var playerControlView: PlayerControlView

    /**
     * Replaced on every setUpPlayer, so callers should not keep a reference across a pause and
     * resume.
     */
    lateinit var player: SimpleExoPlayer

    /**
     * Releases the previous player and builds a new one on every resume, and queues the whole
     * playlist in order, so a window index equals a playlist index for onMediaChanged and
     * jumpToTrack.
     */
    private fun setUpPlayer() {
        // The isInitialized check keeps the first call from throwing, and later calls free the old
        // instance before it is overwritten.
        if (this::player.isInitialized) player.release()
        player = SimpleExoPlayer.Builder(context!!).build()

        view!!.findViewById<PlayerView>(R.id.playerView).player = player

        // Both the in-layout PlayerView and the external control view drive the same new player.
        playerControlView.player = player

        val playlist = PlaylistProvider.playList
        val dataSourceFactory =
                DefaultDataSourceFactory(context!!,
                        Util.getUserAgent(context!!, "Luccastoon"), DefaultBandwidthMeter())

        for (video in playlist) {
            // An empty videoFile selects the HLS stream from m3u8, and any other value plays
            // videoFile progressively.
            if (video.videoFile == "") {
                val hlsUrl = MediaItem.fromUri(video.m3u8)
                val videoSource = HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(hlsUrl)
                player.addMediaSource(videoSource)
            } else {
                Debug.log("it.videoFile = " + video.videoFile)
                val mediaItem = MediaItem.fromUri(video.videoFile)
                val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(mediaItem)
                player.addMediaSource(videoSource)
            }
        }

        // Registered before prepare, so the listener sees the first buffering state.
        player.addListener(object : Player.EventListener {
            override fun onPlaybackStateChanged(state: Int) {
                when (state) {
                    Player.STATE_BUFFERING -> {
                        // Show the cover only while buffering the start of a video
                        if (player.currentPosition == 0L) {
                            hidePlayer()
                        }
                        // Shown on every buffering, including rebuffering mid-video, when the
                        // cover stays hidden.
                        view!!.findViewById<ProgressBar>(R.id.playerProgressBar).visibility = View.VISIBLE
                    }
                    Player.STATE_READY -> {

                        showPlayer()
                        view!!.findViewById<ProgressBar>(R.id.playerProgressBar).visibility = View.INVISIBLE
                    }
                    Player.STATE_ENDED -> {
                        // With the default repeat mode (off), this comes after the last window
                        // finishes.
                        eventListener?.onPlaylistFinished()
                    }
                }
            }

            // The remaining callbacks are intentionally no-ops.
            override fun onPlayerError(error: ExoPlaybackException) {
            }

            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) = Unit

            override fun onIsLoadingChanged(isLoading: Boolean) = Unit

            override fun onLoadingChanged(isLoading: Boolean) = Unit

            override fun onTimelineChanged(timeline: Timeline, reason: Int) = Unit

            override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) = Unit

            override fun onTracksChanged(
                trackGroups: TrackGroupArray,
                trackSelections: TrackSelectionArray
            ) = Unit

            override fun onPositionDiscontinuity(reason: Int) = Unit

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) = Unit

            override fun onSeekProcessed() = Unit

            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) = Unit

            override fun onEvents(player: Player, events: Player.Events) = Unit


            override fun onRepeatModeChanged(repeatMode: Int) = Unit

            // Fires on automatic advance and on seeks into another window, such as jumpToTrack. It
            // forces playback on, even if the user had paused.
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                if (eventListener != null) {
                    eventListener?.onMediaChanged(player.currentWindowIndex)
                }
                player.playWhenReady = true
            }


            override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) = Unit

            override fun onIsPlayingChanged(isPlaying: Boolean) = Unit

            override fun onStaticMetadataChanged(metadataList: MutableList<Metadata>) = Unit
        })

        // Prepare, then seek, then restore the flag. For example, a saved index of 2 and 15000 ms
        // resumes window 2 at 15 s, playing or paused as before.
        player.prepare()
        player.seekTo(playIndex, playbackPosition)
        player.playWhenReady = playWhenReady
    }

    fun hidePlayer() {
        // A visible cover hides the video surface beneath it.
        view!!.findViewById<ImageView>(R.id.playerCover).visibility = View.VISIBLE
    }

    fun showPlayer() {
        view!!.findViewById<ImageView>(R.id.playerCover).visibility = View.INVISIBLE
    }

    /**
     * Snapshots the state that setUpPlayer restores before stop halts playback.
     */
    private fun stopPlayer() {
        playbackPosition = player.currentPosition
        playIndex = player.currentWindowIndex
        playWhenReady = player.playWhenReady
        player.stop()
    }

    override fun onResume() {
        super.onResume()
        // onResume runs on the main thread, where runOnUiThread executes the block immediately.
        activity!!.runOnUiThread {
            setUpPlayer()
        }
    }

    override fun onPause() {
        super.onPause()
        stopPlayer()
    }

    override fun onStop() {
        super.onStop()
        stopPlayer()
    }

    fun jumpToTrack(index: Int) {
        // Tapping the current item does not restart it. Any other index starts at 0 ms, which
        // leads to onMediaItemTransition. The index must be a valid window.
        if (index != player.currentWindowIndex) {
            player.seekTo(index, 0)
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_player, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        eventListener = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // The catch covers the lateinit player never having been assigned, for example when
        // onResume never ran.
        try {
            player.release()
        } catch (ignored: Exception) {
        }
    }

    companion object {
        /**
         * Stored in the companion, so it is shared by all instances in the process and a newly
         * created fragment resumes from the last saved window.
         */
        var playIndex = 0
        @JvmStatic
        fun newInstance(playerEventListener: PlayerEventListener, playerControlView: PlayerControlView) =
            PlayerFragment().apply {
                this.eventListener = playerEventListener
                this.playerControlView = playerControlView
            }
    }

    interface PlayerEventListener {
        fun onPlaylistFinished()
        /**
         * mediaIndex is the player window index, which matches the playlist position.
         */
        fun onMediaChanged(mediaIndex: Int)
    }
}
