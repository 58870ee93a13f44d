// Stub HTTP server (a small working replacement written for this project) standing in for AEMET's
// forecast server and the provinces data host. Runs on 127.0.0.1 at a free port and renders, from the
// class-path file /municipalities.tsv, for each municipality key:
//   /xml/municipios/localidad_{key}.xml     daily forecast in AEMET's layout, 7 days from today
//                                           (7 periods on days 1-2, 3 on days 3-4, 1 on days 5-7)
//   /xml/municipios_h/localidad_h_{key}.xml hourly forecast of today
//   /public/aemet.xml                        provinces with their municipalities (ProvinciesParser)
//   /public/aemet.json                       provinces [{"id", "name"}] (Importer.Province)
// Unknown paths and keys give 404; while failing is set every request gives 500. Values are made up,
// the same for a key and date on every run.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static final Pattern DAILY = Pattern.compile("/xml/municipios/localidad_(\\w+)\\.xml");
    private static final Pattern HOURLY = Pattern.compile("/xml/municipios_h/localidad_h_(\\w+)\\.xml");
    private static final String[][] PERIODS = {
            {"00-24", "00-12", "12-24", "00-06", "06-12", "12-18", "18-24"}, {"00-24", "00-12", "12-24"}, {null}};
    private static final String[] HOURS = {"06", "12", "18", "24"};
    private static final String[][] STATES = {{"11", "Despejado"}, {"12", "Poco nuboso"},
            {"13", "Intervalos nubosos"}, {"14", "Nuboso"}, {"15", "Muy nuboso"}, {"16", "Cubierto"},
            {"17", "Nubes altas"}, {"23", "Intervalos nubosos con lluvia"}, {"43", "Intervalos nubosos con lluvia escasa"},
            {"51", "Intervalos nubosos con tormenta"}, {"33", "Intervalos nubosos con nieve"}};
    private static final String[] WINDS = {"N", "NE", "E", "SE", "S", "SO", "O", "NO", "C"};

    // key → key, name, province_id, province_name, latitude, longitude
    private static final Map<String, String[]> municipalities = load();

    private static HttpServer server;
    private static volatile boolean failing;

    /**
     * Starts the server once and points the app's remote requests at it (system property aemet.server).
     */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/", StubServer::handle);
            server.start();
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("aemet.server", url);
        return url;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        System.clearProperty("aemet.server");
    }

    public static void setFailing(boolean failing) {
        StubServer.failing = failing;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher daily = DAILY.matcher(path);
        Matcher hourly = HOURLY.matcher(path);
        String type = "text/xml; charset=UTF-8";
        String body = null;
        if (failing) {
            body = "";
        } else if (daily.matches() && municipalities.containsKey(daily.group(1))) {
            body = daily(municipalities.get(daily.group(1)));
        } else if (hourly.matches() && municipalities.containsKey(hourly.group(1))) {
            body = hourly(municipalities.get(hourly.group(1)));
        } else if (path.equals("/public/aemet.xml")) {
            body = provincesXml();
        } else if (path.equals("/public/aemet.json")) {
            body = provincesJson();
            type = "application/json; charset=UTF-8";
        }
        int status = failing ? 500 : body == null ? 404 : 200;
        byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String daily(String[] municipality) {
        StringBuilder xml = header(municipality).append("<prediccion>\n");
        LocalDate today = LocalDate.now();
        for (int day = 0; day < 7; day++) {
            LocalDate date = today.plusDays(day);
            String[] periods = PERIODS[day < 2 ? 0 : day < 4 ? 1 : 2];
            Random random = new Random((municipality[0] + date).hashCode());
            xml.append("<dia fecha=\"").append(date).append("\">\n");
            for (String period : periods) {
                xml.append("<prob_precipitacion").append(periodo(period)).append(">")
                        .append(random.nextInt(11) * 10).append("</prob_precipitacion>\n");
            }
            for (String period : periods) {
                xml.append("<cota_nieve_prov").append(periodo(period)).append(">")
                        .append(600 + random.nextInt(20) * 100).append("</cota_nieve_prov>\n");
            }
            for (String period : periods) {
                String[] state = STATES[random.nextInt(STATES.length)];
                xml.append("<estado_cielo").append(periodo(period)).append(" descripcion=\"").append(state[1])
                        .append("\">").append(state[0]).append("</estado_cielo>\n");
            }
            for (String period : periods) {
                xml.append("<viento").append(periodo(period)).append("><direccion>")
                        .append(WINDS[random.nextInt(WINDS.length)]).append("</direccion><velocidad>")
                        .append(random.nextInt(40)).append("</velocidad></viento>\n");
            }
            int minimum = random.nextInt(15);
            int maximum = minimum + 5 + random.nextInt(12);
            xml.append(range("temperatura", minimum, maximum, periods.length == 7, random));
            xml.append(range("sens_termica", minimum - 2, maximum + 1, periods.length == 7, random));
            int humidity = 25 + random.nextInt(30);
            xml.append(range("humedad_relativa", humidity, humidity + 20 + random.nextInt(26), periods.length == 7, random));
            xml.append("<uv_max>").append(1 + random.nextInt(9)).append("</uv_max>\n</dia>\n");
        }
        return xml.append("</prediccion>\n</root>\n").toString();
    }

    /**
     * maxima and minima, plus a dato for each quarter's end hour on the days that have quarters.
     */
    private static String range(String name, int minimum, int maximum, boolean hours, Random random) {
        StringBuilder xml = new StringBuilder("<").append(name).append("><maxima>").append(maximum)
                .append("</maxima><minima>").append(minimum).append("</minima>");
        for (int index = 0; hours && index < HOURS.length; index++) {
            xml.append("<dato hora=\"").append(HOURS[index]).append("\">")
                    .append(minimum + random.nextInt(maximum - minimum + 1)).append("</dato>");
        }
        return xml.append("</").append(name).append(">\n").toString();
    }

    private static String hourly(String[] municipality) {
        StringBuilder xml = header(municipality).append("<prediccion>\n");
        LocalDate today = LocalDate.now();
        Random random = new Random((municipality[0] + today + "h").hashCode());
        xml.append("<dia fecha=\"").append(today).append("\">\n");
        for (int hour = 0; hour < 24; hour++) {
            String[] state = STATES[random.nextInt(STATES.length)];
            String periodo = periodo(String.format("%02d", hour));
            xml.append("<estado_cielo").append(periodo).append(" descripcion=\"").append(state[1]).append("\">")
                    .append(state[0]).append("</estado_cielo><temperatura").append(periodo).append(">")
                    .append(random.nextInt(25)).append("</temperatura>\n");
        }
        return xml.append("</dia>\n</prediccion>\n</root>\n").toString();
    }

    // The file lists each province's municipalities together.
    private static String provincesXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<provincias>\n");
        String province = null;
        for (String[] municipality : municipalities.values()) {
            if (!municipality[2].equals(province)) {
                xml.append(province == null ? "" : "</provincia>\n").append("<provincia id=\"").append(municipality[2])
                        .append("\" nombre=\"").append(escape(municipality[3])).append("\">\n");
                province = municipality[2];
            }
            xml.append("<municipio id=\"").append(municipality[0]).append("\" nombre=\"").append(escape(municipality[1]))
                    .append("\" latitud=\"").append(municipality[4]).append("\" longitud=\"").append(municipality[5])
                    .append("\"/>\n");
        }
        return xml.append(province == null ? "" : "</provincia>\n").append("</provincias>\n").toString();
    }

    private static String provincesJson() {
        Map<String, Map<String, String>> provinces = new LinkedHashMap<>();
        for (String[] municipality : municipalities.values()) {
            Map<String, String> province = new LinkedHashMap<>();
            province.put("id", municipality[2]);
            province.put("name", municipality[3]);
            provinces.putIfAbsent(municipality[2], province);
        }
        return new Gson().toJson(new ArrayList<>(provinces.values()));
    }

    private static StringBuilder header(String[] municipality) {
        return new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root id=\"").append(municipality[0])
                .append("\">\n<nombre>").append(escape(municipality[1])).append("</nombre>\n<provincia>")
                .append(escape(municipality[3])).append("</provincia>\n");
    }

    private static String periodo(String period) {
        return period == null ? "" : " periodo=\"" + period + "\"";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static Map<String, String[]> load() {
        Map<String, String[]> rows = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                StubServer.class.getResourceAsStream("/municipalities.tsv"), StandardCharsets.UTF_8))) {
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split("\t");
                rows.put(fields[0], fields);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return rows;
    }
}
