/*
 * Performs one HTTP POST exchange for a protocol request on whatever thread runs it. It first
 * checks its inputs and the network, then packs the request into a PkgReq through ProtocolUtil and
 * encodes it. It sends the bytes through the HttpStack or the HttpClient, decodes the body with
 * the configured codec and unpacks it into a Response. Every exit path, including each caught
 * exception, reports a result code through onFinish. onFinish notifies the listener and then files
 * a RequestStat. The setters must be called before run, since a missing request ends the task with
 * -802.
 */
package com.tencent.assistant.protocol;

import android.os.SystemClock;

import com.tencent.assistant.AppSdkManager;
import com.tencent.assistant.network.NetworkUtil;
import com.tencent.assistant.protocol.a.EnvironmentManager;
import com.tencent.assistant.protocol.jce.SuperAppSDK.NetInfo;
import com.tencent.assistant.protocol.jce.SuperAppSDK.PkgReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.Request;
import com.tencent.assistant.protocol.jce.SuperAppSDK.Response;
import com.tencent.assistant.protocol.jce.SuperAppSDK.RspHead;
import com.tencent.assistant.stats.report.network.model.RequestStat;
import com.tencent.assistant.utils.ByteBufferPool;
import com.tencent.assistant.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;

public class NetworkTask implements Runnable {

    private Request request;
    private HttpClient httpClient;
    private HttpStack httpUrlConnectionStack;
    private HttpPost httpPost;
    /**
     * Applied only to the response body at the decode step; the outgoing bytes come from
     * ProtocolUtil.encode and do not pass through this codec.
     */
    private DataCodec codec = CodecFactory.getDefault();
    private ResponseListener listener;
    private HashMap<String, String> headers;
    private String url;
    private NetInfo netInfo;
    /**
     * Checked only at the start of run, so it has no effect once the request is under way; when
     * true the task reports -801.
     */
    private boolean cancelled;
    /**
     * Captured at construction rather than when run starts, so any time spent queued in the
     * executor counts toward the durations built from it.
     */
    private final long startTime = System.currentTimeMillis();

    /**
     * Key under which the dispatcher stores and later looks up this task; it is passed back
     * unchanged to the listener.
     */
    private int seq;

    public NetworkTask(HttpStack httpUrlConnectionStack, String url,
            int seq) {
        this.seq = seq;
        this.httpUrlConnectionStack = httpUrlConnectionStack;
        this.url = url;
        cancelled = false;
    }

    public int getSeq() {
        return seq;
    }

