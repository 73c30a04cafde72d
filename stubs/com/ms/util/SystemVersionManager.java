package com.ms.util;

/**
 * Stand-in for the Microsoft VM's version manager. There is no Microsoft VM here, so
 * getVMVersion() fails as it does on every other VM.
 */
public class SystemVersionManager {

    public static SystemVersionManager getVMVersion() {
        throw new UnsupportedOperationException("not a Microsoft VM");
    }

    public String getProperty(String key) {
        throw new UnsupportedOperationException("not a Microsoft VM");
    }
}
