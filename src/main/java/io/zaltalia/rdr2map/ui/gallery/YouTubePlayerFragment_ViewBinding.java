/*
 * Connects a YouTubePlayerFragment to its player view, looked up under a given root view, and
 * releases that reference through unbind.
 */
package io.zaltalia.rdr2map.ui.gallery;

import android.view.View;

import butterknife.Unbinder;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import io.zaltalia.rdr2map.R;

public final class YouTubePlayerFragment_ViewBinding implements Unbinder {
  public YouTubePlayerFragment target;

  @UiThread
  public YouTubePlayerFragment_ViewBinding(final YouTubePlayerFragment target, final View source) {
    this.target = target;

    // The player is found by id under source and cast to YouTubePlayerView; if it is absent,
    // Butter Knife throws with the quoted field name in its message.
    target.youTubePlayerView = Utils.findRequiredViewAsType(source, R.id.youtube_player_view, "field 'youTubePlayerView'", YouTubePlayerView.class);
  }

  @Override
  public void unbind() {
    final YouTubePlayerFragment target = this.target;
    // A second unbind throws here because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.youTubePlayerView = null;
  }
}
