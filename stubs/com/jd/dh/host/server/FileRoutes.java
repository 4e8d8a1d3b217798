/*
 * Stand-in for the host's file servers (image/file upload and the cloud object storage), served by the
 * gateway stand-in's HTTP server:
 *   POST /file/uploadImg.action, /file/uploadFile.action  multipart form, part "upload": stores the file (as .jpg,
 *        or with the uploaded file name's extension) and answers {"code":0,"desc":"ok","path":"<download URL>"}
 *   PUT  /files/<bucket>/<name>   stores the body;   GET /files/<...>   gives the stored bytes back, or 404.
 * Requests reach it directly or through the host-app stand-in's proxy setting (the placeholder hosts).
 */
package com.jd.dh.host.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FileRoutes {
    /** Stored files by path under /files/. */
    static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"?[^\";\r\n]*?(\\.[A-Za-z0-9]{1,5})\"?[;\r\n]");

    private FileRoutes() {
    }

    static void register(HttpServer server, String downloadBase) {
        server.createContext("/file/", exchange -> upload(exchange, downloadBase));
        server.createContext("/files/", FileRoutes::object);
    }

    private static void upload(HttpExchange exchange, String downloadBase) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        byte[] body = at < 0 ? null : read(exchange.getRequestBody());
        byte[] file = at < 0 ? null : part(body, type.substring(at + 9), "upload");
        JsonObject reply = new JsonObject();
        if (file == null || file.length == 0) {
            reply.addProperty("code", 1);
            reply.addProperty("desc", "no file in part \"upload\"");
        } else {
            String name = "upload/" + UUID.randomUUID().toString().replace("-", "") + fileExtension(exchange, body);
            FILES.put(name, file);
            reply.addProperty("code", 0);
            reply.addProperty("desc", "ok");
            reply.addProperty("path", downloadBase + "files/" + name);
        }
        send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Images are stored as .jpg; other files keep the extension of the uploaded file's name (voice: .amr, .spx). */
    private static String fileExtension(HttpExchange exchange, byte[] body) {
        if (exchange.getRequestURI().getPath().contains("uploadImg")) {
            return ".jpg";
        }
        Matcher m = FILE_NAME.matcher(new String(body, StandardCharsets.ISO_8859_1));
        return m.find() ? m.group(1) : ".bin";
    }

    private static void object(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        if ("PUT".equals(exchange.getRequestMethod()) || "POST".equals(exchange.getRequestMethod())) {
            FILES.put(name, read(exchange.getRequestBody()));
            send(exchange, 200, new byte[0]);
        } else {
            byte[] data = FILES.get(name);
            send(exchange, data == null ? 404 : 200, data == null ? new byte[0] : data);
        }
    }

    /** The content of the form part with this name (quoted or, as the project's uploads send it, bare), or null. */
    static byte[] part(byte[] body, String boundary, String name) {
        byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start + delimiter.length);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            if (java.util.regex.Pattern.compile("[;\\s]name=(\"" + name + "\"|" + name + "(;|\\s|$))",
                    java.util.regex.Pattern.MULTILINE).matcher(headers).find()) {
                return Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body.length > 0) {
                out.write(body);
            }
        }
    }
}
