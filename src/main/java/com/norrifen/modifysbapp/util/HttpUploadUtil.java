package com.norrifen.modifysbapp.util;

import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.Map;

/**
 * A multipart POST that waits for the answer: for worker threads that upload pictures.
 */
public class HttpUploadUtil {

    /** Sends the fields and files to url and returns the answer's body. */
    public static String upload(String url, Map<String, String> params, Map<String, File> files) throws Exception {
        RequestParams requestParams = new RequestParams(HttpUtil.toUrl(url));
        requestParams.setMultipart(true);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                requestParams.addBodyParameter(entry.getKey(), entry.getValue());
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                requestParams.addBodyParameter(entry.getKey(), entry.getValue());
            }
        }
        try {
            return x.http().postSync(requestParams, String.class);
        } catch (Exception e) {
            throw e;
        } catch (Throwable t) {
            throw new Exception(t);
        }
    }
}
