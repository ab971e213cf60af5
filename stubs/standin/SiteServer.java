// Stand-in for the site's server (not here): the signed-in user's record from site-user.json,
// changed as asked, the pictures uploaded to it, and a failure answer for a wrong request.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SiteServer extends StandInServer {

    private static final List<String> EDITABLE = Arrays.asList("name", "sign", "sex", "birth");

    /** The user's record; a test may change it. */
    public JSONObject user;

    private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();

    @Override
    public String start() throws java.io.IOException {
        super.start();
        user = JSON.parseObject(data("site-user.json"));
        pictures.put("head.png", resource("icons/head.png"));
        return base;
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        switch (path) {
            case "/mag/user/v1/user/myInfo":
                ok(exchange, user);
                return;
            case "/mag/user/v1/user/updateUser": {
                Map<String, String> params = query(exchange);
                String userId = params.remove("user_id");
                if (!user.getString("user_id").equals(userId)) {
                    fail(exchange, "user_id is wrong");
                } else if (params.isEmpty() || !EDITABLE.containsAll(params.keySet())) {
                    fail(exchange, "nothing to change");
                } else {
                    user.putAll(params);
                    ok(exchange, user);
                }
                return;
            }
            case "/mag/user/v1/user/changUserHead": {
                Map<String, byte[]> parts = multipart(exchange);
                if (parts.get("image") == null || parts.get("image").length == 0
                        || !user.getString("user_id").equals(text(parts.get("user_id")))) {
                    fail(exchange, "no picture or wrong user");
                } else {
                    user.put("head", keep(parts.get("image")));
                    ok(exchange, user.getString("head"));
                }
                return;
            }
            case "/mag/easemob/ChatGroups/updateUserInfo": {
                String icon = query(exchange).get("icon_url");
                if (icon == null || icon.isEmpty()) fail(exchange, "icon_url is missing");
                else ok(exchange, icon);
                return;
            }
            case "/mag/core/v1/upload/uploadPic": {
                Map<String, byte[]> parts = multipart(exchange);
                if (parts.get("file") == null || parts.get("file").length == 0 || text(parts.get("type")).isEmpty()) {
                    fail(exchange, "no file or type");
                } else {
                    ok(exchange, keep(parts.get("file")));
                }
                return;
            }
            default:
                byte[] picture = path.startsWith("/pics/") ? pictures.get(path.substring(6)) : null;
                if (picture != null) send(exchange, 200, "image/jpeg", picture);
                else send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private String keep(byte[] picture) {
        String name = "pic" + (pictures.size() + 1) + ".jpg";
        pictures.put(name, picture);
        return base + "/pics/" + name;
    }

    private static String text(byte[] part) {
        return part == null ? "" : new String(part, StandardCharsets.UTF_8);
    }

    private static void ok(HttpExchange exchange, Object data) throws java.io.IOException {
        json(exchange, 200, new JSONObject().fluentPut("success", true).fluentPut("msg", "ok").fluentPut("data", data));
    }

    private static void fail(HttpExchange exchange, String msg) throws java.io.IOException {
        json(exchange, 200, new JSONObject().fluentPut("success", false).fluentPut("msg", msg));
    }
}
