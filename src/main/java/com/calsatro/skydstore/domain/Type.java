/*
 * Pairs a name with an int code and, depending on the constructor, adds either an amount1 string
 * with an amount2 int or a curr string. Fields a constructor does not take stay null or 0, and
 * every field can be changed later through setters.
 */
package com.calsatro.skydstore.domain;

public class Type
{
    
    /**
     * amount1 is a String while amount2 is an int, and nothing here converts between them.
     */
    private String typeName, amount1, curr;
    private int type, amount2;
    
    public Type(String typeName, int type)
    {
        super();
        this.typeName = typeName;
        this.type = type;
    }
    
    public Type(String typeName, int type, String amount1, int amount2)
    {
        super();
        this.typeName = typeName;
        this.type = type;
        this.amount1 = amount1;
        this.amount2 = amount2;
    }

    public Type(String typeName, int type, String curr)
    {
        super();
        this.typeName = typeName;
        this.type = type;
        this.curr = curr;
    }
    
    public String getCurr()
    {
        return curr;
    }

    public void setCurr(String curr)
    {
        this.curr = curr;
    }

    /**
     * Leaves typeName, amount1 and curr null and type and amount2 at 0.
     */
    public Type()
    {
        super();
    }
    
    public void setAmount1(String amount1)
    {
        this.amount1 = amount1;
    }
    
    public void setAmount2(int amount2)
    {
        this.amount2 = amount2;
    }
    
    public String getAmount1()
    {
        return amount1;
    }
    
    public int getAmount2()
    {
        return amount2;
    }
    
    public String getTypeName()
    {
        return typeName;
    }
    
    public int getType()
    {
        return type;
    }
    
    public void setTypeName(String typeName)
    {
        this.typeName = typeName;
    }
    
    public void setType(int type)
    {
        this.type = type;
    }
}
