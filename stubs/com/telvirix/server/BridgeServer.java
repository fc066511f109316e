package com.telvirix.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (the API, app and media hosts of BridgeSettings), which can't be
 * had here: a small HTTP server that loads its whole store from a JSON data file (data.json beside
 * this file is the plainest one) and answers the app's endpoints from it. Logins issue tokens that
 * live in memory; uploads are stored; every answer is built from the store and the request. It
 * also serves the media files, a registration page per sport (a stand-in for the sign-up service)
 * and the stats page. "{server}" in the data stands for this server's own base URL.
 * <p>
 * Run on its own: java com.telvirix.server.BridgeServer &lt;data file&gt; [port]
 */
public class BridgeServer implements HttpHandler {
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    private final ObjectMapper mapper = new ObjectMapper();
    private final ObjectNode store;
    private final Map<String, ObjectNode> tokens = new HashMap<String, ObjectNode>();
    private HttpServer http;
    private String base;

    public BridgeServer(ObjectNode store) {
        this.store = store;
    }

    public static ObjectNode load(File dataFile) throws IOException {
        return (ObjectNode) new ObjectMapper().readTree(dataFile);
    }

    public static void main(String[] args) throws IOException {
        BridgeServer server = new BridgeServer(load(new File(args[0])));
        System.out.println("Serving " + args[0] + " at " + server.start(args.length > 1 ? Integer.parseInt(args[1]) : 8080));
    }

