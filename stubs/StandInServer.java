/*
 * Stand-in for the radio stations and feeds that the playlists name, which cannot be reached here.
 * It serves on localhost what the app reads from them: the M3U lists that the playlist managers
 * expand (/radio<N>.m3u), a live stream (/stream) with its Shoutcast status line (/7.html), and
 * track files (/files/<name>.mp3) that end in an ID3v1 tag. Audio is MPEG frames of silence.
 *
 * Run: java stubs/StandInServer.java [port]   (default 8765, the port the playlists name)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Serves fixed answers on the loopback address: start binds one handler for every path, and handle
 * picks the body by path, returning 404 for any other path. Unlike a real station, the status line
 * always names the same song, and the live stream is a finite ten-second body of known length that
 * then ends, not an endless feed.
 */
public final class StandInServer {
    public static final int DEFAULT_PORT = 8765;
    /** The song the station's status line names. */
    public static final String LIVE_SONG = "Stand-in Band - Live Song";

    private final HttpServer server;

    private StandInServer(HttpServer server) {
        this.server = server;
    }

    public static StandInServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StandInServer::handle);
        server.start();
        return new StandInServer(server);
    }

    public void stop() {
        server.stop(0);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type;
        if (path.matches("/radio\\d+\\.m3u")) {
            type = "audio/x-mpegurl";
            body = ("#EXTM3U\n"
                    + "#EXTINF:-1,Stand-in FM - Live\n/stream\n"
                    + "#EXTINF:1,Stand-in Band - First Song\n/files/first-song.mp3\n"
                    + "#EXTINF:1,Stand-in Band - Second Song\n/files/second-song.mp3\n").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/7.html")) {
            type = "text/html";
            body = ("<html><body>3,1,7,100,5,128," + LIVE_SONG + "</body></html>").getBytes(StandardCharsets.ISO_8859_1);
        } else if (path.equals("/stream")) {
            type = "audio/mpeg";
            exchange.getResponseHeaders().add("icy-name", "Stand-in FM");
            body = silence(10);
        } else if (path.matches("/files/[\\w-]+\\.mp3")) {
            type = "audio/mpeg";
            String name = path.substring(7, path.length() - 4).replace('-', ' ');
            body = track(name, "Stand-in Band", "Stand-ins", "2024");
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Seconds of silent MPEG-1 layer III frames, 128 kbit/s at 44.1 kHz. */
    static byte[] silence(int seconds) {
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x64;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < seconds * 38; i++) {
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    /** A second of silence ending in an ID3v1 tag. */
    public static byte[] track(String title, String artist, String album, String year) {
        byte[] audio = silence(1);
        byte[] tag = new byte[128];
        Arrays.fill(tag, (byte) 0);
        put(tag, 0, "TAG", 3);
        put(tag, 3, title, 30);
        put(tag, 33, artist, 30);
        put(tag, 63, album, 30);
        put(tag, 93, year, 4);
        byte[] file = Arrays.copyOf(audio, audio.length + tag.length);
        System.arraycopy(tag, 0, file, audio.length, tag.length);
        return file;
    }

    private static void put(byte[] tag, int offset, String text, int length) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(bytes, 0, tag, offset, Math.min(bytes.length, length));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Stand-in server on http://localhost:" + port + "/");
    }
}
