/*
 * A MetaData record with a list of related drugs, created empty and filled by callers.
 */
package pelvania.data;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SideEffect extends MetaData
{
	public SideEffect( JSONObject jsonObj ) throws JSONException
	{
		super(jsonObj);
		drugs 		= new 	ArrayList<Drug>();
	}
	
	public ArrayList<Drug> drugs;
}
