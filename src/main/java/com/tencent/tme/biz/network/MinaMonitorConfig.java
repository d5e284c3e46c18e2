/*
 * Immutable options for MinaManager's periodic monitor, made through custom() and the chained
 * Builder. build copies the builder's current values, so later builder calls leave a built config
 * unchanged and one builder can make several configs. MinaManager.init uses the all-default config
 * when given null, and schedules the monitor only if enableMonitor is true and interval is above
 * zero.
 */
package com.tencent.tme.biz.network;

/**
 * What the long-connection monitor checks, and how often (ms). Everything is on by default.
 */
public class MinaMonitorConfig {
    public final boolean enableMonitor;
    /**
     * Used both as the monitor's first delay and as the gap between runs; zero or less disables
     * the monitor just like enableMonitor(false).
     */
    public final int interval;
    /**
     * Reconnect to Configs.domainConn when the monitor finds no socket.
     */
    public final boolean socketConnectChecked;
    /**
     * Restart the hello timer when logged in but no timer is running.
     */
    public final boolean socketHelloChecked;
    /**
     * Either this or loginRequestChecked lets the monitor call control.connect() on a connected
     * socket that is not logged in.
     */
    public final boolean authRequestChecked;
    public final boolean loginRequestChecked;
    public final boolean enterRoomRequestChecked;
    public final boolean roomHelloRequestChecked;

    private MinaMonitorConfig(Builder b) {
        enableMonitor = b.enableMonitor;
        interval = b.interval;
        socketConnectChecked = b.socketConnectChecked;
        socketHelloChecked = b.socketHelloChecked;
        authRequestChecked = b.authRequestChecked;
        loginRequestChecked = b.loginRequestChecked;
        enterRoomRequestChecked = b.enterRoomRequestChecked;
        roomHelloRequestChecked = b.roomHelloRequestChecked;
    }

    public static Builder custom() {
        return new Builder();
    }

    public static class Builder {
        private boolean enableMonitor = true;
        private int interval = 90 * 1000;
        private boolean socketConnectChecked = true;
        private boolean socketHelloChecked = true;
        private boolean authRequestChecked = true;
        private boolean loginRequestChecked = true;
        private boolean enterRoomRequestChecked = true;
        private boolean roomHelloRequestChecked = true;

        public Builder enableMonitor(boolean enable) {
            enableMonitor = enable;
            return this;
        }

        public Builder setInterval(int interval) {
            this.interval = interval;
            return this;
        }

        public Builder socketConnectChecked(boolean checked) {
            socketConnectChecked = checked;
            return this;
        }

        public Builder socketHelloChecked(boolean checked) {
            socketHelloChecked = checked;
            return this;
        }

        public Builder authRequestChecked(boolean checked) {
            authRequestChecked = checked;
            return this;
        }

        public Builder loginRequestChecked(boolean checked) {
            loginRequestChecked = checked;
            return this;
        }

        public Builder enterRoomRequestChecked(boolean checked) {
            enterRoomRequestChecked = checked;
            return this;
        }

        public Builder roomHelloRequestChecked(boolean checked) {
            roomHelloRequestChecked = checked;
            return this;
        }

        public MinaMonitorConfig build() {
            return new MinaMonitorConfig(this);
        }
    }
}
