/*
 * Carries one questionnaire answer submission: the answer text, the user index and phone, the
 * questionnaire release code and a device parameter string, all passed in by the caller.
 */
package com.selviro.ysframework.http.api;

import com.hjq.http.config.IRequestApi;

public final class SaveQuestionDetailsApi implements IRequestApi {

    private String defineid = "4631";

    private String deviceparam;

    private String questionansweranswer;

    private long questionanswerdocmentidx;

    private String questionanswerphone;

    private long questionreleasecode;

    /**
     * Stores the arguments as given, with no checks or defaults.
     */
    public SaveQuestionDetailsApi(String deviceparam, String questionansweranswer, long questionanswerdocmentidx, String questionanswerphone,long questionreleasecode) {
        this.deviceparam = deviceparam;
        this.questionansweranswer = questionansweranswer;
        this.questionanswerdocmentidx = questionanswerdocmentidx;
        this.questionanswerphone = questionanswerphone;
        this.questionreleasecode = questionreleasecode;
    }

    @Override
    public String getApi() {
        return "mmk/tbiquestionanswerapi/BISaveQuestionAnswer";
    }
}
