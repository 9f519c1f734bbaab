/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes; the SDK's server is the
 * app's replacement server): packing a request for the wire and unpacking the server's answer. A
 * package goes as a form: requestId and body (the request's JSON).
 */
package com.tencent.assistant.protocol;

import com.tencent.assistant.protocol.auth.RequestConverter;
import com.tencent.assistant.protocol.jce.SuperAppSDK.InitializeReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.InitializeRsp;
import com.tencent.assistant.protocol.jce.SuperAppSDK.NetInfo;
import com.tencent.assistant.protocol.jce.SuperAppSDK.PkgReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.Request;
import com.tencent.assistant.protocol.jce.SuperAppSDK.Response;
import com.tencent.assistant.protocol.scu.cscomm.CsCommManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

public class ProtocolUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** Null when there is no request or head to carry the network. */
    public static Request attachNetInfo(Request request, NetInfo netInfo) {
        if (request == null || request.head == null) {
            return null;
        }
        request.head.netInfo = netInfo;
        return request;
    }

    public static ProtocolResult packRequest(Request request) {
        ProtocolResult result = new ProtocolResult();
        PkgReq pkgReq = new PkgReq();
        pkgReq.head = request.head;
        pkgReq.body = ProtocolEncoder.toJson(request).getBytes(UTF8);
        result.data = pkgReq;
        return result;
    }

    public static byte[] encode(PkgReq pkgReq) throws UnsupportedEncodingException {
        String form = "requestId=" + pkgReq.head.requestId
                + "&body=" + URLEncoder.encode(new String(pkgReq.body, UTF8), "UTF-8");
        return form.getBytes(UTF8);
    }

    /**
     * An answer that is not a Response gives error -862. The ticket of a start's answer is kept
     * at once, before anyone hears of the answer, so that the requests it lets go carry it.
     */
    public static ProtocolResult unpackResponse(byte[] data) {
        ProtocolResult result = new ProtocolResult();
        try {
            Response response = ProtocolEncoder.fromJson(new String(data, UTF8), Response.class);
            String start = response.mpRsp == null ? null : response.mpRsp.get(RequestConverter.getCmdId(new InitializeReq()));
            if (start != null) {
                InitializeRsp initializeRsp = ProtocolEncoder.fromJson(start, InitializeRsp.class);
                if (initializeRsp.ret == 0) {
                    CsCommManager.setAuthTicket(initializeRsp.ticket);
                }
            }
            result.data = response;
        } catch (RuntimeException e) {
            result.errorCode = -862;
        }
        if (result.data == null) {
            result.errorCode = -862;
        }
        return result;
    }
}
