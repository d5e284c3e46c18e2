package com.tencent.tmes.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.util.EntityUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TmesHttpsHelpersTest {
    private static final String BASE = "http://127.0.0.1:18080/misc/";

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /** Plain-HTTP connections only: Robolectric's android-all holds Android's own older org.apache.http.conn.ssl. */
    private static String get(HttpClientBuilder builder, String path) throws Exception {
        // Only the http scheme is registered, so an https URL would find no socket factory; BASE
        // is plain http.
        builder.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.INSTANCE).build()));
        // try-with-resources closes the client, and with it the connection manager, after the
        // single request.
        try (CloseableHttpClient client = builder.build()) {
            HttpResponse response = client.execute(new HttpGet(BASE + path));
            // Joins status and body, as in "200 {...}", so callers can test both with startsWith
            // and contains.
            return response.getStatusLine().getStatusCode() + " " + EntityUtils.toString(response.getEntity());
        }
    }

    @Test
    public void preemptiveAuthSendsCredentialsOnlyForTheirHost() throws Exception {
        BasicCredentialsProvider creds = new BasicCredentialsProvider();
        creds.setCredentials(new AuthScope("127.0.0.1", 18080), new UsernamePasswordCredentials("gamer", "secret"));
        String answer = get(HttpClientBuilder.create().setDefaultCredentialsProvider(creds)
                .addInterceptorFirst(new PreemptiveAuthorizationHttpRequestInterceptor()), "basicAuth");
        // A 200 with the user echoed back shows the credentials went out on the very first
        // request.
        assertTrue(answer, answer.startsWith("200 ") && answer.contains("\"user\":\"gamer\""));

        // Without the interceptor the server never challenges, so no credentials are sent.
        assertTrue(get(HttpClientBuilder.create().setDefaultCredentialsProvider(creds), "basicAuth").startsWith("401 "));
        BasicCredentialsProvider other = new BasicCredentialsProvider();
        // Credentials scoped to another host must stay unsent, so even with the interceptor the
        // answer is 401.
        other.setCredentials(new AuthScope("example.invalid", 18080), new UsernamePasswordCredentials("x", "y"));
        assertTrue(get(HttpClientBuilder.create().setDefaultCredentialsProvider(other)
                .addInterceptorFirst(new PreemptiveAuthorizationHttpRequestInterceptor()), "basicAuth").startsWith("401 "));
    }

    @Test
    public void serializedCookieIsSentAgainAfterRestore() throws Exception {
        BasicClientCookie cookie = new BasicClientCookie("ticket", "abc123");
        cookie.setDomain("127.0.0.1");
        cookie.setPath("/");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Writes the cookie through its SerializableCookie wrapper and then reads it back from the
        // bytes as a new object.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new SerializableCookie(cookie));
        }
        SerializableCookie restored;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            restored = (SerializableCookie) in.readObject();
        }
        // The restored domain matches, so the cookie store will offer it for requests to
        // 127.0.0.1.
        assertEquals("127.0.0.1", restored.getCookie().getDomain());

        BasicCookieStore store = new BasicCookieStore();
        store.addCookie(restored.getCookie());
        String answer = get(HttpClientBuilder.create().setDefaultCookieStore(store), "cookieEcho");
        // cookieEcho answers with the cookies it received, so ticket=abc123 in the body proves the
        // restored cookie was sent.
        assertTrue(answer, answer.startsWith("200 ") && answer.contains("ticket=abc123"));
    }
}
