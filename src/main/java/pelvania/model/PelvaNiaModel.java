/*
 * Holds one process-wide model that sends server calls, keeps their results and the saved user,
 * and carries state between screens. setup must run before any request: it fills in the server
 * URL, the HTTP client and the placeholder row, starts the parser once, and reloads the user from
 * shared preferences. Each request goes through get or post with a JsonHandler subclass. Its
 * parsed or failed method updates model fields, then either calls back a registered fragment or
 * sends a local broadcast whose "state" extra is start, done or failed. Search keeps a page
 * counter and a status that restartSearch resets.
 */
package pelvania.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Patterns;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welrobex.webtebandroid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import pelvania.data.Drug;
import pelvania.data.MetaData;
import pelvania.data.PromotedApp;
import pelvania.entity.Entity;
import pelvania.entity.Field;
import pelvania.entity.FieldType;
import pelvania.fragments.EntityFragment;
import pelvania.fragments.GeneralSearchFragment;
import pelvania.fragments.SearchFilterTypeEnum;
import pelvania.fragments.SettingsFragment;
import pelvania.search.SearchObject;

/**
 * App-wide singleton: server requests, the parsed data (mParser), the saved user and the state
 * shared between screens. Callbacks and broadcasts arrive on the main looper.
 */
public class PelvaNiaModel {

    /**
     * Name of the shared-preferences file that holds UserID, Email and Categories; the test base
     * writes UserID to the same name.
     */
    private static final String PREFS_FILE = "PelvaNia_PrefsFile";
    /**
     * Created lazily by getInstance; the test base sets it to null by reflection to get a fresh
     * model for each test.
     */
    private static PelvaNiaModel sInstance;

    public Context mContext;
    public String mServerUrl;
    public AsyncHttpClient mClient;
    public String mUserAgent;
    /**
     * Started once in setup; later setup calls reuse it rather than parsing again.
     */
    public ParserService mParser;
    // The "any" row at the top of the doctor-search pickers; its sentinel id marks it
    public MetaData mFakeMetaData;

    // Saved user; mUserId stays null until registered
    public String mUserId;
    public String mUserEmail;
    /**
     * Replaced, not changed in place, by setup and by a successful updateUser, so a list taken
     * earlier keeps its old contents.
     */
    public ArrayList<Integer> mSubscribedCategories = new ArrayList<Integer>();

    /**
     * Null until the first successful getPromotedApps; the start test waits for it to become
     * non-null.
     */
    public ArrayList<PromotedApp> mApps;

    // Item page
    public EntityFragment entityFragment;
    /**
     * Set when getEntity starts, before the answer comes, so it names the requested item even
     * while mEntity still holds the previous one.
     */
    public MetaData mMetaData;
    public Entity mEntity;

    // Server search; the result adapter keeps this list, so it is only cleared, never replaced
    public final ArrayList<SearchObject> searchObjects = new ArrayList<SearchObject>();
    /**
     * Only VALID lets the next page be requested; searchServer sets IN_PROGRESS and its callbacks
     * leave it VALID or NO_MORE_RESULTS.
     */
    public SearchStatusEnum mSearchStatus = SearchStatusEnum.VALID;
    public GeneralSearchFragment searchFragment;
    /**
     * Zero-based number of the next page to fetch; it grows only when a page arrives.
     */
    private int mSearchPage = 0;

    public DoctorWizardManager mDoctorWizardManager;
    public SymptomCheckerManager mSymptomCheckerManager;

    /**
     * Lazy creation with no locking, so getInstance is meant for the main thread, where the
     * callbacks also run.
     */
    public static PelvaNiaModel getInstance() {
        if (sInstance == null)
            sInstance = new PelvaNiaModel();
        return sInstance;
    }

    private PelvaNiaModel() {
    }

    public void setup(Context appContext) {
        mContext = appContext;
        // Each guard keeps a value that is already set, so a server URL placed on the model before
        // setup, as the test base does, is not overwritten.
        if (mServerUrl == null)
            mServerUrl = appContext.getString(R.string.server_url);
        if (mClient == null) {
            mUserAgent = "PelvaNia Android";
            mClient = new AsyncHttpClient();
            mClient.setUserAgent(mUserAgent);
        }
        if (mFakeMetaData == null)
            mFakeMetaData = new MetaData("الكل"); // "All"
        if (mParser == null) {
            mParser = new ParserService(appContext);
            mParser.execute();
        }

        // Unlike the guarded fields above, the user fields are read again on every setup call.
        SharedPreferences prefs = prefs();
        mUserId = prefs.getString("UserID", null);
        mUserEmail = prefs.getString("Email", null);
        mSubscribedCategories = new ArrayList<Integer>();
        String categories = prefs.getString("Categories", "");
        // The check matters because splitting an empty string gives one empty piece, which
        // Integer.valueOf cannot parse; "3,7" gives [3, 7].
        if (categories.length() > 0) {
            for (String id : categories.split(","))
                mSubscribedCategories.add(Integer.valueOf(id));
        }
    }

