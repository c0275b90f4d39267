/*
 * A MetaData subtype whose getClassName reports the label "Term".
 */
package pelvania.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Definition extends MetaData
{
	@Override
	public String getClassName()
	{
		return "Term";
	}	
	
	public Definition(JSONObject jsonObj) throws JSONException 
	{
		super(jsonObj);
	}
	
}
