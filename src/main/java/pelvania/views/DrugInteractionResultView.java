/*
 * Shows the outcome of one drug interaction check as a full-width panel: two headlines naming the
 * pair, the interaction text rendered as HTML in a WebView, and an arrow placed over one of seven
 * markers by interaction level. The owning DrugInteractionView creates it, calls loadWithField,
 * then assigns mDrugInteractionView, which the back button calls to close the panel. Arrow
 * placement waits for the first layout pass because marker positions and widths are not known
 * before it.
 */
package pelvania.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrobex.webtebandroid.R;

import pelvania.entity.Field;

public class DrugInteractionResultView extends RelativeLayout {
	private Context mContext;
	private RelativeLayout mMainLayout;
	/**
	 * Assigned by the owner after construction; both back-button listeners call closeResultView on
	 * it, so it must be set before the button can be tapped.
	 */
	public DrugInteractionView mDrugInteractionView;
	
	private Button mGoBackButton;
	private TextView mFirstHeadline;
	private TextView mSecondHeadline;
	
	private WebView mWebView;
	
	private RelativeLayout mInteractionLayout;
	
	public DrugInteractionResultView(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initView()
	{
		mMainLayout = (RelativeLayout)inflate(getContext(),R.layout.drug_interaction_result_layout,null);
		addView(mMainLayout);
		// Returning true consumes every touch on the panel, so taps do not fall through to the
		// input form it covers.
		mMainLayout.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        return true;
		    }
		});
		
		mGoBackButton = (Button)mMainLayout.findViewById(R.id.drug_interaction_result_go_back_button);
		mGoBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDrugInteractionView.closeResultView();	
			}
		});
		
		mFirstHeadline = (TextView)mMainLayout.findViewById(R.id.drug_interaction_result_first_headline);
		mSecondHeadline =(TextView)mMainLayout.findViewById(R.id.drug_interaction_result_second_headline);
		
		// The seven scale markers are filled from ids in reverse order: mSeventh holds the
		// first_right view and mFirst the first_left view, which the switch in setArrow depends
		// on.
		mFirst = (TextView)mMainLayout.findViewById(R.id.drug_interaction_first_left);
		mSecond = mMainLayout.findViewById(R.id.drug_interaction_sixth_right);
		mThird = mMainLayout.findViewById(R.id.drug_interaction_fifth_right);
		mForth = mMainLayout.findViewById(R.id.drug_interaction_forth_right);
		mFifth = mMainLayout.findViewById(R.id.drug_interaction_third_right);
		mSixth = mMainLayout.findViewById(R.id.drug_interaction_second_right);
		mSeventh = (TextView) mMainLayout.findViewById(R.id.drug_interaction_first_right);
		
		
		mWebView = (WebView)mMainLayout.findViewById(R.id.drug_interaction_web_view);
		mWebView.setBackgroundColor(mContext.getResources().getColor(R.color.color_2));
		// JavaScript is enabled so any script inside the interaction HTML can run.
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		mArrowImage = (ImageView)mMainLayout.findViewById(R.id.drug_interaction_arrow_imageView);
		
		mInteractionLayout = (RelativeLayout)mMainLayout.findViewById(R.id.drug_interaction_interaction_layout);
		
		// Full width of the parent, height sized to the content.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mMainLayout.setLayoutParams(params);
	}
	
	public void loadWithField(final Field driInteractionField)
	{
		// The first headline uses englishName() of each drug and the second uses name(), in the
		// order drug A then drug B.
		mFirstHeadline.setText(driInteractionField.mDrugA.englishName() + " and " + driInteractionField.mDrugB.englishName());
		mSecondHeadline.setText(driInteractionField.mDrugA.name() + " , " +driInteractionField.mDrugB.name());
		// The HTML is passed in as UTF-8 data with no base URL or history URL, so nothing is
		// fetched to build the page.
		mWebView.loadDataWithBaseURL(null, driInteractionField.mText, "text/html", "UTF-8", null);
		mGoBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDrugInteractionView.closeResultView();	
			}
		});
		
		// Only registers a layout listener here; the arrow moves once the views have real sizes.
		setArrow(driInteractionField.mInteractionLevel);
	}	
	
	private TextView mFirst;
	private View mSecond;
	private View mThird;
	private View mForth;
	private View mFifth;
	private View mSixth;
	private TextView mSeventh;
	private ImageView mArrowImage;
	private void setArrow(final int value)
	{
				// The listener removes itself after the first layout pass, so it does not outlive
				// the panel.
				getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		
					@Override
					public void onGlobalLayout() {
						getViewTreeObserver().removeOnGlobalLayoutListener(this);
						// Centres the arrow over the chosen marker: layout x, plus marker x inside
						// that layout, plus half the marker width, minus half the arrow width.
						// With layout x 10, marker x 100, marker width 40 and arrow width 20: 10 +
						// 100 + 20 - 10 = 120.
						int halfArrowSize = mArrowImage.getWidth()/2;
						float point = 0;
						// Level 0 maps to mSeventh and level 6 to mFirst; any other value leaves
						// point at 0, which puts the arrow at the left edge.
						switch(value)
						{
						case 0:
							point = mInteractionLayout.getX() + mSeventh.getX() + mSeventh.getWidth() / 2 - halfArrowSize;
							break;
						case 1:
							point = mInteractionLayout.getX() + mSixth.getX() + mSixth.getWidth() / 2 - halfArrowSize;
							break;
						case 2:
							point = mInteractionLayout.getX() + mFifth.getX() + mFifth.getWidth() / 2 - halfArrowSize;
							break;
						case 3:
							point = mInteractionLayout.getX() + mForth.getX() + mForth.getWidth() / 2 - halfArrowSize;
							break;
						case 4:
							point = mInteractionLayout.getX() + mThird.getX() + mThird.getWidth() / 2 - halfArrowSize;
							break;
						case 5:
							point = mInteractionLayout.getX() + mSecond.getX() + mSecond.getWidth() / 2 - halfArrowSize;
							break;
						case 6:
							point = mInteractionLayout.getX() + mFirst.getX() + mFirst.getWidth() / 2 - halfArrowSize;
							break;
						}
						mArrowImage.setX(point);
						}});
			
	}

}
