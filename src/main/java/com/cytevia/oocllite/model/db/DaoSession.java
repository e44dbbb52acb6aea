package com.cytevia.oocllite.model.db;

import f.a.a.c_2;
import f.a.a.j.d_2;
import f.a.a.k.a_2;

import java.util.Map;

public class DaoSession extends c_2 {

    private final a_2 addLocalJsonDaoConfig;

    private final AddLocalJsonDao addLocalJsonDao;

    public DaoSession(f.a.a.i.a_2 db, d_2 type, Map<Class<? extends f.a.a.a_2<?, ?>>, a_2>
            daoConfigMap) {
        super(db);

        // The map must hold an entry for AddLocalJsonDao.class. Without one, get returns null and
        // clone throws NullPointerException.
        addLocalJsonDaoConfig = daoConfigMap.get(AddLocalJsonDao.class).clone();
        addLocalJsonDaoConfig.d(type);

        addLocalJsonDao = new AddLocalJsonDao(addLocalJsonDaoConfig, this);

        registerDao(AddLocalJson.class, addLocalJsonDao);
    }

    public void clear() {
        addLocalJsonDaoConfig.a();
    }

    public AddLocalJsonDao getAddLocalJsonDao() {
        return addLocalJsonDao;
    }

}
