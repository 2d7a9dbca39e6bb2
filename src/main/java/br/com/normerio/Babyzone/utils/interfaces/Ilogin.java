/*
 * Callback contract that reports the result of a login as a single boolean status.
 */
package br.com.normerio.Babyzone.utils.interfaces;

public interface Ilogin {
    void loginResult(boolean status);
}
