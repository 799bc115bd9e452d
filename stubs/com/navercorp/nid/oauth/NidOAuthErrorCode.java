/* Stand-in for the NAVER login SDK (see NaverIdLoginSDK): why the last call failed. */
package com.navercorp.nid.oauth;

public enum NidOAuthErrorCode {
    NONE(""),
    CLIENT_USER_CANCEL("user_cancel"),
    SERVER_ERROR("server_error");

    private final String code;

    NidOAuthErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
