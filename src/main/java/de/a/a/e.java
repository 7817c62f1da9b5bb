package de.a.a;

import android.database.Cursor;

import java.util.List;

/**
 * Thin wrapper that forwards cursor loading to the wrapped a_2.
 */
public final class e<T> {
    private final a_2<T, ?> a;

    public e(a_2<T, ?> dao) {
        this.a = dao;
    }

    public static <T2> de.a.a.b.e getStatements(a_2<T2, ?> dao) {
        return dao.a();
    }

    /**
     * Delegates to the wrapped a_2, which handles closing the cursor.
     */
    public final List<T> loadAllAndCloseCursor(Cursor cursor) {
        return this.a.loadAllAndCloseCursor(cursor);
    }

    public final T loadCurrent(Cursor cursor, int i, boolean z) {
        return this.a.loadCurrent(cursor, i, z);
    }
}
