// Stand-in for the current-weather service that MainActivity calls, answering from a data file.
// Start: java stubs/WeatherServer.java <port> <data file>; port 0 picks a free one; prints the port.
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class WeatherServer {
    public static void main(String[] args) throws Exception {
        // One city a line: name,country,description,temp,feels_like (Kelvin),humidity,pressure,wind,clouds
        List<String> rows = Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/data/2.5/weather", exchange -> {
            String q = null;
            // Only the q parameter is read and all others, an API key included, are ignored,
            // whereas the public weather service rejects requests without a valid key.
            for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
                if (pair.startsWith("q=")) q = URLDecoder.decode(pair.substring(2), "UTF-8");
            }
            int status = 404;
            String body = "{\"cod\":\"404\"}";
            for (String row : rows) {
                String[] f = row.split(",");
                if (f[0].equalsIgnoreCase(q)) {
                    status = 200;
                    body = String.format("{\"name\":\"%s\",\"sys\":{\"country\":\"%s\"},\"weather\":[{\"description\":\"%s\"}],"
                            + "\"main\":{\"temp\":%s,\"feels_like\":%s,\"humidity\":%s,\"pressure\":%s},"
                            + "\"wind\":{\"speed\":%s},\"clouds\":{\"all\":%s}}", (Object[]) f);
                    break;
                }
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println(server.getAddress().getPort());
    }
}
