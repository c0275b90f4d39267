/*
 * Holds one opening-hours entry; a missing Day, From or To throws JSONException, which aborts the
 * enclosing Clinic.
 */
package pelvania.doctors;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenHours {

	public String mDay;
	public String mFrom;
	public String mTo;

	public OpenHours(JSONObject jsonObject) throws JSONException {

		mDay = jsonObject.getString("Day");
		mFrom = jsonObject.getString("From");
		mTo = jsonObject.getString("To");
	
		
	}
	
}
