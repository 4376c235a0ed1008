package com.garderio.longcheng_android.Login;

/**
 * The signed-in user as the backend sends it; Gson fills the fields by name.
 */
public class GUser {
    String token;
    String phone;
    String name;
    String avatarImg;

    public String getToken() {
        return token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getAvatarImg() {
        return avatarImg;
    }
}
