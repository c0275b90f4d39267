/*
 * Builds one search result from a JSON object: the constructor passes it to a private parser that
 * copies the fields and maps the ItemType string onto SearchObjectType.
 */
package pelvania.search;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchObject {

	public int objectId;
	public SearchObjectType searchObjectType;
	
	public String imageUrl;
	public String title;
	public String url;
	public String description;
	public Boolean isWeb;
	
	
	public SearchObject(JSONObject jsonObj) throws JSONException{
		updateWithJSONObject(jsonObj);
	}
	
	
	private void updateWithJSONObject(JSONObject jsonObj) throws JSONException{
		objectId = jsonObj.getInt("ID");
		imageUrl = jsonObj.getString("ImageUrl");
		title = jsonObj.getString("Title");
		// Only Url may be JSON null, giving a null url; any other missing or null string key makes
		// getString throw JSONException out of the constructor.
		url = jsonObj.isNull("Url") ? null : jsonObj.getString("Url");
		description = jsonObj.getString("ShortDescription");
		isWeb = jsonObj.getBoolean("IsWeb");
		if (jsonObj.isNull("ItemType")){
			searchObjectType = SearchObjectType.NoType;
		}
		else{
			// Unknown strings match no branch and leave searchObjectType null; "Test" becomes
			// Examination and "Term" becomes Definition.
			String itemType = jsonObj.getString("ItemType");
			if (itemType.equals("Disease")){
				searchObjectType = SearchObjectType.Disease;
			} else if (itemType.equals("Drug")){
				searchObjectType = SearchObjectType.Drug;
			} else if (itemType.equals("Test")){
				searchObjectType = SearchObjectType.Examination;
			} else if (itemType.equals("Treatment")){
				searchObjectType = SearchObjectType.Treatment;
			} else if (itemType.equals("Vaccine")){
				searchObjectType = SearchObjectType.Vaccine;
			} else if (itemType.equals("Vitamin")){
				searchObjectType = SearchObjectType.Vitamin;
			} else if (itemType.equals("Question")){
				searchObjectType = SearchObjectType.Question;
			} else if (itemType.equals("Term")){
				searchObjectType = SearchObjectType.Definition;
			}
		}
	}

}
