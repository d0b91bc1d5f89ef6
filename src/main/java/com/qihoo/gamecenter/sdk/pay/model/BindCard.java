package com.qihoo.gamecenter.sdk.pay.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A bank card bound to the account: id, bank code (its icon name), bank name, card type
 * ("credit" or "debit") and the last digits of its number.
 */
public class BindCard {

    private String cardId;
    private String bankCode;
    private String bankName;
    private String cardType;
    private String tailNumber;

    /** The card of a reply entry, or null when the entry has no id or bank code. */
    public static BindCard fromJson(JSONObject json) {
        if (json == null || TextUtils.isEmpty(json.optString("card_id")) || TextUtils.isEmpty(json.optString("bank_code"))) {
            return null;
        }
        BindCard card = new BindCard();
        card.cardId = json.optString("card_id");
        card.bankCode = json.optString("bank_code");
        card.bankName = json.optString("bank_name");
        card.cardType = json.optString("card_type");
        card.tailNumber = json.optString("tail_number");
        return card;
    }

    public String getCardId() {
        return cardId;
    }

    public String getBankCode() {
        return bankCode;
    }

    public boolean isCredit() {
        return "credit".equals(cardType);
    }

    /** The text of the card's row, e.g. "招商银行 信用卡 尾号1234". */
    public String getLabel() {
        return bankName + (isCredit() ? " 信用卡" : " 储蓄卡") + " 尾号" + tailNumber;
    }

    @Override
    public String toString() {
        return "BindCard{id=" + cardId + ", bank=" + bankCode + ", type=" + cardType + ", tail=" + tailNumber + "}";
    }
}
