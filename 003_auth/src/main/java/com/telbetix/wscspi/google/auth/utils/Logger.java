/*
 * Writes a message to the session log when a session is given, and always to standard output.
 */
package com.telbetix.wscspi.google.auth.utils;

import Telbetix.smeui.wscspi.datastructure.interfaces.SezInterface;

public class Logger {
  public static void log(SezInterface sez, Object x) {
    if (sez != null) {
      sez.log(x.toString());
    }
    System.out.println(x);
  }
  
  public static void logTest(Object x) {
    System.out.println(x);
  }
}
