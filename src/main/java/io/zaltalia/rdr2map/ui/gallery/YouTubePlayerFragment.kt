/*
 * Dialog that binds a YouTubePlayerView and ties it to the view's lifecycle. Once the player
 * reports ready, it loads the video whose id newInstance put into the arguments.
 */
package io.zaltalia.rdr2map.ui.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import butterknife.BindView
import butterknife.ButterKnife
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import io.zaltalia.rdr2map.R

/**
 * Plays one YouTube video in a dialog.
 */
class YouTubePlayerFragment : DialogFragment() {

    @BindView(R.id.youtube_player_view) lateinit var youTubePlayerView: YouTubePlayerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_youtube_player, container, false)
        ButterKnife.bind(this, view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // As an observer of the view's lifecycle the player pauses on stop and is released when
        // the view is destroyed.
        viewLifecycleOwner.lifecycle.addObserver(youTubePlayerView)

        // Read once here and captured by the listener, so onReady loads it whenever the player
        // becomes ready.
        val videoId = requireArguments().getString(ARG_VIDEO_ID).orEmpty()
        youTubePlayerView.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                // Starts at 0 seconds; loadVideo begins playback right away, unlike cueVideo.
                youTubePlayer.loadVideo(videoId, 0f)
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart, once the dialog's window exists, so the player spans the full width
        // while its height follows the content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    companion object {
        private const val ARG_VIDEO_ID = "video_id"

        /**
         * onViewCreated reads the id through requireArguments, which throws if the fragment was
         * built without these arguments.
         */
        fun newInstance(videoId: String): YouTubePlayerFragment =
            YouTubePlayerFragment().apply {
                arguments = Bundle().apply { putString(ARG_VIDEO_ID, videoId) }
            }
    }
}
