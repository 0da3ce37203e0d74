/*
 * Persists pending Huawei orders as JSON in the Huawei purchase MMKV store, keyed by strings the
 * caller picks, and reads them back so they can be completed later. insert and update both
 * overwrite the value at the key. query and queryAll decode the JSON into PaymentInfo, and the
 * state-filtered queryAll narrows the full list to the states asked for. getInstance hands out one
 * shared instance.
 */
package com.q1.sdk.abroad.pay.huawei;

import android.text.TextUtils;

import com.q1.sdk.abroad.db.MMkvHelper;
import com.q1.sdk.abroad.pay.common.PaymentInfo;
import com.q1.sdk.abroad.pay.common.interf.IPayFixCache;
import com.q1.sdk.abroad.util.GsonUtils;
import com.q1.sdk.abroad.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class HuaweiPayFixCache implements IPayFixCache {
    private static HuaweiPayFixCache huaweiPayFixCache;

    /**
     * Double-checked locking creates the instance on the first call; later calls return that same
     * object.
     */
    public static HuaweiPayFixCache getInstance() {
        if (huaweiPayFixCache == null) {
            synchronized (HuaweiPayFixCache.class) {
                if (huaweiPayFixCache == null) {
                    huaweiPayFixCache = new HuaweiPayFixCache();
                }
            }
        }
        return huaweiPayFixCache;
    }

    @Override
    public void insert(String key, PaymentInfo paymentInfo) {
        MMkvHelper.huaweiPurchaseInstance().putString(key, GsonUtils.toJson(paymentInfo));
    }

    @Override
    public PaymentInfo query(String key) {
        // A missing key yields the empty default, so an absent entry and an empty one both make
        // query return null.
        String value = MMkvHelper.huaweiPurchaseInstance().getString(key, "");
        if (!TextUtils.isEmpty(value)) {
            return GsonUtils.toBean(value, PaymentInfo.class);
        }
        return null;
    }

    @Override
    public void update(String key, PaymentInfo paymentInfo) {
        MMkvHelper.huaweiPurchaseInstance().putString(key, GsonUtils.toJson(paymentInfo));
    }

    @Override
    public void delete(String key) {
        MMkvHelper.huaweiPurchaseInstance().removeValueForKey(key);
    }

    @Override
    public List<PaymentInfo> queryAll() {
        List<PaymentInfo> list = new ArrayList<>();
        // Scans every key in the store. Empty values are skipped, and a value that fails to parse
        // is logged and left out, so one bad entry does not stop the scan.
        String[] keys = MMkvHelper.huaweiPurchaseInstance().allKeys();
        for (String subKey : keys) {
            String subVal = MMkvHelper.huaweiPurchaseInstance().getString(subKey, "");
            if (!TextUtils.isEmpty(subVal)) {
                LogUtils.i("支付开发者提示", "查询到待补单缓存信息：key = " + subKey + ", value =" + subVal);
                try {
                    PaymentInfo fixBean = GsonUtils.toBean(subVal, PaymentInfo.class);
                    if (fixBean != null) {
                        list.add(fixBean);
                    }
                } catch (Exception e) {
                    LogUtils.w("支付开发者提示", "待补单缓存信息解析异常， value = " + subVal + "失败原因 = " + e.getMessage());
                }
            }
        }
        return list;
    }

    @Override
    public List<PaymentInfo> queryAll(PaymentInfo.State... states) {
        List<PaymentInfo> list = queryAll();
        // Filtering keeps only entries whose state is in the list. For example, three cached
        // orders where one has a listed state leave a list of one, and passing no states leaves an
        // empty list.
        List<PaymentInfo.State> stateList = Arrays.asList(states);
        Iterator<PaymentInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            PaymentInfo next = iterator.next();
            if (!stateList.contains(next.getState())) {
                iterator.remove();
            }
        }
        return list;
    }
}
