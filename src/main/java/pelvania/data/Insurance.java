package pelvania.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An insurance company, linked to its parent through the CountryID field.
 */
public class Insurance  extends MetaData {
	
	private int parentId;
	
	public Insurance( JSONObject jsonObj ) throws JSONException
	{
		super(jsonObj);
		// CountryID is required, and a missing one throws JSONException.
		parentId = jsonObj.getInt("CountryID");
	}
	
	public int parentId()
	{
		return parentId;
	}

}
