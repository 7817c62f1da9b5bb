package de.a.a;

import android.database.sqlite.SQLiteDatabase;

import de.a.a.b.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the database and one a entry per registered class, keyed by that class.
 */
public abstract class b_2 {
    protected final SQLiteDatabase a;
    protected final Map<Class<? extends a_2<?, ?>>, a> b;

    public b_2(SQLiteDatabase database, int i) {
        this.a = database;
        this.b = new HashMap<>();
    }

    /**
     * Registering the same class again replaces its earlier entry.
     */
    protected void registerDaoClass(Class<? extends a_2<?, ?>> cls) {
        this.b.put(cls, new a(this.a, cls));
    }
}
