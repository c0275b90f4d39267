/*
 * Models a doctor parsed in two stages from JSON. The constructor reads the summary fields: ID,
 * place, title, specialty and coordinates. updateDoctor, given a second object, adds full name,
 * phones, clinics, subscription plan, insurance companies and the AboutDoctor texts. The two
 * string helpers format summary fields for display.
 */
package pelvania.doctors;

import android.graphics.Bitmap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Doctor {

	public String mAffiliation;
	public String mAward;
	public String mBiography;
	public String mBoardCertification;
	public ArrayList<Clinic> mClinics;
	public String mEducation;
	public String mFullName;
	/**
	 * Neither parser sets this, so it stays null until assigned elsewhere.
	 */
	public Bitmap mImage;
	public ArrayList<String> mInsuranceCompanies;
	public String mLanguages;
	public String mMainPhone;
	public String mMobilePhone;
	public DoctorSubscriptionPlanEnum mSubscriptionPlan;

	public int objectId;
	public String mCity;
	public int mCityID;
	public String mCountry;
	public int mCountryID;
	public String mImageUrl;
	public String mJobTitle;
	public String mName;
	/**
	 * These are boxed Doubles, so unlike Clinic's coordinates they stay null when the JSON has no
	 * latitude or longitude.
	 */
	public Double mLatitude;
	public Double mLongitude;
	public String mSpecialty;
	public int mSpecialtyID;
	public String mSubSpecialty;
	public int mSubSpecialtyID;

	public Doctor(JSONObject jsonObject) throws JSONException {

		objectId = jsonObject.getInt("ID");

		if(!jsonObject.isNull("City"))
			mCity = jsonObject.getString("City");

		if(!jsonObject.isNull("CityID"))
			mCityID = jsonObject.getInt("CityID");

		if(!jsonObject.isNull("Country"))
			mCountry = jsonObject.getString("Country");

		if(!jsonObject.isNull("CountryID"))
			mCountryID = jsonObject.getInt("CountryID");

		if(!jsonObject.isNull("ImageUrl"))
			mImageUrl = jsonObject.getString("ImageUrl");

		if(!jsonObject.isNull("JobTitle"))
			mJobTitle = jsonObject.getString("JobTitle");

		if(!jsonObject.isNull("Name"))
			mName = jsonObject.getString("Name");

		if(!jsonObject.isNull("Latitude"))
			mLatitude = jsonObject.getDouble("Latitude");

		if(!jsonObject.isNull("Longitude"))
			mLongitude = jsonObject.getDouble("Longitude");

		if(!jsonObject.isNull("Specialty"))
			mSpecialty = jsonObject.getString("Specialty");

		if(!jsonObject.isNull("SpecialtyID"))
			mSpecialtyID = jsonObject.getInt("SpecialtyID");

		if(!jsonObject.isNull("SubSpecialty"))
			mSubSpecialty = jsonObject.getString("SubSpecialty");

		if(!jsonObject.isNull("SubSpecialtyID"))
			mSubSpecialtyID = jsonObject.getInt("SubSpecialtyID");

	}

	/**
	 * Top-level optional keys that are absent keep whatever value the field already had, while the
	 * clinic and insurance lists are rebuilt on every call; Clinics and SubscriptionPlanID are
	 * required and throw JSONException when missing.
	 */
	public void updateDoctor(JSONObject jsonObject) throws JSONException {


		if(!jsonObject.isNull("FullName"))
			mFullName = jsonObject.getString("FullName");

		if(!jsonObject.isNull("MainPhone"))
			mMainPhone = jsonObject.getString("MainPhone");

		if(!jsonObject.isNull("MobileNumber"))
			mMobilePhone = jsonObject.getString("MobileNumber");

		mClinics = new ArrayList<Clinic>();
		JSONArray clinicsJsonArray = jsonObject.getJSONArray("Clinics");

		for(int x = 0; x < clinicsJsonArray.length(); x++) {
			JSONObject clinicJson = clinicsJsonArray.getJSONObject(x);
			mClinics.add(new Clinic(clinicJson));
		}

		int subscriptionPlanId = jsonObject.getInt("SubscriptionPlanID");
		// Maps the id to the enum in declaration order, e.g. 2 gives Gold; an id outside 0 to 3
		// leaves mSubscriptionPlan as it was, which is null on the first call.
		switch (subscriptionPlanId) {
		case 0:
			mSubscriptionPlan = DoctorSubscriptionPlanEnum.Basic;
			break;
		case 1:
			mSubscriptionPlan = DoctorSubscriptionPlanEnum.Silver;
			break;
		case 2:
			mSubscriptionPlan = DoctorSubscriptionPlanEnum.Gold;
			break;
		case 3:
			mSubscriptionPlan = DoctorSubscriptionPlanEnum.Platinum;
			break;
		}

		mInsuranceCompanies = new ArrayList<String>();
		// The list is reset even when the key is absent, so it is then empty rather than null.
		if(jsonObject.has("InsuranceCompanies") && !jsonObject.isNull("InsuranceCompanies")) {

			JSONArray insuranceArray = jsonObject.getJSONArray("InsuranceCompanies");

			for(int x = 0; x < insuranceArray.length(); x++) {

				String insuranceString = insuranceArray.getString(x);
				mInsuranceCompanies.add(insuranceString);

			}
		}

		if(!jsonObject.isNull("AboutDoctor")) {

			JSONObject aboutDoctorJson = jsonObject.getJSONObject("AboutDoctor");	

			// Inside AboutDoctor each text is overwritten, with null when its key is absent or
			// null; if AboutDoctor itself is absent these fields keep their earlier values.
			mAward = aboutDoctorJson.isNull("Awards") ? null : aboutDoctorJson.getString("Awards");
			mAffiliation = aboutDoctorJson.isNull("Affiliation") ? null : aboutDoctorJson.getString("Affiliation");
			mBiography = aboutDoctorJson.isNull("Biography") ? null : aboutDoctorJson.getString("Biography");
			mBoardCertification = aboutDoctorJson.isNull("BoardCertification") ? null : aboutDoctorJson.getString("BoardCertification");
			mEducation = aboutDoctorJson.isNull("Education") ? null : aboutDoctorJson.getString("Education");
			mLanguages = aboutDoctorJson.isNull("Languages") ? null : aboutDoctorJson.getString("Languages");

			// An empty languages string is stored as null, so empty and missing languages look the
			// same.
			if(mLanguages != null && mLanguages.equals(""))
				mLanguages = null;

		}

	}

	public String getDoctorFullName() {
		// Joins title and name with one space; a null part is rendered as the text null by string
		// concatenation.
		return mJobTitle + " " + mName;
	}

	public String getDoctorFullLocation() {

		String text = "";

		// Country comes first, and a comma without a space separates the parts, e.g. country X and
		// city Y give X,Y; with both null the result is empty.
		if(mCountry == null && mCity == null)
			text = "";
		else if (mCountry == null && mCity != null)
			text = mCity;
		else if (mCountry != null && mCity == null)
			text = mCountry;
		else
			text = mCountry + "," + mCity;

		return text;
	}

}
