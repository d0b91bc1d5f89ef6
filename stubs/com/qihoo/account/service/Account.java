/* Stand-in for the 360 helper app's account type: the helper app is absent, so no account is ever made. */
package com.qihoo.account.service;

/**
 * An account of the helper app.
 */
public class Account {
}
