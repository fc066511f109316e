package com.telvirix.android.start;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.telvirix.server.BridgeServer;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Iterator;
import java.util.Map;

/**
 * The backend of the start and the tests: the server of stubs/ with a data file, started
 * in-process on a free loopback port, and the app pointed at it through bridge.server. The app
 * places a program relative to today, so each athlete's dates are first moved by whole weeks to
 * put today in the program's second week.
 */
public class Backend {
    public static final File DATA = new File("stubs/com/telvirix/server/data.json");

    public static BridgeServer start() throws IOException {
        return start(BridgeServer.load(DATA));
    }

    public static BridgeServer start(ObjectNode store) throws IOException {
        LocalDate today = LocalDate.now();
        // getValue() runs from Monday 1 to Sunday 7, so % 7 turns Sunday into 0 and a Sunday gives
        // today itself. A Wednesday (3) steps back 3 days to the Sunday before.
        LocalDate lastSunday = today.minusDays(today.getDayOfWeek().getValue() % 7);
        for (JsonNode athlete : store.path("athletes")) {
            // Only the first program's startDate sets the offset, and all of the athlete's dates
            // move by it. With no programs, next() throws NoSuchElementException.
            LocalDate start = LocalDate.parse(athlete.path("program").path("programs").elements().next().path("startDate").asText());
            // After the shift, that start falls on the Sunday a week before lastSunday, so today
            // lands in the program's second week.
            shift(athlete, ChronoUnit.DAYS.between(start, lastSunday.minusWeeks(1)));
        }
        BridgeServer server = new BridgeServer(store);
        // Set only after start(0), so the property holds the port that was actually bound.
        System.setProperty("bridge.server", server.start(0));
        return server;
    }

    /** Moves every date, startDate and recordedAt under node by the given days, keeping its format. */
    private static void shift(JsonNode node, long days) {
        for (Iterator<Map.Entry<String, JsonNode>> fields = node.fields(); fields.hasNext(); ) {
            Map.Entry<String, JsonNode> field = fields.next();
            String text = field.getValue().asText();
            // matches() needs the whole key to match, so a key like "updatedDate" is left alone.
            // The first 10 characters must be a yyyy-MM-dd date: "2020-01-05 10:00:00" moved by 7
            // days becomes "2020-01-12 10:00:00".
            if (field.getValue().isTextual() && field.getKey().matches("date|startDate|recordedAt")) {
                field.setValue(TextNode.valueOf(LocalDate.parse(text.substring(0, 10)).plusDays(days) + text.substring(10)));
            } else {
                shift(field.getValue(), days);
            }
        }
        // fields() gives nothing for an array, so array elements have to be walked here.
        if (node.isArray()) {
            for (JsonNode element : node) {
                shift(element, days);
            }
        }
    }
}
