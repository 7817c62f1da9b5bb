package de.a.a;

import android.database.SQLException;
import de.greenrobot.dao.DaoLog;

/**
 * SQLException subclass; a cause is attached through safeInitCause, not passed to super.
 */
public final class d extends SQLException {
    public d() {
    }

    public d(String str) {
        super(str);
    }

    public d(String str, Throwable cause) {
        super(str);
        safeInitCause(cause);
    }

    /**
     * initCause throws if a cause is already set, so failure is logged here instead of thrown.
     */
    protected final void safeInitCause(Throwable cause) {
        try {
            initCause(cause);
        } catch (Throwable e) {
            DaoLog.e("Could not set initial cause", e);
            DaoLog.e("Initial cause is:", cause);
        }
    }
}
