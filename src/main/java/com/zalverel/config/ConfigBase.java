/*
 * Base for the configuration classes, giving each a validateFields hook and overloads of
 * checkAndConfigure that return a default when the given value is null.
 */
package com.zalverel.config;

import java.io.Serializable;

public abstract class ConfigBase implements Serializable {

    public abstract void validateFields();

    protected static String checkAndConfigure(String var) {
        return checkAndConfigure(var, "");
    }

    protected static Integer checkAndConfigure(Integer var) {
        return checkAndConfigure(var, 0);
    }

    protected static Boolean checkAndConfigure(Boolean var) {
        return checkAndConfigure(var, false);
    }

    /**
     * Besides substituting the default, this calls validateFields on whichever object is chosen,
     * which is how Config's validation cascades into nested settings and their children.
     */
    protected static ConfigBase checkAndConfigure(ConfigBase var, ConfigBase value) {
        var = var == null ? value : var;
        var.validateFields();
        return var;
    }

    protected static Boolean checkAndConfigure(Boolean var, Boolean value) {
        var = var == null ? value : var;
        return var;
    }

    protected static Integer checkAndConfigure(Integer var, Integer value) {
        var = var == null ? value : var;
        return var;
    }

    /**
     * Java picks the String, Integer or Boolean overload for arguments of those types and the
     * ConfigBase overload for settings objects; this version serves enums and lists.
     */
    protected static <T> T checkAndConfigure(T var, T value) {
        var = var == null ? value : var;
        return var;
    }

    protected static String checkAndConfigure(String var, String value) {
        var = var == null ? value : var;
        return var;
    }
}
