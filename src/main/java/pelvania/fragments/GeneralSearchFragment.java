/*
 * Runs the search screen laid over the main activity, which owns the shared search box and search
 * icon. Typing filters keyword suggestions locally through LocalListAdapter and its
 * KeyWordsFilter. A search key, icon tap or suggestion tap sends a query to PelvaNiaModel.
 * searchStarted and searchDone then toggle the loader and swap the list to a ServerListAdapter
 * over the model's result list, which is paged further as the user scrolls to the end. Tapping a
 * result pushes an EntityFragment or WebFragment on top and records it in the activity's
 * fragmentStack, which goBackGoGeneralSearchFragment unwinds when a new search or edit begins.
 */
package pelvania.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrobex.webtebandroid.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pelvania.activities.MainActivity;
import pelvania.activities.PelvaNiaApplication;
import pelvania.data.MetaData;
import pelvania.model.MyCustomOnItemClickListener;
import pelvania.model.ParserService;
import pelvania.model.PelvaNiaModel;
import pelvania.search.SearchObject;

/**
 * mMainActivity must be assigned before the view is created, because onCreateView dereferences it
 * at once; filterType picks both the local keyword source and, when no filter button has been
 * chosen, the category sent to the server.
 */
public class GeneralSearchFragment extends Fragment {

	/***********     Memeber Objects     ************/
	
	public SearchFilterTypeEnum filterType;
	/**
	 * Null means no filter button has been chosen since the view was built, so search() falls back
	 * to filterType; once set it overrides filterType.
	 */
	public SearchFilterTypeEnum selectedFilterType;
	public MainActivity mMainActivity;
	/**
	 * Kept in a field so backTapped and onDestroy can detach this exact watcher from the
	 * activity's search box, which outlives the fragment.
	 */
	public TextWatcher mTextWatcher;
	
	/*************************************************/
	
	/***********    Private Memebers     *************/
	
	private RelativeLayout mLoaderLayout;
	private ListView mLocalListView;
	private TextView mNoResultView;
	private HorizontalScrollView filtersScrollView;
	
	private Button allFilterButton;
	private Button diseaseFilterButton;
	private Button definitionFilterButton;
	private Button drugFilterButton;
	private Button treatmentsFilterButton;
	private Button examinationFilterButton;
	private Button vaccineFilterButton;
	private Button vitaminFilterButton;
	private Button questionFilterButton;
	
	private Button mGoBackBackgroundButton;
	
	/**
	 * Sorts case-insensitively, then breaks ties by exact code-point order, so "apple" and "Apple"
	 * get a fixed order: "Apple" sorts first because 'A' (65) is below 'a' (97).
	 */
	private static Comparator<String> ALPHABETICAL_ORDER = new Comparator<String>() {
	    public int compare(String str1, String str2) {
	        int res = String.CASE_INSENSITIVE_ORDER.compare(str1, str2);
	        if (res == 0) {
	            res = str1.compareTo(str2);
	        }
	        return res;
	    }
	};
	
