/*
 * Lists the selected doctor's insurance companies, one text row per entry, or a centered message
 * when the list is empty. It reuses the education layout and its list view, and its adapter hands
 * the list to ArrayAdapter so the base class supplies the row count.
 */
package pelvania.views;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrobex.webtebandroid.R;

import java.util.List;

import pelvania.doctors.Doctor;
import pelvania.model.DoctorWizardManager;
import pelvania.model.PelvaNiaModel;

public class InsuranceView extends RelativeLayout
{
	private ListView			mListView;
	private DoctorWizardManager	mDoctorWizardManager;
	private Doctor				mDoctor;

	public InsuranceView(Context context)
	{
		super(context);

		initView();

		mDoctorWizardManager = PelvaNiaModel.getInstance().mDoctorWizardManager;
		mDoctor = mDoctorWizardManager.mSelectedDoctor;

		// mInsuranceCompanies must be non-null here; an empty list takes the message branch,
		// styled like the education view's.
		if (mDoctor.mInsuranceCompanies.size() == 0)
		{
			mListView.setVisibility(View.GONE);
			TextView textView = new TextView(context);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			textView.setLayoutParams(layoutParams);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textView.setTextColor(context.getResources().getColor(R.color.color_1));
			textView.setGravity(Gravity.CENTER);
			textView.setText(context.getString(R.string.doctor_profile_no_insurance_companies));
			addView(textView);

		}
		else
			mListView.setAdapter(new InsuranceListAdapter(getContext(), R.layout.insurance_cell, mDoctor.mInsuranceCompanies));
	}

	private void initView()
	{
		// Reuses the education layout and its list id, so changes to that layout affect both
		// views.
		RelativeLayout window = (RelativeLayout) inflate(getContext(), R.layout.education_view_layout, null);
		addView(window);

		mListView = (ListView) window.findViewById(R.id.education_view_list_view);
	}

	private class InsuranceListAdapter extends ArrayAdapter<String>
	{
		Context				mContext;
		int					layoutResourceId;
		List<String>	data = null;

		public InsuranceListAdapter(Context mContext, int layoutResourceId, List<String> data)
		{
			// Passing the list to the base class lets ArrayAdapter's getCount report its size, so
			// no override is needed here, unlike in the education adapter.
			super(mContext, layoutResourceId, data);
			this.mContext = mContext;
			this.layoutResourceId = layoutResourceId;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// create a new view of my layout and inflate it in the row 
			if (convertView == null)
			{
				// Same Activity cast as the education adapter; the inflater comes from that
				// Activity.
				LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
				convertView = inflater.inflate(layoutResourceId, parent, false);
			}

			// get the TextView and then set the text (item name)
			String objectItem = data.get(position);

			TextView textViewItem = (TextView) convertView.findViewById(R.id.insurance_cell_text);
			textViewItem.setText(objectItem);

			return convertView;
		}
	}
}
