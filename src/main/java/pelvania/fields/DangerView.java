/*
 * Shows one vaccine or vitamin as a header with English and Arabic names, a type, an optional line
 * of other names, and a five-step danger scale with an arrow over the step that matches the item's
 * danger value. Either load method copies the data into the labels, stores the value in mDanger
 * and then calls setDangerArrow, which waits for the next layout pass before reading positions and
 * moving the arrow. The listener reads mDanger only when it fires, so two loads before one layout
 * pass leave both listeners using the later value.
 */
package pelvania.fields;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrobex.webtebandroid.R;

import pelvania.data.Vaccine;
import pelvania.data.Vitamin;

public class DangerView extends RelativeLayout
{
	// the danger level of the current presented vaccine or vitamin
	private int mDanger;
	
	// UI components
	private TextView mMoreNamesTitle;
	private TextView mMainEnglishHeadlineLabel;
	private TextView mMainArabicHeadlineLabel;
	private TextView mTypeLabel;
	private TextView mAdditionalNamesLabel;
	// layout container
	private LinearLayout mDangerLinearLayout;
	// danger labels
	private TextView mFirst;
	private TextView mSecond;
	private TextView mThird;
	private TextView mForth;
	private TextView mFifth;
	// danger arrow
	private ImageView mArrow;
	
	// CONSTRUCTORS
	public DangerView(Context context, AttributeSet attrs, int defStyle)
    {
       super(context, attrs, defStyle);
    }
	public DangerView(Context context, AttributeSet attrs)
    {
       super(context, attrs);
    }
	/**
	 * Only this constructor inflates danger_layout and looks up the child views, so both load
	 * methods need an instance built through it.
	 */
	public DangerView(Context context)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.danger_layout, this);
		
		// getting the labels
		mMoreNamesTitle = (TextView) v.findViewById(R.id.danger_more_names_headline);
		mMainEnglishHeadlineLabel = (TextView) v.findViewById(R.id.danger_first_main_headline);
		mMainArabicHeadlineLabel = (TextView) v.findViewById(R.id.danger_second_main_headline);
		mTypeLabel = (TextView) v.findViewById(R.id.danger_type_body);
		mAdditionalNamesLabel = (TextView) v.findViewById(R.id.danger_more_names_body);	
		
		// getting the linear layout
		mDangerLinearLayout = (LinearLayout) v.findViewById(R.id.danger_linear_layout);
		
		// getting the danger indicators
		mFirst = (TextView) v.findViewById(R.id.danger_value_left_first_view);
		mSecond = (TextView) v.findViewById(R.id.danger_value_left_second_view);
		mThird = (TextView) v.findViewById(R.id.danger_value_left_third_view);
		mForth = (TextView) v.findViewById(R.id.danger_value_left_forth_view);
		mFifth = (TextView) v.findViewById(R.id.danger_value_left_fifth_view);
		mArrow = (ImageView) v.findViewById(R.id.danger_arrow_imageView);

	}

	public void loadWithVaccine(Vaccine vaccine)
	{
		// loading the data
		mMainEnglishHeadlineLabel.setText(vaccine.englishName());
		mMainArabicHeadlineLabel.setText(vaccine.name());
		mTypeLabel.setText(vaccine.type());
		mDanger = vaccine.danger();
		
		// A vaccine has no other names here, so the names body and its title are hidden.
		mAdditionalNamesLabel.setVisibility(View.GONE);
		mMoreNamesTitle.setVisibility(View.GONE);
		setDangerArrow();
	}
	public void loadWithVitamin(Vitamin vitamin)
	{
		// loading the data
		mMainEnglishHeadlineLabel.setText(vitamin.englishName());
		mMainArabicHeadlineLabel.setText(vitamin.name());
		mTypeLabel.setText(vitamin.type());
		mDanger = vitamin.danger();
		
		// Joins the other names with ", ": the list "A", "B", "C" gives "A, B, C", and an empty
		// list leaves the label blank.
		String finalString = "";
		for(int x=0;x<vitamin.additionalNames().size();x++)
		{
			if(x==0)
				finalString = vitamin.additionalNames().get(x);
			else
				finalString = finalString+ ", " + vitamin.additionalNames().get(x);
		}
		mAdditionalNamesLabel.setText(finalString);
		setDangerArrow();
	}
	
	/**
	 * The arrow is placed inside a global layout listener because the widths and x positions are
	 * zero until layout has run. The listener removes itself after the first layout pass.
	 */
	private void setDangerArrow()
	{
		ViewTreeObserver vto = getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		    @Override 
		    public void onGlobalLayout() 
		    {
		    	// The listener removes itself first so later layout passes don't move the arrow
		    	// again; the observer is fetched again because the one captured before may no
		    	// longer be alive.
		    	getViewTreeObserver().removeOnGlobalLayoutListener(this);
		    	float point = 0;
		    	// Integer division: a 17 px arrow gives 8, so odd widths put the arrow one pixel
		    	// off centre at most.
		    	int halfArrowSize = mArrow.getWidth()/2;
		    	// The scale runs backwards: 0 points at the fifth label and 4 at the first, and
		    	// any other value keeps point at 0, so the arrow goes to x = 0. Example: layout x
		    	// 20, fifth label x 100 and width 40, arrow width 16 gives 20 + 100 + 20 - 8 =
		    	// 132.
		    	switch(mDanger)
		    	{
		    	case 0:
		    		point = mDangerLinearLayout.getX() + mFifth.getX() + mFifth.getWidth() / 2 - halfArrowSize;
		    		break;
		    	case 1:
		    		point = mDangerLinearLayout.getX() + mForth.getX() + mForth.getWidth() / 2 - halfArrowSize;
		    		break;
		    	case 2:
		    		point = mDangerLinearLayout.getX() + mThird.getX() + mThird.getWidth() / 2 - halfArrowSize;
		    		break;
		    	case 3:
		    		point = mDangerLinearLayout.getX() +mSecond.getX() + mSecond.getWidth() / 2 - halfArrowSize;
		    		break;
		    	case 4:
		    		point = mDangerLinearLayout.getX() + mFirst.getX() + mFirst.getWidth() / 2 - halfArrowSize;
		    		break;
		    	}
		    	mArrow.setX(point);
		    } 
		}); 
	}
}
