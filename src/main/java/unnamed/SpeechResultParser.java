/*
 * Walks the ws array in order and appends each segment's first candidate with no separator. For
 * example, segments whose first words are "hello" and "world" give "helloworld".
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the text out of one iFlytek recognizer result JSON.
 */
public class SpeechResultParser {

    /**
     * Joins the first candidate word of each segment: ws[i].cw[0].w. A JSON error returns the
     * words read so far.
     */
    public static String parse(String json) {
        StringBuffer text = new StringBuffer();
        try {
            JSONObject result = new JSONObject(json);
            // A result without ws throws here, so the method returns an empty string.
            JSONArray words = result.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                //每个分段取第一个候选词
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                // An empty cw array throws JSONException here, which ends the loop and keeps the
                // text from the earlier segments.
                JSONObject first = candidates.getJSONObject(0);
                text.append(first.getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
