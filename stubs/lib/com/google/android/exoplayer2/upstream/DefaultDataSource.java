/* Stand-in for ExoPlayer 2 (not served): opens http(s) URIs with HttpURLConnection. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultDataSource implements DataSource {
    private final String userAgent;
    private final int connectTimeoutMillis, readTimeoutMillis;
    private final boolean allowCrossProtocolRedirects;
    private HttpURLConnection connection;
    private InputStream input;
    private Uri uri;

    /**
     * The listener is ignored, unlike ExoPlayer, which reports transfers to it.
     */
    public DefaultDataSource(Context context, BandwidthMeter listener, String userAgent, int connectTimeoutMillis,
                             int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        // Only http(s) URIs open here, while ExoPlayer's class also reads file, asset and content
        // URIs.
        connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(connectTimeoutMillis);
        connection.setReadTimeout(readTimeoutMillis);
        connection.setInstanceFollowRedirects(allowCrossProtocolRedirects);
        connection.setRequestProperty("User-Agent", userAgent);
        int code = connection.getResponseCode();
        if (code < 200 || code > 299) {
            close();
            // ExoPlayer throws its InvalidResponseCodeException here, not a plain IOException.
            throw new IOException("Response code: " + code);
        }
        input = connection.getInputStream();
        long length = connection.getContentLengthLong();
        return length < 0 ? C.LENGTH_UNSET : length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int read = input.read(buffer, offset, readLength);
        return read < 0 ? C.RESULT_END_OF_INPUT : read;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        if (connection != null) {
            connection.disconnect();
        }
        connection = null;
        input = null;
    }
}
