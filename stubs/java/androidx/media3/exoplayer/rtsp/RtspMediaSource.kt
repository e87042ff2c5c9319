// Stand-in for media3-exoplayer-rtsp, which no registry here serves: an RTSP source that reports RTSP as unavailable.
package androidx.media3.exoplayer.rtsp

import androidx.media3.common.MediaItem
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.source.BaseMediaSource
import androidx.media3.exoplayer.source.MediaPeriod
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.upstream.Allocator
import java.io.IOException

/**
 * Unlike media3's RTSP source, which connects to the server, preparing this one does nothing, and
 * its source-info error check always throws IOException.
 */
class RtspMediaSource(private val mediaItem: MediaItem) : BaseMediaSource() {
    class Factory {
        fun setTimeoutMs(timeoutMs: Long) = this
        fun createMediaSource(mediaItem: MediaItem): MediaSource = RtspMediaSource(mediaItem)
    }

    override fun getMediaItem() = mediaItem
    override fun prepareSourceInternal(mediaTransferListener: TransferListener?) {}
    override fun maybeThrowSourceInfoRefreshError() = throw IOException("RTSP is not available")
    override fun createPeriod(id: MediaSource.MediaPeriodId, allocator: Allocator, startPositionUs: Long): MediaPeriod =
        throw UnsupportedOperationException()
    override fun releasePeriod(mediaPeriod: MediaPeriod) {}
    override fun releaseSourceInternal() {}
}
