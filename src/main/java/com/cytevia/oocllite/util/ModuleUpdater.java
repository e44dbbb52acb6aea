/*
 * Runs the startup module update. start checks the app version, asks for a storage permission,
 * makes sure the bundled node_modules copy on disk is present and current, fetches the server's
 * module list, keeps the modules that are newer and built for this core version, and then
 * downloads and installs them one at a time. The queue lives in the modules field with the
 * moduleIndex cursor, and each step hands over to the next by sending message 1001 through the
 * Handler, so downloads never overlap. Every exit, successful or not, goes through
 * notifyLaunchFinished, and each zip is deleted afterwards through message 1002.
 */
package com.cytevia.oocllite.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.cytevia.oocllite.R;
import com.cytevia.oocllite.androidlib.base.BaseActivity;
import com.cytevia.oocllite.androidlib.net.download.DownInfo;
import com.cytevia.oocllite.app.AppUtil;
import com.cytevia.oocllite.app.PathConfig;
import com.cytevia.oocllite.callback.DownloadListener;
import com.cytevia.oocllite.callback.ResultCallback;
import com.cytevia.oocllite.model.LaunchFinishedEvent;
import com.cytevia.oocllite.model.IntHolder;
import com.cytevia.oocllite.model.entity.BaseModuleInfo;
import com.cytevia.oocllite.model.entity.DefaultConfigModuleEntity;
import com.cytevia.oocllite.model.network.BaseResponseInfo;
import com.cytevia.oocllite.model.repository.DownLoadRepository;
import com.cytevia.oocllite.model.repository.NetWorkOperateRepository;
import com.cytevia.oocllite.urls.ApiUrls;
import com.cytevia.oocllite.util.unzip.UnzipUtil;
import com.cytevia.versioncheck.UpdateChecker;
import com.cytevia.versioncheck.callback.StatusCallback;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.functions.Consumer;

/**
 * 模块更新策略
 */

public class ModuleUpdater {
    private BaseActivity activity;
    /**
     * Filtered queue set by fetchModuleList; downloadModule and installModule read it by index.
     */
    List<BaseModuleInfo> modules;
    /**
     * Moves forward only after a successful unzip and is never reset, so one instance works
     * through the queue once.
     */
    private int moduleIndex = 0;

