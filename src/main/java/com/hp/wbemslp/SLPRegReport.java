/*
 * Fields stay null or zero until the setters run; int arguments are wrapped in new SLPHandle and
 * SLPError objects.
 */
package com.hp.wbemslp;

public class SLPRegReport {

        public SLPHandle hSLP;
        public SLPError errCode;
        public int pvCookie;

        public void SethSLP(int s)
		{
			hSLP = new SLPHandle(s);
		}
		public void SeterrCode(int s)
		{
			errCode = new SLPError(s);
		}
		public void SetpvCookie(int s)
		{
			pvCookie = s;
		}

    }
