/*
 * Shares the HTTP success status and the callbacks that deliver a response, one of them with an
 * extra caller parameter.
 */
package com.tencent.tme.live.framework.common;

public class HttpRepos {
    public static final int SUCCESS = 200;

    public interface ReposListener<T> {
        void callback(T resp);
    }

    public interface ReposListenerWithParam<T> {
        void callback(T resp, Object param);
    }

}
