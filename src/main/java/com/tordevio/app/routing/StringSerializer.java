/*
 * Builds one JSON document describing a routing request and, when a route result exists, the route
 * computed for it, and returns it as a string. The analysis-result constructor stores the plan,
 * route result, batch id, avoided and ignored maneuvers, traffic penalty mode and map version.
 * serialize then streams everything through a single JsonWriter. serializeRouteOptions writes the
 * request block, serializeDifficultManeuver writes each avoided or ignored maneuver with its
 * banned polygons, and setLaneInfo adds lane-count bounds to each route maneuver. Only the route
 * part is optional; the plan must be set before serialize runs.
 */
package com.tordevio.app.routing;

import android.util.JsonWriter;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Version;
import com.here.android.mpa.routing.Maneuver;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.Route.TrafficPenaltyMode;
import com.here.android.mpa.routing.RouteElement;
import com.here.android.mpa.routing.RouteOptions;
import com.here.android.mpa.routing.RouteOptions.HazardousGoodType;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RouteWaypoint;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

public class StringSerializer {

   private static final String LOG_TAG = StringSerializer.class.getName();

   /**
    * Shared by maneuver start times and the request's departure time; SimpleDateFormat formats in
    * the default time zone.
    */
   protected final SimpleDateFormat rfc3339 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
   /**
    * Filled only by the analysis constructor; both helper lists and the route result may be null,
    * and serialize handles those cases.
    */
   protected RouteResult route;
   protected RoutePlan routePlan;
   protected String batchUuid;
   protected List<DifficultManeuver> avoids;
   protected List<DifficultManeuver> ignores;
   protected TrafficPenaltyMode penaltyMode;
   protected String mapVersion;

   /**
    * Leaves every field null, so serialize would fail in serializeRouteOptions, which reads the
    * plan's options without a null check.
    */
   public StringSerializer() {
      super();
   }

   /**
    * The lists are stored as given, not copied, so later changes to them appear in the next
    * serialize call.
    */
   public StringSerializer(RouteAnalysisResult routeAnalysisResult, TrafficPenaltyMode penaltyMode, String mapVersion) {
      this.batchUuid = routeAnalysisResult.batchUuid;
      this.route = routeAnalysisResult.routeResult;
      this.routePlan = routeAnalysisResult.routePlan;
      this.avoids = routeAnalysisResult.avoidedManeuvers;
      this.ignores = routeAnalysisResult.ignoredManeuvers;
      this.penaltyMode = penaltyMode;
      this.mapVersion = mapVersion;
   }

