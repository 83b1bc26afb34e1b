/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): nobody signs in, so no callback runs. */
package com.facebook;

public final class GraphResponse {
}
