/*
 * Plays the video at the "videoPath" extra with standard media controls.
 */
package com.bramerel.vault.video.hider.activity

import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.bramerel.vault.video.hider.R

/** Plays the video file named by the extra "videoPath". */
class VideoPlayActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_play)
        val video = findViewById<VideoView>(R.id.videoView)
        // Anchoring the controller to the VideoView places the playback controls over the video.
        video.setMediaController(MediaController(this).also { it.setAnchorView(video) })
        video.setVideoPath(intent.getStringExtra("videoPath"))
        // start can be called before the file is prepared. VideoView holds the request and begins
        // playing once it is ready.
        video.start()
    }
}
