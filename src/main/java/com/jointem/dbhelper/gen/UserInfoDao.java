/*
 * Maps UserInfo entities to rows of the USER_INFO table and back. Two fields are objects, not
 * plain columns: uidAndTokensConverter and user_infosConverter turn them into TEXT when binding
 * and back into objects when reading, so what is stored is whatever string those converters
 * produce. The other fields are the nullable id, used as the row id, and two int columns. All read
 * and bind methods follow the column order of Properties and createTable.
 */
package com.jointem.dbhelper.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.evrinex.dbhelper.UserInfo.UidAndTokens;
import com.evrinex.dbhelper.UserInfo.UidAndTokensConverter;
import com.evrinex.dbhelper.UserInfo.UserInfos;
import com.evrinex.dbhelper.UserInfo.UserInfosConverter;

import com.evrinex.dbhelper.UserInfo;

/** 
 * DAO for table "USER_INFO".
*/
public class UserInfoDao extends AbstractDao<UserInfo, Long> {

    public static final String TABLENAME = "USER_INFO";

    /**
     * Properties of entity UserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The property type is String because the column holds the converter's text, while the
         * entity field is a UidAndTokens object.
         */
        public final static Property UidAndTokens = new Property(1, String.class, "uidAndTokens", false, "UID_AND_TOKENS");
        public final static Property User_infos = new Property(2, String.class, "user_infos", false, "USER_INFOS");
        public final static Property Is_bind = new Property(3, int.class, "is_bind", false, "IS_BIND");
        public final static Property Insert_id = new Property(4, int.class, "insert_id", false, "INSERT_ID");
    }

    /**
     * One converter per object column, shared by every bind and read in this DAO.
     */
    private final UidAndTokensConverter uidAndTokensConverter = new UidAndTokensConverter();
    private final UserInfosConverter user_infosConverter = new UserInfosConverter();

    public UserInfoDao(DaoConfig config) {
        super(config);
    }
    
    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The two converted columns may be NULL; IS_BIND and INSERT_ID are NOT NULL, matching
        // their int fields. An insert without an id gets a new row id from the INTEGER PRIMARY
        // KEY.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UID_AND_TOKENS\" TEXT," + // 1: uidAndTokens
                "\"USER_INFOS\" TEXT," + // 2: user_infos
                "\"IS_BIND\" INTEGER NOT NULL ," + // 3: is_bind
                "\"INSERT_ID\" INTEGER NOT NULL );"); // 4: insert_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfo entity) {
        // Cleared first so skipped parameters are NULL rather than a value left from an earlier
        // binding of this statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        UidAndTokens uidAndTokens = entity.getUidAndTokens();
        // A null object leaves its column NULL without calling the converter; a non-null one is
        // stored as the converter's string.
        if (uidAndTokens != null) {
            stmt.bindString(2, uidAndTokensConverter.convertToDatabaseValue(uidAndTokens));
        }
 
        UserInfos user_infos = entity.getUser_infos();
        if (user_infos != null) {
            stmt.bindString(3, user_infosConverter.convertToDatabaseValue(user_infos));
        }
        // Int fields are widened to long for binding and are always set.
        stmt.bindLong(4, entity.getIs_bind());
        stmt.bindLong(5, entity.getInsert_id());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfo entity) {
        // Same binding as above for the plain Android statement type; the two methods must stay
        // identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        UidAndTokens uidAndTokens = entity.getUidAndTokens();
        if (uidAndTokens != null) {
            stmt.bindString(2, uidAndTokensConverter.convertToDatabaseValue(uidAndTokens));
        }
 
        UserInfos user_infos = entity.getUser_infos();
        if (user_infos != null) {
            stmt.bindString(3, user_infosConverter.convertToDatabaseValue(user_infos));
        }
        stmt.bindLong(4, entity.getIs_bind());
        stmt.bindLong(5, entity.getInsert_id());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the id from the first column of this entity's block; null when the row has no id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        // A NULL text column becomes a null object; otherwise the converter rebuilds the object
        // from the stored string.
        UserInfo entity = new UserInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : uidAndTokensConverter.convertToEntityProperty(cursor.getString(offset + 1)), // uidAndTokens
            cursor.isNull(offset + 2) ? null : user_infosConverter.convertToEntityProperty(cursor.getString(offset + 2)), // user_infos
            cursor.getInt(offset + 3), // is_bind
            cursor.getInt(offset + 4) // insert_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        // Refreshes an existing entity in place, using the same columns and converters as the
        // constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUidAndTokens(cursor.isNull(offset + 1) ? null : uidAndTokensConverter.convertToEntityProperty(cursor.getString(offset + 1)));
        entity.setUser_infos(cursor.isNull(offset + 2) ? null : user_infosConverter.convertToEntityProperty(cursor.getString(offset + 2)));
        entity.setIs_bind(cursor.getInt(offset + 3));
        entity.setInsert_id(cursor.getInt(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(UserInfo entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so it has a key after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(UserInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserInfo entity) {
        // A null id marks the entity as not stored yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
