/*
 * Lets the user pick a body part for the symptom checker, either by tapping regions on a figure or
 * by tapping a row in a list, and stores the choice in the shared SymptomCheckerManager taken from
 * PelvaNiaModel. The figure image is looked up by name at runtime: a prefix from the patient type,
 * plus a suffix for the chosen part. A figure tap records the part, checks the matching list row
 * and enables the continue button. A list tap records the part and opens SymptomsFragment at once.
 * New screens are added on top of this one in the shared container and are also handed to
 * MainActivity's fragment stack.
 */
package pelvania.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welrobex.webtebandroid.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import pelvania.activities.MainActivity;
import pelvania.activities.PelvaNiaApplication;
import pelvania.data.SymptomBodyPart;
import pelvania.data.SymptomPatientType;
import pelvania.model.MyCustomOnItemClickListener;
import pelvania.model.SymptomCheckerManager;
import pelvania.model.PelvaNiaModel;

public class BodyPartFragment extends Fragment
{
    private ImageView                   mLeftImageView;
    private ImageButton                 mContinueButton;
    private SymptomCheckerManager       mSymptomCheckerManager;
    private ListView                    mListView;
    /**
     * Drawable-name prefix for the current patient type; every image name is built from it, with a
     * body-part suffix appended once a part is chosen.
     */
    private String                      mPrefix;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.bodyparts_fragment, container, false);

        // Consuming every touch on the root keeps taps from reaching the screen underneath,
        // because pushToFragment adds screens over earlier ones in the same container instead of
        // replacing them.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Load UI elements
        this.acquireUIElements(view);

        // Setup the model
        this.mSymptomCheckerManager = PelvaNiaModel.getInstance().mSymptomCheckerManager;
        this.mPrefix = SymptomPatientType.prefixForPatientType(this.mSymptomCheckerManager.mPatientType);
        // The bare prefix names the figure shown before any part is chosen.
        this.mLeftImageView.setImageDrawable(getDrawable(this.mPrefix, this.getActivity()));

        RelativeLayout bodyButtonsLayout = (RelativeLayout) view.findViewById(R.id.bodypart_men_buttons_layout);
        // Patient types with objectId 0 or 1 share the "men" tag and 2 gets "child"; any other id
        // leaves the layout's tag as inflated.
        switch (this.mSymptomCheckerManager.mPatientType.objectId())
        {
            case 0:
            case 1:
            {
                bodyButtonsLayout.setTag("men");
                break;
            }

            case 2:
            {
                bodyButtonsLayout.setTag("child");
                break;
            }

            default:
                break;
        }

        // Assign the tap gestures
        Button headTapGesture = (Button) view.findViewById(R.id.men_head);
        Button chestTapGesture = (Button) view.findViewById(R.id.men_chest);
        Button eyesTabGesture = (Button) view.findViewById(R.id.men_eyes);
        Button leftTapGesture = (Button) view.findViewById(R.id.men_left_hand);
        Button legsTapGesture = (Button) view.findViewById(R.id.men_legs);
        Button neckTapGesture = (Button) view.findViewById(R.id.men_neck);
        Button rightTapGesture = (Button) view.findViewById(R.id.men_right_hand);
        Button stomachTapGesture = (Button) view.findViewById(R.id.men_stomach);
        Button allTapGesture = (Button) view.findViewById(R.id.men_all_body_button);

        // All nine buttons share one listener, which tells them apart only by the string tag on
        // each view, so every button must carry one of the tags that listener checks.
        headTapGesture.setOnClickListener(this.bodyPartClickListener);
        chestTapGesture.setOnClickListener(this.bodyPartClickListener);
        eyesTabGesture.setOnClickListener(this.bodyPartClickListener);
        leftTapGesture.setOnClickListener(this.bodyPartClickListener);
        legsTapGesture.setOnClickListener(this.bodyPartClickListener);
        neckTapGesture.setOnClickListener(this.bodyPartClickListener);
        stomachTapGesture.setOnClickListener(this.bodyPartClickListener);
        allTapGesture.setOnClickListener(this.bodyPartClickListener);
        rightTapGesture.setOnClickListener(this.bodyPartClickListener);

        // Return the view
        return view;
    }

    @Override
    public void onResume() {
        // Reports this screen to analytics each time the fragment resumes, before the superclass
        // call.
        Tracker t = ((PelvaNiaApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("Symptom Checker Body Part Chooser");
        t.send(new HitBuilders.AppViewBuilder().build());
        super.onResume();
    }

    /**
     * Resolves a drawable by its resource name rather than by a compiled id, so names built from
     * strings (prefix plus suffix) can be used; a name with no matching drawable gives id 0, for
     * which getDrawable throws Resources.NotFoundException.
     */
    public static Drawable getDrawable(String name, Context context) {
        int resourceId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return context.getResources().getDrawable(resourceId);
    }

    /**
     * The hard-coded row numbers assume the order of the parser's symptomBodyParts list, which
     * backs the list rows; for example a "stomach" tap checks row 5, which must be the row holding
     * bodyPartForString("stomach"). A tag that matches no branch checks no row, but it still
     * enables continue and is still passed to bodyPartForString.
     */
    private View.OnClickListener bodyPartClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            String part = (String)v.getTag();
            if (part.equals("stomach"))
            {
                BodyPartFragment.this.mListView.setItemChecked(5, true);
            }
            else if (part.equals("chest"))
            {
                BodyPartFragment.this.mListView.setItemChecked(3, true);
            }
            else if (part.equals("head"))
            {
                BodyPartFragment.this.mListView.setItemChecked(0, true);
            }
            else if (part.equals("all_body"))
            {
                BodyPartFragment.this.mListView.setItemChecked(7, true);
            }
            else if (part.equals("legs"))
            {
                BodyPartFragment.this.mListView.setItemChecked(6, true);
            }
            else if (part.equals("hand"))
            {
                BodyPartFragment.this.mListView.setItemChecked(4, true);
            }
            else if (part.equals("neck"))
            {
                BodyPartFragment.this.mListView.setItemChecked(2, true);
            }
            else if (part.equals("eyes"))
            {
                BodyPartFragment.this.mListView.setItemChecked(1, true);
            }

            // Enable the continue button
            BodyPartFragment.this.mContinueButton.setEnabled(true);

            // Initialise the model with the information
            SymptomBodyPart bodyPart = SymptomBodyPart.bodyPartForString(part);
            // Overwrites any part chosen earlier by either a figure tap or a list tap.
            BodyPartFragment.this.mSymptomCheckerManager.mSymptomBodyPart = bodyPart;

            // Fetch the correct image to the body part chosen
            String suffix = SymptomBodyPart.suffixForImageFile(bodyPart);

            // Set the image
            BodyPartFragment.this.mLeftImageView.setImageDrawable(getDrawable(BodyPartFragment.this.mPrefix + suffix, BodyPartFragment.this.getActivity()));
        }
    };

    /*
     * Acquire UI elements
     */
    private void acquireUIElements(View view)
    {
        // Acquire ImageView
        this.mLeftImageView = (ImageView) view.findViewById(R.id.bodypart_left_imageView);
        // Acquire the continue button
        this.mContinueButton = (ImageButton) view.findViewById(R.id.bodypart_continue_button);
        // Disable the continue button
        this.mContinueButton.setEnabled(false);

        // Continue stays disabled until a figure tap or list tap stores a body part, so this
        // listener opens SymptomsFragment only after a part is set.
        this.mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start the wizard
                SymptomsFragment sf = new SymptomsFragment();
                pushToFragment(sf);
            }
        });

        // Acquire the listView and set it's data source
        this.mListView = (ListView) view.findViewById(R.id.bodypart_listView);
        // The adapter wraps the same list that the item-click handler indexes with get(position),
        // so each row position maps straight to its SymptomBodyPart.
        BodyPartsListAdapter listAdapter = new BodyPartsListAdapter(this.getActivity(), R.layout.body_chooser_cell, PelvaNiaModel.getInstance().mParser.symptomBodyParts);
        this.mListView.setAdapter(listAdapter);

        // Add the listener to the ListView
        this.mListView.setOnItemClickListener(new MyCustomOnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // After the superclass handler, a list tap makes the same model and image update
                // as a figure tap, and it then opens SymptomsFragment without waiting for
                // continue.
                super.onItemClick(parent, view, position, id);

                // Enable the continue button
                BodyPartFragment.this.mContinueButton.setEnabled(true);

                // Initialise the model with the information
                SymptomBodyPart bodyPart = PelvaNiaModel.getInstance().mParser.symptomBodyParts.get(position);
                BodyPartFragment.this.mSymptomCheckerManager.mSymptomBodyPart = bodyPart;

                // Fetch the correct image to the body part chosen
                String suffix = SymptomBodyPart.suffixForImageFile(bodyPart);

                // Set the image
                BodyPartFragment.this.mLeftImageView.setImageDrawable(BodyPartFragment.getDrawable(BodyPartFragment.this.mPrefix + suffix, BodyPartFragment.this.getActivity()));

                // Start the wizard
                SymptomsFragment sf = new SymptomsFragment();
                pushToFragment(sf);
            }
        });
    }

    /**
     * Removes this fragment with the pop animation, then asks the support fragment manager to pop
     * its back stack; both steps are queued and run asynchronously.
     */
    public void backTapped(View v)
    {
        FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.pop_animation, R.animator.pop_animation);
        ft.remove(this);
        ft.commit();

        this.getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Adds the new fragment over this one in fragment_container without a back-stack entry, then
     * passes it to MainActivity.addFragmentToStack; the cast throws ClassCastException if the host
     * is not a MainActivity.
     */
    private void pushToFragment(Fragment fragment)
    {
        // Push the fragment
        FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.push_animation, R.animator.push_animation);
        ft.add(R.id.fragment_container, fragment);
        ft.commit();

        MainActivity ma = (MainActivity) this.getActivity();
        ma.addFragmentToStack(fragment);
    }

    /**
     * Shows each SymptomBodyPart as a CheckedTextView row, so the list's checked state is visible,
     * and keeps its own reference to the backing list so it can read items by position.
     */
    private class BodyPartsListAdapter extends ArrayAdapter<SymptomBodyPart>
    {
        Context         mContext;
        int             layoutResourceId;
        List<SymptomBodyPart> data;

        public BodyPartsListAdapter(Context context, int resource, List<SymptomBodyPart> objects)
        {
            super(context, resource, objects);

            this.mContext = context;
            this.layoutResourceId = resource;
            this.data = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled row is reused as it is, and a row is inflated only when convertView is
            // null; the inflater comes from the context cast to Activity, so the adapter needs an
            // Activity context, such as the one acquireUIElements passes.
            if (convertView == null)
            {
                LayoutInflater inflater = ((Activity)this.mContext).getLayoutInflater();
                convertView = inflater.inflate(this.layoutResourceId, parent, false);
            }

            SymptomBodyPart objectItem = this.data.get(position);

            // The row layout's root must itself be a CheckedTextView, or this cast throws
            // ClassCastException.
            CheckedTextView textViewItem = (CheckedTextView) convertView;
            textViewItem.setText(objectItem.name());

            return convertView;
        }
    }
}
