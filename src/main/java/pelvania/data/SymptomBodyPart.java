/*
 * A MetaData body-part record with static helpers: one maps a body-part keyword to the loaded
 * record, the other maps a record's ID to an image file suffix.
 */
package pelvania.data;

import org.json.JSONException;
import org.json.JSONObject;

import pelvania.model.ParserService;
import pelvania.model.PelvaNiaModel;

public class SymptomBodyPart extends MetaData
{	
	public SymptomBodyPart(JSONObject jsonObj) throws JSONException 
	{
		super(jsonObj);
	}
	
	public static SymptomBodyPart bodyPartForString(String part)
	{
		int bodyPartId = -1;
		
		// Keywords are matched exactly and case-sensitively; an unmatched keyword returns null
		// before the model is consulted.
		if (part.equals("stomach"))
			bodyPartId = 6;
		else if (part.equals("chest"))
			bodyPartId = 4;
		else if (part.equals("head"))
			bodyPartId = 1;
		else if (part.equals("all_body"))
			bodyPartId = 8;
		else if (part.equals("legs"))
			bodyPartId = 7;
		else if (part.equals("hand"))
			bodyPartId = 5;
		else if (part.equals("neck"))
			bodyPartId = 3;
		else if (part.equals("eyes"))
			bodyPartId = 2;
		
		if ( bodyPartId == -1 )
			return null;
		
		// The record is looked up by ID in the parser's loaded symptomBodyParts list, reached
		// through the model singleton.
		ParserService parser = PelvaNiaModel.getInstance().mParser;
		
		
		return (SymptomBodyPart)parser.getMetaDataForId(bodyPartId, parser.symptomBodyParts);
	}
	
	public static String suffixForImageFile(SymptomBodyPart bodypart)
	{
		String suffix = null;
		
		// For example, "stomach" maps to ID 6, which gives "_belly"; any ID outside 1 to 8 gives
		// null.
		switch (bodypart.objectId()) 
		{		
			case 1:
				suffix = "_head";
				break;
				
			case 2:
				suffix = "_eyes";
				break;
		
			case 3:
				suffix = "_nose";
				break;
				
			case 4:
				suffix = "_chest";
				break;
				
			case 5:
				suffix = "_hands";
				break;
				
			case 6:
				suffix = "_belly";
				break;
				
			case 7:
				suffix = "_legs";
				break;
			case 8:
				suffix = "_other";
				break;	
				
			default:
				break;
		
		}
		
		return suffix;
	}

}
