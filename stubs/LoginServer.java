/*
 * Stand-in for the app's sign-in service, which is not rebuilt here: a plain HTTP server on 127.0.0.1.
 * Start: java stubs/LoginServer.java [port] [accounts file]   (defaults: 18080, stubs/accounts.txt)
 * GET /login?user=NAME&password=PASSWORD answers with a result code as its body: -2 empty user,
 * -11 unknown user, -12 disabled account, -10 wrong password, 0 signed in.
 * The accounts file holds "name [password] [disabled]" a line; a device account (a device's id) has
 * no password. It is read at each request.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class LoginServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path accounts = Path.of(args.length > 1 ? args[1] : "stubs/accounts.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/login", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            byte[] body = String.valueOf(check(accounts, query.getOrDefault("user", ""),
                    query.getOrDefault("password", ""))).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("sign-in stand-in on 127.0.0.1:" + port + ", accounts in " + accounts);
    }

    static int check(Path accounts, String user, String password) throws IOException {
        if (user.isEmpty()) {
            return -2;
        }
        for (String line : Files.readAllLines(accounts)) {
            String[] fields = line.trim().split("\\s+");
            if (!fields[0].equals(user)) {
                continue;
            }
            if (fields.length > 1 && fields[fields.length - 1].equals("disabled")) {
                return -12;
            }
            return password.equals(fields.length > 1 ? fields[1] : "") ? 0 : -10;
        }
        return -11;
    }
}
