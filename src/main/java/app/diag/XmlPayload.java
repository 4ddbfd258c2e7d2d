/*
 * Wraps the "xml" string of a JSON object, returning null when that string is missing or empty.
 */
package app.diag;

import org.json.JSONObject;

/**
 * Parse an XML payload from a JSON response.
 */
public class XmlPayload {

    public String xml = "";

    public static XmlPayload fromJson(JSONObject json) {
        XmlPayload result = null;
        try {
            String xml = json.optString("xml", "");
            if (xml.length() <= 0) {
                return null;
            }

            result = new XmlPayload();
            result.xml = xml;
            return result;
        } catch (Exception e) {
            // If reading the key throws, result is still null and null is returned.
            Logger.d("xml parse exception:" + e.getMessage());
        }
        return result;
    }
}