   /**
    * Keys are written in a fixed order: routeRequest, ignores, metadata, then the route-derived
    * fields. Without a route result the object ends after batchUuid.
    */
   @SuppressWarnings("deprecation")
   public String serialize() throws Exception {

      ByteArrayOutputStream out = new ByteArrayOutputStream();

      // Characters are encoded as UTF-8 into the in-memory buffer; the BufferedWriter holds them
      // until close flushes it.
      JsonWriter writer = new JsonWriter(new BufferedWriter(new OutputStreamWriter(out, "utf-8")));
      writer.beginObject();

         writer.name("routeRequest");  // Route Options
         serializeRouteOptions(writer, routePlan, penaltyMode, avoids);

         // ignores is always present, written as an empty array when the list is null or empty.
         writer.name("ignores");
         writer.beginArray();
         if (ignores != null) {
            for (DifficultManeuver ignore : ignores) {
               serializeDifficultManeuver(writer, ignore);
            }
         }
         writer.endArray();

         // appBuildNumber is a fixed number written as a JSON string, not read at runtime.
         writer.name("sdkVersion").value( Version.getSdkVersion())
               .name("platform").value("Android")
               .name("mapVersion").value(mapVersion)
               .name("appBuildNumber").value(String.valueOf(3707))
               .name("batchUuid").value(batchUuid);

         if (route != null ) {

            EnumSet<RouteResult.ViolatedOption> vOpts = route.getViolatedOptions();
            // Unlike ignores, the violations key is omitted entirely when no option was violated.
            if (vOpts != null && vOpts.size() > 0) {
               writer.name("violations");
               writer.beginArray();
               for (RouteResult.ViolatedOption opt : route.getViolatedOptions()) {
                  writer.value(opt.name());
               }
               writer.endArray();
            }

            Route r = route.getRoute();

            writer.name("maneuvers");
            writer.beginArray();
            // One object per maneuver, with instruction fields, position, start time, lane bounds,
            // geometry points and, if present, signpost exit data.
            for (Maneuver maneuver : r.getManeuvers()) {
               writer.beginObject();
               // Enums are written by name; JsonWriter writes null string values, such as a
               // missing road name, as JSON null.
               writer.name("action").value(maneuver.getAction().name())
                  .name("icon").value(maneuver.getIcon().name())
                  .name("roadName").value(maneuver.getRoadName())
                  .name("roadNumber").value(maneuver.getRoadNumber())
                  .name("nextRoadName").value(maneuver.getNextRoadName())
                  .name("nextRoadNumber").value(maneuver.getNextRoadNumber())
                  .name("turn").value(maneuver.getTurn().name())
                  .name("lat").value(maneuver.getCoordinate().getLatitude())
                  .name("long").value(maneuver.getCoordinate().getLongitude())
                  .name("startTime").value(rfc3339.format(maneuver.getStartTime()))
                  .name("trafficDirection").value(maneuver.getTrafficDirection().name())
                  .name("angle").value(maneuver.getAngle())
                  .name("distanceFromPreviousManeuver").value(maneuver.getDistanceFromPreviousManeuver())
                  .name("distanceToNextManeuver").value(maneuver.getDistanceToNextManeuver());
               // Adds minLanes and maxLanes to the still-open maneuver object, so it must run
               // before that object's endObject.
               setLaneInfo(maneuver, writer);

               writer.name("geometry");
               writer.beginArray();

               // Geometry points keep the order the maneuver returns them in.
               for (GeoCoordinate coord : maneuver.getManeuverGeometry()) {
                  writer.beginObject();
                  writer.name("lat").value(coord.getLatitude())
                  .name("long").value(coord.getLongitude());
                  writer.endObject();
               }

               writer.endArray();

               // Exit keys appear only for maneuvers that carry a signpost.
               if (maneuver.getSignpost() != null) {
                  writer.name("exitNumber").value(maneuver.getSignpost().getExitNumber())
                        .name("exitText").value(maneuver.getSignpost().getExitText());
               }

               writer.endObject();
            }
            writer.endArray();

            writer.name("start");
            writer.beginObject();
            writer.name("lat").value(r.getStart().getLatitude())
                  .name("long").value(r.getStart().getLongitude());
            writer.endObject();

            writer.name("destination");
            writer.beginObject();
            writer.name("lat").value(r.getDestination().getLatitude())
                  .name("long").value(r.getDestination().getLongitude());
            writer.endObject();

            writer.name("routeElements");
            writer.beginArray();
            // Every element gets a travelDirection; the nested road object is left out when the
            // element has no road element.
            for (RouteElement elem : r.getRouteElements().getElements()) {
               writer.beginObject();

               if (elem.getRoadElement() != null)
               {
                  writer.name("road");
                  writer.beginObject();
                  writer.name("speedLimit").value(elem.getRoadElement().getSpeedLimit())
                        .name("length").value(elem.getRoadElement().getGeometryLength())
                        .name("numberOfLanes").value(elem.getRoadElement().getNumberOfLanes())
                        .name("isPedestrian").value(elem.getRoadElement().isPedestrian())
                        .name("formOfWay").value(elem.getRoadElement().getFormOfWay().name());
                  writer.endObject();
               }

               writer .name("travelDirection").value(elem.getTravelDirection().name());
               writer.endObject();
            }
            writer.endArray();

            // duration includes traffic and baseDuration excludes it, both over the whole route;
            // e.g. 1500 and 1200 mean 300 of traffic delay.
            writer.name("length").value(r.getLength())
                  .name("duration").value(r.getTtaIncludingTraffic(Route.WHOLE_ROUTE).getDuration())
                  .name("baseDuration").value(r.getTtaExcludingTraffic(Route.WHOLE_ROUTE).getDuration());


         }

      writer.endObject();
      // Closing flushes the buffered writer into out; reading out before this could return a
      // truncated or empty string.
      writer.close();

      return out.toString();
   }

