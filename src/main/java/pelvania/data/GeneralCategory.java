/*
 * A MetaData category record grouping lists of diseases, definitions, examinations, questions and
 * treatments, all created empty and filled by callers. A static helper maps known category IDs to
 * icon image names.
 */
package pelvania.data;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralCategory extends MetaData
{
	public GeneralCategory( JSONObject jsonObj ) throws JSONException
	{
		super(jsonObj);
		
		


		diseases 		= new ArrayList<Disease>();
		definitions		= new ArrayList<Definition>();
		examinations	= new ArrayList<Examination>();
		questions		= new ArrayList<Question>();
		treatments		= new ArrayList<Treatment>();
	}
	
	/**
	 * The base constructor calls this method, so it runs before the list fields below are
	 * assigned; code added here must not rely on those lists.
	 */
	@Override
	public void updateWithJSONObject(JSONObject jsonObj) throws JSONException
	{
		super.updateWithJSONObject(jsonObj);
	}
	
	
	/**
	 * Returns the icon name for a known category ID, for example 132 gives desieses_heart_icon,
	 * and null for any other ID, so callers must handle null.
	 */
	public static String imageNameForCategory(GeneralCategory category)
	{
		String imageName = null;
		switch (category.objectId())
		{
		
			case 123:
				imageName = "desieses_sex_icon";
				break;
				
			case 125:
				imageName = "desieses_pregnancy_icon";
				break;
				
			case 126:
				imageName = "desieses_child_icon";
				break;
				
			case 127:
				imageName = "desieses_diet_icon";
				break;
				
			case 128:
				imageName = "desieses_mental_icon";
				break;

			case 129:
				imageName = "desieses_dental_icon";
				break;
				
			case 131:
				imageName = "desieses_alternative_icon";
				break;
				
			case 132:
				imageName = "desieses_heart_icon";
				break;
				
			case 133:
				imageName = "desieses_cancer_icon";
				break;
				
			case 134:
				imageName = "desieses_eyes_icon";
				break;
				
			case 172:
				imageName = "desieses_diabetes_icon";
				break;
				
			default:
				break;
		}
		
		return imageName;
	}
		
	public ArrayList<Disease> 		diseases;
	public ArrayList<Definition>	definitions;
	public ArrayList<Examination>	examinations;
	public ArrayList<Question>		questions;
	public ArrayList<Treatment>		treatments;
	
}
