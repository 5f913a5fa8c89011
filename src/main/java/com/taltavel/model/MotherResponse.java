/*
 * Profile reply: the mother's record sits under data.gravidaVo and the account under loginUser.
 */
package com.taltavel.model;

public class MotherResponse extends BaseResponse {
    public Data data;
    public UserInfo loginUser;

    public static class Data {
        public MotherInfo gravidaVo;
    }
}
