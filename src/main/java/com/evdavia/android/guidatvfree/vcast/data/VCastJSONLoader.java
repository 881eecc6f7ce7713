/*
 * Sends requests to a VCast service URL built from a host template, a service path and key/value
 * parameters, and adds the content type and session cookies before each request. Responses pass
 * through the inner RequestHandler, which sorts them by status code and result field into calls on
 * a VCastJSONHandler. A 301 failure moves a shared static host index to the next subdomain and
 * restarts the request. https connections use a socket factory built once from a bundled CA
 * certificate.
 */
package com.evdavia.android.guidatvfree.vcast.data;

import android.content.Context;
import android.net.Uri;

import com.evdavia.android.guidatvfree.data.JSONHandler;
import com.evdavia.android.guidatvfree.data.JSONLoader;
import com.evdavia.android.guidatvfree.net.HttpRequest;
import com.evdavia.android.guidatvfree.net.UrlConfig;
import com.evdavia.android.guidatvfree.vcast.utils.VCastManager;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class VCastJSONLoader extends JSONLoader {

    /**
     * Host prefixes tried in order. subdomainIndex selects the current one; being static, it is
     * shared by every loader and only ever moves forward.
     */
    private static String[] subdomains = {"www", "www2"};
    private static int subdomainIndex = 0;
    /**
     * A template whose [SUBDOMAIN] marker is replaced in vcastHost; the system property
     * guidatv.vcast.url can replace the default.
     */
    private static String urlBase = System.getProperty("guidatv.vcast.url", "https://[SUBDOMAIN].vcast.it/");

    class RequestHandler extends JSONHandler
    {
        VCastJSONHandler vcastHandler;

        public RequestHandler(VCastJSONHandler h)
        {
            vcastHandler = h;
        }

        @Override
        public void handleError(Exception e) {
            System.out.println("REQ STATUS CODE: "+req.statusCode);
            // Only a 301 triggers the fallback. At index 0 of 2 it moves to www2, rebuilds the URL
            // and restarts; on the last subdomain it falls through to the error callback.
            if (req.statusCode == 301) {
                System.out.println("SWITCHING: "+subdomainIndex+", "+subdomains.length);
                if (switchToNextSubdomain()) {
                    url = getURL(method, service, params);
                    System.out.println("SWITCHED");
                    start();
                    return;
                }
            }

            vcastHandler.handleError(e);
        }

        @Override
        public void handleJSONArray(JSONArray arr) throws Exception
        {

            // Wraps an array reply as {"result":"OK","data":[...]} so it passes the same status
            // checks as an object reply.
            JSONObject json = new JSONObject();
            json.put("result", "OK");
            json.put("data", arr);

            handleJSONObject(json);

        }

        @Override
        public void handleJSONObject(JSONObject json) throws Exception
        {
            // 401 and 302 are checked before the range test, which would otherwise send them to
            // handleDataError.
            if (req.statusCode == 401)
            {
                vcastHandler.handleAuthenticationRequired();
                return;
            } else if (req.statusCode == 302)
            {
                // Readable only because beforeRequest turns off redirect following and turns on
                // header parsing; an empty list ends the request with no callback.
                List<String> redirect = req.responseHeaders.get("Location");

                if (redirect.size() > 0)
                {
                    vcastHandler.handleRedirect(redirect.get(0));
                }
                return;
            } else if (req.statusCode < 200 || req.statusCode >= 300 || (json.has("result") && json.getString("result").compareTo("OK") != 0))
            {
                // Example: status 200 with {"result":"ERR"} goes to handleDataError(200, json),
                // while a 200 body with no result field counts as success.
                vcastHandler.handleDataError(req.statusCode, json);
                return;
            }

            vcastHandler.handleData(json);
        }
    }
	

	Context ctx;
	String sessionId = null;
    String service = null;
    String method = null;
    String[] params = null;
    VCastSessionLoader sessionLoader = null;

    /**
     * Sent as the Content-type header on each request; setting it to null sends no such header.
     */
    public String contentType = "application/json";
	
	/**
	 * The cast relies on handler being the RequestHandler that the constructor creates.
	 */
	public VCastJSONHandler getVCastHandler() {
        return ((RequestHandler)handler).vcastHandler;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setVCastHandler(VCastJSONHandler vcastHandler) {
        ((RequestHandler)handler).vcastHandler = vcastHandler;
    }

	public VCastJSONLoader(Context ctx, String method, String service, String[] params, VCastJSONHandler vcastHandler, int ttl)
	{
		// GET sends no body, since its parameters go into the query string; any other method sends
		// the formatParams output as the body.
		super(getURL(method, service, params), method.compareTo("GET") == 0 ? null : formatParams(params), null, ttl);
		handler = new RequestHandler(vcastHandler);
		this.ctx = ctx;
        this.service = service;
        this.method = method;
        this.params = params;
    }
	
	/**
	 * Built on the first https request and reused after that, since nothing here resets it.
	 */
	static SSLSocketFactory socketFactory = null;	

	private static void authorizeVcastCert(Context ctx) throws Exception
	{
		// Load the bundled CA certificate
		CertificateFactory cf = CertificateFactory.getInstance("X.509");

		Certificate ca = null;
		InputStream caInput = new BufferedInputStream(ctx.getAssets().open("vcast.cer"));
		try {
		    ca = cf.generateCertificate(caInput);
		    System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
		} finally {
		    caInput.close();
		}

		// Create a KeyStore containing our trusted CAs
		String keyStoreType = KeyStore.getDefaultType();
		KeyStore keyStore = KeyStore.getInstance(keyStoreType);
		// Loading with null creates an empty store, so the bundled certificate is its only trusted
		// entry.
		keyStore.load(null, null);
		keyStore.setCertificateEntry("ca", ca);

		// Create a TrustManager that trusts the CAs in our KeyStore
		String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
		tmf.init(keyStore);

		// Create an SSLContext that uses our TrustManager
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, tmf.getTrustManagers(), null);
	
		socketFactory = context.getSocketFactory();
	}
	
	public static String[] formatJsonParams(Object[] params) throws Exception {
		JSONObject json = new JSONObject();
		// Reads alternating key/value pairs; an odd length throws ArrayIndexOutOfBoundsException.
		for (int q = 0; q < params.length; q += 2) {
			String key = (String)params[q];
			Object data = params[q+1];
			
			if (data instanceof Boolean) {
				json.put(key, ((Boolean)data).booleanValue());
			} else if (data instanceof Number) {
				// Numbers become longs, so 2.5 is stored as 2; any other value is cast to String,
				// and a value of another type throws ClassCastException.
				json.put(key, ((Number)data).longValue());
			} else {
				json.put(key, (String)data);
			}
		}
		
		// Returned as a single element so that formatParams passes the JSON through unchanged as
		// the request body.
		return new String[]{json.toString()};
	}
	
	public static String formatParams(String[] params) {
		String ret = "";
		
		if (params != null) {
		
			// A single element is taken as a ready-made body, such as the output of
			// formatJsonParams.
			if (params.length == 1) return params[0];
			
			for (int q = 0; q < params.length; q += 2) {
				// Keys are not encoded and a trailing & is left, so {"q","a b","n","1"} gives
				// q=a%20b&n=1&.
				ret += params[q] + "=" + Uri.encode(params[q+1]) + "&";
			}
		}
		
		return ret;
	}

    static UrlConfig getURL(String method, String service, String[] params) {
        UrlConfig config = new UrlConfig();

        if (method.compareTo("GET") == 0) {
            config.url = vcastURL(service);
            if (params != null) {
                // Example: service api/list with params {"id","5"} gives the current host followed
                // by api/list?id=5&.
                config.url += "?" + formatParams(params);
            }
        } else {
            config.url = vcastURL(service);
        }

        return config;
    }

    private static boolean switchToNextSubdomain() {

        // Returns false once the last subdomain is reached; nothing here moves the index back.
        if (subdomainIndex < subdomains.length - 1) {
            subdomainIndex++;

            return true;
        }

        return false;
    }

    public static String vcastHost() {
        return urlBase.replace("[SUBDOMAIN]", subdomains[subdomainIndex]);
    }
	
	public static String vcastURL(String service) {
		return vcastHost() + service;
	}

	@Override
	protected void beforeRequest(HttpRequest req) {
		req.method = method;
		req.ignoreNotFoundErrors = true;
		
		// RequestHandler needs the raw 302 and its Location header, which is why both of these
		// flags are set.
		req.followRedirects = false;
		req.parseResponseHeaders = true;
		
		if (contentType != null) {
			req.addHeader("Content-type", contentType);
		}
		
		if (VCastManager.getInstance(ctx).getSessionId() != null) {
			req.addCookie("JSESSIONID", VCastManager.getInstance(ctx).getSessionId());
		}
		
		if (VCastManager.getInstance(ctx).getRememberMe() != null) {
			req.addCookie("remember-me", VCastManager.getInstance(ctx).getRememberMe());
		}
	}
	
	@Override
	protected HttpRequest createHttpRequest(UrlConfig url) throws Exception {
		if (socketFactory == null && url.url.startsWith("https:")) {
			authorizeVcastCert(ctx);
		}
			
		HttpRequest req = new HttpRequest() {
			protected HttpURLConnection createHttpURLConnection(java.net.URL u) throws Exception {
				// Only https connections get the pinned factory; a plain http urlBase (the setting
				// guidatv.vcast.url) has none.
				HttpURLConnection ret = (HttpURLConnection)u.openConnection();
				if (ret instanceof HttpsURLConnection)
					((HttpsURLConnection)ret).setSSLSocketFactory(socketFactory);
				return ret;
			}
		};
		
		req.setURL(url.url);
		
		return req;
	}

    @Override
    public JSONLoader start() {
        // Rebuilt on every start so that a subdomain switch made by any loader takes effect.
        url = getURL(method, service, params);

        return super.start();
    }

    @Override
    public void stop() {
        super.stop();
    }
}
