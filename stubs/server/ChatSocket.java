// Stand-in for the app's chat socket server: socket.io 1.x (netty-socketio) under the chat's path,
// relaying what one user's chat emits to the other user's open chats. A loopback front on the REST
// port hands each connection to the REST server or, for that path, to the socket server, as the
// real site serves both on one address.
// https (first byte 0x16) is unwrapped with stubs/server/localhost.p12, keytool's self-signed 127.0.0.1/localhost certificate.
package server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

final class ChatSocket {
    static final String PATH = "/chatsocket/chatsocket/socket.io";

    private static ServerSocket front;
    private static SocketIOServer io;
    private static int ioPort;
    private static SSLSocketFactory tls;

    private ChatSocket() {}

    /** Listens on 127.0.0.1 (port 0 = a free one) in front of the REST server; returns the port. */
    static synchronized int start(int port, int restPort) throws IOException {
        stop();
        ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        front = listener;
        daemon(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket in = listener.accept();
                    daemon(() -> pass(in, restPort));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return listener.getLocalPort();
    }

    static synchronized void stop() {
        try {
            if (front != null) front.close();
        } catch (IOException ignored) {
        }
        front = null;
        SocketIOServer old = io;
        io = null;
        // Netty waits out a quiet period while it stops: that runs aside.
        if (old != null) daemon(old::stop);
    }

    // Started with the first chat connection: users join the room of their id ("user-connection").
    private static synchronized int socketPort() throws IOException {
        if (io == null) {
            try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                ioPort = probe.getLocalPort();
            }
            Configuration config = new Configuration();
            config.setHostname("127.0.0.1");
            config.setPort(ioPort);
            config.setContext(PATH);
            SocketIOServer server = new SocketIOServer(config);
            server.addEventListener("user-connection", Map.class, (client, data, ack) -> client.joinRoom(String.valueOf(data.get("userId"))));
            server.addEventListener("message-room", Map.class, (client, data, ack) -> relay(server, client, data, "get-message"));
            server.addEventListener("remove-message", Map.class, (client, data, ack) -> relay(server, client, data, "remove-message"));
            server.start();
            io = server;
        }
        return ioPort;
    }

    // {message: {reciver_id, ...}} goes to the receiver's connections; a sent message also back to
    // the sender as "message-room".
    private static void relay(SocketIOServer server, SocketIOClient from, Map<?, ?> data, String event) {
        if (!(data.get("message") instanceof Map)) return;
        String receiver = String.valueOf(((Map<?, ?>) data.get("message")).get("reciver_id"));
        server.getRoomOperations(receiver).sendEvent(event, data);
        if (event.equals("get-message")) from.sendEvent("message-room", data);
    }

    // Reads the request line, connects to the server its path belongs to and copies both ways.
    private static void pass(Socket socket, int restPort) {
        try (socket) {
            int first = socket.getInputStream().read();
            Socket in = first == 0x16 ? tls().createSocket(socket, new ByteArrayInputStream(new byte[] {0x16}), true) : socket;
            InputStream from = in.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b = first == 0x16 ? from.read() : first;
            while (b != -1) {
                head.write(b);
                if (b == '\n') break;
                b = from.read();
            }
            if (b == -1) return;
            String line = head.toString(StandardCharsets.ISO_8859_1);
            int port = line.contains(" " + PATH + "/") ? socketPort() : restPort;
            try (Socket out = new Socket(InetAddress.getLoopbackAddress(), port)) {
                out.getOutputStream().write(head.toByteArray());
                Thread back = daemon(() -> {
                    copy(out, in);
                    close(in);
                    close(out);
                });
                copy(in, out);
                out.shutdownOutput();
                back.join();
            }
        } catch (Exception ignored) {
        }
    }

    // Server-mode TLS with the stand-in's own certificate (password changeit).
    private static synchronized SSLSocketFactory tls() throws Exception {
        if (tls == null) {
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(new ByteArrayInputStream(RestServer.seedFile("localhost.p12")), password);
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            tls = context.getSocketFactory();
        }
        return tls;
    }

    private static void copy(Socket a, Socket b) {
        try {
            a.getInputStream().transferTo(b.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "chat-socket");
        t.setDaemon(true);
        t.start();
        return t;
    }
}
