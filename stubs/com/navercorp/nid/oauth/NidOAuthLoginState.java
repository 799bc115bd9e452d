/* Stand-in for the NAVER login SDK (see NaverIdLoginSDK): where the SDK stands. */
package com.navercorp.nid.oauth;

public enum NidOAuthLoginState {
    NEED_INIT,
    OAUTH_DATA_INITIALIZING,
    NEED_LOGIN,
    OK
}
