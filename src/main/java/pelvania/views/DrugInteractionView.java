/*
 * Lets the user pick two drugs from autocomplete lists, stores them on a shared Field and asks the
 * PelvaNiaModel singleton to look up their interaction. Progress comes back as local broadcasts
 * whose "state" extra drives a loader, a retry dialog or a DrugInteractionResultView laid over the
 * form. The receiver is registered per check and unregisters itself when the check ends, and
 * closing the result clears the selections for the next check. A Field passed to the constructor
 * fixes the first drug and disables its box.
 */
package pelvania.views;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrobex.webtebandroid.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import pelvania.data.Drug;
import pelvania.entity.Field;
import pelvania.entity.FieldType;
import pelvania.model.MyCustomOnItemClickListener;
import pelvania.model.PelvaNiaModel;

public class DrugInteractionView  extends RelativeLayout
{
	
	
	
	
	
	private Context mContext;
	/**
	 * Carries the chosen drugs and, after a check, the interaction text and level; the same object
	 * goes to the model and the result view.
	 */
	public Field  mDrugInteractionField;
	private AutoCompleteTextView mFirstDrugTextView;
	private AutoCompleteTextView mSecondDrugTextView;
	private Button mCheckButton;
	private RelativeLayout mLoaderLayout;
	
	private DrugInteractionResultView drugInteractionResultView;
	
	public DrugInteractionView(Context context) {
			super(context);
			mContext = context;
			initView();
		}

	/**
	 * Requires field.mDrugA to be set already, since initView shows that drug and locks the first
	 * box.
	 */
	public DrugInteractionView(Context context,Field field) {
		super(context);
		mDrugInteractionField = field;
		mContext = context;
		initView();
	}
	
