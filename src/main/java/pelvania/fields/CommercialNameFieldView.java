package pelvania.fields;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrobex.webtebandroid.R;

import pelvania.data.CommercialName;
import pelvania.entity.Field;

/**
 * Builds one row per commercial name of the field and stacks them in the body layout. Only the
 * single-context constructor inflates the layout, so views built from XML leave mBodyLayout null.
 */
public class CommercialNameFieldView extends RelativeLayout
{
	private Field mField;
	private Context mContext;
	private LinearLayout mBodyLayout;
	
	
	// CONSTRUCTORS
	public CommercialNameFieldView(Context context, AttributeSet attrs,int defStyle)
    {
       super(context, attrs, defStyle);
    }
	public CommercialNameFieldView(Context context, AttributeSet attrs)
    {
       super(context, attrs);
    }
	public CommercialNameFieldView(Context context)
	{
		super(context);
		mContext = context;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.commercial_name_view, this);
        
		mBodyLayout = (LinearLayout) v.findViewById(R.id.commercial_name_body_layout);
	}
	
	public void loadWithField(Field field)
	{
		mField = field;
		int topId = View.NO_ID;
		// going over the array and adding the views to the view
		for(int x=0;x<mField.mCommercialNames.size();x++)
		{
			RelativeLayout viewToLoad = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.commercial_name_cell, null, false);
	        viewToLoad.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
	        // Ids start at 3999 so these rows do not collide with the 999, 1999 and 2999 ranges
	        // used by the other field views.
	        viewToLoad.setId(3999+x);
	        
	        // rule new cell to be under the previous cell
			if(topId != View.NO_ID)
			{
				// The params were just set above, so this cast is to RelativeLayout params; the
				// BELOW rule only matters if the parent is a RelativeLayout.
				LayoutParams params = (LayoutParams) viewToLoad.getLayoutParams();
				params.addRule(RelativeLayout.BELOW,topId);
			}
			
	        // gets the correct cell background
	    	ImageView cellBg = (ImageView) viewToLoad.findViewById(R.id.commercial_name_imageView);
			
			// get the commercial name
			CommercialName cm = mField.mCommercialNames.get(x);
			
			// set the english name of the commercial name
			TextView englishTextview = (TextView) viewToLoad.findViewById(R.id.commercial_name_cell_title);
			englishTextview.setText(cm.englishName());
			
			// set the arabic name of the commercial name
			TextView arabTextview = (TextView) viewToLoad.findViewById(R.id.commercial_name_cell_title_arab);
			arabTextview.setText(cm.name());
			
			// set the company name of the commercial name
			TextView companyTextview = (TextView) viewToLoad.findViewById(R.id.commercial_name_cell_company_name);
			// The literal text "null" stands for a missing company and is shown as empty; a real
			// null here would throw.
			if(!cm.companyName().equals("null"))
				companyTextview.setText(cm.companyName());
			else
				companyTextview.setText("");
			
			Drawable d = null;
	        // Even rows get the bright background and odd rows the dark one, so row 0 is bright
	        // and row 1 is dark.
	        if(x%2==0)
	        	d = mContext.getResources().getDrawable(R.drawable.entity_commercial_name_table_bright);
	        else
	        	d= mContext.getResources().getDrawable(R.drawable.entity_commercial_name_table_dark);
	                
	        cellBg.setImageDrawable(d);
	        
	        // Remembered so that the next row can be placed below this one.
	        topId = viewToLoad.getId();
			// adding the view to the screen
	        mBodyLayout.addView(viewToLoad);
		}
	}
}
