/*
 * Plays a playlist from PlaylistProvider in a full-screen player, with a horizontal strip of
 * videos, a title, a favorite toggle and four emoji reactions. onCreate may load an interstitial
 * ad, builds the list UI and attaches a PlayerFragment; that fragment's listener handles every
 * track change. On each change playback is paused, an interstitial may be shown, and onAdResolve
 * then updates the title, favorite icon, list position and highlight, preloads the next ad and
 * resumes playback. Layout changes swap in ConstraintSets cloned from other layout files and
 * animate them with ChangeBounds; isAnimating is set by updateConstraints and cleared when a
 * transition ends, and taps are ignored while it is set. Reactions go to a ReactionsDispatcher,
 * which sends them when the activity is destroyed.
 */
package br.com.belvizo.luccastoonplugin.views

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.transition.ChangeBounds
import android.transition.Transition
import android.transition.TransitionManager
import android.util.Log
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.belvizo.luccastoonplugin.R
import br.com.belvizo.luccastoonplugin.data.PlayerDataProvider
import br.com.belvizo.luccastoonplugin.data.PlaylistProvider
import br.com.belvizo.luccastoonplugin.entities.Video
import br.com.belvizo.luccastoonplugin.usecases.AdMobOperations
import br.com.belvizo.luccastoonplugin.usecases.FavoritesOperations
import br.com.belvizo.luccastoonplugin.usecases.ReactionsDispatcher
import br.com.belvizo.luccastoonplugin.utils.Debug
import com.google.android.exoplayer2.ui.PlayerControlView

class VideoPlayerActivity : AppCompatActivity() {

    /**
     * Created only on API levels above KitKat; when it is null, reactions still animate but
     * nothing is registered or dispatched.
     */
    private var reactionsDispatcher: ReactionsDispatcher? = null

    /**
     * Helpers
     */
    private lateinit var videosList: List<Video>

    /**
     * UI
     */
    private lateinit var recyclerViewLayoutManager: RecyclerView.LayoutManager
    private lateinit var videosAdapter: VideosAdapter
    /**
     * Starts true because onCreate inflates the full-screen layout; only the tap on the player
     * container flips it.
     */
    private var isFullScreen: Boolean = true
    /**
     * True while the reactions layout is applied; onReactionMainClicked toggles it, and leaving
     * full screen or picking a reaction clears it.
     */
    private var isReactionsOpened: Boolean = false


    /**
     * While true, taps on the player container, the reactions button and the emoji buttons return
     * early.
     */
    private var isAnimating: Boolean = false

