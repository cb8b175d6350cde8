/*
 * Stand-in for the booking web service the app talks to (JSON over jsproxy.ashx?mode=... and the
 * SOAP reservation call), which cannot be had here. It serves the offices, cars, countries and
 * exchange rates of data.json on loopback, prices quotes from them, and keeps quotes,
 * reservations, devices and recorded searches in memory. As an HTTP proxy it also serves the asset
 * hosts' icons and partner logos (androidappicons/, partners/).
 * Run alone: BookingService [port]; the app's settings pepecar.service.url and pepecar.soap.url
 * point it here.
 */
package bookingservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

public class BookingService {

    private static final String[] PAYMENT_CODES = {"FPM", "POA", "PPM"};

    private final JsonObject data;
    private final HttpServer server;
    private final AtomicInteger sequence = new AtomicInteger();
    /** Quotes given out, by idquote, kept for their details and for booking. */
    public final Map<String, JsonObject> quotes = new ConcurrentHashMap<String, JsonObject>();

    /** Reservations made through the SOAP call. */
    public final List<Reservation> reservations = new CopyOnWriteArrayList<Reservation>();
    /** Registered devices: id to the registration's query. */
    public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<String, Map<String, String>>();
    /** Searches recorded by RegisterAndroidQuote, as their queries. */
    public final List<Map<String, String>> searches = new CopyOnWriteArrayList<Map<String, String>>();

    public static class Reservation {
        public String id;
        public String email;
        public String birthday;
        public JsonObject quote;
        public long pickup;
        public long dropoff;
        public Map<String, String> request;
        public boolean cancelled;
        public String cancellationReason;
    }

