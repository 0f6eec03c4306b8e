/*
 * Runs a video player screen that holds a PlayerFragment, a horizontal playlist strip and a title,
 * and hands control back to Unity when it closes. onCreate inflates the full-screen layout, wires
 * tap-to-resize animations, attaches the player fragment and then fills the playlist adapter.
 * Player callbacks keep the title, the highlighted item and currentPlayingVideo in step with the
 * current media. Tapping the player switches between two layout resources by animating constraint
 * changes, with isAnimating blocking overlapping switches. Pending reaction counts are flushed in
 * onDestroy.
 */
package br.com.belvizo.luccastoonplugin.views

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.transition.ChangeBounds
import android.transition.Transition
import android.transition.TransitionManager
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.belvizo.luccastoonplugin.R
import br.com.belvizo.luccastoonplugin.data.PlaylistProvider
import br.com.belvizo.luccastoonplugin.entities.Video
import br.com.belvizo.luccastoonplugin.usecases.ReactionsDispatcher
import com.google.android.exoplayer2.ui.PlayerControlView
import com.unity3d.player.UnityPlayer

class MoviePlayerActivity : AppCompatActivity() {

    private var playerFragment: PlayerFragment? = null
    /**
     * Starts true because onCreate inflates the full-screen layout.
     */
    private var isFullScreen: Boolean = true
    private var currentPlayingVideo: Int = 0
    /**
     * Stays true while a ChangeBounds transition runs, so taps on the player are ignored until
     * onTransitionEnd clears it.
     */
    var isAnimating: Boolean = false

    private val reactionsDispatcher = ReactionsDispatcher()

    private lateinit var videosList: List<Video>
    private lateinit var videosAdapter: VideosAdapter
    private var recyclerViewLayoutManager: RecyclerView.LayoutManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_movie_player_full_screen)

        setupAnimations()

        attachPlayer()

        videosList = PlaylistProvider.playList
        recyclerViewLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // A tapped item only tells the player to jump. The title and the highlight change later,
        // through onMediaChanged.
        videosAdapter = VideosAdapter(videosList, object : VideosAdapter.OnItemClickListener {
            override fun onClick(mediaIndex: Int) {
                playerFragment?.jumpToTrack(mediaIndex)
            }
        })
        findViewById<RecyclerView>(R.id.videosRecyclerView).apply {
            layoutManager = recyclerViewLayoutManager
            adapter = videosAdapter
        }

        val videoTitleTextView = findViewById<TextView>(R.id.videoTitleTextView)
        // Needs at least one playlist entry. This title stays until the player reports another
        // media index.
        videoTitleTextView.text = videosList[0].title

        val backButton = findViewById<ImageButton>(R.id.backButton)
        backButton.setOnClickListener {
            onBackButtonPressed()
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the system bars are hidden again after returning to the
        // activity. API 30 and above use the insets controller, and older versions use the
        // deprecated UI flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.apply {
                hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    override fun onDestroy() {
        super.onDestroy()
        // Sends any reactions still counted for the current video. dispatchReactions does nothing
        // when none are pending.
        reactionsDispatcher.dispatchReactions()
    }

    private fun setupAnimations() {
        val playerContainer: FrameLayout = findViewById(R.id.playerContainer)

        playerContainer.setOnClickListener {
            if (!isAnimating) {
                if (isFullScreen) {
                    updateConstraints(R.layout.activity_movie_player, this)
                    isFullScreen = false
                } else {
                    updateConstraints(R.layout.activity_movie_player_full_screen, this)
                    isFullScreen = true
                }
            }
        }
    }

    /**
     * A duration of -1 keeps the ChangeBounds default length. onFinish runs at transition end,
     * before isAnimating is cleared.
     */
    private fun updateConstraints(
        resourceId: Int,
        context: Context,
        duration: Long = -1,
        onFinish: (() -> Unit)? = null
    ) {
        isAnimating = true
        val newConstraintSet = ConstraintSet()
        // Copies the target layout's constraints and applies them to the root, so the views take
        // that layout's positions and sizes.
        newConstraintSet.clone(context, resourceId)
        newConstraintSet.applyTo(findViewById<ConstraintLayout>(R.id.root))

        val transition = ChangeBounds()
        if (duration != -1L) {
            transition.setDuration(duration)
        }
        if (onFinish != null) {
            transition.addListener(object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition) {}
                override fun onTransitionResume(transition: Transition) {}
                override fun onTransitionPause(transition: Transition) {}
                override fun onTransitionCancel(transition: Transition) {}
                override fun onTransitionEnd(transition: Transition) {
                    onFinish()
                    isAnimating = false
                }
            })
        } else {
            transition.addListener(object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition) {}
                override fun onTransitionResume(transition: Transition) {}
                override fun onTransitionPause(transition: Transition) {}
                override fun onTransitionCancel(transition: Transition) {}
                override fun onTransitionEnd(transition: Transition) {
                    isAnimating = false
                }
            })
        }
        TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.root), transition)
    }

    private fun attachPlayer() {
        // The listener reads videosList and videosAdapter, which onCreate assigns only after
        // attachPlayer returns, so callbacks must arrive after onCreate has finished.
        val eventListener = object : PlayerFragment.PlayerEventListener {
            @SuppressLint("SetTextI18n")
            override fun onMediaChanged(mediaIndex: Int) {
                currentPlayingVideo = mediaIndex
                val video = videosList[mediaIndex]

                val videoTitleTextView = findViewById<TextView>(R.id.videoTitleTextView)
                videoTitleTextView.text = video.title
                videosAdapter.playingItem = mediaIndex
            }

            override fun onPlaylistFinished() {
                // Reaching the end of the playlist closes the screen exactly as the back button
                // does.
                onBackButtonPressed()
            }
        }

        val playerControlView = findViewById<PlayerControlView>(R.id.playerControlView)
        playerFragment = PlayerFragment.newInstance(eventListener, playerControlView)
        // Replaces whatever playerContainer holds. commit is asynchronous, so the fragment is
        // attached after this method returns.
        supportFragmentManager.beginTransaction()
            .replace(R.id.playerContainer, playerFragment!!)
            .commit()
    }

    private fun onBackButtonPressed() {
        // Closes this activity, then calls ReturnToMetaverseCinema on the Unity object
        // BackgroundWatcher with a fixed string argument.
        finish()
        UnityPlayer.UnitySendMessage(
            "BackgroundWatcher",
            "ReturnToMetaverseCinema",
            "Androd native call"
        )
    }

    companion object {
        const val JSON_PARAM = "json_param_extra"
    }
}
