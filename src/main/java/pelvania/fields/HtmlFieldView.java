package pelvania.fields;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.welrobex.webtebandroid.R;

import pelvania.data.Vaccine;
import pelvania.data.Vitamin;
import pelvania.fragments.EntityListAdapter;
import pelvania.model.PelvaNiaModel;

/**
 * Shows an HTML string in a WebView, with an optional danger header above it. Link clicks are sent
 * to the list adapter's fragment.
 */
public class HtmlFieldView extends RelativeLayout
{
	public EntityListAdapter mListAdapter;
	private ProgressBar mProgressBar;
	private RelativeLayout mDangerLayout;
	private WebView mWebView;
	
	// counts how many urls we are loading
	private int urlLoading;
	
	// CONSTRUCTORS
	public HtmlFieldView(Context context, AttributeSet attrs,int defStyle)
    {
       super(context, attrs, defStyle);
    }
	public HtmlFieldView(Context context, AttributeSet attrs)
    {
       super(context, attrs);
    }
	
	/**
	 * Only this constructor inflates the layout and sets up the WebView; the XML constructors
	 * leave every field null.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public HtmlFieldView(Context context)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.html_fragment, this);
		
		// getting the progress bar
		mProgressBar = (ProgressBar) v.findViewById(R.id.html_field_view_progressBar);
		
		// getting the danger layout
		mDangerLayout = (RelativeLayout) v.findViewById(R.id.html_field_view_danger_layout);
		
		// getting the web view
		mWebView = (WebView) v.findViewById(R.id.html_field_view_web_view);
		mWebView.setBackgroundColor(context.getResources().getColor(R.color.color_2));
		mWebView.setWebViewClient(new HtmlFieldVIewWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
	}

	public void addDangerView()
	{
		// removes all views in the layout
		mDangerLayout.removeAllViewsInLayout();
		
		// cast the meta data as a vaccine or vitamin
		if(PelvaNiaModel.getInstance().mMetaData instanceof Vaccine)
		{
			Vaccine vaccine = (Vaccine)PelvaNiaModel.getInstance().mMetaData;
			DangerView dangerView = new DangerView(getContext());
			dangerView.loadWithVaccine(vaccine);
			mDangerLayout.addView(dangerView);
		}
		else if(PelvaNiaModel.getInstance().mMetaData instanceof Vitamin)
		{
			Vitamin vitamin = (Vitamin)PelvaNiaModel.getInstance().mMetaData;
			DangerView dangerView = new DangerView(getContext());
			dangerView.loadWithVitamin(vitamin);
			mDangerLayout.addView(dangerView);
		}
	}
	
	public void loadWebView(String htmlString)
	{
		// The counter is reset for each new load so that the progress bar hides once started and
		// finished pages balance.
		urlLoading = 0;
		mWebView.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
	}
	public void reload()
	{
		urlLoading = 0;
		mWebView.reload();
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------
	// HtmlFieldVIewWebViewClient
	//--------------------------------------------------------------------------------------------------------------------------------
	class HtmlFieldVIewWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Every link is swallowed even when no adapter is set, so without an adapter clicks do
			// nothing.
			if(mListAdapter!=null)
			{
				mListAdapter.mFragment.openFragmentWithUrl(url);
			}
			// so the web view won't load the link
			return true;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			urlLoading+=1;
			// display the loading indicator
			mProgressBar.setVisibility(View.VISIBLE);
		}
		@Override
		public void onPageFinished(WebView view, String url)
		{
			// The bar hides only when every started page has finished, which covers nested or
			// redirected loads.
			urlLoading-=1;
			if(urlLoading==0)
			{
				// hide the loading view
				mProgressBar.setVisibility(View.INVISIBLE);
			}
		}
		 
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// An error also counts as a finished load; if both the error and the finished
			// callbacks fire, the counter drops below zero until the next load or reload resets it.
			urlLoading-=1;
			if(urlLoading==0)
			{
				// hide the loading view
				mProgressBar.setVisibility(View.INVISIBLE);
			}
		}
	}
}
