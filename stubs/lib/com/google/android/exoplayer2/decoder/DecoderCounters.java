/* Stand-in for ExoPlayer 2 (not served): a type the app names only. */
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {
}