	private void initView()
	{
		RelativeLayout view = (RelativeLayout) inflate(getContext(),R.layout.drug_interaction_layout,null);
		addView(view);
		// Child views are wired before the field check below, which needs mFirstDrugTextView;
		// listeners read mDrugInteractionField only when they fire, so a field created afterwards
		// is still the one they use.
		initView(view);
		view.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        return true;
		    }
		});
		if(mDrugInteractionField == null)
		{
			// With no field supplied, an empty DRUG_INTERACTION field is built from a collapsible,
			// closed config titled DrugInteraction; a JSONException is ignored, keeping whatever
			// keys were added.
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("Collapsable", true);
				jsonObj.put("IsOpened", false);
				jsonObj.put("Title", "DrugInteraction");
			} catch (JSONException e) {
			}
		
			mDrugInteractionField = new Field(FieldType.DRUG_INTERACTION,jsonObj);
		}else{
					
			mFirstDrugTextView.setText(mDrugInteractionField.mDrugA.name() + " (" + mDrugInteractionField.mDrugA.englishName() + ")");
			mFirstDrugTextView.setEnabled(false);
		}
	}

	private void initView(View view)
	{
		mLoaderLayout = (RelativeLayout)view.findViewById(R.id.drug_interaction_loader_layout);
		
		mFirstDrugTextView = (AutoCompleteTextView)view.findViewById(R.id.drug_interaction_first_drug_editText);
		// Suggestions appear from the first typed character.
		mFirstDrugTextView.setThreshold(1);
		mFirstDrugTextView.setAdapter(new DrugListAdapter(mContext, R.layout.drug_interaction_list_cell));
		mFirstDrugTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the box clears its text for a new search; the drug already stored in the
				// field stays until another is picked or the result closes.
				mFirstDrugTextView.setText("");
				
			}
		});
		mFirstDrugTextView.setOnItemClickListener(new MyCustomOnItemClickListener()  {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				super.onItemClick(parent, view, position, id);
				// Skipped when the base listener reports a double click, so a repeated tap does
				// not run the selection again.
				if(!wasDoubleClicked())
				{
					// The keyboard is hidden so the rest of the form is visible after a pick.
					InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mFirstDrugTextView.getWindowToken(), 0);
					Drug d= (Drug)parent.getItemAtPosition(position);
					mDrugInteractionField.mDrugA = d;

					mFirstDrugTextView.setText(d.name() + " (" + d.englishName() + ")");
				}
			}
		});
		
		mSecondDrugTextView = (AutoCompleteTextView)view.findViewById(R.id.drug_interaction_second_drug_editText);
		mSecondDrugTextView.setThreshold(1);
		mSecondDrugTextView.setAdapter(new DrugListAdapter(mContext, R.layout.drug_interaction_list_cell));
		mSecondDrugTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSecondDrugTextView.setText("");
				
			}
		});
		mSecondDrugTextView.setOnItemClickListener(new MyCustomOnItemClickListener()  {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				super.onItemClick(parent, view, position, id);
				if(!wasDoubleClicked())
				{
					InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSecondDrugTextView.getWindowToken(), 0);
								Drug d= (Drug)parent.getItemAtPosition(position);
								mDrugInteractionField.mDrugB = d;
								mSecondDrugTextView.setText(d.name() + " (" + d.englishName() + ")");
								
				}
			}
		});
		
		mCheckButton = (Button)view.findViewById(R.id.drug_interaction_check_button);
		mCheckButton.setOnClickListener(new View.OnClickListener() {
			
			

			@Override
			public void onClick(View v) {
				// The same-drug test compares references, so it catches the same list item picked
				// in both boxes.
				if(mDrugInteractionField.mDrugA == null || mDrugInteractionField.mDrugB == null)
				{
					Toast.makeText(mContext, mContext.getString(R.string.drug_interaction_missing_drug_text), Toast.LENGTH_SHORT).show();
				}else if(mDrugInteractionField.mDrugA == mDrugInteractionField.mDrugB)
				{
					Toast.makeText(mContext, mContext.getString(R.string.drug_interaction_same_drugs_text), Toast.LENGTH_SHORT).show();
				}else
				{
					// Registering before the request means the model's first "start" broadcast is
					// not missed.
					LocalBroadcastManager.getInstance(mContext).registerReceiver(mGetInteractionReceiver,new IntentFilter("get_drug_interaction_status_changed_notification"));
					PelvaNiaModel.getInstance().getDrugInteractionForField(mDrugInteractionField);
				}
			}
		});
		
		mSecondDrugTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				System.out.println("onFocusChange: "+hasFocus);
				if(hasFocus)
				{
					// Stored as an int; only its difference to a later reading is used. If focus
					// is lost less than 1000 ms after it was gained, it is taken back: gained at t
					// and lost at t + 300 refocuses, lost at t + 1500 does not.
					time = (int) System.currentTimeMillis();
				}else if(time!=-1 && ((int) System.currentTimeMillis() -time) < 1000 )
				{
					mSecondDrugTextView.requestFocus();
				}
			}
		});
	}
	
	private BroadcastReceiver mGetInteractionReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// "start" shows the loader; "failed" and "done" hide it and unregister, so the
			// receiver lives for one check only.
			String state = intent.getStringExtra("state");
			if(state.equals("start"))
			{
				mLoaderLayout.setVisibility(View.VISIBLE);
			}else if(state.equals("failed"))
			{
				mLoaderLayout.setVisibility(View.INVISIBLE);
				LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
				showErrorAlertBox();
			}else if (state.equals("done")) {
				mLoaderLayout.setVisibility(View.GONE);
				LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
				// A level of -1 after the model finishes means no interaction was found, so only a
				// toast is shown.
				if(mDrugInteractionField.mInteractionLevel == -1)
				{
					Toast.makeText(mContext, mContext.getString(R.string.drug_interaction_no_interaction_text), Toast.LENGTH_SHORT).show();
				}else
				{
					showResultView();
				}
				
			}
			
		}
	};
	
	/**
	 * Stays -1 until the second box first gains focus, which keeps the refocus check off until
	 * then.
	 */
	int time = -1;
	
	//Show the drug interaction result view
	private void showResultView()
	{
		// A new result view is built for every successful check; the back reference lets its
		// button call closeResultView.
		drugInteractionResultView = new DrugInteractionResultView(mContext);
		drugInteractionResultView.loadWithField(mDrugInteractionField);
		drugInteractionResultView.mDrugInteractionView = this;
		addView(drugInteractionResultView);
		drugInteractionResultView.bringToFront();
	}
	
	public boolean closeResultView()
	{
		// The first drug is cleared only when its box is editable, so a first drug fixed by the
		// two-argument constructor survives; the second is always cleared.
		if(mFirstDrugTextView.isEnabled())
		{
			mFirstDrugTextView.setText("");
			mDrugInteractionField.mDrugA = null;
		}
		mSecondDrugTextView.setText("");
		mDrugInteractionField.mDrugB = null;
		// Returns true only when a result view was actually removed.
		if(drugInteractionResultView == null)
			return false;
		else{
			removeView(drugInteractionResultView);
			drugInteractionResultView = null;
			return true;
		}
	}
	
	/**
	 * Suggestion adapter over the model parser's drug list, with a filter matching name prefixes.
	 */
	private class DrugListAdapter extends ArrayAdapter<Drug>

	{
		private ArrayList<Drug> allDrugs;
		private ArrayList<Drug> filterredDrugs = new ArrayList<Drug>();
		private int viewResourceId;
		
		public DrugListAdapter(Context context,int viewResourceId) {
			// The ArrayAdapter's own list starts empty and rows appear once publishResults adds
			// matches; getView reads filterredDrugs by position, which lines up because
			// publishResults fills both from the same list.
			super(context, viewResourceId);
			filterredDrugs.addAll(PelvaNiaModel.getInstance().mParser.drugs);
			allDrugs = new ArrayList<Drug>();
			allDrugs.addAll(PelvaNiaModel.getInstance().mParser.drugs);
			this.viewResourceId = viewResourceId;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Recycled rows are reused and only their label is rewritten.
			if (v == null) {
				LayoutInflater vi;
				vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(viewResourceId, null);
			}
			Drug drug = filterredDrugs.get(position);
			TextView drugLabel = (TextView) v.findViewById(R.id.drug_interaction_cell_text_view);
			drugLabel.setText(drug.name() + " (" + drug.englishName() + ")");
			return v;
		}
		
		
		private DrugsFilter filter;
		@Override
		public Filter getFilter() {
			// One filter is created lazily and reused for every query.
			if (filter == null){
				filter = new DrugsFilter();
			}
			return filter;
		}
		
	private class DrugsFilter extends Filter
	{
	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		constraint = constraint.toString().toLowerCase();
		CharSequence sequence = constraint;
		
		FilterResults result = new FilterResults();
		if(sequence != null && sequence.toString().length() > 0)
		{
			ArrayList<Drug> filteredItems = new ArrayList<Drug>();
			int count = allDrugs.size();
			for(int i = 0 ; i< count ; i++ )
			{
				Drug d = allDrugs.get(i);
				
				// English names match a case-insensitive prefix, while name() is compared as is
				// with the lowercased query. Typing "asp" matches an English name "Aspirin".
				if(d.englishName().toLowerCase().startsWith(sequence.toString().toLowerCase()) || d.name().startsWith(sequence.toString()))
				{
					filteredItems.add(d);
				}
			}
			result.count = filteredItems.size();
			result.values = filteredItems;
		}else
		{
			// An empty query yields the full list.
			synchronized(this)
			{
				result.values = allDrugs;
				result.count = allDrugs.size();
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void publishResults(CharSequence constraint,FilterResults results) {
		filterredDrugs = (ArrayList<Drug>)results.values;
		// Only a non-empty result rebuilds the adapter's list: cleared, refilled in result order,
		// then notified so the dropdown redraws.
		if(results != null && results.count >0)
		{
						clear();
					for(Drug c : filterredDrugs)
					{
						add(c);
					}
					notifyDataSetChanged();
		}

		}
	}
	}


	private void showErrorAlertBox()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		// set title
		alertDialogBuilder.setTitle(R.string.communication_error);
		
 
			// Not cancelable, so the user must choose retry or cancel.
			alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton(R.string.retry,new DialogInterface.OnClickListener() {
					// Retry checks the same pair again.
					public void onClick(DialogInterface dialog,int id) {
						// Re-runs the button's validation, registers the receiver again after it
						// removed itself on failure, and requests the same pair.
						mCheckButton.performClick();
					}
				  })
				.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// Cancel only closes the dialog; both chosen drugs stay selected.
						dialog.cancel();
						
					}
				});		
 
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
 
				// show it
				alertDialog.show();
	}
}
