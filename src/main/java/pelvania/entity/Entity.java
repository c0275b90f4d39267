/*
 * Extends MetaData with a list of fields. After the superclass reads the shared metadata, each
 * element of the required Fields array becomes a Field in the same order. Each field's type is
 * taken from the TypeID of the first entry in its Bodies array.
 */
package pelvania.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvania.data.MetaData;

public class Entity extends MetaData {

	public String mGoogleAdName;
	public String mGoogleAdValue;
	public ArrayList<Field> mFields = new ArrayList<Field>();
	
	public Entity(JSONObject jsonObj) throws JSONException {
		super(jsonObj);
		
		JSONArray fieldsArray = jsonObj.getJSONArray("Fields");
		
		for(int x = 0; x < fieldsArray.length(); x++) {
			
			JSONObject fieldJson = fieldsArray.getJSONObject(x);
			JSONArray bodiesArray = fieldJson.getJSONArray("Bodies");
			
			if(bodiesArray.length() > 0) {
				
				JSONObject bodyJson = bodiesArray.getJSONObject(0);
				// fromInteger returns EMPTY for unknown ids.
				FieldType fieldType = FieldType.fromInteger(bodyJson.getInt("TypeID"));
				mFields.add(new Field(fieldType, fieldJson));
				
			} else {
				
				// With no bodies there is no TypeID to read, so the field is typed EMPTY.
				mFields.add(new Field(FieldType.EMPTY, fieldJson));
				
			}
			
		}
		
	}
	
}
