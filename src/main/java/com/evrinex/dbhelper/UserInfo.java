package com.evrinex.dbhelper;

import com.google.gson.Gson;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * The signed-in user, as returned by login, appOauth, bind and userCenter, and stored in the
 * USER_INFO table. The table holds one user: every instance carries the key 1, so
 * insertOrReplace overwrites the stored user. The two nested objects are stored as JSON text.
 */
@Entity
public class UserInfo {

    /** Key of the single stored user. */
    public static final long SINGLE_USER_ID = 1L;

    @Id
    private Long id = SINGLE_USER_ID;

    @Convert(converter = UidAndTokensConverter.class, columnType = String.class)
    private UidAndTokens uidAndTokens;

    @Convert(converter = UserInfosConverter.class, columnType = String.class)
    private UserInfos user_infos;

    /** 0 when a third-party account is not yet bound to a phone number. */
    private int is_bind;

    /** Id of the third-party login record, used to bind it to a phone number. */
    private int insert_id;

    public UserInfo(Long id, UidAndTokens uidAndTokens, UserInfos user_infos, int is_bind, int insert_id) {
        this.id = id;
        this.uidAndTokens = uidAndTokens;
        this.user_infos = user_infos;
        this.is_bind = is_bind;
        this.insert_id = insert_id;
    }

    public UserInfo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public UidAndTokens getUidAndTokens() {
        return uidAndTokens;
    }

    public void setUidAndTokens(UidAndTokens uidAndTokens) {
        this.uidAndTokens = uidAndTokens;
    }

    public UserInfos getUser_infos() {
        return user_infos;
    }

    public void setUser_infos(UserInfos user_infos) {
        this.user_infos = user_infos;
    }

    public int getIs_bind() {
        return is_bind;
    }

    public void setIs_bind(int is_bind) {
        this.is_bind = is_bind;
    }

    public int getInsert_id() {
        return insert_id;
    }

    public void setInsert_id(int insert_id) {
        this.insert_id = insert_id;
    }

    /** The user's id and the token sent with requests that need a login. */
    public static class UidAndTokens {
        private String user_id;
        private String tokens;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getTokens() {
            return tokens;
        }

        public void setTokens(String tokens) {
            this.tokens = tokens;
        }
    }

    /** Profile of the user. sex: 1 male, 2 female; vip_type: member level 0-4. */
    public static class UserInfos {
        private String avatar;
        private String email;
        private String nickname;
        private String mobile;
        private int sex;
        private int vip_type;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public int getVip_type() {
            return vip_type;
        }

        public void setVip_type(int vip_type) {
            this.vip_type = vip_type;
        }
    }

    /** Stores {@link UidAndTokens} as JSON text. */
    public static class UidAndTokensConverter implements PropertyConverter<UidAndTokens, String> {
        private static final Gson GSON = new Gson();

        @Override
        public UidAndTokens convertToEntityProperty(String databaseValue) {
            return databaseValue == null ? null : GSON.fromJson(databaseValue, UidAndTokens.class);
        }

        @Override
        public String convertToDatabaseValue(UidAndTokens entityProperty) {
            return entityProperty == null ? null : GSON.toJson(entityProperty);
        }
    }

    /** Stores {@link UserInfos} as JSON text. */
    public static class UserInfosConverter implements PropertyConverter<UserInfos, String> {
        private static final Gson GSON = new Gson();

        @Override
        public UserInfos convertToEntityProperty(String databaseValue) {
            return databaseValue == null ? null : GSON.fromJson(databaseValue, UserInfos.class);
        }

        @Override
        public String convertToDatabaseValue(UserInfos entityProperty) {
            return entityProperty == null ? null : GSON.toJson(entityProperty);
        }
    }
}
