/* Stand-in for the Kakao SDK (see KakaoSdk): why a client-side call ended without a token. */
package com.kakao.sdk.common.model;

public enum ClientErrorCause {
    Cancelled,
    Unknown
}
