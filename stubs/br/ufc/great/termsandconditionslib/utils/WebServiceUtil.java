package br.ufc.great.termsandconditionslib.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the terms and conditions library's WebServiceUtil (the real library is not served
 * here); not the real one. A small HTTP client of the terms web service at baseUrl, on its own
 * single thread; each call gives a Future of the response body (text/plain, UTF-8):
 * <pre>
 *     getTermsVersion():           GET {baseUrl}/terms/version
 *     getPrivacyVersion():         GET {baseUrl}/privacy/version
 *     getTerms(lang, appName):     GET {baseUrl}/terms?lang={lang}&amp;app={appName}
 *     getPrivacy(lang, appName):   GET {baseUrl}/privacy?lang={lang}&amp;app={appName}
 * </pre>
 * (query values URL-encoded). A request that fails, or answers other than 200, makes the
 * Future's get() throw ExecutionException. The stand-in web service is standin.WebServer.
 */
public class WebServiceUtil {

    private static final String TAG = "WebServiceUtil";

    /**
     * Setting: address of the terms web service, read when a request is made. Runs and tests
     * point it at their server; the default is standin.WebServer's usual port.
     */
    public static volatile String baseUrl = "http://127.0.0.1:15000/termsandconditions";

    private static final int TIMEOUT_MS = 10000;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            // A daemon, so a client the caller never shuts down does not keep the process alive.
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    /** The context is not needed: the address comes from baseUrl. */
    public WebServiceUtil(Context context) {
    }

    public Future<String> getTermsVersion() {
        return get(baseUrl + "/terms/version");
    }

    public Future<String> getPrivacyVersion() {
        return get(baseUrl + "/privacy/version");
    }

    public Future<String> getTerms(String lang, String appName) {
        return get(baseUrl + "/terms?lang=" + encode(lang) + "&app=" + encode(appName));
    }

    public Future<String> getPrivacy(String lang, String appName) {
        return get(baseUrl + "/privacy?lang=" + encode(lang) + "&app=" + encode(appName));
    }

    /** Requests already made still finish; later ones are refused. */
    public void shutDown() {
        mExecutor.shutdown();
    }

    private Future<String> get(final String url) {
        return mExecutor.submit(new Callable<String>() {
            @Override
            public String call() throws IOException {
                Log.d(TAG, "GET " + url);
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + code + " for " + url);
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                    return body.toString("UTF-8");
                } finally {
                    connection.disconnect();
                }
            }
        });
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
