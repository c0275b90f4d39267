/*
 * A MetaData record that also stores a body part ID from the required BodyPartID key.
 */
package pelvania.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Symptom extends MetaData
{
	private int bodyPartId;
	
	public int	bodyPartId()
	{
		return bodyPartId;
	}

	public Symptom(JSONObject jsonObj) throws JSONException 
	{
		super(jsonObj);
		bodyPartId = jsonObj.getInt("BodyPartID");
	}


}
