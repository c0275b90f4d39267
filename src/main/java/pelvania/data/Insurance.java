package pelvania.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An insurance company, linked to its country through the CountryID field.
 */
public class Insurance  extends MetaData {
	
	private int countryId;
	
	public Insurance( JSONObject jsonObj ) throws JSONException
	{
		super(jsonObj);
		// CountryID is required, and a missing one throws JSONException.
		countryId = jsonObj.getInt("CountryID");
	}
	
	public int countryId()
	{
		return countryId;
	}

}
