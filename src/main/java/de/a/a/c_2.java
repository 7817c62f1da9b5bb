package de.a.a;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class c_2 {
    private final Map<Class<?>, a_2<?, ?>> a = new HashMap<>();

    public c_2(SQLiteDatabase database) {
    }

    /**
     * Maps an entity class to its a_2; registering a class again replaces the earlier one.
     */
    protected <T> void registerDao(Class<T> cls, a_2<T, ?> dao) {
        this.a.put(cls, dao);
    }
}
