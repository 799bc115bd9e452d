/*
 * Collects what a bridge's listener was told, so a test can check result and token after the call.
 * result stays null until a callback runs, and cancel or failure leaves any earlier token in
 * place.
 */
package com.galravan;

import com.galravan.google.GoogleBridge;
import com.galravan.kakao.KakaoBridge;
import com.galravan.naver.NaverBridge;

/** Records what a bridge's listener was told: "success:<token>", "cancelled" or "failure:<message>". */
public final class Outcome implements GoogleBridge.LoginListener, KakaoBridge.LoginListener,
        NaverBridge.LoginListener {
    public String result;
    public String token;

    @Override
    public void onSuccess(String token) {
        this.token = token;
        result = "success";
    }

    @Override
    public void onCancelled() {
        result = "cancelled";
    }

    @Override
    public void onFailure(String message) {
        result = "failure:" + message;
    }

    @Override
    public String toString() {
        // A null result prints as null, and success adds " token=" followed by the token.
        return result + (token == null ? "" : " token=" + token);
    }
}
