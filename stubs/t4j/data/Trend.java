// Stand-in for the NetEase weibo SDK (t4j): a recommended topic.
package t4j.data;

import static t4j.TBlogResponse.getInt;
import static t4j.TBlogResponse.getString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import t4j.TBlogException;

public class Trend {
    private final String id;
    private final String name;
    private final int count;

    public Trend(JSONObject json) {
        name = getString(json, "name");
        String given = getString(json, "id");
        id = given != null ? given : name;
        count = getInt(json, "count");
    }

    public static List<Trend> list(JSONArray array) throws TBlogException {
        List<Trend> trends = new ArrayList<Trend>();
        try {
            for (int i = 0; i < array.length(); i++) {
                trends.add(new Trend(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new TBlogException("bad topic list: " + e.getMessage(), e);
        }
        return trends;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public int getCount() { return count; }
}
