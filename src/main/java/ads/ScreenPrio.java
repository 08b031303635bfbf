/*
 * Converts a screen priority set to and from JSON. fromJson reads an "id" string and an optional
 * "screens" array, and toJson writes the same two keys back.
 */
package ads;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A screen priority set from the server: its id and the screens, highest priority first. */
public class ScreenPrio {
    private final String id;
    private final List<String> screens;

    public ScreenPrio(String id, List<String> screens) {
        this.id = id;
        this.screens = screens;
    }

    public String getId() {
        return id;
    }

    public List<String> getScreens() {
        return screens;
    }

    public static ScreenPrio fromJson(JSONObject json) throws JSONException {
        List<String> screens = new ArrayList<>();
        JSONArray array = json.optJSONArray("screens");
        // If the "screens" key is missing, the loop does not run and the list stays empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            screens.add(array.getString(i));
        }
        // getString throws JSONException when "id" is absent, so a set without an id is rejected.
        return new ScreenPrio(json.getString("id"), screens);
    }

    public static JSONObject toJson(ScreenPrio screenPrio) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", screenPrio.id);
            // For example, id "a" with screens x and y gives {"id":"a","screens":["x","y"]}. If a
            // put throws, the object is returned holding only what was put before.
            json.put("screens", new JSONArray(screenPrio.screens));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
