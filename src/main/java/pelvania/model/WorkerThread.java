/*
 * Loads JSON data files bundled in the app's assets into in-memory model objects held on a shared
 * ParserService, one dataset per run. A WorkerThread is built with the name of one parse method,
 * and run dispatches to it. Each entity method replaces the service's list and id-indexed
 * SparseArray for its type, registers search keywords for some types, sets a completion flag, then
 * broadcasts the dataset name locally. The relation methods, parseInsuranceCompanies and
 * parseCities load no fresh collections; they link objects already in the service's SparseArrays,
 * so they must run after the entity methods they read from. IO or JSON failures are printed and
 * end the run with no flag set and no broadcast.
 */
package pelvania.model;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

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

/**
 * Each instance does one job chosen at construction. Nothing here waits for another job to finish,
 * so ordering between dependent jobs is left to whoever starts the threads.
 */
public class WorkerThread implements Runnable {
	/**
	 * Log tag for the success message in publishFinishedTask and the missing-country error in
	 * parseInsuranceCompanies.
	 */
	private String TAG = "WorkerThread";
	/**
	 * Must equal one of the names checked in run exactly, since String.equals is case-sensitive;
	 * any other value makes run do nothing and send no broadcast.
	 */
	private String methodName;
	/**
	 * Used both to open asset files and to obtain the LocalBroadcastManager instance.
	 */
	private Context mContext;
	/**
	 * Receives all parsed results; its fields are assigned directly, so the service holds the
	 * collections once a run completes.
	 */
	private ParserService mParserService;
	/**
	 * Only stores its arguments; no file is read until run is called.
	 */
	public WorkerThread(String method,Context context,ParserService parser){
		methodName = method;
		mContext = context;
		mParserService = parser;
	}
	/**
	 * Dispatches on methodName through a chain of exact string comparisons; e.g. "parseCities"
	 * reaches parseCities, while "ParseCities" matches nothing and returns silently.
	 */
	@Override
	public void run() {
		try {
			if(methodName.equals("parseDiseases")){
				parseDiseases();
			}else if(methodName.equals("parseDefinitions")){
				parseDefinitions();
			}else if(methodName.equals("parseDrugs")){
				parseDrugs();
			}else if(methodName.equals("parseQuestions")){
				parseQuestions();
			}else if(methodName.equals("parseTreatments")){
				parseTreatments();
			}else if(methodName.equals("parseVaccines")){
				parseVaccines();
			}else if(methodName.equals("parseVitamins")){
				parseVitamins();
			}else if(methodName.equals("parseExaminations")){
				parseExaminations();
			}else if(methodName.equals("parseSpecialties")){
				parseSpecialties();
			}else if(methodName.equals("parseCategories")){
				parseCategories();
			}else if(methodName.equals("parseCountries")){
				parseCountries();
			}else if(methodName.equals("parseSideEffects")){
				parseSideEffects();
			}else if(methodName.equals("parseInsuranceCompanies")){
				parseInsuranceCompanies();
			}else if(methodName.equals("parseSymptomPatientType")){
				parseSymptomPatientType();
			}else if(methodName.equals("parseSymptoms")){
				parseSymptoms();
			}else if(methodName.equals("parseVaccineCountries")){
				parseVaccineCountries();
			}else if(methodName.equals("parseCities")){
				parseCities();
			}else if(methodName.equals("parseSymptomBodyParts")){
				parseSymptomBodyParts();
			}else if(methodName.equals("parseSymptomPatientTypeRelation")){
				parseSymptomPatientTypeRelation();
			}else if(methodName.equals("parseDiseaseCategoryRelation")){
				parseDiseaseCategoryRelation();
			}else if(methodName.equals("parseQuestionCategoryRelation")){
				parseQuestionCategoryRelation();
			}else if(methodName.equals("parseDefinitionCategoryRelation")){
				parseDefinitionCategoryRelation();
			}else if(methodName.equals("parseExaminationCategoryRelation")){
				parseExaminationCategoryRelation();
			}else if(methodName.equals("parseTreatmentCategoryRelation")){
				parseTreatmentCategoryRelation();
			}else if(methodName.equals("parseDrugDiseaseRelation")){
				parseDrugDiseaseRelation();
			}else if(methodName.equals("parseDrugSideEffectRelation")){
				parseDrugSideEffectRelation();
			}else if(methodName.equals("parseQuestionDiseaseRelation")){
				parseQuestionDiseaseRelation();
			}else if(methodName.equals("parseVitaminDiseaseRelation")){
				parseVitaminDiseaseRelation();
			}else if(methodName.equals("parseVaccineCountryRelations")){
				parseVaccineCountryRelations();
			}
		} catch (IOException e) {
			// For example, a missing asset file ends up here. The dataset's flag stays unset and
			// no broadcast is sent, and entity methods have already swapped in new empty
			// collections before opening the file.
			e.printStackTrace();
		} catch (JSONException e) {
			// A malformed row can throw midway through a loop, leaving the service's collections
			// holding only the rows before it.
			e.printStackTrace();
		}
	}
	/**
	 * Puts each keyword of md into the service's suggestions with md as the value, so a keyword
	 * can lead back to its object; an md whose keyWords() is null adds nothing. Called for
	 * diseases, definitions, drugs, examinations, questions, treatments, vaccines, vitamins and
	 * symptom body parts.
	 */
	private void addKeyWordsForObject(MetaData md){
		if(md.keyWords() != null ){
			for(String s : md.keyWords()){
				mParserService.suggestions.put(s,md);
			}
		}
	}
	
