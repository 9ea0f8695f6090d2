// Stand-in for LitePal (org.litepal, not served): stores LitePalSupport objects in the app's SQLite database
// (android.database.sqlite): one table per class, named after it and created on first use, one column per
// declared non-static field (int/long/float/double/boolean/String and their boxes; up to LitePalSupport), the
// field "id" being the row id. Values always go in as parameters. The app calls initialize(Context) at start.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class LitePal {
    private static final List<Class<?>> TYPES = Arrays.asList(int.class, Integer.class, long.class, Long.class,
            float.class, Float.class, double.class, Double.class, boolean.class, Boolean.class, String.class);
    private static Context context;
    private static SQLiteDatabase db;
    /** The classes whose table is made (and has all their columns) in this database. */
    private static final Set<Class<?>> READY = new HashSet<>();

    private LitePal() {
    }

    /** Where the database lives: the app's data dir of this context. */
    public static synchronized void initialize(Context appContext) {
        if (db != null) db.close();
        db = null;
        READY.clear();
        context = appContext.getApplicationContext();
    }

    /** The rows of {@code type}'s table with these ids, or all of them when none is given. */
    public static synchronized <T> List<T> findAll(Class<T> type, long... ids) {
        List<Field> fields = fields(type);
        String sql = "SELECT * FROM " + table(type, fields);
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) args[i] = String.valueOf(ids[i]);
        if (ids.length > 0) sql += " WHERE id IN (" + String.join(",", Collections.nCopies(ids.length, "?")) + ")";
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql + " ORDER BY id", args)) {
            while (cursor.moveToNext()) {
                T row = type.getDeclaredConstructor().newInstance();
                for (Field field : fields) read(cursor, cursor.getColumnIndexOrThrow(field.getName()), field, row);
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("LitePal can't build " + type.getName(), e);
        }
        return rows;
    }

    public static synchronized boolean save(LitePalSupport model) {
        List<Field> fields = fields(model.getClass());
        String table = table(model.getClass(), fields);
        ContentValues values = new ContentValues();
        Field idField = null;
        try {
            for (Field field : fields) {
                if (field.getName().equals("id")) idField = field;
                else put(values, field.getName(), field.get(model));
            }
            long id = idField == null ? 0 : ((Number) idField.get(model)).longValue();
            if (id > 0 && db.update(table, values, "id = ?", new String[]{String.valueOf(id)}) > 0) return true;
            id = db.insertOrThrow(table, null, values);
            if (idField != null) idField.set(model, idField.getType() == int.class || idField.getType() == Integer.class ? (Object) (int) id : id);
            return true;
        } catch (IllegalAccessException | SQLException e) {
            return false;
        }
    }

    public static synchronized int delete(LitePalSupport model) {
        List<Field> fields = fields(model.getClass());
        for (Field field : fields) {
            if (!field.getName().equals("id")) continue;
            try {
                String table = table(model.getClass(), fields);
                return db.delete(table, "id = ?", new String[]{String.valueOf(field.get(model))});
            } catch (IllegalAccessException e) {
                return 0;
            }
        }
        return 0;
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Fields of any other type, such as Date, byte[], short, char or a related model,
                // are skipped and never stored, while LitePal maps these as well.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || !TYPES.contains(field.getType())) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /** The class's table, created (with any column it lacks added) in the app's database. */
    private static String table(Class<?> type, List<Field> fields) {
        if (context == null) throw new IllegalStateException("LitePal.initialize(Context) was not called");
        // The name is fixed and no litepal.xml is read, whereas LitePal takes the database name,
        // version and mapped classes from assets/litepal.xml and creates their tables when the
        // database is first opened.
        if (db == null) db = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        String table = type.getSimpleName().toLowerCase();
        if (READY.contains(type)) return table;
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
        List<String> columns = new ArrayList<>();
        try (Cursor info = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (info.moveToNext()) columns.add(info.getString(info.getColumnIndexOrThrow("name")).toLowerCase());
        }
        for (Field field : fields) {
            if (columns.contains(field.getName().toLowerCase())) continue;
            Class<?> t = field.getType();
            String sqlType = t == String.class ? "TEXT" : t == float.class || t == Float.class || t == double.class
                    || t == Double.class ? "REAL" : "INTEGER";
            db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + field.getName() + " " + sqlType);
        }
        READY.add(type);
        return table;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) values.putNull(column);
        else if (value instanceof Boolean) values.put(column, (Boolean) value ? 1 : 0);
        else if (value instanceof String) values.put(column, (String) value);
        else if (value instanceof Double || value instanceof Float) values.put(column, ((Number) value).doubleValue());
        else values.put(column, ((Number) value).longValue());
    }

    private static void read(Cursor cursor, int column, Field field, Object row) throws IllegalAccessException {
        if (cursor.isNull(column)) return;
        Class<?> t = field.getType();
        Object value;
        if (t == String.class) value = cursor.getString(column);
        else if (t == int.class || t == Integer.class) value = cursor.getInt(column);
        else if (t == long.class || t == Long.class) value = cursor.getLong(column);
        else if (t == float.class || t == Float.class) value = cursor.getFloat(column);
        else if (t == double.class || t == Double.class) value = cursor.getDouble(column);
        else value = cursor.getInt(column) != 0;
        field.set(row, value);
    }
}

