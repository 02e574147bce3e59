/*
 * Gathers results of a service search passed to SLPWrapper.SLPFindSrvs; SetpcSrvURL appends each
 * string to a Vector created in the constructor, keeping call order and duplicates, while the
 * other setters overwrite their field.
 */
package com.hp.wbemslp;

import java.util.Vector;

    public class SLPSrvURLCallback {

        public SLPHandle hSLP;
        public Vector pcSrvURL;
        public int sLifetime;
        public SLPError errCode;
        public int pvCookie;

        public SLPSrvURLCallback()
        {
            pcSrvURL  = new Vector();
        }

		public void SethSLP(int s)
		{   hSLP = new SLPHandle(s);
		}

		public void SetpcSrvURL(String s)
		{   this.pcSrvURL.add(s);
		}

		public void SetsLifetime(int s)
		{   sLifetime = s;
		}

		public void SeterrCode(int s)
		{   errCode = new SLPError(s);
		}

		public void SetpvCookie(int s)
		{   pvCookie = s;
		}
    }
