// Stand-in for the more-apps server, which is not part of this project. It answers the app's list
// requests (splash_41/<key>, exit_41/<code>) from apps.tsv, serves each app's icon, and records
// and prints first-launch reports (launch_41/<code>?name=<app>).
// Run from the project's root: java stubs/server/moreapps/MoreAppsServer.java [port]
package moreapps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MoreAppsServer
{
    /** Each list's lines: "ac_link", "privacy_link" or "app" followed by its values. */
    private final Map<String, List<String[]>> lists = new LinkedHashMap<>();
    private final byte[] icon;
    public final List<String> launches = Collections.synchronizedList(new ArrayList<String>());
    public final HttpServer server;

    public MoreAppsServer(int port, Path folder) throws IOException
    {
        for (String line : Files.readAllLines(folder.resolve("apps.tsv"), StandardCharsets.UTF_8))
        {
            if (!line.isEmpty() && !line.startsWith("#"))
            {
                String[] fields = line.split("\t");
                lists.computeIfAbsent(fields[0], k -> new ArrayList<>()).add(fields);
            }
        }
        icon = Files.readAllBytes(folder.resolve("icon.png"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.startsWith("images/"))
        {
            send(exchange, 200, "image/png", icon);
        }
        else if (path.startsWith("launch_41/"))
        {
            String report = path.substring("launch_41/".length()) + " " + URLDecoder.decode(String.valueOf(exchange.getRequestURI().getRawQuery()), "UTF-8");
            launches.add(report);
            System.out.println("First launch reported: " + report);
            send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        }
        else if (lists.containsKey(path))
        {
            send(exchange, 200, "application/json", listJson(lists.get(path)).getBytes(StandardCharsets.UTF_8));
        }
        else
        {
            send(exchange, 404, "application/json", "{\"error\":\"unknown list\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String listJson(List<String[]> lines)
    {
        StringBuilder json = new StringBuilder("{");
        List<String> apps = new ArrayList<>();
        for (String[] line : lines)
        {
            if (line[1].equals("app"))
            {
                apps.add("{\"application_name\":" + quote(line[2]) + ",\"application_link\":" + quote(line[3]) + ",\"icon\":" + quote(line[4]) + "}");
            }
            else
            {
                json.append(quote(line[1])).append(':').append(quote(line[2])).append(',');
            }
        }
        return json.append("\"data\":[").append(String.join(",", apps)).append("]}").toString();
    }

    private static String quote(String text)
    {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        MoreAppsServer stub = new MoreAppsServer(port, Paths.get("stubs", "server"));
        System.out.println("More-apps stand-in server on " + stub.baseUrl());
    }
}
