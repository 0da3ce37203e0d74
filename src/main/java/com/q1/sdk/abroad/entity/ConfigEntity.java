/*
 * Models a configuration response. Its result holds an id, a name, login and register permission
 * flags stored as ints, and extKeys as a raw string. extConfigBean and itemBean describe a list of
 * key/value pairs as a separate type. Nothing in this class fills that list from extKeys, so the
 * two stay independent here.
 */
package com.q1.sdk.abroad.entity;

import java.util.List;

public class ConfigEntity extends BaseRespEntityV2 {

    private resultBean result;

    public resultBean getResult() {
        return result;
    }

    public void setResult(resultBean result) {
        this.result = result;
    }

    public static class resultBean {
        private String id;
        private String name;
        private String extKeys;
        /**
         * These permission values are ints rather than booleans. When never set, they read as 0.
         */
        private int isAllowLogin;
        private int isAllowRegister;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getIsAllowLogin() {
            return isAllowLogin;
        }

        public void setIsAllowLogin(int isAllowLogin) {
            this.isAllowLogin = isAllowLogin;
        }

        public int getIsAllowRegister() {
            return isAllowRegister;
        }

        public void setIsAllowRegister(int isAllowRegister) {
            this.isAllowRegister = isAllowRegister;
        }

        public String getExtKeys() {
            return extKeys;
        }

        public void setExtKeys(String extKeys) {
            this.extKeys = extKeys;
        }

        public static class extConfigBean {

            /**
             * Package-private with no modifier, so outside the package this list is reachable only
             * through the getter and setter.
             */
            List<itemBean> extConfig;

            public List<itemBean> getExtConfig() {
                return extConfig;
            }

            public void setExtConfig(List<itemBean> extConfig) {
                this.extConfig = extConfig;
            }

            public static class itemBean {
                /**
                 * The fields are named Key and Value with capitals. Any mapper that matches JSON
                 * keys to field names needs the JSON keys spelled exactly that way.
                 */
                String Key, Value;

                public String getKey() {
                    return Key;
                }

                public void setKey(String key) {
                    Key = key;
                }

                public String getValue() {
                    return Value;
                }

                public void setValue(String value) {
                    Value = value;
                }
            }

        }
    }


}
