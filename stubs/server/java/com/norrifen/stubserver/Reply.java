/*
 * Part of the replacement for the app's own backend: what a handler answers (JSON, text, a page
 * or bytes; bytes honour a Range request, so downloads can resume, and may be sent slowly).
 */
package com.norrifen.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class Reply {
    final int status;
    final String type;
    final byte[] body;
    final boolean ranged;
    /** bytes a second the body is sent at; 0 sends it at once */
    int rate;

    private Reply(int status, String type, byte[] body, boolean ranged) {
        this.status = status;
        this.type = type;
        this.body = body;
        this.ranged = ranged;
    }

    public static Reply json(Object o) {
        return new Reply(200, "application/json; charset=utf-8", ReplacementServer.utf8(ReplacementServer.toJson(o)), false);
    }

    public static Reply text(String s) {
        return new Reply(200, "text/plain; charset=utf-8", ReplacementServer.utf8(s), false);
    }

    public static Reply html(String s) {
        return new Reply(200, "text/html; charset=utf-8", ReplacementServer.utf8(s), false);
    }

    /** A file's bytes; a Range request gets the part it asks. */
    public static Reply bytes(byte[] body, String type) {
        return new Reply(200, type, body, true);
    }

    /** The same reply, its body sent at this many bytes a second, as over a slow network. */
    public Reply throttled(int bytesPerSecond) {
        Reply reply = new Reply(status, type, body, ranged);
        reply.rate = bytesPerSecond;
        return reply;
    }

    public static Reply status(int status, Reply reply) {
        return new Reply(status, reply.type, reply.body, reply.ranged);
    }

    /** A handler's answer: a Reply as it is, a String as text, anything else as JSON. */
    static Reply of(Object o) {
        if (o instanceof Reply) {
            return (Reply) o;
        }
        if (o instanceof String) {
            return text((String) o);
        }
        return json(o);
    }

    void send(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (ranged) {
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        }
        if (ranged && range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            long start = Long.parseLong(bounds[0].trim());
            long end = bounds.length > 1 && !bounds[1].trim().isEmpty() ? Long.parseLong(bounds[1].trim()) : body.length - 1;
            if (start >= body.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                ReplacementServer.write(exchange, 416, type, new byte[0]);
                return;
            }
            end = Math.min(end, body.length - 1);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
            write(exchange, 206, Arrays.copyOfRange(body, (int) start, (int) end + 1));
            return;
        }
        write(exchange, status, body);
    }

    private void write(HttpExchange exchange, int code, byte[] part) throws IOException {
        if (rate <= 0) {
            ReplacementServer.write(exchange, code, type, part);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, part.length);
        try (OutputStream out = exchange.getResponseBody()) {
            int step = Math.max(1, rate / 10);
            for (int i = 0; i < part.length; i += step) {
                out.write(part, i, Math.min(step, part.length - i));
                out.flush();
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
