package com.android.tiantianhaokan.bean;

/**
 * Adds nothing to UserBean, keeping its code, msg and nested user data unchanged.
 */
public class UserIndexBean extends UserBean {
}