   /**
    * Opens a bare object, so the caller must already have written its key. Options come from the
    * plan, while the penalty mode and avoids are passed in separately.
    */
   public void serializeRouteOptions(JsonWriter writer, RoutePlan r, TrafficPenaltyMode penaltyMode, List<DifficultManeuver> avoids) throws Exception {
      RouteOptions options = r.getRouteOptions();

      writer.beginObject();

         // Unset truck dimensions come back as NaN and are written as null, since a non-lenient
         // JsonWriter throws on NaN; departureTime is the moment of serialization, not a value
         // from the options.
         writer.name("transportMode").value(options.getTransportMode().name())
               .name("truckType").value(options.getTruckType().name())
               .name("trailerCount").value(options.getTruckTrailersCount())
               .name("truckLength").value(Float.isNaN(options.getTruckLength()) ? null : options.getTruckLength())
               .name("truckHeight").value(Float.isNaN(options.getTruckHeight()) ? null : options.getTruckHeight())
               .name("truckWidth").value(Float.isNaN(options.getTruckWidth()) ? null : options.getTruckWidth())
               .name("truckLimitedWeight").value(Float.isNaN(options.getTruckLimitedWeight()) ? null : options.getTruckLimitedWeight())
               .name("truckWeightPerAxle").value(Float.isNaN(options.getTruckWeightPerAxle()) ? null : options.getTruckWeightPerAxle())
               .name("difficultTurnsAllowed").value(options.isTruckDifficultTurnsAllowed())
               .name("dirtRoadsAllowed").value(options.areDirtRoadsAllowed())
               .name("ferriesAllowed").value(options.areFerriesAllowed())
               .name("tunnelsAllowed").value(options.areTunnelsAllowed())
               .name("tollRoadsAllowed").value(options.areTollRoadsAllowed())
               .name("speedProfile").value(options.getSpeedProfile().name())
               .name("trafficPenaltyMode").value(penaltyMode.name())
               .name("tunnelCategory").value(options.getTruckTunnelCategory().name())
               .name("departureTime").value(rfc3339.format(new Date()));

               writer.name("hazardousGoodTypes");
               writer.beginArray();

               // Written as an empty array when no hazardous goods are set.
               for (HazardousGoodType type : options.getTruckShippedHazardousGoods()) {
                  writer.value(type.name());
               }

               writer.endArray();

               writer.name("waypoints");
               writer.beginArray();

               // Waypoints are written in plan order, each by its original position.
               for (int i =0; i < r.getWaypointCount(); i++) {
                  RouteWaypoint wp = r.getWaypoint(i);
                  writer.beginObject();
                  writer.name("lat").value(wp.getOriginalPosition().getLatitude())
                        .name("long").value(wp.getOriginalPosition().getLongitude());
                  writer.endObject();
               }

               writer.endArray();

               writer.name("avoids");
               writer.beginArray();
               // As with ignores, avoids is written as an empty array when the list is null.
               if (avoids != null) {
                  for (DifficultManeuver avoid : avoids) {
                     serializeDifficultManeuver(writer, avoid);
                  }
               }
               writer.endArray();

      writer.endObject();
   }

   /**
    * Position is read without a null check, while missing banned polygons or polygon points become
    * empty arrays. Null string fields are written as JSON null.
    */
   private void serializeDifficultManeuver(JsonWriter writer, DifficultManeuver maneuver) throws Exception {
      writer.beginObject();
         writer.name("id").value(maneuver.getId());
         writer.name("code").value(maneuver.getCode());
         writer.name("description").value(maneuver.getDescription());
         writer.name("streetViewUrl").value(maneuver.getStreetViewUrl());

         writer.name("position");
         writer.beginObject();
            writer.name("lat").value(maneuver.getPosition().getLat());
            writer.name("long").value(maneuver.getPosition().getLong());
         writer.endObject();

         writer.name("bannedPolygons");
         writer.beginArray();
         if (maneuver.getBannedPolygons() != null) {
            for (BannedPolygon bp : maneuver.getBannedPolygons()) {
               writer.beginObject();
                  writer.name("id").value(bp.getId());

                  writer.name("polygon");
                  writer.beginArray();
                  if (bp.getPolygon() != null){
                     for (LatLng ll : bp.getPolygon()) {
                        writer.beginObject();
                           writer.name("lat").value(ll.getLat());
                           writer.name("long").value(ll.getLong());
                        writer.endObject();
                     }
                  }
                  writer.endArray();

               writer.endObject();
            }
         }

         writer.endArray();
      writer.endObject();
   }

   /**
    * Min starts at 10 and only lower counts replace it; max starts at 0. E.g. lane counts 2, 4, 3
    * give min 2 and max 4.
    */
   private void setLaneInfo(Maneuver maneuver, JsonWriter writer) throws Exception
   {
      int laneCountMax = 0;
      int laneCountMin = 10;

      for (RouteElement element : maneuver.getRouteElements())
      {
         // Route elements without a road element are skipped, like the null check in the
         // route-element loop in serialize.
         if (element.getRoadElement() == null) {
            continue;
         }
         int laneCount = element.getRoadElement().getNumberOfLanes();

         if (laneCount > laneCountMax) {
            laneCountMax = laneCount;
         }

         if (laneCount < laneCountMin) {
            laneCountMin = laneCount;
         }
      }
      // A min still at 10 is written as 0; this covers maneuvers with no road elements (min 0, max
      // 0) and counts that never go below 10, e.g. 12 and 14 give min 0 and max 14.
      if (laneCountMin == 10) {
         laneCountMin = 0;
      }

      // Report the min and max lane counts over the maneuver's route elements.
      writer
        .name("minLanes").value(laneCountMin)
        .name("maxLanes").value(laneCountMax);
   }

}
