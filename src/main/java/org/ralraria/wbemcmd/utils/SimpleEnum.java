/*
 * Collects objects in a Vector and returns them in insertion order as an Enumeration. The read
 * offset only moves forward, so elements added later are returned when reached.
 */
package org.ralraria.wbemcmd.utils;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class SimpleEnum implements Enumeration, Serializable {
  Vector vector = new Vector();
  int offset = 0;

  public void addElement(Object obj)
  {
    vector.addElement(obj);
  }
  public boolean hasMoreElements()
  {
    return  offset < vector.size();
  }
  public Object nextElement()
  {
    return vector.elementAt(offset++);
  }
  public Vector getVector()
  {
    return vector; 
  }

}
