/*
 * Holds one mutable snapshot of app configuration as a tree of nested beans plus a few flat
 * values. Its plain getters and setters store and return references unchanged, with no validation,
 * copying or derived values. Callers therefore share the same nested objects and lists that the
 * bean holds. A field that is never set stays null, or 0 for the int fields. The inner LlmDataBean
 * groups four LlmBean entries and is reached through getLlm.
 */
package com.telririx.bklib.bean;

import java.util.List;

public class AppInfoBean {
    private AliBean ali;
    private BaseUrlsBean baseUrls;
    /**
     * Same type as baseUrls, so both carry the same shape of URL set; nothing in this class
     * chooses between them.
     */
    private BaseUrlsBean norsavioBaseUrls;
    private CustomerBean customer;
    private DesignBean design;
    private IcpsBean icps;
    private ImgSuffixsBean imgSuffixs;
    private KdocBean kdoc;
    private LinkBean link;
    private ObsBean obs;
    private VersionBean version;
    private WxBean wx;
    private LlmDataBean llm;
    /**
     * The caller's list itself is stored and returned, so changes made through getFonts() show up
     * here and in every other holder of that list.
     */
    private List<String> fonts;
    /**
     * This class has no setter for tabs, so through its own methods the field keeps its default
     * null; getTabs returns whatever reference was placed there by direct field access.
     */
    private List<TabBean> tabs;
    /**
     * repair and mustUp are plain ints with no range check, and an unset value reads as 0.
     */
    private int repair;
    private String repairDesc;
    /**
     * Kept as raw text; no date parsing or format check is done here.
     */
    private String repairTime;
    private int mustUp;
    private String upDesc;

    public BaseUrlsBean getBaseUrls() {
        return baseUrls;
    }

    public void setBaseUrls(BaseUrlsBean baseUrls) {
        this.baseUrls = baseUrls;
    }

    public BaseUrlsBean getNorsavioBaseUrls() {
        return norsavioBaseUrls;
    }

    public void setNorsavioBaseUrls(BaseUrlsBean norsavioBaseUrls) {
        this.norsavioBaseUrls = norsavioBaseUrls;
    }

    public IcpsBean getIcps() {
        return icps;
    }

    public void setIcps(IcpsBean icps) {
        this.icps = icps;
    }

    public ImgSuffixsBean getImgSuffixs() {
        return imgSuffixs;
    }

    public void setImgSuffixs(ImgSuffixsBean imgSuffixs) {
        this.imgSuffixs = imgSuffixs;
    }

    public WxBean getWx() {
        return wx;
    }

    public void setWx(WxBean wx) {
        this.wx = wx;
    }

    public VersionBean getVersion() {
        return version;
    }

    public void setVersion(VersionBean version) {
        this.version = version;
    }

    public AliBean getAli() {
        return ali;
    }

    public void setAli(AliBean ali) {
        this.ali = ali;
    }

    public KdocBean getKdoc() {
        return kdoc;
    }

    public void setKdoc(KdocBean kdoc) {
        this.kdoc = kdoc;
    }

    public ObsBean getObs() {
        return obs;
    }

    public void setObs(ObsBean obs) {
        this.obs = obs;
    }

    public CustomerBean getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerBean customer) {
        this.customer = customer;
    }

    public LinkBean getLink() {
        return link;
    }

    public void setLink(LinkBean link) {
        this.link = link;
    }

    public DesignBean getDesign() {
        return design;
    }

    public void setDesign(DesignBean design) {
        this.design = design;
    }

    public List<String> getFonts() {
        return fonts;
    }

    public void setFonts(List<String> fonts) {
        this.fonts = fonts;
    }

    /**
     * Returns the live list reference, or null when nothing has filled the field.
     */
    public List<TabBean> getTabs() {
        return tabs;
    }

    public LlmDataBean getLlm() {
        return llm;
    }

    public void setLlm(LlmDataBean llm) {
        this.llm = llm;
    }

    public int getRepair() {
        return repair;
    }

    public void setRepair(int repair) {
        this.repair = repair;
    }

    public String getRepairDesc() {
        return repairDesc;
    }

    public void setRepairDesc(String repairDesc) {
        this.repairDesc = repairDesc;
    }

    public String getRepairTime() {
        return repairTime;
    }

    public void setRepairTime(String repairTime) {
        this.repairTime = repairTime;
    }

    public int getMustUp() {
        return mustUp;
    }

    public void setMustUp(int mustUp) {
        this.mustUp = mustUp;
    }

    public String getUpDesc() {
        return upDesc;
    }

    public void setUpDesc(String upDesc) {
        this.upDesc = upDesc;
    }

    /**
     * A non-static inner class, so each instance carries a hidden reference to an enclosing
     * AppInfoBean and must be created as outer.new LlmDataBean(); its implicit constructor takes
     * that outer instance. All four LlmBean fields default to null.
     */
    public class LlmDataBean {
        private LlmBean outline;
        private LlmBean text;
        private LlmBean subject;
        private LlmBean language;

        public LlmBean getOutline() {
            return outline;
        }

        public void setOutline(LlmBean outline) {
            this.outline = outline;
        }

        public LlmBean getText() {
            return text;
        }

        public void setText(LlmBean text) {
            this.text = text;
        }

        public LlmBean getSubject() {
            return subject;
        }

        public void setSubject(LlmBean subject) {
            this.subject = subject;
        }

        public LlmBean getLanguage() {
            return language;
        }

        public void setLanguage(LlmBean language) {
            this.language = language;
        }

    }
}
