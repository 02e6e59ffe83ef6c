package player.core.db;

import com.google.gson.GsonBuilder;
import com.raizlabs.android.dbflow.structure.BaseModel;

import app.media.scan.FileItem;
import player.media.JsonHelper;

public class FavouriteEntry extends BaseModel {
		public int tableKey;

		public String path;

		public String properties;


		public FileItem getDetails() {
				if (JsonHelper.gson == null) {
						JsonHelper.gson = new GsonBuilder().create();
				}
				return JsonHelper.gson.fromJson(properties, FileItem.class);
		}
		public void setDetails(FileItem item) {
				if (JsonHelper.gson == null) {
						JsonHelper.gson = new GsonBuilder().create();
				}
				properties = JsonHelper.gson.toJson(item, FileItem.class);
		}
}
