/* Stand-in for the NAVER login SDK (see NaverIdLoginSDK): how a call reports its outcome. */
package com.navercorp.nid.oauth.util;

public interface NidOAuthCallback {
    void onSuccess();

    void onFailure(String httpStatus, String message);
}
