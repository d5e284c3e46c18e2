/*
 * Keeps at most one socket. connectAndLogin opens it, starts a reader thread for it and hands over
 * to the control. Connecting, writing a request, timing one out and the hello and monitor ticks
 * all run on the single executor thread, so they never overlap. Each request gets a seq and an
 * entry in mPending; whichever of answer, send failure, timeout or socket loss removes the entry
 * first completes it, except that a timeout timeoutIgnoreRequest accepts drops it silently. Login
 * state comes from Sessions.connected, which a socket loss clears. init must run first: before it
 * and after unInit, sendRequest reports ERR_NOT_CONNECTED and the connect and hello entry points
 * do nothing.
 */
package com.tencent.tme.biz.network;

import android.text.TextUtils;

import com.tencent.tme.biz.network.interfaces.IConnectControl;
import com.tencent.tme.biz.network.interfaces.NetConnectListener;
import com.tencent.tme.biz.network.interfaces.NetNotifyListener;
import com.tencent.tme.biz.network.interfaces.OnResponseListener;
import com.tencent.tme.biz.network.model.Sessions;
import com.tencent.tme.log.TMELog;
import com.tencent.tmes.net.bean.ExpressMsgBean;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The long connection: a TCP socket to Configs.domainConn ("host:port"), driven by an
 * IConnectControl (LiteDefaultConnectControl) for auth, login, hello and logout. Requests wait for
 * their answer by seq; broadcasts go to the control's BroadcastHandler and from there to the
 * NetNotifyListener. Socket work and timers run on one thread ("tme_mina"), reading on another.
 */
public class MinaManager {
    private static final String TAG = "[TME_NET_LINK]MinaManager";
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    /**
     * Applies per send attempt, so a request with repeat set can wait 2 × 10 s = 20 s before
     * ERR_TIMEOUT.
     */
    private static final int REQUEST_TIMEOUT = 10 * 1000;

    /**
     * Every code but ERR_SOCKET goes to ResponseCallback.onError; ERR_SOCKET only goes to
     * NetConnectListener.onFail when no host accepts the socket.
     */
    public static final int ERR_SOCKET = 0;
    public static final int ERR_NOT_CONNECTED = -1;
    public static final int ERR_NOT_LOGIN = -2;
    public static final int ERR_SEND = -3;
    public static final int ERR_TIMEOUT = -4;
    public static final int ERR_CLOSED = -5;

    private static volatile MinaManager sInstance;

    /** The answer of one request: its body, or a local error code. */
    public interface ResponseCallback {
        void onResponse(byte[] body);

        void onError(int code);
    }

    /**
     * One request in flight. frame is kept so a timed-out request can be written again unchanged,
     * repeat is cleared after that single retry, and timeout holds the timer of the current
     * attempt.
     */
    private static class Pending {
        int cmd;
        int subCmd;
        byte[] frame;
        boolean repeat;
        ResponseCallback callback;
        ScheduledFuture<?> timeout;
    }

    private volatile NetNotifyListener mNotifyListener;
    private NetConnectListener mConnectListener;
    private MinaMonitorConfig mMonitorConfig;
    private volatile IConnectControl mControl;
    private ScheduledThreadPoolExecutor mExecutor;
    /**
     * Null when there is no socket; volatile because the reader thread compares against it and
     * callers test it without the lock. It is written after mOut, so a thread that sees it
     * non-null also sees that socket's stream.
     */
    private volatile Socket mSocket;
    private OutputStream mOut;
    private ScheduledFuture<?> mHelloTask;
    private volatile boolean mBackground;
    private final AtomicInteger mSeq = new AtomicInteger();
    /**
     * Concurrent because callers, the executor thread and the reader thread all add or remove
     * entries.
     */
    private final Map<Integer, Pending> mPending = new ConcurrentHashMap<>();

