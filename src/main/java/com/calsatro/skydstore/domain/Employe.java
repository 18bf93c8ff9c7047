/*
 * Represents one employee with identity, contact, job, login and warehouse fields, all stored as
 * Strings. Two instances are equal, and hash alike, exactly when both ep_Id and ep_No match, with
 * nulls counted as matching. The natural ordering looks only at ep_Id, read as an integer. The
 * overloaded constructors fill different subsets of fields. None of them sets imageName,
 * levelname, ontime, offtime or yhrate, so those stay null until their setters run.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * @see 员工实体类
 *
 */
public class Employe implements Serializable,Comparable<Employe>{
    /**
     * Fixed version id for Java serialization. Changing it makes previously serialized instances
     * fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String imageName;
    private String levelname;
    private String offtime;
    private String ontime;
    private String yhrate;//员工的用户折扣率
    private String ep_Id;//员工id
    private String ep_Name;//员工姓名
    private String ep_No;//员工编号
    private String accid;//账号id
    private String ep_Mobile;//员工手机
    private String ep_levelid;//员工职位id
    private String ep_noused;//是否离职
    private String ep_sex;//员工性别
    private String ep_address;//员工地址
    private String ep_postcode;//员工邮编
    private String ep_tel;//员工电话
    private String ep_idno;//员工身份证号
    private String ep_workdate;//员工入职时间
    private String ep_duty;
    private String ep_remark;//该员工备注
    private String password;//密码
    private String passkey;
    private String qxstr;//权限
    private String houseid;//仓库id
    private String housename;//仓库名
    
    public String getOntime() {
        return ontime;
    }


    public String getImageName() {
        return imageName;
    }


    public void setImageName(String imageName) {
        this.imageName = imageName;
    }


    public void setOntime(String ontime) {
        this.ontime = ontime;
    }


    public String getOfftime() {
        return offtime;
    }


    public void setOfftime(String offtime) {
        this.offtime = offtime;
    }


    public String getLevelname() {
        return levelname;
    }


    public void setLevelname(String levelname) {
        this.levelname = levelname;
    }


    public String getHouseid() {
        return houseid;
    }


    public void setHouseid(String houseid) {
        this.houseid = houseid;
    }


    public String getHousename() {
        return housename;
    }


    public void setHousename(String housename) {
        this.housename = housename;
    }


    public String getPasskey() {
        return passkey;
    }

    
    public void setPasskey(String passkey) {
        this.passkey = passkey;
    }

    
    public String getQxstr() {
        return qxstr;
    }

    
    public void setQxstr(String qxstr) {
        this.qxstr = qxstr;
    }


    /**
             * @return the password
             */
    public String getPassword() {
        return password;
    }

    /**
             * @param password
             *            the password to set
             */

    public void setPassword(String password) {
        this.password = password;
    }

    /**
             * @return the ep_noused
             */
    public String getEp_noused() {
        return ep_noused;
    }

    /**
             * @param ep_noused
             *            the ep_noused to set
             */
    public void setEp_noused(String ep_noused) {
        this.ep_noused = ep_noused;
    }

    /**
     * Leaves every field null.
     */
    public Employe() {
        super();
    }

    /**
     * Fills only the three identifying fields. Because equals and hashCode read only ep_Id and
     * ep_No, such an instance equals a fully populated one with the same id and number.
     */
    public Employe(String ep_Id, String ep_Name, String ep_No) {
        super();
        this.ep_Id = ep_Id;
        this.ep_Name = ep_Name;
        this.ep_No = ep_No;
    }

    /**
     * In this seven-argument form accid comes before ep_Name, whereas the six-argument form below
     * takes ep_Name before accid. All arguments are Strings, so calling the wrong overload stores
     * values in the wrong fields without a compile error.
     */
    public Employe(String ep_Id, String ep_No, String accid, String ep_Name,
            String ep_Mobile, String ep_levelid, String ep_noused) {
        super();
        this.ep_Id = ep_Id;
        this.ep_No = ep_No;
        this.accid = accid;
        this.ep_Name = ep_Name;
        this.ep_Mobile = ep_Mobile;
        this.ep_levelid = ep_levelid;
        this.ep_noused = ep_noused;
    }

    /**
     * ep_noused stays null here, unlike in the seven-argument form. The missing super() call
     * changes nothing, because Java inserts it anyway.
     */
    public Employe(String ep_Id, String ep_No, String ep_Name, String accid,
            String ep_Mobile, String ep_leveleid) {
        this.ep_Id = ep_Id;
        this.ep_No = ep_No;
        this.ep_Name = ep_Name;
        this.accid = accid;
        this.ep_Mobile = ep_Mobile;
        this.ep_levelid = ep_leveleid;
    }

