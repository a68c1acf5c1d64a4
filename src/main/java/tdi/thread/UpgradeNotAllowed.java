/*
 * Checked exception that carries no fields or message of its own.
 */
package tdi.thread;

public class UpgradeNotAllowed extends Exception {}
