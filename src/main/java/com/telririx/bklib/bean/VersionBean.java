/*
 * Holds a version code, several int flags and three logo URL strings, all plain fields with no
 * logic, defaulting to 0 or null.
 */
package com.telririx.bklib.bean;

public class VersionBean {
    /**
     * code is a plain int, and this class has no compare or parse method, so any ordering of
     * versions is done by callers.
     */
    private int code;
    private int exercise;
    private int invite;
    /**
     * The three logo URLs are independent, and a null extLogoUrl or ext2LogoUrl does not fall back
     * to logoUrl.
     */
    private String logoUrl;
    private String extLogoUrl;
    private String ext2LogoUrl;

    /**
     * op, vo, hr, mi and qq are separate ints with the same default of 0, and nothing here
     * restricts them to 0 or 1.
     */
    private int op;

    private int vo;

    private int hr;

    private int mi;

    private int qq;

    public int getOp() {
        return op;
    }

    public void setOp(int op) {
        this.op = op;
    }

    public int getVo() {
        return vo;
    }

    public void setVo(int vo) {
        this.vo = vo;
    }

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public int getMi() {
        return mi;
    }

    public void setMi(int mi) {
        this.mi = mi;
    }

    public int getQq() {
        return qq;
    }

    public void setQq(int qq) {
        this.qq = qq;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getExercise() {
        return exercise;
    }

    public void setExercise(int exercise) {
        this.exercise = exercise;
    }

    public int getInvite() {
        return invite;
    }

    public void setInvite(int invite) {
        this.invite = invite;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getExtLogoUrl() {
        return extLogoUrl;
    }

    public void setExtLogoUrl(String extLogoUrl) {
        this.extLogoUrl = extLogoUrl;
    }

    public String getExt2LogoUrl() {
        return ext2LogoUrl;
    }

    public void setExt2LogoUrl(String ext2LogoUrl) {
        this.ext2LogoUrl = ext2LogoUrl;
    }


}