	/***********************************************/
	
	
	private void goBackGoGeneralSearchFragment(){
		try{
			while(!mMainActivity.fragmentStack.isEmpty()){
				Fragment frag = mMainActivity.fragmentStack.peek();
				if(frag instanceof GeneralSearchFragment){
					return;
				}
				else{
					FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();
					Fragment topFragment = mMainActivity.fragmentStack.pop();
					ft.remove(topFragment);
					ft.commit();
				}
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.general_search_fragment, container, false);
        // Consuming every touch on the root keeps taps on empty areas from reaching views layered
        // beneath this fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
		initView(view);
		
		// The icon belongs to the activity, so this listener stays attached until backTapped
		// clears it; it unwinds pushed fragments, restarts the model's search and queries the
		// server.
		mMainActivity.searchImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				goBackGoGeneralSearchFragment();
				lowerKeyboard();
				PelvaNiaModel.getInstance().restartSearch();
				search();
			}
		});
		
		mTextWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Any edit first drops pushed result pages, so the suggestion list underneath
				// becomes visible again.
				goBackGoGeneralSearchFragment();
			}
			
			@Override
			public void afterTextChanged(Editable searchString) {
				
				mNoResultView.setVisibility(View.GONE);
				hideFilters();
				
				// After a server search the list holds a ServerListAdapter; typing switches back
				// to a fresh local adapter so suggestions replace the server results.
				if(!(mLocalListView.getAdapter() instanceof LocalListAdapter)){
					mLocalListView.setAdapter(new LocalListAdapter(getActivity(), R.layout.local_search_cell, new ArrayList<String>()));
				}
				
				 // A chosen filter resets to All, but null stays null, so a screen where no filter
				 // was ever picked keeps deferring to filterType.
				 if(selectedFilterType!=null){
					 selectedFilterType = SearchFilterTypeEnum.All;
				}
				LocalListAdapter adapter = ((LocalListAdapter)mLocalListView.getAdapter());
				// Filtering runs asynchronously, and publishResults later fills the adapter.
				adapter.getFilter().filter(searchString.toString());
			}
		};
		
		mMainActivity.searchEditText.addTextChangedListener(mTextWatcher);
		
		mMainActivity.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        	
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	            	lowerKeyboard();
					PelvaNiaModel.getInstance().restartSearch();
					search();
	            }
	            // Returning false leaves the event unconsumed, so the keyboard's default handling
	            // still runs after the search starts.
	            return false;
	        }
	    });
		
		// Resets the filter choice and hides the bar until the first successful All-mode result.
		// Registering in the model happens last, after all views exist.
		selectedFilterType = null;
		hideFilters();
		PelvaNiaModel.getInstance().searchFragment = this;
		
		return view;
	}
	
	@Override
	public void onResume() {
		// Reports a screen view named "Search" to the application's analytics tracker each time
		// the fragment resumes.
		Tracker t = ((PelvaNiaApplication) getActivity().getApplication()).getTracker();
		t.setScreenName("Search");
        t.send(new HitBuilders.AppViewBuilder().build());
		super.onResume();
	}
	
	private View.OnClickListener filterLisener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Taps are ignored while a search is loading, so a filter change cannot start a second
			// query over an unfinished one.
			if(mLoaderLayout.getVisibility()!= View.VISIBLE){
				allFilterButton.setSelected(false);
				diseaseFilterButton.setSelected(false);
				definitionFilterButton.setSelected(false);
				drugFilterButton.setSelected(false);
				treatmentsFilterButton.setSelected(false);
				examinationFilterButton.setSelected(false);
				vaccineFilterButton.setSelected(false);
				vitaminFilterButton.setSelected(false);
				questionFilterButton.setSelected(false);
				
				// Button ids are not in category order: filter_button4 is All and filter_button1
				// is Questions, matching the assignments in initView.
				switch (v.getId()) {
				case R.id.filter_button1:
					selectedFilterType = SearchFilterTypeEnum.Questions;
					questionFilterButton.setSelected(true);
					System.out.println("Filter: Question");
					break;
				case R.id.filter_button9:
					selectedFilterType = SearchFilterTypeEnum.Vitamins;
					vitaminFilterButton.setSelected(true);
					System.out.println("Filter: Vitamins");
					break;
				case R.id.filter_button8:
					selectedFilterType = SearchFilterTypeEnum.Vaccines;
					System.out.println("Filter: Vaccines");
					vaccineFilterButton.setSelected(true);
					break;
				case R.id.filter_button7:
					selectedFilterType = SearchFilterTypeEnum.Examinations;
					examinationFilterButton.setSelected(true);
					System.out.println("Filter: Examinations");
					break;
				case R.id.filter_button6:
					selectedFilterType = SearchFilterTypeEnum.Treatments;
					treatmentsFilterButton.setSelected(true);
					System.out.println("Filter: Treatments");
					break;
				case R.id.filter_button5:
					selectedFilterType = SearchFilterTypeEnum.Drugs;
					drugFilterButton.setSelected(true);
					System.out.println("Filter: Drugs");
					break;
				case R.id.filter_button2:
					selectedFilterType = SearchFilterTypeEnum.Definitions;
					definitionFilterButton.setSelected(true);
					System.out.println("Filter: Definitions");
					break;
				case R.id.filter_button3:
					selectedFilterType = SearchFilterTypeEnum.Diseases;
					diseaseFilterButton.setSelected(true);
					System.out.println("Filter: Diseases");
					break;
				case R.id.filter_button4:
					selectedFilterType = SearchFilterTypeEnum.All;	
					allFilterButton.setSelected(true);	
					System.out.println("Filter: All");
					break;
				default:
					break;
				}
				
				// The model's search is restarted before querying, so the new category starts from
				// the first block rather than appending to the old results.
				PelvaNiaModel.getInstance().restartSearch();
				search();
			}
		}
	};
	
	/**
	 * The visibility guard matters because searchDone calls this after every result block. Only
	 * the first showing resets the selection to All, and later pages keep the user's chosen
	 * button.
	 */
	private void showFilters(){
		if(filtersScrollView.getVisibility() != View.VISIBLE){
			filtersScrollView.setVisibility(View.VISIBLE);
			diseaseFilterButton.setSelected(false);
			definitionFilterButton.setSelected(false);
			drugFilterButton.setSelected(false);
			treatmentsFilterButton.setSelected(false);
			examinationFilterButton.setSelected(false);
			vaccineFilterButton.setSelected(false);
			vitaminFilterButton.setSelected(false);
			questionFilterButton.setSelected(false);
			allFilterButton.setSelected(true);
			// The scroll to the right end is posted 100 ms later rather than done at once, right
			// after the bar becomes visible.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					filtersScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
					
				}
			}, 100);
		}
	}
	
	/**
	 * Hiding keeps the buttons' selected states, which showFilters resets only when the bar is
	 * shown again.
	 */
	private void hideFilters(){
		filtersScrollView.setVisibility(View.GONE);
	}
	
	/*****************   UI Initializer   *********************/
	
	private void initView(View v){
		
		filtersScrollView = (HorizontalScrollView) v.findViewById(R.id.general_search_filter_scroll_view);
		filtersScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
		
		mNoResultView = (TextView) v.findViewById(R.id.general_search_empty_label);
		allFilterButton = (Button) v.findViewById(R.id.filter_button4);
		allFilterButton.setOnClickListener(filterLisener);
		diseaseFilterButton = (Button) v.findViewById(R.id.filter_button3);
		diseaseFilterButton.setOnClickListener(filterLisener);
		definitionFilterButton = (Button) v.findViewById(R.id.filter_button2);
		definitionFilterButton.setOnClickListener(filterLisener);
		drugFilterButton = (Button) v.findViewById(R.id.filter_button5);
		drugFilterButton.setOnClickListener(filterLisener);
		treatmentsFilterButton = (Button) v.findViewById(R.id.filter_button6);
		treatmentsFilterButton.setOnClickListener(filterLisener);
		examinationFilterButton = (Button) v.findViewById(R.id.filter_button7);
		examinationFilterButton.setOnClickListener(filterLisener);
		vaccineFilterButton = (Button) v.findViewById(R.id.filter_button8);
		vaccineFilterButton.setOnClickListener(filterLisener);
		vitaminFilterButton = (Button) v.findViewById(R.id.filter_button9);
		vitaminFilterButton.setOnClickListener(filterLisener);
		questionFilterButton = (Button) v.findViewById(R.id.filter_button1);
		questionFilterButton.setOnClickListener(filterLisener);
		
		// A tap on the background area returns the activity to normal mode without removing this
		// fragment here.
		mGoBackBackgroundButton = (Button) v.findViewById(R.id.general_search_background_button);
		mGoBackBackgroundButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mMainActivity.changeToNormalMode();
			}
		});
		
		mLocalListView = (ListView) v.findViewById(R.id.general_search_local_listView);
		// Starts with an empty local adapter, so nothing is listed until text is typed.
		mLocalListView.setAdapter(new LocalListAdapter(getActivity(), R.layout.local_search_cell, new ArrayList<String>()));
		mLoaderLayout = (RelativeLayout) v.findViewById(R.id.general_search_loader_layout);
		
		// Clicks run through MyCustomOnItemClickListener. super.onItemClick runs before
		// wasDoubleClicked() is consulted, and a tap it flags does nothing.
		mLocalListView.setOnItemClickListener(new MyCustomOnItemClickListener() {

			@SuppressWarnings("incomplete-switch")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				super.onItemClick(parent, view, position, id);
				if(!wasDoubleClicked()){
					// The adapter type tells which list is showing: local keyword strings or
					// server SearchObjects.
					if(mLocalListView.getAdapter() instanceof LocalListAdapter){
						
						String suggestion = (String)mLocalListView.getAdapter().getItem(position);
						PelvaNiaModel.getInstance().restartSearch();
						
						// A keyword with no entry in the parser's suggestions map is ignored,
						// though the model's search has already been restarted above.
						MetaData m = PelvaNiaModel.getInstance().mParser.suggestions.get(suggestion);
						if(m != null){
							lowerKeyboard();
							// setText fires mTextWatcher, which unwinds pushed fragments and
							// refilters. In All mode a server search follows; in other modes the
							// matching entity page opens directly.
							if(filterType == SearchFilterTypeEnum.All){
								mMainActivity.searchEditText.setText(suggestion);
								search();
							}
							else{
								mMainActivity.searchEditText.setText(suggestion);
								EntityFragment entityFragment = new EntityFragment();
								entityFragment.mMetaData = m;
								pushToFragment(entityFragment);
							}
						}
					}
					else{
						
						SearchObject so = (SearchObject) mLocalListView.getAdapter().getItem(position);
						// Web results open their URL. Other results are looked up by id in the
						// parser list for their type, and a failed lookup falls back to the URL
						// when one exists and otherwise does nothing.
						if(so.isWeb)
							pushWebFragmentWithUrl(so.url);
						else{
							
							MetaData meta = null;
							ParserService parser = PelvaNiaModel.getInstance().mParser;
							
							switch (so.searchObjectType) {
								case Disease:
									meta = parser.getMetaDataForId(so.objectId,parser.diseases);
									break;
								case Drug:
									meta = parser.getMetaDataForId(so.objectId,parser.drugs);
									break;
								case Examination:
									meta = parser.getMetaDataForId(so.objectId,parser.examinations);
									break;
								case Treatment:
									meta = parser.getMetaDataForId(so.objectId,parser.treatments);
									break;
								case Vaccine:
									meta = parser.getMetaDataForId(so.objectId,parser.vaccines);
									break;
								case Vitamin:
									meta = parser.getMetaDataForId(so.objectId,parser.vitamins);
									break;
								case Question:
									meta = parser.getMetaDataForId(so.objectId,parser.questions);
									break;
								case Definition:
									meta = parser.getMetaDataForId(so.objectId,parser.definitions);
									break;
							}
							
							if(meta == null){
								if(so.url != null)
									pushWebFragmentWithUrl(so.url);
							}
							else{
								EntityFragment entityFragment = new EntityFragment();
								entityFragment.mMetaData = meta;
								pushToFragment(entityFragment);
							}
						}
					}	
				}
			}
		});
		
		mLocalListView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Hiding the keyboard when a finger starts dragging the list gives the rows more
				// room.
				switch (scrollState){
					case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						lowerKeyboard();
						break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				// Paging applies only to server results. For example, with firstVisibleItem 10,
				// visibleItemCount 5 and totalItemCount 15 the last row is on screen, so the next
				// block is requested; this callback repeats while scrolling, and searchNextBlock
				// filters out repeats.
				if(!(mLocalListView.getAdapter() instanceof LocalListAdapter)){
					
					int lastInScreen = firstVisibleItem + visibleItemCount;
					if(lastInScreen == totalItemCount)
						searchNextBlock();
				}
			}
		});
	}
	
	private void searchNextBlock(){
		
		// Only a VALID search status fetches another block; any other status leaves the list as it
		// is.
		switch (PelvaNiaModel.getInstance().mSearchStatus) {
			case VALID:
				search();
		}
	}
	
	/**
	 * Like pushToFragment, but the fragment is added with a "web_fragment" tag and told which URL
	 * to load after being recorded in the activity's stack.
	 */
	private void pushWebFragmentWithUrl(String url){
		
		WebFragment webFragment = new WebFragment();
		FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.animator.push_animation, R.animator.push_animation);
		ft.add(R.id.fragment_container, webFragment,"web_fragment");
		ft.commit();
		
		MainActivity ma = (MainActivity) getActivity();
		ma.addFragmentToStack(webFragment);
		ma.showSearchBackButton();
		
		webFragment.loadWithUrl(url);
	}
		
	/**************   Search   ****************/
	
	private void search(){
		// selectedFilterType, once chosen, wins over filterType; the query text is always read
		// from the activity's search box at call time.
		mNoResultView.setVisibility(View.GONE);
		
		if(selectedFilterType != null)
			PelvaNiaModel.getInstance().searchServer(mMainActivity.searchEditText.getText().toString(),selectedFilterType);
		else
			PelvaNiaModel.getInstance().searchServer(mMainActivity.searchEditText.getText().toString(),filterType);
	}
	
	/**
	 * Showing the loader also blocks filter taps until searchDone hides it.
	 */
	public void searchStarted(){
		mLoaderLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The loader is hidden on both paths. On success the model's searchObjects list backs the
	 * adapter directly.
	 */
	public void searchDone(boolean failed){
		if(failed){
			mLoaderLayout.setVisibility(View.INVISIBLE);
			showErrorAlertBox();
		}
		else{
			mLoaderLayout.setVisibility(View.INVISIBLE);
			
			// An installed ServerListAdapter already wraps the model's list, so notifying it shows
			// newly appended blocks. Otherwise a new adapter is built over that list, replacing
			// the local suggestions.
			if(mLocalListView.getAdapter() instanceof ServerListAdapter) {
				ServerListAdapter adap = ((ServerListAdapter)mLocalListView.getAdapter());
				adap.notifyDataSetChanged();
			}
			else{
				mLocalListView.setAdapter(new ServerListAdapter(getActivity(), R.layout.server_search_cell, PelvaNiaModel.getInstance().searchObjects));
			}
			
			// Show No Result Label
			if(PelvaNiaModel.getInstance().searchObjects.size() == 0){
				mNoResultView.setVisibility(View.VISIBLE);
			}
			else{
				mNoResultView.setVisibility(View.GONE);
			}
			
			// The filter bar appears only for All-mode searches; category-specific screens never
			// show it.
			switch (filterType) {
				case All:
					showFilters();
					break;
				default:
					hideFilters();
					break;
			}
		}
	}
		
	/*************  Error  Alert ***************/
	
	private void showErrorAlertBox() {
		// The dialog cannot be dismissed by back or outside taps, so one of its two buttons must
		// be pressed; Cancel simply cancels it.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle(R.string.communication_error);
		alertDialogBuilder.setCancelable(false)
		.setPositiveButton(R.string.retry,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				
			}
		  })
		.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {

			  @Override
			  public void onClick(DialogInterface dialog, int id) {
			   dialog.cancel();
			  }
			});
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/********************************************/
	
	/***********  Fragment Handlers  *****************/
	
	private void pushToFragment(Fragment fragment){
		// Adds the fragment over this one in the shared container, records it in the activity's
		// stack for goBackGoGeneralSearchFragment to unwind, and shows the search back button.
		FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.animator.push_animation, R.animator.push_animation);
		ft.add(R.id.fragment_container, fragment);
		ft.commit();
		
		MainActivity ma = (MainActivity) getActivity();
		ma.addFragmentToStack(fragment);
		ma.showSearchBackButton();
	}
		
	private void lowerKeyboard() {
		
		// The keyboard is hidden through the search box's window token, because the box lives in
		// the activity rather than in this fragment's view.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mMainActivity.searchEditText.getWindowToken(), 0);
	}
	
	public void backTapped(View v){
		
		// The shared search box and icon are detached first, so they stop driving this fragment
		// once it is removed.
		mMainActivity.searchEditText.removeTextChangedListener(mTextWatcher);
		mMainActivity.searchImageView.setOnClickListener(null);
		
		// Lower Keyboard
		lowerKeyboard();
		
		// Remove Current Fragment
		FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();
		ft.remove(this);
		ft.commit();
		
		// Update Main Activity nav
		mMainActivity.hideSearchBackButton();
		mMainActivity.changeToNormalMode();
	}
	
	@Override
	public void onDestroy() {
		
		// Clears the model's reference and the watcher, since both the model and the search box
		// outlive this fragment.
		PelvaNiaModel.getInstance().searchFragment = null;
		mMainActivity.searchEditText.removeTextChangedListener(mTextWatcher);
		super.onDestroy();
	}
	
	/**********************************************/
	
	
	
	/*******************  List Adapters   *********************/
	
	// Search Server List Adapter
	private class ServerListAdapter extends ArrayAdapter<SearchObject>{

		/**
		 * Each row is inflated from this layout when no recycled view is offered.
		 */
		private int layoutResourceId;
		
		public ServerListAdapter(Context context,int resource,ArrayList<SearchObject> objects) {
			super(context, resource, objects);
			layoutResourceId = resource;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Rows are recycled, so every field, visibility and layout rule is set again on each
			// bind.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(layoutResourceId, null);
			}

			final SearchObject so = getItem(position);
			
			TextView titleTextView = (TextView) v.findViewById(R.id.server_search_headline_textview);
			TextView descriptionTextView = (TextView) v.findViewById(R.id.server_search_desciption_textview);
			titleTextView.setText(so.title);
			descriptionTextView.setText(so.description);
			final ImageView imageView = (ImageView) v.findViewById(R.id.server_search_image);
			// A late image for the row's earlier result is dropped.
			imageView.setTag(so);
			ImageView mask = (ImageView) v.findViewById(R.id.server_search_mask);
	
			// The literal text "null" is treated the same as a missing URL.
			if (so.imageUrl != null && !so.imageUrl.equals("null")){
				
				imageView.setVisibility(View.VISIBLE);
				mask.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(null);
				
				// Each bind starts its own download with the model's user agent. Only the listed
				// content types are accepted for the response.
				AsyncHttpClient client = new AsyncHttpClient();
				client.setUserAgent(PelvaNiaModel.getInstance().mUserAgent);
				String[] allowedContentTypes = new String[] { "application/pdf","image/png", "image/jpeg","binary/octet-stream" };
				client.get(so.imageUrl, new BinaryHttpResponseHandler(allowedContentTypes) {
					
					@Override
					public void onSuccess(byte[] fileData) {
						// The bitmap is applied only if the row still shows the same SearchObject;
						// decodeByteArray returns null for undecodable data, which leaves the
						// image empty.
						Bitmap bitmap = BitmapFactory.decodeByteArray(fileData, 0, fileData.length);
						if (imageView.getTag() == so)
							imageView.setImageBitmap(bitmap);
					}
				});
				
				((RelativeLayout.LayoutParams) titleTextView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
				((RelativeLayout.LayoutParams) descriptionTextView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
			}
			else{
				
				// With no image the text views align to the parent's right edge. The other branch
				// removes that rule by passing 0, because a recycled row may still carry it.
				mask.setVisibility(View.INVISIBLE);
				imageView.setVisibility(View.INVISIBLE);
				((RelativeLayout.LayoutParams) titleTextView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				((RelativeLayout.LayoutParams) descriptionTextView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			return v;
		}
	}
	
	// Local List Adapter
	private class LocalListAdapter extends ArrayAdapter<String>{

		/**
		 * filterredList starts as the same list handed to the superclass and is replaced by each
		 * published result; searchables is fixed at construction from filterType and holds
		 * MetaData entries, each cast when filtering.
		 */
		private int layoutResourceId;
		private ArrayList<String> filterredList;
		private ArrayList searchables;
		private KeyWordsFilter filter;
		
		public LocalListAdapter(Context context,int resource,ArrayList<String> objects) {
			super(context, resource, objects);
			layoutResourceId = resource;
			filterredList = objects;
			switch (filterType) {
				case All:
					searchables = PelvaNiaModel.getInstance().mParser.searchableObjects;
					break;
				case Diseases:
					searchables = PelvaNiaModel.getInstance().mParser.diseases;
					break;
				case Definitions:
					searchables = PelvaNiaModel.getInstance().mParser.definitions;
					break;
				case Drugs:
					searchables = PelvaNiaModel.getInstance().mParser.drugs;
					break;
				case Treatments:
					searchables = PelvaNiaModel.getInstance().mParser.treatments;
					break;
				case Examinations:
					searchables = PelvaNiaModel.getInstance().mParser.examinations;
					break;
				case Vaccines:
					searchables = PelvaNiaModel.getInstance().mParser.vaccines;
					break;
				case Vitamins:
					searchables = PelvaNiaModel.getInstance().mParser.vitamins;
					break;
				case Questions:
					searchables = PelvaNiaModel.getInstance().mParser.questions;
					break;
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(layoutResourceId, null);
			}

			// Text is read from filterredList rather than getItem, and both hold the same strings
			// after each publishResults.
			String keyword = filterredList.get(position);
			TextView label = (TextView) v.findViewById(R.id.local_cell_text_view);
			label.setText(keyword);
						
			return v;
		}

		@Override
		public Filter getFilter() {
			// Created lazily and reused, so every call filters with the same instance.
			if(filter == null){
				filter = new KeyWordsFilter();
			}
			return filter;
		}
		
		private class KeyWordsFilter extends Filter {
			
			@SuppressLint("DefaultLocale")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				
					// Runs on the filter's worker thread. An empty constraint yields an empty
					// list, which clears the suggestions.
					String searchString = constraint.toString();
					FilterResults results = new FilterResults();
					
					if (constraint == null || constraint.length() == 0) {
						results.values = new ArrayList<String>();
						results.count = 0;
						return results;
					}
					
					
					// If any keyword of an entry starts with the text, every keyword of that entry
					// is added, so some added words may not contain the text at all; entries
					// sharing a keyword add it more than once.
					List<String> matchedKeyWords = new ArrayList<String>();
					for (Object object : searchables) {
						MetaData metaData = (MetaData) object;
						for (String keyword : metaData.keyWords()) {
							if (keyword.toLowerCase().startsWith(searchString.toLowerCase())) {
								matchedKeyWords.addAll(metaData.keyWords());
								break;
							}
						}
					}
					
					// One bucket is made per possible match position. A match index is always
					// smaller than its word's length, which is at most max, so buckets.get(index)
					// stays in range.
					int max = 0;
					for (String s : matchedKeyWords) {
						max = Math.max(max, s.length());
					}
					
					ArrayList<ArrayList<String>> buckets = new ArrayList<ArrayList<String>>();
					ArrayList<String> notContainString = new ArrayList<String>();
					
					for (int x =0;x<max ;x++){
						buckets.add(new ArrayList<String>());
					}
					
					// Words are grouped by where the text first appears. For the text "pa" and
					// words Pain, pasta, Spain and Map, bucket 0 gets Pain and pasta, bucket 2
					// gets Spain, and Map goes to notContainString.
					for (String s : matchedKeyWords) {
						int index = s.toLowerCase().indexOf(searchString.toLowerCase());
						if (index == -1) {
							notContainString.add(s);
						} else {
							buckets.get(index).add(s);
						}
					}

					// Buckets are sorted with ALPHABETICAL_ORDER and joined in position order,
					// with non-containing words last and unsorted; the example yields Pain, pasta,
					// Spain, Map.
					ArrayList<String> finalArray = new ArrayList<String>();
					for (int x=0;x<buckets.size();x++){
						ArrayList<String> array = buckets.get(x);
						Collections.sort(array, ALPHABETICAL_ORDER);
						finalArray.addAll(array);
					}
					
					finalArray.addAll(notContainString);

					results.values = finalArray;
					results.count = finalArray.size();

					return results;
				}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				
				// Runs on the UI thread. The adapter's own backing list is cleared and refilled
				// with the results, and no results leave the list empty.
				filterredList = (ArrayList<String>) results.values;
				if (results != null && results.count > 0) {
					clear();

					for (String s : filterredList) {
						add(s);
					}
					notifyDataSetChanged();
				} else {
					clear();
					notifyDataSetChanged();
				}
			}
		}
	}
	
	/*******************************************************************/
}
