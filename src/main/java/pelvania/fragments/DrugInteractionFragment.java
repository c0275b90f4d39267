/*
 * Shows the drug interaction screen by placing a DrugInteractionView, built in code, inside the
 * layout's content container. The search bar is hidden, and an analytics screen view is sent on
 * each resume.
 */
package pelvania.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welrobex.webtebandroid.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import pelvania.activities.MainActivity;
import pelvania.activities.PelvaNiaApplication;
import pelvania.views.DrugInteractionView;

public class DrugInteractionFragment extends Fragment {
    private LinearLayout mContentLayout;
    private DrugInteractionView drugInteractionView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        MainActivity activity = (MainActivity) getActivity();
        activity.hideSearchBar();
        View view = inflater.inflate(R.layout.drug_interaction_fragment, viewGroup, false);
        // Returning true consumes every touch on the root view, so touches are not passed on to
        // views beneath it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        Tracker t = ((PelvaNiaApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("Drug Interaction");
        t.send(new HitBuilders.AppViewBuilder().build());
        super.onResume();
    }

    private void initView(View view) {
        mContentLayout = (LinearLayout) view.findViewById(R.id.drug_interaction_fragment_content_layout);
        drugInteractionView = new DrugInteractionView(getActivity());
        mContentLayout.addView(drugInteractionView);
    }

    /**
     * Passes on the boolean from the view's closeResultView. initView must have run first, since
     * drugInteractionView is set only there.
     */
    public boolean goBackToInteractionView() {
        return drugInteractionView.closeResultView();
    }

    /**
     * Removes this fragment from the support fragment manager with the pop animation.
     */
    public void backTapped(View v) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.pop_animation, R.animator.pop_animation);
        ft.remove(this);
        ft.commit();
    }
}
