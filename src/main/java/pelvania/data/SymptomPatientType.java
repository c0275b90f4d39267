/*
 * A MetaData patient-type record holding its symptoms, with helpers that map patient type IDs 0, 1
 * and 2 to an image name prefix and a one-letter code.
 */
package pelvania.data;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SymptomPatientType extends MetaData
{
	public ArrayList<Symptom> symptoms;
	
	public SymptomPatientType(JSONObject jsonObj) throws JSONException 
	{
		super(jsonObj);
		symptoms = new ArrayList<Symptom>();
	}
	
	/**
	 * Chooses the image prefix by ID; any other ID yields null.
	 */
	public static String prefixForPatientType(SymptomPatientType patientType)
	{
		String prefix = null;
		
		switch (patientType.objectId())
		{		
			case 0:
				prefix = "teb_check2_man";
				break;
			
			case 1:
				prefix = "teb_check2_woman";
				break;
					
			case 2:
				prefix = "teb_check2_child";
				break;
			
			default:
				break;				
		}
		
		return prefix;
	}
	
	/**
	 * For example, ID 1 gives "F"; unlisted IDs give null.
	 */
	public String getPatientString()
	{
		String patientString = null;
		
		switch (objectId())
		{
			case 0:
				patientString = "M";
				break;
				
			case 1:
				patientString = "F";
				break;
				
			case 2:
				patientString = "C";
				break;
				
			default:
				break;
		}
		
		return patientString;
	}


}
