/*
 * A MetaData record holding a vaccine list that starts empty and is filled by callers.
 */
package pelvania.data;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VaccineCountry extends MetaData
{
	public ArrayList<Vaccine> vaccines;

	public VaccineCountry(JSONObject jsonObj) throws JSONException 
	{
		super(jsonObj);
		vaccines = new ArrayList<Vaccine>();		
	}
	
	
	
}
