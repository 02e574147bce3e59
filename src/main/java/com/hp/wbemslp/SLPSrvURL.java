/*
 * Holds the parts of a parsed service URL in public fields that stay null, or 0 for the port,
 * until a setter runs; SLPWrapper.SLPParseSrvURL takes one as its output argument.
 */
package com.hp.wbemslp;

	public class SLPSrvURL {

        public String s_pcSrvType    = null;
        public String s_pcHost       = null;
        public int    s_iPort        = 0;
        public String s_pcNetFamily  = null;
        public String s_pcSrvPart    = null;

        public SLPSrvURL()
        {
        }

        public void SetSrvType(String s)
        {   s_pcSrvType = s;
        }

		public void SetpcHost(String s)
		{   s_pcHost = s;
		}

		public void SetiPort(int s)
		{   s_iPort = s;
		}

		public void SetpcNetFamily(String s)
		{s_pcNetFamily= s;
		}

		public void SetSrvPart(String s)
		{s_pcSrvPart= s;
		}
    }
