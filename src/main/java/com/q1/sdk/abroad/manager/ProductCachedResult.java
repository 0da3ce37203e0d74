/*
 * Mutable result filled through setters, so any field left unset is null, or 0 for code, which
 * means none cached. Asking for three products of which two are cached gives code 2 and a two-item
 * list; asking for two with both cached gives code 1.
 */
package com.q1.sdk.abroad.manager;

import com.q1.sdk.abroad.entity.ProductInfo;

import java.util.List;

/**
 * The cached products asked for: code 0 none, 1 all of them, 2 some of them; the device's country when known.
 */
public class ProductCachedResult {
    private int code;
    private String msg;
    private List<ProductInfo> productInfoList;
    private String country;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<ProductInfo> getProductInfoList() {
        return productInfoList;
    }

    public void setProductInfoList(List<ProductInfo> productInfoList) {
        this.productInfoList = productInfoList;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
