/* Stand-in for Google sign-in (a sign-in service, not rebuilt): reports no signed-in account. */
package com.google.android.gms.common.api;

public final class Api<O> {
}
