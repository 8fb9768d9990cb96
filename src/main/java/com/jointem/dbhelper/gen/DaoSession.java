/*
 * Holds one DownInfoDao and one UserInfoDao, each built from a private copy of the DaoMaster's
 * config with an identity scope of the requested type. Both are registered by entity class so the
 * session's entity-based methods find the right DAO.
 */
package com.jointem.dbhelper.gen;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.evrinex.dbhelper.DownInfo;
import com.evrinex.dbhelper.UserInfo;

import com.jointem.dbhelper.gen.DownInfoDao;
import com.jointem.dbhelper.gen.UserInfoDao;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig downInfoDaoConfig;
    private final DaoConfig userInfoDaoConfig;

    private final DownInfoDao downInfoDao;
    private final UserInfoDao userInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // clone gives this session its own identity scope; a DAO class missing from daoConfigMap
        // makes get return null and this line throw NullPointerException.
        downInfoDaoConfig = daoConfigMap.get(DownInfoDao.class).clone();
        downInfoDaoConfig.initIdentityScope(type);

        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        downInfoDao = new DownInfoDao(downInfoDaoConfig, this);
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);

        registerDao(DownInfo.class, downInfoDao);
        registerDao(UserInfo.class, userInfoDao);
    }
    
    /**
     * Empties both identity scopes, so later loads read rows from the database instead of
     * returning cached entities.
     */
    public void clear() {
        downInfoDaoConfig.clearIdentityScope();
        userInfoDaoConfig.clearIdentityScope();
    }

    public DownInfoDao getDownInfoDao() {
        return downInfoDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

}