    /************** Requests **************/

    /**
     * Parses the answer as a JSONObject or JSONArray; a non-2xx status or an answer that does not
     * parse ends in failed(). async-http holds a handler only weakly once its request has run, so
     * each handler is kept until its request has finished, lest a garbage collection drop the
     * callback.
     */
    abstract static class JsonHandler extends AsyncHttpResponseHandler {
        /**
         * Holds each handler from construction until onFinish; without it the weak reference could
         * be cleared before the callback arrives.
         */
        private static final Set<JsonHandler> sKept = Collections.synchronizedSet(new HashSet<JsonHandler>());

        JsonHandler() {
            sKept.add(this);
        }

        abstract void parsed(Object json) throws JSONException;

        abstract void failed();

        @Override
        public void onSuccess(String content) {
            try {
                // nextValue returns a JSONObject, a JSONArray or a plain value; each parsed
                // override casts it to the shape its endpoint sends.
                parsed(new JSONTokener(content).nextValue());
            } catch (JSONException e) {
                failed();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            failed();
        }

        @Override
        public void onFinish() {
            sKept.remove(this);
        }
    }

    /**
     * The path is appended to mServerUrl as it stands, with no separator added, so the base URL
     * must end where a path can follow.
     */
    void get(String path, RequestParams params, JsonHandler handler) {
        mClient.get(mServerUrl + path, params, handler);
    }

    void post(String path, RequestParams params, JsonHandler handler) {
        mClient.post(mServerUrl + path, params, handler);
    }

