/*
 * Declares an empty class with no fields or methods.
 */
package com.belrelix.phrasemates.Premium;

public class Something
{

}
