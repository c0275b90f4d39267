/*
 * A MetaData vaccine record adding a danger level and a type string, both from required keys, so a
 * missing Danger or Type throws JSONException.
 */
package pelvania.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Vaccine extends MetaData
{
	private int 	danger;
	public int		danger()
	{
		return danger;
	}
	
	private String vaccineType;
	public String	type()
	{
		return vaccineType;
	}
	
	
	public Vaccine(JSONObject jsonObj) throws JSONException 
	{
		super(jsonObj);
		
		danger = jsonObj.getInt("Danger");
		vaccineType = jsonObj.getString("Type");
	}

	@Override
	public String getClassName()
	{
		return "Vaccine";
	}	
}
