/*
 * Holds one attribute-query result in public fields; SetpcAttrList appends to the buffer with no
 * separator, so repeated calls concatenate instead of replacing.
 */
package com.hp.wbemslp;

    public class SLPAttrCallback {

        public SLPHandle hSLP;
        public StringBuffer pcAttrList = new StringBuffer();
        public SLPError errCode;
        public int pvCookie;

		public void SethSLP(int s)
		{   hSLP   = new SLPHandle(s);
		}
		public void SetpcAttrList(String s)
		{   pcAttrList.append(new String(s));
		}
		public void SeterrCode(int s)
		{   errCode = new SLPError(s);
		}
		public void SetpvCookie(int s)
		{   pvCookie = s;
		}	

    }
