/*
 * Holds one labelled phone number read from Key and Value; either key missing throws
 * JSONException.
 */
package pelvania.doctors;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumber {
	
	public String mKey;
	public String mNumber;
	
	public PhoneNumber(JSONObject jsonObject) throws JSONException {
		
		mKey = jsonObject.getString("Key");
		mNumber = jsonObject.getString("Value");
		
	}

}
