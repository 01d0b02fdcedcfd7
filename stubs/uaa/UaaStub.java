/*
 * Stand-in for the UAA server (the sign-in and registry service that UaaService calls); it is not
 * a sign-in service. Run: java stubs/uaa/UaaStub.java PORT [DATA_FILE]
 * - POST /api/registry/provider and /api/registry/product: logs and keeps the posted body, answers it
 *   back; a GET of the same path answers the body kept last.
 * - GET /api/gdui/user/info?login=, /api/gdui/dept/list-by-parent?deptId=, /api/gdui/dept/list-by-tree:
 *   answers from uaa-data.txt beside this file.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class UaaStub {

    record Dept(long id, long parentId, String name) {
        String json() {
            return "{\"id\":" + id + ",\"parentId\":" + parentId + ",\"name\":\"" + name.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
        }
    }

    static final Map<Long, Dept> DEPTS = new LinkedHashMap<>();
    static final Map<String, Long> USERS = new HashMap<>();
    static final Map<String, String> REGISTERED = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/uaa/uaa-data.txt");
        for (String line : Files.readAllLines(data)) {
            String[] f = line.split(",", 4);
            if (f[0].equals("dept")) {
                DEPTS.put(Long.valueOf(f[1]), new Dept(Long.parseLong(f[1]), Long.parseLong(f[2]), f[3]));
            } else if (f[0].equals("user")) {
                USERS.put(f[1], Long.valueOf(f[2]));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/api/registry/", UaaStub::register);
        server.createContext("/api/gdui/user/info", exchange -> {
            Long deptId = USERS.get(query(exchange).get("login"));
            if (deptId == null) {
                answer(exchange, 404, "{\"error\":\"no such user\"}");
            } else {
                answer(exchange, 200, "{\"login\":\"" + query(exchange).get("login") + "\",\"department\":" + DEPTS.get(deptId).json() + "}");
            }
        });
        server.createContext("/api/gdui/dept/list-by-parent", exchange -> answer(exchange, 200,
                children(Long.parseLong(query(exchange).get("deptId"))).stream().map(Dept::json).collect(Collectors.joining(",", "[", "]"))));
        server.createContext("/api/gdui/dept/list-by-tree", exchange -> {
            Map<String, String> q = query(exchange);
            String search = q.getOrDefault("searchStr", "");
            List<Dept> found = subtree(Long.parseLong(q.get("deptId"))).stream()
                    .filter(d -> d.name().contains(search)).collect(Collectors.toList());
            int start = Integer.parseInt(q.getOrDefault("start", "0"));
            int length = Integer.parseInt(q.getOrDefault("length", "10"));
            answer(exchange, 200, found.stream().skip(start).limit(length).map(Dept::json)
                    .collect(Collectors.joining(",", "{\"rows\":[", "],\"total\":" + found.size() + "}")));
        });
        server.start();
        System.out.println("UAA stand-in listening on 127.0.0.1:" + args[0] + " with " + DEPTS.size() + " departments and " + USERS.size() + " users");
    }

    static void register(HttpExchange exchange) throws IOException {
        if (exchange.getRequestMethod().equals("GET")) {
            String kept = REGISTERED.get(exchange.getRequestURI().getPath());
            answer(exchange, kept == null ? 404 : 200, kept == null ? "{\"error\":\"nothing registered\"}" : kept);
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        REGISTERED.put(path, body);
        System.out.println("Registered at " + path + ": " + body);
        answer(exchange, 200, body);
    }

    static List<Dept> children(long parentId) {
        return DEPTS.values().stream().filter(d -> d.parentId() == parentId).collect(Collectors.toList());
    }

    /** The departments under the given one, at any depth. */
    static List<Dept> subtree(long id) {
        List<Dept> result = new ArrayList<>();
        for (Dept child : children(id)) {
            result.add(child);
            result.addAll(subtree(child.id()));
        }
        return result;
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> result = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                result.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return result;
    }

    static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
