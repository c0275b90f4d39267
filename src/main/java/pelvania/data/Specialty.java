/*
 * A MetaData specialty record that stores a parent ID and holds a list of sub-specialties, created
 * empty.
 */
package pelvania.data;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Specialty extends MetaData
{
	private int		  			 parentId;
	public  ArrayList<Specialty> subSpecialties;
	
	
	public Specialty( JSONObject jsonObj ) throws JSONException
	{
		super(jsonObj);
		// A missing or JSON-null ParentID becomes -1, which isChild treats as having no parent.
		parentId = jsonObj.has("ParentID") && ! jsonObj.isNull("ParentID") ? jsonObj.getInt("ParentID") : -1;
        
		subSpecialties = new ArrayList<Specialty>();
	}
	
	public int parentId()
	{
		return parentId;
	}
		
	public Boolean isChild()
	{
		return parentId != -1;
	}
	
}
