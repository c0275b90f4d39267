package pelvania.fields;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrobex.webtebandroid.R;

import pelvania.entity.Field;

/**
 * Builds one titled HTML cell per entry of the field, placed directly in this view.
 */
public class InstructionFieldView extends RelativeLayout
{
	private Field mField;
	private Context mContext;
	
	// CONSTRUCTORS
	public InstructionFieldView(Context context, AttributeSet attrs,int defStyle)
    {
       super(context, attrs, defStyle);
    }
	public InstructionFieldView(Context context, AttributeSet attrs)
    {
       super(context, attrs);
    }
	public InstructionFieldView(Context context)
	{
		super(context);
		mContext = context;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.instruction_view, this);
	}
	
	/**
	 * mBodies is read with the same index as mTitles, so it must have at least as many entries.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void loadWithField(Field field)
	{
		mField = field;
		int topId = View.NO_ID;
		// going over the array and adding the views to the view
		for(int x=0;x<mField.mTitles.size();x++)
		{
			RelativeLayout viewToLoad = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.instruction_cell, null, false);
			viewToLoad.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
	        // Ids start at 999, so 1000 titles would overlap the 1999 range used by the list and
	        // warning views.
	        viewToLoad.setId(999+x);
	        
	        // rule new cell to be under the previous cell
			if(topId != View.NO_ID)
			{
				LayoutParams params = (LayoutParams) viewToLoad.getLayoutParams();
				params.addRule(RelativeLayout.BELOW,topId);
			}
			
			// set the title of the cell
			TextView titleTextview = (TextView) viewToLoad.findViewById(R.id.instruction_cell_headline);
			titleTextview.setText(mField.mTitles.get(x));

			// set the body in the web view
			WebView webview = (WebView) viewToLoad.findViewById(R.id.instruction_cell_webView);
			webview.setBackgroundColor(mContext.getResources().getColor(R.color.color_2));
			webview.loadDataWithBaseURL(null, mField.mBodies.get(x), "text/html", "UTF-8", null);
			// JavaScript is switched on after the load call, so the page may already be loading
			// before the setting takes effect.
			webview.getSettings().setJavaScriptEnabled(true);
	        
			topId = viewToLoad.getId();
			// adding the view to the screen
	        addView(viewToLoad);			
		}
	}
}
