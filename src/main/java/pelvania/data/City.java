/*
 * A MetaData record that also stores a country ID from the required CountryID key.
 */
package pelvania.data;

import org.json.JSONException;
import org.json.JSONObject;

public class City extends MetaData
{
	private int countryId;
	public int countryId()
	{
		return countryId;
	}
	
	public City( JSONObject jsonObj ) throws JSONException
	{
		super(jsonObj);
		countryId = jsonObj.getInt("CountryID");
	}
}
