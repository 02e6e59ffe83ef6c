/*
 * Deletes favourite rows whose path or properties column is null, as one shared stateless
 * Runnable.
 */
package app.media.scan;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import player.core.db.FavouriteEntry;
import player.core.db.FavouriteEntryAdapter;

public final class ClearHistoryTask implements Runnable {
    public static final ClearHistoryTask INSTANCE = new ClearHistoryTask();

    @Override
    public final void run() {
        // Drops stored entries that have no path or no properties
        try {
            // async() hands the delete to DBFlow, so run() may return before the rows are gone.
            // Any exception thrown while building or queuing the delete is swallowed.
            SQLite.delete()
                    .from(FavouriteEntry.class)
                    .where(FavouriteEntryAdapter.PATH.eq((String) null))
                    .or(FavouriteEntryAdapter.PROPERTIES.eq((String) null))
                    .async()
                    .execute();
        } catch (Exception e) {
        }
    }
}
