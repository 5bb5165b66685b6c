/*
 * Ties a TextureView's surface lifecycle to an ExpressAdVideoView. When a surface appears, it goes
 * to the view's renderer, and saved video data that is not yet bound is bound. When the surface is
 * destroyed, the renderer's Surface is released, the texture view is hidden, and the bound flag is
 * cleared so the next surface rebinds.
 */
package com.tapsdk.tapad;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.tapsdk.tapad.feed.ExpressAdVideoView;

public final class VideoSurfaceListener implements TextureView.SurfaceTextureListener {

    public final ExpressAdVideoView videoView;

    public VideoSurfaceListener(ExpressAdVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        VideoRenderer renderer = videoView.videoRenderer;
        // With no renderer, the new surface is ignored and nothing is bound.
        if (renderer != null) {
            renderer.setSurfaceTexture(surface);
            // 有保存的数据且尚未绑定，重绘视频
            if (videoView.savedVideoData != null && !videoView.videoDataBound) {
                videoView.bindVideoData(videoView.savedVideoData);
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Any failure during teardown is swallowed, so the framework callback never throws.
        try {
            VideoRenderer renderer = videoView.videoRenderer;
            if (renderer != null) {
                Surface s = renderer.surface;
                if (s != null) {
                    // A failed release still lets the reference be cleared.
                    try { s.release(); } catch (Throwable ignored) {}
                    renderer.surface = null;
                }
            }
            videoView.textureView.animate().cancel();
            videoView.textureView.setAlpha(0f);
            // Clearing this lets the next onSurfaceTextureAvailable rebind savedVideoData.
            videoView.videoDataBound = false;
        } catch (Throwable ignored) {
        }
        // Returning false means TextureView does not release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
