/*
 * Supplies xUtils with the base URI for each request: buildUri looks up the host key declared on
 * the request's HttpRequest annotation in a fixed map, and the other ParamsBuilder hooks add
 * nothing and return null.
 */
package com.norrifen.modifysbapp.util;

import java.util.HashMap;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;
import org.xutils.http.app.ParamsBuilder;

import com.norrifen.modifysbapp.config.AppConstants;

public class HostUriBuilder implements ParamsBuilder {

    private static final HashMap<String, String> HOST_URIS;

    static {
        // Key "b" maps to the API host from AppConstants and "a" to an empty string; any other key
        // makes buildUri return null.
        HOST_URIS = new HashMap<String, String>();

        HOST_URIS.put("a", "");
        HOST_URIS.put("b", AppConstants.apiHost);
    }

    @Override
    public void buildParams(RequestParams requestParams) {

    }

    @Override
    public void buildSign(RequestParams requestParams, String[] strings) {

    }

    @Override
    public String buildCacheKey(RequestParams requestParams, String[] strings) {
        return null;
    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() {
        return null;
    }

    @Override
    public String buildUri(RequestParams requestParams, HttpRequest httpRequest) {

        return HOST_URIS.get(httpRequest.host());
    }
}
