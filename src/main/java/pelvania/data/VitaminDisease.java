/*
 * A MetaData subtype with no fields or behavior beyond the base record.
 */
package pelvania.data;

import org.json.JSONException;
import org.json.JSONObject;

public class VitaminDisease extends MetaData
{
	public VitaminDisease(JSONObject jsonObj) throws JSONException 
	{
		super(jsonObj);
	}

}
