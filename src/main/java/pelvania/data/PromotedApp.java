/*
 * Parses one promoted app entry from JSON: name, Android URL, icon URL, ID, position and published
 * flag; every key is required, and a missing one throws JSONException.
 */
package pelvania.data;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotedApp
{
	public String 	name;
	public String 	url;
	public String 	imageUrl;
	public int 	objectId;	
	public int 	position;
    public Boolean isPublished;
	
	public PromotedApp(JSONObject jsonObj) throws JSONException 
	{
		name		= jsonObj.getString("Name");
		url			= jsonObj.getString("AndroidUrl");
		imageUrl	= jsonObj.getString("IconUrl");
		objectId 	= jsonObj.getInt("ID");
		position 	= jsonObj.getInt("Position");
		isPublished = jsonObj.getBoolean("IsPublished");
	}
	

}
