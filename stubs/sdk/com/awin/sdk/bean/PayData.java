/* Stand-in for the awin SDK (com.awin.sdk.bean): what a payment is for. */
package com.awin.sdk.bean;

public class PayData {
    public String amount;
    public String amount_usd;
    public String goodsName;
    public String goodsId;
    public String notify_url;
    public String amount_unit;
    public String orderNum;
    public String site_uid;
    public String ext;
}
