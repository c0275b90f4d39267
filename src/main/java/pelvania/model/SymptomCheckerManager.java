package pelvania.model;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import pelvania.checker.Answer;
import pelvania.checker.SymptomStep;
import pelvania.data.Symptom;
import pelvania.data.SymptomBodyPart;
import pelvania.data.SymptomPatientType;

/**
 * State of one symptom checker run: the patient type, body part and symptom chosen, the steps
 * fetched so far and the answers that led to them.
 */
public class SymptomCheckerManager
{
    public SymptomPatientType       mPatientType;
    public SymptomBodyPart          mSymptomBodyPart;
    public Symptom                  mSymptom;
    /**
     * Stays -1 until an age group is chosen, and is sent as "-1" if none ever is.
     */
    public int                      mAgeGroup = -1;
    public ArrayList<SymptomStep>   mSymptomSteps = new ArrayList<SymptomStep>();
    // mAnswers.get(i) is the answer chosen on mSymptomSteps.get(i)
    private ArrayList<Answer>       mAnswers = new ArrayList<Answer>();

    public SymptomCheckerManager(SymptomPatientType patientType)
    {
        this.mPatientType = patientType;
    }

    /**
     * Fetches the step that follows the answer chosen last (the first step when there is none)
     * and appends it to mSymptomSteps before "done" is sent.
     */
    public void getWizardStep()
    {
        final String action = "get_wizard_step_status_changed_notification";
        PelvaNiaModel.getInstance().broadcast(action, "start");

        RequestParams params = new RequestParams();
        params.put("patient", mPatientType.getPatientString());
        params.put("symptom", String.valueOf(mSymptom.objectId()));
        // An empty step asks for the first step. Otherwise the stepId of the latest answer leads
        // on.
        params.put("step", mAnswers.isEmpty() ? "" : mAnswers.get(mAnswers.size() - 1).stepId);

        PelvaNiaModel.getInstance().get("step", params, new PelvaNiaModel.JsonHandler()
        {
            @Override
            void parsed(Object json) throws JSONException
            {
                // Appended before "done" is sent, so receivers find the new step last in
                // mSymptomSteps.
                mSymptomSteps.add(new SymptomStep((JSONObject) json));
                PelvaNiaModel.getInstance().broadcast(action, "done");
            }

            @Override
            void failed()
            {
                PelvaNiaModel.getInstance().broadcast(action, "failed");
            }
        });
    }

    public void stepForwardWithAnswer(Answer answer)
    {
        // Steps run one ahead of answers once the next step has arrived, and are level with them
        // while it is on its way.
        mAnswers.add(answer);
    }

    /**
     * Takes back the last step screen: its step, when it was fetched, and the answer that led to
     * it.
     */
    public void stepBackward()
    {
        // For example, 3 steps and 2 answers lose step 3 and answer 2. With 2 steps and 2 answers,
        // the next step still unfetched, only answer 2 is removed.
        if (mSymptomSteps.size() > mAnswers.size())
            mSymptomSteps.remove(mSymptomSteps.size() - 1);
        if (mAnswers.size() > 0)
            mAnswers.remove(mAnswers.size() - 1);
    }

    public void sendSymptomResult(String email, String name)
    {
        final String action = "send_symptoms_result_status_changed_notification";
        PelvaNiaModel.getInstance().broadcast(action, "start");

        // Collects answer ids in the order given, for example "4,9,15". The string stays empty
        // when nothing was answered.
        String answers = "";
        for (Answer answer : mAnswers)
            answers += (answers.length() > 0 ? "," : "") + answer.objectId;

        RequestParams params = new RequestParams();
        params.put("Email", email);
        params.put("Name", name);
        params.put("AgeGroup", String.valueOf(mAgeGroup));
        params.put("Patient", mPatientType.getPatientString());
        params.put("Symptom", String.valueOf(mSymptom.objectId()));
        params.put("Answers", answers);

        PelvaNiaModel.getInstance().post("symptom-result", params, new PelvaNiaModel.JsonHandler()
        {
            @Override
            void parsed(Object json)
            {
                PelvaNiaModel.getInstance().broadcast(action, "done");
            }

            @Override
            void failed()
            {
                PelvaNiaModel.getInstance().broadcast(action, "failed");
            }
        });
    }
}
