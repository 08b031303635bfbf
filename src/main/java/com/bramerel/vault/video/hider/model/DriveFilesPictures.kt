package com.bramerel.vault.video.hider.model

/** A picture in Drive or in the cloud folder: the same record as a video's. */
typealias DriveFilesPictures = DriveFilesVideos
