/*
 * Keeps reportable values in named modules: three fixed ones for base, login-user and actor data,
 * plus custom modules created by name. mKeyRoute records which module owns each key, so putData
 * and getData both go through it and a key lives in only one module. getProperties builds a
 * JSONObject from a list of keys. The clear methods empty modules at logout or all at once.
 */
package com.q1.sdk.apm.report;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
配置动态字段管理
 */
public class ReportDataManager {

    private final String TAG = "Q1SDK_APM_Data";

    private final String BASE_DATA = "BASE_DATA";//基础数据
    private final String USER_DATA = "USER_DATA";//登录用户数据
    private final String ACTOR_DATA = "ACTOR_DATA";//角色数据

    //基础数据、用户数据和角色数据模块是固定模块
    private DataModule mBaseData = new DataModule(BASE_DATA);
    private DataModule mUserData = new DataModule(USER_DATA);
    private DataModule mActorData = new DataModule(ACTOR_DATA);

    /**
     * Maps each key to its owning module name. A key is bound on its first put and never removed,
     * so even after a clear it stays tied to that first module.
     */
    private Map<String, String> mKeyRoute = new HashMap<>();

    /**
     * Custom modules by name, filled by createDataModule or on demand by put2Module; the three
     * fixed modules are not stored here.
     */
    private Map<String, DataModule> mCustomDataModule = new HashMap<>();

    /**
     * The holder class gives lazy, once-only creation on the first getInstance call, relying on
     * the JVM's class initialization lock.
     */
    private static class SingleHolder {
        static ReportDataManager instance = new ReportDataManager();
    }

    public static ReportDataManager getInstance() {
        return SingleHolder.instance;
    }

    /**
     * 存放数据
     *
     * @param dataModule 存放的模块，获取将在相同模块中取值
     * @param key        数据key
     * @param value      数据值
     */
    public boolean putData(String dataModule, String key, Object value) {
        // Example: putData("USER_DATA", "uid", 1) binds uid to USER_DATA. A later
        // putData("BASE_DATA", "uid", 2) logs an error and returns false, while
        // putData("USER_DATA", "uid", 2) passes the new value to USER_DATA and returns true.
        if (mKeyRoute.containsKey(key)) {
            String module = mKeyRoute.get(key);
            if (!module.equals(dataModule)) {
                Log.e(TAG, "当前key值" + key + "已存在于" + module + ",无法存放到指定的数据模块" + dataModule + "，存放失败");
                return false;
            } else {
                put2Module(module, key, value);
            }
        } else {
            mKeyRoute.put(key, dataModule);
            put2Module(dataModule, key, value);
        }
        return true;
    }

    public void putBaseData(String key, Object value) {
        // The boolean from putData is dropped here and in the two methods below, so a rejected key
        // is only logged.
        putData(BASE_DATA, key, value);
    }

    public void putUserData(String key, String value) {
        putData(USER_DATA, key, value);
    }

    public void putActorData(String key, String value) {
        putData(ACTOR_DATA, key, value);
    }

    /**
     * 取数据
     *
     * @param key 数据key
     */
    public Object getData(String key) {
        // An unknown key yields a null module, which getFormModule turns into an empty string.
        String module = mKeyRoute.get(key);
        return getFormModule(module, key);
    }

    /**
     * 获取数据的JSONObject
     */
    public JSONObject getProperties(String[] keyArray) {
        try {
            JSONObject jsonObject = new JSONObject();
            for (String k : keyArray) {
                // Keys are read one by one through getData, so unknown keys appear with
                // empty-string values.
                jsonObject.put(k, getData(k));
            }
            return jsonObject;
        } catch (JSONException e) {
            // Any JSONException discards the partial object, and the caller gets null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 自定义一个数据模块
     */
    public DataModule createDataModule(String dataModule) {
        DataModule module = null;
        // A known name returns its existing module, so repeated calls share one module.
        if (mCustomDataModule.containsKey(dataModule)) {
            module = mCustomDataModule.get(dataModule);
        } else {
            module = new DataModule(dataModule);
            mCustomDataModule.put(dataModule, module);
        }
        return module;
    }

    DataModule getDataModule(String dataModule) {
        // Unlike createDataModule, this returns null for an unknown name and never creates a
        // module.
        return mCustomDataModule.get(dataModule);
    }

    /**
     * 存放数据到指定的数据模块
     */
    private void put2Module(String dataModule, String key, Object value) {
        switch (dataModule) {
            case BASE_DATA:
                mBaseData.putData(key, value);
                break;
            case USER_DATA:
                mUserData.putData(key, value);
                break;
            case ACTOR_DATA:
                mActorData.putData(key, value);
                break;
            default:
                // A custom name not seen before gets its module created here, so putData alone is
                // enough to start a new module.
                DataModule module = mCustomDataModule.get(dataModule);
                if (module == null) {
                    module = createDataModule(dataModule);
                }
                module.putData(key, value);
                break;
        }
    }

    /**
     * 从指定数据模块中获取数据
     * 如果module没找到，直接返回空字符串
     */
    private Object getFormModule(String dataModule, String key) {
        // An empty or null module name returns "" before the switch, since a switch on a null
        // String would throw.
        if (TextUtils.isEmpty(dataModule)) {
            return "";
        }
        Object value = "";
        switch (dataModule) {
            case BASE_DATA:
                value = mBaseData.getData(key);
                break;
            case USER_DATA:
                value = mUserData.getData(key);
                break;
            case ACTOR_DATA:
                value = mActorData.getData(key);
                break;
            default:
                DataModule module = mCustomDataModule.get(dataModule);
                // A routed key whose custom module is missing also yields the empty string.
                if (module != null) {
                    value = module.getData(key);
                }
                break;
        }
        return value;
    }


    /**
     * ======================清除模块所存的数据===================
     */

    /**
     * 用户登出需要删除的方法，只删除用户模块中的数据，其余的模块数据还存活。
     */
    public void clearUserInfo() {
        mUserData.clearData();
    }

    /**
     * 角色登出需要删除的方法
     */
    public void clearActorInfo() {
        mActorData.clearData();
    }

    /**
     * 清除所有
     */
    public void clearAll() {
        mBaseData.clearData();
        mUserData.clearData();
        mActorData.clearData();

        // Custom modules are emptied but kept in the map, so they can be reused by name. Key
        // routes also remain.
        for (Map.Entry<String, DataModule> m : mCustomDataModule.entrySet()) {
            DataModule module = m.getValue();
            module.clearData();
        }
    }

}