    public BookingService(int port) throws IOException {
        data = JsonParser.parseReader(new InputStreamReader(resource("data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BookingService service = new BookingService(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Booking service stand-in at " + service.url() + " (SOAP: " + service.url() + "AffService.svc)");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Car pictures, and the asset hosts' icons asked for through this stand-in as their proxy.
        InputStream image = path.matches("/(images|androidappicons|partners)/[^/]+") ? resource(path.substring(1)) : null;
        try {
            if (path.endsWith("jsproxy.ashx")) {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                send(exchange, 200, "application/json", json(query, exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("AffService.svc")) {
                send(exchange, 200, "text/xml; charset=utf-8", soap(exchange.getRequestBody()).getBytes(StandardCharsets.UTF_8));
            } else if (image != null) {
                send(exchange, 200, "image/" + path.substring(path.lastIndexOf('.') + 1), image.readAllBytes());
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String json(Map<String, String> q, String host) throws ParseException {
        String mode = q.getOrDefault("mode", "");
        switch (mode) {
            case "PickupLocations":
                JsonArray offices = new JsonArray();
                for (JsonElement office : data.getAsJsonArray("offices")) {
                    offices.add(location(office.getAsJsonObject()));
                }
                return offices.toString();
            case "DropoffLocations":
                JsonArray dropoffs = new JsonArray();
                JsonObject from = office(q.get("idofi"));
                for (JsonElement office : data.getAsJsonArray("offices")) {
                    if (from != null && sameCountry(from, office.getAsJsonObject())) {
                        dropoffs.add(location(office.getAsJsonObject()));
                    }
                }
                return dropoffs.toString();
            case "CarQuotesListAndroid":
                return quoteList(q, host).toString();
            case "CarQuoteDetails":
                JsonArray details = new JsonArray();
                JsonObject quote = quotes.get(q.getOrDefault("idquote", ""));
                if (quote != null && quote.get("idquoteslist").getAsString().equals(q.get("idquotelist"))) {
                    details.add(quote);
                }
                return details.toString();
            case "CountryCodes":
                return data.getAsJsonArray("countries").toString();
            case "UserReservations":
                JsonArray found = new JsonArray();
                String birthday = serviceDate(q.get("birthdayuser"));
                for (Reservation r : reservations) {
                    if (r.email.equalsIgnoreCase(q.get("emailuser")) && r.birthday.equals(birthday)) {
                        JsonObject item = new JsonObject();
                        item.addProperty("ID", r.id);
                        item.add("pickuplocation", r.quote.get("locationpickup"));
                        item.addProperty("pickupdate", "/Date(" + r.pickup + ")/");
                        item.addProperty("dropoffdate", "/Date(" + r.dropoff + ")/");
                        item.addProperty("confirmed", !r.cancelled);
                        found.add(item);
                    }
                }
                return found.toString();
            case "CancelReservation":
                String customerBirthday = serviceDate(q.get("birthdayuser"));
                for (Reservation r : reservations) {
                    if (r.id.equals(q.get("idreservation")) && r.email.equalsIgnoreCase(q.get("emailuser"))
                            && r.birthday.equals(customerBirthday) && !r.cancelled) {
                        r.cancelled = true;
                        r.cancellationReason = q.get("reason");
                        return "true";
                    }
                }
                return "false";
            case "RegisterAndroidDevice":
                devices.put(q.getOrDefault("deviceid", ""), q);
                return "true";
            case "UnRegisterAndroidDevice":
                devices.remove(q.getOrDefault("deviceid", ""));
                return "true";
            case "RegisterAndroidQuote":
                searches.add(q);
                return "true";
            default:
                throw new IllegalArgumentException("unknown mode " + mode);
        }
    }

    /**
     * A status record, then one quote per car when both offices exist, drop-off may follow
     * pickup and the drop-off time is after the pickup time; otherwise an empty list. Amounts
     * paid on arrival are in the pickup office's currency; online amounts are charged in the
     * client's currency, their unconverted totals given in the office's.
     */
    private JsonArray quoteList(Map<String, String> q, String host) throws ParseException {
        JsonArray list = new JsonArray();
        JsonObject status = new JsonObject();
        status.addProperty("percent_completed", 100);
        list.add(status);

        JsonObject pickup = office(q.get("pickupofficeid"));
        JsonObject dropoff = office(q.get("dropoffofficeid"));
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        String pickupTime = q.get("pickupday") + " " + q.get("pickuptime");
        String dropoffTime = q.get("dropoffday") + " " + q.get("dropofftime");
        long minutes = (format.parse(dropoffTime).getTime() - format.parse(pickupTime).getTime()) / 60000;
        if (pickup == null || dropoff == null || !sameCountry(pickup, dropoff) || minutes <= 0) {
            return new JsonArray();
        }
        int days = (int) Math.max(1, (minutes + 1439) / 1440);
        String rateCurrency = pickup.get("currency").getAsString();
        String client = q.get("currency").toUpperCase();
        double partial = data.get("partialPercent").getAsDouble() / 100;
        String listId = "L" + sequence.incrementAndGet();

        for (JsonElement element : data.getAsJsonArray("cars")) {
            JsonObject car = element.getAsJsonObject();
            double totalRate = convert(car.get("dailyRate").getAsDouble() * days, "EUR", rateCurrency);
            double online = convert(totalRate, rateCurrency, client);
            double partialNow = round(online * partial);
            double partialDestination = round(totalRate - totalRate * partial);
            boolean insurance = car.get("cancellationInsurance").getAsBoolean();
            double insurancePrice = insurance ? convert(data.get("insurancePerDay").getAsDouble() * days, "EUR", client) : 0;
            JsonArray options = car.getAsJsonArray("paymentOptions");

            JsonObject quote = new JsonObject();
            quote.addProperty("idquote", "Q" + sequence.incrementAndGet());
            quote.addProperty("idquoteslist", listId);
            quote.addProperty("langISO", q.getOrDefault("lang", "es"));
            quote.add("locationpickup", location(pickup));
            quote.add("locationdropoff", location(dropoff));
            quote.addProperty("pickupdatetime", pickupTime);
            quote.addProperty("dropoffdatetime", dropoffTime);
            quote.addProperty("days", days);
            quote.add("possiblepaymentoptions", options);
            quote.addProperty("rate_currency", rateCurrency);
            quote.addProperty("client_currency", client);
            quote.addProperty("total", totalRate);
            quote.addProperty("total_rate", totalRate);
            quote.addProperty("total_rate_converted", online);
            quote.addProperty("total_paydestination", totalRate);
            quote.addProperty("total_paydestination_converted", online);
            quote.addProperty("total_payonline", totalRate);
            quote.addProperty("total_payonline_converted", online);
            quote.addProperty("total_payonline_with_cancellationinsurance", round(totalRate + convert(insurancePrice, client, rateCurrency)));
            quote.addProperty("total_payonline_with_cancellationinsurance_converted", round(online + insurancePrice));
            quote.addProperty("total_paypartial_now", partialNow);
            quote.addProperty("total_paypartial_now_converted", partialNow);
            quote.addProperty("total_paypartial_now_with_cancellationinsurance", round(partialNow + insurancePrice));
            quote.addProperty("total_paypartial_now_with_cancellationinsurance_converted", round(partialNow + insurancePrice));
            quote.addProperty("total_paypartial_destination", partialDestination);
            quote.addProperty("total_paypartial_destination_converted", convert(partialDestination, rateCurrency, client));
            quote.addProperty("cancellationinsurance", insurance);
            quote.addProperty("cancellationinsurance_payonline", insurancePrice);
            quote.addProperty("cancellationinsurance_paypartial", insurancePrice);
            quote.addProperty("cancellationinsurance_payonline_converted", insurancePrice);
            quote.addProperty("cancellationinsurance_paypartial_converted", insurancePrice);
            JsonArray insuranceByPayment = new JsonArray();
            for (int code = 0; code < PAYMENT_CODES.length; code++) {
                insuranceByPayment.add(insurance && code != 1 && offers(options, code));
            }
            quote.add("cancellation_insurance_by_payment", insuranceByPayment);
            quote.addProperty("conditions", data.get("conditions").getAsString());
            if (insurance) {
                quote.addProperty("conditions_cancelprotection", data.get("cancelProtectionConditions").getAsString());
            }
            quote.addProperty("permite_tarjeta_debito", false);
            quote.addProperty("realprovider", car.get("provider").getAsString());
            JsonObject quoteCar = car.deepCopy();
            quoteCar.addProperty("imgsrc", "http://" + host + "/images/" + car.get("image").getAsString());
            quote.add("car", quoteCar);
            quotes.put(quote.get("idquote").getAsString(), quote);
            list.add(quote);
        }
        return list;
    }

    /** The SOAP reservation: answers status true and the new number, or false and the reason. */
    private String soap(InputStream body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(body).getDocumentElement();
        Element request = firstElement(firstElement(envelope));
        Map<String, String> fields = new HashMap<String, String>();
        for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                fields.put(n.getLocalName(), n.getTextContent().trim());
            }
        }

        String status = "false";
        String result;
        JsonObject quote = quotes.get(fields.getOrDefault("idquote", ""));
        String option = fields.getOrDefault("selectedpaymentoption", "");
        List<String> required = new ArrayList<String>(List.of("name", "surname", "email", "birthday", "countrycode"));
        if (!option.equals("POA")) {
            required.addAll(List.of("cardnumber", "cardcvn", "cardtype", "cardmonthexpires", "cardyearexpires"));
        }
        String missing = null;
        for (String field : required) {
            if (fields.getOrDefault(field, "").isEmpty() && missing == null) {
                missing = field;
            }
        }
        if (quote == null || !quote.get("idquoteslist").getAsString().equals(fields.get("idquoteslist"))) {
            result = "The quote does not exist or has expired";
        } else if (!offers(quote.getAsJsonArray("possiblepaymentoptions"), List.of(PAYMENT_CODES).indexOf(option))) {
            result = "The payment option " + option + " is not offered for this quote";
        } else if (missing != null) {
            result = "Missing " + missing;
        } else if (!fields.get("birthday").matches("\\d{4}-\\d{2}-\\d{2}")) {
            result = "The birthday must be written yyyy-MM-dd";
        } else {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            Reservation r = new Reservation();
            r.id = String.format("PC%06d", sequence.incrementAndGet());
            r.email = fields.get("email");
            r.birthday = fields.get("birthday");
            r.quote = quote;
            r.pickup = format.parse(quote.get("pickupdatetime").getAsString()).getTime();
            r.dropoff = format.parse(quote.get("dropoffdatetime").getAsString()).getTime();
            r.request = fields;
            reservations.add(r);
            status = "true";
            result = r.id;
        }
        String method = request.getLocalName();
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<" + method + "Response xmlns=\"" + request.getNamespaceURI() + "\"><" + method + "Result>"
                + "<status>" + status + "</status><data>" + escape(result) + "</data>"
                + "</" + method + "Result></" + method + "Response></s:Body></s:Envelope>";
    }

    private JsonObject office(String id) {
        for (JsonElement office : data.getAsJsonArray("offices")) {
            if (office.getAsJsonObject().get("id").getAsString().equals(id)) {
                return office.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean sameCountry(JsonObject a, JsonObject b) {
        return a.get("country").getAsString().equals(b.get("country").getAsString());
    }

    private static JsonObject location(JsonObject office) {
        JsonObject location = new JsonObject();
        location.add("id", office.get("id"));
        location.add("name", office.get("name"));
        location.add("countryisocode", office.get("country"));
        location.add("zonename", office.get("zone"));
        location.add("telephone", office.get("telephone"));
        location.add("timetable", office.get("timetable"));
        return location;
    }

    private static boolean offers(JsonArray options, int code) {
        for (JsonElement option : options) {
            if (option.getAsInt() == code) {
                return true;
            }
        }
        return false;
    }

    private double convert(double amount, String from, String to) {
        JsonObject rates = data.getAsJsonObject("rates");
        return round(amount / rates.get(from).getAsDouble() * rates.get(to).getAsDouble());
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    /** dd/MM/yyyy as the app sends a birthday, to the yyyy-MM-dd it books with. */
    private static String serviceDate(String appDate) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("dd/MM/yyyy").parse(appDate));
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("empty element " + parent.getLocalName());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static InputStream resource(String name) {
        return BookingService.class.getResourceAsStream(name);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
