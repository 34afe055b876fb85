// Stand-in for WeChat's open SDK com.tencent.mm.opensdk.modelbase.BaseResp: errCode 0 paid, -2 cancelled.
package com.tencent.mm.opensdk.modelbase;

/**
 * Concrete here, unlike the SDK's abstract BaseResp.
 */
public class BaseResp {
    public int errCode;
}
