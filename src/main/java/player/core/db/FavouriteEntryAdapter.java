/*
 * Maps FavouriteEntry to the TableFavourite SQLite table for DBFlow. It supplies the SQL text,
 * binds model fields to statement parameters and ContentValues, reads rows back from cursors, and
 * resolves column names to Property objects. table_key is an autoincrementing primary key, so
 * inserts bind only path and properties, and the generated id is written back through
 * updateAutoIncrement. Update, delete and existence checks all key on table_key. path is unique
 * with ON CONFLICT FAIL, so inserting a duplicate path fails rather than replacing the row.
 */
package player.core.db;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class FavouriteEntryAdapter extends ModelAdapter<FavouriteEntry> {

		/**
		 * These column handles build the queries, so their names must match the column names in
		 * the creation SQL.
		 */
		public static final Property<Integer> TABLE_KEY = new Property<Integer>(FavouriteEntry.class, "table_key");

		public static final Property<String> PATH = new Property<String>(FavouriteEntry.class, "path");

		public static final Property<String> PROPERTIES = new Property<String>(FavouriteEntry.class, "properties");

		/**
		 * The order here matches the three-column order used by the compiled insert and
		 * bindToStatement.
		 */
		public static final IProperty[] ALL_COLUMNS = {TABLE_KEY, PATH, PROPERTIES};

		/**
		 * Creates an adapter
		 * @param databaseDefinition The dabase definition
		 */
		public FavouriteEntryAdapter(DatabaseDefinition databaseDefinition) {
				super(databaseDefinition);
		}

		@Override
		public boolean exists(FavouriteEntry model, DatabaseWrapper wrapper) {
				// A tableKey of zero or less returns false without any query. Otherwise it checks
				// for a row matching the key.
				return model.tableKey > 0 && SQLite.selectCountOf()
								.from(FavouriteEntry.class)
								.where(getPrimaryConditionClause(model))
								.hasData(wrapper);
		}

		@Override
		public Number getAutoIncrementingId(FavouriteEntry model) {
				return model.tableKey;
		}

		@Override
		public final String getAutoIncrementingColumnName() {
				return "table_key";
		}

		@Override
		public final Class<FavouriteEntry> getModelClass() {
				return FavouriteEntry.class;
		}

		@Override
		public final String getTableName() {
				// Backtick-quoted name, matching the quoting used in every statement below.
				return "`TableFavourite`";
		}

		@Override
		public final IProperty[] getAllColumnProperties() {
				return ALL_COLUMNS;
		}

		@Override
		public OperatorGroup getPrimaryConditionClause(FavouriteEntry model) {
				OperatorGroup clause = OperatorGroup.clause();
				clause.and(TABLE_KEY.eq(model.tableKey));
				return clause;
		}

		@Override
		public final String getCreationQuery() {
				// AUTOINCREMENT stops SQLite from reusing the keys of deleted rows. properties has
				// no constraint and may be NULL.
				return "CREATE TABLE IF NOT EXISTS `TableFavourite`(`table_key` INTEGER PRIMARY KEY AUTOINCREMENT, `path` TEXT UNIQUE ON CONFLICT FAIL, `properties` TEXT)";
		}

		@Override
		public final String getInsertStatementQuery() {
				// table_key is left out so SQLite assigns it. The two parameters are filled by
				// bindToInsertStatement.
				return "INSERT INTO `TableFavourite`(`path`,`properties`) VALUES (?,?)";
		}

		@Override
		public final String getUpdateStatementQuery() {
				// The key appears both as a SET value and in the WHERE clause, so
				// bindToUpdateStatement binds it twice.
				return "UPDATE `TableFavourite` SET `table_key`=?,`path`=?,`properties`=? WHERE `table_key`=?";
		}

		@Override
		public final String getCompiledStatementQuery() {
				// Unlike the plain insert, this statement writes an explicit key, which
				// bindToStatement binds in position 1.
				return "INSERT INTO `TableFavourite`(`table_key`,`path`,`properties`) VALUES (?,?,?)";
		}

		@Override
		public final String getDeleteStatementQuery() {
				return "DELETE FROM `TableFavourite` WHERE `table_key`=?";
		}

		@Override
		public void loadFromCursor(FlowCursor cursor, FavouriteEntry model) {
				// Columns that are missing or NULL in the cursor fall back to the cursor's default
				// values instead of failing.
				model.tableKey = cursor.getIntOrDefault("table_key");
				model.path = cursor.getStringOrDefault("path");
				model.properties = cursor.getStringOrDefault("properties");
		}

		@Override
		public void bindToInsertStatement(DatabaseStatement statement, FavouriteEntry model, int start) {
				// The start offset lets callers put these two parameters after others. With start
				// 0, path binds to 1 and properties to 2.
				statement.bindStringOrNull(1 + start, model.path);
				statement.bindStringOrNull(2 + start, model.properties);
		}

		@Override
		public void bindToUpdateStatement(DatabaseStatement statement, FavouriteEntry model) {
				// Binding follows the four placeholders: key, path, properties, then the WHERE
				// key. For key 7, slots 1 and 4 both get 7.
				statement.bindLong(1, model.tableKey);
				statement.bindStringOrNull(2, model.path);
				statement.bindStringOrNull(3, model.properties);
				statement.bindLong(4, model.tableKey);
		}

		@Override
		public void bindToContentValues(ContentValues values, FavouriteEntry model) {
				// The quoted key goes in first, then bindToInsertValues adds path and properties,
				// giving all three columns.
				values.put("`table_key`", model.tableKey);

				bindToInsertValues(values, model);
		}

		@Override
		public final void bindToInsertValues(ContentValues values, FavouriteEntry model) {
				// Null fields are written as explicit SQL NULL rather than left out of the values.
				if (model.path != null) {
						values.put("`path`", model.path);
				} else {
						values.putNull("`path`");
				}

				if (model.properties != null) {
						values.put("`properties`", model.properties);
				} else {
						values.putNull("`properties`");
				}
		}

		@Override
		public void updateAutoIncrement(FavouriteEntry model, Number id) {
				// Narrows the generated id to int so it fits the model's key field.
				model.tableKey = id.intValue();
		}

		@Override
		public void bindToStatement(DatabaseStatement statement, FavouriteEntry model) {
				statement.bindLong(1, model.tableKey);
				statement.bindStringOrNull(2, model.path);
				statement.bindStringOrNull(3, model.properties);
		}

		@Override
		public void bindToDeleteStatement(DatabaseStatement statement, FavouriteEntry model) {
				statement.bindLong(1, model.tableKey);
		}

		@Override
		public final Property getProperty(String columnName) {
				// quoteIfNeeded adds backticks when they are absent, so both path and `path`
				// resolve to PATH. Any other name throws IllegalArgumentException.
				String name = QueryBuilder.quoteIfNeeded(columnName);
				switch (name) {
						case "`table_key`": {
								return TABLE_KEY;
						}
						case "`path`": {
								return PATH;
						}
						case "`properties`": {
								return PROPERTIES;
						}
						default: {
								throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
						}
				}
		}

		@Override
		public FavouriteEntry newInstance(){
				// Returns an empty entry whose fields keep their defaults until they are loaded or
				// set.
				return new FavouriteEntry();
		}
}
