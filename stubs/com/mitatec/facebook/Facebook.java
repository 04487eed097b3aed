/*
 * Stand-in for the Facebook Android SDK (com.mitatec.facebook): not served, so a plain local
 * replacement. It also plays Facebook's side in memory: the log-in dialog signs in the account a
 * test sets with setAccount (none until then), the access tokens it issues remember the account
 * and the permissions asked, and wall posts are kept for getPostedMessages.
 */
package com.mitatec.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class Facebook {
    private static Account sAccount;
    private static long sLastUserId = 100000;
    /** Access tokens issued and not logged out, with what each was granted */
    private static final Map<String, Grant> sGrants = new HashMap<String, Grant>();
    private static final List<String> sPostedMessages = new ArrayList<String>();

    private String mAccessToken;

    public Facebook(String appId) {
    }

    /**
     * Test hook: the account the log-in dialog signs in from now on.
     */
    public static synchronized void setAccount(String firstName, String lastName, String email) {
        sAccount = new Account(String.valueOf(++sLastUserId), firstName, lastName, email);
    }

    /**
     * Test hook: the messages posted to the wall, oldest first.
     */
    public static synchronized List<String> getPostedMessages() {
        return new ArrayList<String>(sPostedMessages);
    }

    /**
     * Test hook: forgets the account, the issued tokens and the posts.
     */
    public static synchronized void reset() {
        sAccount = null;
        sGrants.clear();
        sPostedMessages.clear();
    }

    public boolean isSessionValid() {
        return mAccessToken != null;
    }

    String getAccessToken() {
        return mAccessToken;
    }

    void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    /**
     * @return a dialog whose log-in button signs in the account set with setAccount, asking for the
     *         given permissions, and reports to the listener
     */
    public Dialog getAuthDialog(Activity activity, final String[] permissions, final LoginDialogListener listener) {
        return new AlertDialog.Builder(activity).setTitle("Facebook").setMessage("Log in to Facebook")
                .setPositiveButton("Log in", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String token = issueToken(permissions);
                        if (token == null) {
                            listener.onFacebookError(new FacebookError("No Facebook account to log in with"));
                        } else {
                            mAccessToken = token;
                            Bundle values = new Bundle();
                            values.putString("access_token", token);
                            listener.onComplete(values);
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).create();
    }

    private static synchronized String issueToken(String[] permissions) {
        if (sAccount == null) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        sGrants.put(token, new Grant(sAccount, new HashSet<String>(Arrays.asList(permissions))));
        return token;
    }

    static synchronized void expireToken(String token) {
        if (token != null) {
            sGrants.remove(token);
        }
    }

    /**
     * Answers a Graph API request made with the given access token, as Facebook would.
     */
    static synchronized String graph(String token, String path, Bundle params, String httpMethod)
            throws FacebookError {
        Grant grant = token == null ? null : sGrants.get(token);
        if (grant == null) {
            throw new FacebookError("An active access token must be used to query information about the current user.");
        }
        Account account = grant.account;
        Map<String, String> answer = new LinkedHashMap<String, String>();
        if ("me".equals(path) && "GET".equalsIgnoreCase(httpMethod)) {
            answer.put("id", account.id);
            answer.put("first_name", account.firstName);
            answer.put("last_name", account.lastName);
            if (grant.permissions.contains("email")) {
                answer.put("email", account.email);
            }
        } else if ("me/feed".equals(path) && "POST".equalsIgnoreCase(httpMethod)) {
            if (!grant.permissions.contains("publish_stream")) {
                throw new FacebookError("(#200) The user hasn't authorized the application to perform this action");
            }
            String message = params.getString("message");
            if (message == null) {
                throw new FacebookError("(#100) A message is required");
            }
            sPostedMessages.add(message);
            answer.put("id", account.id + "_" + sPostedMessages.size());
        } else {
            throw new FacebookError("Unsupported " + httpMethod + " request: " + path);
        }
        return new JSONObject(answer).toString();
    }

    private static class Account {
        final String id;
        final String firstName;
        final String lastName;
        final String email;

        Account(String id, String firstName, String lastName, String email) {
            this.id = id;
            this.firstName = firstName;
            this.lastName = lastName;
            this.email = email;
        }
    }

    private static class Grant {
        final Account account;
        final Set<String> permissions;

        Grant(Account account, Set<String> permissions) {
            this.account = account;
            this.permissions = permissions;
        }
    }
}