    /**
     * Takes every argument of the fifteen-argument form below, in the same order, then password,
     * passkey, qxstr, houseid and housename.
     */
    public Employe(String ep_Id, String ep_No, String ep_Name, String accid,
            String ep_levelid, String ep_sex, String ep_Mobile,
            String ep_address, String ep_postcode, String ep_tel,
            String ep_idno, String ep_workdate, String ep_duty,
            String ep_remark, String ep_noused,String password,String passkey,String qxstr,String houseid,String housename)
    {
        super();
        this.ep_Id = ep_Id;
        this.ep_No = ep_No;
        this.ep_Name = ep_Name;
        this.accid = accid;
        this.ep_levelid = ep_levelid;
        this.ep_sex = ep_sex;
        this.ep_Mobile = ep_Mobile;
        this.ep_address = ep_address;
        this.ep_postcode = ep_postcode;
        this.ep_tel = ep_tel;
        this.ep_idno = ep_idno;
        this.ep_workdate = ep_workdate;
        this.ep_duty = ep_duty;
        this.ep_remark = ep_remark;
        this.ep_noused = ep_noused;
        this.password = password;
        this.passkey = passkey;
        this.qxstr = qxstr;
        this.houseid = houseid;
        this.housename = housename;
    }
    
    public Employe(String ep_Id, String ep_No, String ep_Name, String accid,
            String ep_levelid, String ep_sex, String ep_Mobile,
            String ep_address, String ep_postcode, String ep_tel,
            String ep_idno, String ep_workdate, String ep_duty,
            String ep_remark, String ep_noused) 
    {
        super();
        this.ep_Id = ep_Id;
        this.ep_No = ep_No;
        this.ep_Name = ep_Name;
        this.accid = accid;
        this.ep_levelid = ep_levelid;
        this.ep_sex = ep_sex;
        this.ep_Mobile = ep_Mobile;
        this.ep_address = ep_address;
        this.ep_postcode = ep_postcode;
        this.ep_tel = ep_tel;
        this.ep_idno = ep_idno;
        this.ep_workdate = ep_workdate;
        this.ep_duty = ep_duty;
        this.ep_remark = ep_remark;
        this.ep_noused = ep_noused;
    }

    public String getEp_levelid() {
        return ep_levelid;
    }

    public void setEp_levelid(String ep_levelid) {
        this.ep_levelid = ep_levelid;
    }

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public String getEp_Id() {
        return ep_Id;
    }

    public void setEp_Id(String ep_Id) {
        this.ep_Id = ep_Id;
    }

    public String getEp_Name() {
        return ep_Name;
    }

    public void setEp_Name(String ep_Name) {
        this.ep_Name = ep_Name;
    }

    public String getEp_No() {
        return ep_No;
    }

    public void setEp_No(String ep_No) {
        this.ep_No = ep_No;
    }

    public String getEp_address() {
        return ep_address;
    }

    public void setEp_address(String ep_address) {
        this.ep_address = ep_address;
    }

    public String getEp_postcode() {
        return ep_postcode;
    }

    public void setEp_postcode(String ep_postcode) {
        this.ep_postcode = ep_postcode;
    }

    public String getEp_tel() {
        return ep_tel;
    }

    public void setEp_tel(String ep_tel) {
        this.ep_tel = ep_tel;
    }

    public String getEp_sex() {
        return ep_sex;
    }

    public void setEp_sex(String ep_sex) {
        this.ep_sex = ep_sex;
    }

    public String getEp_Mobile() {
        return ep_Mobile;
    }

    public void setEp_Mobile(String ep_Mobile) {
        this.ep_Mobile = ep_Mobile;
    }

    public String getEp_idno() {
        return ep_idno;
    }

    public void setEp_idno(String ep_idno) {
        this.ep_idno = ep_idno;
    }

    public String getEp_duty() {
        return ep_duty;
    }

    public void setEp_duty(String ep_duty) {
        this.ep_duty = ep_duty;
    }

    public String getEp_workdate() {
        return ep_workdate;
    }

    public void setEp_workdate(String ep_workdate) {
        this.ep_workdate = ep_workdate;
    }

    public String getEp_remark() {
        return ep_remark;
    }

    public void setEp_remark(String ep_remark) {
        this.ep_remark = ep_remark;
    }

    public String getYhrate() {
        return yhrate;
    }

    public void setYhrate(String yhrate) {
        this.yhrate = yhrate;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Combines the same two fields that equals uses, with a multiplier of 31 and null counted
        // as 0. For example, with ep_Id and ep_No both null the result is 31 * (31 * 1 + 0) + 0 =
        // 961.
        result = prime * result + ((ep_Id == null) ? 0 : ep_Id.hashCode());
        result = prime * result + ((ep_No == null) ? 0 : ep_No.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact runtime classes, so an instance of a subclass never equals an Employe,
        // even when the fields match.
        if (getClass() != obj.getClass())
            return false;
        Employe other = (Employe) obj;
        if (ep_Id == null) {
            if (other.ep_Id != null)
                return false;
        } else if (!ep_Id.equals(other.ep_Id))
            return false;
        if (ep_No == null) {
            if (other.ep_No != null)
                return false;
        } else if (!ep_No.equals(other.ep_No))
            return false;
        return true;
    }

    @Override
    public int compareTo(Employe another) {
        // Integer.parseInt throws NumberFormatException when ep_Id is null, empty or not a plain
        // decimal integer, so sorting any list that contains such an employee fails. Comparing as
        // numbers puts "9" before "10", the reverse of String order.
        Integer id = Integer.parseInt(this.getEp_Id());
        Integer another_id = Integer.parseInt(another.getEp_Id());
        // Only ep_Id is compared. Two employees with the same id but different ep_No return 0 here
        // while equals reports false, so a TreeSet or TreeMap using this ordering keeps just one
        // of them.
        return id.compareTo(another_id);
    }
    
}
