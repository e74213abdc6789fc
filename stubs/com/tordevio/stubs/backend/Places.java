package com.tordevio.stubs.backend;

import static com.tordevio.stubs.backend.BackendStandIn.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the backend's weather (POST /weather, app/loads/WeatherManager) and point of
 * interest search (GET /pois around a point, POST /pois along a route corridor,
 * app/search/PoiManager and CorridorWriter) over the stations and POIs of the data file.
 */
final class Places {

    static final double EARTH_METERS = 6371000;
    static final double METERS_PER_MILE = 1609.34;

    private Places() { }

    /** One report per posted stop, in order: the station with the stop's zip, else the nearest. */
    static JsonElement weather(JsonArray stops) {
        JsonArray reports = new JsonArray();
        Date now = new Date();
        for (JsonElement s : stops) {
            JsonObject stop = s.getAsJsonObject();
            String zip = str(stop, "zip");
            JsonObject station = null;
            double best = Double.MAX_VALUE;
            for (JsonElement w : sData.getAsJsonArray("weather")) {
                JsonObject candidate = w.getAsJsonObject();
                double distance = zip != null && zip.equals(str(candidate, "zip")) ? -1
                        : stop.has("lat") && stop.has("lng") ? meters(stop.get("lat").getAsDouble(), stop.get("lng").getAsDouble(),
                                candidate.get("lat").getAsDouble(), candidate.get("lng").getAsDouble()) : Double.MAX_VALUE;
                if (distance < best) {
                    best = distance;
                    station = candidate;
                }
            }
            JsonObject report = new JsonObject();
            report.addProperty("id", zip != null ? zip : station != null ? str(station, "zip") : null);
            if (station == null) {
                report.addProperty("main", "Unavailable");
                report.addProperty("description", "no weather for this stop");
            } else {
                for (String key : new String[] {"icon", "main", "description", "temp_current", "advisories"}) {
                    report.add(key, station.get(key));
                }
                report.addProperty("temperatureUnits", "F");
                report.addProperty("details_url", "https://platform.mobile-platform.example/files/advisory.html");
            }
            report.addProperty("time_of_data", platformDate(now));
            report.addProperty("expires_at", platformDate(new Date(now.getTime() + 3600000L)));
            reports.add(report);
        }
        return object("weather", reports);
    }

    /** POIs within radius miles of lat/lng, nearest first, dist in miles. */
    static JsonElement poisNear(Map<String, String> query) {
        try {
            double lat = Double.parseDouble(query.get("lat"));
            double lng = Double.parseDouble(query.get("lng"));
            double radius = Double.parseDouble(query.get("radius")) * METERS_PER_MILE;
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement p : sData.getAsJsonArray("pois")) {
                JsonObject poi = p.getAsJsonObject();
                double d = meters(lat, lng, poi.get("lat").getAsDouble(), poi.get("lng").getAsDouble());
                if (d <= radius) {
                    found.add(withDistance(poi, d));
                }
            }
            return sorted(found);
        } catch (RuntimeException e) {
            throw Reply.message(400, "lat, lng and radius are required");
        }
    }

    /** POIs of the asked layers within radius meters of the encoded route line; dist = miles off the route. */
    static JsonElement poisAlong(JsonObject corridor) {
        List<double[]> line = decodePolyline(str(corridor, "routeLine"));
        double radius = corridor.get("radius").getAsDouble();
        JsonArray layers = corridor.has("searchLayers") ? corridor.getAsJsonArray("searchLayers") : new JsonArray();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement p : sData.getAsJsonArray("pois")) {
            JsonObject poi = p.getAsJsonObject();
            if (layers.size() > 0 && !layers.contains(poi.get("layer"))) {
                continue;
            }
            double lat = poi.get("lat").getAsDouble();
            double lng = poi.get("lng").getAsDouble();
            double best = Double.MAX_VALUE;
            for (int i = 0; i < line.size(); i++) {
                best = Math.min(best, toSegment(lat, lng, line.get(i), line.get(Math.min(i + 1, line.size() - 1))));
            }
            if (best <= radius) {
                found.add(withDistance(poi, best));
            }
        }
        return sorted(found);
    }

    static JsonObject withDistance(JsonObject poi, double meters) {
        JsonObject copy = poi.deepCopy();
        copy.addProperty("dist", Math.round(meters / METERS_PER_MILE * 10) / 10.0);
        return copy;
    }

    static JsonElement sorted(List<JsonObject> pois) {
        pois.sort(Comparator.comparingDouble(p -> p.get("dist").getAsDouble()));
        JsonArray array = new JsonArray();
        pois.forEach(array::add);
        return object("pois", array);
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_METERS * Math.asin(Math.sqrt(a));
    }

    /** Meters from a point to a segment, on a local flat projection. */
    static double toSegment(double lat, double lng, double[] a, double[] b) {
        double k = Math.cos(Math.toRadians(lat));
        double ax = (a[1] - lng) * k, ay = a[0] - lat, bx = (b[1] - lng) * k, by = b[0] - lat;
        double dx = bx - ax, dy = by - ay;
        double t = dx == 0 && dy == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / (dx * dx + dy * dy)));
        double x = ax + t * dx, y = ay + t * dy;
        return Math.toRadians(Math.sqrt(x * x + y * y)) * EARTH_METERS;
    }

    /** Encoded polyline (precision 1e5) to [lat, lng] points. */
    static List<double[]> decodePolyline(String encoded) {
        List<double[]> points = new ArrayList<>();
        int index = 0, lat = 0, lng = 0;
        while (encoded != null && index < encoded.length()) {
            int[] value = new int[2];
            for (int n = 0; n < 2; n++) {
                int shift = 0, result = 0, b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                value[n] = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            lat += value[0];
            lng += value[1];
            points.add(new double[] {lat / 1e5, lng / 1e5});
        }
        if (points.isEmpty()) {
            throw Reply.message(400, "routeLine is required");
        }
        return points;
    }
}
