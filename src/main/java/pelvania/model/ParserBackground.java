/*
 * Loads bundled JSON asset files on an AsyncTask background thread into lists and id-keyed
 * SparseArrays of data objects, and builds a keyword-to-object map for search suggestions.
 * doInBackground fills a queue with reflective handles to the public no-argument parse methods,
 * entity parsers first and relation parsers after, then invokes them one at a time. Relation
 * parsers, and the city and insurance parsers, look up objects in SparseArrays that earlier
 * parsers filled, so the queue order is also a dependency order. increasePriorityForFile lets
 * another caller move one named parse method to the front of the queue. Each parser sets its
 * public status flag and sends a local broadcast naming its file, and a final broadcast follows
 * once the queue is empty.
 */
package pelvania.model;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvania.data.City;
import pelvania.data.CommercialName;
import pelvania.data.Country;
import pelvania.data.Definition;
import pelvania.data.Disease;
import pelvania.data.Drug;
import pelvania.data.Examination;
import pelvania.data.GeneralCategory;
import pelvania.data.Insurance;
import pelvania.data.MetaData;
import pelvania.data.Question;
import pelvania.data.SideEffect;
import pelvania.data.Specialty;
import pelvania.data.Symptom;
import pelvania.data.SymptomBodyPart;
import pelvania.data.SymptomPatientType;
import pelvania.data.Treatment;
import pelvania.data.Vaccine;
import pelvania.data.VaccineCountry;
import pelvania.data.Vitamin;
import pelvania.data.VitaminDisease;

/*
 * Class that will parse the files on background for search suggestions
 */

public class ParserBackground extends AsyncTask {

    // Objects
    private Context mContext;
    /**
     * Keyword-to-object map filled by addKeyWordsForObject during the entity parsers; a keyword
     * shared by several objects maps to whichever of them was parsed last.
     */
    public Map<String, MetaData> suggestions;
    /**
     * Each SparseArray is keyed by its objects' objectId() and serves the relation parsers. If an
     * id repeats in a file, the map keeps only the last object while the matching ArrayList holds
     * both.
     */
    public SparseArray<Disease> diseasesSparseArray;
    /**
     * ArrayLists keep file order and are the results left in place after the run; each is null
     * until its parser has run.
     */
    public ArrayList<Disease> diseases;
    public ArrayList<Treatment> treatments;
    public SparseArray<Treatment> treatmentsSparseArray;
    public ArrayList<Symptom> symptoms;
    public SparseArray<Symptom> symptomsSparseArray;
    public ArrayList<SymptomBodyPart> symptomBodyParts;
    /**
     * The id map for these objects is patientTypeSparseArray further below, not a field named
     * after this list.
     */
    public ArrayList<SymptomPatientType> symptomPatientTypes;

    public ArrayList<Specialty> specialties;
    public SparseArray<Specialty> specialtiesSparseArray;
    public ArrayList<Question> questions;
    public SparseArray<Question> questionsSparseArray;
    public ArrayList<Examination> examinations;
    public SparseArray<Examination> examinationsSparseArray;
    public ArrayList<SideEffect> sideEffects;
    public SparseArray<SideEffect> sideEffectsSparseArray;
    public ArrayList<Definition> definitions;
    public SparseArray<Definition> definitionsSparseArray;
    public ArrayList<Country> countries;
    public SparseArray<Country> countriesSparseArray;
    public ArrayList<Drug> drugs;
    /**
     * Flattened from every drug's commercialNames() while drugs are parsed; no asset file of its
     * own feeds it.
     */
    public ArrayList<CommercialName> commercialNames;
    public SparseArray<Drug> drugsSparseArray;
    public ArrayList<Vaccine> vaccines;
    public SparseArray<Vaccine> vaccinesSparseArray;
    public ArrayList<GeneralCategory> categories;
    public SparseArray<GeneralCategory> categoriesSparseArray;
    public SparseArray<SymptomPatientType> patientTypeSparseArray;
    public ArrayList<VaccineCountry> vaccineCountries;
    /**
     * Keyed by VaccineCountry id and read by parseVaccineCountryRelations; cleanSparseArrays does
     * not reset it.
     */
    public SparseArray<VaccineCountry> vaccineCountriesSparseArray;
    public ArrayList<Vitamin> vitamins;
    public SparseArray<Vitamin> vitaminsSparseArray;
    public ArrayList<VitaminDisease> vitaminDiseases;
    public ArrayList<Insurance> insurances;

    // Queue of parse methods still to be invoked
    private ArrayList<Method> mMethodsQueue;

