/*
 * Plain holder with getters only. Gson fills the private fields by name, so the upper-case field
 * names must stay exactly equal to the response keys.
 */
package com.calsatro.skydstore.bean;

import java.util.List;

/**
 * 系统消息列表（getmsglists 的应答，由 Gson 解析，键为大写）
 */
public class SysNoticeBean {

    private String total;
    /**
     * Left null by Gson when the reply has no rows key.
     */
    private List<RowsBean> rows;

    public List<RowsBean> getRows() {
        return rows;
    }

    public static class RowsBean {
        /** 消息id */
        private String GGID;
        /** 消息类型 0 公告 1 库存预警 2 到期欠款 3 经销商申请 4 客户订单 5 在途调拨 6 供应商申请 7 采购订单 */
        private String MSGTYPE;
        /**
         * Kept as the raw strings from the reply; NOTEDATE is not turned into a date.
         */
        private String TOPICAL;
        private String CONTENT;
        private String NOTEDATE;
        /** 已读标记，"0" 为未读 */
        private String RDBJ;

        public String getGGID() {
            return GGID;
        }

        public String getMSGTYPE() {
            return MSGTYPE;
        }

        public String getTOPICAL() {
            return TOPICAL;
        }

        public String getCONTENT() {
            return CONTENT;
        }

        public String getNOTEDATE() {
            return NOTEDATE;
        }

        public String getRDBJ() {
            return RDBJ;
        }
    }
}
