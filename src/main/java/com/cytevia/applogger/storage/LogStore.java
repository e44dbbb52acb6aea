/*
 * Saves log rows through the DAO classes and tracks each row's upload state in an integer column:
 * 0 waiting, 1 handed out by queryLogs, 2 confirmed by LogUploader. Each method builds a fresh
 * DaoMaster and session from DatabaseManager, so the fields keep only the latest call's objects.
 */
package com.cytevia.applogger.storage;

import android.content.Context;

import com.cytevia.applogger.database.DatabaseManager;
import com.cytevia.applogger.database.dao.DaoMaster;
import com.cytevia.applogger.database.dao.DaoSession;
import com.cytevia.applogger.database.dao.LogEntityDao;
import com.cytevia.applogger.entity.LogEntity;

import java.util.List;

/**
 * 日志存储类
 */
public class LogStore {
    private Context context;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private LogEntityDao logEntityDao;


    public LogStore(Context context) {
        this.context = context;
    }

    public void insert(LogEntity logEntity) {
        daoMaster = new DaoMaster(DatabaseManager.getInstance(context).getWritableDb());
        daoSession = daoMaster.newSession();
        logEntityDao = daoSession.getLogEntityDao();
        logEntityDao.insert(logEntity);
    }


    /**
     * 是否存在未上传的日志
     */
    public boolean hasLogs() {
        daoMaster = new DaoMaster(DatabaseManager.getInstance(context).getReadableDb());
        daoSession = daoMaster.newSession();
        logEntityDao = daoSession.getLogEntityDao();
        // Counts only rows still at 0, so a batch marked 1 while it is in flight does not count as
        // pending.
        return logEntityDao.queryBuilder().where(LogEntityDao.Properties.uploadedColumn.eq(0)).buildCount().count() > 0;
    }

    /**
     * 查询需要上传的日志
     */
    public List<LogEntity> queryLogs(int batchSize) {
        // A negative size returns null, which LogUploader treats like an empty batch.
        if (batchSize < 0)
            return null;
        daoMaster = new DaoMaster(DatabaseManager.getInstance(context).getReadableDb());
        daoSession = daoMaster.newSession();
        logEntityDao = daoSession.getLogEntityDao();
        // Oldest ids come first. With 120 rows waiting and batchSize 50, the 50 pending rows with
        // the lowest ids come back and are set to 1, so a later query or hasLogs skips them.
        List<LogEntity> logsList = logEntityDao.queryBuilder().where(LogEntityDao.Properties.uploadedColumn.eq(0))
                .orderAsc(LogEntityDao.Properties.idColumn).limit(batchSize).list();
        markUploaded(logsList, 1);
        return logsList;
    }

    /**
     * 修改数据库中的上传状态
     */
    public void markUploaded(List<LogEntity> logsList, int flag) {
        daoMaster = new DaoMaster(DatabaseManager.getInstance(context).getReadableDb());
        daoSession = daoMaster.newSession();
        logEntityDao = daoSession.getLogEntityDao();
        for(final LogEntity logEntity : logsList){
            logEntity.setBUploaded(flag);
        }
        // Writes all the flags back in one transaction.
        logEntityDao.updateInTx(logsList);
    }

}
