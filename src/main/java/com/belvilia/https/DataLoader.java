/*
 * Sends a form-encoded POST over HTTPS and returns the raw response. It builds a TLS context
 * trusting the platform's default certificate store, wraps it in CustomSSLSocketFactory and
 * registers that factory for https on port 443 in a new client's connection manager. A second
 * client built on that same manager and parameters then executes the request. Nothing is cached,
 * so every call builds a new context and client.
 */
package com.belvilia.https;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

public class DataLoader {
    public HttpResponse secureLoadData(String url, List<NameValuePair> nameValuePair) throws ClientProtocolException, IOException, NoSuchAlgorithmException, KeyManagementException, URISyntaxException, KeyStoreException, UnrecoverableKeyException
    {
        SSLContext ctx = SSLContext.getInstance("TLS");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the platform's default trusted certificate
        // authorities.
        tmf.init((KeyStore) null);
        TrustManager[] trustManagers = tmf.getTrustManagers();
        // No key managers are given, so no client certificate is offered; the trust managers alone
        // decide which server chains are accepted.
        ctx.init(null, trustManagers, new SecureRandom());

        HttpClient mHttpClient = new DefaultHttpClient();
        HttpResponse mHttpResponse;

        SSLSocketFactory sslSocketFactory = new CustomSSLSocketFactory(ctx);
        sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        ClientConnectionManager clientConnectionManager = mHttpClient.getConnectionManager();
        SchemeRegistry sr = clientConnectionManager.getSchemeRegistry();
        // Registering here also affects sslClient, because both clients share this connection
        // manager and its scheme registry.
        sr.register(new Scheme("https", sslSocketFactory, 443));
        DefaultHttpClient sslClient = new DefaultHttpClient(clientConnectionManager, mHttpClient.getParams());

        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
        entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
        // A malformed url throws URISyntaxException here, before anything is sent.
        HttpPost httpPost = new HttpPost(new URI(url));
        httpPost.setHeader("Accept", "application/json");
	    httpPost.setEntity(entity);
        // The response is returned with its entity unread; the caller must consume or release it.
        mHttpResponse = sslClient.execute(httpPost);
        return mHttpResponse;
    }	



}
