package com.taldelin.cookn.pinit;

public class PinitUtil {

	
	public void pinit(Pinit model, PintItListener listener)
	{
	}
}
