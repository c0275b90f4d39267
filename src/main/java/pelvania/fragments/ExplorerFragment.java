/*
 * Shows a browsable list of one kind of entry, chosen by explorerType, under a row of filter
 * buttons that switch between A-Z listings, popular items and groupings by category, disease,
 * country or side effect. onCreateView builds the buttons with the last one selected and calls
 * refreshTable, which reads the shared ParserService lists once every file that type depends on
 * has been parsed. When something is missing, refreshTable queues the missing file names and
 * listenToNextFile asks the parser to move each one ahead in turn. The fragment then waits for
 * local broadcasts and calls refreshTable again when the queue drains. A-Z filters use
 * AlphabetListAdapter, with section headers and a tappable letter index at the side; other filters
 * use ExplorerListAdapter. A tap on a row adds an EntityFragment or a ListFragment on top of this
 * one.
 */
package pelvania.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrobex.webtebandroid.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelvania.activities.MainActivity;
import pelvania.activities.PelvaNiaApplication;
import pelvania.data.Definition;
import pelvania.data.Disease;
import pelvania.data.Drug;
import pelvania.data.Examination;
import pelvania.data.GeneralCategory;
import pelvania.data.MetaData;
import pelvania.data.Question;
import pelvania.data.SideEffect;
import pelvania.data.Treatment;
import pelvania.data.VaccineCountry;
import pelvania.model.MyCustomOnItemClickListener;
import pelvania.model.ParserService;
import pelvania.model.PelvaNiaModel;

/**
 * The fragment is added over the screen that opens it, and it adds its detail fragments over
 * itself, so its view and filter state stay alive underneath while those are shown. explorerType
 * must be set before the view is created, because onCreateView, addFilters and refreshTable all
 * switch on it.
 */
public class ExplorerFragment extends Fragment {
    /**
     * UI elements
     */
    private RelativeLayout mLoaderLayout;
    /**
     * These are the letter index columns beside the list. At most one of them gets a width at a
     * time: the left one for AZEnglish and the right one for AZArabic. Both are collapsed to width
     * 0 for every other filter.
     */
    private LinearLayout mLeftSideTableIndex, mRightSideTableIndex;
    private RelativeLayout mFiltersLayout;
    private ListView mListView;
    private TextView mHeadline;

    /**
     * Selects which content the screen shows, and is set by whoever creates the fragment before
     * adding it. Only the eight types handled in addFilters get filter buttons, although onResume
     * also names four further types for analytics.
     */
    public ExplorerType explorerType;

    /**
     * Private members
     */
    private ArrayList<Button> mFilterButtons;
    /**
     * Holds the filters offered for the current explorerType, in button order from left to right.
     * The last entry is the one selected when the screen opens.
     */
    private ExplorerFilterType[] mFilters;
    /**
     * Holds the current filter. refreshTable, itemClick and both adapters read it, so addFilters
     * must set it before any of them runs.
     */
    private ExplorerFilterType mSelectedFilterType;
    /**
     * Holds the rows behind the list. Under A-Z filters it is the parser's own list object, sorted
     * in place; under other filters it is a fresh copy of a filtered view. Null means the data is
     * not ready yet.
     */
    public ArrayList listData;
    /**
     * A queue of file names still to wait for, consumed from the front by listenToNextFile.
     * neededFile holds the one name whose broadcast is awaited right now.
     */
    private ArrayList<String> neededFiles;
    private String neededFile;
    /**
     * sideIndexHeight and sideIndexY hold the letter column's height and the y position of the
     * latest touch on it. indexListSize counts all sections, including letters left out when only
     * every second label is drawn.
     */
    private int sideIndexHeight;
    private float sideIndexY;
    private int indexListSize;

