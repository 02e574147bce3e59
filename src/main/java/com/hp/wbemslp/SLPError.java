/*
 * Mutable int holder whose constructor only this package can call.
 */
package com.hp.wbemslp;

public class SLPError
{
	public int val;
		SLPError(int in)
		{   
			val   = in;
		}

		public void setSLPError(int s)
		{   
			val = s;
		}
	}
