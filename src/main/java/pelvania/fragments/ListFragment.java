/*
 * Shows a list of MetaData entries, either a content list (diseases, drugs, vaccines and similar)
 * whose taps open an EntityFragment, or a filter list (specialty, insurance, country, city) whose
 * taps write the choice into the shared DoctorWizardManager and close the list. Callers set
 * explorerType, and optionally listData, before the view is created. If listData is still null,
 * updateTable asks the parser to move the matching file up its queue and registers a local
 * broadcast receiver. When the broadcast names that file, the receiver reads the parsed list from
 * PelvaNiaModel and builds the adapter.
 */
package pelvania.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrobex.webtebandroid.R;

import java.util.ArrayList;
import java.util.List;

import pelvania.activities.MainActivity;
import pelvania.data.City;
import pelvania.data.Country;
import pelvania.data.Insurance;
import pelvania.data.MetaData;
import pelvania.data.Specialty;
import pelvania.model.DoctorWizardManager;
import pelvania.model.MyCustomOnItemClickListener;
import pelvania.model.PelvaNiaModel;

public class ListFragment extends Fragment {
	/**
	 * Chooses the headline, the click handling, the cell layout and which parsed file to wait for,
	 * so it must be set before onCreateView runs.
	 */
	public ExplorerType explorerType;
	/**
	 * Null means the data is not parsed yet. Filter lists are replaced by a copy before the
	 * placeholder goes in, so the model's own list is left unchanged.
	 */
	public ArrayList listData;
	/**
	 * Optional; when present, its buttons are refreshed before this list closes so they show the
	 * new choice.
	 */
	public DoctorsSearchFragment mDoctorsSearchFragment;
	private TextView mHeadline;
	private ListView mListView;
	/**
	 * Only set while waiting for data; it is compared with the "state" extra of each parse
	 * broadcast.
	 */
	private String neededFile;
	
