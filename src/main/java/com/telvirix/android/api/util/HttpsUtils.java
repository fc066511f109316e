package com.telvirix.android.api.util;

import com.telvirix.android.api.BridgeSpiceRequest;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;

/**
 * Builds the http clients of the api requests so they reach both https and http base uris.
 */
public class HttpsUtils {

    private static final HttpsUtils instance = new HttpsUtils();

    private HttpsUtils() {
    }

    public static HttpsUtils getInstance() {
        return instance;
    }

    /**
     * Request factory for a RestTemplate. It replaces the request's default factory, so it sets
     * the web services timeouts itself.
     */
    public ClientHttpRequestFactory httpComponentsClientHttpRequestFactory() {
        // The DefaultHttpClient passed in only lends its params. The client that sends the
        // requests is the one httpsClient builds.
        HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory(httpsClient(new DefaultHttpClient()));
        // HttpComponentsClientHttpRequestFactory takes both timeouts in milliseconds.
        factory.setConnectTimeout(BridgeSpiceRequest.WEBSERVICES_TIMEOUT);
        factory.setReadTimeout(BridgeSpiceRequest.WEBSERVICES_TIMEOUT);
        return factory;
    }

    /**
     * A client with the given client's params on a connection manager that serves http (port 80)
     * and https (port 443, default certificate checks).
     */
    public HttpClient httpsClient(HttpClient client) {
        // The pooling manager lets one client serve several requests at once. createDefault
        // registers http on 80 and https on 443 with the default SSL socket factory.
        return new DefaultHttpClient(new PoolingClientConnectionManager(SchemeRegistryFactory.createDefault()), client.getParams());
    }
}
