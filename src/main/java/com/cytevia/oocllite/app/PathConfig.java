/*
 * Both paths are computed once, when the class loads, under the app's external files directory, so
 * AppBaseContext must be ready first.
 */
package com.cytevia.oocllite.app;

import com.cytevia.oocllite.androidlib.AppBaseContext;

public class PathConfig {
    public static final String nodeModulesPath = AppBaseContext.getInstance().getExternalFilesDir(null).getPath() + "/node_modules";
    public static final String crashPath = AppBaseContext.getInstance().getExternalFilesDir(null).getPath() + "/crash";
}
