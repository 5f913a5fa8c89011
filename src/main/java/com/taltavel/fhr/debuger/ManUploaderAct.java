package com.taltavel.fhr.debuger;

import com.taltavel.fhr.checkAndPlay.LocalRecordListAct;

/**
 * 手动上传：本地记录列表，点开的回放页用"提交"上传
 */
public class ManUploaderAct extends LocalRecordListAct {
}
