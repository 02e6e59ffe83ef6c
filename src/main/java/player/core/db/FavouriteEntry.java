/*
 * DBFlow model for a favourite row: a key, a path, and a FileItem stored as JSON text. The JSON is
 * read and written through a shared Gson that is created on first use.
 */
package player.core.db;

import com.google.gson.GsonBuilder;
import com.raizlabs.android.dbflow.structure.BaseModel;

import app.media.scan.FileItem;
import app.media.scan.FileUtils;

public class FavouriteEntry extends BaseModel {
		public int tableKey;

		public String path;

		public String properties;


		/**
		 * Returns null when properties is null, because Gson's fromJson yields null for null
		 * input.
		 */
		public FileItem getDetails() {
				if (FileUtils.gson == null) {
						FileUtils.gson = new GsonBuilder().create();
				}
				return FileUtils.gson.fromJson(properties, FileItem.class);
		}
		public void setDetails(FileItem item) {
				if (FileUtils.gson == null) {
						FileUtils.gson = new GsonBuilder().create();
				}
				properties = FileUtils.gson.toJson(item, FileItem.class);
		}
}
