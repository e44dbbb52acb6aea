/*
 * An uncaught-exception handler that counts crashes per module in preferences, then passes the
 * exception on to the handler that was installed before it. The current module's name is read from
 * the "current_operate_module" preference. When the crash limit is reached, the crash details are
 * saved as JSON and the module's "old" files are moved in place of "current".
 */
package com.cytevia.oocllite.util;

import android.util.Log;

import com.cytevia.oocllite.app.PathConfig;
import com.cytevia.oocllite.model.entity.CrashInfo;

import java.io.File;
import com.google.gson.Gson;

public class CrashReportHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Counts crashes of the current module; from the third crash on, the module's
     * previous version (if any) is restored in place of the current one.
     */
    private void recordCrash(String errorMessage){
        String crashModuleName = PreferenceHelper.getInstance().getString("current_operate_module");
        String key = "crashed_module_" + crashModuleName;
        // The counter is kept per module under "crashed_module_" plus the module name, so each
        // module counts separately.
        int crashCount = PreferenceHelper.getInstance().getInt(key);
        Log.v("dev_alpha","previous time is : " + crashCount);
        String nodeModulePath = PathConfig.nodeModulesPath;
        File f =  new File(nodeModulePath + "/" + crashModuleName + "/old");
        // This checks whether a previous version of the module exists, before any decision is
        // made.
        boolean oldFileNotExist = !FileUtils.fileExists(f);
        // Starting from 0, the first two crashes store 1 and then 2. The third sees 2, resets the
        // count to 0 and records the crash info.
        if(crashCount >= 2){
            PreferenceHelper.getInstance().putInt(key,0);
            Log.v("dev_alpha","current time is : " + PreferenceHelper.getInstance().getInt(key));
            CrashInfo crashInfo = new CrashInfo();
            crashInfo.setModuleName(crashModuleName);
            crashInfo.setErrorMessage(errorMessage);
            // Saves the module name and message as JSON under "crash_module_info", whether or not
            // an old version exists.
            PreferenceHelper.getInstance().putString("crash_module_info",new Gson().toJson(crashInfo));
            if(!oldFileNotExist){
                // The current files are moved aside to "crash" first, because the old version's
                // files then take the names "current" and "package.json".
                FileUtils.moveFile(nodeModulePath + "/" + crashModuleName + "/current" ,nodeModulePath + "/" + crashModuleName + "/crash");
                FileUtils.moveFile(nodeModulePath + "/" + crashModuleName + "/package.json" ,nodeModulePath + "/" + crashModuleName + "/crash_package.json");

                FileUtils.moveFile(nodeModulePath + "/" + crashModuleName + "/old" ,nodeModulePath + "/" + crashModuleName + "/current" );
                FileUtils.moveFile(nodeModulePath + "/" + crashModuleName + "/package_old.json" ,nodeModulePath + "/" + crashModuleName + "/package.json");
            }
        }else{
            PreferenceHelper.getInstance().putInt(key,++crashCount);
            Log.v("dev_alpha","current time is : " + PreferenceHelper.getInstance().getInt(key));
        }

    }

    // The handler installed before this one; a CrashReportHandler already installed hands on its own.
    private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReportHandler
            ? ((CrashReportHandler) Thread.getDefaultUncaughtExceptionHandler()).defaultHandler : Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // A null throwable goes to the previous handler without being recorded.
        boolean handle = hasThrowable(throwable);
        if (!handle && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
            return;
        }
        String exceptionMsg = throwable.getMessage();
        // The crash is recorded before the previous handler runs, because on Android that handler
        // usually ends the process.
        recordCrash(exceptionMsg);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    private boolean hasThrowable(Throwable throwable) {
        return throwable == null ? false : true;
    }
}
