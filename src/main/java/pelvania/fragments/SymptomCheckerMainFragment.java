/*
 * Lists the symptom checker's patient types by name. A tap stores a new SymptomCheckerManager for
 * that type in the shared model and pushes the body part screen. The names come from the model's
 * parser; if that file is not parsed yet, the screen listens for the parser's local broadcast,
 * asks the parser to move the file ahead, and fills the list when the notice for that file
 * arrives. The receiver is unregistered on fill, on back, and when the view is destroyed.
 */
package pelvania.fragments;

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
import android.widget.ListView;
import android.widget.TextView;

import com.welrobex.webtebandroid.R;

import java.util.ArrayList;

import pelvania.activities.MainActivity;
import pelvania.data.SymptomPatientType;
import pelvania.model.MyCustomOnItemClickListener;
import pelvania.model.ParserService;
import pelvania.model.PelvaNiaModel;
import pelvania.model.SymptomCheckerManager;

/**
 * First screen of the symptom checker: the patient types. Picking one starts a new
 * SymptomCheckerManager and opens the body part chooser.
 */
public class SymptomCheckerMainFragment extends Fragment
{
    private ListView                    mListView;

    /**
     * Fills the list once the patient types file is parsed.
     */
    private BroadcastReceiver mFileUpdatedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The file notices share one action, so notices for other files are ignored until the
            // patient types' state arrives.
            if (intent.getStringExtra("state").equals("SymptomPatientType"))
            {
                // Unregistering before filling means a later notice cannot fill the list again.
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFileUpdatedReceiver);
                updateTable();
            }
        }
    };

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

        TextView headline = (TextView) view.findViewById(R.id.list_headline_textView);
        headline.setText(R.string.symptom_checker_headline);
        this.mListView = (ListView) view.findViewById(R.id.list_list_view);

        this.mListView.setOnItemClickListener(new MyCustomOnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                super.onItemClick(parent, view, position, id);

                if (!wasDoubleClicked())
                {
                    // position indexes symptomPatientTypes directly; this holds because
                    // updateTable builds the adapter from that list in the same order.
                    SymptomPatientType patientType = PelvaNiaModel.getInstance().mParser.symptomPatientTypes.get(position);
                    // A new manager for each pick drops any choices left from an earlier run. The
                    // later screens read it from the model.
                    PelvaNiaModel.getInstance().mSymptomCheckerManager = new SymptomCheckerManager(patientType);
                    pushToFragment(new BodyPartFragment());
                }
            }
        });

        ParserService parser = PelvaNiaModel.getInstance().mParser;
        // Already parsed: the list fills at once and no receiver is registered.
        if (parser.isSymptomPatientTypesParsed)
        {
            updateTable();
        }
        else
        {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFileUpdatedReceiver, new IntentFilter("file_parsed_notification"));
            // Asks the parser to handle this file sooner; the list stays empty until the notice
            // arrives.
            parser.increasePriorityForFile("parseSymptomPatientType");
        }

        return view;
    }

    private void updateTable()
    {
        ArrayList<String> names = new ArrayList<String>();
        for (SymptomPatientType patientType : PelvaNiaModel.getInstance().mParser.symptomPatientTypes)
            names.add(patientType.name());

        // Rows reuse the explorer cell layout, with each name in its text view.
        this.mListView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.explorer_cell, R.id.explorer_cell_text_view, names));
    }

    @Override
    public void onDestroyView()
    {
        // A screen removed without backTapped, such as by popToRoot, stops listening here.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFileUpdatedReceiver);
        super.onDestroyView();
    }

    /**
     * Called by MainActivity.backTapped after it has popped this screen from fragmentStack; v is
     * null when the back key was used.
     */
    public void backTapped(View v)
    {
        // LocalBroadcastManager ignores a receiver that is not registered, so this runs whether or
        // not the list was already filled.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFileUpdatedReceiver);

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
        // Recorded on fragmentStack so that MainActivity's back handling can pop it and call its
        // backTapped.
        ma.addFragmentToStack(fragment);
    }
}
