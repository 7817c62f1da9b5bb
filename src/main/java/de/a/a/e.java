package de.a.a;

import android.database.Cursor;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.InternalQueryDaoAccess;
import de.greenrobot.dao.internal.TableStatements;

import java.util.List;

/**
 * Thin wrapper that forwards cursor loading to the wrapped AbstractDao.
 */
public final class e<T> {
    private final InternalQueryDaoAccess<T> a;

    public e(AbstractDao<T, ?> dao) {
        this.a = new InternalQueryDaoAccess<T>(dao);
    }

    public static <T2> TableStatements getStatements(AbstractDao<T2, ?> dao) {
        return InternalQueryDaoAccess.getStatements(dao);
    }

    /**
     * Delegates to the wrapped AbstractDao, which handles closing the cursor.
     */
    public final List<T> loadAllAndCloseCursor(Cursor cursor) {
        return this.a.loadAllAndCloseCursor(cursor);
    }

    public final T loadCurrent(Cursor cursor, int i, boolean z) {
        return this.a.loadCurrent(cursor, i, z);
    }
}
