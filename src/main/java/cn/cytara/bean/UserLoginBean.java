/*
 * Login reply: a status code, a message and a DataBean describing the account. token, id, vipType,
 * vipStatus and phone are read only, while avatar, name, email, sex, brith and address have
 * setters, so profile edits can be written back into the same object.
 */
package cn.cytara.bean;

public class UserLoginBean {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * token has no setter; a different token means a different reply object.
         */
        private String token;
        private int id;
        /**
         * vipType and vipStatus are ints that read 0 when absent; their values are not defined
         * here.
         */
        private int vipType;
        private int vipStatus;
        private String avatar;
        /**
         * phone is read only, unlike the other contact fields.
         */
        private String phone;
        private String name;
        private String email;
        private String sex;
        /**
         * brith is a String and is not parsed into a date here.
         */
        private String brith;
        private String address;

        public String getToken() {
            return token;
        }

        public int getId() {
            return id;
        }

        public int getVipType() {
            return vipType;
        }

        public int getVipStatus() {
            return vipStatus;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getPhone() {
            return phone;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getBrith() {
            return brith;
        }

        public void setBrith(String brith) {
            this.brith = brith;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }
}
