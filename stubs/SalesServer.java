package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the business's sales server, which can't be had here: it takes the POST that the
 * app sends to <webservices>/tiempos/envio_numeros_rapidoV2.php (form fields tipo, imei, fecha,
 * sql, version, total, where sql is one MySQL "INSERT INTO ventastiempos (...) VALUES (...),(...);"),
 * reads the rows of the VALUES list, checks that total is the sum of their monto column and keeps
 * the latest upload of each (imei, tipo, fecha), replacing the earlier one. It answers 200 with the
 * count and total it stored, or 400 with the reason.
 *
 * Start: java stubs/SalesServer.java <port>   (listens on 127.0.0.1)
 */
public class SalesServer {

    static final String[] FIELDS = {"tipo", "imei", "fecha", "sql", "version", "total"};

    final HttpServer server;
    final Map<String, List<Map<String, String>>> uploads = new HashMap<>();

    public SalesServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new SalesServer(Integer.parseInt(args[0]));
        System.out.println("SalesServer on http://127.0.0.1:" + args[0] + "/sistema");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The rows kept for one device, draw and date (yyyy-MM-dd), each a map from column to value.
     */
    public synchronized List<Map<String, String>> rows(String imei, String tipo, String fecha) {
        return uploads.get(imei + "|" + tipo + "|" + fecha);
    }

    void handle(HttpExchange exchange) throws IOException {
        int status = 400;
        String answer;
        if (!exchange.getRequestMethod().equals("POST") || !exchange.getRequestURI().getPath().endsWith("/tiempos/envio_numeros_rapidoV2.php")) {
            status = 404;
            answer = "No existe " + exchange.getRequestURI().getPath();
        } else {
            try {
                answer = store(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                status = 200;
            } catch (IllegalArgumentException e) {
                answer = e.getMessage();
            }
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    synchronized String store(Map<String, String> fields) {
        for (String field : FIELDS) {
            if (fields.get(field) == null || fields.get(field).isEmpty()) {
                throw new IllegalArgumentException("Falta el campo " + field);
            }
        }
        String sql = fields.get("sql");
        int values = sql.toUpperCase().indexOf("VALUES");
        int open = sql.indexOf('(');
        if (values < 0 || open < 0 || open > values) {
            throw new IllegalArgumentException("El sql no es un INSERT ... VALUES");
        }
        List<String> columns = Arrays.asList(sql.substring(open + 1, sql.indexOf(')', open)).replace(" ", "").split(","));
        List<Map<String, String>> rows = new ArrayList<>();
        long sum = 0;
        for (List<String> tuple : tuples(sql.substring(values + 6))) {
            if (tuple.size() != columns.size()) {
                throw new IllegalArgumentException("La fila " + (rows.size() + 1) + " tiene " + tuple.size() + " valores para " + columns.size() + " columnas");
            }
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < columns.size(); i++) {
                row.put(columns.get(i), tuple.get(i));
            }
            try {
                sum += Long.parseLong(row.get("monto"));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Monto inválido en la fila " + (rows.size() + 1) + ": " + row.get("monto"));
            }
            rows.add(row);
        }
        if (!String.valueOf(sum).equals(fields.get("total").trim())) {
            throw new IllegalArgumentException("El total " + fields.get("total") + " no coincide con la suma de los montos " + sum);
        }
        uploads.put(fields.get("imei") + "|" + fields.get("tipo") + "|" + fields.get("fecha"), rows);
        return "Se guardaron " + rows.size() + " registros del sorteo " + fields.get("tipo") + " del " + fields.get("fecha")
                + " por un total de " + sum + " exitosamente";
    }

    /**
     * Splits "(a,'b',f(c,d)),(...);" into its parenthesised tuples, each a list of values with the
     * quotes of string values removed.
     */
    static List<List<String>> tuples(String list) {
        List<List<String>> tuples = new ArrayList<>();
        List<String> tuple = null;
        StringBuilder value = new StringBuilder();
        int depth = 0;
        boolean quoted = false;
        for (char c : list.toCharArray()) {
            if (quoted) {
                if (c == '\'') {
                    quoted = false;
                } else {
                    value.append(c);
                }
            } else if (c == '\'') {
                quoted = true;
            } else if (c == '(') {
                if (depth++ == 0) {
                    tuple = new ArrayList<>();
                    value.setLength(0);
                } else {
                    value.append(c);
                }
            } else if (c == ')') {
                if (--depth == 0) {
                    tuple.add(value.toString().trim());
                    tuples.add(tuple);
                } else {
                    value.append(c);
                }
            } else if (c == ',' && depth == 1) {
                tuple.add(value.toString().trim());
                value.setLength(0);
            } else if (depth > 0) {
                value.append(c);
            }
        }
        return tuples;
    }
}
