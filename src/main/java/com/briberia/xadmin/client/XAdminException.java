/*
 * Checked exception that can carry one of the integer error codes below.
 */
package com.briberia.xadmin.client;

public class XAdminException extends Exception {
   public static final int UNDEFINED = -1;
   public static final int NESTED = 0;
   public static final int DOES_NOT_EXIST = 1;
   public static final int MUST_FORCE = 2;
   
   /**
    * Stays UNDEFINED (-1) unless the constructor taking a cause and a code is used.
    */
   private int errorCode = UNDEFINED;

   public XAdminException() {
      super();
   }

   public XAdminException(String message) {
      super(message);
   }

   public XAdminException(String message, Throwable cause) {
      super(message, cause);
   }

   public XAdminException(Throwable cause) {
      super(cause);
   }

   public XAdminException(Throwable cause, int errorCode) {
      super(cause);
      this.errorCode = errorCode;
   }

   public int getErrorCode() {
      return errorCode;
   }
}
