/* Stand-in for ExoPlayer 2 (not served): what the player plays. */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
