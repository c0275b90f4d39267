/*
 * Parses one symptom checker step from JSON into a page ID, its text and an ordered list of Answer
 * options.
 */
package pelvania.checker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SymptomStep {
	public int						pageId;
	public String					text;
	public ArrayList<Answer>		answers;
	public String mGoogleAdName;
	public String mGoogleAdValue;
	public SymptomStep(JSONObject rootObject) throws JSONException
	{
		pageId	= rootObject.getInt("PageID");
		JSONArray stepTextArray	= rootObject.getJSONArray("Text");
		// Only the first Text entry's Content is used; an empty array leaves text null.
		if(stepTextArray.length() > 0)
		{
			JSONObject stepTextObj = stepTextArray.getJSONObject(0);
			
				text	= stepTextObj.getString("Content");
			
		}
		
		answers = new ArrayList<Answer>();
		
		JSONArray answers_array = rootObject.getJSONArray("Answers");
		
		// Answers are parsed in order, and one malformed entry throws and aborts the whole step.
		for( int x = 0; x < answers_array.length(); x++ )
		{
			JSONObject jsonObject = answers_array.getJSONObject(x);
			
			Answer anAnswer = new Answer(jsonObject);
			
			answers.add(anAnswer);
		}
	}
}
