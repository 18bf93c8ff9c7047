/*
 * Read-only holder filled by Gson from the version-check reply. Field names must match the JSON
 * keys, and updateType is plain text to be compared as a string.
 */
package com.calsatro.skydstore.bean;

/**
 * 版本检查的应答（由 Gson 解析）：updateType 为 "suggest" 建议升级、"force" 强制升级、"no" 不升级
 */
public class VersionUpdateBean {

    private String updateType;
    private String toVersion;
    private String url;
    private String desc;

    public String getUpdateType() {
        return updateType;
    }

    public String getToVersion() {
        return toVersion;
    }

    public String getUrl() {
        return url;
    }

    public String getDesc() {
        return desc;
    }
}
