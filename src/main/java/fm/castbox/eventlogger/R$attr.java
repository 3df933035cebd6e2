/*
 * Declares an empty final class with no fields, constants or methods.
 */
package fm.castbox.eventlogger;

public final class R$attr {}
