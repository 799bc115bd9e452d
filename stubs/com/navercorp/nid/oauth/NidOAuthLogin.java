/* Stand-in for the NAVER login SDK (see NaverIdLoginSDK): the token refresh call. */
package com.navercorp.nid.oauth;

import com.navercorp.nid.NaverIdLoginSDK;
import com.navercorp.nid.oauth.util.NidOAuthCallback;

public class NidOAuthLogin {
    public void callRefreshAccessTokenApi(NidOAuthCallback callback) {
        NaverIdLoginSDK.INSTANCE.refreshAccessToken(callback);
    }
}
