/*
 * Builds one greenDAO session over a single database, holding one DAO per entity type. The
 * constructor takes each entity's DaoConfig from the shared map, clones it, and gives the clone an
 * identity scope of the requested type. It then builds each DAO on its own config with this
 * session, and registers it under its entity class so the base session's class-keyed operations
 * can find it. clear empties every identity scope, and the getters hand out the instances built
 * once in the constructor.
 */
package com.sydato.android;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session clones, so each holds the identity scope (entity cache) owned by this session
     * alone.
     */
    private final DaoConfig messageDaoConfig;
    private final DaoConfig taskDaoConfig;
    private final DaoConfig mysTaskDaoConfig;
    private final DaoConfig alertDaoConfig;
    private final DaoConfig mysAlertDaoConfig;
    private final DaoConfig guideMenuStateDaoConfig;
    private final DaoConfig currentUserDaoConfig;
    private final DaoConfig connectionDaoConfig;
    private final DaoConfig cardDaoConfig;
    private final DaoConfig providerAccountDaoConfig;
    private final DaoConfig sharedCardDaoConfig;

    /**
     * Each DAO is created once in the constructor and shared by every caller of its getter.
     */
    private final MessageDao messageDao;
    private final TaskDao taskDao;
    private final MysTaskDao mysTaskDao;
    private final AlertDao alertDao;
    private final MysAlertDao mysAlertDao;
    private final GuideMenuStateDao guideMenuStateDao;
    private final CurrentUserDao currentUserDao;
    private final ConnectionDao connectionDao;
    private final CardDao cardDao;
    private final ProviderAccountDao providerAccountDao;
    private final SharedCardDao sharedCardDao;

    /**
     * The map's wildcard DAO class keys and registerDao's generic signature need raw and unchecked
     * conversions.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base session keeps this database, and the DAOs made below work against it.
        super(db);

        // The map must hold an entry for every DAO class used here: a missing key makes get return
        // null and the clone call throw. Cloning keeps the scope set up on the next line off the
        // shared map entry, so two sessions built from one map don't share cached entities.
        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        taskDaoConfig = daoConfigMap.get(TaskDao.class).clone();
        taskDaoConfig.initIdentityScope(type);

        mysTaskDaoConfig = daoConfigMap.get(MysTaskDao.class).clone();
        mysTaskDaoConfig.initIdentityScope(type);

        alertDaoConfig = daoConfigMap.get(AlertDao.class).clone();
        alertDaoConfig.initIdentityScope(type);

        mysAlertDaoConfig = daoConfigMap.get(MysAlertDao.class).clone();
        mysAlertDaoConfig.initIdentityScope(type);

        guideMenuStateDaoConfig = daoConfigMap.get(GuideMenuStateDao.class).clone();
        guideMenuStateDaoConfig.initIdentityScope(type);

        currentUserDaoConfig = daoConfigMap.get(CurrentUserDao.class).clone();
        currentUserDaoConfig.initIdentityScope(type);

        connectionDaoConfig = daoConfigMap.get(ConnectionDao.class).clone();
        connectionDaoConfig.initIdentityScope(type);

        cardDaoConfig = daoConfigMap.get(CardDao.class).clone();
        cardDaoConfig.initIdentityScope(type);

        providerAccountDaoConfig = daoConfigMap.get(ProviderAccountDao.class).clone();
        providerAccountDaoConfig.initIdentityScope(type);

        sharedCardDaoConfig = daoConfigMap.get(SharedCardDao.class).clone();
        sharedCardDaoConfig.initIdentityScope(type);

        // All configs are ready before any DAO is built, and passing this session lets a DAO reach
        // the session it belongs to.
        messageDao = new MessageDao(messageDaoConfig, this);
        taskDao = new TaskDao(taskDaoConfig, this);
        mysTaskDao = new MysTaskDao(mysTaskDaoConfig, this);
        alertDao = new AlertDao(alertDaoConfig, this);
        mysAlertDao = new MysAlertDao(mysAlertDaoConfig, this);
        guideMenuStateDao = new GuideMenuStateDao(guideMenuStateDaoConfig, this);
        currentUserDao = new CurrentUserDao(currentUserDaoConfig, this);
        connectionDao = new ConnectionDao(connectionDaoConfig, this);
        cardDao = new CardDao(cardDaoConfig, this);
        providerAccountDao = new ProviderAccountDao(providerAccountDaoConfig, this);
        sharedCardDao = new SharedCardDao(sharedCardDaoConfig, this);

        // Maps each entity class to its DAO, which is how the base session's generic calls that
        // take an entity or its class are routed; a class not listed here has no DAO to route to.
        registerDao(Message.class, messageDao);
        registerDao(Task.class, taskDao);
        registerDao(MysTask.class, mysTaskDao);
        registerDao(Alert.class, alertDao);
        registerDao(MysAlert.class, mysAlertDao);
        registerDao(GuideMenuState.class, guideMenuStateDao);
        registerDao(CurrentUser.class, currentUserDao);
        registerDao(Connection.class, connectionDao);
        registerDao(Card.class, cardDao);
        registerDao(ProviderAccount.class, providerAccountDao);
        registerDao(SharedCard.class, sharedCardDao);
    }
    
    /**
     * Empties each cache only; database rows are untouched, so later loads read entities fresh
     * from the database.
     */
    public void clear() {
        messageDaoConfig.getIdentityScope().clear();
        taskDaoConfig.getIdentityScope().clear();
        mysTaskDaoConfig.getIdentityScope().clear();
        alertDaoConfig.getIdentityScope().clear();
        mysAlertDaoConfig.getIdentityScope().clear();
        guideMenuStateDaoConfig.getIdentityScope().clear();
        currentUserDaoConfig.getIdentityScope().clear();
        connectionDaoConfig.getIdentityScope().clear();
        cardDaoConfig.getIdentityScope().clear();
        providerAccountDaoConfig.getIdentityScope().clear();
        sharedCardDaoConfig.getIdentityScope().clear();
    }

    /**
     * Returns the same instance on every call.
     */
    public MessageDao getMessageDao() {
        return messageDao;
    }

    public TaskDao getTaskDao() {
        return taskDao;
    }

    public MysTaskDao getMysTaskDao() {
        return mysTaskDao;
    }

    public AlertDao getAlertDao() {
        return alertDao;
    }

    public MysAlertDao getMysAlertDao() {
        return mysAlertDao;
    }

    public GuideMenuStateDao getGuideMenuStateDao() {
        return guideMenuStateDao;
    }

    public CurrentUserDao getCurrentUserDao() {
        return currentUserDao;
    }

    public ConnectionDao getConnectionDao() {
        return connectionDao;
    }

    public CardDao getCardDao() {
        return cardDao;
    }

    public ProviderAccountDao getProviderAccountDao() {
        return providerAccountDao;
    }

    public SharedCardDao getSharedCardDao() {
        return sharedCardDao;
    }

}