	/**
	 * Reads the whole asset at jsonFiles/<filename>.txt and parses it as one JSON array; e.g.
	 * "Diseases" opens "jsonFiles/Diseases.txt". If the top-level value is not an array, the
	 * JSONArray constructor throws JSONException.
	 */
	public JSONArray jsonArrayFromFile(String filename) throws IOException, JSONException {
	    InputStream is = mContext.getAssets().open("jsonFiles/"+filename+".txt");	    
	    int size = is.available();
	    byte[] buffer = new byte[size];
	    is.read(buffer);
	    is.close();
	    // Bytes are decoded as UTF-8 before parsing.
	    String json = new String(buffer, "UTF-8");
		return new JSONArray(json);
	}
	/**
	 * The pattern for the entity loaders: a new list and SparseArray are installed before reading,
	 * each row becomes one Disease added to both, then the flag is set and the broadcast sent. The
	 * list keeps file order, and the SparseArray indexes by objectId for the relation methods.
	 */
	public void parseDiseases() throws IOException, JSONException{
		mParserService.diseases = new ArrayList<Disease>();
		mParserService.diseasesSparseArray = new SparseArray<Disease>();
		JSONArray jsonArray = jsonArrayFromFile("Diseases");
		for(int x = 0 ; x < jsonArray.length(); x++) {
			JSONObject jsonObj = jsonArray.getJSONObject(x);
			Disease d = new Disease(jsonObj);
			addKeyWordsForObject(d);
			mParserService.diseases.add(d);
			// If two rows share an objectId, both stay in the list but the SparseArray keeps only
			// the later one; e.g. ids 5 and 5 give a list of 2 and one map entry pointing at the
			// second row, so relation links attach to that second object.
			mParserService.diseasesSparseArray.put(d.objectId(),d);
		}
		// Set only after every row has been added, so true means this file's collections are
		// complete.
		mParserService.isDiseasesParsed = true;
		publishFinishedTask("Diseases");
	}
	/**
	 * Definitions are loaded like diseases, and the SparseArray built here is the lookup table for
	 * parseDefinitionCategoryRelation.
	 */
	public void parseDefinitions() throws IOException, JSONException {
		mParserService.definitions = new ArrayList<Definition>();
		mParserService.definitionsSparseArray = new SparseArray<Definition>();
		JSONArray jsonArray = jsonArrayFromFile("Definitions");
		for(int x = 0 ; x < jsonArray.length(); x++) {
			JSONObject jsonObj = jsonArray.getJSONObject(x);
			Definition d = new Definition(jsonObj);
			addKeyWordsForObject(d);
			mParserService.definitions.add(d);
			mParserService.definitionsSparseArray.put(d.objectId(),d);
		}
		mParserService.isDefinitionsParsed = true;
		publishFinishedTask("Definitions");
	}
	/**
	 * Besides the usual list and SparseArray, builds a flat commercialNames list. drugsSparseArray
	 * is later read by parseDrugDiseaseRelation and parseDrugSideEffectRelation.
	 */
	public void parseDrugs() throws IOException, JSONException{		
		mParserService.drugs = new ArrayList<Drug>();
		mParserService.drugsSparseArray = new SparseArray<Drug>();
		mParserService.commercialNames = new ArrayList<CommercialName>();
		
		JSONArray jsonArray = jsonArrayFromFile("Drugs");
		for(int x = 0 ; x < jsonArray.length(); x++) {
			JSONObject jsonObj = jsonArray.getJSONObject(x);
			Drug d = new Drug(jsonObj);
			addKeyWordsForObject(d);
			mParserService.drugs.add(d);
			mParserService.drugsSparseArray.put(d.objectId(),d);
			// Names are appended in file order; e.g. drug A with 2 names followed by drug B with 1
			// gives 3 entries, A's first. addAll throws NullPointerException if commercialNames()
			// returns null.
			mParserService.commercialNames.addAll(d.commercialNames());
		}
		mParserService.isDrugsParsed = true;
		publishFinishedTask("Drugs");
	}
	/**
	 * Examinations are indexed for parseExaminationCategoryRelation; completion is recorded in
	 * isExaminationParsed.
	 */
	public void parseExaminations() throws IOException, JSONException{
		mParserService.examinations = new ArrayList<Examination>();
		mParserService.examinationsSparseArray= new SparseArray<Examination>();
		JSONArray jsonArray = jsonArrayFromFile("Examinations");
		for(int x = 0 ; x < jsonArray.length(); x++) {
			JSONObject jsonObj = jsonArray.getJSONObject(x);
			Examination e = new Examination(jsonObj);
			addKeyWordsForObject(e);
			mParserService.examinations.add(e);
			mParserService.examinationsSparseArray.put(e.objectId(),e);
		}
		mParserService.isExaminationParsed = true;
		publishFinishedTask("Examinations");
	}
	/**
	 * The question SparseArray is read by both parseQuestionCategoryRelation and
	 * parseQuestionDiseaseRelation.
	 */
	public void parseQuestions() throws IOException, JSONException{
		mParserService.questions = new ArrayList<Question>();
		mParserService.questionsSparseArray= new SparseArray<Question>();
		JSONArray jsonArray = jsonArrayFromFile("Questions");
		for(int x = 0 ; x < jsonArray.length(); x++) {
			JSONObject jsonObj = jsonArray.getJSONObject(x);
			Question q = new Question(jsonObj);
			addKeyWordsForObject(q);
			mParserService.questions.add(q);
			mParserService.questionsSparseArray.put(q.objectId(),q);
		}
		mParserService.isQuestionsParsed = true;
		publishFinishedTask("Questions");
	}
	/**
	 * The treatment SparseArray is the lookup table for parseTreatmentCategoryRelation.
	 */
	public void parseTreatments() throws IOException, JSONException{
		mParserService.treatments = new ArrayList<Treatment>();
		mParserService.treatmentsSparseArray= new SparseArray<Treatment>();
		JSONArray jsonArray = jsonArrayFromFile("Treatments");
		for(int x = 0 ; x < jsonArray.length(); x++) {
			JSONObject jsonObj = jsonArray.getJSONObject(x);
			Treatment t = new Treatment(jsonObj);
			addKeyWordsForObject(t);
			mParserService.treatments.add(t);
			mParserService.treatmentsSparseArray.put(t.objectId(),t);
		}
		mParserService.isTreatmentsParsed = true;
		publishFinishedTask("Treatments");
	}
	/**
	 * The vaccine SparseArray is read by parseVaccineCountryRelations.
	 */
	public void parseVaccines() throws IOException, JSONException{
		mParserService.vaccines = new ArrayList<Vaccine>();
		mParserService.vaccinesSparseArray= new SparseArray<Vaccine>();
		JSONArray jsonArray = jsonArrayFromFile("Vaccines");
		for(int x = 0 ; x < jsonArray.length(); x++) {
			JSONObject jsonObj = jsonArray.getJSONObject(x);
			Vaccine v = new Vaccine(jsonObj);
			addKeyWordsForObject(v);
			mParserService.vaccines.add(v);
			mParserService.vaccinesSparseArray.put(v.objectId(),v);
		}
		mParserService.isVaccinesParsed = true;
		publishFinishedTask("Vaccines");
	}
	/**
	 * The vitamin SparseArray is read by parseVitaminDiseaseRelation.
	 */
	public void parseVitamins() throws IOException, JSONException{
		mParserService.vitamins = new ArrayList<Vitamin>();
		mParserService.vitaminsSparseArray= new SparseArray<Vitamin>();
		JSONArray jsonArray = jsonArrayFromFile("Vitamins");
		for(int x = 0 ; x < jsonArray.length(); x++) {
			JSONObject jsonObj = jsonArray.getJSONObject(x);
			Vitamin v = new Vitamin(jsonObj);
			addKeyWordsForObject(v);
			mParserService.vitamins.add(v);
			mParserService.vitaminsSparseArray.put(v.objectId(),v);
		}
		mParserService.isVitaminsParsed = true;
		publishFinishedTask("Vitamins");
	}
	/**
	 * Builds a two-level tree. Only rows with parentId -1 enter the service's list and
	 * SparseArray; every other row is attached to its parent's subSpecialties. Children are held
	 * back and attached after the full pass, so a child row may come before its parent in the
	 * file.
	 */
	public void parseSpecialties() throws IOException, JSONException{
		mParserService.specialties = new ArrayList<Specialty>();
		mParserService.specialtiesSparseArray= new SparseArray<Specialty>();
		ArrayList<Specialty> childs = new ArrayList<Specialty>();
		JSONArray jsonArray = jsonArrayFromFile("Specialties");
		for(int x = 0 ; x < jsonArray.length(); x++) {
			JSONObject jsonObj = jsonArray.getJSONObject(x);
			Specialty s = new Specialty(jsonObj);
			if(s.parentId() == -1){
				mParserService.specialties.add(s);
				mParserService.specialtiesSparseArray.put(s.objectId(),s);
			}else{
				childs.add(s);
			}
		}
		for(Specialty s : childs){
			// This lookup sees only top-level entries, so a child's parentId must name a row whose
			// parentId is -1; e.g. rows (id 1, parent -1) and (id 2, parent 1) put 2 under 1, and
			// the service's list holds only 1.
			Specialty parent = mParserService.specialtiesSparseArray.get(s.parentId());
			parent.subSpecialties.add(s);
		}
		mParserService.isSpecialtiesParsed = true;

		publishFinishedTask("Specialties");
	}
	/**
	 * Categories get no keywords; their SparseArray is the target for all five category relation
	 * methods.
	 */
	public void parseCategories() throws IOException, JSONException{
		mParserService.categories = new ArrayList<GeneralCategory>();
		mParserService.categoriesSparseArray = new SparseArray<GeneralCategory>();
		JSONArray categoriesArray = jsonArrayFromFile("Categories");
		for(int x = 0 ; x < categoriesArray.length(); x++) {
			JSONObject jsonObj = categoriesArray.getJSONObject(x);
			GeneralCategory gc = new GeneralCategory(jsonObj);
			mParserService.categoriesSparseArray.put(gc.objectId(),gc);
			mParserService.categories.add(gc);
		}
		mParserService.isCategoriesParsed = true;
		publishFinishedTask("Categories");
	}
	/**
	 * countriesSparseArray is what parseInsuranceCompanies and parseCities attach to, so this must
	 * finish before either runs.
	 */
	public void parseCountries() throws IOException, JSONException {
		mParserService.countries = new ArrayList<Country>();
		mParserService.countriesSparseArray = new SparseArray<Country>();
		JSONArray jsonArray = jsonArrayFromFile("Countries");
		for(int x = 0 ; x < jsonArray.length(); x++) {
			JSONObject jsonObj = jsonArray.getJSONObject(x);
			Country c = new Country(jsonObj);
			mParserService.countries.add(c);
			mParserService.countriesSparseArray.put(c.objectId(), c);
		}
		mParserService.isCountriesParsed = true;
		publishFinishedTask("Countries");
	}
	/**
	 * Side effects get no keywords; their SparseArray is the lookup table for
	 * parseDrugSideEffectRelation.
	 */
	public void parseSideEffects() throws IOException, JSONException {
		mParserService.sideEffects = new ArrayList<SideEffect>();
		mParserService.sideEffectsSparseArray = new SparseArray<SideEffect>();
		JSONArray jsonArray = jsonArrayFromFile("SideEffects");
		for(int x = 0 ; x < jsonArray.length(); x++) {
			JSONObject jsonObj = jsonArray.getJSONObject(x);
			SideEffect s = new SideEffect(jsonObj);
			mParserService.sideEffects.add(s);
			mParserService.sideEffectsSparseArray.put(s.objectId(), s);
		}
		mParserService.isSideEffectsParsed = true;
		publishFinishedTask("SideEffects");
	}
	/**
	 * Creates no collection of its own. Each Insurance is appended to the mInsuranceCompanies of
	 * the country found by its countryId in countriesSparseArray.
	 */
	public void parseInsuranceCompanies() throws IOException, JSONException {
		JSONArray insurancesArray = jsonArrayFromFile("InsuranceCompanies");
		for(int x = 0 ; x < insurancesArray.length(); x++) {
			JSONObject jsonObj = insurancesArray.getJSONObject(x);
			Insurance i = new Insurance(jsonObj);
			Country c = mParserService.countriesSparseArray.get(i.countryId());
			// An unknown countryId is logged with the insurance's objectId and that row is
			// dropped. Parsing continues, so the flag is still set afterwards.
			if(c == null){
				Log.e(TAG, "Couldn't find parent country for insurance with id "+i.objectId());
			}else{
				c.mInsuranceCompanies.add(i);
			}
		}
		mParserService.isInsurancesParsed = true;
		publishFinishedTask("InsuranceCompanies");
	}
	/**
	 * The patient-type SparseArray is the lookup table for parseSymptomPatientTypeRelation; the
	 * broadcast name is "SymptomPatientType".
	 */
	public void parseSymptomPatientType() throws IOException, JSONException{
		mParserService.symptomPatientTypes = new ArrayList<SymptomPatientType>();
		mParserService.patientTypeSparseArray = new SparseArray<SymptomPatientType>();
		JSONArray jsonArray = jsonArrayFromFile("SymptomPatientType");
		for(int x = 0 ; x < jsonArray.length(); x++) {
			JSONObject jsonObj = jsonArray.getJSONObject(x);
			SymptomPatientType s = new SymptomPatientType(jsonObj);
			mParserService.patientTypeSparseArray.put(s.objectId(), s);
			mParserService.symptomPatientTypes.add(s);
		}
		mParserService.isSymptomPatientTypesParsed = true;
		publishFinishedTask("SymptomPatientType");
	}
	/**
	 * Symptoms get no keywords; their SparseArray is read by parseSymptomPatientTypeRelation.
	 */
	public void parseSymptoms() throws IOException, JSONException {
		mParserService.symptoms = new ArrayList<Symptom>();
		mParserService.symptomsSparseArray = new SparseArray<Symptom>();
		JSONArray jsonArray = jsonArrayFromFile("Symptoms");
		for(int x = 0 ; x < jsonArray.length(); x++) {
			JSONObject jsonObj = jsonArray.getJSONObject(x);
			Symptom  s = new Symptom(jsonObj);
			mParserService.symptomsSparseArray.put(s.objectId(), s);
			mParserService.symptoms.add(s);
		}
		mParserService.isSymptomsParsed = true;
		publishFinishedTask("Symptoms");
	}
	/**
	 * Each City is attached to its country through addCity, found by countryId. The service gets
	 * no city collection and no parsed flag, so the broadcast is the only completion signal.
	 */
	public void parseCities() throws IOException, JSONException{
		JSONArray jsonArray = jsonArrayFromFile("Cities");
		for(int x = 0 ; x < jsonArray.length(); x++) {
			City c = new City(jsonArray.getJSONObject(x));
			Country country =  mParserService.countriesSparseArray.get(c.countryId());
			country.addCity(c);
		}
		publishFinishedTask("Cities");
	}
	/**
	 * Patient types and symptoms must both be parsed first. Pairs whose ids match nothing are
	 * skipped.
	 */
	public void parseSymptomPatientTypeRelation() throws IOException, JSONException {
		// Each row names one symptom and one patient type. The link is stored only on the patient
		// type's symptoms list, not on the symptom.
		JSONArray relationsArray = jsonArrayFromFile("SymptomPatientTypeRelation");
		for(int x = 0 ; x < relationsArray.length(); x++) {
			JSONObject jsonObj = relationsArray.getJSONObject(x);
			int sympmtomId = jsonObj.getInt("SymptomID");
			int patientTypeId = jsonObj.getInt("PatientTypeID");
			
			SymptomPatientType t = mParserService.patientTypeSparseArray.get(patientTypeId);
			Symptom s = mParserService.symptomsSparseArray.get(sympmtomId);
			if(t != null && s != null){
				t.symptoms.add(s);
			}
		}
		mParserService.isSymptomPatientTypeRelationParsed = true;
		publishFinishedTask("SymptomPatientTypeRelation");
	}
	/**
	 * Each row pairs a category id with an entity id, and the disease is added to the category's
	 * diseases list, so only the category side records the link. getInt throws JSONException if
	 * either key is missing or cannot be read as an int, which ends the whole run.
	 */
	public void parseDiseaseCategoryRelation() throws IOException, JSONException {
		JSONArray relationsArray = jsonArrayFromFile("DiseaseCategoryRelation");
		for(int x = 0 ; x < relationsArray.length(); x++) {
			JSONObject jsonObj = relationsArray.getJSONObject(x);
			int categoryID = jsonObj.getInt("CategoryID");
			int diseaseID = jsonObj.getInt("EntityID");
			Disease d = mParserService.diseasesSparseArray.get(diseaseID);
			GeneralCategory c = mParserService.categoriesSparseArray.get(categoryID);
			if(c!= null && d != null){
				c.diseases.add(d);
			}
		}
		mParserService.isDiseaseCategoryRelationParsed = true;
		publishFinishedTask("DiseaseCategoryRelation");
	}
	/**
	 * Same row shape as the disease file, with EntityID resolved against questionsSparseArray and
	 * the question stored on the category.
	 */
	public void parseQuestionCategoryRelation() throws IOException, JSONException {
		JSONArray relationsArray = jsonArrayFromFile("QuestionCategoryRelation");
		for(int x = 0 ; x < relationsArray.length(); x++) {
			JSONObject jsonObj = relationsArray.getJSONObject(x);
			int categoryID = jsonObj.getInt("CategoryID");
			int questionID = jsonObj.getInt("EntityID");
			Question q = mParserService.questionsSparseArray.get(questionID);
			GeneralCategory c = mParserService.categoriesSparseArray.get(categoryID);
			if(c!= null && q != null){
				c.questions.add(q);
			}
		}
		mParserService.isQuestionCategoryRelationParsed = true;
		publishFinishedTask("QuestionCategoryRelation");
	}
	/**
	 * Same row shape, with EntityID resolved against definitionsSparseArray.
	 */
	public void parseDefinitionCategoryRelation() throws IOException, JSONException {
		JSONArray relationsArray = jsonArrayFromFile("DefinitionCategoryRelation");
		for(int x = 0 ; x < relationsArray.length(); x++) {
			JSONObject jsonObj = relationsArray.getJSONObject(x);
			int categoryID = jsonObj.getInt("CategoryID");
			int definitionID = jsonObj.getInt("EntityID");
			Definition d = mParserService.definitionsSparseArray.get(definitionID);
			GeneralCategory c = mParserService.categoriesSparseArray.get(categoryID);
			if(c!= null && d != null){
				c.definitions.add(d);
			}
		}
		mParserService.isDefinitionCategoryRelationParsed = true;
		publishFinishedTask("DefinitionCategoryRelation");
	}
	/**
	 * Same row shape, with EntityID resolved against examinationsSparseArray.
	 */
	public void parseExaminationCategoryRelation() throws IOException, JSONException {
		JSONArray relationsArray = jsonArrayFromFile("ExaminationCategoryRelation");
		for(int x = 0 ; x < relationsArray.length(); x++) {
			JSONObject jsonObj = relationsArray.getJSONObject(x);
			int categoryID = jsonObj.getInt("CategoryID");
			int examinationID = jsonObj.getInt("EntityID");
			Examination e = mParserService.examinationsSparseArray.get(examinationID);
			GeneralCategory c = mParserService.categoriesSparseArray.get(categoryID);
			if(c!= null && e != null){
				c.examinations.add(e);
			}
		}
		mParserService.isExaminationCategoryRelationParsed = true;
		publishFinishedTask("ExaminationCategoryRelation");
	}
	/**
	 * Same row shape, with EntityID resolved against treatmentsSparseArray.
	 */
	public void parseTreatmentCategoryRelation() throws IOException, JSONException {
		JSONArray relationsArray = jsonArrayFromFile("TreatmentCategoryRelation");
		for(int x = 0 ; x < relationsArray.length(); x++) {
			JSONObject jsonObj = relationsArray.getJSONObject(x);
			int categoryID = jsonObj.getInt("CategoryID");
			int treatmentID = jsonObj.getInt("EntityID");
			Treatment t = mParserService.treatmentsSparseArray.get(treatmentID);
			GeneralCategory c = mParserService.categoriesSparseArray.get(categoryID);
			if(c!= null && t != null){
				c.treatments.add(t);
			}
		}
		mParserService.isTreatmentCategoryRelationParsed = true;
		publishFinishedTask("TreatmentCategoryRelation");
	}
	/**
	 * The link is stored on the disease's drugs list, so this step gives a drug no reference back
	 * to its diseases. A row is skipped if either id is unknown.
	 */
	public void parseDrugDiseaseRelation() throws IOException, JSONException {
		JSONArray relationsArray = jsonArrayFromFile("DrugDiseaseRelation");
		for(int x = 0 ; x < relationsArray.length(); x++) {
			JSONObject jsonObj = relationsArray.getJSONObject(x);
			int diseaseID = jsonObj.getInt("DiseaseID");
			int drugID = jsonObj.getInt("DrugID");
			Disease disease = mParserService.diseasesSparseArray.get(diseaseID);
			Drug drug = mParserService.drugsSparseArray.get(drugID);
			if(disease!= null && drug != null){
				disease.drugs.add(drug);
			}
		}
		mParserService.isDrugDiseaseRelationParsed = true;
		publishFinishedTask("DrugDiseaseRelation");
	}
	/**
	 * The link is stored on the side effect's drugs list. A row whose side effect or drug id is
	 * unknown is skipped.
	 */
	public void parseDrugSideEffectRelation() throws IOException, JSONException {
		JSONArray relationsArray = jsonArrayFromFile("DrugSideEffectRelation");
		for(int x = 0 ; x < relationsArray.length(); x++) {
			JSONObject jsonObj = relationsArray.getJSONObject(x);
			int sideEffectID = jsonObj.getInt("SideEffectID");
			int drugID = jsonObj.getInt("DrugID");
			SideEffect sideEffect = mParserService.sideEffectsSparseArray.get(sideEffectID);
			Drug drug = mParserService.drugsSparseArray.get(drugID);
			if(sideEffect!= null && drug != null){
				sideEffect.drugs.add(drug);
			}
		}
		mParserService.isDrugSideEffectRelationParsed = true;
		publishFinishedTask("DrugSideEffectRelation");
	}
	/**
	 * The question is added to the disease's questions list. Needs both questions and diseases
	 * parsed first.
	 */
	public void parseQuestionDiseaseRelation() throws IOException, JSONException {
		JSONArray relationsArray = jsonArrayFromFile("QuestionDiseaseRelation");
		for(int x = 0 ; x < relationsArray.length(); x++) {
			JSONObject jsonObj = relationsArray.getJSONObject(x);
			int diseaseID = jsonObj.getInt("DiseaseID");
			int questionID = jsonObj.getInt("QuestionID");
			Question q = mParserService.questionsSparseArray.get(questionID);
			Disease d = mParserService.diseasesSparseArray.get(diseaseID);
			if(q!= null && d != null){
				d.questions.add(q);
			}
		}
		mParserService.isQuestionDiseaseRelationParsed = true;
		publishFinishedTask("QuestionDiseaseRelation");
	}
	public void parseVitaminDiseaseRelation() throws IOException, JSONException {
		JSONArray relationsArray = jsonArrayFromFile("VitaminDiseaseRelation");
		for(int x = 0 ; x < relationsArray.length(); x++) {
			JSONObject jsonObj = relationsArray.getJSONObject(x);
			// The disease id is read from the VitaminDiseaseID key and looked up in
			// diseasesSparseArray; the vitamin then goes on that disease's vitamins list.
			int diseaseID = jsonObj.getInt("VitaminDiseaseID");
			int vitaminID = jsonObj.getInt("VitaminID");
			Disease d = mParserService.diseasesSparseArray.get(diseaseID);
			Vitamin v = mParserService.vitaminsSparseArray.get(vitaminID);
			if(d!= null && v != null){
				d.vitamins.add(v);
			}
		}
		mParserService.isVitaminDiseaseRelationParsed = true;
		publishFinishedTask("VitaminDiseaseRelation");
	}
	/**
	 * VaccineCountry objects are a set separate from Country, with their own SparseArray. The file
	 * read and the broadcast name are both "VaccinesCountries", not the method name.
	 */
	public void parseVaccineCountries() throws IOException, JSONException {
		mParserService.vaccineCountries = new ArrayList<VaccineCountry>();
		mParserService.vaccineCountriesSparseArray = new SparseArray<VaccineCountry>();
		JSONArray jsonArray = jsonArrayFromFile("VaccinesCountries");
		for(int x = 0 ; x < jsonArray.length(); x++) {
			JSONObject jsonObj = jsonArray.getJSONObject(x);
			VaccineCountry v = new VaccineCountry(jsonObj);
			mParserService.vaccineCountries.add(v);
			mParserService.vaccineCountriesSparseArray.put(v.objectId(), v);
		}
		mParserService.isVaccineCountriesParsed = true;
		publishFinishedTask("VaccinesCountries");
	}
	/**
	 * Body parts get keywords but are kept only in a list; no method in this class looks them up
	 * by id.
	 */
	public void parseSymptomBodyParts() throws IOException, JSONException{
		mParserService.symptomBodyParts = new ArrayList<SymptomBodyPart>();
		JSONArray jsonArray = jsonArrayFromFile("SymptomBodyParts");
		for(int x = 0 ; x < jsonArray.length(); x++) {
			JSONObject jsonObj = jsonArray.getJSONObject(x);
			SymptomBodyPart s = new SymptomBodyPart(jsonObj);
			addKeyWordsForObject(s);
			mParserService.symptomBodyParts.add(s);
		}
		mParserService.isSymptomBodyPartsParsed = true;
		publishFinishedTask("SymptomBodyParts");
	}
	/**
	 * CountryID is resolved against vaccineCountriesSparseArray, not countriesSparseArray, so this
	 * needs parseVaccineCountries and parseVaccines to have run first. Each vaccine is added to
	 * its VaccineCountry.
	 */
	public void parseVaccineCountryRelations() throws IOException, JSONException {
		JSONArray relationsArray = jsonArrayFromFile("VaccineCountryRelations");
		for(int x = 0 ; x < relationsArray.length(); x++) {
			JSONObject jsonObj = relationsArray.getJSONObject(x);
			int vaccineID = jsonObj.getInt("VaccineID");
			int countryID = jsonObj.getInt("CountryID");
			VaccineCountry c = mParserService.vaccineCountriesSparseArray.get(countryID);
			Vaccine v = mParserService.vaccinesSparseArray.get(vaccineID);
			if(c!= null && v != null){
				c.vaccines.add(v);
			}
		}
		mParserService.isVaccineCountryRelationParsed = true;
		publishFinishedTask("VaccineCountryRelations");
	}
	
    /**
     * Sends an in-process broadcast with action "file_parsed_notification" and the dataset name in
     * the "state" extra; receivers must register with LocalBroadcastManager for that action. The
     * names passed are the asset file names, e.g. "VaccinesCountries" or "InsuranceCompanies".
     */
    protected void publishFinishedTask(String filename) {
    	Log.i(TAG,filename+" was parsed");
        Intent intent = new Intent("file_parsed_notification");
        intent.putExtra("state", filename);
        
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        
    }
}
