/*
 * Mutable long holder; the no-argument form starts at zero and setSLPHandle widens an int.
 */
package com.hp.wbemslp;

public class SLPHandle
{
    public long val;
    
    public SLPHandle()
    {
        val = 0;
    }

    public SLPHandle(long in)
    {
        val = in;
    }
    public void setSLPHandle(int s)
    {
         val= s;
    }

}
