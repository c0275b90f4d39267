/*
 * Parses one content section of an entity: first the common Collapsable, IsOpened and Title
 * values, then, according to the type chosen in Entity, the first body's Content into the members
 * for that type. Commercial names are resolved against the list held by the PelvaNiaModel
 * singleton's parser. That list must therefore be loaded before fields of that type are built.
 */
package pelvania.entity;

import android.util.Log;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvania.data.CommercialName;
import pelvania.data.Drug;
import pelvania.model.PelvaNiaModel;

public class Field {

	public FieldType mFieldType;

	public Boolean mIsCollapsable;
	public Boolean mIsOpen;
	public String mTitle;
	public ArrayList<CommercialName> mCommercialNames;

	//Html
	public String mHtmlString;

	//Titles
	public ArrayList<String> mTitles;

	//Bodies
	public ArrayList<String> mBodies;

	//Side Effects
	public Map<String, ArrayList<Integer>> mSideEffectMap;

	//Interactions
	public Drug mDrugA;
	public Drug mDrugB;
	public int mInteractionLevel;
	public String mText;

	/**
	 * Parse errors are caught and logged, so a field may come back partly filled, e.g. with a
	 * title but null lists.
	 */
	public Field(FieldType fieldType, JSONObject jsonObj) {
		super();

		mFieldType = fieldType;
		JSONArray contentArray;
		JSONObject object;
		JSONObject firstObject = null;

		try {

			mIsCollapsable = jsonObj.getBoolean("Collapsable");
			mIsOpen = jsonObj.getBoolean("IsOpened");
			mTitle = jsonObj.getString("Title");

			if (jsonObj.has("Bodies")) {
				JSONArray bodiesArray = jsonObj.getJSONArray("Bodies");
				// Only the first body is read; an empty Bodies array makes this throw, which lands
				// in the catch after the flags and title are already set.
				firstObject = bodiesArray.getJSONObject(0);
			}

			switch (mFieldType) {

			case HTML:
				mHtmlString = firstObject.getString("Content");
				break;

			case WARNING:
			case INSTRUCTION:

				mTitles = new ArrayList<String>();
				mBodies = new ArrayList<String>();

				contentArray = firstObject.getJSONArray("Content");

				for(int x = 0; x < contentArray.length(); x++) {

					object = contentArray.getJSONObject(x);
					mTitles.add(object.getString("Title"));
					mBodies.add(object.getString("Body"));

				}
				break;

			case SIDE_EFFECT:

				// Titles keep their order and duplicates, while the map keeps only the last
				// columns per title, e.g. two rows titled A give two titles but one map entry.
				mTitles = new ArrayList<String>();
				mSideEffectMap = new HashMap<String, ArrayList<Integer>>();
				contentArray = firstObject.getJSONArray("Content");

				for(int x = 0; x < contentArray.length(); x++) {

					object = contentArray.getJSONObject(x);
					JSONArray columnsArray = object.getJSONArray("Columns");
					ArrayList<Integer> colArray = new ArrayList<Integer>();

					for(int y = 0; y < columnsArray.length(); y++)
						colArray.add(columnsArray.getInt(y));

					String title = object.getString("Title");
					mTitles.add(title);
					mSideEffectMap.put(title, colArray);

				}

				break;

			case COMMERCIAL_NAME:
				mCommercialNames = new ArrayList<CommercialName>();
				contentArray = firstObject.getJSONArray("Content");
				final ArrayList<Integer> cmIds = new ArrayList<Integer>();

				for(int x = 0; x < contentArray.length(); x++)
					cmIds.add(contentArray.getInt(x));

				// Content holds ids; the result follows the order of the parser's list, and ids
				// not found there are dropped.
				Collection<CommercialName> filtered = Collections2.filter(PelvaNiaModel.getInstance().mParser.commercialNames, new Predicate<CommercialName>() {
					public boolean apply(CommercialName commericalName) {
						return cmIds.contains(commericalName.objectId());
					}
				});

				mCommercialNames = new ArrayList<CommercialName>(filtered);

				break;

			case LIST:

				mTitles = new ArrayList<String>();
				contentArray = firstObject.getJSONArray("Content");

				for(int x = 0; x < contentArray.length(); x++)
					mTitles.add(contentArray.getString(x));

				break;

			// DRUG_INTERACTION and EMPTY land here, leaving the type-specific members, including
			// the drug pair and interaction values, unset.
			default:
				break;

			}

		} catch (JSONException e) {
			Log.e("Field", "Failed to parse field object, " + e);
		}

	}
}