    @Override
    public void run() {
        // Each early rejection pauses 50 ms and then reports a local negative code with no head or
        // response.
        if (cancelled) {
            SystemClock.sleep(50);
            onFinish(-801, null, null, null);
            return;
        }

        if (!NetworkUtil.isNetworkAvailable()) {
            SystemClock.sleep(50);
            onFinish(-800, null, null, null);
            return;
        }
        
        // When this check on the application context returns false, the task reports -1101 and
        // sends nothing.
        if(!com.oem.superapp.mid.api.c.a(com.oem.superapp.mid.api.c.a(AppSdkManager.getInstance().getContext()))){
            SystemClock.sleep(50);
            onFinish(-1101, null, null, null);
            return;
        }
        
        // Needs a transport, a URL and a request; the same -802 is reused below when attaching net
        // info yields null.
        if ((httpClient == null && httpUrlConnectionStack == null)
                || url == null || request == null) {
            SystemClock.sleep(50);
            onFinish(-802, null, null, null);
            return;
        }
        
        // When login is not required, the auth state is reset before the request is packed, so the
        // packed request is built after the reset.
        if(!EnvironmentManager.getInstance().isLoginRequired()){
            EnvironmentManager.getInstance().resetAuth();
        }
        
        httpPost = new HttpPost(url);
        String agent = EnvironmentManager.getInstance().getServerAddress();
		httpPost.addHeader("User-Agent", agent);
        
        httpPost.addHeader("Content-Type", "application/octet-stream");
        
        // URLs containing "portal.example" get only User-Agent and Content-Type; all others also
        // get the map from setHeaders, such as the Host headers the dispatcher sets.
        if(!url.contains("portal.example")){
            addHeaders(httpPost, headers);            
        }

        HttpEntity resEntity = null;
        try {
            Request req = ProtocolUtil.attachNetInfo(request, netInfo);
            if (req == null) {
                SystemClock.sleep(50);
                onFinish(-802, null, null, null);
                return;
            }
            // A null result maps to -876, while a nonzero packing error code is passed through to
            // the listener unchanged.
            ProtocolResult pkgRet = ProtocolUtil.packRequest(req);
            if (pkgRet == null) {
                SystemClock.sleep(50);
                onFinish(-876, null, null, null);
                return;
            }
            // check package error code
            if (pkgRet.errorCode != 0) {
                SystemClock.sleep(50);
                onFinish(pkgRet.errorCode, null, null, null);
                return;
            }
            PkgReq pkgReq = null;
            int requestId = 0;
            // The instanceof test is also false for null data, so a missing or wrong-typed payload
            // ends in -876 just below.
            if (pkgRet.data != null && pkgRet.data instanceof PkgReq) {
                pkgReq = (PkgReq) pkgRet.data;
            }
            if (pkgReq != null) {
                if (pkgReq.head != null) {
                    requestId = pkgReq.head.requestId;
                }
            }
            if (pkgReq == null) {
                SystemClock.sleep(50);
                onFinish(-876, null, null, null);
                return;
            }
            LogUtil.debug("APISDK", ">>NetworkTask superapp_cscomm pkgReq.body.length = "+pkgReq.body.length);
            // jce encoding
            byte[] data = ProtocolUtil.encode(pkgReq);
            httpPost.setEntity(new ByteArrayEntity(data));

            LogUtil.debug("APISDK", ">>NetworkTask superapp_cscomm send data size = "+data.length);
            
            HttpResponse httpResponse = null;
            
            EnvironmentManager.getInstance().getContext();
            // The stack is preferred when both transports exist. Both null was rejected earlier,
            // so a null response here means the chosen transport returned none, reported as -841.
            if (httpUrlConnectionStack != null) {
                LogUtil.info("APISDK", ">>NetworkTask >>run use mHttpUrlConnectionStack");
                httpResponse = httpUrlConnectionStack.performRequest(httpPost);
            } else if (httpClient != null) {
                LogUtil.info("APISDK", ">>NetworkTask >>run use mHttpClient");
                httpResponse = httpClient.execute(httpPost);
            }
            
            if (httpResponse == null) {
                onFinish(-841, null, null, null);
                return;
            }

            // A non-200 status becomes the error code itself, so a 404 reaches the listener as
            // errorCode 404 with no response.
            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                onFinish(httpResponse.getStatusLine()
                        .getStatusCode(), null, null, null);
                return;
            }

            // The body is checked before it is read; a failed check is reported as -803.
            if (Md5Utils.isCorrupted(httpResponse)) {
                onFinish(-803, null, null, null);
                return;
            }

            resEntity = httpResponse.getEntity();

            Response response = null;
            if (resEntity != null) {
                // The buffer is presized from Content-Length, and the body is then copied in
                // 2048-byte chunks until read returns -1.
                com.tencent.assistant.utils.PooledByteOutputStream buff = new com.tencent.assistant.utils.PooledByteOutputStream(
                        ByteBufferPool.getInstance(),
                        (int) resEntity.getContentLength());
                InputStream in = resEntity.getContent();
                byte[] temp = ByteBufferPool.getInstance().obtain(2048);

                int num = -1;
                while ((num = in.read(temp)) != -1) {
                    buff.write(temp, 0, num);
                }
                // Decoding happens before unpacking. A null unpack result gives -861, and a
                // nonzero unpack error code is passed through as is.
                byte[] rspData = codec.decode(buff.toBytes());

                ProtocolResult pkgResult = ProtocolUtil.unpackResponse(rspData);
                if (pkgResult == null) {
                    onFinish(-861, null, null, null);
                    return;
                }
                if (pkgResult.errorCode != 0) {
                    onFinish(pkgResult.errorCode, null, null, null);
                    return;
                }

                if (pkgResult.data != null
                        && pkgResult.data instanceof Response) {
                    response = (Response) pkgResult.data;
                }
            } else {
                // A 200 reply with no entity is treated as an empty response, -840.
                onFinish(-840, null, null, null);
                return;
            }
            // The server's head.ret becomes the error code. Nonzero values still carry the head
            // and response to the listener, and only a missing head drops them with -840.
            if (response == null) {
                onFinish(-861, null, null, null);
                return;
            } else {
                RspHead head = response.head;
                if (head != null && head.ret == 0) {
                    onFinish(0, null, response.head,
                            response);
                } else if (head != null) {
                    onFinish(head.ret, null, response.head,
                            response);
                } else {
                    onFinish(-840, null, null, null);
                }
            }
        } catch (MalformedURLException e) {
            onFinish(-820, e, null, null);
        } catch (ClientProtocolException e) {
            onFinish(-821, e, null, null);
        } catch (ConnectTimeoutException e) {
            onFinish(-822, e, null, null);
        } catch (ConnectException e) {
            onFinish(-824, e, null, null);
        } catch (SocketTimeoutException e) {
            onFinish(-823, e, null, null);
        } catch (SocketException e) {
            onFinish(-825, e, null, null);
        } catch (IOException e) {
            onFinish(-826, e, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            onFinish(-827, e, null, null);
        } catch (Throwable e) {
            // onFinish accepts an Exception, so Errors and other Throwables are wrapped to fit.
            onFinish(-827, new RuntimeException(e), null, null);
        } finally {
            // 释放连接
            if (resEntity != null) {
                // This also runs after the early returns that follow reading the entity, such as
                // -861 or a nonzero unpack code, not only after success.
                try {
                    resEntity.consumeContent();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    public void setRequest(Request request) {
        this.request = request;
    }
    
    public void setCodec(DataCodec codec) {
        this.codec = codec;
    }
    
    public void setNetInfo(NetInfo netInfo) {
        this.netInfo = netInfo;
    }

    /**
     * Uses addHeader rather than a set, so a key already added, such as User-Agent, would gain a
     * second value instead of being replaced.
     */
    private void addHeaders(HttpPost httpPost, HashMap<String, String> headers) {
        if (httpPost != null && headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpPost.addHeader(entry.getKey().toString(), entry.getValue()
                        .toString());
            }
        }
    }

    /**
     * The listener gets the request as given to setRequest, not the copy with net info attached,
     * along with the construction-time start time. Statistics are reported after the listener
     * returns.
     */
    protected void onFinish(int errorCode, Exception e, RspHead head,
            Response rsp) {
        LogUtil.info("APISDK", "NetwortTask onFinish errorCode = " + errorCode);
        if (listener != null) {
            listener.onFinish(seq, errorCode, request, head, rsp,
                    startTime);
        }
        
        reportStats(seq, request, errorCode, rsp);
    }
    
    private void reportStats(int seq, Request req, int errorCode, Response rsp) {

        RequestStat stats = new RequestStat();
        // 开始时间
        stats.startTime = com.tencent.assistant.util.TimeUtil.format(startTime);
        // 完成时间
        stats.endTime = com.tencent.assistant.util.TimeUtil.format(System
                .currentTimeMillis());
        stats.errorCode = errorCode;

        String cmdIds = "";
        if (req != null && req.mpReq != null) {
            // A request whose map holds exactly one entry, under key 1, is not reported at all.
            if(req.mpReq.size() == 1 && req.mpReq.containsKey(1)){
                return;
            }
            StringBuilder sb = new StringBuilder();
            // Joins the command keys in the map's iteration order, so keys 3 and 7 give "3,7";
            // with no request map, cmdIds stays unset on the stat.
            for (Iterator<Integer> it = req.mpReq.keySet().iterator(); it
                    .hasNext();) {
                int key = it.next();
                sb.append(key);
                if (it.hasNext()) {
                    sb.append(",");
                }
            }
            cmdIds = sb.toString();
            stats.cmdIds = cmdIds;
        }
        com.tencent.assistant.stats.report.network.RequestStatReporter.getInstance().report(stats);
    }    
}
