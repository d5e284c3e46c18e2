// Stand-in for the PRDownloader engine bundled under this name (outside code): timeouts (the database switch is ignored).
package com.tencent.tmes.downloader.netcore;

public class PRDownloaderConfig {
    int readTimeout = 20000;
    int connectTimeout = 20000;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final PRDownloaderConfig config = new PRDownloaderConfig();

        public Builder setDatabaseEnabled(boolean enabled) {
            return this;
        }

        public Builder setReadTimeout(int timeoutMs) {
            config.readTimeout = timeoutMs;
            return this;
        }

        public Builder setConnectTimeout(int timeoutMs) {
            config.connectTimeout = timeoutMs;
            return this;
        }

        public PRDownloaderConfig build() {
            return config;
        }
    }
}