    /**
     * Player
     */
    private var playerFragment: PlayerFragment? = null
    /**
     * Index into videosList of the shown video; it starts at 0 and only onAdResolve changes it,
     * and the favorite toggle and reaction registration both read it.
     */
    private var currentPlayingVideo: Int = 0
    /**
     * Holds the last index that triggered an interstitial, with -1 meaning none yet. Example: a
     * change to 3 shows an ad and stores 3; a second change reporting 3 skips it, but 3 → 4 → 3
     * shows an ad each time.
     */
    private var lastMediaToShowInterstitial: Int = -1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player_full_screen)

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            reactionsDispatcher = ReactionsDispatcher()
        }

        // If reading player data throws, the catch rebuilds it from the plugin and initializes
        // AdMob before loading the ad; AdMob is initialized here only on that path.
        try {
            if (PlayerDataProvider.playerData.shouldDisplayAds){
                Log.d("DEBUGPLUGIN", "Loading ad from onCreate")
                AdMobOperations.loadInterstitialAd(this, "ca-app-pub-0000000000000000/0000000000", "ca-app-pub-0000000000000000/0000000000")
            }
        } catch (ex: Exception){
            Log.d("DEBUGPLUGIN", "Loading player data from fallback")
            PlayerDataProvider.generatePlayerDataFromPlugin(this)
            if (PlayerDataProvider.playerData.shouldDisplayAds){
                Log.d("DEBUGPLUGIN", "Loading ad from fallback")
                AdMobOperations.initializeAdMob(this)
                AdMobOperations.loadInterstitialAd(this, "ca-app-pub-0000000000000000/0000000000", "ca-app-pub-0000000000000000/0000000000")
            }
        }

        setupAnimations()
        attachPlayer()

        // Any exception while building the list UI, such as index 0 on an empty playlist, calls
        // finish(); finish() does not return, so the button listeners below are still attached.
        try {
            videosList = PlaylistProvider.playList
            recyclerViewLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

            val itemClickListener = object : VideosAdapter.OnItemClickListener {
                override fun onClick(mediaIndex: Int) {
                    // A tap only asks the fragment to jump; title, favorite and highlight are
                    // updated later through onMediaChanged and onAdResolve.
                    playerFragment?.jumpToTrack(mediaIndex)
                }
            }
            videosAdapter = VideosAdapter(videosList, itemClickListener)

            findViewById<RecyclerView>(R.id.videosRecyclerView).apply {
                layoutManager = recyclerViewLayoutManager
                adapter = videosAdapter
            }
            findViewById<TextView>(R.id.videoTitleTextView)
                    .text = videosList[currentPlayingVideo].title

            if (videosList[currentPlayingVideo].isFavorite) {
                Debug.log("videosList[$currentPlayingVideo].isFavorite")
                findViewById<ImageButton>(R.id.favoritesButton)
                        .background = ContextCompat.getDrawable(this, R.drawable.pl_btn_favorite_active)
            } else {
                Debug.log("NOT videosList[$currentPlayingVideo].isFavorite")
                findViewById<ImageButton>(R.id.favoritesButton)
                        .background = ContextCompat.getDrawable(this, R.drawable.pl_btn_favorite_normal)
            }

        } catch (e: Exception) {
            finish()
        }
        findViewById<ImageButton>(R.id.backButton).setOnClickListener { finish() }
        findViewById<ImageButton>(R.id.favoritesButton).setOnClickListener { onFavoriteClick() }
        findViewById<ImageButton>(R.id.reactionsButton).setOnClickListener { onReactionMainClicked() }

        // Reactions Emojis
        findViewById<ImageButton>(R.id.loveButton).setOnClickListener { reactionClickHandler(0) }
        findViewById<ImageButton>(R.id.laughButton).setOnClickListener { reactionClickHandler(1) }
        findViewById<ImageButton>(R.id.scaredButton).setOnClickListener { reactionClickHandler(2) }
        findViewById<ImageButton>(R.id.sadButton).setOnClickListener { reactionClickHandler(3) }

        // This guard is needed because the try above may fail before videosAdapter is assigned.
        // The first highlight comes from PlayerFragment.playIndex rather than from
        // currentPlayingVideo.
        if (::videosAdapter.isInitialized) {
            videosAdapter.playingItem = PlayerFragment.playIndex
        }
    }

    override fun onResume() {
        super.onResume()

        // API 30 and up use WindowInsetsController, and older versions use the systemUiVisibility
        // flags. Both hide the status and navigation bars and let a swipe show them briefly. This
        // runs in onResume so immersive mode is applied again each time the activity returns to
        // the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.let {
                it.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                it.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    )
        }

        // Keeps the display on while this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onDestroy() {
        super.onDestroy()
        // All reactions collected during the session are sent at once here.
        reactionsDispatcher?.dispatchReactions()
    }

    /**
     * Video Player
     */
    private fun setupAnimations() {
        // Tapping the player area switches between the compact and full-screen layouts. Applying
        // the compact constraints also replaces the reactions constraints, so the reactions flag
        // is cleared as well.
        findViewById<FrameLayout>(R.id.playerContainer).setOnClickListener {
            if (isAnimating) {
                return@setOnClickListener
            }

            if (isFullScreen) {
                updateConstraints(R.layout.activity_video_player, this@VideoPlayerActivity)
                isFullScreen = false
                isReactionsOpened = false
            } else {
                updateConstraints(R.layout.activity_video_player_full_screen, this@VideoPlayerActivity)
                isFullScreen = true
            }
        }
    }

    private fun reactionClickHandler(reaction: Int) {
        Debug.log("Reaction -> $reaction")

        // While a transition runs, a tapped reaction is neither animated nor registered.
        if (isAnimating) return
        animateReaction(reaction)
        reactionsDispatcher?.registerReaction(videosList[currentPlayingVideo].id, reaction)
    }

    private fun animateReaction(reaction: Int) {
        // Choosing a reaction closes the panel; the transition started below goes back to the
        // plain full-screen layout.
        isReactionsOpened = false

        // Both images go back to transparent so each tap restarts the fade from zero.
        findViewById<ImageView>(R.id.reactionImage).alpha = 0F
        findViewById<ImageView>(R.id.reactionsBackground).alpha = 0F

        // Any other code keeps the previous images; the buttons only send 0 to 3.
        when (reaction) {
            0 -> {
                findViewById<ImageView>(R.id.reactionImage).setImageResource(R.drawable.heart)
                findViewById<ImageView>(R.id.reactionsBackground).setImageResource(R.drawable.heart_color)
            }
            1 -> {
                findViewById<ImageView>(R.id.reactionImage).setImageResource(R.drawable.happy)
                findViewById<ImageView>(R.id.reactionsBackground).setImageResource(R.drawable.happy_color)
            }
            2 -> {
                findViewById<ImageView>(R.id.reactionImage).setImageResource(R.drawable.scared)
                findViewById<ImageView>(R.id.reactionsBackground).setImageResource(R.drawable.scared_color)
            }
            3 -> {
                findViewById<ImageView>(R.id.reactionImage).setImageResource(R.drawable.cry)
                findViewById<ImageView>(R.id.reactionsBackground).setImageResource(R.drawable.sad_color)
            }
        }

        // The emoji fades in over 600 ms and out over 400 ms. The background fades in over 800 ms
        // and out over 200 ms. Both take 1000 ms in total, so they disappear together.
        findViewById<ImageView>(R.id.reactionImage).animate()
                .alpha(1F)
                .setDuration(600)
                .withEndAction {
                    findViewById<ImageView>(R.id.reactionImage).animate()
                            .alpha(0F)
                            .setDuration(400)
                }

        findViewById<ImageView>(R.id.reactionsBackground).animate()
                .alpha(1F)
                .setDuration(800)
                .withEndAction {
                    findViewById<ImageView>(R.id.reactionsBackground).animate()
                            .alpha(0F)
                            .setDuration(200)
                }

        // The reaction runs in two steps. First a 100 ms transition goes back to the full-screen
        // layout. When it ends, the reaction-animation layout is applied over 1000 ms. isAnimating
        // stays set from the first call until the second transition ends, which blocks taps for
        // about 1100 ms. That layout stays applied until the next updateConstraints call replaces
        // every constraint.
        updateConstraints(R.layout.activity_video_player_full_screen, this, 100L) {
            updateConstraints(R.layout.activity_video_player_full_screen_reaction_anim, this, 1000)
        }
    }

    /**
     * resourceId is a layout resource whose constraints are cloned onto the root. A duration of -1
     * keeps the ChangeBounds default. isAnimating is set here and cleared only in onTransitionEnd.
     */
    private fun updateConstraints(resourceId: Int, context: Context, duration: Long = -1L, onFinish: (() -> Unit)? = null) {
        try {
            isAnimating = true
            val constraintSet = ConstraintSet()
            // clone copies every constraint from the layout resource, and applyTo sets them on the
            // root.
            constraintSet.clone(context, resourceId)
            constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.root))

            val transition = ChangeBounds()
            if (duration != -1L) {
                transition.duration = duration
            }

            // isAnimating is cleared before onFinish runs, so a transition that onFinish starts
            // keeps it set.
            if (onFinish != null) {
                // The two listeners differ only in calling onFinish; neither acts on cancel, pause
                // or resume.
                transition.addListener(object : Transition.TransitionListener {
                    override fun onTransitionEnd(transition: Transition) {
                        isAnimating = false
                        onFinish.invoke()
                    }

                    override fun onTransitionResume(transition: Transition) {

                    }

                    override fun onTransitionPause(transition: Transition) {

                    }

                    override fun onTransitionCancel(transition: Transition) {

                    }

                    override fun onTransitionStart(transition: Transition) {

                    }

                })
            } else {
                transition.addListener(object : Transition.TransitionListener {
                    override fun onTransitionEnd(transition: Transition) {
                        isAnimating = false
                    }

                    override fun onTransitionResume(transition: Transition) {

                    }

                    override fun onTransitionPause(transition: Transition) {

                    }

                    override fun onTransitionCancel(transition: Transition) {

                    }

                    override fun onTransitionStart(transition: Transition) {

                    }

                })
            }

            // applyTo only changes layout params, and the layout pass comes after this call, so
            // the new bounds are still captured and animated.
            TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.root), transition)
        } catch (e: Error) {
            // Errors raised by the transition are ignored
        }
    }

    private fun onReactionMainClicked() {
        if (isAnimating) {
            return
        }

        // Toggles between the full-screen and reactions layouts; the flag is flipped right after
        // the transition starts.
        if (isReactionsOpened) {
            updateConstraints(
                R.layout.activity_video_player_full_screen,
                this@VideoPlayerActivity,
            )
            isReactionsOpened = false
        } else {
            updateConstraints(R.layout.activity_video_player_full_screen_reactions, this@VideoPlayerActivity)
            isReactionsOpened = true
        }
    }

    private fun attachPlayer() {
        val eventListener = object : PlayerFragment.PlayerEventListener {
            // When the last item ends, the player screen closes.
            override fun onPlaylistFinished() {
                finish()
            }

            override fun onMediaChanged(mediaIndex: Int) {
                Debug.log("onMediaChanged -> $mediaIndex")
                // Playback is paused before any ad and resumes only at the end of onAdResolve.
                playerFragment?.player?.playWhenReady = false
                try {
                    // onAdResolve runs on every path: right after showInterstitial returns, when
                    // ads are off or the index repeats, and when reading player data throws.
                    if (PlayerDataProvider.playerData.shouldDisplayAds && mediaIndex != lastMediaToShowInterstitial) {
                        Log.d("DEBUGPLUGIN", "trying to show ad")
                        AdMobOperations.showInterstitial(this@VideoPlayerActivity, "ca-app-pub-0000000000000000/0000000000", "ca-app-pub-0000000000000000/0000000000")
                        lastMediaToShowInterstitial = mediaIndex
                        onAdResolve(mediaIndex)
                    }else {
                        Log.d("DEBUGPLUGIN", "Loading ad from attachPlayer ELSE")
                        onAdResolve(mediaIndex)
                    }
                } catch (ex: Exception){
                    Log.d("DEBUGPLUGIN", "Loading ad from attachPlayer CATCH")
                    onAdResolve(mediaIndex)
                }
            }
        }

        val controlView = findViewById<PlayerControlView>(R.id.playerControlView)
        // The control view from the activity layout is passed to the fragment, so the controls are
        // in the activity's view tree, not the fragment's.
        playerFragment = PlayerFragment.newInstance(eventListener, controlView)

        // The fragment goes into playerContainer, the same view whose click toggles layouts.
        // commit() is asynchronous, so playerFragment is assigned before the fragment is attached.
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.playerContainer, playerFragment!!)
                .commit()
    }

    private fun onAdResolve(mediaIndex: Int) {
        Log.d("DEBUGPLUGIN", "onAdResolve")
        // This is set first, so favorites and reactions act on the new video from now on.
        currentPlayingVideo = mediaIndex
        val media = videosList[mediaIndex]

        findViewById<TextView>(R.id.videoTitleTextView).text = media.title

        if (media.isFavorite) {
            findViewById<ImageButton>(R.id.favoritesButton)
                    .background = ContextCompat.getDrawable(this@VideoPlayerActivity, R.drawable.pl_btn_favorite_active)
        } else {
            findViewById<ImageButton>(R.id.favoritesButton)
                    .background = ContextCompat.getDrawable(this@VideoPlayerActivity, R.drawable.pl_btn_favorite_normal)
        }

        // Scrolls the strip to the new item and moves the playing highlight to it.
        findViewById<RecyclerView>(R.id.videosRecyclerView).smoothScrollToPosition(mediaIndex)
        videosAdapter.playingItem = mediaIndex

        // Loads the next interstitial after one may have been shown, so an ad can be ready for the
        // next change; failures are only logged.
        try {
            if (PlayerDataProvider.playerData.shouldDisplayAds){
                Log.d("DEBUGPLUGIN", "Loading ad from onAdResolve")
                AdMobOperations.loadInterstitialAd(this@VideoPlayerActivity, "ca-app-pub-0000000000000000/0000000000", "ca-app-pub-0000000000000000/0000000000")
            }
            else{
                Log.d("DEBUGPLUGIN", "shouldDisplayAds ELSE")
            }
        } catch (ex: Exception){
            Log.d("DEBUGPLUGIN", "onAdResolve CATCH")
            ex.printStackTrace()
        }

        // Resumes the playback that onMediaChanged paused.
        playerFragment?.player?.playWhenReady = true
    }

    /**
     * Flips isFavorite on the Video object held in videosList and swaps the icon to match. In both
     * cases FavoritesOperations.addOrRemove is called with the same id.
     */
    private fun onFavoriteClick() {
        val media = videosList[currentPlayingVideo]

        if (media.isFavorite) {
            findViewById<ImageButton>(R.id.favoritesButton)
                    .background = ContextCompat.getDrawable(this, R.drawable.pl_btn_favorite_normal)
            media.isFavorite = false
        } else {
            findViewById<ImageButton>(R.id.favoritesButton)
                    .background = ContextCompat.getDrawable(this, R.drawable.pl_btn_favorite_active)
            media.isFavorite = true
        }

        FavoritesOperations.addOrRemove(media.id)
    }

    companion object {

        const val JSON_PARAM = "json_param_extra"
    }

}
