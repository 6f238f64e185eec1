/*
 * Callbacks for one network request, each told the request's API path. SimpleResponseListener
 * implements all four as no-ops, so a caller overrides only the ones it needs.
 */
package com.yy.util.http;

/**
 * 网络请求回调，apiName 为请求的接口路径，如 "/setting/modifyPwd"
 */
public interface ResponseListener {

    void onResponeStart(String apiName);

    void onLoading(String apiName, long progress, long total);

    void onSuccess(String apiName, Object data);

    /**
     * errorNo and strMsg carry the failure's code and message. error may be null, as in
     * PayManager.pay, which passes none.
     */
    void onFailure(String apiName, Throwable error, int errorNo, String strMsg);

    /**
     * 只需关心部分回调时使用
     */
    class SimpleResponseListener implements ResponseListener {

        @Override
        public void onResponeStart(String apiName) {
        }

        @Override
        public void onLoading(String apiName, long progress, long total) {
        }

        @Override
        public void onSuccess(String apiName, Object data) {
        }

        @Override
        public void onFailure(String apiName, Throwable error, int errorNo, String strMsg) {
        }
    }
}
