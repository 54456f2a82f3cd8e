/*
 * Holds one match row as read from or written to the MATCH table, and packs a boolean and a small
 * number into the flag int.
 */
package com.jalmemex.bis.database;

import com.jalmemex.bis.object.PariObject;

public class Match
{
	private int				id;
	private String			info;
	private long			date;
	private boolean 		isActif;
	private int				cote1;
	private int				cote2;
	private int				coteN;
	private int 			flag;

	private int 			pariCombine;
	private int				index;


	public int getId()
	{
		return id;
	}


	public void setId(int id)
	{
		this.id = id;
	}


	public String getInfo()
	{
		return info;
	}


	public void setInfo(String info)
	{
		this.info = info;
	}


	public long getDate()
	{
		return date;
	}


	public void setDate(long date)
	{
		this.date = date;
	}


	public boolean isActif()
	{
		return isActif;
	}


	public void setActif(boolean actif)
	{
		isActif = actif;
	}


	public int getCote1()
	{
		return cote1;
	}


	public void setCote1(int cote1)
	{
		this.cote1 = cote1;
	}


	public int getCoteN()
	{
		return coteN;
	}


	public void setCoteN(int coteN)
	{
		this.coteN = coteN;
	}


	public int getCote2()
	{
		return cote2;
	}


	public void setCote2(int cote2)
	{
		this.cote2 = cote2;
	}


	public int getFlag()
	{
		return flag;
	}


	public void setFlag(int flag)
	{
		this.flag = flag;
	}


	public boolean is1N2()
	{
		return (flag & 0x01) == 0x01;
	}


	public void set1N2(boolean val)
	{
		if(val)
			flag |= 0x01;
		else
			flag &= ~0x01;
	}


	/**
	 * Reads bits 1 to 3 of flag as a value from 0 to 7. After setMatch these are the dom, nul and
	 * vis bits, so a flag of 0x05 gives 2.
	 */
	public int getPari()
	{
		return (flag >> 1) & 0x07;
	}


	/**
	 * Keeps bit 0 and bits 4 and 5, clears bit 6 and above, and sets bits 1 to 3 to pari. Example:
	 * flag 0x0F with pari 2 gives mask 0x35, flag & mask = 0x05, then 0x05 | 0x04 = 0x05, and
	 * getPari returns 2.
	 */
	public void setPari(int pari)
	{
		int mask = ((pari << 1) | 0x31);

		flag = (flag & mask) | (pari << 1);
	}


	public int getPariCombine()
	{
		return pariCombine;
	}


	public void setPariCombine(int pariCombine)
	{
		this.pariCombine = pariCombine;
	}


	public int getIndex()
	{
		return index;
	}


	public void setIndex(int index)
	{
		this.index = index;
	}


	/**
	 * Replaces flag entirely, so any earlier flag bits are lost, while id, isActif, pariCombine
	 * and index keep their values.
	 */
	public void setMatch(PariObject match)
	{
		int mask;

		mask = (match.is1N2()?0x01:0x00);
		mask |= (match.isDom()?0x02:0x00);
		mask |= (match.isNul()?0x04:0x00);
		mask |= (match.isVis()?0x08:0x00);

		flag = mask;
		info	= match.getInfo();
		date	= match.getDate();
		cote1	= match.getCote1();
		coteN	= match.getCoteN();
		cote2	= match.getCote2();
	}
}
