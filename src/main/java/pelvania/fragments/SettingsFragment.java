/*
 * Lets the user choose subscribed categories with eight toggle buttons and enter an email, then
 * saves both through the model. On creation it preselects toggles from the model's subscribed ids,
 * and if isInitail is set it swaps in first-run wording. Save checks a non-empty email, shows the
 * loader, and either registers first or updates directly. The model then calls back through
 * registerCompletedWithError and updateCompletedWithError. Those callbacks chain into the update,
 * hide the loader, and either navigate back or show an error dialog.
 */
package pelvania.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrobex.webtebandroid.R;

import java.util.ArrayList;
import java.util.List;

import pelvania.activities.MainActivity;
import pelvania.model.PelvaNiaModel;

public class SettingsFragment extends Fragment {

    /**
     * Each toggle stands for one numeric category id. Its selected state is the only record of the
     * choice until save, when getCurrentList reads the states back.
     */
    private ImageButton dropButton;
    private ImageButton heartButton;
    private ImageButton diabitisButton;
    private ImageButton childButton;
    private ImageButton intestinButton;
    private ImageButton dietButton;
    private ImageButton ribbonButton;
    private ImageButton pregnantButton;
    private EditText mailEditText;
    private TextView firstLine;
    private RelativeLayout mainLayout;
    private View topGreenLine;
    private Button updateUserButton;
    private RelativeLayout mMainLoaderView;
    /**
     * Read once, in onCreateView, so it must be set before the view is created to get the
     * first-run layout.
     */
    public Boolean isInitail = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity activity = (MainActivity) getActivity();
        activity.hideSearchBar();
        View view = inflater.inflate(R.layout.settings_layout, container, false);
        // Consuming every touch keeps taps from falling through this screen to views lying
        // underneath it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        mainLayout = (RelativeLayout) view.findViewById(R.id.setting_content_layout);
        acquireUIElements(view);
        // Preselects toggles from the model's subscribed ids. Ids outside the eight cases are
        // ignored, and a repeated id just selects the same button again.
        for (Integer i : PelvaNiaModel.getInstance().mSubscribedCategories) {
            switch (i.intValue()) {
                case 240:
                    dropButton.setSelected(true);
                    break;
                case 132:
                    heartButton.setSelected(true);
                    break;
                case 172:
                    diabitisButton.setSelected(true);
                    break;
                case 126:
                    childButton.setSelected(true);
                    break;
                case 301:
                    intestinButton.setSelected(true);
                    break;
                case 321:
                    dietButton.setSelected(true);
                    break;
                case 133:
                    ribbonButton.setSelected(true);
                    break;
                case 125:
                    pregnantButton.setSelected(true);
                    break;
            }
        }
        mailEditText.setText(PelvaNiaModel.getInstance().mUserEmail);
        // This runs after acquireUIElements because loadAsFirstAppearance uses firstLine,
        // topGreenLine and updateUserButton.
        if (isInitail) {
            loadAsFirstAppearance();
        }
        return view;
    }


    private void acquireUIElements(View view) {
        dropButton = (ImageButton) view.findViewById(R.id.settings_drop_button);
        dropButton.setOnClickListener(settingsOnClickLisener);

        heartButton = (ImageButton) view.findViewById(R.id.settings_heart_button);
        heartButton.setOnClickListener(settingsOnClickLisener);

        diabitisButton = (ImageButton) view.findViewById(R.id.settings_diabitis_button);
        diabitisButton.setOnClickListener(settingsOnClickLisener);

        childButton = (ImageButton) view.findViewById(R.id.settings_child_button);
        childButton.setOnClickListener(settingsOnClickLisener);

        intestinButton = (ImageButton) view.findViewById(R.id.settings_intestine_button);
        intestinButton.setOnClickListener(settingsOnClickLisener);

        dietButton = (ImageButton) view.findViewById(R.id.settings_diet_button);
        dietButton.setOnClickListener(settingsOnClickLisener);

        ribbonButton = (ImageButton) view.findViewById(R.id.settings_ribbon_button);
        ribbonButton.setOnClickListener(settingsOnClickLisener);

        pregnantButton = (ImageButton) view.findViewById(R.id.settings_pregnency_button);
        pregnantButton.setOnClickListener(settingsOnClickLisener);

        firstLine = (TextView) view.findViewById(R.id.settings_top_text_view);

        topGreenLine = view.findViewById(R.id.settings_top_green_line);
        mailEditText = (EditText) view.findViewById(R.id.settings_email_editText);

        mMainLoaderView = (RelativeLayout) view.findViewById(R.id.settings_loader_layout);
        // Hidden until a save starts; the completion callbacks hide it again.
        mMainLoaderView.setVisibility(View.INVISIBLE);
        updateUserButton = (Button) view.findViewById(R.id.settings_save_button);
        updateUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field skips validation and is saved as it is. Only a non-empty value
                // that isEmailValid rejects stops here and shows the alert.
                if ((mailEditText.getText().toString().length() > 0) &&
                        !PelvaNiaModel.getInstance().isEmailValid(mailEditText.getText().toString())) {
                    // not valid
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsFragment.this.getActivity());
                    // set title
                    alertDialogBuilder.setTitle(R.string.settings_email_not_valid);

                    // Not cancelable, so the dialog closes only through its cancel button.
                    alertDialogBuilder.setCancelable(false)
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    // show it
                    alertDialog.show();
                } else {
                    // valid email
                    mMainLoaderView.setVisibility(View.VISIBLE);
                    // With no user id yet, the model registers first and the update follows in
                    // registerCompletedWithError. Otherwise the update goes out straight away.
                    if (PelvaNiaModel.getInstance().mUserId == null)
                        registerThenUpdate();
                    else
                        updateUser(getCurrentList());
                }
            }
        });

    }

    /**
     * Builds the list in a fixed check order, not in tap order: with heart and child selected, the
     * result is [126, 132]. Each id here must match the one that preselects the same button in
     * onCreateView.
     */
    private List<Integer> getCurrentList() {
        List<Integer> list = new ArrayList<Integer>();
        if (childButton.isSelected())
            list.add(126);
        if (diabitisButton.isSelected())
            list.add(172);
        if (heartButton.isSelected())
            list.add(132);
        if (dropButton.isSelected())
            list.add(240);
        if (pregnantButton.isSelected())
            list.add(125);
        if (dietButton.isSelected())
            list.add(321);
        if (ribbonButton.isSelected())
            list.add(133);
        if (intestinButton.isSelected())
            list.add(301);
        return list;
    }

    /**
     * On success the loader stays visible while the update is sent at once, and
     * updateCompletedWithError later hides it. On error the loader is hidden here and an error
     * dialog shows.
     */
    public void registerCompletedWithError(Boolean error) {
        if (!error) {
            updateUser(getCurrentList());
        } else {
            mMainLoaderView.setVisibility(View.INVISIBLE);
            showErrorDialog();
        }
    }

    /**
     * Hides the loader for both outcomes. On success it hands navigation to
     * MainActivity.backTapped; on error it shows the error dialog.
     */
    public void updateCompletedWithError(Boolean error) {
        mMainLoaderView.setVisibility(View.INVISIBLE);
        if (!error) {
            MainActivity ma = (MainActivity) getActivity();
            ma.backTapped(null);
        } else
            showErrorDialog();
    }

    /**
     * Shared by the eight category buttons. A tap only flips that button's selected state, and
     * nothing is sent until save.
     */
    private View.OnClickListener settingsOnClickLisener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ImageButton b = (ImageButton) view;
            b.setSelected(!b.isSelected());
        }
    };

    /**
     * Only the fragment is passed. The selections are read later, in updateUser, once registration
     * reports success.
     */
    private void registerThenUpdate() {
        PelvaNiaModel.getInstance().register(this);
    }

    /**
     * The email field is read at call time, so after a registration its current text is what gets
     * sent.
     */
    private void updateUser(List<Integer> list) {
        PelvaNiaModel.getInstance().updateUser(list, mailEditText.getText().toString(), this);
    }

    private void showErrorDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // set title
        alertDialogBuilder.setTitle(R.string.communication_error);

        alertDialogBuilder.setCancelable(false)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Adds a bold 12 sp line under the green top line and re-anchors firstLine below it, then
     * swaps in the first-run texts. The new view needs an id because RelativeLayout BELOW rules
     * refer to views by id, and the setMargins values are in pixels.
     */
    private void loadAsFirstAppearance() {
        //change first line
        TextView tv = new TextView(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.BELOW, topGreenLine.getId());
        params.setMargins(2, 8, 2, 0);
        tv.setText(getString(R.string.settings_initial_first_line));
        tv.setLayoutParams(params);
        // This id only has to match the BELOW rule set on firstLine and stay distinct within
        // mainLayout.
        tv.setId(8999);
        tv.setTextColor(getActivity().getResources().getColor(R.color.color_37));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        mainLayout.addView(tv);
        // The existing params object is changed and set back so the layout re-reads the new BELOW
        // rule.
        RelativeLayout.LayoutParams firstParams = (RelativeLayout.LayoutParams) firstLine.getLayoutParams();
        firstParams.addRule(RelativeLayout.BELOW, tv.getId());
        firstLine.setLayoutParams(firstParams);
        firstLine.setText(R.string.settings_initial_second_line);
        firstLine.setTypeface(Typeface.DEFAULT);
        updateUserButton.setText(getString(R.string.settings_initial_button_text));
    }


    /**
     * Removes this fragment in its own transaction with the pop animation, without going through
     * MainActivity as updateCompletedWithError does.
     */
    public void backTapped(View v) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.pop_animation, R.animator.pop_animation);
        ft.remove(this);
        ft.commit();
    }
}
