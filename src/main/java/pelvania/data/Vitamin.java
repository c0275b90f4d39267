/*
 * A MetaData vitamin record adding a danger level, a type and a list of additional names parsed
 * from JSON.
 */
package pelvania.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vitamin extends MetaData
{
	private int 	danger;
	public int		danger()
	{
		return danger;
	}
	
	private String vitaminType;
	public String	type()
	{
		return vitaminType;
	}
	
	// List of additional names the vitamin has
	private ArrayList<String> additionalNames;
	public ArrayList<String> additionalNames()
	{
		return additionalNames;
	}
	
	public Vitamin(JSONObject jsonObj) throws JSONException 
	{
		super(jsonObj);
		
		danger = jsonObj.getInt("Danger");
		vitaminType = jsonObj.getString("Type");
		
		// AlternateNames is required here, unlike the optional alternate names in MetaData; a
		// missing key throws, and an empty array gives an empty list.
		JSONArray array = jsonObj.getJSONArray("AlternateNames");
		
		additionalNames = new ArrayList<String>();
		
		for (int x = 0; x < array.length(); x++)
		{
			additionalNames.add(array.getString(x));
		}
	}

	
	@Override
	public String getClassName()
	{
		return "Vitamin";
	}
}
