/*
 * Represents a sales code with an id, a name, an int flag noused and a free-form state string.
 * Equality and hashing use the pair saleid and salename, with null handled, so changing noused or
 * state does not alter how an instance hashes or compares. The two argument constructors differ
 * only in whether state is set.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * 实体类 - 商品销售代码<br>
 */
public class Salecode implements Serializable {
    
    private static final long serialVersionUID = -7701956652842718297L;
    /** 主键 */
    private String saleid;
    private String salename;
    private int noused;
    private String state;
    
    public Salecode() {
    }
    
    /**
     * state stays null in this form.
     */
    public Salecode(String saleid, String salename, int noused) {
        this.saleid = saleid;
        this.salename = salename;
        this.noused = noused;
    }
    
    /**
     * state goes through setState, which stores it unchanged.
     */
    public Salecode(String saleid, String salename, int noused, String state) {
        this.saleid = saleid;
        this.salename = salename;
        this.noused = noused;
        this.setState(state);
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 31-based hash over saleid and then salename, with 0 standing in for null. It uses the
        // same two fields that equals checks.
        result = prime * result + ((saleid == null) ? 0 : saleid.hashCode());
        result = prime * result + ((salename == null) ? 0 : salename.hashCode());
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Salecode other = (Salecode) obj;
        // A null saleid matches only another null saleid; salename is compared the same way below.
        if (saleid == null) {
            if (other.saleid != null)
                return false;
        } else if (!saleid.equals(other.saleid))
            return false;
        if (salename == null) {
            if (other.salename != null)
                return false;
        } else if (!salename.equals(other.salename))
            return false;
        return true;
    }
    
    public String getSaleid() {
        return saleid;
    }
    
    public void setSaleid(String saleid) {
        this.saleid = saleid;
    }
    
    public String getSalename() {
        return salename;
    }
    
    public void setSalename(String salename) {
        this.salename = salename;
    }
    
    public int getNoused() {
        return noused;
    }
    
    public void setNoused(int noused) {
        this.noused = noused;
    }
    
    public String getState() {
        return state;
    }
    
    public void setState(String state) {
        this.state = state;
    }
    
}
