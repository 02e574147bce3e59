/*
 * Mutable int holder; setLifeTime overwrites the value given to the constructor.
 */
package com.hp.wbemslp;

    public class SLPURLLifetime {

        public int val;

        public SLPURLLifetime(int in)
        {
            val = in;
        }
 
        public void setLifeTime(int s)
        {
            val = s;
        }
    }