    /**
     * The broadcast stays inside the app; receivers tell requests apart by action and read
     * progress from the "state" extra.
     */
    void broadcast(String action, String state) {
        Intent intent = new Intent(action);
        intent.putExtra("state", state);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /************** Promoted apps **************/

    public void getPromotedApps() {
        // One action name carries start, done and failed, so a receiver can show and hide its
        // loader from the state alone.
        final String action = "get_apps_status_changed_notification";
        broadcast(action, "start");
        get("apps", null, new JsonHandler() {
            @Override
            void parsed(Object json) throws JSONException {
                JSONArray array = (JSONArray) json;
                ArrayList<PromotedApp> apps = new ArrayList<PromotedApp>();
                for (int x = 0; x < array.length(); x++) {
                    PromotedApp app = new PromotedApp(array.getJSONObject(x));
                    // Unpublished apps are dropped before sorting.
                    if (app.isPublished)
                        apps.add(app);
                }
                // Sorts ascending by position; positions 3 and 1 give the app at 1 first.
                Collections.sort(apps, new Comparator<PromotedApp>() {
                    @Override
                    public int compare(PromotedApp a, PromotedApp b) {
                        return a.position - b.position;
                    }
                });
                // mApps is assigned before "done" is sent, so receivers see the new list.
                mApps = apps;
                broadcast(action, "done");
            }

            @Override
            void failed() {
                broadcast(action, "failed");
            }
        });
    }

    /************** Entity **************/

    public void getEntity(final MetaData metaData) {
        // The fragment is told before the request so it can show its loader; a null fragment
        // simply gets no calls.
        mMetaData = metaData;
        if (entityFragment != null)
            entityFragment.entityFetchStarted();
        RequestParams params = new RequestParams();
        params.put("type", metaData.getClassName());
        params.put("id", String.valueOf(metaData.objectId()));
        get("entity", params, new JsonHandler() {
            @Override
            void parsed(Object json) throws JSONException {
                mEntity = new Entity((JSONObject) json);
                // A drug's interaction field checks against the drug of this page
                if (metaData instanceof Drug) {
                    for (Field field : mEntity.mFields) {
                        if (field.mFieldType == FieldType.DRUG_INTERACTION)
                            field.mDrugA = (Drug) metaData;
                    }
                }
                if (entityFragment != null)
                    entityFragment.entityFetched(false);
            }

            @Override
            void failed() {
                if (entityFragment != null)
                    entityFragment.entityFetched(true);
            }
        });
    }

    /**
     * Both mDrugA and mDrugB must be set; the answer is written into the field itself, and "done"
     * tells listeners to read mInteractionLevel and mText.
     */
    public void getDrugInteractionForField(final Field field) {
        final String action = "get_drug_interaction_status_changed_notification";
        broadcast(action, "start");
        RequestParams params = new RequestParams();
        params.put("first", String.valueOf(field.mDrugA.objectId()));
        params.put("second", String.valueOf(field.mDrugB.objectId()));
        get("interaction", params, new JsonHandler() {
            @Override
            void parsed(Object json) throws JSONException {
                JSONObject object = (JSONObject) json;
                field.mInteractionLevel = object.getInt("Level");
                // optString leaves Text empty when the answer has none, while a missing Level
                // throws and ends in failed.
                field.mText = object.optString("Text");
                broadcast(action, "done");
            }

            @Override
            void failed() {
                broadcast(action, "failed");
            }
        });
    }

    /************** Search **************/

    public void restartSearch() {
        // Must run before the first page of a new query; otherwise the page counter and status
        // carry over from the last query.
        searchObjects.clear();
        mSearchPage = 0;
        mSearchStatus = SearchStatusEnum.VALID;
    }

    /**
     * Fetches the next page (ten results) and appends it to searchObjects; a shorter page ends
     * the paging.
     */
    public void searchServer(String text, SearchFilterTypeEnum filterType) {
        // Set before the request goes out, so a scroll that arrives while the page is loading does
        // not ask for the same page again.
        mSearchStatus = SearchStatusEnum.IN_PROGRESS;
        if (searchFragment != null)
            searchFragment.searchStarted();
        RequestParams params = new RequestParams();
        params.put("text", text);
        params.put("type", typeWordForFilter(filterType));
        params.put("page", String.valueOf(mSearchPage));
        get("search", params, new JsonHandler() {
            @Override
            void parsed(Object json) throws JSONException {
                JSONArray array = (JSONArray) json;
                for (int x = 0; x < array.length(); x++)
                    searchObjects.add(new SearchObject(array.getJSONObject(x)));
                // The counter grows only on success, so a failed page is asked for with the same
                // number next time.
                mSearchPage++;
                // Ten results keep paging open: page 0 with 10 results leaves VALID and page 1
                // next, and page 1 with 2 results gives NO_MORE_RESULTS.
                mSearchStatus = array.length() < 10 ? SearchStatusEnum.NO_MORE_RESULTS : SearchStatusEnum.VALID;
                if (searchFragment != null)
                    searchFragment.searchDone(false);
            }

            @Override
            void failed() {
                // The page was not fetched, so a later scroll may ask for it again
                mSearchStatus = SearchStatusEnum.VALID;
                if (searchFragment != null)
                    searchFragment.searchDone(true);
            }
        });
    }

    /**
     * Maps a filter to the word the server's search expects; any filter not listed, such as All,
     * becomes "All".
     */
    private String typeWordForFilter(SearchFilterTypeEnum filterType) {
        switch (filterType) {
        case Diseases:
            return "Disease";
        case Definitions:
            return "Term";
        case Drugs:
            return "Drug";
        case Treatments:
            return "Treatment";
        case Examinations:
            return "Test";
        case Vaccines:
            return "Vaccine";
        case Vitamins:
            return "Vitamin";
        case Questions:
            return "Question";
        default:
            return "All";
        }
    }

    /************** User **************/

    public boolean isEmailValid(String email) {
        // matches() tests the whole string against the platform's address pattern, not just a part
        // of it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public void register(final SettingsFragment fragment) {
        // Posts no parameters; the server answers with a new UserID, which is kept in memory and
        // saved with commit before the fragment is told.
        post("register", new RequestParams(), new JsonHandler() {
            @Override
            void parsed(Object json) throws JSONException {
                mUserId = ((JSONObject) json).getString("UserID");
                prefs().edit().putString("UserID", mUserId).commit();
                fragment.registerCompletedWithError(false);
            }

            @Override
            void failed() {
                fragment.registerCompletedWithError(true);
            }
        });
    }

    /**
     * The model and preferences change only once the server accepts the update, so a failed call
     * leaves the old email and categories in place.
     */
    public void updateUser(final List<Integer> categories, final String email, final SettingsFragment fragment) {
        RequestParams params = new RequestParams();
        params.put("UserID", mUserId);
        params.put("Email", email);
        // Categories travel and are stored as one comma-joined string, [3, 7] becoming "3,7", the
        // form setup splits again.
        params.put("Categories", TextUtils.join(",", categories));
        post("user", params, new JsonHandler() {
            @Override
            void parsed(Object json) throws JSONException {
                mUserEmail = email;
                mSubscribedCategories = new ArrayList<Integer>(categories);
                prefs().edit().putString("Email", email)
                        .putString("Categories", TextUtils.join(",", categories)).commit();
                fragment.updateCompletedWithError(false);
            }

            @Override
            void failed() {
                fragment.updateCompletedWithError(true);
            }
        });
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    /************** Doctor wizard **************/

    public DoctorWizardManager startDoctorWizard() {
        // Replaces any earlier manager, so the state of an unfinished wizard is dropped.
        mDoctorWizardManager = new DoctorWizardManager();
        return mDoctorWizardManager;
    }

    public void finishedDoctorWizard() {
        // After this, code that reads mDoctorWizardManager gets null.
        mDoctorWizardManager = null;
    }
}
