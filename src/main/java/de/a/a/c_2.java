package de.a.a;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;

import java.util.HashMap;
import java.util.Map;

public class c_2 {
    private final Map<Class<?>, AbstractDao<?, ?>> a = new HashMap<>();

    public c_2(SQLiteDatabase database) {
    }

    /**
     * Maps an entity class to its AbstractDao; registering a class again replaces the earlier one.
     */
    protected <T> void registerDao(Class<T> cls, AbstractDao<T, ?> dao) {
        this.a.put(cls, dao);
    }
}
