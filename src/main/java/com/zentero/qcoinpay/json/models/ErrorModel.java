package com.zentero.qcoinpay.json.models;

import com.zentero.qcoinpay.main.BlankAct;

/** Why a coin-pay flow failed: which server answered (pay centre or user centre), its code and text. */
public class ErrorModel {

    public BlankAct.ErrorSource errorSource;
    public String pcErrorCode;
    public String ucErrorCode;
    public String errorMsg;
}
