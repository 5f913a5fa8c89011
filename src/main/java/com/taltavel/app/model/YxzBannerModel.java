/*
 * One banner entry: the image to show and the link it points to.
 */
package com.taltavel.app.model;

public class YxzBannerModel {
    public String imgUrl;
    public String linkUrl;
}
