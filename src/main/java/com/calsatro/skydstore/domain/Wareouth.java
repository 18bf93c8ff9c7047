/*
 * Carries the header of an outbound note: operator, house, date, totals, payment and customer
 * fields, all held as strings except two int flags. Identity rests on noteid, which equals and
 * hashCode read alone, while compareTo orders notes by noteno as plain text, so equality and sort
 * order depend on different fields. The three constructors fill growing subsets of the header.
 * Every other field stays null, or zero for the int flags, until its setter runs.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

public class Wareouth implements Serializable, Comparable<Wareouth>{

    /**
     * The key for equals and hashCode; sorting ignores it.
     */
    private String noteid;
    /**
     * The key for compareTo; it must be non-null on both sides when sorting.
     */
    private String noteno;
    private String accid;
    private String notedate;
    private String houseid;
    private String operant;
    private String statetag;

    private String handno;
    /**
     * Totals are kept as text; nothing in this class checks them against any line items.
     */
    private String totalamt;
    private String totalcurr;
    private String housename;
    private String custid;
    private String custname;
    private String guestname;
    
    
    /**
     * No constructor sets any field from here on; each starts null until its setter is called.
     */
    private String ntid;
    private String orderno;
    private String checkcurr;
    private String freecurr;
    private String changecurr;
    private String zpaycurr;
    private String leijiqiankuan;
    private String xinyongyue;
    private String guazhang;
    private String zherang;
    private String totalcost;
    
    
   private String vipno;
   private String mobile;
   private String saleman;
   private String guestid;
   private String vtname;
   private String remark;
   private String jfcurr;//积分
   private String cent;
   private String usecent;
   private String balcurr;
   private String balcent;
   private String dptname;
   private String isToday;
   private String houseaddress;
   private String housephone;
   private String custmoTel;
   private String customAddress;
   /**
    * An int flag, unlike the String fields around it, so an unset value reads as 0 rather than
    * null.
    */
   private int fhtag;
   private String houseImageUrl;
   /**
    * Also an int, reading 0 when never set.
    */
   private int cleartag;
   
    /**
     * Leaves every String field null and both int flags at 0.
     */
    public Wareouth() {
        super();
    }

    /**
     * Fills a summary view with ids, date, operator, state, totals and house name; accid, houseid,
     * handno and all customer fields stay null.
     */
    public Wareouth(String noteid, String noteno, String notedate,
                    String operant,String statetag,
                    String totalamt, String totalcurr,
                    String housename) {
        this.noteid = noteid;
        this.noteno = noteno;
        this.notedate = notedate;
        this.operant = operant;
        this.statetag = statetag;
        this.totalamt = totalamt;
        this.totalcurr = totalcurr;
        this.housename = housename;
    }

    /**
     * Adds accid, houseid and handno to the summary fields; the customer fields stay null.
     */
    public Wareouth(String noteid, String noteno, String accid,
                    String notedate,String houseid,
                    String operant, String statetag,
                    String handno,String totalamt,
                    String totalcurr,String housename) {
        this.noteid = noteid;
        this.noteno = noteno;
        this.accid = accid;
        this.notedate = notedate;
        this.houseid = houseid;
        this.operant = operant;
        this.statetag = statetag;
        this.handno = handno;
        this.totalamt = totalamt;
        this.totalcurr = totalcurr;
        this.housename = housename;
    }

    /**
     * The fullest constructor, also setting custid and custname. custid comes right after houseid,
     * and custname comes last in the parameter list.
     */
    public Wareouth(String noteid, String noteno, String accid,
                    String notedate, String houseid,String custid,
                    String operant, String statetag,String handno,
                    String totalamt, String totalcurr,
                    String housename, String custname
                    ) {

        super();
        this.noteid = noteid;
        this.noteno = noteno;
        this.accid = accid;
        this.notedate = notedate;
        this.houseid = houseid;
        this.custid = custid;
        this.operant = operant;
        this.statetag = statetag;
        this.handno = handno;
        this.totalamt = totalamt;
        this.totalcurr = totalcurr;
        this.housename = housename;
        this.custname = custname;
    }

       

    public String getIsToday() {
		return isToday;
	}



	public void setIsToday(String isToday) {
		this.isToday = isToday;
	}



	public String getGuestid() {
		return guestid;
	}


	public String getDptname() {
		return dptname;
	}


	public void setDptname(String dptname) {
		this.dptname = dptname;
	}


	public void setGuestid(String guestid) {
		this.guestid = guestid;
	}


	public String getRemark() {
		return remark;
	}



	public void setRemark(String remark) {
		this.remark = remark;
	}



	public String getCent() {
		return cent;
	}



	public void setCent(String cent) {
		this.cent = cent;
	}



	public String getVipno() {
		return vipno;
	}



	public void setVipno(String vipno) {
		this.vipno = vipno;
	}



	public String getBalcurr() {
		return balcurr;
	}



	public void setBalcurr(String balcurr) {
		this.balcurr = balcurr;
	}



	public String getBalcent() {
		return balcent;
	}



	public void setBalcent(String balcent) {
		this.balcent = balcent;
	}



	public String getMobile() {
		return mobile;
	}



	public void setMobile(String mobile) {
		this.mobile = mobile;
	}



	public String getGuestname() {
		return guestname;
	}

	public String getVtname() {
		return vtname;
	}



	public void setVtname(String vtname) {
		this.vtname = vtname;
	}



	public void setGuestname(String guestname) {
		this.guestname = guestname;
	}



	public String getUsecent() {
		return usecent;
	}



	public void setUsecent(String usecent) {
		this.usecent = usecent;
	}



	public String getJfcurr() {
		return jfcurr;
	}



	public void setJfcurr(String jfcurr) {
		this.jfcurr = jfcurr;
	}



	public String getSaleman() {
		return saleman;
	}



	public void setSaleman(String saleman) {
		this.saleman = saleman;
	}



	public String getCustid() {
        return custid;
    }



    public void setCustid(String custid) {
        this.custid = custid;
    }



    public String getCustname() {
        return custname;
    }



    public void setCustname(String custname) {
        this.custname = custname;
    }
    
    
    public String getNoteid() {
        return noteid;
    }

    public void setNoteid(String noteid) {
        this.noteid = noteid;
    }

    public String getNoteno() {
        return noteno;
    }

    public void setNoteno(String noteno) {
        this.noteno = noteno;
    }

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public String getNotedate() {
        return notedate;
    }

    public void setNotedate(String notedate) {
        this.notedate = notedate;
    }

    public String getHouseid() {
        return houseid;
    }

    public void setHouseid(String houseid) {
        this.houseid = houseid;
    }

    public String getOperant() {
        return operant;
    }

    public void setOperant(String operant) {
        this.operant = operant;
    }

    public String getStatetag() {
        return statetag;
    }

    public void setStatetag(String statetag) {
        this.statetag = statetag;
    }

    public String getHandno() {
        return handno;
    }

    public void setHandno(String handno) {
        this.handno = handno;
    }

    public String getTotalamt() {
        return totalamt;
    }

    public void setTotalamt(String totalamt) {
        this.totalamt = totalamt;
    }

    public String getTotalcurr() {
        return totalcurr;
    }

    public void setTotalcurr(String totalcurr) {
        this.totalcurr = totalcurr;
    }

    public String getHousename() {
        return housename;
    }

    public void setHousename(String housename) {
        this.housename = housename;
    }


	public String getNtid() {
		return ntid;
	}


	public void setNtid(String ntid) {
		this.ntid = ntid;
	}


	public String getOrderno() {
		return orderno;
	}


	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}


	public String getCheckcurr() {
		return checkcurr;
	}


	public void setCheckcurr(String checkcurr) {
		this.checkcurr = checkcurr;
	}


	public String getFreecurr() {
		return freecurr;
	}


	public void setFreecurr(String freecurr) {
		this.freecurr = freecurr;
	}


	public String getChangecurr() {
		return changecurr;
	}


	public void setChangecurr(String changecurr) {
		this.changecurr = changecurr;
	}


	public String getZpaycurr() {
		return zpaycurr;
	}


	public void setZpaycurr(String zpaycurr) {
		this.zpaycurr = zpaycurr;
	}


	public String getLeijiqiankuan() {
		return leijiqiankuan;
	}


	public void setLeijiqiankuan(String leijiqiankuan) {
		this.leijiqiankuan = leijiqiankuan;
	}


	public String getXinyongyue() {
		return xinyongyue;
	}


	public void setXinyongyue(String xinyongyue) {
		this.xinyongyue = xinyongyue;
	}


	public String getGuazhang() {
		return guazhang;
	}


	public void setGuazhang(String guazhang) {
		this.guazhang = guazhang;
	}


	public String getZherang() {
		return zherang;
	}


	public void setZherang(String zherang) {
		this.zherang = zherang;
	}


	public String getTotalcost() {
		return totalcost;
	}


	public void setTotalcost(String totalcost) {
		this.totalcost = totalcost;
	}


	/**
	 * Hashes only noteid so it agrees with equals; a null noteid hashes to 31.
	 */
	@Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((noteid == null) ? 0 : noteid.hashCode());
        return result;
    }

    /**
     * Equal when both noteids are null or the noteids are equal strings; totals, dates and every
     * other field are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // getClass rather than instanceof, so a subclass instance never equals a Wareouth even
        // with the same noteid.
        if (getClass() != obj.getClass())
            return false;
        Wareouth other = (Wareouth) obj;
        if (noteid == null) {
            if (other.noteid != null)
                return false;
        } else if (!noteid.equals(other.noteid))
            return false;
        return true;
    }

    @Override
    public int compareTo(Wareouth another) {
        // Compares noteno text character by character, so "10" sorts before "9" because '1'
        // precedes '9', and "12" sorts before "123". A null noteno on either side throws
        // NullPointerException. In a sorted set, two notes with the same noteno but different
        // noteids count as one entry, because the set relies on this method.
        return this.getNoteno().compareTo(another.getNoteno());
    }


	public String getHouseaddress() {
		return houseaddress;
	}


	public void setHouseaddress(String houseaddress) {
		this.houseaddress = houseaddress;
	}


	public String getHousephone() {
		return housephone;
	}


	public void setHousephone(String housephone) {
		this.housephone = housephone;
	}


	public String getCustmoTel() {
		return custmoTel;
	}


	public void setCustmoTel(String custmoTel) {
		this.custmoTel = custmoTel;
	}


	public String getCustomAddress() {
		return customAddress;
	}


	public void setCustomAddress(String customAddress) {
		this.customAddress = customAddress;
	}


	public int getFhtag() {
		return fhtag;
	}


	public void setFhtag(int fhtag) {
		this.fhtag = fhtag;
	}



	public String getHouseImageUrl() {
		return houseImageUrl;
	}



	public void setHouseImageUrl(String houseImageUrl) {
		this.houseImageUrl = houseImageUrl;
	}



	public int getCleartag() {
		return cleartag;
	}



	public void setCleartag(int cleartag) {
		this.cleartag = cleartag;
	}

    
}