    // Parsing status Flags
    public Boolean isCategoriesParsed = false;
    /**
     * Status flags start false and are set true only at the end of the matching parser, after its
     * list and map are filled. A parser that throws leaves its flag false.
     */
    public Boolean isCountriesParsed = false;
    public Boolean isDefinitionsParsed = false;
    public Boolean isDiseasesParsed = false;
    public Boolean isDrugsParsed = false;
    public Boolean isExaminationParsed = false;
    public Boolean isQuestionsParsed = false;
    public Boolean isSideEffectsParsed = false;
    public Boolean isSpecialtiesParsed = false;
    public Boolean isSymptomBodyPartsParsed = false;
    public Boolean isSymptomPatientTypesParsed = false;
    public Boolean isSymptomsParsed = false;
    public Boolean isTreatmentsParsed = false;
    public Boolean isVaccinesParsed = false;
    public Boolean isVaccineCountriesParsed = false;
    public Boolean isVitaminsParsed = false;
    public Boolean isVitaminDiseasesParsed = false;
    public Boolean isCommercialNamesParsed = false;
    public Boolean isInsurancesParsed = false;
    // Relations status flags
    public Boolean isSymptomPatientTypeRelationParsed = false;
    /**
     * Relation flags, set once the matching relation parser has linked every row whose two ids
     * resolved.
     */
    public Boolean isDiseaseCategoryRelationParsed = false;
    public Boolean isQuestionCategoryRelationParsed = false;
    public Boolean isDefinitionCategoryRelationParsed = false;
    public Boolean isExaminationCategoryRelationParsed = false;
    public Boolean isTreatmentCategoryRelationParsed = false;
    public Boolean isDrugDiseaseRelationParsed = false;
    public Boolean isDrugSideEffectRelationParsed = false;
    public Boolean isQuestionDiseaseRelationParsed = false;
    public Boolean isVaccineCountryRelationParsed = false;
    public Boolean isVitaminDiseaseRelationParsed = false;

    /**
     * The context is kept for asset access in jsonArrayFromFile and for the LocalBroadcastManager
     * instance used by both broadcasts.
     */
    public ParserBackground(Context context) {
        mContext = context;
    }

    /*
     * Name of the parse method that should run next, ahead of the queue order
     */
    private String fileNeedToBeParsed = null;

