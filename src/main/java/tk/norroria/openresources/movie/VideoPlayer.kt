/*
 * Plays a list of URLs back to back in one ExoPlayer shown in a PlayerView and publishes its
 * status as PlayerState through LiveData. initializePlayer builds the player, registers the
 * listener, concatenates one source per URL and resumes from the saved item and position.
 * releasePlayer stores that item, position and play flag and frees the player, so the two are
 * called as a pair. The listener turns errors, playback states and item changes into PlayerState
 * values.
 */
package tk.norroria.openresources.movie

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

class VideoPlayer(
    private val context: Context,
    private val playerView: PlayerView,
    private val urls: List<String>,
) {
    /**
     * Saved by releasePlayer and read by initializePlayer to resume; the defaults start the first
     * item at zero and play when ready.
     */
    private var currentPosition: Long = 0
    private var playWhenReady: Boolean = true
    private var currentWindow: Int = 0
    private var player: SimpleExoPlayer? = null
    private var _playerState: MutableLiveData<PlayerState> = MutableLiveData()
    /**
     * Window index last reported through PlayingNext, starting at the first item.
     */
    private var trackPos = 0
    private val TAG=VideoPlayer::class.java.name
    /**
     * Read-only view for observers; only this class posts values.
     */
    val playerState: LiveData<PlayerState> =_playerState



    private val playerEventListener = object : Player.EventListener {



        @SuppressLint("SwitchIntDef")
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            Log.i(TAG,"onPlayerStateChanged -> playWhenReady: $playWhenReady, playbackState: $playbackState, playbackError: ${player?.playerError}")
            // An error takes precedence: its type decides the state, and the method returns before
            // the playback-state mapping below, which would otherwise overwrite it.
            if (player?.playerError != null) {
                Log.i(TAG,"Error detected ")
                when(player?.playerError?.type){
                    ExoPlaybackException.TYPE_RENDERER ->_playerState.value= PlayerState.SystemError
                    ExoPlaybackException.TYPE_SOURCE ->_playerState.value= PlayerState.SourceError
                    ExoPlaybackException.TYPE_UNEXPECTED ->_playerState.value= PlayerState.SystemError
                    ExoPlaybackException.TYPE_REMOTE ->_playerState.value= PlayerState.SourceError
                }
                Log.i(TAG,"Is playing :${player?.isPlaying}")
                Log.i(TAG,"Player is not ready to play")
                return
            }

            when (playbackState) {
                ExoPlayer.STATE_IDLE -> {
                    Log.i(TAG,"IDLE")
                    _playerState.value= PlayerState.PlayerIdle
                    Log.i(TAG,"Player is not ready to play")

                }
                ExoPlayer.STATE_BUFFERING -> {
                   Log.i(TAG,"Buffering")
                    _playerState.value= PlayerState.PlayerBusy
                    Log.i(TAG,"Player is still bufferring")
                }
                ExoPlayer.STATE_READY -> {
                    Log.i(TAG,"Ready")
                    _playerState.value= PlayerState.PlayerReady
                    Log.i(TAG,"Player is ready to play")

                }
                ExoPlayer.STATE_ENDED -> {
                    Log.i(TAG,"ENDED")
                    _playerState.value= PlayerState.PlayerFinished
                }
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            // Unlike the state callback, every error type maps to SystemError here.
            _playerState.value= PlayerState.SystemError
        }

        override fun onPositionDiscontinuity(reason: Int) {
            player?.let {
                Log.i(TAG,"Event ended audio about to start new")
                // PlayingNext is emitted only when the item index differs from the last one, so a
                // seek inside the same item emits nothing; moving from item 0 to item 1 emits once
                // and sets trackPos to 1.
                if (trackPos!=it.currentWindowIndex) {
                    _playerState.value= PlayerState.PlayingNext
                    trackPos = it.currentWindowIndex
                }

            }
        }

    }




    fun initializePlayer() {
        player = SimpleExoPlayer.Builder(context).setTrackSelector(DefaultTrackSelector()).build().also {
            it.addListener(playerEventListener)
        }
        player.also { playerView.setPlayer(it) }
        val uris = urls.map { it->
            Uri.parse(it)
        }
        val mediaSource = buildMediaSource(uris)


        player?.apply {
            this.playWhenReady = this@VideoPlayer.playWhenReady
            // Seeking before prepare restores the item and offset saved by releasePlayer; on the
            // first start that is item 0 at 0 ms.
            this.seekTo(currentWindow, currentPosition)
            this.prepare(mediaSource)
        }
    }

    /**
     * Item order matches urls, so window index i plays urls[i]; every source shares one data
     * source factory.
     */
    private fun buildMediaSource( uris: List<Uri>): ConcatenatingMediaSource {
            val dataSourceFactory: DataSource.Factory =
                DefaultDataSourceFactory(
                    context,
                    "exoplayer-video"
                )

            val mediaSources = ConcatenatingMediaSource()
        val mediaSourceFactory: ProgressiveMediaSource.Factory =
            ProgressiveMediaSource.Factory(dataSourceFactory)
        for (uri in uris) {
            val mediaSource = mediaSourceFactory.createMediaSource(uri)
            mediaSources.addMediaSource(mediaSource)
        }

        return mediaSources
        }

    fun videoDuration():String{
        player?.let {
            // duration is in milliseconds; for example 3,725,000 ms gives 3725 s, 1 hour, 62 - 60
            // = 2 minutes and 3725 - 3600 - 120 = 5 seconds, formatted as 1:02:05.
            val time = it.duration / 1000
            val hour = time / 3600
            val min = time / 60 - hour * 60
            val sec = time - 3600 * hour - 60 * min
            return String.format("%d:%02d:%02d",hour,min,sec)
        }
        return "00:00:00"
    }

    fun releasePlayer() {
            player?.let {
                // State is copied before release so the next initializePlayer continues where
                // playback stopped; nulling player makes a second release do nothing and makes
                // videoDuration return zeros.
                playWhenReady = it.playWhenReady
                currentPosition = it.currentPosition
                currentWindow = it.currentWindowIndex
                it.release()
                player = null
            }

    }

}
