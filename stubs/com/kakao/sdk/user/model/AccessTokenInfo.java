/* Stand-in for the Kakao SDK (see KakaoSdk): the answer for a valid access token; no field is read. */
package com.kakao.sdk.user.model;

public final class AccessTokenInfo {
}
