/*
 * Sends a token for the current user to the server by HTTP GET. It records the token in
 * AppPreferences as sent only when the reply's code parses to 0.
 */
package com.garrevex.whichapp.tasks;

import com.garrevex.whichapp.json.Response;
import com.garrevex.whichapp.chat.AppPreferences;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.network.HttpExecutor;
import com.garrevex.whichapp.services.WhichAppService;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;

public class SaveTokenTask implements Task {
    private String defaultResponse = "{\"code\":\"1111\"}";
    private String host = AppLogger.getCompleteHost();
    private String path = "/SaveToken.aspx";
    private String tag = SaveTokenTask.class.getSimpleName();
    private String token;

    public SaveTokenTask(String token) {
        this.token = token;
    }

    @Override
    public void execute(WhichAppService whichAppService) {
        String jid = DatabaseManager.getInstance().getUser().getJid();
        // Example: jid "a@b" and token "t" give "j=a@b&d=t&s=ANDROID"; the values are appended as
        // they are.
        String query = "j=" + jid + "&d=" + this.token + "&s=ANDROID";
        HttpExecutor httpExecutor = HttpExecutor.getInstance();
        String url = this.host + this.path;
        String response = httpExecutor.executeGet(url, query, this.defaultResponse);
        AppLogger.logD(this.tag, response,SaveTokenTask.class);
        try {
            // defaultResponse has code "1111", so whenever it comes back the token is not marked
            // as sent. A reply that fails to parse, or has a non-numeric code, is ignored the same
            // way.
            if (Integer.parseInt(AppUtils.getObjectFromJson(response, Response.class).getCode()) == 0) {
                AppPreferences.getInstance().saveTokenSent(this.token);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Empty: a failed save is not retried here.
     */
    @Override
    public void onFalureOperation() {
    }
}
