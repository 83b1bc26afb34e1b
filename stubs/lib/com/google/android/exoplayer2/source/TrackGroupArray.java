/* Stand-in for ExoPlayer 2 (not served): a type the app names only. */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
