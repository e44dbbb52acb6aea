/*
 * Saves a newly installed module's version code into the modulesDefaultConfig JSON kept in
 * preferences. ModuleUpdater's filter reads that JSON back to decide which server modules are
 * newer.
 */
package com.cytevia.oocllite.util;

import com.cytevia.oocllite.model.entity.BaseModuleInfo;
import com.cytevia.oocllite.model.entity.DefaultConfigModuleEntity;
import com.google.gson.Gson;

public class ModuleVersionStore {

    public static void updateModuleVersion(String moduleName, String moduleVersion) {
        String defaultConfigJson = PreferenceHelper.getInstance().getString("modulesDefaultConfig");
        DefaultConfigModuleEntity defaultConfigModuleEntity = new Gson().fromJson(defaultConfigJson, DefaultConfigModuleEntity.class);
        // Gson returns null for a null string, so a missing config leaves preferences untouched.
        // An unknown module name writes the same JSON back unchanged.
        if (defaultConfigModuleEntity != null) {
            for (int i = 0; i < defaultConfigModuleEntity.getModules().size(); i++) {
                if (defaultConfigModuleEntity.getModules().get(i).getModuleName().equals(moduleName))
                    defaultConfigModuleEntity.getModules().get(i).setVersionCode(moduleVersion);
            }
            //重新写入缓存
            String modulesDefaultConfig = new Gson().toJson(defaultConfigModuleEntity);
            PreferenceHelper.getInstance().putString("modulesDefaultConfig", modulesDefaultConfig);
        }
    }
}
