// Replacement for LitePal's DataSupport: saves a subclass's own String/int/long/boolean fields as a row of a SQLite table named after the class.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DataSupport {
    /** Row id once saved or loaded; 0 before. */
    private long baseObjId;

    /** Inserts the object, or updates its row if it was saved or loaded before. */
    public boolean save() {
        try {
            SQLiteDatabase db = table(getClass());
            ContentValues values = new ContentValues();
            for (Field f : columns(getClass())) {
                Object v = f.get(this);
                if (v == null) {
                    values.putNull(q(f.getName()));
                } else if (v instanceof Integer) {
                    values.put(q(f.getName()), (Integer) v);
                } else if (v instanceof Long) {
                    values.put(q(f.getName()), (Long) v);
                } else if (v instanceof Boolean) {
                    values.put(q(f.getName()), (Boolean) v);
                } else {
                    values.put(q(f.getName()), (String) v);
                }
            }
            String name = q(getClass().getSimpleName());
            if (baseObjId > 0 && db.update(name, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0) {
                return true;
            }
            long id = db.insert(name, null, values);
            if (id == -1) {
                return false;
            }
            baseObjId = id;
            return true;
        } catch (IllegalAccessException e) {
            return false;
        }
    }

    /** The first saved row of the class, or null if there is none. */
    public static <T extends DataSupport> T findFirst(Class<T> type) {
        Cursor c = table(type).query(q(type.getSimpleName()), null, null, null, null, null, "id", "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T row = constructor.newInstance();
            for (Field f : columns(type)) {
                int i = c.getColumnIndex(f.getName());
                if (i < 0 || c.isNull(i)) {
                    continue;
                }
                if (f.getType() == int.class) {
                    f.setInt(row, c.getInt(i));
                } else if (f.getType() == long.class) {
                    f.setLong(row, c.getLong(i));
                } else if (f.getType() == boolean.class) {
                    f.setBoolean(row, c.getInt(i) != 0);
                } else {
                    f.set(row, c.getString(i));
                }
            }
            ((DataSupport) row).baseObjId = c.getLong(c.getColumnIndexOrThrow("id"));
            return row;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load " + type.getName(), e);
        } finally {
            c.close();
        }
    }

    /** Declared non-static String/int/long/boolean fields of the class itself. */
    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field f : type.getDeclaredFields()) {
            Class<?> t = f.getType();
            if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()
                    && (t == String.class || t == int.class || t == long.class || t == boolean.class)) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    /** The database, with the class's table made if missing (table and column names are the class's and fields' names). */
    private static SQLiteDatabase table(Class<?> type) {
        SQLiteDatabase db = LitePal.getDatabase();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + q(type.getSimpleName())
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : columns(type)) {
            sql.append(", ").append(q(f.getName())).append(f.getType() == String.class ? " TEXT" : " INTEGER");
        }
        db.execSQL(sql.append(')').toString());
        return db;
    }

    /** A quoted SQL identifier, so that names such as Order still work. */
    private static String q(String name) {
        return '"' + name + '"';
    }
}
