package com.zaltevel.model;

/** One entry of ht_extension_config.json: an extension class and its settings. */
public class HTExtension {
    public String appId;
    public String appKey;
    public String channelId;
    public String extKey;
    public String name;
    public String description;
    public String className;

    @Override
    public String toString() {
        return "HTExtension{name=" + name + ", className=" + className + ", appId=" + appId
                + ", channelId=" + channelId + ", extKey=" + extKey + "}";
    }
}