    /** Starts on the loopback port (0: a free one) and returns the base URL, e.g. http://127.0.0.1:8080/. */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> parts = contentType != null && contentType.startsWith("multipart/")
                ? multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0]) : new HashMap<String, byte[]>();
        if (parts.containsKey("token")) {
            q.put("token", new String(parts.get("token"), StandardCharsets.UTF_8));
        }
        ObjectNode athlete = tokens.get(q.containsKey("token") ? q.get("token") : q.get("authToken"));
        String media = store.path("media").path(path).asText(null);
        if (media != null) {
            send(exchange, 200, media.substring(5, media.indexOf(';')), Base64.getDecoder().decode(media.substring(media.indexOf(',') + 1)));
        } else if (path.equals("stats")) {
            send(exchange, 200, "text/html; charset=utf-8", statsPage(athlete).getBytes(StandardCharsets.UTF_8));
        } else if (path.matches("[a-z0-9]+(-[a-z0-9]+)*")) {
            send(exchange, 200, "text/html; charset=utf-8", registrationPage(path).getBytes(StandardCharsets.UTF_8));
        } else {
            JsonNode reply;
            try {
                reply = answer(path, q, parts, athlete);
            } catch (RuntimeException e) {
                reply = status("ERROR", "Bad request: " + e);
            }
            byte[] json = mapper.writeValueAsString(reply).replace("{server}", base).getBytes(StandardCharsets.UTF_8);
            send(exchange, reply.isNull() ? 404 : 200, "application/json; charset=utf-8", json);
        }
    }

    private JsonNode answer(String path, Map<String, String> q, Map<String, byte[]> parts, ObjectNode athlete) {
        if (path.equals("api/auth/login")) {
            for (JsonNode candidate : store.path("athletes")) {
                if (candidate.path("login").asText().equalsIgnoreCase(q.get("login")) && candidate.path("password").asText().equals(q.get("password"))) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, (ObjectNode) candidate);
                    return status("OK", "Login successful").put("token", token);
                }
            }
            return status("ERROR", "Invalid login or password");
        } else if (path.equals("api/auth/recovery")) {
            for (JsonNode candidate : store.path("athletes")) {
                if (candidate.path("profile").path("email").asText().equalsIgnoreCase(q.get("email"))) {
                    return status("OK", "Recovery email sent to " + q.get("email"));
                }
            }
            return status("ERROR", "No athlete is registered with " + (q.get("email") == null ? "" : q.get("email")));
        } else if (path.equals("config/android/v0.0.1")) {
            return mapper.createObjectNode().set("config", store.path("config"));
        } else if (athlete == null) {
            return status("ERROR", "Wrong Token");
        }
        ObjectNode profile = (ObjectNode) athlete.get("profile");
        switch (path) {
            case "api/athlete/get":
                return status("OK", "").set("Data", profile);
            case "api/athlete/update":
                updateProfile(profile, q);
                return status("OK", "");
            case "api/athlete/updateimage":
                String link = "download/picture/type/athlete_image/id/" + profile.path("athleteId").asText();
                ((ObjectNode) store.get("media")).put(link, "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(parts.get("image")));
                profile.putObject("image").put("name", "bridgeathleticprofile.jpg").put("link", "{server}" + link);
                return status("OK", "Image updated");
            case "api/program/get":
                return status("OK", "").set("Data", program(athlete));
            case "assessmentform/getinfo":
                return assessmentInfo(athlete, q.get("assessmentFormName"));
            case "assessmentform/getpopulatedassessmentforms":
                JsonNode form = store.path("forms").get(q.get("formName"));
                return form == null ? status("ERROR", "No form named " + q.get("formName")) : status("OK", "").set("Data", form);
            case "baathleteparameter/updateparameter":
                return updateParameter(athlete, q);
            case "api/progress/block":
                return storeResult(athlete, q);
            case "api/athlete/weight":
                ((ArrayNode) athlete.withArray("weights")).addObject().put("weight", q.get("weight"))
                        .put("date", LocalDateTime.now().format(DATE_TIME));
                return status("OK", "");
            case "api/exercise/comment":
                ObjectNode comment = ((ArrayNode) athlete.withArray("comments")).addObject();
                for (String key : new String[] { "day", "programId", "phaseId", "workoutId", "exerciseId", "set", "comment", "date" }) {
                    comment.put(key, q.get(key));
                }
                return status("OK", "");
            default:
                return mapper.nullNode();
        }
    }

    private ObjectNode status(String status, String message) {
        return mapper.createObjectNode().put("status", status).put("message", message);
    }

    /** Heights arrive in cm and weights in kg; the profile keeps them in its own measure system. */
    private void updateProfile(ObjectNode profile, Map<String, String> q) {
        for (String key : new String[] { "firstName", "lastName", "gender", "birthDate", "measureSystem" }) {
            if (q.get(key) != null) {
                profile.put(key, q.get(key));
            }
        }
        profile.put("fullName", profile.path("firstName").asText() + " " + profile.path("lastName").asText());
        boolean metric = profile.path("measureSystem").asText().equalsIgnoreCase("metric");
        for (JsonNode parameter : profile.path("parameters")) {
            String name = parameter.path("parameterName").asText();
            if (name.equals("Height") && q.get("height") != null) {
                ((ObjectNode) parameter).put("value", Double.parseDouble(q.get("height")) / (metric ? 1 : 2.54));
            } else if (name.equals("Body Weight") && q.get("weight") != null) {
                ((ObjectNode) parameter).put("value", Double.parseDouble(q.get("weight")) * (metric ? 1 : 2.20462));
            }
        }
    }

    /** The athlete's program with blockProgress built from the stored results. */
    private JsonNode program(ObjectNode athlete) {
        ObjectNode program = athlete.get("program").deepCopy();
        JsonNode results = athlete.path("results");
        for (JsonNode workouts : program.path("workouts")) {
            for (JsonNode workout : workouts) {
                if (results.has(workout.path("phaseWorkoutDayId").asText())) {
                    ((ObjectNode) workout).put("startedStatus", "1");
                }
            }
        }
        program.set("blockProgress", results);
        return program;
    }

    private ObjectNode storeResult(ObjectNode athlete, Map<String, String> q) {
        String setId = q.get("blockExerciseSetId");
        for (JsonNode sets : athlete.path("program").path("blockExerciseSet")) {
            for (JsonNode set : sets) {
                if (set.path("blockExerciseSetId").asText().equals(setId)) {
                    String date = Instant.ofEpochMilli(Long.parseLong(q.get("date"))).atZone(ZoneId.systemDefault())
                            .toLocalDate().atStartOfDay().format(DATE_TIME);
                    athlete.with("results").with(q.get("phaseWorkoutDayId")).with(set.path("blockId").asText()).putObject(setId)
                            .put("reps", q.get("reps")).put("time", q.get("time")).put("weight", q.get("weight"))
                            .put("measureSystem", q.get("measureSystem")).put("date", date);
                    return status("OK", "");
                }
            }
        }
        return status("ERROR", "Unknown exercise set " + setId);
    }

    private JsonNode updateParameter(ObjectNode athlete, Map<String, String> q) {
        int parameterId = Integer.parseInt(q.get("parameterId"));
        double value = Double.parseDouble(q.get("valueDouble"));
        athlete.with("assessments").withArray(q.get("parameterId")).addObject()
                .put("parameterId", parameterId).put("valueDouble", value).put("recordedAt", q.get("recordedAt"));
        int count = 0;
        for (JsonNode values : athlete.path("assessments")) {
            count += values.size();
        }
        return mapper.createObjectNode().put("athleteParameterId", count).put("athleteId", athlete.path("profile").path("athleteId").asInt())
                .put("parameterId", parameterId).put("valueDouble", (int) value).put("valueInt", (int) value)
                .put("recordedAt", q.get("recordedAt")).put("reps", 0).put("experience", 0);
    }

    /** The form and, for each of its parameters with values, the stored values, newest first. */
    private JsonNode assessmentInfo(ObjectNode athlete, String formName) {
        JsonNode form = store.path("forms").path(formName).path("forms").path(0);
        ObjectNode history = mapper.createObjectNode();
        for (JsonNode group : form.path("parameterGroups")) {
            for (JsonNode parameterId : group.path("parameters")) {
                List<JsonNode> values = new ArrayList<JsonNode>();
                athlete.path("assessments").path(parameterId.asText()).forEach(values::add);
                values.sort((a, b) -> b.path("recordedAt").asText().compareTo(a.path("recordedAt").asText()));
                for (JsonNode value : values) {
                    history.withArray(parameterId.asText()).addObject().put("parameterId", parameterId.asInt())
                            .put("valueDouble", value.path("valueDouble").asDouble())
                            .put("recordedAt", LocalDateTime.parse(value.path("recordedAt").asText(), DATE_TIME).format(ISO));
                }
            }
        }
        ObjectNode info = mapper.createObjectNode().put("status", 1);
        info.set("form", form);
        info.set("history", history);
        return info;
    }

    private String statsPage(ObjectNode athlete) {
        if (athlete == null) {
            return "<html><body><h1>Wrong Token</h1></body></html>";
        }
        StringBuilder rows = new StringBuilder();
        for (Iterator<Map.Entry<String, JsonNode>> days = athlete.path("results").fields(); days.hasNext(); ) {
            for (JsonNode block : days.next().getValue()) {
                for (Iterator<Map.Entry<String, JsonNode>> sets = block.fields(); sets.hasNext(); ) {
                    Map.Entry<String, JsonNode> set = sets.next();
                    JsonNode result = set.getValue();
                    rows.append("<tr><td>").append(result.path("date").asText().split(" ")[0]).append("</td><td>")
                            .append(exerciseName(athlete, set.getKey())).append("</td><td>").append(result.path("reps").asText(""))
                            .append("</td><td>").append(result.path("time").asText("")).append("</td><td>")
                            .append(result.path("weight").asText("")).append(" kg</td></tr>");
                }
            }
        }
        return "<html><body><h1>Stats of " + athlete.path("profile").path("fullName").asText() + "</h1><table>"
                + "<tr><th>Date</th><th>Exercise</th><th>Reps</th><th>Time</th><th>Weight</th></tr>" + rows + "</table></body></html>";
    }

    private String exerciseName(ObjectNode athlete, String setId) {
        for (JsonNode sets : athlete.path("program").path("blockExerciseSet")) {
            for (JsonNode set : sets) {
                if (set.path("blockExerciseSetId").asText().equals(setId)) {
                    return athlete.path("program").path("exercises").path(set.path("exerciseId").asText()).path("name").asText();
                }
            }
        }
        return setId;
    }

    private String registrationPage(String sportSlug) {
        StringBuilder sport = new StringBuilder();
        for (String word : sportSlug.split("-")) {
            sport.append(sport.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return "<html><head><title>Register for " + sport + "</title></head><body><h1>Register for " + sport + "</h1>"
                + "<form method=\"post\"><input name=\"name\" placeholder=\"Name\"><input name=\"email\" placeholder=\"Email\">"
                + "<input name=\"password\" type=\"password\" placeholder=\"Password\"><button>Sign Up</button></form></body></html>";
    }

    /** Form-style decoding: '+' and %XX; a name without '=' maps to null. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (headerEnd > 0 && name >= 0 && name < headerEnd) {
                String content = part.substring(headerEnd + 4, part.length() - 2);
                parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