    /**
     * The order of steps here matters. acquireUIElements must run before addFilters, which sizes
     * its buttons from mFiltersLayout. addFilters must run before refreshTable, which switches on
     * the selected filter. neededFiles must exist before refreshTable, which clears it and fills
     * it when data is missing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.explorer_fragment, container, false);

        /**
         * Prevent touches from going to Fragments under this one
         */
        view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });

        acquireUIElements(view);

        neededFiles = new ArrayList<String>();

        /**
         * The following line will make sure that only single press from the user
         * will be considered a valid press
         */
        mListView.setOnItemClickListener(new MyCustomOnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                super.onItemClick(parent, view, position, id);

                if (!wasDoubleClicked())
                    itemClick(position);
            }
        });

        addFilters();

        // The cast assumes the host is MainActivity, whose search box hint is changed here to
        // match the content type. Types outside these eight keep whatever headline and hint were
        // already there.
        MainActivity activity = (MainActivity) getActivity();

        /**
         * Headline and Search Hint
         */
        switch (explorerType)
        {
            case DISEASES:
                mHeadline.setText(getActivity().getResources().getString(R.string.disease_headline));
                activity.changeSearchEditTextPlaceHolder(getActivity().getResources().getString(R.string.search_bar_hint_diseases));
                break;
            case VITAMINS:
                mHeadline.setText(getActivity().getResources().getString(R.string.vitamin_headline));
                activity.changeSearchEditTextPlaceHolder(getActivity().getResources().getString(R.string.search_bar_hint_vitamins));
                break;
            case VACCINES:
                mHeadline.setText(getActivity().getResources().getString(R.string.vaccine_headline));
                activity.changeSearchEditTextPlaceHolder(getActivity().getResources().getString(R.string.search_bar_hint_vaccines));
                break;
            case DEFINITIONS:
                mHeadline.setText(getActivity().getResources().getString(R.string.definition_headline));
                activity.changeSearchEditTextPlaceHolder(getActivity().getResources().getString(R.string.search_bar_hint_definitions));
                break;
            case EXAMINATIONS:
                mHeadline.setText(getActivity().getResources().getString(R.string.examination_headline));
                activity.changeSearchEditTextPlaceHolder(getActivity().getResources().getString(R.string.search_bar_hint_examinations));
                break;
            case DRUGS:
                mHeadline.setText(getActivity().getResources().getString(R.string.drug_headline));
                activity.changeSearchEditTextPlaceHolder(getActivity().getResources().getString(R.string.search_bar_hint_drugs));
                break;
            case QUESTIONS:
                mHeadline.setText(getActivity().getResources().getString(R.string.question_headline));
                activity.changeSearchEditTextPlaceHolder(getActivity().getResources().getString(R.string.search_bar_hint_questions));
                break;
            case TREATMENTS:
                mHeadline.setText(getActivity().getResources().getString(R.string.treatment_headline));
                activity.changeSearchEditTextPlaceHolder(getActivity().getResources().getString(R.string.search_bar_hint_treatments));
                break;
        }

        refreshTable();

        return view;
    }

    @Override
    public void onResume() {
        ((MainActivity)getActivity()).showGoogleAd(null);

        String screen = "";
        // These names are the labels sent to the analytics tracker, and some differ from the enum
        // names: DEFINITIONS is sent as "Terms" and EXAMINATIONS as "Tests". Any type not listed
        // in the switch is sent with an empty screen name.
        switch (explorerType)
        {
            case DISEASES:
                screen = "Diseases";
                break;
            case VITAMINS:
                screen = "Vitamins";
                break;
            case VACCINES:
                screen = "Vaccines";
                break;
            case DEFINITIONS:
                screen = "Terms";
                break;
            case EXAMINATIONS:
                screen = "Tests";
                break;
            case DRUGS:
                screen = "Drugs";
                break;
            case QUESTIONS:
                screen = "Questions";
                break;
            case TREATMENTS:
                screen = "Treatments";
                break;
            case SPECIALTY:
                screen = "Specialties";
                break;
            case INSURANCE:
                screen = "Insurances";
                break;
            case COUNTRY:
                screen = "Countries";
                break;
            case CITY:
                screen = "Cities";
                break;
        }
        // The tracker is shared through the application object. The screen name is set first so
        // that the hit sent next is reported under it.
        Tracker t = ((PelvaNiaApplication) getActivity().getApplication()).getTracker();
        t.setScreenName(screen);
            // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        super.onResume();
    }

    /**
     * Builds the filter bar by hand. Each button is placed absolutely with setX inside
     * mFiltersLayout and gets an equal share of the screen width. For example, a 1080-pixel-wide
     * screen with four filters gives 270 px buttons at x = 0, 270, 540 and 810. Any remainder from
     * the integer division is left empty at the right edge.
     */
    private void addFilters() {
        mFilterButtons = new ArrayList<>();

        switch (explorerType)
        {
            case DISEASES:
                mFilters = new ExplorerFilterType[] {ExplorerFilterType.AZEnglish, ExplorerFilterType.AZArabic, ExplorerFilterType.Common, ExplorerFilterType.Categories};
                break;
            case VITAMINS:
                mFilters = new ExplorerFilterType[] {ExplorerFilterType.Disease, ExplorerFilterType.AllItems};
                break;
            case VACCINES:
                mFilters = new ExplorerFilterType[] {ExplorerFilterType.VaccineCountry, ExplorerFilterType.AllItems};
                break;
            case DEFINITIONS:
                mFilters = new ExplorerFilterType[] {ExplorerFilterType.AZEnglish, ExplorerFilterType.AZArabic};
                break;
            case EXAMINATIONS:
                mFilters = new ExplorerFilterType[] {ExplorerFilterType.AZEnglish, ExplorerFilterType.AZArabic, ExplorerFilterType.Common, ExplorerFilterType.Categories};
                break;
            case DRUGS:
                mFilters = new ExplorerFilterType[] {ExplorerFilterType.AZEnglish, ExplorerFilterType.AZArabic, ExplorerFilterType.SideEffects, ExplorerFilterType.MedicalCondition};
                break;
            case QUESTIONS:
                mFilters = new ExplorerFilterType[] {ExplorerFilterType.FAQ, ExplorerFilterType.Categories, ExplorerFilterType.Disease};
                break;
            case TREATMENTS:
                mFilters = new ExplorerFilterType[] {ExplorerFilterType.AZEnglish, ExplorerFilterType.AZArabic, ExplorerFilterType.Common, ExplorerFilterType.Categories};
                break;
        }

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);

        int screenWidth = screenSize.x;
        int numberOfFilters = mFilters.length;
        int widthForFilter = screenWidth / numberOfFilters;

        for (int x = 0; x < numberOfFilters; x++)
        {
            Button filterButton = new Button(getActivity());
            filterButton.setWidth(widthForFilter);
            // Uses the bar's declared layout height, because the bar has not been measured yet
            // while onCreateView runs.
            filterButton.setHeight(mFiltersLayout.getLayoutParams().height);
            filterButton.setX(x * widthForFilter);
            filterButton.setBackgroundResource(R.drawable.filter_button);
            // The tag carries the filter type. The click listener compares tags with == to find
            // the pressed button, which works because each enum constant is a single instance.
            filterButton.setTag(mFilters[x]);
            filterButton.setTextColor(Color.WHITE);
            filterButton.setMaxLines(2);
            filterButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            filterButton.setText(getButtonStringForFilterType(mFilters[x]));
            filterButton.setOnClickListener(filterButtonOnClickLisener);
            mFilterButtons.add(filterButton);
            mFiltersLayout.addView(filterButton);

            // The last filter in the array starts out selected. For example, DISEASES opens on
            // Categories, QUESTIONS on Disease, VITAMINS on AllItems and DRUGS on
            // MedicalCondition.
            if (x == numberOfFilters - 1)
            {
                mSelectedFilterType = mFilters[x];
                filterButton.setSelected(true);
            }
        }

        // Draws a 1-px white divider at the right edge of every button except the last. Four 270
        // px buttons get dividers at x = 270, 540 and 810. The dividers are added after all the
        // buttons, so they are drawn on top of them.
        for (int x = 0; x < mFilterButtons.size(); x++)
        {
            if (x == mFilterButtons.size() - 1)
                continue;

            final View whiteView = new View(getActivity());
            whiteView.setBackgroundColor(Color.WHITE);
            whiteView.setLayoutParams(new ViewGroup.LayoutParams(1, mFiltersLayout.getLayoutParams().height));
            whiteView.setTranslationX((x + 1) * widthForFilter);
            mFiltersLayout.addView(whiteView);
        }
    }

    /**
     * Switches the active filter. Pressing the button that is already selected does nothing, so
     * the list is not rebuilt. Otherwise exactly one button matches the pressed tag, because no
     * filter array repeats a type. refreshTable therefore runs once, after the new filter has been
     * stored.
     */
    private OnClickListener filterButtonOnClickLisener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Button buttonClicked = (Button) v;

            if (buttonClicked.isSelected())
                return;

            for (Button button : mFilterButtons)
            {
                if (button.getTag() == buttonClicked.getTag())
                {
                    mSelectedFilterType = (ExplorerFilterType) button.getTag();
                    button.setSelected(true);
                    refreshTable();
                }
                else
                    button.setSelected(false);
            }
        }
    };

    // Private Methods

    private void acquireUIElements(View view)
    {
        // Looks up each view by id in the inflated layout. The casts assume the layout declares
        // views of these types.
        mLoaderLayout = (RelativeLayout) view.findViewById(R.id.explorer_loader_layout);
        mHeadline = (TextView) view.findViewById(R.id.explorer_headline_textView);
        mListView = (ListView) view.findViewById(R.id.explorer_list_view);
        mFiltersLayout = (RelativeLayout) view.findViewById(R.id.explorer_filters_layout);
        mLeftSideTableIndex = (LinearLayout) view.findViewById(R.id.explorer_left_sideIndex);
        mRightSideTableIndex = (LinearLayout) view.findViewById(R.id.explorer_right_sideIndex);
    }

    /**
     * Rebuilds the list for the current explorerType and filter. If any file that type depends on
     * is still unparsed, it instead shows the loader and starts waiting. Each type checks its own
     * set of parser flags, and the waiting branch below queues exactly the files whose flags
     * failed, so a failed check always queues at least one name. It is called from onCreateView,
     * from the filter buttons, and again once the awaited files have arrived.
     */
    private void refreshTable() {
        ParserService parser = PelvaNiaModel.getInstance().mParser;

        switch (explorerType)
        {
            case DISEASES:
                if (parser.isDiseasesParsed
                        && parser.isCategoriesParsed
                        && parser.isDiseaseCategoryRelationParsed)
                {
                    switch (mSelectedFilterType)
                    {
                        case AZEnglish:
                            ArrayList<Disease> dataRaw = parser.diseases;

                            // Sorting works on the parser's shared list in place, so every other
                            // holder of parser.diseases sees the new order. The English sort
                            // ignores case, and a missing English name sorts as "null"; the
                            // Arabic one compares name() as plain strings.
                            Collections.sort(dataRaw, new Comparator<Disease>() {
                                @Override
                                public int compare(Disease lhs, Disease rhs) {
                                    return String.valueOf(lhs.englishName()).toLowerCase().compareTo(String.valueOf(rhs.englishName()).toLowerCase());
                                }
                            });

                            listData = dataRaw;
                            break;
                        case AZArabic:
                            ArrayList<Disease> dataRaw2 = parser.diseases;

                            Collections.sort(dataRaw2, new Comparator<Disease>() {
                                @Override
                                public int compare(Disease lhs, Disease rhs) {
                                    return lhs.name().compareTo(rhs.name());
                                }
                            });

                            listData = dataRaw2;
                            break;
                        // Collections2.filter returns a live view over the parser's list. Copying
                        // that view into a new ArrayList fixes the rows at this moment and leaves
                        // the parser's list in its current order. Only popular diseases are kept.
                        case Common:
                            ArrayList<Disease> dataRaw3 = parser.diseases;
                            Collection<Disease> filteredCollection = Collections2.filter(dataRaw3, new Predicate<Disease>() {
                                public boolean apply(Disease disease) {
                                    return disease.isPopular();
                                }
                            });
                            listData = new ArrayList<Disease>(filteredCollection);

                            break;
                        case Categories:
                            // Only categories holding at least one disease are listed, so tapping
                            // any row opens a non-empty list.
                            Collection<GeneralCategory> categoriesCollection = Collections2.filter(parser.categories, new Predicate<GeneralCategory>() {
                                public boolean apply(GeneralCategory category) {
                                    return category.diseases.size() > 0;
                                }
                            });
                            listData = new ArrayList<GeneralCategory>(categoriesCollection);
                            break;
                    }

                    break;
                }
                // Reached only when one of the flag checks above fails. A null listData makes the
                // code after the switch show the loader instead of a list.
                listData = null;
                break;
            case VITAMINS:
                if (parser.isDiseasesParsed
                        && parser.isVitaminsParsed
                        && parser.isVitaminDiseaseRelationParsed)
                {
                    switch (mSelectedFilterType)
                    {
                        case AllItems:
                            // All vitamins are shown by using the parser's list object directly,
                            // with no sorting applied here, and they are displayed through
                            // ExplorerListAdapter.
                            listData = parser.vitamins;
                            break;
                        case Disease:
                            ArrayList<Disease> dataRaw = parser.diseases;
                            // Lists only diseases linked to at least one vitamin. Tapping one of
                            // them opens that disease's vitamins.
                            Collection<Disease> diseasesCollection = Collections2.filter(dataRaw, new Predicate<Disease>() {
                                public boolean apply(Disease disease) {
                                    return disease.vitamins.size() > 0;
                                }
                            });
                            listData = new ArrayList<Disease>(diseasesCollection);

                            break;
                    }

                    break;
                }
                listData = null;
                break;
            case VACCINES:
                if (parser.isVaccinesParsed
                        && parser.isVaccineCountriesParsed
                        && parser.isVaccineCountryRelationParsed)
                {
                    switch (mSelectedFilterType)
                    {
                        case AllItems:
                            listData = parser.vaccines;
                            break;
                        case VaccineCountry:
                            ArrayList<VaccineCountry> dataRaw = parser.vaccineCountries;

                            // Countries without any vaccines are dropped. Tapping a country opens
                            // its vaccine list.
                            Collection<VaccineCountry> filteredCollection = Collections2.filter(dataRaw, new Predicate<VaccineCountry>() {
                                public boolean apply(VaccineCountry country) {
                                    return country.vaccines.size() > 0;
                                }
                            });
                            listData = new ArrayList<VaccineCountry>(filteredCollection);

                            break;
                    }

                    break;
                }
                listData = null;
                break;
            case DEFINITIONS:
                if (parser.isDefinitionsParsed
                        && parser.isCategoriesParsed
                        && parser.isDefinitionCategoryRelationParsed)
                {
                    switch (mSelectedFilterType)
                    {
                        case AZEnglish:
                        {
                            ArrayList<Definition> dataRaw = parser.definitions;

                            Collections.sort(dataRaw, new Comparator<Definition>() {
                                @Override
                                public int compare(Definition lhs, Definition rhs) {
                                    return String.valueOf(lhs.englishName()).toLowerCase().compareTo(String.valueOf(rhs.englishName()).toLowerCase());
                                }
                            });

                            listData = dataRaw;

                            break;
                        }
                        case AZArabic:
                        {
                            ArrayList<Definition> dataRaw = parser.definitions;

                            Collections.sort(dataRaw, new Comparator<Definition>() {
                                @Override
                                public int compare(Definition lhs, Definition rhs) {
                                    return lhs.name().compareTo(rhs.name());
                                }
                            });

                            listData = dataRaw;

                            break;
                        }
                        case Categories:
                        {
                            ArrayList<GeneralCategory> dataRaw = parser.categories;
                            Collection<GeneralCategory> filteredArray = Collections2.filter(dataRaw, new Predicate<GeneralCategory>() {
                                public boolean apply(GeneralCategory category) {
                                    return category.definitions.size() > 0;
                                }
                            });
                            listData = new ArrayList<GeneralCategory>(filteredArray);

                            break;
                        }
                    }

                    break;
                }
                listData = null;
                break;
            case EXAMINATIONS:
                if (parser.isExaminationParsed
                        && parser.isCategoriesParsed
                        && parser.isExaminationCategoryRelationParsed)
                {
                    switch (mSelectedFilterType)
                    {
                        case AZEnglish:
                        {
                            ArrayList<Examination> dataRaw = parser.examinations;
                            
                            Collections.sort(dataRaw, new Comparator<Examination>() {
                                @Override
                                public int compare(Examination lhs, Examination rhs) {
                                    return String.valueOf(lhs.englishName()).toLowerCase().compareTo(String.valueOf(rhs.englishName()).toLowerCase());
                                }
                            });
                            
                            listData = dataRaw;

                            break;
                            
                        }
                        case AZArabic:
                        {
                            ArrayList<Examination> dataRaw = parser.examinations;
                            
                            Collections.sort(dataRaw, new Comparator<Examination>() {
                                @Override
                                public int compare(Examination lhs, Examination rhs) {
                                    return lhs.name().compareTo(rhs.name());
                                }
                            });
                            
                            listData = dataRaw;

                            break;
                            
                        }
                        case Common:
                        {
                            ArrayList<Examination> dataRaw = parser.examinations;
                            Collection<Examination> filteredCollection = Collections2.filter(dataRaw, new Predicate<Examination>() {
                                public boolean apply(Examination examination) {
                                    return examination.isPopular();
                                }
                            });
                            listData = new ArrayList<Examination>(filteredCollection);

                            break;
                            
                        }
                        case Categories:
                        {
                            ArrayList<GeneralCategory> dataRaw = parser.categories;
                            Collection<GeneralCategory> filteredArray = Collections2.filter(dataRaw, new Predicate<GeneralCategory>() {
                                public boolean apply(GeneralCategory category) {
                                    return category.examinations.size() > 0;
                                }
                            });
                            listData = new ArrayList<GeneralCategory>(filteredArray);

                            break;
                            
                        }
                    }

                    break;
                }
                listData = null;
                break;
            case DRUGS:
                // Drugs need five files. Besides the drugs themselves, the screen needs diseases,
                // side effects and both relation files, because the MedicalCondition and
                // SideEffects filters list diseases and side effects through their linked drugs.
                if (parser.isDrugsParsed
                        && parser.isDrugSideEffectRelationParsed
                        && parser.isDrugDiseaseRelationParsed
                        && parser.isDiseasesParsed
                        && parser.isSideEffectsParsed)
                {
                    switch (mSelectedFilterType)
                    {
                        case AZEnglish:
                        {
                            ArrayList<Drug> dataRaw = parser.drugs;

                            Collections.sort(dataRaw, new Comparator<Drug>() {
                                @Override
                                public int compare(Drug lhs, Drug rhs) {
                                    return String.valueOf(lhs.englishName()).toLowerCase().compareTo(String.valueOf(rhs.englishName()).toLowerCase());
                                }
                            });

                            listData = dataRaw;

                            break;
                        }
                        case AZArabic:
                        {
                            ArrayList<Drug> dataRaw = parser.drugs;

                            Collections.sort(dataRaw, new Comparator<Drug>() {
                                @Override
                                public int compare(Drug lhs, Drug rhs) {
                                    return lhs.name().compareTo(rhs.name());
                                }
                            });
                            
                            listData = dataRaw;

                            break;
                        }
                        case MedicalCondition:
                        {
                            ArrayList<Disease> dataRaw = parser.diseases;
                            // Lists diseases that have at least one linked drug. Tapping one opens
                            // that disease's drugs.
                            Collection<Disease> filteredCollection = Collections2.filter(dataRaw, new Predicate<Disease>() {
                                public boolean apply(Disease disease) {
                                    return disease.drugs.size() > 0;
                                }
                            });
                            listData = new ArrayList<Disease>(filteredCollection);

                            break;
                        }
                        case SideEffects:
                        {
                            ArrayList<SideEffect> dataRaw = parser.sideEffects;
                            Collection<SideEffect> filteredCollection = Collections2.filter(dataRaw, new Predicate<SideEffect>() {
                                public boolean apply(SideEffect sideEffect) {
                                    return sideEffect.drugs.size() > 0;
                                }
                            });
                            listData = new ArrayList<SideEffect>(filteredCollection);

                            break;
                        }
                    }

                    break;
                }
                listData = null;
                break;
            case QUESTIONS:
                // Questions need both relation files, because the Categories and Disease filters
                // group questions under categories and diseases. The FAQ filter shows only popular
                // questions.
                if (parser.isQuestionsParsed
                        && parser.isCategoriesParsed
                        && parser.isDiseasesParsed
                        && parser.isQuestionCategoryRelationParsed
                        && parser.isQuestionDiseaseRelationParsed)
                {
                    switch (mSelectedFilterType)
                    {
                        case Categories:
                        {
                            ArrayList<GeneralCategory> dataRaw = parser.categories;
                            Collection<GeneralCategory> filteredArray = Collections2.filter(dataRaw, new Predicate<GeneralCategory>() {
                                public boolean apply(GeneralCategory category) {
                                    return category.questions.size() > 0;
                                }
                            });
                            listData = new ArrayList<GeneralCategory>(filteredArray);

                            break;
                        }
                        case Disease:
                        {
                            ArrayList<Disease> dataRaw = parser.diseases;
                            Collection<Disease> filteredArray = Collections2.filter(dataRaw, new Predicate<Disease>() {
                                public boolean apply(Disease disease) {
                                    return disease.questions.size() > 0;
                                }
                            });
                            listData = new ArrayList<Disease>(filteredArray);

                            break;
                        }
                        case FAQ:
                        {
                            ArrayList<Question> dataRaw = parser.questions;
                            Collection<Question> filteredArray = Collections2.filter(dataRaw, new Predicate<Question>() {
                                public boolean apply(Question question) {
                                    return question.isPopular();
                                }
                            });
                            listData = new ArrayList<Question>(filteredArray);

                            break;
                        }
                    }

                    break;
                }
                listData = null;
                break;
            case TREATMENTS:
                if (parser.isTreatmentsParsed
                        && parser.isCategoriesParsed
                        && parser.isTreatmentCategoryRelationParsed)
                {
                    switch (mSelectedFilterType)
                    {
                        case AZEnglish:
                        {
                            ArrayList<Treatment> dataRaw = parser.treatments;

                            Collections.sort(dataRaw, new Comparator<Treatment>() {
                                @Override
                                public int compare(Treatment lhs, Treatment rhs) {
                                    return String.valueOf(lhs.englishName()).toLowerCase().compareTo(String.valueOf(rhs.englishName()).toLowerCase());
                                }
                            });

                            listData = dataRaw;

                            break;
                            
                        }
                        case AZArabic:
                        {
                            ArrayList<Treatment> dataRaw = parser.treatments;

                            Collections.sort(dataRaw, new Comparator<Treatment>() {
                                @Override
                                public int compare(Treatment lhs, Treatment rhs) {
                                    return lhs.name().compareTo(rhs.name());
                                }
                            });
                            
                            listData = dataRaw;

                            break;
                            
                        }
                        case Common:
                        {
                            ArrayList<Treatment> dataRaw = parser.treatments;
                            Collection<Treatment> filteredCollection = Collections2.filter(dataRaw, new Predicate<Treatment>() {
                                public boolean apply(Treatment treatment) {
                                    return treatment.isPopular();
                                }
                            });
                            listData = new ArrayList<Treatment>(filteredCollection);

                            break;
                            
                        }
                        case Categories:
                        {
                            ArrayList<GeneralCategory> dataRaw = parser.categories;
                            Collection<GeneralCategory> filteredArray = Collections2.filter(dataRaw, new Predicate<GeneralCategory>() {
                                public boolean apply(GeneralCategory category) {
                                    return category.treatments.size() > 0;
                                }
                            });
                            listData = new ArrayList<GeneralCategory>(filteredArray);

                            break;
                            
                        }
                    }

                    break;
                }
                listData = null;
                break;
        }

        if (listData == null)
        {
            // The loader covers the list while waiting. The previous adapter stays attached
            // underneath until the data is rebuilt.
            mLoaderLayout.setVisibility(View.VISIBLE);

            // Registered on every refresh that finds data missing, once, with the queue of an
            // earlier refresh dropped. It is unregistered when the queue drains, backTapped runs
            // or the screen is destroyed.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFileUpdatedReceiver);
            neededFiles.clear();
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFileUpdatedReceiver, new IntentFilter("file_parsed_notification"));

            // The queue follows the order of these checks, with entity files before relation
            // files. Each name must match the strings listenToNextFile tests and the "state" extra
            // of the parser's broadcasts; for example, the vaccine countries file is queued as
            // "VaccinesCountries". Worked case: opening DRUGS with diseases and side effects
            // already parsed, and nothing else, queues Drugs, DrugSideEffectRelation and
            // DrugDiseaseRelation in that order.
            switch (explorerType)
            {
                case DISEASES:
                {
                    if (!parser.isDiseasesParsed)
                        neededFiles.add("Diseases");

                    if (!parser.isCategoriesParsed)
                        neededFiles.add("Categories");

                    if (!parser.isDiseaseCategoryRelationParsed)
                        neededFiles.add("DiseaseCategoryRelation");

                    listenToNextFile();

                    break;
                }
                case VITAMINS:
                {
                    if (!parser.isVitaminsParsed)
                        neededFiles.add("Vitamins");

                    if (!parser.isDiseasesParsed)
                        neededFiles.add("Diseases");

                    if (!parser.isVitaminDiseaseRelationParsed)
                        neededFiles.add("VitaminDiseaseRelation");

                    listenToNextFile();

                    break;
                }
                case VACCINES:
                {
                    if (!parser.isVaccinesParsed)
                        neededFiles.add("Vaccines");

                    if (!parser.isVaccineCountriesParsed)
                        neededFiles.add("VaccinesCountries");

                    if (!parser.isVaccineCountryRelationParsed)
                        neededFiles.add("VaccineCountryRelations");

                    listenToNextFile();

                    break;
                }
                case DEFINITIONS:
                {
                    if (!parser.isDefinitionsParsed)
                        neededFiles.add("Definitions");

                    if (!parser.isCategoriesParsed)
                        neededFiles.add("Categories");

                    if (!parser.isDefinitionCategoryRelationParsed)
                        neededFiles.add("DefinitionCategoryRelation");

                    listenToNextFile();

                    break;
                }
                case EXAMINATIONS:
                {
                    if (!parser.isExaminationParsed)
                        neededFiles.add("Examinations");

                    if (!parser.isCategoriesParsed)
                        neededFiles.add("Categories");

                    if (!parser.isExaminationCategoryRelationParsed)
                        neededFiles.add("ExaminationCategoryRelation");

                    listenToNextFile();

                    break;
                }
                case DRUGS:
                {
                    if (!parser.isDrugsParsed)
                        neededFiles.add("Drugs");

                    if (!parser.isDiseasesParsed)
                        neededFiles.add("Diseases");

                    if (!parser.isSideEffectsParsed)
                        neededFiles.add("SideEffects");

                    if (!parser.isDrugSideEffectRelationParsed)
                        neededFiles.add("DrugSideEffectRelation");

                    if (!parser.isDrugDiseaseRelationParsed)
                        neededFiles.add("DrugDiseaseRelation");

                    listenToNextFile();

                    break;
                }
                case QUESTIONS:
                {
                    if (!parser.isQuestionsParsed)
                        neededFiles.add("Questions");

                    if (!parser.isCategoriesParsed)
                        neededFiles.add("Categories");

                    if (!parser.isDiseasesParsed)
                        neededFiles.add("Diseases");

                    if (!parser.isQuestionCategoryRelationParsed)
                        neededFiles.add("QuestionCategoryRelation");

                    if (!parser.isQuestionDiseaseRelationParsed)
                        neededFiles.add("QuestionDiseaseRelation");

                    listenToNextFile();

                    break;
                }
                case TREATMENTS:
                {
                    if (!parser.isTreatmentsParsed)
                        neededFiles.add("Treatments");

                    if (!parser.isCategoriesParsed)
                        neededFiles.add("Categories");

                    if (!parser.isTreatmentCategoryRelationParsed)
                        neededFiles.add("TreatmentCategoryRelation");

                    listenToNextFile();

                    break;
                }
            }
        }
        else
        {
            // The data is ready, so the loader is hidden and the adapter and index column are
            // chosen for the current filter.
            mLoaderLayout.setVisibility(View.INVISIBLE);

            if (mSelectedFilterType == ExplorerFilterType.AZEnglish ||
                    mSelectedFilterType == ExplorerFilterType.AZArabic)
            {
                // Converts 30 dp to pixels with rounding. At density 2.0 that is (int)(60 + 0.5) =
                // 60 px; at density 1.5 it is (int)(45 + 0.5) = 45 px.
                float scale = getActivity().getResources().getDisplayMetrics().density;
                int dpAsPixels = (int) (30*scale + 0.5f);

                if (mSelectedFilterType == ExplorerFilterType.AZEnglish)
                {
                    mLeftSideTableIndex.getLayoutParams().width = dpAsPixels;
                    mLeftSideTableIndex.requestLayout();

                    mRightSideTableIndex.getLayoutParams().width = 0;
                    mRightSideTableIndex.requestLayout();

                    // AlphabetListAdapter reads mSelectedFilterType while it is being built, so
                    // the filter must already be set. The adapter's sections then become the
                    // labels of the index column.
                    mAlphabetListAdapter = new AlphabetListAdapter(getActivity(), listData);
                    updateList(mLeftSideTableIndex, mAlphabetListAdapter.sections);

                }
                else if (mSelectedFilterType == ExplorerFilterType.AZArabic)
                {
                    mRightSideTableIndex.getLayoutParams().width = dpAsPixels;
                    mRightSideTableIndex.requestLayout();

                    mLeftSideTableIndex.getLayoutParams().width = 0;
                    mLeftSideTableIndex.requestLayout();

                    mAlphabetListAdapter = new AlphabetListAdapter(getActivity(), listData);
                    updateList(mRightSideTableIndex, mAlphabetListAdapter.sections);
                }
                // Positions in the alphabet adapter include its section headers. That is why
                // itemClick reads adapter.data rather than listData under A-Z filters.
                mListView.setAdapter(mAlphabetListAdapter);
            }
            else
            {
                // Clearing the alphabet adapter and collapsing both index columns removes the
                // letter index for grouped and popular lists. Here each ListView position maps one
                // to one onto listData.
                mAlphabetListAdapter = null;

                mLeftSideTableIndex.getLayoutParams().width = 0;
                mLeftSideTableIndex.requestLayout();

                mRightSideTableIndex.getLayoutParams().width = 0;
                mRightSideTableIndex.requestLayout();

                ExplorerListAdapter listAdapter = new ExplorerListAdapter(getActivity(), R.layout.explorer_cell, listData);
                mListView.setAdapter(listAdapter);
            }
        }
    }

    /**
     * Handles the parser's "file_parsed_notification" broadcasts. Only the file currently awaited
     * moves the queue forward; notices for other files are ignored. A queued file that finished
     * parsing in the meantime is skipped later by listenToNextFile's flag check. When the awaited
     * file arrives and nothing is left in the queue, the receiver unregisters itself and rebuilds
     * the list.
     */
    private BroadcastReceiver mFileUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "state" extra names the file that was just parsed. It must use the same spelling
            // as the name queued in neededFiles for the comparison below to match.
            String filename = intent.getStringExtra("state");

            if (filename.equals(neededFile))
            {
                if (neededFiles.size() > 0)
                    listenToNextFile();
                else
                {
                    mLoaderLayout.setVisibility(View.INVISIBLE);
                    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFileUpdatedReceiver);

                    refreshTable();
                }
            }
        }
    };

    /**
     * Takes the next name from the front of the queue. If that file is still unparsed, it asks the
     * parser to move its parse task ahead and returns, leaving the receiver to continue when the
     * file's broadcast arrives. If the file is already parsed, it moves straight on to the next
     * name, recursing at most once per queued name. The caller must leave at least one name
     * queued, because remove(0) on an empty list throws.
     */
    private void listenToNextFile()
    {
        ParserService parser = PelvaNiaModel.getInstance().mParser;

        // Continuing the DRUGS example: Drugs is popped and parseDrugs is boosted. Its broadcast
        // pops DrugSideEffectRelation; if that file was already parsed by then, it is skipped and
        // DrugDiseaseRelation is boosted instead. The broadcast for that last file finds the queue
        // empty and triggers a refresh.
        neededFile = neededFiles.remove(0);

        // Each queued name maps to a parser task name, mostly "parse" followed by the queued name.
        // The flag check means a file that finished while an earlier one was being awaited is
        // neither boosted nor waited for.
        if (neededFile.equals("Categories") && !parser.isCategoriesParsed)
            PelvaNiaModel.getInstance().mParser.increasePriorityForFile("parseCategories");
        else if (neededFile.equals("Diseases") && !parser.isDiseasesParsed)
            PelvaNiaModel.getInstance().mParser.increasePriorityForFile("parseDiseases");
        else if (neededFile.equals("Vitamins") && !parser.isVitaminsParsed)
            PelvaNiaModel.getInstance().mParser.increasePriorityForFile("parseVitamins");
        else if (neededFile.equals("Treatments") && !parser.isTreatmentsParsed)
            PelvaNiaModel.getInstance().mParser.increasePriorityForFile("parseTreatments");
        else if (neededFile.equals("Drugs") && !parser.isDrugsParsed)
            PelvaNiaModel.getInstance().mParser.increasePriorityForFile("parseDrugs");
        else if (neededFile.equals("SideEffects") && !parser.isSideEffectsParsed)
            PelvaNiaModel.getInstance().mParser.increasePriorityForFile("parseSideEffects");
        else if (neededFile.equals("Vaccines") && !parser.isVaccinesParsed)
            PelvaNiaModel.getInstance().mParser.increasePriorityForFile("parseVaccines");
        else if (neededFile.equals("Questions") && !parser.isQuestionsParsed)
            PelvaNiaModel.getInstance().mParser.increasePriorityForFile("parseQuestions");
        else if (neededFile.equals("VaccinesCountries") && !parser.isVaccineCountriesParsed)
            PelvaNiaModel.getInstance().mParser.increasePriorityForFile("parseVaccineCountries");
        else if (neededFile.equals("Definitions") && !parser.isDefinitionsParsed)
            PelvaNiaModel.getInstance().mParser.increasePriorityForFile("parseDefinitions");
        else if (neededFile.equals("Examinations") && !parser.isExaminationParsed)
            PelvaNiaModel.getInstance().mParser.increasePriorityForFile("parseExaminations");
        else if (neededFile.equals("TreatmentCategoryRelation") && !parser.isTreatmentCategoryRelationParsed)
            PelvaNiaModel.getInstance().mParser.increasePriorityForFile("parseTreatmentCategoryRelation");
        else if (neededFile.equals("DiseaseCategoryRelation") && !parser.isDiseaseCategoryRelationParsed)
            PelvaNiaModel.getInstance().mParser.increasePriorityForFile("parseDiseaseCategoryRelation");
        else if (neededFile.equals("VitaminDiseaseRelation") && !parser.isVitaminDiseaseRelationParsed)
            PelvaNiaModel.getInstance().mParser.increasePriorityForFile("parseVitaminDiseaseRelation");
        else if (neededFile.equals("DrugDiseaseRelation") && !parser.isDrugDiseaseRelationParsed)
            PelvaNiaModel.getInstance().mParser.increasePriorityForFile("parseDrugDiseaseRelation");
        else if (neededFile.equals("DrugSideEffectRelation") && !parser.isDrugSideEffectRelationParsed)
            PelvaNiaModel.getInstance().mParser.increasePriorityForFile("parseDrugSideEffectRelation");
        else if (neededFile.equals("VaccineCountryRelations") && !parser.isVaccineCountryRelationParsed)
            PelvaNiaModel.getInstance().mParser.increasePriorityForFile("parseVaccineCountryRelations");
        else if (neededFile.equals("QuestionCategoryRelation") && !parser.isQuestionCategoryRelationParsed)
            PelvaNiaModel.getInstance().mParser.increasePriorityForFile("parseQuestionCategoryRelation");
        else if (neededFile.equals("QuestionDiseaseRelation") && !parser.isQuestionDiseaseRelationParsed)
            PelvaNiaModel.getInstance().mParser.increasePriorityForFile("parseQuestionDiseaseRelation");
        else if (neededFile.equals("DefinitionCategoryRelation") && !parser.isDefinitionCategoryRelationParsed)
            PelvaNiaModel.getInstance().mParser.increasePriorityForFile("parseDefinitionCategoryRelation");
        else if (neededFile.equals("ExaminationCategoryRelation") && !parser.isExaminationCategoryRelationParsed)
            PelvaNiaModel.getInstance().mParser.increasePriorityForFile("parseExaminationCategoryRelation");
        else if (neededFiles.size() > 0)
            listenToNextFile();
        else
        {
            // Everything left in the queue was already parsed, so no broadcast will come. The
            // method therefore ends the wait itself, the same way the receiver does.
            mLoaderLayout.setVisibility(View.INVISIBLE);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFileUpdatedReceiver);

            refreshTable();
        }
    }

    /**
     * Stops listening before removing the fragment, so a late parse notice does not call
     * refreshTable on a fragment that is going away. LocalBroadcastManager ignores an unregister
     * call for a receiver it does not hold, so this call does nothing when no wait is active.
     */
    public void backTapped(View v)
    {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFileUpdatedReceiver);

        // Removes only this fragment, using the pop animation for both enter and exit.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.pop_animation, R.animator.pop_animation);
        ft.remove(this);
        ft.commit();
    }

    @Override
    public void onDestroyView() {
        // Performs the same unregister as backTapped, covering any other way the view gets torn
        // down.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFileUpdatedReceiver);
        super.onDestroyView();
    }

    /**
     * Adds the new fragment over this one in fragment_container rather than replacing it, so this
     * screen and its filter state stay underneath. MainActivity keeps its own stack of these
     * fragments, so every push is also recorded there.
     */
    private void pushToFragment(Fragment fragment) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.push_animation, R.animator.push_animation);
        ft.add(R.id.fragment_container, fragment);
        ft.commit();

        // Register the fragment with the activity's fragment stack
        MainActivity ma = (MainActivity)getActivity();
        ma.addFragmentToStack(fragment);
    }

    /**
     * Returns the label for a filter button. Categories, AllItems, Common and Disease have
     * different wording for each explorer type. A combination with no case here returns null,
     * which setText displays as empty text.
     */
    private String getButtonStringForFilterType(ExplorerFilterType filterType)
    {
        String text = null;

        switch (filterType)
        {
            case AZEnglish:
                text = getActivity().getResources().getString(R.string.filter_type_az_english);
                break;
            case AZArabic:
                text = getActivity().getResources().getString(R.string.filter_type_az_arabic);
                break;
            case Categories:
            {
                switch (explorerType)
                {
                    case DISEASES:
                        text = getActivity().getResources().getString(R.string.filter_type_categories_disease);
                        break;
                    case EXAMINATIONS:
                        text = getActivity().getResources().getString(R.string.filter_type_categories_examination);
                        break;
                    case QUESTIONS:
                        text = getActivity().getResources().getString(R.string.filter_type_categories_question);
                        break;
                    case TREATMENTS:
                        text = getActivity().getResources().getString(R.string.filter_type_categories_treatment);
                        break;
                }
                break;
            }
            case VaccineCountry:
                text = getActivity().getResources().getString(R.string.filter_type_vaccine_country);
                break;
            case AllItems:
            {
                switch (explorerType)
                {
                    case VITAMINS:
                        text = getActivity().getResources().getString(R.string.filter_type_all_items_vitamin);
                        break;
                    case VACCINES:
                        text = getActivity().getResources().getString(R.string.filter_type_all_items_vaccine);
                        break;
                }
                break;
            }
            case Common:
            {
                switch (explorerType)
                {
                    case DISEASES:
                        text = getActivity().getResources().getString(R.string.filter_type_common_disease);
                        break;
                    case EXAMINATIONS:
                        text = getActivity().getResources().getString(R.string.filter_type_common_examination);
                        break;
                    case TREATMENTS:
                        text = getActivity().getResources().getString(R.string.filter_type_common_treatment);
                        break;
                }
                break;
            }
            case MedicalCondition:
                text = getActivity().getResources().getString(R.string.filter_type_medical_condition);
                break;
            case SideEffects:
                text = getActivity().getResources().getString(R.string.filter_type_side_effect);
                break;
            case Disease:
                switch (explorerType)
                {
                    case VITAMINS:
                        text = getActivity().getResources().getString(R.string.filter_type_disease_vitamin);
                        break;
                    case QUESTIONS:
                        text = getActivity().getResources().getString(R.string.filter_type_disease_question);
                        break;
                }
                break;
            case FAQ:
                text = getActivity().getResources().getString(R.string.filter_type_faq);
                break;
        }

        return text;
    }

    /**
     * Opens the screen for a tapped row, where index is a ListView position. Entity rows open an
     * EntityFragment holding that entry. Grouping rows (category, country, disease or side effect)
     * open a ListFragment over the linked entries and pass explorerType along.
     */
    private void itemClick(int index)
    {
        switch (mSelectedFilterType)
        {
            case AZEnglish:
            case AZArabic:
            {
                // Under A-Z filters, positions count the section headers, so the row is taken from
                // the adapter's data rather than listData. A tap on a header letter, which is a
                // String, opens nothing. For example, with headers A at 0 and B at 3, position 4
                // is the first entry under B.
                AlphabetListAdapter adapter = (AlphabetListAdapter)mListView.getAdapter();

                EntityFragment entityFragment = new EntityFragment();

                if (!(adapter.data.get(index) instanceof String))
                {
                    entityFragment.mMetaData = (MetaData)adapter.data.get(index);
                    pushToFragment(entityFragment);
                }
                break;
            }
            case Categories:
            {

                // ExplorerListAdapter shows listData in its original order, so the position
                // indexes it directly.
                GeneralCategory category = (GeneralCategory)listData.get(index);

                ArrayList list = null;
                // Categories come from the one parser.categories list used by every type, so a
                // single category object holds diseases, examinations, questions and treatments.
                // This switch picks the list that matches the current screen.
                switch (explorerType)
                {
                    case DISEASES:
                        list = category.diseases;
                        break;
                    case EXAMINATIONS:
                        list = category.examinations;
                        break;
                    case QUESTIONS:
                        list = category.questions;
                        break;
                    case TREATMENTS:
                        list = category.treatments;
                        break;
                }

                // The ListFragment receives the category's own list object, not a copy.
                ListFragment listFragment = new ListFragment();
                listFragment.explorerType = explorerType;
                listFragment.listData = list;
                pushToFragment(listFragment);
                break;
            }
            case VaccineCountry:
            {
                VaccineCountry country = (VaccineCountry)listData.get(index);

                ListFragment listFragment = new ListFragment();
                listFragment.explorerType = explorerType;
                listFragment.listData = country.vaccines;
                pushToFragment(listFragment);
                break;
            }
            // These filters list the entities themselves, so the tapped row is opened directly.
            case AllItems:
            case Common:
            case FAQ:
            {
                EntityFragment entityFragment = new EntityFragment();
                entityFragment.mMetaData = (MetaData)listData.get(index);
                pushToFragment(entityFragment);
                break;
            }
            case MedicalCondition:
            {
                Disease disease = (Disease)listData.get(index);

                ListFragment listFragment = new ListFragment();
                listFragment.explorerType = explorerType;
                listFragment.listData = disease.drugs;
                pushToFragment(listFragment);
                break;
            }
            case SideEffects:
            {
                SideEffect sideEffect = (SideEffect)listData.get(index);

                ListFragment listFragment = new ListFragment();
                listFragment.explorerType = explorerType;
                listFragment.listData = sideEffect.drugs;
                pushToFragment(listFragment);
                break;
            }
            case Disease:
            {
                Disease disease = (Disease)listData.get(index);

                ArrayList list = null;
                // The Disease filter serves two types: on VITAMINS it opens the disease's
                // vitamins, and on QUESTIONS it opens the disease's questions.
                switch (explorerType)
                {
                    case VITAMINS:
                        list = disease.vitamins;
                        break;
                    case QUESTIONS:
                        list = disease.questions;
                        break;
                }

                ListFragment listFragment = new ListFragment();
                listFragment.explorerType = explorerType;
                listFragment.listData = list;
                pushToFragment(listFragment);
                break;
            }
        }
    }


    /**
     * Set whenever an A-Z filter is shown and null otherwise. displayListItem reads its sections
     * and sectionsMap.
     */
    AlphabetListAdapter mAlphabetListAdapter;

    /**
     * Fills an index column with one label per section letter, or with every second letter when
     * space is short. Each label gets height divided by section count in pixels. For example, a
     * 1300 px column with 26 sections gives 50 px, which is below 60, so lineMulti becomes 2 and
     * labels are drawn for sections 0, 2, ..., 24, 13 labels in all. If the column has not been
     * measured yet, its height is 0, which also selects every second letter.
     */
    public void updateList(LinearLayout sideIndex, List<String> indexLish) {

        sideIndex.removeAllViews();
        indexListSize = indexLish.size();

        if (indexListSize < 1) {
            return;
        }

        int indexMaxSize = (int) Math.floor(sideIndex.getHeight() / 20);

        int tmpIndexListSize = indexListSize;
        while (tmpIndexListSize > indexMaxSize) {
            tmpIndexListSize = tmpIndexListSize / 2;
        }

        int indexHeight = sideIndex.getHeight() / indexListSize;

        if (indexHeight < 60) {
            lineMulti = 2;
        } else {
            lineMulti = 1;
        }

        // x advances by lineMulti, so indexLish entries 0, 2, 4 and so on are drawn when lineMulti
        // is 2. Each label is weighted 1.0 so the labels share the column's height.
        for (int x = 0; x < indexListSize; x += lineMulti) {
            String tmpLetter = indexLish.get(x);
            TextView tmpTV = new TextView(getActivity());
            tmpTV.setText(tmpLetter);
            tmpTV.setGravity(Gravity.CENTER);
            tmpTV.setTextSize(10);
            tmpTV.setTextColor(getActivity().getResources().getColor(R.color.explorer_alphabet_text_color));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, indexHeight, 1.0f);
            tmpTV.setLayoutParams(params);
            sideIndex.addView(tmpTV);
        }
        sideIndexHeight = sideIndex.getHeight();

        // A touch on the column scrolls the list to the touched letter. The event is not consumed,
        // since the listener returns false.
        sideIndex.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // now you know coordinates of touch
                sideIndexY = event.getY();
                // and can display a proper item in the list
                displayListItem();

                return false;
            }
        });
    }

    /**
     * Maps the last touch y to a section by splitting the column height evenly over all sections,
     * not just the labels that were drawn. With a 1300 px column and 26 sections, each section
     * spans 50 px, so y = 275 gives section 5. sectionsMap then gives that section's header
     * position in the adapter, and setSelection scrolls the list to it.
     */
    private void displayListItem() {
        sideIndexHeight = mLeftSideTableIndex.getHeight();
        // compute number of pixels for every side index item
        double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;

        // compute the item index for given event position belongs to
        int itemPosition = (int) (sideIndexY / pixelPerIndexItem);

        // get the item (we can do it since we know item index)
        String sectionLetter = mAlphabetListAdapter.sections.get(itemPosition);
        int listPosition = mAlphabetListAdapter.sectionsMap.get(sectionLetter);
        mListView.setSelection(listPosition);
    }

    /**
     * The step through the sections when drawing labels: 1 draws every letter and 2 draws every
     * second one.
     */
    private int lineMulti;

    /**
     * Flattens an already sorted list into two kinds of rows: a String header for each new first
     * letter, followed by the entries under it. For English names Acne, Asthma and Burn, it builds
     * data [A, Acne, Asthma, B, Burn], sections [A, B] and sectionsMap {A=0, B=3}. Each letter's
     * entries are contiguous only because refreshTable sorted by the same key beforehand.
     */
    public class AlphabetListAdapter extends BaseAdapter {

        Context mContext;
        public List<Object> data;

        public List<String> sections;

        /**
         * Maps each letter to the position of its header row in data. displayListItem uses it to
         * scroll to a section.
         */
        public Map<String, Integer> sectionsMap;

        public AlphabetListAdapter(Context context, List<MetaData> list) {
            mContext = context;
            List<Object> data = new ArrayList<Object>();

            sections = new ArrayList<String>();
            sectionsMap = new HashMap<String, Integer>();

            String firstLetter;

            for (int x = 0; x < list.size(); x++) {

                MetaData entry = list.get(x);

                // Entries with a missing or empty English name are skipped under both A-Z filters,
                // not just English.
                if (entry.englishName() == null || entry.englishName().equals(""))
                    continue;

                // As an inner class, the adapter reads the fragment's current filter. AZEnglish
                // groups entries by the upper-cased first letter of the English name; AZArabic
                // groups them by the first character of name() as it stands.
                if (mSelectedFilterType == ExplorerFilterType.AZEnglish)
                    firstLetter = entry.englishName().substring(0, 1).toUpperCase();
                else
                    firstLetter = entry.name().substring(0, 1);

                // Recording data.size() before the header is added gives the header's own
                // position. A letter already present in sections gets no second header.
                if (!sections.contains(firstLetter)) {

                    sections.add(firstLetter);
                    sectionsMap.put(firstLetter, data.size());
                    data.add(firstLetter);
                }

                // Every kept entry follows its letter's header, so headers and entries interleave
                // in sorted order.
                data.add(entry);
            }

            // The list built in the local variable, which shadows the field, is copied into the
            // field only after the loop has finished.
            this.data = new ArrayList<Object>(data);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView leftArrowImage;
            ImageView rightArrowImage;

            MetaData objectItem;
            ImageView imageView;
            TextView textViewItem;
            TextView textView;

            // getItemViewType returns 0 for entries and 1 for String headers. With
            // getViewTypeCount returning 2, the ListView only recycles a view into a row of the
            // same kind, so convertView always has the layout this branch expects.
            if (getItemViewType(position) == 0) { // Item
                if (convertView == null) {
                    convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.explorer_cell, parent, false);
                }

                rightArrowImage = (ImageView)convertView.findViewById(R.id.explorer_cell_arrow_right_imageview);
                leftArrowImage = (ImageView)convertView.findViewById(R.id.explorer_cell_arrow_imageview);

                objectItem = (MetaData)data.get(position);
                imageView = (ImageView) convertView.findViewById(R.id.explorer_cell_imageView);
                textViewItem = (TextView) convertView.findViewById(R.id.explorer_cell_text_view);

                // Entries in A-Z lists have no icon. Clearing the image drops anything a recycled
                // row may still hold.
                imageView.setImageDrawable(null);


                // English mode shows the English name left-aligned, with the arrow on the right.
                // The other mode shows name() with the arrow on the left.
                if (mSelectedFilterType == ExplorerFilterType.AZEnglish) {
                    rightArrowImage.setVisibility(View.VISIBLE);
                    leftArrowImage.setVisibility(View.INVISIBLE);
                    textViewItem.setText(objectItem.englishName());
                    textViewItem.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else {
                    rightArrowImage.setVisibility(View.INVISIBLE);
                    leftArrowImage.setVisibility(View.VISIBLE);
                    textViewItem.setText(objectItem.name());
                }
            } else { // Section Header
                if (convertView == null) {
                    convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.explorer_section_header, parent, false);
                }

                // Header rows hold the section letter itself as their data item.
                String headerString = (String) data.get(position);

                textView = (TextView) convertView.findViewById(R.id.explorer_section_header_text_view);

                textView.setText(headerString);
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return (getItem(position) instanceof String) ? 1 : 0;
        }
    }

    /**
     * Row adapter for the non-A-Z filters, with one row per listData entry and no headers.
     * Category rows get an icon; every other row has its image cleared, because a recycled row may
     * still carry a category icon.
     */
    private class ExplorerListAdapter extends ArrayAdapter<MetaData>
    {

        Context mContext;
        int layoutResourceId;
        List<MetaData> data;

        /**
         * objects is passed to ArrayAdapter, which uses it for the count, and is also kept as
         * data, which getView reads by position.
         */
        public ExplorerListAdapter(Context context,
                                   int layoutResourceId,
                                   List<MetaData> objects) {
            super(context, layoutResourceId, objects);
            this.mContext = context;
            this.layoutResourceId = layoutResourceId;
            this.data = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = ((Activity) mContext)
                        .getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
            }


            MetaData objectItem = this.data.get(position);

            ImageView imageView = (ImageView) row
                    .findViewById(R.id.explorer_cell_imageView);
            TextView textViewItem = (TextView) row
                    .findViewById(R.id.explorer_cell_text_view);

            if (objectItem instanceof GeneralCategory) {
                String imageName = GeneralCategory.imageNameForCategory((GeneralCategory)objectItem);

                // getIdentifier resolves the name returned by GeneralCategory.imageNameForCategory
                // to a drawable id within this app's package.
                int imageResource = mContext.getResources().getIdentifier(imageName,
                        "drawable", mContext.getPackageName());
                imageView.setImageDrawable(mContext.getResources().getDrawable(imageResource));
            } else {
                imageView.setImageDrawable(null);
            }

            // Outside A-Z lists, the text is name() followed by the English name in parentheses;
            // for example, name "X" with English name "Y" gives "X (Y)". If the English name is
            // null or the literal string "null", only name() is shown.
            if (mSelectedFilterType == ExplorerFilterType.AZEnglish) {
                textViewItem.setText(objectItem.englishName()
                        + " (" + objectItem.name() + ")");
                textViewItem.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else if (objectItem.englishName() != null
                    && !objectItem.englishName().equals("null")) {
                textViewItem.setText(objectItem.name() + " ("
                        + objectItem.englishName() + ")");

            } else {
                textViewItem.setText(objectItem.name());
            }

            return row;
        }
    }

}
