/*
 * A MetaData subtype whose getClassName reports the label "Test".
 */
package pelvania.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Examination extends MetaData
{

	@Override
	public String getClassName()
	{
		return "Test";
	}
	
	public Examination(JSONObject jsonObj) throws JSONException 
	{
		super(jsonObj);
	}



}
