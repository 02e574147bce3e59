/*
 * Collects service-type results; fields start null or zero, except the buffer, which starts empty.
 */
package com.hp.wbemslp;

	public class SLPSrvTypeCallback {

        public SLPHandle hSLP;
        public StringBuffer pcSrvTypes  = new StringBuffer();
        public SLPError errCode;
        public int pvCookie;

		public void SethSLP(int s)
		{   hSLP   = new SLPHandle(s);
		}
		/**
		 * Each string is followed by a newline, so calls with a then b leave the buffer as a,
		 * newline, b, newline.
		 */
		public void SetpcSrvTypes(String s)
		{   pcSrvTypes.append(new String(s));
            pcSrvTypes.append("\n");
		}
		public void SeterrCode(int s)
		{   errCode = new SLPError(s);
		}
		public void SetpvCookie(int s)
		{   pvCookie= s;
		}

	}
