/*
 * Part of the stub server (stands in for the app's backend): a minimal HTTP/1.1 server on a ServerSocket.
 * It is used instead of the JDK's com.sun.net.httpserver because that one rewrites every response header
 * name ("x-oss-next-append-position" goes out as "X-oss-next-append-position", "ETag" as "Etag"), while the
 * OSS Android SDK reads its headers by their exact names. Here header names go out as written.
 * Handles keep-alive, Content-Length and chunked bodies, "Expect: 100-continue", and streamed answers.
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Accepts connections on pool threads and reads each request's start line, headers and body into
 * an Exchange, then hands it to the Service. After the Service returns, it sends an empty 500 if
 * nothing was answered and ends any open stream, then reads the next request on the same
 * connection. An Exchange writes its status line and headers only once, through either send or
 * stream.
 */
class Http {

    interface Service {
        void serve(Exchange exchange) throws IOException;
    }

    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Service service;
    private volatile boolean running = true;

    Http(int port, Service service) throws IOException {
        this.service = service;
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        // Binds only the loopback address, so only clients on the same machine can connect.
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    int port() {
        return socket.getLocalPort();
    }

    void start() {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        final Socket s = socket.accept();
                        pool.execute(new Runnable() {
                            @Override
                            public void run() {
                                connection(s);
                            }
                        });
                    } catch (IOException e) {
                        if (running) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    void stop() {
        running = false;
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        pool.shutdownNow();
    }

    private void connection(Socket s) {
        try (Socket c = s) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = new BufferedOutputStream(c.getOutputStream());
            while (running) {
                String line = readLine(in);
                if (line == null) {
                    return;
                }
                if (line.isEmpty()) {
                    continue;
                }
                String[] start = line.split(" ");
                if (start.length < 3) {
                    return;
                }
                Exchange ex = new Exchange(start[0], start[1], out);
                String h;
                while ((h = readLine(in)) != null && !h.isEmpty()) {
                    int i = h.indexOf(':');
                    if (i > 0) {
                        ex.requestHeaders.add(new String[]{h.substring(0, i).trim(), h.substring(i + 1).trim()});
                    }
                }
                if ("100-continue".equalsIgnoreCase(ex.requestHeader("Expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                ex.body = readBody(in, ex);
                service.serve(ex);
                // A handler that answers nothing still produces a complete empty 500 answer, so
                // the client is not left waiting and the connection stays in step for the next
                // request.
                if (!ex.sent) {
                    ex.send(500, null);
                }
                ex.finish();
                out.flush();
                if (ex.close || "close".equalsIgnoreCase(ex.requestHeader("Connection"))) {
                    return;
                }
            }
        } catch (SocketException e) {
            // the client went away
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static byte[] readBody(InputStream in, Exchange ex) throws IOException {
        String te = ex.requestHeader("Transfer-Encoding");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (te != null && te.toLowerCase().contains("chunked")) {
            while (true) {
                String size = readLine(in);
                if (size == null) {
                    break;
                }
                int semi = size.indexOf(';');
                int n = Integer.parseInt((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
                if (n == 0) {
                    String t;
                    // Trailer fields after the last chunk are read and dropped, so they never
                    // reach requestHeaders.
                    while ((t = readLine(in)) != null && !t.isEmpty()) {
                        // trailers are not used
                    }
                    break;
                }
                copy(in, body, n);
                readLine(in);
            }
        } else {
            String cl = ex.requestHeader("Content-Length");
            if (cl != null) {
                copy(in, body, Long.parseLong(cl.trim()));
            }
        }
        return body.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, long n) throws IOException {
        byte[] buf = new byte[8192];
        while (n > 0) {
            int r = in.read(buf, 0, (int) Math.min(buf.length, n));
            if (r < 0) {
                throw new IOException("body ended early");
            }
            out.write(buf, 0, r);
            n -= r;
        }
    }

    /** A line up to CRLF (or LF), ISO-8859-1; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                int len = sb.length();
                return len > 0 && sb.charAt(len - 1) == '\r' ? sb.substring(0, len - 1) : sb.toString();
            }
            sb.append((char) c);
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    /** One request on a connection and its answer. */
    static class Exchange {
        final String method;
        final String target;
        final List<String[]> requestHeaders = new ArrayList<>();
        final List<String[]> responseHeaders = new ArrayList<>();
        byte[] body;
        private final OutputStream out;
        private boolean sent;
        private boolean close;
        private int status;
        private OutputStream stream;

        Exchange(String method, String target, OutputStream out) {
            this.method = method;
            this.target = target;
            this.out = out;
        }

        /** The first request header of that name, case-insensitively. */
        String requestHeader(String name) {
            for (String[] h : requestHeaders) {
                if (h[0].equalsIgnoreCase(name)) {
                    return h[1];
                }
            }
            return null;
        }

        /** Sets a response header; its name goes out as written. */
        void header(String name, String value) {
            for (String[] h : responseHeaders) {
                if (h[0].equalsIgnoreCase(name)) {
                    h[0] = name;
                    h[1] = value;
                    return;
                }
            }
            responseHeaders.add(new String[]{name, value});
        }

        String responseHeader(String name) {
            for (String[] h : responseHeaders) {
                if (h[0].equalsIgnoreCase(name)) {
                    return h[1];
                }
            }
            return null;
        }

        int status() {
            return status;
        }

        boolean isSent() {
            return sent;
        }

        /** The whole answer. For HEAD only the headers go out, Content-Length telling the body's length. */
        void send(int status, byte[] bytes) throws IOException {
            int n = bytes == null ? 0 : bytes.length;
            header("Content-Length", String.valueOf(n));
            head(status);
            if (n > 0 && !method.equals("HEAD")) {
                out.write(bytes);
            }
        }

        /**
         * Starts an answer whose body is written as it is made (chunked), e.g. a server-sent event stream;
         * flush the stream to send what was written, close it (or return from the handler) to end.
         */
        OutputStream stream(int status) throws IOException {
            header("Transfer-Encoding", "chunked");
            head(status);
            stream = new OutputStream() {
                private boolean closed;

                @Override
                public void write(int b) throws IOException {
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    if (len > 0) {
                        out.write((Integer.toHexString(len) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                        out.write(b, off, len);
                        out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    }
                }

                @Override
                public void flush() throws IOException {
                    out.flush();
                }

                @Override
                public void close() throws IOException {
                    if (!closed) {
                        closed = true;
                        out.write("0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                        out.flush();
                    }
                }
            };
            return stream;
        }

        private void head(int status) throws IOException {
            if (sent) {
                throw new IllegalStateException("answer already sent");
            }
            sent = true;
            this.status = status;
            if (responseHeader("Date") == null) {
                header("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
            }
            StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
            for (String[] h : responseHeaders) {
                sb.append(h[0]).append(": ").append(h[1]).append("\r\n");
            }
            sb.append("\r\n");
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        }

        void finish() throws IOException {
            if (stream != null) {
                stream.close();
            }
        }

        private static String reason(int status) {
            switch (status) {
                case 200: return "OK";
                case 204: return "No Content";
                case 206: return "Partial Content";
                case 400: return "Bad Request";
                case 403: return "Forbidden";
                case 404: return "Not Found";
                case 405: return "Method Not Allowed";
                case 409: return "Conflict";
                case 416: return "Range Not Satisfiable";
                case 500: return "Internal Server Error";
                // Statuses not listed here go out with the reason phrase "Status".
                default: return "Status";
            }
        }
    }
}
