/*
 * Account fields returned as loginUser in the profile reply.
 */
package com.taltavel.model;

public class UserInfo {
    public String id;
    public String phone;
}
