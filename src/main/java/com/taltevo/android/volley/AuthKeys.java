package com.taltevo.android.volley;

/**
 * Keys of the authorization broadcast. The REST layer sends the action stored under
 * KEY_AUTHORIZATION_ACTION in VolleyTrigger's params, with the state code under KEY_AUTHORIZATION
 * and the server's text under KEY_AUTHORIZATION_DESC.
 */
public class AuthKeys {
    public static final String KEY_AUTHORIZATION = "state";
    public static final String KEY_AUTHORIZATION_DESC = "desc";
    public static final String KEY_AUTHORIZATION_ACTION = "key_authorization_action";
}