    // This method will be called when job is executed on background
    @SuppressWarnings("unchecked")
    @Override
    protected Object doInBackground(Object... params) {
        // Initialize objects arrays that will be used in this class
        suggestions = new HashMap<>();
        // suggestions and the queue are created here on the background thread rather than in the
        // constructor, so they are null until the task starts.
        mMethodsQueue = new ArrayList<>();

        // An exception thrown inside a parse method arrives here wrapped in
        // InvocationTargetException. Any caught exception ends the run: later queued methods are
        // not invoked, the id maps are not cleared and the completion broadcast is not sent.
        try {
            // Adding the parse objects methods
            mMethodsQueue.addAll(getParseObjectsMethodList());
            // Adding the parse relations methods
            mMethodsQueue.addAll(getParseObjectsRelationsMethodList());
            // The queue is consulted afresh on each pass, so a priority request made while a
            // parser is running takes effect at the next pick. Example: while parseDiseases runs,
            // increasePriorityForFile("parseTreatments") makes parseTreatments run next instead of
            // parseVaccineCountries.
            while (!mMethodsQueue.isEmpty()) {
                Method m = getNextMethod();
                // Every queued method is public with no parameters, so invoke needs only the
                // receiver; the return value is ignored.
                m.invoke(this);
            }

            // Runs only after the last relation parser, because relation parsers resolve ids
            // through these maps; the lists and the links between objects stay reachable.
            cleanSparseArrays();
            Intent intent = new Intent("file_parsing_done_notification");
            // Sent once, after the queue has run to its end; per-file progress goes out earlier
            // through publishFinishedTask.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // No result is passed to onPostExecute; progress and completion are reported only through
        // the broadcasts.
        return null;
    }

    /**
     * Drops the lookup maps once the relations are linked, leaving the ArrayLists as the lasting
     * results. specialtiesSparseArray and vaccineCountriesSparseArray are not reset here, and
     * other code reading the listed map fields after the done broadcast sees null.
     */
    private void cleanSparseArrays() {
        symptomsSparseArray = null;
        categoriesSparseArray = null;
        diseasesSparseArray = null;
        patientTypeSparseArray = null;
        definitionsSparseArray = null;
        examinationsSparseArray = null;
        questionsSparseArray = null;
        treatmentsSparseArray = null;
        drugsSparseArray = null;
        sideEffectsSparseArray = null;
        vaccinesSparseArray = null;
        countriesSparseArray = null;
        vitaminsSparseArray = null;
    }

    /**
     * The argument is used as a reflective method name such as "parseDrugs", not as the asset file
     * name sent in broadcasts. Only one request is held at a time, so a second call before the
     * next pick replaces the first.
     */
    public void increasePriorityForFile(String filename) {
        Log.i("ParserBackground", "Filename: " + filename + " priority was increased.");
        fileNeedToBeParsed = filename;
    }

    /**
     * Picks the method to run next: the pending priority request if it is still queued, otherwise
     * the queue head. The chosen method is removed from the queue, so each method runs once.
     */
    private Method getNextMethod() {
        Method method;
        if (fileNeedToBeParsed != null) {
            try {
                // Looks up a public method with no parameter types. Method.equals compares
                // declaring class, name, parameter and return types, so this fresh handle matches
                // the one stored in the queue.
                method = ParserBackground.class.getMethod(fileNeedToBeParsed);
                // The request is cleared only when the method was still queued. If it has already
                // run, or the name does not exist, the field stays set, the lookup repeats on
                // every later pick, and the queue head is taken instead.
                if (mMethodsQueue.remove(method)) {
                    fileNeedToBeParsed = null;
                    return method;
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        // Without a request, methods run in the order the two list builders added them; the loop
        // in doInBackground ensures the queue is not empty here.
        method = mMethodsQueue.remove(0);
        return method;
    }

    protected void publishFinishedTask(String filename) {
        // Per-file progress event. The "state" extra carries the asset name without path or
        // extension, e.g. "Drugs" for jsonFiles/Drugs.txt.
        Intent intent = new Intent("file_parsed_notification");
        intent.putExtra("state", filename);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Relation parsers are queued after all entity parsers because each one resolves both of its
     * ids through maps those parsers fill. The list exists before the first lookup, so a missing
     * name ends the list there and returns only the methods found before it.
     */
    private ArrayList<Method> getParseObjectsRelationsMethodList() throws IOException, JSONException {
        ArrayList<Method> methods = null;
        try {
            methods = new ArrayList<Method>();
            // None of these methods reads a link that another one adds; each only reads id maps
            // and appends to lists, so their order among themselves does not change the result.
            methods.add(ParserBackground.class.getMethod("parseSymptomPatientTypeRelation"));
            methods.add(ParserBackground.class.getMethod("parseDiseaseCategoryRelation"));
            methods.add(ParserBackground.class.getMethod("parseQuestionCategoryRelation"));
            methods.add(ParserBackground.class.getMethod("parseDefinitionCategoryRelation"));
            methods.add(ParserBackground.class.getMethod("parseExaminationCategoryRelation"));
            methods.add(ParserBackground.class.getMethod("parseTreatmentCategoryRelation"));
            methods.add(ParserBackground.class.getMethod("parseDrugDiseaseRelation"));
            methods.add(ParserBackground.class.getMethod("parseDrugSideEffectRelation"));
            methods.add(ParserBackground.class.getMethod("parseQuestionDiseaseRelation"));
            methods.add(ParserBackground.class.getMethod("parseVaccineCountryRelations"));
            methods.add(ParserBackground.class.getMethod("parseVitaminDiseaseRelation"));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return methods;
    }


    /**
     * Order matters where a parser reads another parser's map: parseCountries comes before
     * parseCities and parseInsuranceCompanies, which look up countries by id. A missing name cuts
     * the list short, as in the relation list.
     */
    private ArrayList<Method> getParseObjectsMethodList() throws IOException, JSONException {
        ArrayList<Method> methods = null;
        try {
            methods = new ArrayList<Method>();
            methods.add(ParserBackground.class.getMethod("parseDiseases"));
            methods.add(ParserBackground.class.getMethod("parseVaccineCountries"));
            methods.add(ParserBackground.class.getMethod("parseSpecialties"));
            methods.add(ParserBackground.class.getMethod("parseCategories"));
            methods.add(ParserBackground.class.getMethod("parseCountries"));
            methods.add(ParserBackground.class.getMethod("parseCities"));
            methods.add(ParserBackground.class.getMethod("parseDefinitions"));
            methods.add(ParserBackground.class.getMethod("parseVitaminDiseases"));
            methods.add(ParserBackground.class.getMethod("parseDrugs"));
            methods.add(ParserBackground.class.getMethod("parseExaminations"));
            methods.add(ParserBackground.class.getMethod("parseInsuranceCompanies"));
            methods.add(ParserBackground.class.getMethod("parseQuestions"));
            methods.add(ParserBackground.class.getMethod("parseSideEffects"));
            methods.add(ParserBackground.class.getMethod("parseSymptomPatientType"));
            methods.add(ParserBackground.class.getMethod("parseSymptoms"));
            methods.add(ParserBackground.class.getMethod("parseSymptomBodyParts"));
            methods.add(ParserBackground.class.getMethod("parseTreatments"));
            methods.add(ParserBackground.class.getMethod("parseVaccines"));
            methods.add(ParserBackground.class.getMethod("parseVitamins"));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return methods;
    }

    /**
     * VaccineCountry objects register no keywords, so they never appear in suggestions. Their id
     * map is where parseVaccineCountryRelations attaches vaccines.
     */
    public void parseVaccineCountries() throws IOException, JSONException {
        vaccineCountries = new ArrayList<>();
        vaccineCountriesSparseArray = new SparseArray<>();
        JSONArray jsonArray = jsonArrayFromFile("VaccinesCountries");
        for (int x = 0; x < jsonArray.length(); x++) {
            JSONObject jsonObj = jsonArray.getJSONObject(x);
            VaccineCountry v = new VaccineCountry(jsonObj);
            vaccineCountries.add(v);
            vaccineCountriesSparseArray.put(v.objectId(), v);
        }
        // Each parser sets its flag before sending its broadcast, so a listener handling the
        // broadcast finds the flag already true.
        isVaccineCountriesParsed = true;
        publishFinishedTask("VaccinesCountries");
    }

    /**
     * VitaminDiseases get keywords and a list but no id map.
     */
    public void parseVitaminDiseases() throws IOException, JSONException {
        vitaminDiseases = new ArrayList<>();
        JSONArray jsonArray = jsonArrayFromFile("VitaminDiseases");
        for (int x = 0; x < jsonArray.length(); x++) {
            JSONObject jsonObj = jsonArray.getJSONObject(x);
            VitaminDisease v = new VitaminDisease(jsonObj);
            addKeyWordsForObject(v);
            vitaminDiseases.add(v);
        }
        isVitaminDiseasesParsed = true;
        publishFinishedTask("VitaminDiseases");
    }

    /**
     * The entity parsers share one pattern: read the file, build each object from its JSON
     * element, register its keywords, append it to the list, index it by id, then set the flag and
     * broadcast.
     */
    public void parseVitamins() throws IOException, JSONException {
        vitamins = new ArrayList<>();
        vitaminsSparseArray = new SparseArray<>();
        JSONArray jsonArray = jsonArrayFromFile("Vitamins");
        for (int x = 0; x < jsonArray.length(); x++) {
            JSONObject jsonObj = jsonArray.getJSONObject(x);
            Vitamin v = new Vitamin(jsonObj);
            addKeyWordsForObject(v);
            vitamins.add(v);
            vitaminsSparseArray.put(v.objectId(), v);
        }
        isVitaminsParsed = true;
        publishFinishedTask("Vitamins");
    }

    /**
     * vaccinesSparseArray is read by parseVaccineCountryRelations.
     */
    public void parseVaccines() throws IOException, JSONException {
        vaccines = new ArrayList<>();
        vaccinesSparseArray = new SparseArray<>();
        JSONArray jsonArray = jsonArrayFromFile("Vaccines");
        for (int x = 0; x < jsonArray.length(); x++) {
            JSONObject jsonObj = jsonArray.getJSONObject(x);
            Vaccine v = new Vaccine(jsonObj);
            addKeyWordsForObject(v);
            vaccines.add(v);
            vaccinesSparseArray.put(v.objectId(), v);
        }
        isVaccinesParsed = true;
        publishFinishedTask("Vaccines");
    }

    /**
     * treatmentsSparseArray is read only by parseTreatmentCategoryRelation.
     */
    public void parseTreatments() throws IOException, JSONException {
        treatments = new ArrayList<>();
        treatmentsSparseArray = new SparseArray<>();
        JSONArray jsonArray = jsonArrayFromFile("Treatments");
        for (int x = 0; x < jsonArray.length(); x++) {
            JSONObject jsonObj = jsonArray.getJSONObject(x);
            Treatment t = new Treatment(jsonObj);
            addKeyWordsForObject(t);
            treatments.add(t);
            treatmentsSparseArray.put(t.objectId(), t);
        }
        isTreatmentsParsed = true;
        publishFinishedTask("Treatments");
    }

    /**
     * symptomsSparseArray serves parseSymptomPatientTypeRelation, which attaches these symptoms to
     * patient types.
     */
    public void parseSymptoms() throws IOException, JSONException {
        symptoms = new ArrayList<>();
        symptomsSparseArray = new SparseArray<>();
        JSONArray jsonArray = jsonArrayFromFile("Symptoms");
        for (int x = 0; x < jsonArray.length(); x++) {
            JSONObject jsonObj = jsonArray.getJSONObject(x);
            Symptom s = new Symptom(jsonObj);
            addKeyWordsForObject(s);
            symptomsSparseArray.put(s.objectId(), s);
            symptoms.add(s);
        }
        isSymptomsParsed = true;
        publishFinishedTask("Symptoms");
    }

    /**
     * The broadcast and asset name here is "SymptomPatientType", in the singular, and the id map
     * is patientTypeSparseArray.
     */
    public void parseSymptomPatientType() throws IOException, JSONException {
        symptomPatientTypes = new ArrayList<>();
        patientTypeSparseArray = new SparseArray<>();
        JSONArray jsonArray = jsonArrayFromFile("SymptomPatientType");
        for (int x = 0; x < jsonArray.length(); x++) {
            JSONObject jsonObj = jsonArray.getJSONObject(x);
            SymptomPatientType s = new SymptomPatientType(jsonObj);
            addKeyWordsForObject(s);
            patientTypeSparseArray.put(s.objectId(), s);
            symptomPatientTypes.add(s);
        }
        isSymptomPatientTypesParsed = true;
        publishFinishedTask("SymptomPatientType");
    }

    /**
     * Body parts get a list and keywords only; no id map is built.
     */
    public void parseSymptomBodyParts() throws IOException, JSONException {
        symptomBodyParts = new ArrayList<>();
        JSONArray jsonArray = jsonArrayFromFile("SymptomBodyParts");
        for (int x = 0; x < jsonArray.length(); x++) {
            JSONObject jsonObj = jsonArray.getJSONObject(x);
            SymptomBodyPart s = new SymptomBodyPart(jsonObj);
            addKeyWordsForObject(s);
            symptomBodyParts.add(s);
        }
        isSymptomBodyPartsParsed = true;
        publishFinishedTask("SymptomBodyParts");
    }

    /**
     * Two passes. The first keeps entries whose parentId() is -1 as top-level specialties in both
     * list and map, and holds the rest aside; the second attaches each held child to its parent's
     * subSpecialties. Only top-level ids enter the map, so a child must name a top-level parent.
     * Example: ids 1 (parent -1) and 5 (parent 1) give specialties = [1] with 5 under it, while an
     * entry with parent 5 finds no map entry.
     */
    public void parseSpecialties() throws IOException, JSONException {
        specialties = new ArrayList<>();
        specialtiesSparseArray = new SparseArray<>();
        ArrayList<Specialty> childs = new ArrayList<Specialty>();
        JSONArray jsonArray = jsonArrayFromFile("Specialties");
        for (int x = 0; x < jsonArray.length(); x++) {
            JSONObject jsonObj = jsonArray.getJSONObject(x);
            Specialty s = new Specialty(jsonObj);
            addKeyWordsForObject(s);
            if (s.parentId() == -1) {
                specialties.add(s);
                specialtiesSparseArray.put(s.objectId(), s);
            } else {
                // Children are reachable only through their parent's subSpecialties, not through
                // specialties or the map, though their keywords are already registered.
                childs.add(s);
            }
        }

        // After adding all specialties, now we can retrieve sub specialties from the list
        for (Specialty child : childs) {
            // This pass starts only after the whole file is read, so a child may appear in the
            // file before its parent.
            Specialty parent = specialtiesSparseArray.get(child.parentId());
            parent.subSpecialties.add(child);
        }
        isSpecialtiesParsed = true;
        publishFinishedTask("Specialties");
    }

    /**
     * sideEffectsSparseArray serves parseDrugSideEffectRelation, which records drugs on each side
     * effect.
     */
    public void parseSideEffects() throws IOException, JSONException {
        sideEffects = new ArrayList<>();
        sideEffectsSparseArray = new SparseArray<>();
        JSONArray jsonArray = jsonArrayFromFile("SideEffects");
        for (int x = 0; x < jsonArray.length(); x++) {
            JSONObject jsonObj = jsonArray.getJSONObject(x);
            SideEffect s = new SideEffect(jsonObj);
            addKeyWordsForObject(s);
            sideEffects.add(s);
            sideEffectsSparseArray.put(s.objectId(), s);
        }
        isSideEffectsParsed = true;
        publishFinishedTask("SideEffects");
    }

    /**
     * questionsSparseArray is read by parseQuestionCategoryRelation and
     * parseQuestionDiseaseRelation.
     */
    public void parseQuestions() throws IOException, JSONException {
        questions = new ArrayList<>();
        questionsSparseArray = new SparseArray<>();
        JSONArray jsonArray = jsonArrayFromFile("Questions");
        for (int x = 0; x < jsonArray.length(); x++) {
            JSONObject jsonObj = jsonArray.getJSONObject(x);
            Question q = new Question(jsonObj);
            addKeyWordsForObject(q);
            questions.add(q);
            questionsSparseArray.put(q.objectId(), q);
        }
        isQuestionsParsed = true;
        publishFinishedTask("Questions");
    }

    /**
     * examinationsSparseArray is read by parseExaminationCategoryRelation.
     */
    public void parseExaminations() throws IOException, JSONException {
        examinations = new ArrayList<>();
        examinationsSparseArray = new SparseArray<>();
        JSONArray jsonArray = jsonArrayFromFile("Examinations");
        for (int x = 0; x < jsonArray.length(); x++) {
            JSONObject jsonObj = jsonArray.getJSONObject(x);
            Examination e = new Examination(jsonObj);
            addKeyWordsForObject(e);
            examinations.add(e);
            examinationsSparseArray.put(e.objectId(), e);
        }
        isExaminationParsed = true;
        publishFinishedTask("Examinations");
    }


    /**
     * Besides the drugs themselves, this collects every drug's commercial names into one flat list
     * in file order; the id map serves both drug relation parsers.
     */
    public void parseDrugs() throws IOException, JSONException {
        drugs = new ArrayList<>();
        drugsSparseArray = new SparseArray<>();
        commercialNames = new ArrayList<>();
        JSONArray jsonArray = jsonArrayFromFile("Drugs");
        for (int x = 0; x < jsonArray.length(); x++) {
            JSONObject jsonObj = jsonArray.getJSONObject(x);
            Drug d = new Drug(jsonObj);
            addKeyWordsForObject(d);
            drugs.add(d);
            drugsSparseArray.put(d.objectId(), d);
            commercialNames.addAll(d.commercialNames());
        }
        isDrugsParsed = true;
        publishFinishedTask("Drugs");
    }

    /**
     * diseasesSparseArray is read by four relation parsers: category, drug, question and vitamin.
     */
    public void parseDiseases() throws IOException, JSONException {
        diseases = new ArrayList<>();
        diseasesSparseArray = new SparseArray<>();
        JSONArray jsonArray = jsonArrayFromFile("Diseases");
        for (int x = 0; x < jsonArray.length(); x++) {
            JSONObject jsonObj = jsonArray.getJSONObject(x);
            Disease d = new Disease(jsonObj);
            addKeyWordsForObject(d);
            diseases.add(d);
            diseasesSparseArray.put(d.objectId(), d);
        }
        isDiseasesParsed = true;
        publishFinishedTask("Diseases");
    }

    /**
     * definitionsSparseArray is read by parseDefinitionCategoryRelation.
     */
    public void parseDefinitions() throws IOException, JSONException {
        definitions = new ArrayList<>();
        definitionsSparseArray = new SparseArray<>();
        JSONArray jsonArray = jsonArrayFromFile("Definitions");
        for (int x = 0; x < jsonArray.length(); x++) {
            JSONObject jsonObj = jsonArray.getJSONObject(x);
            Definition d = new Definition(jsonObj);
            addKeyWordsForObject(d);
            definitions.add(d);
            definitionsSparseArray.put(d.objectId(), d);
        }
        isDefinitionsParsed = true;
        publishFinishedTask("Definitions");
    }

    /**
     * Needs countriesSparseArray filled, so parseCountries must run first. Each city is handed to
     * its country by countryId(), and no other list, flag or keyword entry keeps it.
     */
    public void parseCities() throws IOException, JSONException {
        JSONArray jsonArray = jsonArrayFromFile("Cities");
        for (int x = 0; x < jsonArray.length(); x++) {
            City c = new City(jsonArray.getJSONObject(x));
            Country country = countriesSparseArray.get(c.countryId());
            country.addCity(c);
        }

        publishFinishedTask("Cities");
    }

    /**
     * Countries register no keywords; their map is read by parseCities and
     * parseInsuranceCompanies.
     */
    public void parseCountries() throws IOException, JSONException {
        countries = new ArrayList<>();
        countriesSparseArray = new SparseArray<>();
        JSONArray jsonArray = jsonArrayFromFile("Countries");
        for (int x = 0; x < jsonArray.length(); x++) {
            JSONObject jsonObj = jsonArray.getJSONObject(x);
            Country c = new Country(jsonObj);
            countries.add(c);
            countriesSparseArray.put(c.objectId(), c);
        }
        isCountriesParsed = true;
        publishFinishedTask("Countries");
    }

    /**
     * categoriesSparseArray is read by the four category relation parsers.
     */
    public void parseCategories() throws IOException, JSONException {
        categories = new ArrayList<>();
        categoriesSparseArray = new SparseArray<>();

        JSONArray categoriesArray = jsonArrayFromFile("Categories");
        for (int x = 0; x < categoriesArray.length(); x++) {
            JSONObject jsonObj = categoriesArray.getJSONObject(x);
            GeneralCategory gc = new GeneralCategory(jsonObj);
            addKeyWordsForObject(gc);
            categoriesSparseArray.put(gc.objectId(), gc);
            categories.add(gc);
        }
        isCategoriesParsed = true;
        publishFinishedTask("Categories");
    }

    /*
     * Parsing relations methods
     */

    public void parseSymptomPatientTypeRelation() throws IOException, JSONException {
        // Relation files are arrays of objects holding two integer ids. getInt throws
        // JSONException when a key is missing or cannot be read as an int, which ends this parser
        // and the whole run.
        JSONArray relationsArray = jsonArrayFromFile("SymptomPatientTypeRelation");
        for (int x = 0; x < relationsArray.length(); x++) {
            JSONObject jsonObj = relationsArray.getJSONObject(x);
            int sympmtomId = jsonObj.getInt("SymptomID");
            int patientTypeId = jsonObj.getInt("PatientTypeID");
            SymptomPatientType t = patientTypeSparseArray.get(patientTypeId);
            Symptom s = symptomsSparseArray.get(sympmtomId);
            // Rows that point to ids not loaded in either map are skipped, as in the other
            // relation parsers.
            if (t == null || s == null) continue;
            // Links go one way, from patient type to symptom; symptoms get no back reference.
            t.symptoms.add(s);
        }
        isSymptomPatientTypeRelationParsed = true;
        publishFinishedTask("SymptomPatientTypeRelation");
    }

    /**
     * Rows carry the category in CategoryID and the entity in EntityID. The four category relation
     * parsers share this shape and differ only in which map and which category list they use.
     */
    public void parseDiseaseCategoryRelation() throws IOException, JSONException {
        JSONArray relationsArray = jsonArrayFromFile("DiseaseCategoryRelation");
        for (int x = 0; x < relationsArray.length(); x++) {
            JSONObject jsonObj = relationsArray.getJSONObject(x);
            int categoryID = jsonObj.getInt("CategoryID");
            int diseaseID = jsonObj.getInt("EntityID");
            Disease d = diseasesSparseArray.get(diseaseID);
            GeneralCategory c = categoriesSparseArray.get(categoryID);
            if (c == null || d == null)continue;
            c.diseases.add(d);
        }
        isDiseaseCategoryRelationParsed = true;
        publishFinishedTask("DiseaseCategoryRelation");
    }

    public void parseQuestionCategoryRelation() throws IOException, JSONException {
        JSONArray relationsArray = jsonArrayFromFile("QuestionCategoryRelation");
        for (int x = 0; x < relationsArray.length(); x++) {
            JSONObject jsonObj = relationsArray.getJSONObject(x);
            int categoryID = jsonObj.getInt("CategoryID");
            int questionID = jsonObj.getInt("EntityID");
            Question q = questionsSparseArray.get(questionID);
            GeneralCategory c = categoriesSparseArray.get(categoryID);
            if (c == null || q == null)continue;
            c.questions.add(q);
        }
        isQuestionCategoryRelationParsed = true;
        publishFinishedTask("QuestionCategoryRelation");
    }

    public void parseDefinitionCategoryRelation() throws IOException, JSONException {
        JSONArray relationsArray = jsonArrayFromFile("DefinitionCategoryRelation");
        for (int x = 0; x < relationsArray.length(); x++) {
            JSONObject jsonObj = relationsArray.getJSONObject(x);
            int categoryID = jsonObj.getInt("CategoryID");
            int definitionID = jsonObj.getInt("EntityID");
            Definition d = definitionsSparseArray.get(definitionID);
            GeneralCategory c = categoriesSparseArray.get(categoryID);
            if (c == null || d == null)continue;
            c.definitions.add(d);
        }
        isDefinitionCategoryRelationParsed = true;
        publishFinishedTask("DefinitionCategoryRelation");
    }

    public void parseExaminationCategoryRelation() throws IOException, JSONException {
        JSONArray relationsArray = jsonArrayFromFile("ExaminationCategoryRelation");
        for (int x = 0; x < relationsArray.length(); x++) {
            JSONObject jsonObj = relationsArray.getJSONObject(x);
            int categoryID = jsonObj.getInt("CategoryID");
            int examinationID = jsonObj.getInt("EntityID");
            Examination e = examinationsSparseArray.get(examinationID);
            GeneralCategory c = categoriesSparseArray.get(categoryID);
            if (c == null || e == null)continue;
            c.examinations.add(e);
        }
        isExaminationCategoryRelationParsed = true;
        publishFinishedTask("ExaminationCategoryRelation");
    }

    public void parseTreatmentCategoryRelation() throws IOException, JSONException {
        JSONArray relationsArray = jsonArrayFromFile("TreatmentCategoryRelation");
        for (int x = 0; x < relationsArray.length(); x++) {
            JSONObject jsonObj = relationsArray.getJSONObject(x);
            int categoryID = jsonObj.getInt("CategoryID");
            int treatmentID = jsonObj.getInt("EntityID");
            Treatment t = treatmentsSparseArray.get(treatmentID);
            GeneralCategory c = categoriesSparseArray.get(categoryID);
            if (c == null || t == null)continue;
            c.treatments.add(t);
        }
        isTreatmentCategoryRelationParsed = true;
        publishFinishedTask("TreatmentCategoryRelation");
    }

    /**
     * Drugs are added onto the disease; drug objects get no disease list here.
     */
    public void parseDrugDiseaseRelation() throws IOException, JSONException {
        JSONArray relationsArray = jsonArrayFromFile("DrugDiseaseRelation");
        for (int x = 0; x < relationsArray.length(); x++) {
            JSONObject jsonObj = relationsArray.getJSONObject(x);
            int diseaseID = jsonObj.getInt("DiseaseID");
            int drugID = jsonObj.getInt("DrugID");
            Disease disease = diseasesSparseArray.get(diseaseID);
            Drug drug = drugsSparseArray.get(drugID);
            if (disease == null || drug == null)continue;
            disease.drugs.add(drug);
        }
        isDrugDiseaseRelationParsed = true;
        publishFinishedTask("DrugDiseaseRelation");
    }

    /**
     * Links are stored on the side effect, so the drugs tied to a side effect are found from the
     * side effect, not from the drug.
     */
    public void parseDrugSideEffectRelation() throws IOException, JSONException {
        JSONArray relationsArray = jsonArrayFromFile("DrugSideEffectRelation");
        for (int x = 0; x < relationsArray.length(); x++) {
            JSONObject jsonObj = relationsArray.getJSONObject(x);
            int sideEffectID = jsonObj.getInt("SideEffectID");
            int drugID = jsonObj.getInt("DrugID");
            SideEffect sideEffect = sideEffectsSparseArray.get(sideEffectID);
            Drug drug = drugsSparseArray.get(drugID);
            if (sideEffect == null || drug == null)continue;
            sideEffect.drugs.add(drug);
        }
        isDrugSideEffectRelationParsed = true;
        publishFinishedTask("DrugSideEffectRelation");
    }

    /**
     * Questions are added onto the disease they belong to.
     */
    public void parseQuestionDiseaseRelation() throws IOException, JSONException {
        JSONArray relationsArray = jsonArrayFromFile("QuestionDiseaseRelation");
        for (int x = 0; x < relationsArray.length(); x++) {
            JSONObject jsonObj = relationsArray.getJSONObject(x);
            int diseaseID = jsonObj.getInt("DiseaseID");
            int questionID = jsonObj.getInt("QuestionID");
            Question q = questionsSparseArray.get(questionID);
            Disease d = diseasesSparseArray.get(diseaseID);

            if (q == null || d == null)continue;
            d.questions.add(q);
        }
        isQuestionDiseaseRelationParsed = true;
        publishFinishedTask("QuestionDiseaseRelation");
    }

    /**
     * CountryID is resolved in vaccineCountriesSparseArray, the VaccineCountry map, not in
     * countriesSparseArray, so it must match VaccineCountry ids.
     */
    public void parseVaccineCountryRelations() throws IOException, JSONException {
        JSONArray relationsArray = jsonArrayFromFile("VaccineCountryRelations");
        for (int x = 0; x < relationsArray.length(); x++) {
            JSONObject jsonObj = relationsArray.getJSONObject(x);
            int vaccineID = jsonObj.getInt("VaccineID");
            int countryID = jsonObj.getInt("CountryID");
            VaccineCountry c = vaccineCountriesSparseArray.get(countryID);
            Vaccine v = vaccinesSparseArray.get(vaccineID);
            if (c == null || v == null)continue;
            c.vaccines.add(v);
        }
        isVaccineCountryRelationParsed = true;
        publishFinishedTask("VaccineCountryRelations");
    }

    /**
     * The VitaminDiseaseID value is looked up in diseasesSparseArray, and the vitamin is added to
     * that Disease's vitamins; VitaminDisease objects are not touched here.
     */
    public void parseVitaminDiseaseRelation() throws IOException, JSONException {
        JSONArray relationsArray = jsonArrayFromFile("VitaminDiseaseRelation");
        for (int x = 0; x < relationsArray.length(); x++) {
            JSONObject jsonObj = relationsArray.getJSONObject(x);
            int diseaseID = jsonObj.getInt("VitaminDiseaseID");
            int vitaminID = jsonObj.getInt("VitaminID");
            Disease d = diseasesSparseArray.get(diseaseID);
            Vitamin v = vitaminsSparseArray.get(vitaminID);
            if (d == null || v == null)continue;
            d.vitamins.add(v);
        }
        isVitaminDiseaseRelationParsed = true;
        publishFinishedTask("VitaminDiseaseRelation");
    }

    /**
     * Queued with the entity parsers but after parseCountries, since it reads
     * countriesSparseArray. Every insurance stays in insurances, even when its country id matches
     * no country.
     */
    public void parseInsuranceCompanies() throws IOException, JSONException {
        insurances = new ArrayList<>();
        JSONArray insurancesArray = jsonArrayFromFile("InsuranceCompanies");
        for (int x = 0; x < insurancesArray.length(); x++) {
            JSONObject jsonObj = insurancesArray.getJSONObject(x);
            Insurance i = new Insurance(jsonObj);
            insurances.add(i);
            // The doctor search reads each country's own list of insurances.
            Country c = countriesSparseArray.get(i.countryId());
            if (c == null)continue;
            c.mInsuranceCompanies.add(i);
        }
        isInsurancesParsed = true;
        publishFinishedTask("InsuranceCompanies");
    }

    // Reading file from assets folder and return it in JSON style
    public JSONArray jsonArrayFromFile(String filename) throws IOException, JSONException {
        // Getting the file from the assets folder
        InputStream is = mContext.getAssets().open("jsonFiles/" + filename + ".txt");
        // Converting the file to string (json)
        int size = is.available();
        // Reads the whole stream in one read() into a buffer sized from available(), decodes it as
        // UTF-8 and parses it as one top-level JSON array. A file whose top level is an object
        // makes JSONArray throw JSONException. Example: "Drugs" opens jsonFiles/Drugs.txt.
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();
        String json = new String(buffer, "UTF-8");
        return new JSONArray(json);
    }

    /**
     * Registers the object under each of its keywords. A null keyword list adds nothing, and an
     * existing key is overwritten, so the object from the later parser in queue order wins.
     * Example: if "flu" were a keyword of both a disease and a vaccine, parseDiseases runs before
     * parseVaccines, so "flu" would map to the vaccine. Keys are matched exactly, so case
     * differences make separate entries.
     */
    private void addKeyWordsForObject(MetaData metaData) {
        if (metaData.keyWords() != null) {
            for (String keyWord : metaData.keyWords()) {
                suggestions.put(keyWord, metaData);
            }
        }
    }

    // Retrieve MetaData object from a given array by matching with objectId
    public MetaData getMetaDataForId(int objectId, ArrayList list) {
        // Linear scan that returns the first element whose objectId() equals the argument, or null
        // for an empty list or no match. It works on the lists, which remain after the id maps are
        // cleared. The raw list's elements are cast to MetaData, so a list holding other types
        // throws ClassCastException.
        MetaData metaData = null;
        for (int x = 0; x < list.size(); x++) {
            MetaData meta = (MetaData) list.get(x);
            if (meta.objectId() == objectId) {
                metaData = meta;
                break;
            }
        }
        return metaData;
    }
}
