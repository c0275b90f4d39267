/*
 * Shows warnings as stacked cells, each with a headline from the field's titles and an HTML body
 * that its own WebView renders. loadWithField walks the titles, inflates one warning_cell per
 * title, rules it below the previous cell through topId and adds it to this view.
 */
package pelvania.fields;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrobex.webtebandroid.R;

import pelvania.entity.Field;

public class WarningFieldView extends RelativeLayout
{

	private Field mField;
	private Context mContext;
	
	// CONSTRUCTORS
	public WarningFieldView(Context context, AttributeSet attrs,int defStyle)
    {
       super(context, attrs, defStyle);
    }
	public WarningFieldView(Context context, AttributeSet attrs)
    {
       super(context, attrs);
    }
	/**
	 * Only this constructor sets mContext and inflates the layout, and loadWithField needs that
	 * context.
	 */
	public WarningFieldView(Context context)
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
			RelativeLayout viewToLoad = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.warning_cell, null, false);
	        viewToLoad.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
	        // Ids start at 1999, so the second cell (id 2000) sits below the first (id 1999).
	        viewToLoad.setId(1999+x);
	        
	        // rule new cell to be under the previous cell
			if(topId != View.NO_ID)
			{
				LayoutParams params = (LayoutParams) viewToLoad.getLayoutParams();
				params.addRule(RelativeLayout.BELOW,topId);
			}
			
			// set the title of the cell
			TextView titleTextview = (TextView) viewToLoad.findViewById(R.id.warning_cell_headline);
			titleTextview.setText(mField.mTitles.get(x));

			// set the body in the web view
			WebView webview = (WebView) viewToLoad.findViewById(R.id.warning_cell_webView);
			webview.setBackgroundColor(mContext.getResources().getColor(R.color.color_2));
			// mBodies is read at the same index as mTitles, so it needs at least as many entries
			// as there are titles.
			webview.loadDataWithBaseURL(null, mField.mBodies.get(x), "text/html", "UTF-8", null);
			// JavaScript is switched on only after the load call, so the page may already be
			// loading before this setting takes effect.
			webview.getSettings().setJavaScriptEnabled(true);
	        
			topId = viewToLoad.getId();
			// adding the view to the screen
	        addView(viewToLoad);			
		}
	}
}
