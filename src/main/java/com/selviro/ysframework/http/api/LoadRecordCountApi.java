/*
 * Builds one request that fetches per-category counts for the signed-in user, and defines the
 * shape of its answer. The constructor pulls the account code and document index from the stored
 * login info. The request object then carries those two values next to a fixed definition id, and
 * getApi supplies the relative path the HTTP layer adds to its host. The nested Bean is a flat
 * holder of int counters with getter and setter pairs and no logic. Every value it reports is
 * whatever the response put there, or 0 for a key that never arrived.
 */
package com.selviro.ysframework.http.api;

import com.hjq.http.config.IRequestApi;
import com.selviro.ysframework.bean.UserInfoBean;
import com.selviro.ysframework.other.LoginUtils;

public final class LoadRecordCountApi implements IRequestApi {
    /**
     * Fixed value sent with every request of this type. EasyHttp builds request parameters from
     * the declared fields of an IRequestApi object, so these field names are the parameter names,
     * and renaming one changes what the server receives.
     */
    private String defineid = "101101";
    /**
     * Copied from the user's account code once, in the constructor. A later login change does not
     * update an instance that already exists.
     */
    private String projecttypeidaccode;
    private int projecttypeiddocmentidx;

    /**
     * Reads the stored user info and dereferences it with no null check, so the request can only
     * be built while login info is available. Both values are snapshots taken at this moment.
     */
    public LoadRecordCountApi() {
        UserInfoBean bean = LoginUtils.readUserInfo();
        projecttypeidaccode = bean.getUseraccode();
        projecttypeiddocmentidx = bean.getDocmentidx();
    }

    /**
     * Returns a relative path with no leading slash, which the HTTP layer joins to its configured
     * host.
     */
    @Override
    public String getApi() {
        return "mmk/recordapi/WLGetProjectTypeID";
    }

    /**
     * Holds only primitive ints, so a count missing from the response reads as 0 rather than null,
     * and callers cannot tell an absent count from a zero one. If Gson fills this class, the field
     * names are the JSON keys, so their exact lowercase spelling must be kept.
     */
    public static class Bean {
        private int abdomencount;
        private int assessmentcount;
        private int chestcount;
        private int emgbiofeedbackcount;
        private int freedomofpressurecount;
        private int highmyoelectricordercount;
        private int highorderurinecontrolcount;
        private int myoelectricfastmusclecount;
        private int myoelectricfastslowmusclecount;
        private int myoelectricslowmusclecount;
        private int myoelectrictriggeringcount;
        private int myoelectronicurinaryfirststagecount;
        private int myoelectronicurinehighordercount;
        private int pressurefastmusclecount;
        private int recoverycount;
        /**
         * Has no count suffix, unlike its neighbours, but it is stored and read the same way as
         * every other int here.
         */
        private int recoverydevicescenario;
        private int rehabilitationdevicefreedomcount;
        private int rehabilitationdevicestagecount;

        private int rehabilitativecount;//默认康复包训练次数
        private int slowpressuremusclecount;
        private int stressbiofeedbackcount;
        private int stressfastslowmusclecount;
        private int stressstagetrainingcount;
        private int thefirstorderofurinecontrolcount;
        private int trainingcount;
        private int urinationcount;

        /**
         * The accessor pairs do not follow the field order. Each pair reads or writes exactly one
         * field with no validation, so negative or out-of-range numbers pass through unchanged.
         */
        public int getPressurefastmusclecount() {
            return pressurefastmusclecount;
        }

        public void setPressurefastmusclecount(int pressurefastmusclecount) {
            this.pressurefastmusclecount = pressurefastmusclecount;
        }

        public int getSlowpressuremusclecount() {
            return slowpressuremusclecount;
        }

        public void setSlowpressuremusclecount(int slowpressuremusclecount) {
            this.slowpressuremusclecount = slowpressuremusclecount;
        }

        public int getStressfastslowmusclecount() {
            return stressfastslowmusclecount;
        }

        public void setStressfastslowmusclecount(int stressfastslowmusclecount) {
            this.stressfastslowmusclecount = stressfastslowmusclecount;
        }

        public int getThefirstorderofurinecontrolcount() {
            return thefirstorderofurinecontrolcount;
        }

        public void setThefirstorderofurinecontrolcount(int thefirstorderofurinecontrolcount) {
            this.thefirstorderofurinecontrolcount = thefirstorderofurinecontrolcount;
        }

        public int getHighorderurinecontrolcount() {
            return highorderurinecontrolcount;
        }

        public void setHighorderurinecontrolcount(int highorderurinecontrolcount) {
            this.highorderurinecontrolcount = highorderurinecontrolcount;
        }

        public int getStressstagetrainingcount() {
            return stressstagetrainingcount;
        }

        public void setStressstagetrainingcount(int stressstagetrainingcount) {
            this.stressstagetrainingcount = stressstagetrainingcount;
        }

        public int getFreedomofpressurecount() {
            return freedomofpressurecount;
        }

