/*
 * Holds the session token, card number and card type for a card request. Callers fill it through
 * the setters and then call validate(), which tests the three fields in that order. It returns the
 * first failure (E200 for the token, E201 for the number, E202 for the type) or SUCCESS.
 */
package com.seldevex.idverification.domain.entity.wrapper.param;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import app.verification.core.param.check.ResultCode;

import com.seldevex.idverification.domain.value.common.CardType;
import com.seldevex.idverification.utils.RangeCheckUtil;

public class CardWrapperParam {

    private String sessionToken;

    private String cardNumber;

    private CardType cardType;

    /**
     * Starts from empty strings and a null type rather than nulls, so the length checks see "". An
     * instance whose type was never set can never validate to SUCCESS.
     */
    public CardWrapperParam() {
        // init property
        this.sessionToken = "";
        this.cardNumber = "";
        this.cardType = null;
    }

    public CardType getCardType() {
        return cardType;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public ResultCode validate() {

        if (RangeCheckUtil.isLengthMismatch(this.sessionToken,
                MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.p)) {
            return ResultCode.E200;
        }

        if (RangeCheckUtil.isLengthMismatch(this.cardNumber,
                MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.F)) {
            return ResultCode.E201;
        }

        if (this.cardType == null) {
            return ResultCode.E202;
        }

        return ResultCode.SUCCESS;
    }

}
