/*
 * Shows one step of a symptom checker wizard. On creation it asks the shared manager for the next
 * step and listens for a local broadcast that reports the fetch's progress. When the fetch is done
 * it renders the step's HTML in a WebView, and once the page has loaded it adds one button per
 * answer. Choosing an answer advances the manager and pushes a new instance of this fragment on
 * top, so each step is its own fragment in the stack. A step with no answers offers a result form
 * instead, which checks email, name and age group before asking the manager to send the result;
 * that send reports through a second broadcast. Back removes the fragment and steps the manager
 * backward, and links in the page open in a separate web fragment.
 */
package pelvania.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrobex.webtebandroid.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Timer;
import java.util.TimerTask;

import pelvania.activities.MainActivity;
import pelvania.activities.PelvaNiaApplication;
import pelvania.checker.Answer;
import pelvania.checker.SymptomStep;
import pelvania.model.SymptomCheckerManager;
import pelvania.model.PelvaNiaModel;

public class WizardStepFragment extends Fragment
{
	private WebView mWebView;
	private ImageView mLogoImageView;
	private LinearLayout mButtonsLayout;
	private SymptomCheckerManager mSymptomCheckerManager;
	/**
	 * Set only when the fetch broadcast reports "done"; until then it is null, and addButtos
	 * relies on it being set by the time the page finishes loading.
	 */
	private SymptomStep mSymptomStep;
	private RelativeLayout mLoaderLayout;
	private RelativeLayout mFinalStepLayout;
	private Button mSendResultButton;
	private EditText mEmailEditText;
	private EditText mNameEditText;
	private TextView mAgePickerText;
	/**
	 * Holds the age picker dialog so that ageClickLisnerer can dismiss it after a choice; each
	 * opening of the picker replaces it.
	 */
	private Dialog mDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The manager is shared through the PelvaNiaModel singleton, so every wizard step fragment
		// reads and changes the same state.
		mSymptomCheckerManager = PelvaNiaModel.getInstance().mSymptomCheckerManager;
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.wizard_step_fragment, container, false);
		// The views must be looked up before the fetch starts, since the fetch receiver shows the
		// loader and loads the WebView.
		acquireUIElements(view);
		getWizardStepFromServer();

		return view;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void acquireUIElements(View view)
	{
		TextView titleTextView = (TextView) view.findViewById(R.id.wizard_step_headline);
		// The symptom name is the default title; the check below may replace it.
		titleTextView.setText(this.mSymptomCheckerManager.mSymptom.name());

		// For symptom 66 with patient type 0 or 1, a fixed string replaces the name. Every other
		// patient type keeps the symptom name.
		if (mSymptomCheckerManager.mSymptom.objectId() == 66) {
			switch (mSymptomCheckerManager.mPatientType.objectId()) {
			case 0:
			case 1:
				titleTextView.setText(getString(R.string.sypmtom_66_men_women));
				break;
			}
		}

		mWebView = (WebView) view.findViewById(R.id.wizard_step_web_view);
		mWebView.setBackgroundColor(this.getActivity().getResources().getColor(R.color.color_2));
		// The client sends link clicks to a separate fragment and adds the answer buttons when the
		// page finishes loading.
		mWebView.setWebViewClient(new WizardStepViewWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);

		mEmailEditText = (EditText)view.findViewById(R.id.wizard_step_result_view_email_edit_text);
		mNameEditText = (EditText)view.findViewById(R.id.wizard_step_result_view_name_edit_text);

		mLogoImageView = (ImageView) view.findViewById(R.id.wizard_step_logo);
		// Hidden until onPageFinished, so the logo appears together with the answer buttons.
		mLogoImageView.setVisibility(View.GONE);

		mLoaderLayout = (RelativeLayout) view.findViewById(R.id.wizard_step_loader_layout);
		mButtonsLayout = (LinearLayout) view.findViewById(R.id.wizard_step_buttons_layout);
		mFinalStepLayout = (RelativeLayout) view.findViewById(R.id.wizard_step_final_step_layout);
		mSendResultButton = (Button) view.findViewById(R.id.wizard_step_result_view_send_button);
		mSendResultButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Checks run in order: email, then name, then age group. The first check that
				// fails shows its message and nothing is sent.
				if (!PelvaNiaModel.getInstance().isEmailValid(mEmailEditText.getText().toString()))
				{
					showErrorDialog(WizardStepFragment.this.getActivity().getResources().getString(R.string.result_view_email_error)); 
					
				}
				else if (mNameEditText.getText() == null || mNameEditText.getText().toString().equals(""))
				{
					showErrorDialog(WizardStepFragment.this.getActivity().getResources().getString(R.string.result_view_name_error));
				} 
				else if (WizardStepFragment.this.mSymptomCheckerManager.mAgeGroup == -1)
				{
					showErrorDialog(WizardStepFragment.this.getActivity().getResources().getString(R.string.result_view_age_error));
				} 
				else
				{
					// Records a send event whose label is the picked age group, for example "3".
					Tracker t = ((PelvaNiaApplication) WizardStepFragment.this.getActivity().getApplication()).getTracker();
					t.send(new HitBuilders.EventBuilder()
							   .setCategory("Symptoms Summary Form")
							   .setAction("Send")
							   .setLabel(String.valueOf(WizardStepFragment.this.mSymptomCheckerManager.mAgeGroup))
							   .build());

					// Registered just before the send starts, so the receiver catches the "start"
					// broadcast that shows the loader. It unregisters itself on "failed" or
					// "done".
					LocalBroadcastManager.getInstance(WizardStepFragment.this.getActivity()).registerReceiver(mSendResultReceiver, new IntentFilter("send_symptoms_result_status_changed_notification"));
					mSymptomCheckerManager.sendSymptomResult(mEmailEditText.getText().toString(), mNameEditText.getText().toString());
				}
			}
		});

		ImageButton closeResultView = (ImageButton)view.findViewById(R.id.wizard_step_result_view_close_button);
		closeResultView.setOnClickListener(new View.OnClickListener()
		{
									   @Override
									   public void onClick(View v)
									   {
										   // Only hides the form. The age group stays as it is
										   // until the form is opened again, which resets it.
										   mFinalStepLayout.setVisibility(View.INVISIBLE);
									   }
								   });

		mAgePickerText = (TextView)view.findViewById(R.id.wizard_step_result_view_age_text);

		ImageView arrowImage = (ImageView)view.findViewById(R.id.wizard_step_result_view_arrow_image);
		// The arrow and the age text share one listener, so tapping either opens the picker.
		arrowImage.setOnClickListener(displayAgeClickLisnerer);
		mAgePickerText.setOnClickListener(displayAgeClickLisnerer);		
	}

	private View.OnClickListener displayAgeClickLisnerer = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mDialog = new Dialog(getActivity());
			mDialog.setContentView(R.layout.age_selection_layout);
			// A transparent window background leaves only the layout's own drawing visible.
			mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
			Button ageButton1 = (Button)mDialog.findViewById(R.id.age_picker_button1);
			Button ageButton2 = (Button)mDialog.findViewById(R.id.age_picker_button2);
			Button ageButton3 = (Button)mDialog.findViewById(R.id.age_picker_button3);
			Button ageButton4 = (Button)mDialog.findViewById(R.id.age_picker_button4);
			Button ageButton5 = (Button)mDialog.findViewById(R.id.age_picker_button5);
			Button ageButton6 = (Button)mDialog.findViewById(R.id.age_picker_button6);
			Button ageButton7 = (Button)mDialog.findViewById(R.id.age_picker_button7);
			ageButton1.setOnClickListener(ageClickLisnerer);
			ageButton2.setOnClickListener(ageClickLisnerer);
			ageButton3.setOnClickListener(ageClickLisnerer);
			ageButton4.setOnClickListener(ageClickLisnerer);
			ageButton5.setOnClickListener(ageClickLisnerer);
			ageButton6.setOnClickListener(ageClickLisnerer);
			ageButton7.setOnClickListener(ageClickLisnerer);
			mDialog.show();
		}
	};

	private View.OnClickListener ageClickLisnerer = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mDialog.dismiss();
			// Maps each button id to an age group from 1 to 7; for example, age_picker_button3
			// sets 3. An id not listed leaves the age group unchanged.
			switch (v.getId())
			{
				case R.id.age_picker_button1:
					mSymptomCheckerManager.mAgeGroup = 1;
					break;
				case R.id.age_picker_button2:
					mSymptomCheckerManager.mAgeGroup = 2;
					break;
				case R.id.age_picker_button3:
					mSymptomCheckerManager.mAgeGroup = 3;					
					break;
				case R.id.age_picker_button4:
					mSymptomCheckerManager.mAgeGroup = 4;					
					break;
				case R.id.age_picker_button5:
					mSymptomCheckerManager.mAgeGroup = 5;					
					break;
				case R.id.age_picker_button6:
					mSymptomCheckerManager.mAgeGroup = 6;					
					break;
				case R.id.age_picker_button7:
					mSymptomCheckerManager.mAgeGroup = 7;					
					break;
			}

			Button b = (Button)v;
			// The field shows the chosen button's own label rather than the number stored in the
			// manager.
			mAgePickerText.setText(b.getText());
		}
	};


	/**
	 * Shows a title-only alert, which is also used for the thank-you message, and closes it after
	 * 2000 ms through a one-shot Timer.
	 */
	private void showErrorDialog(String title)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setCancelable(true);
		final AlertDialog dlg = builder.create();
		dlg.show();

		final Timer t = new Timer();
		t.schedule(new TimerTask()
		{
			public void run()
			{
				dlg.dismiss();
				// Cancelling the timer after its single run ends its background thread.
				t.cancel();
			}
		}, 2000);

	}

	private BroadcastReceiver mSendResultReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The extra is expected to be "start", "failed" or "done"; any other value changes
			// nothing.
			String state = intent.getStringExtra("state");

			if (state.equals("start"))
			{
				mLoaderLayout.setVisibility(View.VISIBLE);
			}
			else if (state.equals("failed"))
			{
				mLoaderLayout.setVisibility(View.INVISIBLE);
				// Unregisters on a final state so that broadcasts from a later send do not reach
				// this receiver twice.
				LocalBroadcastManager.getInstance(WizardStepFragment.this.getActivity()).unregisterReceiver(mSendResultReceiver);
				showErrorAlertBox();
			}
			else if (state.equals("done"))
			{
				mLoaderLayout.setVisibility(View.INVISIBLE);
				LocalBroadcastManager.getInstance(WizardStepFragment.this.getActivity()).unregisterReceiver(mSendResultReceiver);
				showErrorDialog(WizardStepFragment.this.getActivity().getResources().getString(R.string.result_view_thanks));
				((MainActivity) WizardStepFragment.this.getActivity()).popToRoot(null);
			}
		}
	};

	/**
	 * The receiver is registered before the request so that the "start" broadcast, which shows the
	 * loader, is not missed.
	 */
	private void getWizardStepFromServer()
	{
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mGetWizardStepReceiver, new IntentFilter("get_wizard_step_status_changed_notification"));
		mSymptomCheckerManager.getWizardStep();
	}

	private BroadcastReceiver mGetWizardStepReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String state = intent.getStringExtra("state");

			if (state.equals("start"))
			{
				mLoaderLayout.setVisibility(View.VISIBLE);
			} else if (state.equals("failed"))
			{
				mLoaderLayout.setVisibility(View.INVISIBLE);
				LocalBroadcastManager.getInstance(WizardStepFragment.this.getActivity()).unregisterReceiver(mGetWizardStepReceiver);
				showErrorAlertBox();
			}
			else if (state.equals("done"))
			{
				mLoaderLayout.setVisibility(View.INVISIBLE);
				// The manager keeps fetched steps in mSymptomSteps, and the newest one, at the end
				// of the list, is the step this fragment displays.
				mSymptomStep = mSymptomCheckerManager.mSymptomSteps.get(mSymptomCheckerManager.mSymptomSteps.size() - 1);
				LocalBroadcastManager.getInstance(WizardStepFragment.this.getActivity()).unregisterReceiver(mGetWizardStepReceiver);

				MainActivity ma = (MainActivity) getActivity();
				// The ad is shown only outside search mode. It gets a one-entry bundle when the
				// step has both an ad name and an ad value, otherwise null.
				if (!ma.isSearchModeOn)
				{
					Bundle bundle = null;
					if (mSymptomStep.mGoogleAdName != null && mSymptomStep.mGoogleAdValue != null)
					{
						bundle = new Bundle();
						bundle.putString(mSymptomStep.mGoogleAdName, mSymptomStep.mGoogleAdValue);
					}
					ma.showGoogleAd(bundle);
				}
				// With a null base URL the HTML is loaded as a string in UTF-8. The buttons come
				// later, in onPageFinished, so they appear only after the page has rendered.
				mWebView.loadDataWithBaseURL(null, mSymptomStep.text, "text/html", "UTF-8", null);
			}
		}
	};

	private View.OnClickListener mAnswersOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// A button without an answer tag opens the final result form
			if (v.getTag() == null)
			{
				// Resetting to -1 makes the send button refuse the form until an age is picked
				// again, even if one was chosen in an earlier visit to the form; the age field
				// shows that none is picked.
				mSymptomCheckerManager.mAgeGroup = -1;
				mAgePickerText.setText(R.string.result_view_age_text);
				mFinalStepLayout.setVisibility(View.VISIBLE);
			} else
			{
				Answer answer = (Answer) v.getTag();
				mSymptomCheckerManager.stepForwardWithAnswer(answer);
				WizardStepFragment fr = new WizardStepFragment();
				pushToFragment(fr);
			}
		}
	};

	/**
	 * With no answers it adds a single button with a null tag, which opens the result form.
	 * Otherwise it adds one button per answer, in list order, each tagged with its Answer. Every
	 * button fills the layout's width with a 1-pixel top margin between them.
	 */
	private void addButtos()
	{
		if (mSymptomStep.answers.size() == 0)
		{
			Button button = getAnswerButtonForAnswer(null);
			button.setTag(null);
			button.setOnClickListener(mAnswersOnClickListener);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 1, 0, 0);
			mButtonsLayout.addView(button, layoutParams);
		} else
		{
			for (int x = 0; x < mSymptomStep.answers.size(); x++)
			{
				Answer answer = mSymptomStep.answers.get(x);
				Button button = getAnswerButtonForAnswer(answer);
				button.setTag(answer);
				button.setOnClickListener(mAnswersOnClickListener);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 1, 0, 0);
				mButtonsLayout.addView(button, layoutParams);
			}
		}
	}

	/**
	 * add rather than replace keeps this step beneath the new one, and the activity's own stack
	 * records the pushed fragment for later popping.
	 */
	private void pushToFragment(Fragment fragment)
	{
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.animator.push_animation, R.animator.push_animation);

		ft.add(R.id.fragment_container, fragment);
		ft.commit();

		MainActivity ma = (MainActivity) getActivity();
		ma.addFragmentToStack(fragment);
	}

	private Button getAnswerButtonForAnswer(Answer answer)
	{
		Button b = new Button(getActivity());
		if (answer != null)
		{
			b.setText(answer.text);
		} else
		{
			b.setText(getResources().getString(R.string.wizard_step_result_button_text));
		}

		b.setTextColor(Color.WHITE);
		b.setBackgroundResource(R.drawable.wizard_step_button_gradient);

		return b;
	}

	/**
	 * Routes link clicks out of the step's page and drives the answer buttons once the page has
	 * loaded.
	 */
	class WizardStepViewWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning true keeps this WebView from navigating; the link opens in a new
			// WebFragment tagged "web_fragment" and pushed on top like a step.
			WebFragment webFragment = new WebFragment();
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.animator.push_animation, R.animator.push_animation);
			ft.add(R.id.fragment_container, webFragment, "web_fragment");
			ft.commit();
			MainActivity ma = (MainActivity) getActivity();
			ma.addFragmentToStack(webFragment);
			webFragment.loadWithUrl(url);

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// The answer buttons and the logo are shown only once the HTML has finished rendering.
			addButtos();
			mLogoImageView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
		}
	}

	/**
	 * The dialog cannot be dismissed without choosing a button; Cancel closes it and leaves the
	 * step through backTapped.
	 */
	private void showErrorAlertBox()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle(R.string.communication_error);

		alertDialogBuilder.setCancelable(false).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{

			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
				backTapped(null);
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	@Override
	public void onDestroyView()
	{
		// A step removed without backTapped, such as by popToRoot, stops listening here.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mGetWizardStepReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSendResultReceiver);
		super.onDestroyView();
	}

	public void backTapped(View v)
	{
		// When the manager holds a single step, going back leaves the wizard, so the ad is hidden
		// first.
		if (mSymptomCheckerManager.mSymptomSteps.size() == 1)
		{
			MainActivity ma = (MainActivity) getActivity();
			ma.hideGoogleAd();
		}

		// The manager steps backward before this fragment is removed, so its step list matches the
		// fragments still on screen.
		mSymptomCheckerManager.stepBackward();

		// Stops a pending fetch from updating a view that is about to be removed.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mGetWizardStepReceiver);

		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.animator.pop_animation, R.animator.pop_animation);
		ft.remove(this);
		ft.commit();

	}
}
