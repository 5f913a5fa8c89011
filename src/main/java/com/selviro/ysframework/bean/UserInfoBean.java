/*
 * The logged-in user's profile fields, with nested reminder settings. The getters for the nested
 * objects create and store an empty instance on first access, so callers can read and change them
 * without null checks.
 */
package com.selviro.ysframework.bean;

import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : 登录用户
 */
public class UserInfoBean {
    private int docmentidx;
    private String personphone;
    private String usernick;
    private String userimagename;
    private String useraccode;
    private UserParamInfo userParamInfo;

    public int getDocmentidx() {
        return docmentidx;
    }

    public String getPersonphone() {
        return personphone;
    }

    public String getUsernick() {
        return usernick;
    }

    public String getUserimagename() {
        return userimagename;
    }

    public String getUseraccode() {
        return useraccode;
    }

    public UserParamInfo getUserParamInfo() {
        // The created object is stored, so settings changed on it stay with this user object.
        if (userParamInfo == null) {
            userParamInfo = new UserParamInfo();
        }
        return userParamInfo;
    }

    /** 康复提醒 */
    public static class UserParamInfo {
        private boolean remindswitch;
        private RemindTime remindtime;

        /**
         * False until set.
         */
        public boolean getRemindswitch() {
            return remindswitch;
        }

        public void setRemindswitch(boolean remindswitch) {
            this.remindswitch = remindswitch;
        }

        public RemindTime getRemindtime() {
            if (remindtime == null) {
                remindtime = new RemindTime();
            }
            return remindtime;
        }
    }

    /** 提醒时间(当天的秒数)和星期(1-7) */
    public static class RemindTime {
        private String time;
        /**
         * Starts as an empty list, but setDate stores the given reference as it is, so
         * setDate(null) makes getDate return null.
         */
        private List<String> date = new ArrayList<>();

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public List<String> getDate() {
            return date;
        }

        public void setDate(List<String> date) {
            this.date = date;
        }
    }
}
