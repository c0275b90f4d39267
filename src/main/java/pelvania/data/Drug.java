/*
 * A MetaData drug record that also parses an optional list of CommercialName entries.
 */
package pelvania.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Drug extends MetaData
{
	@Override
	public String getClassName()
	{
		return "Drug";
	}
	
	private ArrayList<CommercialName>	commercialNames;
	public ArrayList<CommercialName> commercialNames()
	{
		return commercialNames;
	}

	public Drug( JSONObject jsonObj ) throws JSONException
	{
		super(jsonObj);
		
		commercialNames = new ArrayList<CommercialName>();

		
		// Without a CommercialNames key the list stays empty rather than null; with one, entries
		// are parsed in order and any malformed entry throws JSONException.
		if (!jsonObj.has("CommercialNames"))
		{
			return;
		}
		
		JSONArray commercialsArray = jsonObj.getJSONArray("CommercialNames");

		for (int x = 0; x < commercialsArray.length(); ++x) {
			JSONObject commercialObject = commercialsArray.getJSONObject(x);

			CommercialName commercialName = new CommercialName(commercialObject);

			commercialNames.add(commercialName);
		}
	}
	
}