        public void setFreedomofpressurecount(int freedomofpressurecount) {
            this.freedomofpressurecount = freedomofpressurecount;
        }

        public int getStressbiofeedbackcount() {
            return stressbiofeedbackcount;
        }

        public void setStressbiofeedbackcount(int stressbiofeedbackcount) {
            this.stressbiofeedbackcount = stressbiofeedbackcount;
        }

        public int getEmgbiofeedbackcount() {
            return emgbiofeedbackcount;
        }

        public void setEmgbiofeedbackcount(int emgbiofeedbackcount) {
            this.emgbiofeedbackcount = emgbiofeedbackcount;
        }

        public int getMyoelectrictriggeringcount() {
            return myoelectrictriggeringcount;
        }

        public void setMyoelectrictriggeringcount(int myoelectrictriggeringcount) {
            this.myoelectrictriggeringcount = myoelectrictriggeringcount;
        }

        public int getUrinationcount() {
            return urinationcount;
        }

        public void setUrinationcount(int urinationcount) {
            this.urinationcount = urinationcount;
        }

        public int getRehabilitationdevicestagecount() {
            return rehabilitationdevicestagecount;
        }

        public void setRehabilitationdevicestagecount(int rehabilitationdevicestagecount) {
            this.rehabilitationdevicestagecount = rehabilitationdevicestagecount;
        }

        public int getRehabilitationdevicefreedomcount() {
            return rehabilitationdevicefreedomcount;
        }

        public void setRehabilitationdevicefreedomcount(int rehabilitationdevicefreedomcount) {
            this.rehabilitationdevicefreedomcount = rehabilitationdevicefreedomcount;
        }

        public int getRecoverydevicescenario() {
            return recoverydevicescenario;
        }

        public void setRecoverydevicescenario(int recoverydevicescenario) {
            this.recoverydevicescenario = recoverydevicescenario;
        }

        public int getChestcount() {
            return chestcount;
        }

        public void setChestcount(int chestcount) {
            this.chestcount = chestcount;
        }

        public int getAbdomencount() {
            return abdomencount;
        }

        public void setAbdomencount(int abdomencount) {
            this.abdomencount = abdomencount;
        }

        public int getRecoverycount() {
            return recoverycount;
        }

        public void setRecoverycount(int recoverycount) {
            this.recoverycount = recoverycount;
        }

        /**
         * trainingcount and assessmentcount are independent fields. Nothing here sums the category
         * counts into them, so any total must come from the response itself.
         */
        public int getTrainingcount() {
            return trainingcount;
        }

        public void setTrainingcount(int trainingcount) {
            this.trainingcount = trainingcount;
        }

        public int getAssessmentcount() {
            return assessmentcount;
        }

        public void setAssessmentcount(int assessmentcount) {
            this.assessmentcount = assessmentcount;
        }

        public int getRehabilitativecount() {
            return rehabilitativecount;
        }

        public void setRehabilitativecount(int rehabilitativecount) {
            this.rehabilitativecount = rehabilitativecount;
        }

        /**
         * The myoelectric fast, slow and combined fast-slow counts are three independent fields.
         * The combined one is not derived from the other two.
         */
        public int getMyoelectricfastmusclecount() {
            return myoelectricfastmusclecount;
        }

        public void setMyoelectricfastmusclecount(int myoelectricfastmusclecount) {
            this.myoelectricfastmusclecount = myoelectricfastmusclecount;
        }

        public int getMyoelectricslowmusclecount() {
            return myoelectricslowmusclecount;
        }

        public void setMyoelectricslowmusclecount(int myoelectricslowmusclecount) {
            this.myoelectricslowmusclecount = myoelectricslowmusclecount;
        }

        public int getMyoelectricfastslowmusclecount() {
            return myoelectricfastslowmusclecount;
        }

        public void setMyoelectricfastslowmusclecount(int myoelectricfastslowmusclecount) {
            this.myoelectricfastslowmusclecount = myoelectricfastslowmusclecount;
        }

        public int getHighmyoelectricordercount() {
            return highmyoelectricordercount;
        }

        public void setHighmyoelectricordercount(int highmyoelectricordercount) {
            this.highmyoelectricordercount = highmyoelectricordercount;
        }

        /**
         * This pair and the next are spelled myoelectronic, while the pairs above use myoelectric.
         * Accessor names follow field names exactly, so a search for one spelling misses the
         * other.
         */
        public int getMyoelectronicurinaryfirststagecount() {
            return myoelectronicurinaryfirststagecount;
        }

        public void setMyoelectronicurinaryfirststagecount(int myoelectronicurinaryfirststagecount) {
            this.myoelectronicurinaryfirststagecount = myoelectronicurinaryfirststagecount;
        }

        public int getMyoelectronicurinehighordercount() {
            return myoelectronicurinehighordercount;
        }

        public void setMyoelectronicurinehighordercount(int myoelectronicurinehighordercount) {
            this.myoelectronicurinehighordercount = myoelectronicurinehighordercount;
        }
    }
}
