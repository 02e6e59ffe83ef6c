package player.core.db;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

/**
 * The favourites database: its name, version and its one table. Started by
 * {@code FlowManager.init(context, new FavouritesDatabase())}.
 */
public final class FavouritesDatabase extends DatabaseDefinition {

    public FavouritesDatabase() {
        addModelAdapter(new FavouriteEntryAdapter(this));
    }

    @Override
    public String getDatabaseName() {
        return "Favourites.db";
    }

    @Override
    public int getDatabaseVersion() {
        return 1;
    }
}
