/*
 * Holds the LogEntityDao for one session. The DAO config registered on the master is cloned before
 * its identity scope is set, so each session gets its own entity cache, and registering the DAO
 * lets the session's generic methods route LogEntity objects to it.
 */
package com.cytevia.applogger.database.dao;

import com.cytevia.applogger.entity.LogEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig logEntityConfig;

    private final LogEntityDao logEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps initIdentityScope from changing the master's config that other sessions
        // share.
        logEntityConfig = daoConfigMap.get(LogEntityDao.class).clone();
        logEntityConfig.initIdentityScope(type);

        logEntityDao = new LogEntityDao(logEntityConfig, this);

        registerDao(LogEntity.class, logEntityDao);
    }

    public LogEntityDao getLogEntityDao() {
        return logEntityDao;
    }

}
