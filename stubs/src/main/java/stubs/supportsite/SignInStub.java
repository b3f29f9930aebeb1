// Stand-in for the sign-in service (Uniportal OAuth with mtoken, user permission, HOUP certificate switch): not rebuilt, a plain stand-in that accepts any account and answers the calls that follow.
package stubs.supportsite;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Paths (values of the oauth.* and icslite.support.user.* url data keys):
 * <ul>
 * <li>GET /uniportal/login?lang=&amp;version=&amp;deviceId= (oauth.cs.authorizemtokenurl): a sign-in form;
 * POST /uniportal/login (account): issues an mtoken and, once the page has loaded, hands it to the program's
 * page connector ({@code window.external.intoProgram(base64 of {"mtoken":...})});</li>
 * <li>POST /uniportal/token (oauth.cs.authorizetokenurl, body mtoken, deviceId, clientIp, version): the token
 * ({"token":{...,"hwsso_uniportal":...},"userinfo":{...}}) and ssouuid of an issued mtoken, else code -1 with
 * msg IDC-03-00015 (mtoken invalid);</li>
 * <li>POST /uniportal/logout (oauth.cs.authorizecslogouturl): ends the sessions of the account;</li>
 * <li>/uniportal (oauth.cs.uniportalurl.suffix) and /uniportal/sso/** (oauth.ssomanagementurl,
 * oauth.cs.ssomanagementurl, oauth.ssocookieurl): a page and empty answers;</li>
 * <li>GET /support/user/permission (icslite.support.user.permission.accountinfo.url): the account's
 * permission info; POST /support/user/activate (...apply.activeaccount.url): true; GET
 * /support/user/upgradeinfo (icslite.carrier.user.upgrade.info): a plain user; GET
 * /support/user/certificateswitch (icslite.houp.certificate.switch): "false", no client certificate is
 * needed (asked only where config remote.control.certificate is 1; otherwise the program asks
 * SupportSiteStub's /houp/certificate/issue for one).</li>
 * </ul>
 */
final class SignInStub {
    private final Map<String, String> accountsByMtoken = new ConcurrentHashMap<>();

    void handle(HttpExchange exchange, String path, Map<String, String> query, String body) throws IOException {
        switch (path) {
            case "/uniportal", "/uniportal/" -> SupportSiteStub.send(exchange, 200, "text/html; charset=utf-8",
                    "<html><body>sign-in</body></html>".getBytes(StandardCharsets.UTF_8));
            case "/uniportal/login" -> login(exchange, query, body);
            case "/uniportal/token" -> token(exchange, SupportSiteStub.bodyParams(body));
            case "/uniportal/logout" -> {
                String mtoken = SupportSiteStub.bodyParams(body).get("mtoken");
                if (mtoken != null) {
                    accountsByMtoken.remove(mtoken);
                }
                SupportSiteStub.sendJson(exchange, 200, SupportSiteStub.ok(Boolean.TRUE));
            }
            case "/support/user/permission" -> permission(exchange);
            case "/support/user/activate" -> SupportSiteStub.sendJson(exchange, 200, SupportSiteStub.ok(Boolean.TRUE));
            case "/support/user/upgradeinfo" -> {
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("userType", "E_NORMAL");
                user.put("upgradeStatus", "");
                SupportSiteStub.sendJson(exchange, 200, SupportSiteStub.ok(user));
            }
            case "/support/user/certificateswitch" -> SupportSiteStub.send(exchange, 200, "text/plain; charset=utf-8",
                    "false".getBytes(StandardCharsets.UTF_8));
            default -> {
                if (path.startsWith("/uniportal/sso/")) {
                    SupportSiteStub.sendJson(exchange, 200, SupportSiteStub.ok(new LinkedHashMap<>()));
                } else {
                    SupportSiteStub.sendJson(exchange, 404, SupportSiteStub.error("no such service: " + path));
                }
            }
        }
    }

    private void login(HttpExchange exchange, Map<String, String> query, String body) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            String page = "<html><body><form method=\"post\" action=\"/uniportal/login\">"
                    + "<input name=\"account\"/><input type=\"hidden\" name=\"deviceId\" value=\""
                    + StringEscapeUtils.escapeHtml4(query.getOrDefault("deviceId", "")) + "\"/><button type=\"submit\">Sign in</button>"
                    + "</form></body></html>";
            SupportSiteStub.send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String account = SupportSiteStub.parseForm(body).getOrDefault("account", "").trim();
        String result;
        if (account.isEmpty()) {
            result = "{\"errorMsg\":\"account is empty\"}";
        } else {
            String mtoken = UUID.randomUUID().toString();
            accountsByMtoken.put(mtoken, account);
            result = "{\"mtoken\":\"" + mtoken + "\"}";
        }
        String encoded = Base64.getEncoder().encodeToString(result.getBytes(StandardCharsets.UTF_8));
        // the program sets window.external once the document has loaded: hand the answer on after that
        String page = "<html><body><script>function hand(tries) {"
                + "if (window.external && window.external.intoProgram) {"
                + "window.external.intoProgram('" + encoded + "');}"
                + " else if (tries > 0) {setTimeout(function () {hand(tries - 1);}, 100);}}"
                + " window.addEventListener('load', function () {hand(100);});</script>"
                + "<p id=\"result\">" + encoded + "</p></body></html>";
        SupportSiteStub.send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private void token(HttpExchange exchange, Map<String, String> params) throws IOException {
        String account = accountsByMtoken.get(params.getOrDefault("mtoken", ""));
        if (account == null) {
            SupportSiteStub.sendJson(exchange, 200, SupportSiteStub.error("IDC-03-00015"));
            return;
        }
        Map<String, Object> tokenPart = new LinkedHashMap<>();
        tokenPart.put("uid", account);
        tokenPart.put("hwssotinter3", UUID.randomUUID().toString());
        tokenPart.put("authmethod", "password");
        tokenPart.put("hwsso_uniportal", UUID.randomUUID().toString());
        tokenPart.put("suid", account);
        Map<String, Object> userInfo = new LinkedHashMap<>();
        userInfo.put("uid", account);
        userInfo.put("uuid", UUID.nameUUIDFromBytes(account.getBytes(StandardCharsets.UTF_8)).toString());
        userInfo.put("tenantPublicId", "");
        userInfo.put("displayNameCn", account);
        userInfo.put("displayNameEn", account);
        Map<String, Object> token = new LinkedHashMap<>();
        token.put("token", tokenPart);
        token.put("userinfo", userInfo);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        data.put("ssouuid", UUID.randomUUID().toString());
        SupportSiteStub.sendJson(exchange, 200, SupportSiteStub.ok(data));
    }

    private void permission(HttpExchange exchange) throws IOException {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("email", "");
        info.put("upgradeStatus", "");
        info.put("name", "");
        info.put("endTime", "");
        info.put("noRemind", "1");
        SupportSiteStub.sendJson(exchange, 200, SupportSiteStub.ok(info));
    }
}