    public static MinaManager getInstance() {
        if (sInstance == null) {
            synchronized (MinaManager.class) {
                if (sInstance == null) {
                    sInstance = new MinaManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * A second call while started only logs; after unInit clears mExecutor it runs again. Each run
     * builds a fresh control, queues the first connect to Configs.domainConn, and schedules
     * monitor only when monitoring is on and the interval is positive, with the interval as both
     * first delay and gap.
     */
    public synchronized void init(NetNotifyListener notifyListener, NetConnectListener connectListener,
                                  MinaMonitorConfig monitorConfig) {
        if (mExecutor != null) {
            TMELog.i(TAG, "init: already started");
            return;
        }
        mNotifyListener = notifyListener;
        mConnectListener = connectListener;
        mMonitorConfig = monitorConfig != null ? monitorConfig : MinaMonitorConfig.custom().build();
        mBackground = false;
        IConnectControl control = new LiteDefaultConnectControl();
        control.setNetConnectListener(new StageListener());
        mControl = control;
        // One thread, so connects, writes, timeouts and timer ticks run in submission order.
        mExecutor = new ScheduledThreadPoolExecutor(1, r -> new Thread(r, "tme_mina"));
        mExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        final List<String> hosts = new ArrayList<>();
        hosts.add(Configs.domainConn);
        mExecutor.execute(() -> connectAndLogin(hosts));
        if (mMonitorConfig.enableMonitor && mMonitorConfig.interval > 0) {
            mExecutor.scheduleWithFixedDelay(this::monitor, mMonitorConfig.interval, mMonitorConfig.interval,
                    TimeUnit.MILLISECONDS);
        }
    }

    NetNotifyListener getNetNotifyListener() {
        return mNotifyListener;
    }

    /**
     * Reads Sessions rather than a stage kept here; onSocketClosed resets it to false.
     */
    public boolean hasLoginSuccess() {
        return Sessions.getInstance().connected;
    }

    /** Sends the long-connection hello every getHelloInterval() ms from now on. */
    public synchronized void startConnHello() {
        // Cancels any earlier timer first, so at most one runs. The first tick comes a full
        // interval after this call, which is why callers send one hello right before.
        stopConnHello();
        IConnectControl control = mControl;
        if (mExecutor == null || control == null || mBackground) {
            return;
        }
        long interval = control.getHelloInterval();
        mHelloTask = mExecutor.scheduleWithFixedDelay(() -> {
            IConnectControl c = mControl;
            if (c != null) c.reqHelloProxyData();
        }, interval, interval, TimeUnit.MILLISECONDS);
    }

    private synchronized void stopConnHello() {
        if (mHelloTask != null) {
            mHelloTask.cancel(false);
            mHelloTask = null;
        }
    }

    /** Drops the socket and connects to the given addresses ("ip" or "ip:port"), then logs in. */
    public synchronized void reConnectSocket(final ArrayList<String> hosts) {
        if (mExecutor == null) {
            return;
        }
        // Both steps run on the executor, keeping their order with other socket work. The close
        // comes first because connectAndLogin returns at once while a socket exists.
        mExecutor.execute(() -> {
            closeSocket();
            connectAndLogin(hosts);
        });
    }

    public synchronized void onBackground() {
        mBackground = true;
        stopConnHello();
    }

    public synchronized void onForeground() {
        mBackground = false;
        if (mExecutor == null) {
            return;
        }
        // No socket: connect as at init. Socket and login: send a hello now and restart the timer.
        // Socket without login: nothing here; the monitor may retry the login.
        if (mSocket == null) {
            final List<String> hosts = new ArrayList<>();
            hosts.add(Configs.domainConn);
            mExecutor.execute(() -> connectAndLogin(hosts));
        } else if (hasLoginSuccess()) {
            mControl.reqHelloProxyData();
            startConnHello();
        }
    }

    /** Logs out (when logged in), closes the socket and stops every timer. */
    public synchronized void unInit() {
        if (mExecutor == null) {
            return;
        }
        stopConnHello();
        IConnectControl control = mControl;
        if (hasLoginSuccess()) {
            control.reqLogoutProxyData();
        }
        final ScheduledThreadPoolExecutor executor = mExecutor;
        // The close is queued rather than run here so it follows writes already queued. shutdown
        // still runs queued immediate tasks like this close, but drops delayed ones and ends the
        // periodic monitor.
        executor.execute(this::closeSocket);
        executor.shutdown();
        control.release();
        NetNotifyListener listener = mNotifyListener;
        if (listener != null) {
            listener.release();
        }
        mExecutor = null;
        mControl = null;
        mNotifyListener = null;
        mConnectListener = null;
    }

    /**
     * Sends one request and calls back with the answer's body. Before login only what
     * preConnRequest allows goes out; a timed-out request is sent once more when repeat is set,
     * and forgotten when timeoutIgnoreRequest says so.
     */
    public void sendRequest(int cmd, int subCmd, byte[] body, boolean repeat, ResponseCallback callback) {
        IConnectControl control = mControl;
        ScheduledThreadPoolExecutor executor = mExecutor;
        if (control == null || executor == null || mSocket == null) {
            callback.onError(ERR_NOT_CONNECTED);
            return;
        }
        if (!hasLoginSuccess() && !control.preConnRequest(cmd, subCmd)) {
            callback.onError(ERR_NOT_LOGIN);
            return;
        }
        Pending p = new Pending();
        p.cmd = cmd;
        p.subCmd = subCmd;
        p.repeat = repeat;
        p.callback = callback;
        int seq = mSeq.incrementAndGet();
        p.frame = control.createRequest(cmd, subCmd, seq, body);
        mPending.put(seq, p);
        try {
            send(executor, seq, p);
        } catch (Exception e) {
            mPending.remove(seq);
            callback.onError(ERR_NOT_CONNECTED);
        }
    }

    private void send(ScheduledThreadPoolExecutor executor, final int seq, final Pending p) {
        // The timer is scheduled before the write is queued, so p.timeout is set before any answer
        // can try to cancel it.
        p.timeout = executor.schedule(() -> onTimeout(seq), REQUEST_TIMEOUT, TimeUnit.MILLISECONDS);
        executor.execute(() -> {
            try {
                mOut.write(p.frame);
                mOut.flush();
            } catch (Exception e) {
                TMELog.e(TAG, "send failed: " + e);
                // Acts only if the entry is still there, so a request already answered or failed
                // by a socket loss gets no second callback.
                if (mPending.remove(seq) != null) {
                    p.timeout.cancel(false);
                    p.callback.onError(ERR_SEND);
                }
            }
        });
    }

    /**
     * Runs on the executor. A missing entry means the answer or a socket loss came first. With
     * repeat set, the same frame and seq go out once more under a fresh 10 s timer. Otherwise the
     * entry is dropped and the caller gets ERR_TIMEOUT, unless timeoutIgnoreRequest accepts the
     * cmd and subCmd, in which case the callback is never called.
     */
    private void onTimeout(int seq) {
        Pending p = mPending.get(seq);
        IConnectControl control = mControl;
        if (p == null) {
            return;
        }
        if (p.repeat && control != null && mExecutor != null) {
            p.repeat = false;
            send(mExecutor, seq, p);
            return;
        }
        mPending.remove(seq);
        if (control != null && control.timeoutIgnoreRequest(p.cmd, p.subCmd)) {
            return;
        }
        p.callback.onError(ERR_TIMEOUT);
    }

    private void connectAndLogin(List<String> hosts) {
        // While a socket exists this does nothing, so reconnecting needs closeSocket first.
        if (mSocket != null) {
            return;
        }
        long start = System.currentTimeMillis();
        Exception error = null;
        // Hosts are tried in order and the first that connects wins. If all fail, only the last
        // error is reported; an empty list reports null as the error.
        for (String host : hosts) {
            try {
                Socket socket = new Socket();
                socket.connect(address(host), CONNECT_TIMEOUT);
                mOut = socket.getOutputStream();
                mSocket = socket;
                startReader(socket);
                TMELog.i(TAG, "connected to " + host);
                NetConnectListener listener = mConnectListener;
                if (listener != null) {
                    listener.onConnSuccess(start, System.currentTimeMillis() - start);
                }
                IConnectControl control = mControl;
                if (control != null) {
                    control.connect();
                }
                return;
            } catch (Exception e) {
                error = e;
            }
        }
        TMELog.e(TAG, "connect failed: " + error);
        NetConnectListener listener = mConnectListener;
        if (listener != null) {
            listener.onFail(ERR_SOCKET, "socket connect failed: " + error);
        }
    }

    private InetSocketAddress address(String host) {
        if (TextUtils.isEmpty(host)) {
            throw new IllegalArgumentException("no long-connection address");
        }
        int colon = host.lastIndexOf(':');
        if (colon < 0) {
            String conn = Configs.domainConn;
            // A bare host borrows the port after the last colon of Configs.domainConn: with
            // domainConn ending in ":9000", it connects on 9000. A non-numeric port throws, and
            // connectAndLogin counts that host as failed.
            int port = Integer.parseInt(conn.substring(conn.lastIndexOf(':') + 1));
            return new InetSocketAddress(host, port);
        }
        return new InetSocketAddress(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1)));
    }

    /**
     * The first int of each frame, read big-endian, is the whole frame length including those 4
     * bytes. The array keeps the prefix, so the control gets the full frame; a length of 20 reads
     * 16 more bytes. A length below 4, end of stream or any exception, including one from
     * handleReceiveMessage, ends the loop as a socket loss.
     */
    private void startReader(final Socket socket) {
        Thread reader = new Thread(() -> {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int len = in.readInt();
                    byte[] frame = new byte[len];
                    ByteBuffer.wrap(frame).putInt(len);
                    in.readFully(frame, 4, len - 4);
                    IConnectControl control = mControl;
                    if (control != null) {
                        control.handleReceiveMessage(frame, mResponseListener);
                    }
                }
            } catch (Exception e) {
                onSocketClosed(socket);
            }
        }, "tme_mina_reader");
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Runs on the reader thread. An answer is matched by seq; one whose entry is gone, because it
     * timed out, was ignored or failed, is dropped.
     */
    private final OnResponseListener mResponseListener = new OnResponseListener() {
        @Override
        public void onResponse(int cmd, int subCmd, int seq, byte[] body) {
            Pending p = mPending.remove(seq);
            if (p != null) {
                p.timeout.cancel(false);
                p.callback.onResponse(body);
            }
        }

        @Override
        public void onBroadcast(ExpressMsgBean msg) {
            IConnectControl control = mControl;
            if (control != null) {
                control.getBroadcastHandler().onBroadcast(msg);
            }
        }
    };

    /**
     * Handles only the socket that is still current. closeSocket nulls mSocket before closing, so
     * the reader's exit after an explicit close from reConnectSocket or unInit stops here. It also
     * keeps a stale reader from tearing down a newer connection.
     */
    private void onSocketClosed(Socket socket) {
        if (mSocket != socket) {
            return;
        }
        TMELog.i(TAG, "socket closed");
        closeSocket();
        // Marks the session logged out, so sendRequest applies preConnRequest again and the
        // monitor, finding no socket, reconnects.
        Sessions.getInstance().connected = false;
        stopConnHello();
        IConnectControl control = mControl;
        if (control != null) {
            control.release();
        }
        for (Integer seq : new ArrayList<>(mPending.keySet())) {
            Pending p = mPending.remove(seq);
            if (p != null) {
                p.timeout.cancel(false);
                p.callback.onError(ERR_CLOSED);
            }
        }
    }

    private void closeSocket() {
        Socket socket = mSocket;
        mSocket = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The checks of MinaMonitorConfig: reconnects a dropped socket, logs in again, restarts hello. */
    private void monitor() {
        // Runs on the executor, so it never overlaps a connect or write. Only the first case that
        // applies is acted on: no socket, then not logged in, then logged in without a hello
        // timer. It does nothing in background or after unInit.
        MinaMonitorConfig cfg = mMonitorConfig;
        IConnectControl control = mControl;
        if (cfg == null || control == null || mBackground) {
            return;
        }
        if (mSocket == null) {
            if (cfg.socketConnectChecked) {
                TMELog.i(TAG, "monitor: socket down, reconnecting");
                List<String> hosts = new ArrayList<>();
                hosts.add(Configs.domainConn);
                connectAndLogin(hosts);
            }
        } else if (!hasLoginSuccess()) {
            if (cfg.authRequestChecked || cfg.loginRequestChecked) {
                TMELog.i(TAG, "monitor: not logged in, logging in again");
                control.connect();
            }
        } else if (cfg.socketHelloChecked && mHelloTask == null) {
            TMELog.i(TAG, "monitor: hello stopped, restarting");
            startConnHello();
        }
    }

    /** Forwards the stages to the caller's listener and starts the hello after login. */
    private class StageListener implements NetConnectListener {
        @Override
        public void onConnSuccess(long connectStartTime, long connectTimeSpan) {
            NetConnectListener l = mConnectListener;
            if (l != null) l.onConnSuccess(connectStartTime, connectTimeSpan);
        }

        @Override
        public void onAuthSuccess(String sessionId, long timeSpan) {
            NetConnectListener l = mConnectListener;
            if (l != null) l.onAuthSuccess(sessionId, timeSpan);
        }

        @Override
        public void onLoginSuccess(String sessionId, long timeSpan) {
            NetConnectListener l = mConnectListener;
            if (l != null) l.onLoginSuccess(sessionId, timeSpan);
            IConnectControl control = mControl;
            // In background, the hello waits for onForeground, which sends one and starts the
            // timer.
            if (control != null && !mBackground) {
                control.reqHelloProxyData();
                startConnHello();
            }
        }

        @Override
        public void onFail(int errorCode, String errorMsg) {
            NetConnectListener l = mConnectListener;
            if (l != null) l.onFail(errorCode, errorMsg);
        }

        @Override
        public void onHelloSuccess(String userid) {
            NetConnectListener l = mConnectListener;
            if (l != null) l.onHelloSuccess(userid);
        }
    }
}
