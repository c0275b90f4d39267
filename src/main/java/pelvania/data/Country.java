/*
 * A MetaData country record that holds lists of cities and insurance companies, both created empty
 * and filled by callers, with addCity appending to the city list. After the base fields are
 * parsed, the constructor replaces the English name for a fixed set of country IDs.
 */
package pelvania.data;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Country extends MetaData
{
	public ArrayList<City> 			cities;
	/**
	 * Public and created empty; callers fill it directly, as there is no add method for it.
	 */
	public ArrayList<Insurance>     mInsuranceCompanies;
	
	public ArrayList<City> cities()
	{
		return cities;
	}
	
	public Country( JSONObject jsonObj ) throws JSONException
	{
		super(jsonObj);
		cities = new ArrayList<City>();
		mInsuranceCompanies = new ArrayList<Insurance>();
		


		// These IDs override any EnglishName from the JSON, for example ID 13 becomes Egypt, while
		// other IDs keep the parsed value, which may be null. Keywords were already built in the
		// base constructor, so the replaced name is not added to keyWords.
		if (this.objectId() == 59)
		{
			this.setEnglishName("Saudi Arabia");
		}		
		else if (this.objectId() == 13)
		{
			this.setEnglishName("Egypt");
		}
		else if (this.objectId() == 52)
		{
			this.setEnglishName("Iraq");
		}
		else if (this.objectId() == 54)
		{
			this.setEnglishName("Jordan");
		}
		else if (this.objectId() == 60)
		{
			this.setEnglishName("United Arab Emirates");
		}
		else if (this.objectId() == 55)
		{
			this.setEnglishName("Kuwait");
		}
		else if (this.objectId() == 202)
		{
			this.setEnglishName("Israel");
		}
		else if (this.objectId() == 41)
		{
			this.setEnglishName("Sudan");
		}
		else if (this.objectId() == 1)
		{
			this.setEnglishName("Algeria");
		}
		else if (this.objectId() == 30)
		{
			this.setEnglishName("Morocco");
		}
		else if (this.objectId() == 44)
		{
			this.setEnglishName("Tunisia");
		}
		else if (this.objectId() == 49)
		{
			this.setEnglishName("Bahrain");
		}
		else if (this.objectId() == 56)
		{
			this.setEnglishName("Lebanon");
		}
		else if (this.objectId() == 57)
		{
			this.setEnglishName("Oman");
		}
		else if (this.objectId() == 58)
		{
			this.setEnglishName("Qatar");
		}
		else if (this.objectId() == 39)
		{
			this.setEnglishName("Somalia");
		}
		else if (this.objectId() == 61)
		{
			this.setEnglishName("Yemen");
		}
		else if (this.objectId() == 62)
		{
			this.setEnglishName("Syria");
		}
		else if (this.objectId() == 24)
		{
			this.setEnglishName("Libya");
		}
		else if (this.objectId() == 50)
		{
			this.setEnglishName("Djibouti");
		}	
	}
	
	public void addCity(City city)
	{
		cities.add(city);
	}
}
