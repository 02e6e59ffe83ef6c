/*
 * Wraps a URL and an HTTP method around one lazily created HttpURLConnection and reads the
 * response as a buffered stream, picking the normal or error stream by status code. The connection
 * is created on the first getConnection call, which getInputStream and toString both make, and is
 * reused afterwards. Checked IOExceptions are rethrown as the unchecked HttpException.
 */
package app.network;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpRequest {

    public final URL url;

    public java.net.HttpURLConnection connection = null;

    public final String method;

    public HttpRequest(final CharSequence url, final String method) throws HttpException {
        try {
            // MalformedURLException is an IOException, so it can be wrapped in HttpException.
            this.url = new URL(url.toString());
        } catch (MalformedURLException e) {
            throw new HttpException(e);
        }
        this.method = method;
    }

    public BufferedInputStream getInputStream() throws HttpException {
        int code;
        try {
            // Reading the response code sends the request if it has not been sent yet.
            code = getConnection().getResponseCode();
        } catch (IOException e) {
            throw new HttpException(e);
        }

        InputStream inputStream;
        if (code < HttpURLConnection.HTTP_BAD_REQUEST) {
            try {
                inputStream = getConnection().getInputStream();
            } catch (IOException e) {
                throw new HttpException(e);
            }
        } else {
            // For status 400 and above the body is in the error stream, which can be null, for
            // example when there is no body, so the normal stream is tried next.
            inputStream = getConnection().getErrorStream();
            if (inputStream == null) {
                try {
                    inputStream = getConnection().getInputStream();
                } catch (IOException e) {
                    // The failure is rethrown only when the server announced a positive
                    // Content-Length; with a missing or zero length the body is taken as empty.
                    if (getConnection().getHeaderFieldInt("Content-Length", -1) > 0)
                        throw new HttpException(e);
                    else
                        inputStream = new ByteArrayInputStream(new byte[0]);
                }
            }
        }
        return new BufferedInputStream(inputStream, 8192);
    }


    public java.net.HttpURLConnection getConnection() {
        if (connection == null) {
            try {
                final java.net.HttpURLConnection new_connection = (HttpURLConnection) url.openConnection();
                new_connection.setRequestMethod(method);
                // The field is set only after setRequestMethod succeeds, so a rejected method
                // leaves connection null and the next call tries again.
                connection=new_connection;
            } catch (IOException ioe) {
                throw new HttpException(ioe);
            }
        }
        return connection;
    }

    /**
     * Unchecked exception wrapping an {@link IOException}, which allows
     * users to get the underlying {@link IOException}
     */
    public static class HttpException extends RuntimeException {

        public HttpException(final IOException cause) {
            super(cause);
        }

        /**
         * @return {@link IOException} that caused this
         */
        @Override
        public Throwable getCause() {
            // The constructor accepts only an IOException, so this cast always holds.
            return (IOException) super.getCause();
        }
    }

    @Override
    public String toString() {
        // Goes through getConnection, so it creates the connection object if none exists yet.
        return getConnection().getRequestMethod() + ' ' + getConnection().getURL();
    }

}
