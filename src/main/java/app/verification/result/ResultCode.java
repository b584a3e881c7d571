/*
 * Enumerates four constants whose ordinals run from SUCCESS at 0 to ERROR at 3.
 */
package app.verification.result;

public enum ResultCode{
  SUCCESS, TIMEOUT, OFFLINE, ERROR;
}
