// Stands in for the app's content server:
// serves item pages, search, drug interactions, doctors, symptom-checker steps, promoted apps,
// user registration and images on 127.0.0.1 from the data files in stubs/server/data and the
// app's own asset lists in src/main/assets/jsonFiles (paths relative to the project root).
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentServer {

    static final String DATA = "stubs/server/data/";
    static final String ASSETS = "src/main/assets/jsonFiles/";
    // Item type word (MetaData.getClassName) and the asset list that holds its items
    static final String[][] TYPES = {{"Disease", "Diseases"}, {"Term", "Definitions"}, {"Drug", "Drugs"},
            {"Treatment", "Treatments"}, {"Test", "Examinations"}, {"Vaccine", "Vaccines"},
            {"Vitamin", "Vitamins"}, {"Question", "Questions"}};
    static final String[] SUMMARY = {"ID", "Name", "JobTitle", "ImageUrl", "Country", "CountryID", "City", "CityID",
            "Latitude", "Longitude", "Specialty", "SpecialtyID", "SubSpecialty", "SubSpecialtyID"};

    public final List<Map<String, String>> outbox = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final Map<String, Map<String, String>> users = new ConcurrentHashMap<String, Map<String, String>>();

    private HttpServer mServer;
    private int mNextUserId = 1001;
    private final Map<String, JSONArray> mItems = new LinkedHashMap<String, JSONArray>();
    private JSONArray mSymptoms, mCountries, mCities, mSpecialties, mInsurances;
    private JSONArray mApps, mWeb, mInteractions, mDoctors;
    private JSONObject mPages, mSteps;

    public static ContentServer start(int port) {
        try {
            ContentServer server = new ContentServer();
            server.load();
            server.mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.mServer.createContext("/", server::handle);
            server.mServer.start();
            return server;
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) {
        ContentServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Content server stand-in at " + server.baseUrl());
    }

    private static JSONArray array(String path) throws IOException, JSONException {
        return new JSONArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    private static JSONObject object(String path) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    private void load() throws IOException, JSONException {
        for (String[] type : TYPES)
            mItems.put(type[0], array(ASSETS + type[1] + ".txt"));
        mSymptoms = array(ASSETS + "Symptoms.txt");
        mCountries = array(ASSETS + "Countries.txt");
        mCities = array(ASSETS + "Cities.txt");
        mSpecialties = array(ASSETS + "Specialties.txt");
        mInsurances = array(ASSETS + "InsuranceCompanies.txt");
        mApps = array(DATA + "apps.json");
        mWeb = array(DATA + "web.json");
        mInteractions = array(DATA + "interactions.json");
        mPages = object(DATA + "pages.json");
        mSteps = object(DATA + "steps.json");
        mDoctors = array(DATA + "doctors.json");
        // The doctors name their places, specialties and insurances by the ids of the asset lists
        for (int x = 0; x < mDoctors.length(); x++) {
            JSONObject doctor = mDoctors.getJSONObject(x);
            addNames(doctor);
            JSONArray clinics = doctor.getJSONArray("Clinics");
            for (int y = 0; y < clinics.length(); y++)
                addNames(clinics.getJSONObject(y));
            JSONArray insurances = insurances(doctor), names = new JSONArray();
            for (int y = 0; y < insurances.length(); y++)
                names.put(insurances.getJSONObject(y).getString("Name"));
            doctor.put("InsuranceCompanies", names);
        }
    }

    private void addNames(JSONObject o) throws JSONException {
        addName(o, "Country", mCountries);
        addName(o, "City", mCities);
        addName(o, "Specialty", mSpecialties);
        addName(o, "SubSpecialty", mSpecialties);
    }

    private static void addName(JSONObject o, String key, JSONArray list) throws JSONException {
        JSONObject named = byId(list, o.optString(key + "ID"));
        o.put(key, named == null ? JSONObject.NULL : named.getString("Name"));
    }

    // The asset entries of the doctor's insurance companies
    private JSONArray insurances(JSONObject doctor) throws JSONException {
        JSONArray ids = doctor.getJSONArray("InsuranceIDs");
        JSONArray list = new JSONArray();
        for (int x = 0; x < ids.length(); x++)
            list.put(byId(mInsurances, ids.getString(x)));
        return list;
    }

    private static JSONObject byId(JSONArray list, String id) throws JSONException {
        for (int x = 0; list != null && x < list.length(); x++)
            if (list.getJSONObject(x).getString("ID").equals(id))
                return list.getJSONObject(x);
        return null;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (text == null || text.isEmpty())
            return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String param(Map<String, String> q, String key) {
        return q.getOrDefault(key, "").trim();
    }

    private static JSONArray page(List<JSONObject> all, String page) {
        int first = (page.isEmpty() ? 0 : Integer.parseInt(page)) * 10;
        JSONArray result = new JSONArray();
        for (int x = first; x < Math.min(first + 10, all.size()); x++)
            result.put(all.get(x));
        return result;
    }

    private static String quoted(String s) {
        String q = JSONObject.quote(s);
        return q.substring(1, q.length() - 1);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod()))
            q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        try {
            if (path.startsWith("images/")) {
                Path file = Paths.get(DATA + path);
                if (Files.isRegularFile(file))
                    send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file));
                else
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object answer = answer(path, q);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
            if (answer == null)
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else
                send(ex, 200, "application/json; charset=utf-8", answer.toString().replace("{base}", base).getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    // The answer to one request of the contract, or null for 404
    private Object answer(String path, Map<String, String> q) throws JSONException {
        switch (path) {
        case "apps":
            return mApps;
        case "entity": {
            JSONObject item = byId(mItems.get(param(q, "type")), param(q, "id"));
            return item == null ? null : new JSONObject(itemPage(param(q, "type"), item), new String[] {"ID", "Name", "EnglishName", "Fields"});
        }
        case "interaction":
            return interaction(param(q, "first"), param(q, "second"));
        case "search":
            return search(param(q, "text").toLowerCase(), q.getOrDefault("type", "All"), param(q, "page"));
        case "register": {
            String userId = String.valueOf(mNextUserId++);
            Map<String, String> user = new HashMap<String, String>();
            user.put("Email", param(q, "Email"));
            user.put("Categories", param(q, "Categories"));
            users.put(userId, user);
            return new JSONObject().put("UserID", userId);
        }
        case "user": {
            Map<String, String> user = users.get(param(q, "UserID"));
            if (user == null)
                return null;
            user.put("Email", param(q, "Email"));
            user.put("Categories", param(q, "Categories"));
            return new JSONObject().put("UserID", param(q, "UserID"));
        }
        case "doctors":
            return doctors(q);
        case "doctor":
            return byId(mDoctors, param(q, "id"));
        case "step": {
            JSONObject symptom = byId(mSymptoms, param(q, "symptom"));
            if (symptom == null)
                return null;
            JSONObject tree = mSteps.has(param(q, "symptom")) ? mSteps.getJSONObject(param(q, "symptom")) : mSteps.getJSONObject("*");
            JSONObject step = tree.optJSONObject(param(q, "step"));
            return step == null ? null : new JSONObject(step.toString().replace("{Name}", quoted(symptom.getString("Name"))));
        }
        case "symptom-result":
            outbox.add(q);
            System.out.println("symptom-result (no mail host here, kept in the outbox): " + q);
            return new JSONObject().put("Sent", true);
        }
        return null;
    }

    // The item's page from pages.json (its own entry, else its type's "*" entry) filled with its names
    private JSONObject itemPage(String type, JSONObject item) throws JSONException {
        JSONObject pages = mPages.getJSONObject(type);
        String id = item.getString("ID");
        String text = pages.getJSONObject(pages.has(id) ? id : "*").toString()
                .replace("{Name}", quoted(item.getString("Name")))
                .replace("{EnglishName}", quoted(item.optString("EnglishName")));
        JSONArray commercialIds = new JSONArray();
        JSONArray commercialNames = item.optJSONArray("CommercialNames");
        for (int x = 0; commercialNames != null && x < commercialNames.length(); x++)
            commercialIds.put(commercialNames.getJSONObject(x).getInt("ID"));
        JSONObject page = new JSONObject(text.replace("\"{CommercialNames}\"", commercialIds.toString()));
        page.put("ID", item.getInt("ID"));
        page.put("Name", item.getString("Name"));
        page.put("EnglishName", item.opt("EnglishName"));
        return page;
    }

    private JSONObject interaction(String first, String second) throws JSONException {
        for (int x = 0; x < mInteractions.length(); x++) {
            JSONObject o = mInteractions.getJSONObject(x);
            String a = o.getString("First"), b = o.getString("Second");
            if ((a.equals(first) && b.equals(second)) || (a.equals(second) && b.equals(first)))
                return new JSONObject(o, new String[] {"Level", "Text"});
        }
        return new JSONObject().put("Level", -1).put("Text", "");
    }

    // True when each word is found in the name, the English name, the title or a keyword
    private static boolean matches(String text, JSONObject o) throws JSONException {
        StringBuilder all = new StringBuilder(o.optString("Name") + "\n" + o.optString("EnglishName") + "\n" + o.optString("Title"));
        JSONArray keywords = o.optJSONArray("Keywords");
        for (int x = 0; keywords != null && x < keywords.length(); x++)
            all.append('\n').append(keywords.getString(x));
        String words = all.toString().toLowerCase();
        for (String word : text.split("\\s+"))
            if (!words.contains(word))
                return false;
        return true;
    }

    private JSONArray search(String text, String type, String page) throws JSONException {
        List<JSONObject> hits = new ArrayList<JSONObject>();
        for (String[] t : TYPES) {
            if (!type.equals("All") && !type.equals(t[0]))
                continue;
            JSONArray items = mItems.get(t[0]);
            for (int x = 0; x < items.length(); x++) {
                JSONObject item = items.getJSONObject(x);
                if (!matches(text, item))
                    continue;
                JSONObject itemPage = itemPage(t[0], item);
                hits.add(new JSONObject().put("ID", item.getInt("ID")).put("Title", item.getString("Name"))
                        .put("ShortDescription", itemPage.getString("ShortDescription")).put("ImageUrl", itemPage.getString("ImageUrl"))
                        .put("Url", JSONObject.NULL).put("IsWeb", false).put("ItemType", t[0]));
            }
        }
        for (int x = 0; x < mWeb.length(); x++) {
            JSONObject web = mWeb.getJSONObject(x);
            if ((type.equals("All") || type.equals(web.optString("ItemType"))) && matches(text, web))
                hits.add(web);
        }
        return page(hits, page);
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JSONArray doctors(Map<String, String> q) throws JSONException {
        String[][] filters = {{"specialty", "SpecialtyID"}, {"subSpecialty", "SubSpecialtyID"}, {"country", "CountryID"}, {"city", "CityID"}};
        String name = param(q, "name").toLowerCase();
        List<JSONObject> found = new ArrayList<JSONObject>();
        next:
        for (int x = 0; x < mDoctors.length(); x++) {
            JSONObject doctor = mDoctors.getJSONObject(x);
            for (String[] filter : filters)
                if (!param(q, filter[0]).isEmpty() && !param(q, filter[0]).equals(doctor.optString(filter[1])))
                    continue next;
            if (!param(q, "insurance").isEmpty() && byId(insurances(doctor), param(q, "insurance")) == null)
                continue;
            if (!name.isEmpty() && !(doctor.optString("Name") + "\n" + doctor.optString("FullName")).toLowerCase().contains(name))
                continue;
            if (!param(q, "latitude").isEmpty() && !param(q, "longitude").isEmpty() && !param(q, "distance").isEmpty()
                    && km(Double.parseDouble(param(q, "latitude")), Double.parseDouble(param(q, "longitude")),
                    doctor.getDouble("Latitude"), doctor.getDouble("Longitude")) > Double.parseDouble(param(q, "distance")))
                continue;
            found.add(new JSONObject(doctor, SUMMARY));
        }
        return page(found, param(q, "page"));
    }
}
