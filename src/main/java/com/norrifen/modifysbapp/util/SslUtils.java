package com.norrifen.modifysbapp.util;

import javax.net.ssl.SSLSocketFactory;

/**
 * https 请求用的 SSL 工厂：系统默认的证书校验。
 */
public class SslUtils {

    public static SSLSocketFactory getSslSocketFactory() {
        return (SSLSocketFactory) SSLSocketFactory.getDefault();
    }
}
