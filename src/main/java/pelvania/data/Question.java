/*
 * A MetaData subtype whose getClassName reports the label "Question".
 */
package pelvania.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Question extends MetaData
{
	@Override
	public String getClassName()
	{
		return "Question";
	}
	
	public Question(JSONObject jsonObj) throws JSONException {
		super(jsonObj);
	}
}
