/*
 * Wraps an int in a mutable object that callers share by reference.
 */
package com.hp.wbemslp;

	public class SLPBoolean {

        public int val;

		public SLPBoolean(int in)
		{
			val = in;
		}

		public void setSLPBoolean(int s)
		{
			val = s;
		}
	}
