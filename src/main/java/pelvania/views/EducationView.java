/*
 * Shows the selected doctor's CV sections as a list, one row per text field that is present, or a
 * centered message when none are. The constructor inflates the layout first, then reads the doctor
 * from the model singleton, builds an ordered list of cell types and hands it to the inner
 * adapter. The adapter turns each cell type into a row by choosing a headline string resource, the
 * matching doctor text and an icon, so these three mappings have to stay in step for each cell
 * type.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrobex.webtebandroid.R;

import java.util.ArrayList;
import java.util.List;

import pelvania.doctors.Doctor;
import pelvania.model.DoctorWizardManager;
import pelvania.model.PelvaNiaModel;

public class EducationView extends RelativeLayout
{
	private ListView			mListView;
	private DoctorWizardManager	mDoctorWizardManager;
	private Doctor				mDoctor;

	public EducationView(Context context)
	{
		super(context);

		// initView has to run before anything below, since it is what assigns mListView, which
		// both branches at the end use.
		initView();

		// The doctor is read once, at construction; mDoctor is never reassigned, so later changes
		// to the selection are not shown, and a null selected doctor fails at the first field
		// check.
		mDoctorWizardManager = PelvaNiaModel.getInstance().mDoctorWizardManager;
		mDoctor = mDoctorWizardManager.mSelectedDoctor;

		//Set up the ListView

		ArrayList<EducationCellType> list = new ArrayList<EducationCellType>();

		// Each non-null field adds one row, in this fixed order; for example a doctor with only a
		// biography and languages gives [Biography, Languages], two rows with Biography first. An
		// empty string still counts as present.
		if (mDoctor.mBiography != null)
			list.add(EducationCellType.Biography);

		if (mDoctor.mEducation != null)
			list.add(EducationCellType.Education);

		if (mDoctor.mBoardCertification != null)
			list.add(EducationCellType.BoardCertification);

		if (mDoctor.mAffiliation != null)
			list.add(EducationCellType.Affiliation);

		if (mDoctor.mAward != null)
			list.add(EducationCellType.Awards);

		if (mDoctor.mLanguages != null)
			list.add(EducationCellType.Languages);

		// With no fields the list is hidden and a centered 14sp message is added as a further
		// child on top of the inflated layout.
		if (list.size() == 0)
		{
			mListView.setVisibility(View.GONE);
			TextView textView = new TextView(context);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			textView.setLayoutParams(layoutParams);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textView.setTextColor(context.getResources().getColor(R.color.color_1));
			textView.setGravity(Gravity.CENTER);
			textView.setText(context.getString(R.string.doctor_profile_no_cvs));
			addView(textView);

		}
		else
			mListView.setAdapter(new EducationListAdapter(context, R.layout.education_cell_layout, list));

	}

	/**
	 * Inflates with a null root, adds the result as a child of this view, then looks up the list
	 * inside it.
	 */
	private void initView()
	{
		RelativeLayout window = (RelativeLayout) inflate(getContext(), R.layout.education_view_layout, null);
		addView(window);

		mListView = (ListView) window.findViewById(R.id.education_view_list_view);
	}

	/**
	 * Keeps its own reference to the cell type list instead of giving it to ArrayAdapter, so the
	 * getCount override below is what makes rows appear.
	 */
	private class EducationListAdapter extends ArrayAdapter<EducationCellType>
	{
		Context				mContext;
		int					layoutResourceId;
		List<EducationCellType>	data = null;

		public EducationListAdapter(Context mContext, int layoutResourceId, List<EducationCellType> data)
		{
			// The base ArrayAdapter is built without items, so its own count would be zero.
			super(mContext, layoutResourceId);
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
				// The adapter's context must be an Activity; any other Context fails this cast.
				LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
				// A row is inflated only when the ListView offers no recycled view; a recycled row
				// keeps its old texts and icon until they are overwritten below.
				convertView = inflater.inflate(layoutResourceId, parent, false);
			}

			// get the cell type and fill in the headline, body and icon
			EducationCellType cellType = data.get(position);

			TextView headline = (TextView) convertView.findViewById(R.id.education_cell_headline);
			TextView body = (TextView) convertView.findViewById(R.id.education_cell_body);

			headline.setText(headLineForCellType(cellType));
			body.setText(bodyForCellType(cellType));

			ImageView imageView = (ImageView) convertView.findViewById(R.id.education_cell_image);

			switch (cellType)
			{
				case Biography:
					imageView.setImageResource(R.drawable.doctor_wizard_info_biography);
					break;
				case Education:
					imageView.setImageResource(R.drawable.doctor_wizard_info_education);
					break;
				case BoardCertification:
					imageView.setImageResource(R.drawable.doctor_wizard_info_bord);
					break;
				case Affiliation:
					imageView.setImageResource(R.drawable.doctor_wizard_info_affiliation);
					break;
				case Awards:
					imageView.setImageResource(R.drawable.doctor_wizard_info_prize);
					break;
				case Languages:
					imageView.setImageResource(R.drawable.doctor_wizard_info_language);
					break;
			}

			return convertView;
		}

		@Override
		public int getCount()
		{
			// Needed because the base adapter holds no data; without it the list would show no
			// rows.
			return data.size();
		}

		/**
		 * Maps a cell type to its localized headline; a type not listed in the switch gives null.
		 */
		private String headLineForCellType(EducationCellType cellType)
		{
			String string = null;

			switch (cellType)
			{
				case Biography:
					string = mContext.getString(R.string.education_headline_biography);
					break;
				case Education:
					string = mContext.getString(R.string.education_headline_education);
					break;
				case BoardCertification:
					string = mContext.getString(R.string.education_headline_board_certification);
					break;
				case Affiliation:
					string = mContext.getString(R.string.education_headline_affiliation);
					break;
				case Awards:
					string = mContext.getString(R.string.education_headline_award);
					break;
				case Languages:
					string = mContext.getString(R.string.education_headline_language);
					break;
			}

			return string;
		}

		/**
		 * Returns the very doctor field whose presence put this cell type in the list, so it is
		 * non-null for each type the constructor added.
		 */
		private String bodyForCellType(EducationCellType cellType)
		{
			String string = null;
			switch (cellType)
			{
				case Biography:
					string = mDoctor.mBiography;
					break;
				case Education:
					string = mDoctor.mEducation;
					break;
				case BoardCertification:
					string = mDoctor.mBoardCertification;
					break;
				case Affiliation:
					string = mDoctor.mAffiliation;
					break;
				case Awards:
					string = mDoctor.mAward;
					break;
				case Languages:
					string = mDoctor.mLanguages;
					break;
			}

			return string;
		}
	}
}
