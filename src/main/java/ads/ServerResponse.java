/*
 * Parses a server reply made of "ret", "version" and a "data" string of semicolon-separated
 * key=value pairs, and writes the reply back to JSON. Entries are kept flat in one list, each key
 * followed by its value.
 */
package ads;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponse implements Serializable {

    private static final long serialVersionUID = 8740479946760875643L;

    private String result = null;
    private String version = null;
    private List<String> entries = new ArrayList<String>();

    public List<String> getEntries() {
        return entries;
    }

    /**
     * Each field is read in its own try block, so a missing key leaves only that field null or the
     * entry list empty.
     */
    public static ServerResponse fromJson(JSONObject json) {
        ServerResponse res = new ServerResponse();
        try {

            res.result = json.getString("ret");
        } catch (JSONException e) {
        }
        try {
            res.version = json.getString("version");
        } catch (JSONException e) {
        }

        try {

            String data = json.getString("data");
            String[] params = data.split(";");
            for (String param : params) {

                // For example, "a=1;b=2" gives entries [a, 1, b, 2].
                // A pair without "=" (as in empty data) is skipped; "a=" gives an empty value.
                String[] entry = param.split("=", -1);
                if (entry.length < 2) continue;
                res.entries.add(entry[0]);
                // Only the first two parts are kept, so "a=b=c" stores key a and value b.
                res.entries.add(entry[1]);
            }
        } catch (JSONException e) {
        }
        return res;
    }

    public static JSONObject toJson(ServerResponse model) {
        if (model == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("ret", model.getResult());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            json.put("version", model.getVersion());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        String data = "";
        List<String> vals = model.getEntries();

        // Rebuilds data in list order, so entries [a, 1, b, 2] give "a=1;b=2". The loop reads in
        // pairs, so an odd-length list makes get(i + 1) throw.
        for (int i = 0; i <= vals.size() - 1; i += 2) {

            if (i != 0) {
                data += ";";
            }

            data += vals.get(i) + "=" + vals.get(i + 1);
        }

        try {
            json.put("data", data);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return json;
    }

    public String getVersion() {
        return version;
    }

    public String getResult() {
        return result;
    }

}
