// Stand-in for the marketplace backend: its Socket.IO chat server (netty-socketio, for the app's socket.io-client 1.0.x).
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/** Events in: initChat, getChatList, sendMessage, updateQuote. Out: getChatList (to the asker), receiveMessage (to the room). */
final class ChatSocket implements State.Emitter {
    private interface Handler {
        void run(SocketIOClient client, Map<String, Object> data);
    }

    private final SocketIOServer server;
    private final State state;
    private final Consumer<String> log;
    private final Map<UUID, String> userOf = new ConcurrentHashMap<>();

    ChatSocket(State state, int port, Consumer<String> log) {
        this.state = state;
        this.log = log;
        Configuration c = new Configuration();
        c.setHostname("127.0.0.1");
        c.setPort(port);
        server = new SocketIOServer(c);
        on("initChat", (client, d) -> {
            String room = state.chatInit(str(d, "s_id"), str(d, "r_id"), str(d, "item_id"));
            for (String r : client.getAllRooms()) if (r.startsWith("chat:") && !r.equals(room)) client.leaveRoom(r);
            client.joinRoom(room);
            userOf.put(client.getSessionId(), str(d, "s_id"));
        });
        on("getChatList", (client, d) -> client.sendEvent("getChatList",
                state.chatPage(str(d, "s_id"), str(d, "r_id"), str(d, "item_id"), num(d, "limit", 15), num(d, "offset", 0))));
        on("sendMessage", (client, d) -> deliver(client, state.chatSend(d, false)));
        on("updateQuote", (client, d) -> deliver(client, state.chatSend(d, true)));
        server.addDisconnectListener(client -> userOf.remove(client.getSessionId()));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void on(String event, Handler h) {
        server.addEventListener(event, Map.class, (client, data, ack) -> {
            try {
                h.run(client, (Map<String, Object>) data);
            } catch (State.Fail e) {
                log.accept("SOCKET " + event + " refused: " + e.getMessage());
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void deliver(SocketIOClient sender, Object[] res) {
        String room = (String) res[0], to = (String) res[1];
        Map<String, Object> payload = (Map<String, Object>) res[2], msg = (Map<String, Object>) payload.get("result");
        toRoom(room, "receiveMessage", payload);
        if (!sender.getAllRooms().contains(room)) sender.sendEvent("receiveMessage", payload);
        boolean present = server.getRoomOperations(room).getClients().stream().anyMatch(x -> to.equals(userOf.get(x.getSessionId())));
        if (!present) state.chatPush(to, str(msg, "s_id"), str(msg, "message"));
    }

    @Override
    public void toRoom(String room, String event, Object data) {
        server.getRoomOperations(room).sendEvent(event, data);
    }

    void start() {
        server.start();
    }

    /** netty takes seconds to shut down, so it is stopped on a background thread. */
    void stop() {
        Thread t = new Thread(server::stop, "chat-socket-stop");
        t.setDaemon(true);
        t.start();
    }

    private static String str(Map<String, Object> d, String k) {
        Object v = d == null ? null : d.get(k);
        return v == null ? "" : String.valueOf(v).trim();
    }

    private static int num(Map<String, Object> d, String k, int dflt) {
        try {
            return Integer.parseInt(str(d, k));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
