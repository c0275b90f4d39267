/*
 * Builds a clinic from one JSON object: the ID is required, the other scalar fields are copied
 * only when present and non-null, and the required OpenHours and PhoneNumbers arrays are turned
 * element by element into OpenHours and PhoneNumber objects. Any JSONException from a required
 * key, here or in those constructors, aborts the whole clinic and, with it, Doctor.updateDoctor.
 */
package pelvania.doctors;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Clinic {

	public String mAddress;
	public String mCity;
	public int mCityId;
	public String mCountry;
	public int mCountryId;
	public double mLatitude;
	public double mLongitude;
	public String mName;
	public ArrayList<OpenHours> mOpenHours;
	public ArrayList<PhoneNumber> mPhoneNumbers;
	public int objectId;

	public Clinic(JSONObject jsonObject) throws JSONException {

		objectId = jsonObject.getInt("ID");

		// isNull is true for a missing key as well as for a JSON null, so absent values leave
		// strings null, ints 0 and coordinates 0.0.
		if(!jsonObject.isNull("Address"))
			mAddress = jsonObject.getString("Address");

		if(!jsonObject.isNull("Name"))
			mName = jsonObject.getString("Name");

		if(!jsonObject.isNull("City"))
			mCity = jsonObject.getString("City");

		if(!jsonObject.isNull("CityID"))
			mCityId = jsonObject.getInt("CityID");

		if(!jsonObject.isNull("Country"))
			mCountry = jsonObject.getString("Country");

		if(!jsonObject.isNull("CountryID"))
			mCountryId = jsonObject.getInt("CountryID");

		if(!jsonObject.isNull("Latitude"))
			mLatitude = jsonObject.getDouble("Latitude");

		if(!jsonObject.isNull("Longitude"))
			mLongitude = jsonObject.getDouble("Longitude");

		mOpenHours = new ArrayList<OpenHours>();
		JSONArray openHoursJsonArray = jsonObject.getJSONArray("OpenHours");

		for(int x = 0; x < openHoursJsonArray.length(); x++) {

			JSONObject openHoursJsonObject = openHoursJsonArray.getJSONObject(x);
			mOpenHours.add(new OpenHours(openHoursJsonObject));

		}

		mPhoneNumbers = new ArrayList<PhoneNumber>();
		JSONArray phoneNumbersJsonArray = jsonObject.getJSONArray("PhoneNumbers");

		for(int x = 0; x < phoneNumbersJsonArray.length(); x++) {

			JSONObject phoneNumberJsonObject = phoneNumbersJsonArray.getJSONObject(x);
			mPhoneNumbers.add(new PhoneNumber(phoneNumberJsonObject));

		}

	}
	
}
