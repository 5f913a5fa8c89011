/*
 * Server response wrapper whose data field carries the latest version details.
 */
package com.elnovo.jjs.elnovo.update.apkupdata;

import com.taltavel.model.BaseResponse;

public class VersionModel extends BaseResponse {
    public VersionResponse data;
}
