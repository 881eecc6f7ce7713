/*
 * Performs one HTTP request with HttpURLConnection and returns the whole response body as bytes.
 * Callers set the URL, an optional method, body, headers and cookies. They then call loadSync on
 * their own thread, or loadAsync, which runs getData on a new thread and posts the result to a
 * Handler. The connection sits in the volatile req field only while getData runs, so stop can
 * disconnect it from another thread. A 4xx status raises JSONLoaderNotFoundException unless
 * ignoreNotFoundErrors is set.
 */
package com.evdavia.android.guidatvfree.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evdavia.android.guidatvfree.data.JSONLoaderNotFoundException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HttpRequest implements Runnable {

    private static final String TAG = "HttpRequest";
    volatile HttpURLConnection req = null;
    public String method = null;
    Handler handler = null;
    String url = null;
    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    public int timeout = 10000;
    /**
     * When true, run stores the body in the data field and posts this request itself. When false,
     * it posts the body or the exception.
     */
    public boolean handleRequestObject = false;
    public boolean followRedirects = true;
    public String postData = null;
    Hashtable<String, String> requestHeaders = null;
    public Map<String, List<String>> responseHeaders = null;
    Hashtable<String, String> cookies = null;
    /**
     * Set only by run when handleRequestObject is true. getData returns its own local array and
     * never touches this field.
     */
    public byte data[] = null;
    public boolean ignoreNotFoundErrors = false;
    public boolean parseResponseHeaders = false;
    public int statusCode = 0;

    public void addCookie(String k, String v) {
        if (cookies == null) {
            cookies = new Hashtable<String, String>();
        }
        cookies.put(k, v);
    }

    public void addHeader(String k, String v) {
        if (requestHeaders == null) {
            requestHeaders = new Hashtable<String, String>();
        }
        requestHeaders.put(k, v);
    }

    protected HttpURLConnection createHttpURLConnection(URL url) throws Exception {
        return (HttpURLConnection) url.openConnection();
    }

    public byte[] getData() throws Exception {
        Log.d(TAG, "URL: " + method + ", " + url + ", " + postData);
        try {
            req = createHttpURLConnection(new URL(url));

            req.setDoInput(true);
            req.setInstanceFollowRedirects(followRedirects);
            req.setConnectTimeout(timeout);
            req.setReadTimeout(timeout);

            if (requestHeaders != null) // Setup request headers
            {
                Iterator<String> keys = requestHeaders.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = requestHeaders.get(key);
                    req.setRequestProperty(key, value);
                }
            }

            if (cookies != null) {
                String cookies_str = "";
                Iterator<String> keys = cookies.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Each pair adds key=value; so entries a=1 and b=2 give a=1;b=2; in the
                    // table's iteration order.
                    cookies_str += key + "=" + cookies.get(key) + ";";
                }
                req.setRequestProperty("Cookie", cookies_str);
            }

            // A method without a body sends that method with no output. A body without a method
            // defaults to POST. With neither, the request is a GET.
            if (method != null || postData != null) // POST request
            {
                req.setRequestMethod(method == null ? "POST" : method);
                if (postData != null) {
                    req.setDoOutput(true);
                    // A chunk length of 0 selects the default chunk size, so the body is streamed
                    // without a Content-Length.
                    req.setChunkedStreamingMode(0);

                    OutputStream out = req.getOutputStream();
                    // getBytes encodes with the platform default charset.
                    out.write(postData.getBytes());
                    out.flush();
                    out.close();
                }
            } else {
                req.setRequestMethod("GET");
            }

            int status = statusCode = req.getResponseCode();
            Log.d(TAG, "RESPONSE: " + statusCode);

            InputStream in = null;
            // Only 400–499 is special here. Other statuses, including 5xx, read getInputStream,
            // which HttpURLConnection fails with an exception for error codes.
            if (status >= 400 && status < 500) {
                if (ignoreNotFoundErrors) {
                    in = new BufferedInputStream(req.getErrorStream());
                } else {
                    throw new JSONLoaderNotFoundException(statusCode);
                }
            } else {
                in = new BufferedInputStream(req.getInputStream());
            }

            // Response headers are copied only on request, before the connection is dropped in
            // finally.
            if (parseResponseHeaders) {
                responseHeaders = req.getHeaderFields();
            }

            Exception ex = null;
            byte[] data = null;
            try {
                // The body is read in 512-byte blocks until read returns -1 at end of stream.
                byte[] arr = new byte[512];
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int read = 0;
                while ((read = in.read(arr)) != -1) {
                    out.write(arr, 0, read);
                }

                data = out.toByteArray();
                out.close();
                in.close();
            } catch (Exception e) {
                ex = e;
            }

            if (ex != null) {
                throw ex;
            }

            return data;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (req != null) {
                req.disconnect();
                req = null;
            }
        }

    }

    public String getURL() {
        return url;
    }

    /**
     * Returns at once. The result reaches the handler's thread as one Message built by run.
     */
    public HttpRequest loadAsync(Handler handler) {
        this.handler = handler;

        Thread t = new Thread(this);
        t.start();

        return this;
    }

    public byte[] loadSync() throws Exception {
        return getData();
    }

    /**
     * Runs on the thread started by loadAsync and needs the handler that loadAsync sets.
     */
    public void run() {
        Message msg = Message.obtain(handler);
        if (handleRequestObject) {
            try {
                data = getData();
            } catch (Exception e) {
                // on failure data stays unset
            }
            msg.obj = this;
        } else {
            try {
                msg.obj = getData();
            } catch (Exception e) {
                msg.obj = e;
            }
        }

        handler.sendMessage(msg);
    }

    public HttpRequest setPostData(String data) {
        this.postData = data;
        return this;
    }

    public HttpRequest setURL(String url) {
        this.url = url;
        return this;
    }

    /**
     * Can be called from another thread to abort a running getData, which then fails on the
     * disconnected connection and clears req itself; disconnect errors are only logged.
     */
    public void stop() {
        try {
            HttpURLConnection r = req;
            if (r != null) {
                r.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
