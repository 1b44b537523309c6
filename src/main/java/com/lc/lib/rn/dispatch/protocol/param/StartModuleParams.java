package com.lc.lib.rn.dispatch.protocol.param;

/**
 * Which React Native module to open: its bundle (moduleKey), its component (moduleName) and the
 * JSON it is started with.
 */
public class StartModuleParams {
    private String moduleKey;
    private String moduleName;
    private String extendParam;

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getExtendParam() {
        return extendParam;
    }

    public void setExtendParam(String extendParam) {
        this.extendParam = extendParam;
    }
}
