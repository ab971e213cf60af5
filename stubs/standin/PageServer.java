// Stand-in for the page SDK's server (not here): /sdk/init answers an app's page data by its key
// and secret from page-apps.json and refuses others; it also serves the tab icons and the pages.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class PageServer extends StandInServer {

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/sdk/init")) {
            Map<String, String> params = query(exchange);
            JSONObject app = JSON.parseObject(data("page-apps.json")).getJSONObject(String.valueOf(params.get("app_key")));
            JSONObject answer = new JSONObject();
            if (app == null) {
                answer.fluentPut("code", 401).fluentPut("msg", "appKey is unknown");
            } else if (!app.getString("app_secret").equals(params.get("app_secret"))) {
                answer.fluentPut("code", 403).fluentPut("msg", "appSecret is wrong");
            } else {
                answer.fluentPut("code", 200).fluentPut("msg", "ok").fluentPut("data", app.getJSONObject("data"));
            }
            json(exchange, 200, answer);
        } else if (path.startsWith("/icons/") && resource(path.substring(1)) != null) {
            send(exchange, 200, "image/png", resource(path.substring(1)));
        } else if (path.startsWith("/pages/")) {
            String page = "<html><head><title>" + path.substring(7) + "</title></head><body><h1>" + path.substring(7) + "</h1></body></html>";
            send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }
}
