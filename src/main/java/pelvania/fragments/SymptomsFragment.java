/*
 * Lists the symptoms of the model's current patient type that belong to its chosen body part,
 * under that part's name as the headline. A tap stores the symptom on the same
 * SymptomCheckerManager and pushes the wizard step screen; back removes this screen. The manager
 * and its body part must be set by the earlier screens before this view is created.
 */
package pelvania.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welrobex.webtebandroid.R;

import java.util.ArrayList;

import pelvania.activities.MainActivity;
import pelvania.data.Symptom;
import pelvania.model.MyCustomOnItemClickListener;
import pelvania.model.PelvaNiaModel;
import pelvania.model.SymptomCheckerManager;

/**
 * The symptoms of the chosen patient type on the chosen body part. Picking one starts the wizard.
 */
public class SymptomsFragment extends Fragment
{
    private SymptomCheckerManager       mSymptomCheckerManager;
    private ArrayList<Symptom>          mSymptoms;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.list_fragment, container, false);

        // Consuming every touch keeps taps from reaching the fragment beneath
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // This is the manager created on the patient type screen; mSymptomBodyPart must already be
        // set for the headline below.
        this.mSymptomCheckerManager = PelvaNiaModel.getInstance().mSymptomCheckerManager;

        TextView headline = (TextView) view.findViewById(R.id.list_headline_textView);
        headline.setText(this.mSymptomCheckerManager.mSymptomBodyPart.name());

        // The patient type holds its symptoms; each symptom names its body part
        this.mSymptoms = new ArrayList<Symptom>();
        ArrayList<String> names = new ArrayList<String>();
        for (Symptom symptom : this.mSymptomCheckerManager.mPatientType.symptoms)
        {
            // Example: with a body part of objectId 4, only symptoms whose bodyPartId is 4 are
            // kept, in the patient type's order.
            if (symptom.bodyPartId() == this.mSymptomCheckerManager.mSymptomBodyPart.objectId())
            {
                // mSymptoms and names grow together, so a list position indexes both.
                this.mSymptoms.add(symptom);
                names.add(symptom.name());
            }
        }

        ListView listView = (ListView) view.findViewById(R.id.list_list_view);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.explorer_cell, R.id.explorer_cell_text_view, names));
        listView.setOnItemClickListener(new MyCustomOnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                super.onItemClick(parent, view, position, id);

                if (!wasDoubleClicked())
                {
                    // The choice goes into the shared manager, where the wizard screen reads it.
                    SymptomsFragment.this.mSymptomCheckerManager.mSymptom = SymptomsFragment.this.mSymptoms.get(position);
                    pushToFragment(new WizardStepFragment());
                }
            }
        });

        return view;
    }

    public void backTapped(View v)
    {
        FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.pop_animation, R.animator.pop_animation);
        ft.remove(this);
        ft.commit();

        this.getActivity().getSupportFragmentManager().popBackStack();
    }

    private void pushToFragment(Fragment fragment)
    {
        FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.push_animation, R.animator.push_animation);
        ft.add(R.id.fragment_container, fragment);
        ft.commit();

        MainActivity ma = (MainActivity) this.getActivity();
        // Recorded on fragmentStack so that MainActivity's back button pops it and calls its
        // backTapped.
        ma.addFragmentToStack(fragment);
    }
}
