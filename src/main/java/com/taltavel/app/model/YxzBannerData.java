/*
 * Banner list response; data starts as an empty list rather than null before parsing fills it.
 */
package com.taltavel.app.model;

import com.taltavel.model.BaseResponse;

import java.util.ArrayList;

public class YxzBannerData extends BaseResponse {
    public ArrayList<YxzBannerModel> data = new ArrayList<>();
}
