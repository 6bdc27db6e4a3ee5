/*
 * Deserializes a JSON response through JsonSerializer. When the text mentions "return", it first
 * replaces the text with the inner "return" object.
 */
package com.taltavik.athome.avs.otg.http;

import com.taltavik.athome.avs.otg.command.JsonSerializer;

import org.json.JSONException;
import org.json.JSONObject;

public class IchanoinfoResp implements HttpResponse {

    

    /**
     * 有这个"return"字符串就取出"return"对象的内容.
     */
    private String preprocessJsonText(String text) {

        // The contains check only filters cheaply. If the text is not a JSON object, or "return"
        // is not an object key, the exception is logged and the text is passed on unchanged.
        if (text != null && text.contains("return")) {
            try {
                JSONObject jsonObject = new JSONObject(text);
                return jsonObject.getJSONObject("return").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    @Override
    public <T extends HttpResponse> T deSerialize(String source, Class<T> clazz) {
        return JsonSerializer.deSerialize(preprocessJsonText(source), clazz);
    }

}