    /**
     * A Handler built without a Looper binds to the thread that constructs this object, so create
     * must run on a thread that has a Looper, or construction throws. Messages are queued, so each
     * download and zip deletion runs after the current callback returns.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001: {
                    // The download reads the fields, not the message data, so modules and
                    // moduleIndex must be set before 1001 is sent.
                    downloadModule(modules, moduleIndex);
                    break;
                }
                case 1002: {
                    String zipPath = msg.getData().getString("delete_zip_file");
                    if (zipPath != null)
                        FileUtils.deleteFilePath(zipPath);
                    break;
                }
            }
        }
    };


    private ModuleUpdater(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Requests READ_MEDIA_IMAGES from Android 13 and WRITE_EXTERNAL_STORAGE below that. A refusal
     * ends the process with System.exit(0), so startLaunch runs only after the permission is
     * granted.
     */
    private void requestStoragePermission() {
        RxPermissions rxPermissions = new RxPermissions(activity);
        String permission;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ 使用 READ_MEDIA_IMAGES 取代 WRITE_EXTERNAL_STORAGE
            permission = Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        rxPermissions.request(permission)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (granted) {
                            // 用户同意访问权限
                            startLaunch();
                        } else {
                            // 用户拒绝权限，退出应用
                            System.exit(0);
                        }
                    }
                });
    }

    /**
     * The bundled node_modules is copied again when the app version has changed or any expected
     * file is missing; the module list is fetched in every case.
     */
    private void startLaunch() {
        //比较当前版本号，若有升级，则捆绑包更新
        if (AppVersionUtils.checkAppVersionUpgraded(activity))
            initNodeModules();
        else {
            boolean localModulesComplete = isLocalModulesComplete();
            //存在某些文件缺失，重新复制一遍捆绑包
            if (!localModulesComplete)
                initNodeModules();
        }

        //通知launch
        EventBus.getDefault().post(new IntHolder(50));
        fetchModuleList();
        Log.v("performance", "Launch Component Ready at " + AppUtil.getCurrentTime());
    }

    /**
     * 比较内部assets列表下文件是否完整
     *
     * @return
     */
    private boolean isLocalModulesComplete() {
        String defaultConfigJson = PreferenceHelper.getInstance().getString("modulesDefaultConfig");
        boolean isLocalModulesComplete = true;
        if (defaultConfigJson != null) {
            DefaultConfigModuleEntity defaultConfigModuleEntity = new Gson().fromJson(defaultConfigJson, DefaultConfigModuleEntity.class);
            // The stored config lists expected files as one string split on '|' (escaped because
            // split takes a regex), and every entry is checked under each module's current folder.
            // Names that contain "js" but do not end in .json go to static/js, names that contain
            // "css" go to static/css, and the rest go to the module root. For example, module
            // "home" with "main.js" maps to nodeModulesPath/home/current/static/js/main.js. With
            // no stored config the method returns true, so nothing is copied again.
            String[] fileStructureArr = defaultConfigModuleEntity.getFileStructure().split("\\|");
            for (int i = 0; i < defaultConfigModuleEntity.getModules().size(); i++) {
                if (!isLocalModulesComplete)
                    break;
                for (int j = 0; j < fileStructureArr.length; j++) {
                    String path;
                    if (fileStructureArr[j].contains("js") && !fileStructureArr[j].endsWith(".json"))
                        path = PathConfig.nodeModulesPath + "/" + defaultConfigModuleEntity.getModules().get(i).getModuleName() + "/current/static/js/" + fileStructureArr[j];
                    else if (fileStructureArr[j].contains("css"))
                        path = PathConfig.nodeModulesPath + "/" + defaultConfigModuleEntity.getModules().get(i).getModuleName() + "/current/static/css/" + fileStructureArr[j];
                    else
                        path = PathConfig.nodeModulesPath + "/" + defaultConfigModuleEntity.getModules().get(i).getModuleName() + "/current/" + fileStructureArr[j];
                    File targetFile = new File(path);
                    if (!FileUtils.fileExists(targetFile)) {
                        isLocalModulesComplete = false;
                        break;
                    }
                }
            }
        }
        return isLocalModulesComplete;
    }

    /**
     * 安装模块
     *
     * @param list
     * @param index
     */
    private void installModule(DownInfo down, List<BaseModuleInfo> list, int index) {
        // Runs after a download finishes, and nothing on disk is touched unless the zip exists and
        // matches the server's MD5. The live current folder and package.json are renamed to old
        // and package_old.json, and the zip is unpacked into the module folder, the parent of
        // current.
        File f = new File(down.getFileName());
        String md5Result = list.get(index).getMd5();
        //验证md5是否一致
        boolean isVerify = FileUtils.verifyMd5(f, md5Result);
        // An MD5 mismatch or a missing zip deletes the zip and ends the whole run, so the
        // remaining modules in the queue are not tried.
        if (FileUtils.fileExists(new File(down.getFileName())) && isVerify == true) {
            String currentModuleFolder = PathConfig.nodeModulesPath + "/" + list.get(index).getModuleName() + "/current";
            String oldModuleFolder = PathConfig.nodeModulesPath + "/" + list.get(index).getModuleName() + "/old";
            String currentPackageJson = PathConfig.nodeModulesPath + "/" + list.get(index).getModuleName() + "/package.json";
            String oldPackageJson = PathConfig.nodeModulesPath + "/" + list.get(index).getModuleName() + "/package_old.json";
            // Both renames must succeed before unpacking. moveFile deletes any earlier old folder
            // or package_old.json first, so only one backup is ever kept.
            boolean moduleFolderMoved = FileUtils.moveFile(currentModuleFolder, oldModuleFolder);
            boolean packageJsonMoved = FileUtils.moveFile(currentPackageJson, oldPackageJson);
            if (moduleFolderMoved && packageJsonMoved) {
                UnzipUtil.startUnzip(down.getFileName(), PathConfig.nodeModulesPath + "/" + list.get(index).getModuleName(), new UnzipUtil.UnzipListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(int percentDone) {

                    }

                    // On success the new version is saved to the stored config, so the next
                    // filterModules treats this module as up to date; the zip is then removed.
                    @Override
                    public void onSuccess() {
                        //解压完成持久化最新版本号
                        ModuleVersionStore.updateModuleVersion(list.get(index).getModuleName(), list.get(index).getVersionCode());
                        //删除zip文件
                        scheduleDeleteZip(down.getFileName());

                        // The cursor moves only here, so a failed module stops the queue instead
                        // of being skipped.
                        moduleIndex++;
                        if (moduleIndex < list.size()) {
                            //执行下一个模块下载安装任务
                            notifyNextModule();
                        } else {
                            //整个任务结束
                            notifyLaunchFinished();
                        }
                    }

                    @Override
                    public void onError() {
                        //解压失败，或解压中发生异常
                        //还原旧版本
                        FileUtils.moveFile(oldModuleFolder, currentModuleFolder);
                        FileUtils.moveFile(oldPackageJson, currentPackageJson);
                        //删除zip文件
                        scheduleDeleteZip(down.getFileName());
                        //中断整个下载与安装任务
                        notifyLaunchFinished();
                    }
                });
            } else {
                //移动失败则还原已移动的文件，中断整个下载与安装任务
                if (moduleFolderMoved)
                    FileUtils.moveFile(oldModuleFolder, currentModuleFolder);
                // Only a rename that actually happened is undone, so a half-finished swap returns
                // to the starting layout before the run ends.
                if (packageJsonMoved)
                    FileUtils.moveFile(oldPackageJson, currentPackageJson);
                notifyLaunchFinished();
            }
        } else {
            //若md5不匹配则删除zip文件
            scheduleDeleteZip(down.getFileName());
            notifyLaunchFinished();
        }
    }

    /**
     * Whatever code the version check returns, the flow goes on to the permission request, so the
     * module update never depends on that result.
     */
    private void checkVersion() {
        Log.v("shimly_version", ApiUrls.getAppVersionUrl());
        UpdateChecker.getInstance(activity)
                .checkVersion(ApiUrls.getAppVersionUrl(), new StatusCallback() {

                    @Override
                    public void onResult(int code) {
                        Log.d("ace", code + "");
                        requestStoragePermission();
                    }
                });
    }

    /**
     * 初始化node_modules文件夹
     */
    private void initNodeModules() {
        // Wipes nodeModulesPath, copies the assets' node_modules into the app's external files
        // folder, and stores modulesDefaultConfig.json in preferences.
        FileUtils.deleteDir(PathConfig.nodeModulesPath);
        if (FileUtils.assetExists(activity, "node_modules")) {
            boolean copySuccess = FileUtils.copyAssetDir(activity, "node_modules", activity.getExternalFilesDir(null).getPath() + "/node_modules");
            if (copySuccess) {
                // Stored only after a successful copy. It becomes the record of installed module
                // versions, so every version resets to the bundled one along with the fresh files.
                String modulesDefaultConfig = FileUtils.readAssetText(activity, "modulesDefaultConfig.json");
                PreferenceHelper.getInstance().putString("modulesDefaultConfig", modulesDefaultConfig);
            } else {
                //文件复制失败
                Toast.makeText(activity, "copy file have some error, please try again.", Toast.LENGTH_SHORT).show();
            }
        } else {
            //没找到初始包
            Toast.makeText(activity, "init package file not found, please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 取得服务器端模块列表
     */
    private void fetchModuleList() {
        new NetWorkOperateRepository().get(activity, ApiUrls.getModuleListUrl(), null, null, new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(Throwable throwable) {
                Toast.makeText(activity, R.string.module_list_failed, Toast.LENGTH_SHORT).show();
                notifyLaunchFinished();
            }

            @Override
            public void onSuccess(Object data) {
                BaseResponseInfo<List<BaseModuleInfo>> response = null;
                try {
                    Type type = new TypeToken<BaseResponseInfo<List<BaseModuleInfo>>>() {
                    }.getType();
                    response = new Gson().fromJson(data.toString(), type);
                    // A null response or a null list throws here or inside filterModules and lands
                    // in the catch, which also ends the run.
                    List<BaseModuleInfo> list = response.getData();
                    if (response.isSuccess()) {
                        //对服务器返回模块列表根据本地配置Json筛选，取得新模块列表
                        modules = filterModules(response, list);
                        // Only a non-empty filtered list starts the queue, with moduleIndex still
                        // at 0; every other outcome goes straight to notifyLaunchFinished.
                        if (modules.size() != 0) {
                            //通告开始模块下载安装
                            notifyNextModule();
                        } else {
                            notifyLaunchFinished();
                        }

                    } else {
                        notifyLaunchFinished();
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.module_list_failed, Toast.LENGTH_SHORT).show();
                    notifyLaunchFinished();
                }
            }

            @Override
            public void onComplete() {

            }

        });
    }

    /**
     * 筛选服务器端模块列表
     *
     * @param response
     * @param list
     * @return
     */
    private List<BaseModuleInfo> filterModules(BaseResponseInfo<List<BaseModuleInfo>> response, List<BaseModuleInfo> list) {
        // Keeps a server module only when all of these hold: its name is in the stored config,
        // compareVersion ranks the stored version lower than the server's, its file name resolves
        // inside nodeModulesPath, and the part of the file name before the first '-' equals this
        // process's package versionName. For example, stored 1.0.0, server 1.1.0, file
        // "2.3.0-home.zip" and versionName 2.3.0 keeps the module, while versionName 2.4.0 drops
        // it. The outer loop runs over the config, so the queue follows config order.
        List<BaseModuleInfo> filtered = new ArrayList<BaseModuleInfo>();
        if (list.size() != 0) {
            String defaultConfigJson = PreferenceHelper.getInstance().getString("modulesDefaultConfig");
            DefaultConfigModuleEntity defaultConfigModuleEntity = new Gson().fromJson(defaultConfigJson, DefaultConfigModuleEntity.class);
            for (int i = 0; i < defaultConfigModuleEntity.getModules().size(); i++) {
                for (int j = 0; j < list.size(); j++) {
                    if (defaultConfigModuleEntity.getModules().get(i).getModuleName().equals(list.get(j).getModuleName())) {
                        //判断是否更新版本
                        String currentVersion = defaultConfigModuleEntity.getModules().get(i).getVersionCode();
                        String onlineVersion = list.get(j).getVersionCode();
                        if (AppUtil.compareVersion(currentVersion, onlineVersion) == AppUtil.VersionCompareResult.lower) {
                            //判断模块是否兼容当前Core版本
                            if (list.get(j).getModuleFileName() != null
                                    && isInsideFolder(PathConfig.nodeModulesPath, list.get(j).getModuleFileName())) {
                                // A file name without '-' gives the whole name as splits[0], so it
                                // has to equal the version string exactly.
                                String[] splits = list.get(j).getModuleFileName().split("-");
                                try {
                                    String currentCoreProcessVersion = activity.getPackageManager().getPackageInfo(AppVersionUtils.getCurrentProcessName(activity), 0).versionName;
                                    String compatibleCoreVersion = splits[0];
                                    if (AppUtil.compareVersion(currentCoreProcessVersion, compatibleCoreVersion) == AppUtil.VersionCompareResult.equal) {
                                        filtered.add(list.get(j));
                                    }
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
        return filtered;
    }

    /**
     * 判断文件路径是否位于指定目录之内
     */
    private static boolean isInsideFolder(String base, String child) {
        // Canonical paths resolve ".", ".." and symbolic links, so a name such as "../x.zip" ends
        // up outside base and fails the check. The trailing separator stops a sibling such as base
        // + "2" from passing as a prefix, and any I/O error counts as outside.
        try {
            String basePath = new File(base).getCanonicalPath();
            String childPath = new File(base + "/" + child).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return childPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 通知模块更新流程结束
     */
    private void notifyLaunchFinished() {
        // Every end of the run passes through here. The queue stops because no further 1001
        // message is sent.
        EventBus.getDefault().post(new LaunchFinishedEvent());
        //通知launch版本升级流程结束
        EventBus.getDefault().post(new IntHolder(80));
    }

    /**
     * 通知删除zip文件
     *
     * @param zipFile
     */
    private void scheduleDeleteZip(String zipFile) {
        // The deletion itself runs later on the handler's thread, through the 1002 case.
        Message msg = new Message();
        msg.what = 1002;
        Bundle data = new Bundle();
        data.putString("delete_zip_file", zipFile);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 下载模块
     *
     * @param list
     * @param index
     */
    private void downloadModule(List<BaseModuleInfo> list, int index) {
        // The zip is saved under nodeModulesPath with the server's file name, the same path that
        // installModule hashes and unpacks. A download error shows a toast and ends the whole run.
        DownInfo down = new DownInfo(ApiUrls.getModuleDetailUrl(list.get(index).getModuleId()));
        down.setFileName(PathConfig.nodeModulesPath + "/" + list.get(index).getModuleFileName());
        new DownLoadRepository().download(activity, down, new DownloadListener() {

            //数值变化之后的回调
            @Override
            public void onProgress(long count, long progress) {
                Log.i("barry", "onDownProgressUpdate: " + count);

            }

            //下载成功后的回调
            @Override
            public void onComplete() {
                Log.d("ace666", "download complete");
                installModule(down, list, index);
            }

            //下载错误（异常）之后的回调
            @Override
            public void onError(Throwable throwable) {
                Log.d("ace", "" + throwable.getMessage());
                Toast.makeText(activity, R.string.module_download_failed, Toast.LENGTH_SHORT).show();
                notifyLaunchFinished();
            }
        });
    }


    /**
     * Only way to build an instance; start is then called once on it.
     */
    public static ModuleUpdater create(BaseActivity activity) {
        return new ModuleUpdater(activity);
    }

    /**
     * 通知开始下一个模块的下载安装任务
     */
    private void notifyNextModule() {
        Message msg = new Message();
        msg.what = 1001;
        handler.sendMessage(msg);
    }

    /**
     * 开始模块自动更新
     */
    public void start() {
        // Entry point; the chain continues from the version-check callback.
        checkVersion();
    }

}
