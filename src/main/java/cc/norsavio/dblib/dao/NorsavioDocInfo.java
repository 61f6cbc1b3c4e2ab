/*
 * Stores optional detail for a document in its own greenDAO table, keyed by docId instead of a
 * generated key, so the caller must set docId before inserting.
 */
package cc.norsavio.dblib.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class NorsavioDocInfo {

    /**
     * A primitive key can never be null, so it is never generated: two objects built with the
     * no-arg constructor both carry key 0 and map to the same row.
     */
    @Id
    private long docId;
    /**
     * templateId, outlineId and orderId are boxed so each can be stored as NULL when unset;
     * unboxing a null one throws.
     */
    private Integer templateId;
    private Long outlineId;
    private Long orderId;
    private String description;

    public NorsavioDocInfo(long docId, Integer templateId, Long outlineId, Long orderId, String description) {
        this.docId = docId;
        this.templateId = templateId;
        this.outlineId = outlineId;
        this.orderId = orderId;
        this.description = description;
    }

    public NorsavioDocInfo() {
    }

    public long getDocId() {
        return this.docId;
    }

    public void setDocId(long docId) {
        this.docId = docId;
    }

    public Integer getTemplateId() {
        return this.templateId;
    }

    public void setTemplateId(Integer templateId) {
        this.templateId = templateId;
    }

    public Long getOutlineId() {
        return this.outlineId;
    }

    public void setOutlineId(Long outlineId) {
        this.outlineId = outlineId;
    }

    public Long getOrderId() {
        return this.orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
