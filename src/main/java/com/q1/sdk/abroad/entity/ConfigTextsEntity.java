/*
 * A response holding a version number and a list of TextBean entries in public fields, read
 * directly without accessors.
 */
package com.q1.sdk.abroad.entity;

import java.util.List;

public class ConfigTextsEntity extends BaseRespEntityV2 {
    public ResultDTO result;

    public static class ResultDTO {
        public long version;
        public List<TextBean> multiLangConfigDetails;


    }
}
