package pelvania.model;

import android.content.Context;

import java.util.ArrayList;

import pelvania.data.MetaData;

/*
 * The parser the model starts at app start. Besides the lists of ParserBackground it gathers the
 * items of the eight searchable types for the local suggestions of the All search filter.
 */
public class ParserService extends ParserBackground {

    // Diseases, drugs, treatments, tests, vitamins, vaccines, terms and questions, in parse order
    public ArrayList<MetaData> searchableObjects = new ArrayList<>();

    public ParserService(Context context) {
        super(context);
    }

    /**
     * Each searchable list is added when its file is done, on the parsing thread, so the list is
     * whole before file_parsing_done_notification is sent.
     */
    @Override
    protected void publishFinishedTask(String filename) {
        // A filename outside these eight adds nothing but still reaches super. A file reported
        // twice would add its items twice.
        switch (filename) {
            case "Diseases":
                searchableObjects.addAll(diseases);
                break;
            case "Drugs":
                searchableObjects.addAll(drugs);
                break;
            case "Treatments":
                searchableObjects.addAll(treatments);
                break;
            case "Examinations":
                searchableObjects.addAll(examinations);
                break;
            case "Vitamins":
                searchableObjects.addAll(vitamins);
                break;
            case "Vaccines":
                searchableObjects.addAll(vaccines);
                break;
            case "Definitions":
                searchableObjects.addAll(definitions);
                break;
            case "Questions":
                searchableObjects.addAll(questions);
                break;
        }
        // Called last, so whatever the parent does for this file already finds its items in
        // searchableObjects.
        super.publishFinishedTask(filename);
    }
}
