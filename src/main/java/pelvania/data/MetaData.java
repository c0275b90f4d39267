/*
 * Base record for the app's content types: it parses ID, name, popularity, English and alternate
 * names and search keywords from a JSON object. Subclasses call the JSON constructor and then set
 * their own fields, and getClassName returns a type label that subclasses override.
 */
package pelvania.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base data class holding an object's ID, name, alternate names,
 * image URL and search keywords.
 */
public class MetaData
{
	private int					objectId;
	private Boolean				isPopular;
	private String				name;
	private String 				englishName;
	private String 				firstAlternateName;
	private String 				secondAlternateName;
	private String				imageUrl;
	private ArrayList<String>	keyWords;

	public MetaData(JSONObject jsonObj) throws JSONException 
	{
		updateWithJSONObject(jsonObj);
	}	
	
	/**
	 * Builds a record from a name alone, with a fixed sentinel ID and every other field, keyWords
	 * and isPopular included, left null.
	 */
	public MetaData(String name) {
		this.name = name;
		this.objectId = -9999999;
	}
	
	public void updateWithJSONObject(JSONObject jsonObj) throws JSONException 
	{
		// ID and Name are required and throw JSONException when missing; the remaining fields fall
		// back to false or null.
		objectId	= jsonObj.getInt("ID");
		name 		= jsonObj.getString("Name");
		
		isPopular			= jsonObj.has("IsPopular")			? jsonObj.getBoolean("IsPopular") 		: false;
		englishName			= jsonObj.has("EnglishName")		? jsonObj.getString("EnglishName") 		: null;
		firstAlternateName	= jsonObj.has("AlternateName")		? jsonObj.getString("AlternateName") 	: null;
		secondAlternateName	= jsonObj.has("AlternateName2")		? jsonObj.getString("AlternateName2") 	: null;
		
		// Example: Keywords ["a"], EnglishName "X" and Name "Y" give [a, X, Y]; without a Keywords
		// key the list is empty and the names are not added.
		if ( jsonObj.has("Keywords") ) {
			JSONArray keyWordsArray = jsonObj.getJSONArray("Keywords");
			
			keyWords = new ArrayList<String>();
			
			for (int x = 0; x < keyWordsArray.length(); x++) 
				keyWords.add(keyWordsArray.getString(x));
			
			// Add both the English name and the name as keywords.
			if (englishName != null)
				keyWords.add(englishName);
			if (name != null)
				keyWords.add(name);
		} else {
			keyWords = new ArrayList<String>();
		}
		
	}
	
	public int objectId()
	{
		return objectId;
	}

    public Boolean  isPopular(){return isPopular;    }

	public String name()
	{
		return name;
	}
	
	public String	englishName()
	{
		return englishName;
	}
	
	public String	firstAlternateName()
	{
		return firstAlternateName;
	}
	
	public String	secondAlternateName()
	{
		return secondAlternateName;
	}
	
	public String	imageUrl()
	{
		return imageUrl;
	}

	public ArrayList<String> keyWords()
	{
		return keyWords;
	}

	public String getClassName()
	{
		return "MetaData";
	}
	
	public void setEnglishName(String english)
	{
		englishName = english;
	}
}
