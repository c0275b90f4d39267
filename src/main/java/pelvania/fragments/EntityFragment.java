/*
 * Displays one entity, fetched through PelvaNiaModel for the MetaData in mMetaData, as an
 * expandable list of fields. onCreateView registers the fragment as the model's entityFragment and
 * asks the model for the entity. entityFetchStarted and entityFetched then drive the loader, and
 * on success the entity is taken from the model and rendered by EntityListAdapter. A failed fetch
 * shows a retry/cancel dialog, and openFragmentWithUrl pushes a WebFragment for a given URL.
 */
package pelvania.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrobex.webtebandroid.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import pelvania.activities.MainActivity;
import pelvania.activities.PelvaNiaApplication;
import pelvania.data.MetaData;
import pelvania.entity.Entity;
import pelvania.entity.Field;
import pelvania.model.PelvaNiaModel;

public class EntityFragment extends Fragment {
    private ExpandableListView mListView;
    private RelativeLayout mLoaderLayout;
    private TextView mTitleLabel;
    private Entity mEntity;
    /**
     * Must be assigned before the fragment's view is created, because both the fetch and the
     * analytics screen name in onResume read it.
     */
    public MetaData mMetaData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        PelvaNiaModel.getInstance().entityFragment = this;

        MainActivity activity = (MainActivity) getActivity();

        // The search bar is hidden only when the activity's cancel-search button is invisible;
        // otherwise it is left as it is.
        if (activity.mCancelSearchButton.getVisibility() == View.INVISIBLE) {
            activity.hideSearchBar();
        }

        View view = inflater.inflate(R.layout.entity_fragment, viewGroup, false);

        mListView = (ExpandableListView) view.findViewById(R.id.entity_expandableListView);
        mLoaderLayout = (RelativeLayout) view.findViewById(R.id.entity_loader_layout);
        mTitleLabel = (TextView) view.findViewById(R.id.entity_object_headline);

        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the tap so the group does not toggle; only fields marked
                // collapsable can be opened or closed by the user.
                Field field = mEntity.mFields.get(groupPosition);
                return !field.mIsCollapsable;
            }
        });

        getEntityFromServer();

        return view;
    }

    @Override
    public void onResume() {
        Tracker t = ((PelvaNiaApplication) getActivity().getApplication()).getTracker();
        // The screen name is the class name and the entity name joined by a slash.
        t.setScreenName(mMetaData.getClassName() + "/" + mMetaData.name());
        t.send(new HitBuilders.AppViewBuilder().build());
        super.onResume();
    }

    private void getEntityFromServer() {
        PelvaNiaModel.getInstance().getEntity(mMetaData);
    }


    public void entityFetchStarted() {
        mLoaderLayout.setVisibility(View.VISIBLE);
    }


    public void entityFetched(boolean failed) {
        if (failed) {
            mLoaderLayout.setVisibility(View.INVISIBLE);
            showErrorAlertBox();
        } else {
            mLoaderLayout.setVisibility(View.GONE);
            // Takes the entity from the model and sets the model's field to null, so the model no
            // longer holds it after the hand-off.
            mEntity = PelvaNiaModel.getInstance().mEntity;
            mTitleLabel.setText(PelvaNiaModel.getInstance().mMetaData.name());
            PelvaNiaModel.getInstance().mEntity = null;

            refreshTable();

            MainActivity ma = (MainActivity) getActivity();

            // Ads are requested only outside search mode. The bundle carries the entity's ad
            // key/value pair only when both are set; otherwise null is passed.
            if (!ma.isSearchModeOn) {
                Bundle bundle = null;

                if (mEntity.mGoogleAdName != null && mEntity.mGoogleAdValue != null) {
                    bundle = new Bundle();
                    bundle.putString(mEntity.mGoogleAdName, mEntity.mGoogleAdValue);
                }

                ma.showGoogleAd(bundle);
            }
        }
    }

    private void showErrorAlertBox() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(R.string.communication_error);
        // The dialog cannot be cancelled, so the user must choose retry, which fetches again with
        // the same mMetaData, or cancel.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getEntityFromServer();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Cancel closes this fragment through MainActivity, which pops it off its stack.
                        ((MainActivity) getActivity()).backTapped(null);
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void refreshTable() {
        EntityListAdapter listAdapter = new EntityListAdapter(getActivity(), mEntity);
        listAdapter.mFragment = this;
        mListView.setAdapter(listAdapter);
        // A null group indicator removes the default expand arrows; then every field marked open
        // starts expanded.
        mListView.setGroupIndicator(null);

        for (int x = 0; x < mEntity.mFields.size(); x += 1) {
            if (mEntity.mFields.get(x).mIsOpen) {
                mListView.expandGroup(x);
            }
        }
    }

    public void openFragmentWithUrl(String url) {
        WebFragment webFragment = new WebFragment();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.push_animation, R.animator.push_animation);
        ft.add(R.id.fragment_container, webFragment, "web_fragment");
        ft.commit();
        MainActivity ma = (MainActivity) getActivity();
        ma.addFragmentToStack(webFragment);
        // commit only schedules the transaction, so the URL reaches the web fragment before its
        // view is created.
        webFragment.loadWithUrl(url);
    }

    @Override
    public void onDestroy() {
        // Clears the model's reference so it no longer points at this destroyed fragment.
        PelvaNiaModel.getInstance().entityFragment = null;
        super.onDestroy();
    }

    public void backTapped(View v) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.pop_animation, R.animator.pop_animation);
        ft.remove(this);
        ft.commit();

        // After the removal, the search bar returns when the fragment on top of MainActivity's
        // non-empty stack is a ListFragment or ExplorerFragment.
        if (getActivity() instanceof MainActivity) {
            MainActivity main = (MainActivity) getActivity();
            if (!main.fragmentStack.isEmpty()) {
                Fragment fragment = main.fragmentStack.peek();
                if (fragment instanceof ListFragment || fragment instanceof ExplorerFragment) {
                    main.showSearchBar();
                }
            }
        }
    }
}
