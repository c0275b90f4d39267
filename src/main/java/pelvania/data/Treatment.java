/*
 * A MetaData subtype whose getClassName reports the label "Treatment".
 */
package pelvania.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Treatment extends MetaData
{
	@Override
	public String getClassName()
	{
		return "Treatment";
	}
	
	public Treatment( JSONObject jsonObj ) throws JSONException
	{
		super(jsonObj);
	}
}
