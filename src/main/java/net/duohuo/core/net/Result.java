/*
 * The body is parsed once as JSON. Unparseable or null input leaves an empty object, so success is
 * false and the getters return null instead of throwing. failure builds such an empty Result and
 * fills in success and msg.
 */
package net.duohuo.core.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** The site's answer: {"success": …, "msg": …, "data": …}; a failed request is a failed Result. */
public class Result {

    private final JSONObject json;

    public Result(String body) {
        JSONObject parsed;
        try {
            parsed = JSON.parseObject(body);
        } catch (Exception e) {
            parsed = null;
        }
        json = parsed != null ? parsed : new JSONObject();
    }

    public static Result failure(String msg) {
        Result result = new Result(null);
        result.json.put("success", false);
        result.json.put("msg", msg);
        return result;
    }

    public boolean success() {
        // A missing key gives false.
        return json.getBooleanValue("success");
    }

    public JSONObject getData() {
        return json.getJSONObject("data");
    }

    public Object get(String key) {
        return json.get(key);
    }

    public String msg() {
        return json.getString("msg");
    }
}
