/*
 * Shows the field's titles as a vertical stack of headline cells. loadWithField inflates one
 * list_cell per title, adds it straight into this view and uses topId to rule each new cell below
 * the one before.
 */
package pelvania.fields;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrobex.webtebandroid.R;

import pelvania.entity.Field;

public class ListFieldView extends RelativeLayout
{

	private Field mField;
	private Context mContext;
	
	// CONSTRUCTORS
	public ListFieldView(Context context, AttributeSet attrs,int defStyle)
    {
       super(context, attrs, defStyle);
    }
	public ListFieldView(Context context, AttributeSet attrs)
    {
       super(context, attrs);
    }
	/**
	 * Only this constructor sets mContext and inflates the layout, and loadWithField needs that
	 * context to inflate each cell.
	 */
	public ListFieldView(Context context)
	{
		super(context);
		mContext = context;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.instruction_view, this);
	}
	
	public void loadWithField(Field field)
	{
		mField = field;
		int topId = View.NO_ID;
		// going over the array and adding the views to the view
		for(int x=0;x<mField.mTitles.size();x++)
		{
			RelativeLayout viewToLoad = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.list_cell, null, false);
			viewToLoad.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
	        // Cell ids start at 1999, so the second cell (id 2000) is ruled below the first (id
	        // 1999); an empty title list adds no cells.
	        viewToLoad.setId(1999+x);
	        
	        // rule new cell to be under the previous cell
			if(topId != View.NO_ID)
			{
				LayoutParams params = (LayoutParams) viewToLoad.getLayoutParams();
				params.addRule(RelativeLayout.BELOW,topId);
			}
			
			// set the title of the cell
			TextView titleTextview = (TextView) viewToLoad.findViewById(R.id.list_cell_headline);
			titleTextview.setText(mField.mTitles.get(x));
	        
			topId = viewToLoad.getId();
			// adding the view to the screen
	        addView(viewToLoad);			
		}
	}
}
