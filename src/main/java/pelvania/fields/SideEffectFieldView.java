/*
 * Builds a side-effect table with one row per title in the field. Each row shows the title on an
 * alternating white or grey background, with a tick in each of up to six columns that the field's
 * side-effect map lists for that title. Rows are inflated one by one in loadWithField and appended
 * to the body layout found in the constructor, while topId carries the previous row's id forward
 * for the BELOW rule.
 */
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

import java.util.ArrayList;

import pelvania.entity.Field;

public class SideEffectFieldView extends RelativeLayout
{
	private Field mField;
	private Context mContext;
	private LinearLayout mBodyLayout;
	// CONSTRUCTORS
	public SideEffectFieldView(Context context, AttributeSet attrs,int defStyle)
    {
       super(context, attrs, defStyle);
    }
	public SideEffectFieldView(Context context, AttributeSet attrs)
    {
       super(context, attrs);
    }
	/**
	 * Only this constructor sets mContext and finds mBodyLayout, and loadWithField needs both.
	 */
	public SideEffectFieldView(Context context)
	{
		super(context);
		mContext = context;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.side_effect_view, this);
        
		mBodyLayout = (LinearLayout) v.findViewById(R.id.side_effect_body_layout);
	}
	
	public void loadWithField(Field field)
	{
		mField = field;
		int topId = View.NO_ID;
		// going over the array and adding the views to the view
		for(int x=0;x<mField.mTitles.size();x++)
		{
			RelativeLayout viewToLoad = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.side_effect_cell, null, false);
	        viewToLoad.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
	        // Row ids start at 2999, so the row at x = 1 gets id 3000 and is ruled below id 2999.
	        viewToLoad.setId(2999+x);

	        // gets the correct cell background
	    	ImageView cellBg = (ImageView) viewToLoad.findViewById(R.id.side_effect_imageView);
			
	    	// rule new cell to be under the previous cell
	    	if(topId != View.NO_ID)
			{
				LayoutParams params = (LayoutParams) viewToLoad.getLayoutParams();
				params.addRule(RelativeLayout.BELOW,topId);
			}
	    	
			// set the side effect
			String title = mField.mTitles.get(x);
			TextView titleTextview = (TextView) viewToLoad.findViewById(R.id.side_effect_cell_title);
			titleTextview.setText(title);
			
			// The even index 0 gets the white background, then grey, white, grey, and so on down
			// the table.
			if(x%2==0)
		        cellBg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.entity_side_effects_table_white));
			else
				cellBg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.entity_side_effects_table_grey));
						
			// Each title needs an entry in mSideEffectMap, because its list of column numbers is
			// walked right away.
			ArrayList<Integer> cols = mField.mSideEffectMap.get(title);
			// One drawable instance is loaded per row and shared by every tick set in that row.
			Drawable mark = mContext.getResources().getDrawable(R.drawable.entity_side_effects_v);
			for(Integer colNumber : cols)
			{
				// Only numbers 1 to 6 set a tick; any other number is skipped, a repeated number
				// sets the same tick again, and unlisted columns keep what the cell layout gives
				// them.
				switch(colNumber)
				{
				case 1:
					ImageView imageView1 = (ImageView) viewToLoad.findViewById(R.id.side_effect_mark_1);
					imageView1.setImageDrawable(mark);
					break;
				case 2:
					ImageView imageView2 = (ImageView) viewToLoad.findViewById(R.id.side_effect_mark_2);
					imageView2.setImageDrawable(mark);
					break;
				case 3:
					ImageView imageView3 = (ImageView) viewToLoad.findViewById(R.id.side_effect_mark_3);
					imageView3.setImageDrawable(mark);
					break;
				case 4:
					ImageView imageView4 = (ImageView) viewToLoad.findViewById(R.id.side_effect_mark_4);
					imageView4.setImageDrawable(mark);
					break;
				case 5:
					ImageView imageView5 = (ImageView) viewToLoad.findViewById(R.id.side_effect_mark_5);
					imageView5.setImageDrawable(mark);
					break;
				case 6:
					ImageView imageView6 = (ImageView) viewToLoad.findViewById(R.id.side_effect_mark_6);
					imageView6.setImageDrawable(mark);
					break;
				}
			}
			
			topId = viewToLoad.getId();
			// adding the view to the screen
	        mBodyLayout.addView(viewToLoad);
		}
	}
}
