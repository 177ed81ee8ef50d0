package com.application.aware.safetylink.data.rest;

import okhttp3.HttpUrl;

/**
 * Holds the RestService last built and the server it was built for. RestServiceFactory reuses it
 * while the server stays the same; SessionAuthenticator signs in again through it.
 */
public class RestServiceProvider {

    private HttpUrl baseUrl;
    private RestService service;

    /**
     * The service built for that server, or null.
     */
    synchronized RestService getService(HttpUrl baseUrl) {
        return baseUrl.equals(this.baseUrl) ? service : null;
    }

    synchronized void setService(HttpUrl baseUrl, RestService service) {
        this.baseUrl = baseUrl;
        this.service = service;
    }

    /**
     * The service last built, or null before the first request.
     */
    public synchronized RestService getService() {
        return service;
    }
}
