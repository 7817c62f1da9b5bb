package de.a.a;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the database and one DaoConfig entry per registered class, keyed by that class.
 */
public abstract class b_2 {
    protected final SQLiteDatabase a;
    protected final Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> b;

    public b_2(SQLiteDatabase database, int i) {
        this.a = database;
        this.b = new HashMap<>();
    }

    /**
     * Registering the same class again replaces its earlier entry.
     */
    protected void registerDaoClass(Class<? extends AbstractDao<?, ?>> cls) {
        this.b.put(cls, new DaoConfig(this.a, cls));
    }
}
