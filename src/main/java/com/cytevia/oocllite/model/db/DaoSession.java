/*
 * Per-session holder of the AddLocalJsonDao: the constructor clones the master's config so this
 * session gets its own identity scope of the given type, then builds the DAO against it and
 * registers it for the entity class.
 */
package com.cytevia.oocllite.model.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig addLocalJsonDaoConfig;

    private final AddLocalJsonDao addLocalJsonDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's cached entities apart from other sessions built from the
        // same map.
        addLocalJsonDaoConfig = daoConfigMap.get(AddLocalJsonDao.class).clone();
        addLocalJsonDaoConfig.initIdentityScope(type);

        addLocalJsonDao = new AddLocalJsonDao(addLocalJsonDaoConfig, this);

        registerDao(AddLocalJson.class, addLocalJsonDao);
    }

    public void clear() {
        addLocalJsonDaoConfig.clearIdentityScope();
    }

    public AddLocalJsonDao getAddLocalJsonDao() {
        return addLocalJsonDao;
    }

}
