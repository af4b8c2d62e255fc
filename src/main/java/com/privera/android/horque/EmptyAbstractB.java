/*
 * Declares an abstract class with no fields or methods, so it cannot be instantiated directly.
 */
package com.privera.android.horque;

public abstract class EmptyAbstractB
{
}
