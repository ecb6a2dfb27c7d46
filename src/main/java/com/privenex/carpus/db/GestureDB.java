/*
 * Stores gestures in the SQLite table gesture and maps rows to GestureEntity objects. One shared
 * instance, reached through i, runs every query through App.getDbHelper(), and its query and write
 * methods are synchronized on that instance. add, update and delete call notifyChange after
 * writing so listeners learn of the change. The static table name, column list and CREATE
 * statement form the schema used by DbHelper.onCreate and by restore. The weight column orders
 * gestures: add appends after the current maximum, and updateWeight uses shiftWeights to make room
 * at a chosen position.
 */
package com.privenex.carpus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privenex.carpus.App;
import com.privenex.taflib.helpers.LangHelper;
import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class GestureDB {

    public static String TAG = GestureDB.class.getSimpleName();



    private Context mContext;


    /**
     * Holder class: the JVM initialises it on first use inside i, creating exactly one GestureDB.
     */
    private static class Loader {
        static final GestureDB INSTANCE = new GestureDB();
    }

    /**
     * Every call overwrites the stored context with the one given and returns the same shared
     * instance.
     */
    public static GestureDB i(Context context) {
        GestureDB instance = Loader.INSTANCE;
        instance.setContext(context);
        return Loader.INSTANCE;
    }

    public void setContext(Context context) {
        mContext = context;
    }


    public static String getTableName() {
        return "gesture";
    }

    public static String[] getColumns() {
        return new String[]{
                "id"
        , "title"
        , "tiltSeq"
        , "actionId"
        , "actionParams"
        , "enabled"
        , "weight"};
    }

    public static String getCreateQuery() {
        return "CREATE TABLE "+getTableName()+"("+
                "id"+" INTEGER PRIMARY KEY,"
                +"title"+ " TEXT,"
                +"tiltSeq"+ " TEXT,"

                +"actionId"+ " TEXT,"
                +"actionParams"+ " TEXT,"
                +"enabled"+ " int,"
                +"weight"+ " int"

                +")";
    }

    


    /**
     * Appends the gesture at the end of the weight order and writes its new row id back into the
     * entity. For example, with stored weights 1, 2 and 5 the new gesture gets weight 6.
     */
    synchronized public  void add(GestureEntity gesture) {
        try {
            int maxWeight = getMaxWeight();

            SQLiteDatabase db = App.getDbHelper().getWritableDatabase();


            gesture.setWeight(maxWeight+1);

             // getContentValues omits id, so SQLite assigns the INTEGER PRIMARY KEY; insert
             // returns that row id, or -1 on error, and the value is stored as is.
             int gestureId = (int) db.insert(getTableName(), null, getContentValues(gesture));
             gesture.setId(gestureId);

            App.getDbHelper().notifyChange();
        } catch (Exception ex) {
            LogHelper.logx(ex);
        }
    }


    /**
     * Returns every gesture with exactly this tilt sequence, enabled or not, lowest weight first;
     * a sequence with no match gives an empty list.
     */
    synchronized public List<GestureEntity> getByTiltSeq(String seq) {
        SQLiteDatabase db = App.getDbHelper().getReadableDatabase();

        List<GestureEntity> gestures = new ArrayList<>();

         Cursor cursor = db.query(getTableName()
                , null,  "tiltSeq=?",
                new String[]{seq}, null, null, "weight ASC");
        if (cursor.moveToFirst()) {
            do {
                GestureEntity gesture = new GestureEntity();
                readCursor(cursor, gesture);
                gestures.add(gesture);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return gestures;
    }



    synchronized public  List<GestureEntity> getEnabledEntriesByTiltSeq(String seq) {
        SQLiteDatabase db = App.getDbHelper().getReadableDatabase();

        List<GestureEntity> gestures = new ArrayList<>();

        // enabled is stored through LangHelper.boolToInt, so the same conversion of true builds
        // the string argument that selects enabled rows.
        Cursor cursor = db.query(getTableName()
                , null,  "enabled=?  and tiltSeq=?",
                new String[]{""+LangHelper.boolToInt(true), seq}, null, null, "weight ASC");
        if (cursor.moveToFirst()) {
            do {
                GestureEntity gesture = new GestureEntity();
                readCursor(cursor, gesture);
                gestures.add(gesture);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return gestures;
    }

    synchronized public  GestureEntity getOne(int id) {
        SQLiteDatabase db = App.getDbHelper().getReadableDatabase();
        GestureEntity gesture = null;
        Cursor cursor = db.query(getTableName()
                , null, "id=?",
                new String[]{String.valueOf(id)},  null,null,null, null);
        if (cursor.moveToFirst()) {
            gesture = new GestureEntity();
            readCursor(cursor, gesture);
        }
        cursor.close();

        return gesture;
    }


    synchronized public  List<GestureEntity> getAllWeighted() {
        return getAll("weight", false);
    }


    synchronized public  List<GestureEntity> getAll() {
        return getAll(null, false);
    }
    /**
     * orderBy is concatenated into the SQL unchanged, so it must be a column name; with null no
     * ORDER BY is added and desc is ignored. For example, getAll("weight", true) runs SELECT  *
     * FROM gesture order by weight desc.
     */
    synchronized public  List<GestureEntity> getAll(String orderBy, boolean desc) {
        List<GestureEntity> list = new ArrayList<>();

        SQLiteDatabase db = App.getDbHelper().getReadableDatabase();


        String orderStr="";
        if(orderBy!=null){
            orderStr = " order by "+orderBy;
            orderStr+= " "+(desc?"desc":"asc");
        }
        Cursor cursor = db.rawQuery("SELECT  * FROM " + getTableName()+orderStr, null);


        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                GestureEntity gesture = new GestureEntity();
                readCursor(cursor, gesture);
                list.add(gesture);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    synchronized public  void update(GestureEntity gesture) {
        try {
            SQLiteDatabase db = App.getDbHelper().getWritableDatabase();
            db.update(getTableName(), getContentValues(gesture), "id" + " = ?",
                    new String[]{String.valueOf(gesture.getId())});

            App.getDbHelper().notifyChange();
        }catch (Exception ex ) {
            LogHelper.logx(ex);
        }
    }

    /**
     * Matches on id only, so an entity still holding the default id -1 deletes nothing.
     */
    synchronized public  void delete(GestureEntity gesture) {
        SQLiteDatabase db = App.getDbHelper().getWritableDatabase();
        db.delete(getTableName(), "id" + " = ?",
                new String[]{String.valueOf(gesture.getId())});

        App.getDbHelper().notifyChange();

    }

    /**
     * Reads the entity before shifting, so it keeps its old weight in memory. Every row at or
     * above newWeight, possibly this one too, moves up by one, and then update overwrites this row
     * with newWeight. For example, with A=1, B=2 and C=3, moving C to 1 shifts them to 2, 3 and 4,
     * and then C is set to 1.
     */
    synchronized public  void updateWeight(int id, int newWeight) {
        GestureEntity gesture = getOne(id);
        shiftWeights(newWeight,-1,1);
        gesture.setWeight(newWeight);
        update(gesture);
    }
    //to insert an item at a certain position we need to update the weight of other items
    synchronized public  GestureEntity shiftWeights(int minWeight, int maxWeight, int amount){
        String shift = "update "+ getTableName()
                +" set weight=(?+weight)";
        String whereClause="";
        String operands="";

        List<String> selectionArgs = new ArrayList<>();

        SQLiteDatabase db = App.getDbHelper().getReadableDatabase();

        // amount is added first because its placeholder comes before the WHERE placeholders, and
        // bound arguments must follow placeholder order.
        selectionArgs.add(""+amount);
        if(minWeight >= 0){
            operands="weight>=?";
            selectionArgs.add(""+minWeight);
            whereClause += " where "+operands;
        }

        if(maxWeight>=0){
            selectionArgs.add(""+maxWeight);

            if(!operands.isEmpty()){
                whereClause += " and weight<=?";
            }
            else {
                operands="weight<=?";
                whereClause += " where "+operands;
            }
        }

        shift += whereClause;
        db.execSQL(shift, selectionArgs.toArray(new String[]{}));

        return null;
    }


    /**
     * Returns the largest stored weight, or 0 when the query or the read throws.
     */
    synchronized private  int getMaxWeight() {
        int weight = 0;
        String query = "SELECT MAX(weight) as maxWeight FROM "+ getTableName();

        try {
            SQLiteDatabase db = App.getDbHelper().getWritableDatabase();
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        weight = cursor.getInt(0);
                    }
                } catch (Exception ex) {
                    LogHelper.logx(ex);
                } finally {
                    cursor.close();
                }
            }
        }catch (Exception ex){
            LogHelper.logx(ex);
        }

        return weight;
    }


    /**
     * Looks up each column by name, so reading does not depend on the column order of SELECT *;
     * enabled is converted back through LangHelper.intToBool.
     */
    private void readCursor(Cursor cursor, GestureEntity gesture){
        gesture.setId( cursor.getInt(cursor.getColumnIndex("id")));
        gesture.setTitle( cursor.getString(cursor.getColumnIndex("title")));
        gesture.setTiltSeq( cursor.getString(cursor.getColumnIndex("tiltSeq")));
        gesture.setActionId(cursor.getString(cursor.getColumnIndex("actionId")));
        gesture.setActionParams(cursor.getString(cursor.getColumnIndex("actionParams")));
        gesture.setEnabled( LangHelper.intToBool(cursor.getInt(cursor.getColumnIndex("enabled"))));
        gesture.setWeight(cursor.getInt(cursor.getColumnIndex("weight")));

    }

    /**
     * id is left out, so insert lets SQLite assign it and update never changes it.
     */
    private ContentValues getContentValues(GestureEntity gesture){
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", gesture.getTitle());
        contentValues.put("tiltSeq", gesture.getTiltSeq());
        contentValues.put("actionId", gesture.getActionId());
        contentValues.put("actionParams", gesture.getActionParams());
        contentValues.put("enabled", LangHelper.boolToInt(gesture.getEnabled()));
        contentValues.put("weight", gesture.getWeight());

        return contentValues;
    }


}
