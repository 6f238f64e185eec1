/*
 * Serializable, read-only set of six purchase link strings, returned by the getters with no
 * validation.
 */
package com.app.model;

import java.io.Serializable;

public class PayUrlCfg implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * A link that was never set reads as null, so a caller must check it before opening it.
     */
    private String buyBeanUrl;
    private String buyMonthlyUrl;
    private String buyVipUrl;
    private String buyMsgHelp;
    private String buyWelfare;
    private String buyInsuranceUrl;

    public String getBuyBeanUrl() {
        return buyBeanUrl;
    }

    public String getBuyMonthlyUrl() {
        return buyMonthlyUrl;
    }

    public String getBuyVipUrl() {
        return buyVipUrl;
    }

    public String getBuyMsgHelp() {
        return buyMsgHelp;
    }

    public String getBuyWelfare() {
        return buyWelfare;
    }

    public String getBuyInsuranceUrl() {
        return buyInsuranceUrl;
    }
}
