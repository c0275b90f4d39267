/*
 * Holds one answer option parsed from JSON: its ID, its text and the ID of its step.
 */
package pelvania.checker;

import org.json.JSONException;
import org.json.JSONObject;

public class Answer {
	public String stepId;
	public String text;
	public int objectId;
	
	public Answer(JSONObject jsonObject) throws JSONException
	{
		this.stepId = jsonObject.getString("StepID");
		this.text	= jsonObject.getString("Text");
		this.objectId = jsonObject.getInt("ID");
	}
	
}
