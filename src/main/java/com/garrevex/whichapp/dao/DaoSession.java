/*
 * Builds one session over an open SQLite database that owns a DAO for each of seven entity types:
 * User, Contact, Message, ProfilePicture, Chat, LockedJid and ToReSendOperations. For each type,
 * the constructor copies that type's DaoConfig from the passed map and gives the copy an identity
 * scope of the requested kind. It then builds the DAO over that copy and this session, and
 * registers the DAO under its entity class. Callers then reach a DAO through its getter, or use
 * the inherited entity-level operations, which find the DAO by the entity's class.
 */
package com.garrevex.whichapp.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configs from the constructor's map; each carries the identity
     * scope set up for this session.
     */
    private final DaoConfig userDaoConfig;
    private final DaoConfig contactDaoConfig;
    private final DaoConfig messageDaoConfig;
    private final DaoConfig profilePictureDaoConfig;
    private final DaoConfig chatDaoConfig;
    private final DaoConfig lockedJidDaoConfig;
    private final DaoConfig toReSendOperationsDaoConfig;

    /**
     * One DAO per entity type, created once in the constructor; the getters return these same
     * instances for the life of the session.
     */
    private final UserDao userDao;
    private final ContactDao contactDao;
    private final MessageDao messageDao;
    private final ProfilePictureDao profilePictureDao;
    private final ChatDao chatDao;
    private final LockedJidDao lockedJidDao;
    private final ToReSendOperationsDao toReSendOperationsDao;

    /**
     * The map must hold an entry for each of the seven DAO classes. If one is missing, get returns
     * null and the clone call throws NullPointerException, so the session is never built.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope keeps the scope private to this session. Two sessions
        // built from the same map therefore do not share cached entities, and the map's own
        // configs stay unchanged.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        profilePictureDaoConfig = daoConfigMap.get(ProfilePictureDao.class).clone();
        profilePictureDaoConfig.initIdentityScope(type);

        chatDaoConfig = daoConfigMap.get(ChatDao.class).clone();
        chatDaoConfig.initIdentityScope(type);

        lockedJidDaoConfig = daoConfigMap.get(LockedJidDao.class).clone();
        lockedJidDaoConfig.initIdentityScope(type);

        toReSendOperationsDaoConfig = daoConfigMap.get(ToReSendOperationsDao.class).clone();
        toReSendOperationsDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config is ready, because each DAO takes its config
        // in its constructor.
        userDao = new UserDao(userDaoConfig, this);
        contactDao = new ContactDao(contactDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        profilePictureDao = new ProfilePictureDao(profilePictureDaoConfig, this);
        chatDao = new ChatDao(chatDaoConfig, this);
        lockedJidDao = new LockedJidDao(lockedJidDaoConfig, this);
        toReSendOperationsDao = new ToReSendOperationsDao(toReSendOperationsDaoConfig, this);

        // Registration maps each entity class to its DAO so the inherited generic operations can
        // find it; without it those operations would find no DAO for that class.
        registerDao(User.class, userDao);
        registerDao(Contact.class, contactDao);
        registerDao(Message.class, messageDao);
        registerDao(ProfilePicture.class, profilePictureDao);
        registerDao(Chat.class, chatDao);
        registerDao(LockedJid.class, lockedJidDao);
        registerDao(ToReSendOperations.class, toReSendOperationsDao);
    }

    /**
     * Each getter returns the DAO built in the constructor; none creates a new instance.
     */
    public UserDao getUserDao() {
        return userDao;
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public ProfilePictureDao getProfilePictureDao() {
        return profilePictureDao;
    }

    public ChatDao getChatDao() {
        return chatDao;
    }

    public LockedJidDao getLockedJidDao() {
        return lockedJidDao;
    }

    public ToReSendOperationsDao getToReSendOperationsDao() {
        return toReSendOperationsDao;
    }

}