	private BroadcastReceiver mFileUpdatedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String filename =  intent.getStringExtra("state");
			PelvaNiaModel model = PelvaNiaModel.getInstance();
			// Broadcasts for other files are ignored, and the receiver stays registered for the
			// next one.
			if (filename.equals(neededFile)) {
				switch (explorerType) {
				case SPECIALTY:
					listData = model.mParser.specialties;
					break;
				case COUNTRY:
					listData = model.mParser.countries;
					break;
				case INSURANCE:
					listData = model.mDoctorWizardManager.mCountry.mInsuranceCompanies;
					break;
				case CITY:
					listData = model.mDoctorWizardManager.mCountry.cities;
				default:
					break;
				}
				// Every list that waits here is a filter list, so it gets the placeholder entry too.
				listData = new ArrayList<MetaData>(listData);
				listData.add(0, model.mFakeMetaData);
				// Unregistering means at most one broadcast fills the list; updateTable then takes
				// its adapter branch because listData is no longer null.
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFileUpdatedReceiver);
				updateTable();
			}
		}
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_fragment, container, false);
		// Returning true consumes every touch on the root view, so taps on empty space do not
		// reach the views behind this fragment.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		acquireUIElements(view);
		MainActivity ma = (MainActivity) getActivity();
		
		switch (explorerType) {
		case SPECIALTY:
		case INSURANCE:
		case COUNTRY:
		case CITY: {
			// With preloaded data the placeholder goes in here; otherwise the receiver adds it
			// later. For example, 3 countries become 4 rows, and position 2 is the second country.
			if (listData != null) {
				listData = new ArrayList<MetaData>(listData);
				listData.add(0, PelvaNiaModel.getInstance().mFakeMetaData);
			}
			break;
		}
		default:
			break;
		}
		
		ma.showGoogleAd(null);

		switch (explorerType) {
		case DISEASES:
			mHeadline.setText(getActivity().getResources().getString(R.string.disease_headline));
			break;
		case VITAMINS:
			mHeadline.setText(getActivity().getResources().getString(R.string.vitamin_headline));
			break;
		case VACCINES:
			mHeadline.setText(getActivity().getResources().getString(R.string.vaccine_headline));
			break;
		case DEFINITIONS:
			mHeadline.setText(getActivity().getResources().getString(R.string.definition_headline));
			break;
		case EXAMINATIONS:
			mHeadline.setText(getActivity().getResources().getString(R.string.examination_headline));
			break;
		case DRUGS:
			mHeadline.setText(getActivity().getResources().getString(R.string.drug_headline));
			break;
		case QUESTIONS:
			mHeadline.setText(getActivity().getResources().getString(R.string.question_headline));
			break;
		case TREATMENTS:
			mHeadline.setText(getActivity().getResources().getString(R.string.treatment_headline));
			break;
		case SPECIALTY:
			mHeadline.setText(getActivity().getResources().getString(R.string.specialty_headline));
			break;	
		case INSURANCE:
			mHeadline.setText(getActivity().getResources().getString(R.string.insurance_companies_headline));
			break;
		case COUNTRY:
			mHeadline.setText(getActivity().getResources().getString(R.string.country_headline));
			break;
		case CITY:
			mHeadline.setText(getActivity().getResources().getString(R.string.city_headline));
			break;
		default:
			break;
		}

		
		mListView.setOnItemClickListener(new MyCustomOnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				super.onItemClick(parent, view, position, id);

				// Taps that the superclass reports as double clicks do nothing, so a fast second
				// tap cannot act on a list that is already closing.
				if (!wasDoubleClicked()) {
					DoctorWizardManager manager = PelvaNiaModel.getInstance().mDoctorWizardManager;
					MetaData item = (MetaData) listData.get(position);
					// an objectId of -9999999 marks the placeholder entry inserted at the top of the list
					switch (explorerType) {
					case SPECIALTY: {
						// Tapping the placeholder while a main specialty is chosen clears only the
						// sub-specialty. A first tap therefore steps back one level, and a second
						// tap would clear the main specialty too.
						if (item.objectId() == -9999999) {
							if (manager.mSpecialty != null) {
								manager.mSubSpecialty = null;
							} else {
								manager.mSpecialty = null;
								manager.mSubSpecialty = null;								
							}
 						} else {
							Specialty specialty = (Specialty)listData.get(position);
							// A child sets only the sub-specialty. A parent resets the
							// sub-specialty, because the old one may belong to a different parent.
							if (specialty.isChild()) {
								PelvaNiaModel.getInstance().mDoctorWizardManager.mSubSpecialty = specialty;
							} else {
								PelvaNiaModel.getInstance().mDoctorWizardManager.mSpecialty = specialty;
								PelvaNiaModel.getInstance().mDoctorWizardManager.mSubSpecialty = null;
							}
						}
						backTapped(null);
						break;	
					}
					case INSURANCE: {
						if (item.objectId() == -9999999) {
							manager.mInsurance = null;
						} else {
							manager.mInsurance = (Insurance)listData.get(position);
						}
						backTapped(null);
						break;	
					}
					case COUNTRY: {
						if (item.objectId() == -9999999) {
							manager.mCountry = null;
						} else {
							manager.mCountry = (Country)listData.get(position);
						}
						// Insurance and city are cleared on every country tap, because their lists
						// are read from manager.mCountry.
						manager.mInsurance = null;
						manager.mCity = null;
						backTapped(null);
						break;	
					}
					case CITY: {
						if (item.objectId() == -9999999) {
							manager.mCity = null;
						} else {
							manager.mCity = (City)listData.get(position);
						}
						backTapped(null);
						break;	
					}
					default: {
						// Content lists open the tapped entry in a new EntityFragment stacked
						// above this one.
						EntityFragment entityFragment = new EntityFragment();
						entityFragment.mMetaData = (MetaData) listData.get(position);		
						pushToFragment(entityFragment);
						break;
					}
					}
				}
			}
		});
		updateTable();
		return view;
	}
	
	/**
	 * With no data, it picks the file name to match and raises that parser job's priority before
	 * it starts listening; with data, it binds a fresh adapter over listData.
	 */
	private void updateTable() {
		if (listData == null) {
			switch (explorerType) {
			case SPECIALTY:
				neededFile = "Specialties";
				PelvaNiaModel.getInstance().mParser.increasePriorityForFile("parseSpecialties");
				break;
			case INSURANCE:
				neededFile = "InsuranceCompanies";
				PelvaNiaModel.getInstance().mParser.increasePriorityForFile("parseInsuranceCompanies");
				break;
			case COUNTRY:
				neededFile = "Countries";
				PelvaNiaModel.getInstance().mParser.increasePriorityForFile("parseCountries");
				break;
			case CITY:
				neededFile = "Cities";
				PelvaNiaModel.getInstance().mParser.increasePriorityForFile("parseCities");
				break;
			default:
				break;
			}
			// The receiver is registered under this action on every call with null data, and it is
			// removed in the receiver, in backTapped or in onDestroyView.
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFileUpdatedReceiver, new IntentFilter("file_parsed_notification"));
		} else {
			ListListAdapter listAdapter = new ListListAdapter(getActivity(), R.layout.explorer_cell, listData);
			mListView.setAdapter(listAdapter);
		}
	}
	
	@Override
	public void onDestroyView() {
		// A list removed without backTapped, such as by popToRoot, stops listening here.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFileUpdatedReceiver);
		super.onDestroyView();
	}

	private void acquireUIElements(View view) {
		mHeadline = (TextView) view.findViewById(R.id.list_headline_textView);
		mListView = (ListView) view.findViewById(R.id.list_list_view);
	}

	/**
	 * Used for filter selections and the back button. It refreshes the search screen first, stops
	 * listening for parse broadcasts, and then removes this fragment with the pop animation.
	 */
	public void backTapped(View v) {
		if (mDoctorsSearchFragment != null) {
			mDoctorsSearchFragment.refreshButtons();
		}
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFileUpdatedReceiver);
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.animator.pop_animation, R.animator.pop_animation);
		ft.remove(this);
		ft.commit();
		
	}
	
	/**
	 * The new fragment is added on top of this one rather than replacing it, and MainActivity is
	 * told so it can track the stack.
	 */
	private void pushToFragment (Fragment fragment) {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.animator.push_animation, R.animator.push_animation);
		ft.add(R.id.fragment_container, fragment);
		ft.commit();
		MainActivity ma = (MainActivity)getActivity();
		ma.addFragmentToStack(fragment);
	}
	
	/**
	 * Holds the same list object as listData, so the rows are indexed exactly as the click handler
	 * reads them.
	 */
	private class ListListAdapter extends ArrayAdapter<MetaData> {
		Context mContext;
		int layoutResourceId;
		List<MetaData> data;

		public ListListAdapter(Context context, int resource,
				List<MetaData> objects) {
			super(context, resource, objects);
			mContext = context;
			layoutResourceId = resource;
			data = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is, and only its text and arrow visibility are set again
			// below.
			if (convertView == null) {
				LayoutInflater inflater = ((Activity) mContext)
						.getLayoutInflater();
				convertView = inflater
						.inflate(layoutResourceId, parent, false);
			}
			MetaData objectItem = data.get(position);
			TextView textViewItem = (TextView) convertView
					.findViewById(R.id.explorer_cell_text_view);
			switch (explorerType) {
			case SPECIALTY:
			case INSURANCE:
			case COUNTRY:
			case CITY: {
				((ImageView) convertView.findViewById(R.id.explorer_cell_arrow_imageview)).setVisibility(View.INVISIBLE);
				textViewItem.setText(objectItem.name());
				break;
			}
			default:
				// The English name is shown in parentheses only when it is neither null nor the
				// literal text "null". For example, name "X" with English name "Y" shows "X(Y)".
				if (objectItem.englishName() == null || objectItem.englishName().equals("null")) {
					textViewItem.setText(objectItem.name());
				} else {
					textViewItem.setText(objectItem.name() + "(" + objectItem.englishName() + ")");
				}
				break;
			}
			return convertView;
		}

	}
}
