// Stand-in for ExoPlayer 2's DefaultHttpDataSource: its Factory keeps the default request
// properties and reads URLs over HTTP with them.
package com.google.android.exoplayer2.upstream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class DefaultHttpDataSource {

    public static final class Factory {
        private final Map<String, String> defaultRequestProperties = new HashMap<>();

        public Factory setDefaultRequestProperties(Map<String, String> defaultRequestProperties) {
            this.defaultRequestProperties.clear();
            this.defaultRequestProperties.putAll(defaultRequestProperties);
            return this;
        }

        /** Reads the whole response body; a status of 400 or more is an IOException. */
        public String read(String url) throws IOException {
            // ExoPlayer's Factory has no read method and creates data sources instead, so this
            // reading of a URL has no library counterpart.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            for (Map.Entry<String, String> property : defaultRequestProperties.entrySet()) {
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
            try {
                if (connection.getResponseCode() >= 400) {
                    throw new IOException("Response code " + connection.getResponseCode() + " for " + url);
                }
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    return out.toString(StandardCharsets.UTF_8);
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}
