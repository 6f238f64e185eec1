/*
 * Serializable, read-only holder for member-center settings: three validity-time strings, two int
 * show flags and two message strings, each returned exactly as stored.
 */
package com.app.model;

import java.io.Serializable;

public class MemberCenterCfg implements Serializable {
    private static final long serialVersionUID = 1L;
    private String monthlyValidTime;
    private String vipValidTime;
    private String msgHelperValidTime;
    /**
     * The show flags are plain ints rather than booleans, so whatever number the sender supplies
     * is returned unchanged, with no range check here.
     */
    private int isShowMsgHelper;
    private int isShowWelfare;
    private String insuranceMsg;
    private String beanMsg;

    public String getMonthlyValidTime() {
        return monthlyValidTime;
    }

    public String getVipValidTime() {
        return vipValidTime;
    }

    public String getMsgHelperValidTime() {
        return msgHelperValidTime;
    }

    public int getIsShowMsgHelper() {
        return isShowMsgHelper;
    }

    public int getIsShowWelfare() {
        return isShowWelfare;
    }

    public String getInsuranceMsg() {
        return insuranceMsg;
    }

    public String getBeanMsg() {
        return beanMsg;
    }
}
