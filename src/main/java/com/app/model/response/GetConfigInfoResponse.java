/*
 * Configuration reply that bundles PayUrlCfg, MemberCenterCfg and OtherCfg with a string list and
 * three int flags, all exposed through getters only and returned as stored.
 */
package com.app.model.response;

import com.app.model.MemberCenterCfg;
import com.app.model.OtherCfg;
import com.app.model.PayUrlCfg;
import java.util.List;

public class GetConfigInfoResponse {
    private PayUrlCfg payUrlCfg;
    private MemberCenterCfg memberCenterCfg;
    private OtherCfg otherCfg;
    /**
     * The nested configs and this list read as null when they were never set, so a caller must
     * check them before reading through them.
     */
    private List<String> seekFateCft;
    private int yuanfenTab2Flag;
    private int yuanfenFragmentFlag;
    private int hideYuanfenTopTab;

    public PayUrlCfg getPayUrlCfg() {
        return payUrlCfg;
    }

    public MemberCenterCfg getMemberCenterCfg() {
        return memberCenterCfg;
    }

    public OtherCfg getOtherCfg() {
        return otherCfg;
    }

    public List<String> getSeekFateCft() {
        return seekFateCft;
    }

    public int getYuanfenTab2Flag() {
        return yuanfenTab2Flag;
    }

    public int getYuanfenFragmentFlag() {
        return yuanfenFragmentFlag;
    }

    public int getHideYuanfenTopTab() {
        return hideYuanfenTopTab;
    }
}
