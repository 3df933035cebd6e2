/*
 * Declares an empty final class that has no members.
 */
package com.gardevo.library.debug;

public final class R$string {
}
