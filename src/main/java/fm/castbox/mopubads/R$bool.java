/*
 * Declares an empty final class with no fields, constants or methods.
 */
package fm.castbox.mopubads;

public final class R$bool {}
