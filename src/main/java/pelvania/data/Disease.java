/*
 * A MetaData record holding lists of related drugs, questions and vitamins, each created empty
 * after the base fields are parsed and filled by callers.
 */
package pelvania.data;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Disease extends MetaData
{
	public Disease( JSONObject jsonObj ) throws JSONException
	{
		super(jsonObj);
		drugs 		= new 	ArrayList<Drug>();
		questions 	= new 	ArrayList<Question>();
		vitamins 	= new 	ArrayList<Vitamin>();
	}
	
	@Override
	public String getClassName()
	{
		return "Disease";
	}
	
	public ArrayList<Drug> 		drugs;
	public ArrayList<Question> 	questions;
	public ArrayList<Vitamin>	vitamins;
	
}
