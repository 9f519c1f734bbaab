/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes; the SDK's server is the
 * app's replacement server): sends an HttpPost through HttpURLConnection and hands back the whole
 * answer as an HttpResponse.
 */
package com.tencent.assistant.protocol;

import com.tencent.assistant.protocol.a.EnvironmentManager;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpStack {
    public HttpResponse performRequest(HttpPost post) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(post.getURI().toString()).openConnection();
        try {
            int timeout = EnvironmentManager.getInstance().getRequestTimeout();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            for (Header header : post.getAllHeaders()) {
                connection.addRequestProperty(header.getName(), header.getValue());
            }
            OutputStream out = connection.getOutputStream();
            try {
                post.getEntity().writeTo(out);
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            BasicHttpResponse response = new BasicHttpResponse(
                    new BasicStatusLine(HttpVersion.HTTP_1_1, status, connection.getResponseMessage()));
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                if (field.getKey() != null) {
                    for (String value : field.getValue()) {
                        response.addHeader(field.getKey(), value);
                    }
                }
            }
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            response.setEntity(new ByteArrayEntity(body.toByteArray()));
            return response;
        } finally {
            connection.disconnect();
        }
    }
}
