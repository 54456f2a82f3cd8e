/*
 * Holds one combined bet: a stake, odds, two long values cb1 and cb2, a booster int and a flag int
 * whose bits the MASK constants describe.
 */
package com.jalmemex.bis.database;

public class PariCombine
{
	/**
	 * Each mask selects bits of flag. MASK_POSITION_2_MATCHS and MASK_CHECKBOX both cover bits 1
	 * to 4, so both uses share the same bits of one flag.
	 */
	public static final int MASK_TYPE          			 = 0x00000001;
	public static final int MASK_POSITION_2_MATCHS       = 0x0000001E;
	public static final int MASK_CHECKBOX 				 = 0x0000001E;
	/**
	 * Covers bits 5 to 7, which hold a value from 0 to 7 once shifted right by 5; for example, a
	 * flag of 0x60 gives 3.
	 */
	public static final int MASK_ETAPE 					 = 0x000000E0;
	public static final int MASK_PAYE 					 = 0x00000100;

	public static final int MASK_AFFICHE				 = 0x00000200;
	public static final int MASK_BOOSTER  				 = 0x00000400;
	public static final int MASK_COTES_AFFINES  		 = 0x00000800;


	private int		id;
	private long	date;
	private String	info;
	private int		mise;
	private long	cb1;
	private long	cb2;
	private int		cote;
	private int		flag;
	private int		booster;

	public int getId()
	{
		return id;
	}


	public void setId(int id)
	{
		this.id = id;
	}


	public long getDate()
	{
		return date;
	}


	public void setDate(long date)
	{
		this.date = date;
	}


	public int getMise()
	{
		return mise;
	}


	public void setMise(int mise)
	{
		this.mise = mise;
	}


	public String getInfo()
	{
		return info;
	}


	public void setInfo(String info)
	{
		this.info = info;
	}


	public int getFlag()
	{
		return flag;
	}


	public void setFlag(int flag)
	{
		this.flag = flag;
	}


	public long getCb1()
	{
		return cb1;
	}


	public void setCb1(long cb1)
	{
		this.cb1 = cb1;
	}


	public long getCb2()
	{
		return cb2;
	}


	public int getCote()
	{
		return cote;
	}


	public void setCote(int cote)
	{
		this.cote = cote;
	}


	public void setCb2(long cb2)
	{
		this.cb2 = cb2;
	}


	public int getBooster()
	{
		return booster;
	}


	public void setBooster(int booster)
	{
		this.booster = booster;
	}
}
