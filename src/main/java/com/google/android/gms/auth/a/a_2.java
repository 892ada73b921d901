/*
 * Holds a Boolean flag, false at first, and passes itself to a new b_2.
 */
package com.google.android.gms.auth.a;

@Deprecated
public class a_2 {
  protected Boolean a = false;
  
  public b_2 a() {
    return new b_2(this);
  }
}
