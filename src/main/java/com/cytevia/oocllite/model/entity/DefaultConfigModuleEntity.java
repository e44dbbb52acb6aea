/*
 * Read-only holder with no setters; both fields are filled from outside and only read.
 */
package com.cytevia.oocllite.model.entity;

import java.util.List;

/**
 * modulesDefaultConfig.json: the files every module must hold ("|"-separated) and the bundled
 * modules with their versions.
 */
public class DefaultConfigModuleEntity {
    private String fileStructure;
    /**
     * Null, not an empty list, when nothing fills it.
     */
    private List<BaseModuleInfo> modules;

    public String getFileStructure() {
        return fileStructure;
    }

    public List<BaseModuleInfo> getModules() {
        return modules;
    }
}
