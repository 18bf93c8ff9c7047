/*
 * Carries one payment write-off record. The date, remark, balance and note number go to the
 * Reconcliation superclass constructor. The payment account, amount paid, store name and note type
 * are kept in this class, behind plain accessors.
 */
package com.calsatro.skydstore.domain;

/**
 * 付款核销资料
 */
public class Paycheck extends Reconcliation {
    
    /**
     * Set by the constructor and by setPayWith.
     */
    private String payWith;
    private String paied;
    private String houseName;
    private String noteType;
    
    /**
     * 付款核销资料对象实例化
     * @param date
     * @param remark
     * @param balance
     * @param noteno
     * @param payWith
     * @param paied
     * @param houseName
     * @param noteType
     */
    public Paycheck(String date, String remark, String balance, String noteno, String payWith, String paied,
            String houseName, String noteType) {
        // date, remark and balance are written again directly after the super call, so they hold
        // the passed values. noteno is handed only to the superclass constructor.
        super(date, remark, balance, noteno);
        this.date = date;
        this.remark = remark;
        this.balance = balance;
        this.payWith = payWith;
        this.paied = paied;
        this.houseName = houseName;
        this.noteType = noteType;
    }
    
    public String getPayWith() {
        return payWith;
    }
    
    public void setPayWith(String payWith) {
        this.payWith = payWith;
    }
    
    public String getPaied() {
        return paied;
    }
    
    public void setPaied(String paied) {
        this.paied = paied;
    }
    
    public String getHouseName() {
        return houseName;
    }
    
    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }
    
    public String getNoteType() {
        return noteType;
    }
    
    public void setNoteType(String noteType) {
        this.noteType = noteType;
    }
    
}
