/*
 * Stores speedometer recordings in a local SQLite database: sessions, per-session statistics,
 * track points, trip summaries (the measure table), saved places (the location table) and
 * name/value settings. One session id links the tables. It is the _id of the session row, of its
 * single statistics row and of every track point, while measure rows keep it in their own
 * sessionID column. Each public method loads a handle from the helper into the shared database
 * field, runs its statements and closes the handle before it returns. The private insertTrackPoint
 * instead relies on insertTrackPoints having opened that handle. The next*Id methods hand out one
 * above the current highest _id, and the read methods copy cursor columns into model objects by
 * position.
 */
package com.garretra.aaspeedometer.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.garretra.aaspeedometer.model.LocationFix;
import com.garretra.aaspeedometer.model.LocationFix2;
import com.garretra.aaspeedometer.model.Session;
import com.garretra.aaspeedometer.model.SpeedSample;
import com.garretra.aaspeedometer.model.TrackPoint;
import com.garretra.aaspeedometer.model.TripSummary;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "aaspeedomter.db";
    /**
     * Raising this makes the helper run onUpgrade on existing databases, so onCreate must build
     * the same schema that the chain of upgrade steps reaches.
     */
    private static final int DATABASE_VERSION = 3;

    private Context context;
    /**
     * Shared handle that every public method reassigns and closes at its end; insertTrackPoint
     * reads it without opening it, so it works only while insertTrackPoints holds it open.
     */
    private SQLiteDatabase database;


    /**
     * Table names used in every statement; onCreate is the only place that creates tables, so
     * renaming one here takes effect only for databases created afterwards.
     */
    private String sessionTable = "session";
    private String measureTable = "measure";
    private String locationTable = "location";
    private String nameValuePairTable = "nameValuePair";
    private String trackRecordTable = "trackRecord";
    private String statisticsTable = "statistics";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql;
        // trackRecord has no primary key: _id holds the session id and repeats for every point of
        // that session, which is how getTrackPoints and deleteTrackPoints select a session's
        // points.
        sql = "create table " + trackRecordTable + " (" + "_id INTEGER,"
                + "latitude REAL,longitude REAL,altitude REAL," + "speed REAL,"
                + "distance REAL,bearing REAL,timeStamp INTEGER," + "paused INTEGER" + ");";
        db.execSQL(sql);
        // _id here is the session id, so each session has at most one statistics row;
        // getStatistics relies on that and reads only the first match.
        sql = "create table " + statisticsTable + " (" + "" +
                "_id INTEGER INTEGER PRIMARY KEY,maxSpeed REAL,movingAvgSpeed REAL,"
                + "speedCount INTEGER,overallAvgSpeed REAL," + "maxAltitude REAL,"
                + "minAltitude REAL,startTime INTEGER,totalStopTime INTEGER," + "endTime INTEGER,"
                + "pauseTime INTEGER,distance REAL,sessionType INTEGER" + ");";
        db.execSQL(sql);

        // commitStatus holds 0 or 1; only rows with 1 are returned by getSession and
        // getSessionsInRange, and rows with 0 are removed by deleteUncommittedSessions.
        sql = "create table " + sessionTable + " ("
                + "_id INTEGER PRIMARY KEY,startTime INTEGER,endTime INTEGER,"
                + "commitStatus INTEGER,sessionType INTEGER," + "sessionTitle TEXT,"
                + "sessionName TEXT" + ");";
        db.execSQL(sql);
        // A measure row has its own _id plus the sessionID column pointing at its session, unlike
        // statistics and trackRecord, which reuse the session id as _id.
        sql = "create table " + measureTable + " ("
                + "_id INTEGER PRIMARY KEY,totalTime REAL,description TEXT,timeStamp INTEGER,"
                + "sessionID INTEGER" + ");";
        db.execSQL(sql);

        sql = "create table " + locationTable + " ("
                + "_id INTEGER PRIMARY KEY,latitude REAL,longitude REAL,description TEXT,"
                + "address TEXT,timeStamp INTEGER" + ");";
        db.execSQL(sql);


        // name is the primary key, so a second insertNameValue with the same name fails and an
        // existing pair must be changed through updateNameValuePair.
        sql = "create table " + nameValuePairTable + " ("
                + "name TEXT PRIMARY KEY,value TEXT" + ");";
        db.execSQL(sql);


    }


    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // On API 28 and above the connection is switched out of write-ahead logging, so this runs
        // on every open of the database, not just the first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            db.disableWriteAheadLogging();
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 2 added the paused column, version 3 added pauseTime
        if (oldVersion <= 1) {
            // The two checks are separate ifs, not else-if, so a version 1 database takes both
            // ALTERs and a version 2 database only the second; fresh installs never come here
            // because onCreate already has both columns.
            db.execSQL("ALTER TABLE " + trackRecordTable + " ADD paused INTEGER DEFAULT 0");
        }
        if (oldVersion <= 2) {
            // DEFAULT 0 gives rows written before the upgrade a pause time of zero, just as the
            // paused column reads as not paused for old track points.
            db.execSQL("ALTER TABLE " + statisticsTable + " ADD pauseTime INTEGER DEFAULT 0");
        }
    }


    /**
     * Returns null when the session has no statistics row. Fields map back exactly as
     * insertStatistics wrote them. A change on one side needs the same change on the other.
     */
    public SpeedSample getStatistics(int sessionID) {
        SpeedSample sample = null;
        database = getReadableDatabase();
        String[] statisticsColumns = {"maxSpeed", "movingAvgSpeed", "overallAvgSpeed",
                "startTime", "endTime", "distance", "sessionType",
                "totalStopTime", "maxAltitude", "minAltitude", "speedCount","pauseTime"};
        // At most one row can match because _id is the session id. The getters below index by
        // position in statisticsColumns, so index 5 is distance and index 11 is pauseTime;
        // reordering that array moves every index.
        Cursor cursor = database.query(true, statisticsTable, statisticsColumns,
                "_id=" + Integer.toString(sessionID),
                null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            sample = new SpeedSample();
            sample.setDistance(cursor.getFloat(5));
            sample.setEndTime(cursor.getLong(4));
            sample.setMaxSpeed(cursor.getFloat(0));
            sample.setAvgSpeed(cursor.getFloat(1));
            sample.setOverallAvgSpeed(cursor.getFloat(2));
            sample.setStartTime(cursor.getLong(3));
            sample.setSessionType(cursor.getInt(6));
            sample.setStoppedTime(cursor.getLong(7));
            sample.setMaxAltitude(cursor.getFloat(8));
            sample.setMinAltitude(cursor.getFloat(9));
            sample.setSpeedCount(cursor.getInt(10));
            sample.setPausedTime(cursor.getInt(11));
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The handle is closed on both paths, so a session without statistics returns null after
        // the database is already closed.
        database.close();
        return sample;
    }


    /**
     * Returns all statistics rows of one session type, newest startTime first, or an empty list
     * when none match. Unlike getStatistics, it also reads _id at index 11, so pauseTime sits at
     * index 12 here.
     */
    public ArrayList<SpeedSample> getStatisticsBySessionType(
            int sessionType) {
        ArrayList<SpeedSample> samples = new ArrayList<SpeedSample>();

        database = getReadableDatabase();
        String[] statisticsColumns = {"maxSpeed", "movingAvgSpeed", "overallAvgSpeed",
                "startTime", "endTime", "distance", "sessionType",
                "totalStopTime", "maxAltitude", "minAltitude", "speedCount", "_id","pauseTime"};
        Cursor cursor = database.query(true, statisticsTable, statisticsColumns,
                "sessionType=" + Integer.toString(sessionType), null,
                null, null, "startTime DESC", null);
        if (cursor != null && cursor.getCount() > 0) {
            // The row mapping appears twice, once for the first row and once in the loop, and a
            // column change has to be made in both copies as well as in getStatistics.
            cursor.moveToFirst();
            SpeedSample sample = new SpeedSample();
            sample.setDistance(cursor.getFloat(5));
            sample.setEndTime(cursor.getLong(4));
            sample.setMaxSpeed(cursor.getFloat(0));
            sample.setAvgSpeed(cursor.getFloat(1));
            sample.setOverallAvgSpeed(cursor.getFloat(2));
            sample.setStartTime(cursor.getLong(3));
            sample.setSessionType(cursor.getInt(6));
            sample.setStoppedTime(cursor.getLong(7));
            sample.setMaxAltitude(cursor.getFloat(8));
            sample.setMinAltitude(cursor.getFloat(9));
            sample.setSpeedCount(cursor.getInt(10));
            sample.onUpdate(cursor.getInt(11));
            sample.setPausedTime(cursor.getInt(12));
            samples.add(sample);
            while (cursor.moveToNext()) {
                sample = new SpeedSample();
                sample.setDistance(cursor.getFloat(5));
                sample.setEndTime(cursor.getLong(4));
                sample.setMaxSpeed(cursor.getFloat(0));
                sample.setAvgSpeed(cursor.getFloat(1));
                sample.setOverallAvgSpeed(cursor.getFloat(2));
                sample.setStartTime(cursor.getLong(3));
                sample.setSessionType(cursor.getInt(6));
                sample.setStoppedTime(cursor.getLong(7));
                sample.setMaxAltitude(cursor.getFloat(8));
                sample.setMinAltitude(cursor.getFloat(9));
                sample.setSpeedCount(cursor.getInt(10));
                sample.onUpdate(cursor.getInt(11));
                sample.setPausedTime(cursor.getInt(12));
                samples.add(sample);
            }
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        database.close();
        return samples;
    }


    /**
     * This method does not open or close the database. The caller must already hold it open for
     * writing, as insertTrackPoints does.
     */
    private long insertTrackPoint(int sessionID, double latitude,
                                  double longitude, double bearing, long time, float speed,
                                  float distance, float altitude, boolean paused) {
        ContentValues contentValues = new ContentValues();
        // The session id goes into _id, so all points of one session share this value and no point
        // has an id of its own.
        contentValues.put("_id", sessionID);
        contentValues.put("latitude", latitude);
        contentValues.put("longitude", longitude);
        contentValues.put("bearing", bearing);
        contentValues.put("timeStamp", time);
        contentValues.put("speed", speed);
        contentValues.put("distance", distance);
        contentValues.put("altitude", altitude);
        // paused is stored as 1 or 0; getTrackPoints turns it back into a boolean by comparing
        // with 1.
        contentValues.put("paused", paused ? 1 : 0);

        return database.insert(trackRecordTable, null, contentValues);
    }




    /**
     * Finds the next free measure id by sorting _id ascending and taking the last row plus one:
     * ids 0, 1 and 4 give 5, and an empty table gives 0.
     */
    public int nextMeasureId() {
        int id = 0;
        database = getReadableDatabase();
        String[] columns = {"_id"};
        Cursor cursor = database.query(true, measureTable, columns, null,
                null, null, null, "_id", null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToLast();
            id = cursor.getInt(0) + 1;
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        database.close();
        return id;
    }

    /**
     * Uses the same rule as nextMeasureId on the location table, taking the highest _id plus one,
     * or 0 when the table is empty.
     */
    public int nextLocationId() {
        int id = 0;
        database = getReadableDatabase();
        String[] columns = {"_id"};
        Cursor cursor = database.query(true, locationTable, columns, null,
                null, null, null, "_id", null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToLast();
            id = cursor.getInt(0) + 1;
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        database.close();
        return id;
    }


    /**
     * Stores a TripSummary; its name goes to the description column. getMeasure and getMeasures
     * read the fields back the same way.
     */
    public long insertMeasure(TripSummary measure) {
        database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // _id is the primary key, so inserting an id that already exists makes insert return -1
        // instead of replacing the row.
        contentValues.put("_id", measure.getId());
        contentValues.put("totalTime", measure.getTotalTime());
        contentValues.put("sessionID", measure.getSessionId());
        contentValues.put("timeStamp", measure.getTimestamp());
        contentValues.put("description", measure.getName());
        long result = database.insert(measureTable, null, contentValues);
        database.close();

        return result;
    }


    /**
     * Writes the session's one statistics row with _id set to the session id. Because _id is a
     * primary key, a second insert for the same session returns -1, so replacing statistics takes
     * deleteStatistics first.
     */
    public long insertStatistics(int sessionID, SpeedSample sessionStats) {
        ContentValues contentValues = new ContentValues();
        database = getWritableDatabase();
        contentValues.put("_id", sessionID);
        contentValues.put("maxSpeed", sessionStats.getMaxSpeed());
        contentValues.put("movingAvgSpeed", sessionStats.getAvgSpeed());
        contentValues.put("overallAvgSpeed", sessionStats.getOverallAvgSpeed());
        contentValues.put("startTime", sessionStats.getStartTime());
        contentValues.put("endTime", sessionStats.getEndTime());
        contentValues.put("distance", sessionStats.getDistance());
        contentValues.put("sessionType", sessionStats.getSessionType());
        contentValues.put("totalStopTime", sessionStats.getStoppedTime());
        contentValues.put("maxAltitude", sessionStats.getMaxAltitude());
        contentValues.put("minAltitude", sessionStats.getMinAltitude());
        contentValues.put("speedCount", sessionStats.getSpeedCount());
        contentValues.put("pauseTime", sessionStats.getPausedTime());
        long result = database.insert(statisticsTable, null, contentValues);
        database.close();
        return result;
    }

    /**
     * Opens the writable handle once for the whole list, which lets insertTrackPoint use it. The
     * saved flags are set on the caller's own TrackPoint objects, so passing the same growing list
     * again writes only the points added since.
     */
    public void insertTrackPoints(int sessionID,
                                  ArrayList<TrackPoint> trackPoints) {

        database = getWritableDatabase();
        // Only points not stored yet are written; each one is then flagged as stored
        for (int i = 0; i < trackPoints.size(); i++) {
            TrackPoint tp = trackPoints.get(i);
            if (!tp.isSaved()) {
                insertTrackPoint(sessionID, tp.getLatitude(),
                        tp.getLongitude(), tp.getBearing(),
                        tp.getTimestamp(), tp.getSpeed(), tp.getDistance(),
                        tp.getAltitude(), tp.isPaused());
                tp.setSaved(true);
            }
        }
        database.close();
    }

    /**
     * Returns the session's points in ascending timeStamp order, or null rather than an empty list
     * when the session has none, so callers must check for null.
     */
    public ArrayList<LocationFix2> getTrackPoints(int sessionID) {
        database = getReadableDatabase();
        String[] columns = {"bearing", "latitude", "longitude",
                "timeStamp", "speed", "distance", "altitude", "paused"};
        Cursor cursor = database.query(true, trackRecordTable, columns, "_id="
                        + Integer.toString(sessionID), null, null, null, "timeStamp",
                null);
        ArrayList<LocationFix2> list = null;
        if (cursor != null && cursor.getCount() > 0) {
            list = new ArrayList<LocationFix2>();
            cursor.moveToFirst();
            LocationFix2 loc = new LocationFix2();
            loc.setBearing(cursor.getFloat(0));
            loc.setLatitude(cursor.getDouble(1));
            loc.setLongitude(cursor.getDouble(2));
            loc.setTime(cursor.getLong(3));
            loc.setSpeed(cursor.getFloat(4));
            loc.setDistance(cursor.getFloat(5));
            loc.setAltitude(cursor.getFloat(6));
            // paused is read as a float and compared with 1, so the 0 written by insertTrackPoint
            // and the DEFAULT 0 from onUpgrade both read as false.
            loc.setPaused(cursor.getFloat(7) == 1f);
            list.add(loc);
            while (cursor.moveToNext()) {
                loc = new LocationFix2();
                loc.setBearing(cursor.getFloat(0));
                loc.setLatitude(cursor.getDouble(1));
                loc.setLongitude(cursor.getDouble(2));
                loc.setTime(cursor.getLong(3));
                loc.setSpeed(cursor.getFloat(4));
                loc.setDistance(cursor.getFloat(5));
                loc.setAltitude(cursor.getFloat(6));
                loc.setPaused(cursor.getFloat(7) == 1f);
                list.add(loc);

            }
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        database.close();
        return list;
    }

    public void deleteStatistics(int sessionID) {
        database = getWritableDatabase();
        String sql = "DELETE FROM " + statisticsTable + " WHERE _id="
                + sessionID;
        database.execSQL(sql);
        database.close();
    }

    /**
     * Because every point of a session shares the session id as _id, this single statement removes
     * all of that session's track points.
     */
    public void deleteTrackPoints(int sessionID) {
        database = getWritableDatabase();
        String sql = "DELETE FROM " + trackRecordTable + " WHERE _id="
                + sessionID;
        database.execSQL(sql);
        database.close();
    }

    /**
     * The place's id is the row _id. getLocations and getLocation read the fields back in the
     * same places.
     */
    public long insertLocation(LocationFix location) {

        database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", location.getId());
        contentValues.put("latitude", location.getLatitude());
        contentValues.put("longitude", location.getLongitude());
        contentValues.put("timeStamp", location.getTime());
        contentValues.put("description", location.getDescription());
        contentValues.put("address", location.getAddress());
        long result = database.insert(locationTable, null, contentValues);
        database.close();
        return result;
    }

    /**
     * The address is bound as a parameter, so text with quotes is stored as given; if no row has
     * this id, nothing is changed and no error is raised.
     */
    public void updateLocationAddress(int locationId, String location) {
        database = getWritableDatabase();
        String sql = "UPDATE " + locationTable + " SET " + "address=?"
                + " WHERE _id=" + locationId;
        database.execSQL(sql, new Object[]{location});
        database.close();
    }

    /**
     * Returns every saved place, newest timeStamp first, and an empty list when there are none.
     */
    public ArrayList<LocationFix> getLocations() {
        database = getReadableDatabase();

        String[] locationColumns = {"_id", "latitude", "longitude",
                "timeStamp", "description", "address"};
        Cursor cursor = database.query(true, locationTable, locationColumns,
                null, null, null, null, "timeStamp DESC", null);
        ArrayList<LocationFix> list = new ArrayList<LocationFix>();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            LocationFix loc = new LocationFix();
            loc.setId(cursor.getInt(0));
            loc.setLatitude(cursor.getDouble(1));
            loc.setLongitude(cursor.getDouble(2));
            loc.setTime(cursor.getLong(3));
            loc.setDescription(cursor.getString(4));
            loc.setAddress(cursor.getString(5));
            list.add(loc);
            while (cursor.moveToNext()) {
                loc = new LocationFix();
                loc.setId(cursor.getInt(0));
                loc.setLatitude(cursor.getDouble(1));
                loc.setLongitude(cursor.getDouble(2));
                loc.setTime(cursor.getLong(3));
                loc.setDescription(cursor.getString(4));
                loc.setAddress(cursor.getString(5));
                list.add(loc);
            }
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        database.close();
        return list;
    }

    /**
     * Returns the place whose _id equals id, or null when no such row exists.
     */
    public LocationFix getLocation(int id) {
        database = getReadableDatabase();

        String[] locationColumns = {"_id", "latitude", "longitude",
                "timeStamp", "description", "address"};
        Cursor cursor = database.query(true, locationTable, locationColumns,
                "_id=" + id, null, null, null, null, null);
        LocationFix loc = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            loc = new LocationFix();
            loc.setId(cursor.getInt(0));
            loc.setLatitude(cursor.getDouble(1));
            loc.setLongitude(cursor.getDouble(2));
            loc.setTime(cursor.getLong(3));
            loc.setDescription(cursor.getString(4));
            loc.setAddress(cursor.getString(5));
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        database.close();
        return loc;
    }

    public void deleteLocation(int id) {
        database = getWritableDatabase();
        String sql = "DELETE FROM " + locationTable + " WHERE _id=" + id;
        database.execSQL(sql);
        database.close();
    }

    /**
     * Returns the new row id, or -1 when the name is already stored, because name is the primary
     * key.
     */
    public long insertNameValue(String name, String value) {

        database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("value", value);
        long result = database.insert(nameValuePairTable, null, contentValues);
        database.close();
        return result;
    }

    /**
     * update returns the number of rows changed, so 0 means the name was not stored yet and
     * nothing was written.
     */
    public long updateNameValuePair(String name, String value) {
        database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("value", value);
        long result = database.update(nameValuePairTable, contentValues,
                "name=?", new String[]{String.valueOf(name)});
        database.close();
        return result;
    }

    /**
     * Looks up the value for a name, returning null when the name is absent.
     */
    public String getNameValue(String name) {
        database = getReadableDatabase();

        String[] nameValueColumns = {"name", "value"};
        Cursor cursor = database.query(true, nameValuePairTable,
                nameValueColumns, "name=?", new String[]{String.valueOf(name)}, null, null,
                null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // A stored NULL value also comes back as null, so the caller cannot tell it apart from
            // a missing name.
            String result = cursor.getString(1);
            cursor.close();
            database.close();
            return result;
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        database.close();
        return null;
    }

    /**
     * Sessions become visible to getSession and getSessionsInRange only after
     * commitSession sets commitStatus to 1.
     */
    public long insertSession(int sessionID, long startTime,
                              long endTime, String sessionName, String sessionTitle,
                              int commitStatus, int sessionType) {

        database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", sessionID);
        contentValues.put("startTime", startTime);
        contentValues.put("endTime", endTime);
        contentValues.put("sessionName", sessionName);
        contentValues.put("sessionTitle", sessionTitle);
        contentValues.put("commitStatus", commitStatus);
        contentValues.put("sessionType", sessionType);

        long result = database.insert(sessionTable, null, contentValues);

        database.close();
        return result;
    }

    /**
     * Changes only sessionTitle; the title is bound as a parameter and the session id is placed in
     * the SQL text.
     */
    public void updateSessionTitle(int sessionID, String sessionTitle) {
        database = getWritableDatabase();
        String sql = "UPDATE " + sessionTable + " SET " + "sessionTitle=?"
                + " WHERE _id=" + sessionID;
        database.execSQL(sql, new Object[]{sessionTitle});
        database.close();
    }



    /**
     * Finds the next session id with the highest-_id-plus-one rule: ids 0, 1 and 4 give 5, and an
     * empty table gives 0.
     */
    public int nextSessionId() {
        int id = 0;
        database = getReadableDatabase();
        String[] columns = {"_id"};
        Cursor cursor = database.query(true, sessionTable, columns, null,
                null, null, null, "_id", null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToLast();
            id = cursor.getInt(0) + 1;
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        database.close();
        return id;
    }

    /**
     * Sets commitStatus to 1 and stores the end time and name, after which getSession and
     * getSessionsInRange return the row. endTime and id are written into the SQL text, while the
     * name is bound so quotes in it are kept.
     */
    public void commitSession(int id, long endTime, String sessionName) {
        database = getWritableDatabase();
        String sql = "UPDATE " + sessionTable + " SET commitStatus=1, endTime="
                + Long.toString(endTime) + ", sessionName=?" +
                " WHERE _id=" + Integer.toString(id);
        database.execSQL(sql, new Object[]{sessionName});
        database.close();
    }

    /**
     * Reads the ids of all sessions with commitStatus 0 and passes each one to
     * deleteSessionRecords, which removes its session, statistics and track-point rows.
     */
    public void deleteUncommittedSessions() {
        database = getReadableDatabase();
        String[] columns = {"_id"};
        String selection = "commitStatus=0";
        Cursor cursor = database.query(true, sessionTable, columns,
                selection, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            deleteSessionRecords(cursor.getInt(0));
            while (cursor.moveToNext()) {
                deleteSessionRecords(cursor.getInt(0));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        database.close();
    }

    /**
     * The measure row is deleted by its own id, and the session and track-point rows by the
     * session id, because a measure's _id is separate from the session it refers to.
     */
    public void deleteSessionAndMeasure(int measureId, int sessionId) {
        database = getWritableDatabase();
        String sql = "DELETE FROM " + measureTable + " WHERE _id="
                + measureId;
        database.execSQL(sql);
        sql = "DELETE FROM " + sessionTable + " WHERE _id=" + sessionId;
        database.execSQL(sql);
        sql = "DELETE FROM " + trackRecordTable + " WHERE _id=" + sessionId;
        database.execSQL(sql);
        database.close();
    }

    /**
     * Removes the session row, the statistics row and every track point that share this session
     * id, using three statements on one open handle.
     */
    public void deleteSessionRecords(int sessionID) {
        database = getWritableDatabase();
        String sql = "DELETE FROM " + sessionTable + " WHERE _id="
                + sessionID;
        database.execSQL(sql);
        sql = "DELETE FROM " + statisticsTable + " WHERE _id=" + sessionID;
        database.execSQL(sql);
        sql = "DELETE FROM " + trackRecordTable + " WHERE _id=" + sessionID;
        database.execSQL(sql);
        database.close();
    }

    /**
     * Returns the trip summary with this _id, or null when no such row exists; the description
     * column is read back as the name.
     */
    public TripSummary getMeasure(int id) {
        database = getReadableDatabase();
        TripSummary measure = null;
        String[] measureColumns = {"_id", "totalTime", "description",
                "timeStamp", "sessionID"};
        Cursor cursor = database.query(true, measureTable, measureColumns,
                "_id=" + id, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            measure = new TripSummary();
            measure.setId(cursor.getInt(0));
            measure.setTotalTime(cursor.getFloat(1));
            measure.setName(cursor.getString(2));
            measure.setTimestamp(cursor.getLong(3));
            measure.setSessionId(cursor.getInt(4));
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        database.close();
        return measure;
    }


    /**
     * Returns all trip summaries, newest timeStamp first, or an empty list when the table is
     * empty.
     */
    public ArrayList<TripSummary> getMeasures() {
        database = getReadableDatabase();
        ArrayList<TripSummary> measures = new ArrayList<TripSummary>();
        String[] measureColumns = {"_id", "totalTime", "description",
                "timeStamp", "sessionID"};
        Cursor cursor = database.query(true, measureTable, measureColumns,
                null, null, null, null, "timeStamp DESC", null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            TripSummary measure = new TripSummary();
            measure.setId(cursor.getInt(0));
            measure.setTotalTime(cursor.getFloat(1));
            measure.setName(cursor.getString(2));
            measure.setTimestamp(cursor.getLong(3));
            measure.setSessionId(cursor.getInt(4));
            measures.add(measure);
            while (cursor.moveToNext()) {
                measure = new TripSummary();
                measure.setId(cursor.getInt(0));
                measure.setTotalTime(cursor.getFloat(1));
                measure.setName(cursor.getString(2));
                measure.setTimestamp(cursor.getLong(3));
                measure.setSessionId(cursor.getInt(4));
                measures.add(measure);
            }
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        database.close();
        return measures;
    }

    /**
     * Returns a session only when it is committed and both the id and the type match, and null
     * otherwise, so an uncommitted or differently typed session counts as missing.
     */
    public Session getSession(int sessionId, int sessionType) {
        database = getReadableDatabase();
        Session session = null;
        String[] columns = {"_id", "sessionName", "sessionTitle"};
        String selection = "commitStatus=1 AND _id=" + sessionId
                + " AND sessionType=" + sessionType;
        Cursor cursor = database.query(true, sessionTable, columns,
                selection, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            session = new Session();
            session.setId(cursor.getInt(0));
            session.setSessionName(cursor.getString(1));
            session.setSessionTitle(cursor.getString(2));
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        database.close();
        return session;
    }

    /**
     * Selects committed sessions of one type whose startTime lies in the half-open range from
     * start up to end, newest first. For example, start 1000 and end 2000 include a session
     * starting at 1000 but not one starting at 2000.
     */
    public ArrayList<Session> getSessionsInRange(long start,
                                                 long end, int sessionType) {
        database = getReadableDatabase();
        ArrayList<Session> sessions = new ArrayList<Session>();
        Session session;
        String[] columns = {"_id", "sessionName", "sessionTitle"};
        String selection = "commitStatus=1 AND startTime>=" + start
                + " AND startTime<" + end + " AND sessionType=" + sessionType;
        Cursor cursor = database.query(true, sessionTable, columns,
                selection, null, null, null, "startTime DESC", null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            session = new Session();
            session.setId(cursor.getInt(0));
            session.setSessionName(cursor.getString(1));
            session.setSessionTitle(cursor.getString(2));
            sessions.add(session);
            while (cursor.moveToNext()) {
                session = new Session();
                session.setId(cursor.getInt(0));
                session.setSessionName(cursor.getString(1));
                session.setSessionTitle(cursor.getString(2));
                sessions.add(session);
            }
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        database.close();
        return sessions;
    }


}
