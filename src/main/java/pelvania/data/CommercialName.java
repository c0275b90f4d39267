/*
 * A MetaData record for a commercial name, with optional company name, logo and URL read from
 * JSON.
 */
package pelvania.data;

import org.json.JSONException;
import org.json.JSONObject;

public class CommercialName extends MetaData
{
	private String companyName;
	private String companyLogo;
	private String companyUrl;
	
	public String companyName()
	{
		return companyName;
	}
	
	public String companyLogo()
	{
		return companyLogo;
	}
	
	public String companyUrl()
	{
		return companyUrl;
	}
	
	public CommercialName(JSONObject jsonObj) throws JSONException 
	{
		super(jsonObj);
		
		// Each company field is read only when its key is present; otherwise it stays null.
		companyName = jsonObj.has("Company") 		? jsonObj.getString("Company") 		: null;
		companyLogo = jsonObj.has("CompanyLogo") 	? jsonObj.getString("CompanyLogo") 	: null;
		companyUrl	= jsonObj.has("CompanyUrl") 	? jsonObj.getString("CompanyUrl") 	: null;
	}
	
	
	
}
