package com.hp.wbemslp;

public class SLPError
{
	public static int val;
		SLPError(int in)
		{   
			val   = in;
		}

		public static void setSLPError(int s)
		{   
			val = s;
		}
	}
