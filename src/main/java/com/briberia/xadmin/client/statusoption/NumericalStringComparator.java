package com.briberia.xadmin.client.statusoption;

import java.util.Comparator;

/** Compares strings alphabetically, but compares numerical subsequences numerically. 
 * If the string is mainly an integer number, it does a true numerical comparison.
 * */
public class NumericalStringComparator<Type> implements Comparator<Type> {

	private final boolean ignoreCase;
	
	/** Defaults to ignore case. */
	public NumericalStringComparator() {
		ignoreCase = true;
	}
	
	public NumericalStringComparator(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}
	
	/**
	 * The result depends on whether ignoreCase is true or false.
	 * By default it is not case sensitive.
	 * Numbers are compared digit by digit, so it will never 
	 * miscompare long numbers or cause an arithmetic overflow.
	 * @param someObject first item to compare.
	 * @param someOtherObject second item to compare.
	 * @return a negative integer, zero, or a positive integer as this object 
	 * is less than, equal to, or greater than the specified object. 
	 * */
	public int compare(Type someObject, Type someOtherObject) {
		// Lets consider null is less than a non-null string.
		final String string1 = someObject == null ? null : someObject.toString();
		// Items are compared by toString(). Null sorts before any non-null, and two nulls are
		// equal.
		final String string2 = someOtherObject == null ? null : someOtherObject.toString();
		
		if (string1 == null && string2 == null) return 0;
		if (string1 == null) return -1;
		if (string2 == null) return +1;
		
		// Strings are both not null.
		// Lets compare.
		int string1Counter = 0, string2Counter = 0;
		
		// Stops as soon as either string is used up; the tail is settled after the loop.
		while (string1Counter < string1.length() && string2Counter < string2.length()) {
			final boolean string1IsNumber = Character.isDigit(string1.charAt(string1Counter));
			final boolean string2IsNumber = Character.isDigit(string2.charAt(string2Counter));
			
			// what if both string items are numbers.
			if (string1IsNumber && string2IsNumber) {

				// Lets strip any leading zeroes from either string item.
				while (string1Counter < string1.length() && string1.charAt(string1Counter) == '0') {
					// Leading zeros are skipped, so the runs "007" and "7" compare as the same
					// number.
					++string1Counter;
				}
				while (string2Counter < string2.length() && string2.charAt(string2Counter) == '0') {
					++string2Counter;
				}
				
				// Lets make sure that we are not at the end of the strings.
				final boolean string1IsAtOrBeyondEnd = string1Counter == string1.length();
				final boolean string2IsAtOrBeyondEnd = string2Counter == string2.length();
				// Both strings ended inside zero runs. For example, "a0" vs "a00" breaks here, and
				// the length check below gives -1 (2 < 3).
				if (string1IsAtOrBeyondEnd && string2IsAtOrBeyondEnd) {			
					// we are out of the comparison loop of string char items.
					break; 
				}
				// A run of only zeros ranks below any number that follows in the other string. For
				// example, "a0" vs "a05" gives -1.
				if (string1IsAtOrBeyondEnd) {
					return -1; // we will consider the empty string numerically less than a non-null string. 
				}
				if (string2IsAtOrBeyondEnd) {
					return +1; // we will consider the empty string numerically less than a non-null string.
				}	
				
				// strings are now stripped of leading zeroes, so the lengths of the digit portions
				// can be compared using string lengths safely, without fear of overflow.
				int string1NumberLength, string2NumberLength;
				for(string1NumberLength = 0; 
					string1Counter + string1NumberLength < string1.length() && 
					Character.isDigit(string1.charAt(string1Counter + string1NumberLength));
					++string1NumberLength) {
					// just counting the number of digits (ignoring any leading zeroes)
				}
				for(string2NumberLength = 0; 
					string2Counter + string2NumberLength < string2.length() && 
					Character.isDigit(string2.charAt(string2Counter + string2NumberLength));
					++string2NumberLength) {
					// just counting the number of digits (ignoring any leading zeroes)
				}
				
				// the number with more digits (leading zeroes excluded) is the greater.
				if (string1NumberLength < string2NumberLength) {
					// With leading zeros gone, more digits means a larger number. For example,
					// "x100" vs "x99" gives +1 without parsing, so long runs cannot overflow.
					return -1;
				} else if (string1NumberLength > string2NumberLength) {
					return +1;
				}
				
				// we have two strings of digits with the same number of characters.
				// Its safe to compare character by character.
				for(int digitOffset = 0; digitOffset < string1NumberLength; ++digitOffset) {
					// The runs have equal length, so the first differing digit, counted from the
					// most significant, decides.
					final char string1Digit = string1.charAt(string1Counter);
					++string1Counter;
					final char string2Digit = string2.charAt(string2Counter);
					++string2Counter;
					// Lets compare the digits
					final int comparison;
					if (string1Digit == string2Digit) comparison = 0;
					else if (string1Digit < string2Digit) comparison = -1;
					else comparison = +1;
					if (comparison != 0) return comparison;
				}
				// Both counters now point just past their digit runs.
				continue;
			}

			// Lets compare their letter order.
			final char string1Letter = string1.charAt(string1Counter);
			final char string2Letter = string2.charAt(string2Counter);
			final int letterCompare;

			// With ignoreCase, 'a' and 'A' compare equal. All other characters are ordered by char
			// value.
			final char string1LetterUpper = ignoreCase ? Character.toUpperCase(string1Letter) : string1Letter;
			final char string2LetterUpper = ignoreCase ? Character.toUpperCase(string2Letter) : string2Letter;

			// we compare the letter values rather than use String.compareTo()
			if (string1LetterUpper == string2LetterUpper) 
				letterCompare = 0;
			else if (string1LetterUpper < string2LetterUpper) 
				letterCompare = -1;
			else 
				letterCompare = +1;
			
			// if letters are compared to be different, return the comparison.
			if (letterCompare != 0) return letterCompare;
			
			// if the letters were equal, consider the next letter then.
			++string1Counter;
			++string2Counter;
		}
		
		// one (or more) of the strings have been completely compared.
		// lets see if the other is at its end as well.
		final boolean string1IsAtOrBeyondEnd = string1Counter == string1.length();
		final boolean string2IsAtOrBeyondEnd = string2Counter == string2.length();
		
		// if both strings are at their end, then a character by character comparison
		// has been done.
		if (string1IsAtOrBeyondEnd && string2IsAtOrBeyondEnd) {
			// Lengths can differ here only through skipped leading zeros. For example, "a7" vs
			// "a007" gives -1. A result of 0 does not imply equal strings when case is ignored.
			if (string1.length() == string2.length()) {
				return 0;
			} else if (string1.length() < string2.length()) {
				return -1;
			}
			// string1.length() > string2.length()
			return +1;
		}
		
		// if one and only one string is at its end, 
		// we consider it to be less than the one that can be further extended,
		// and thus can be compared beyond the end of the first string.
		// e.g. 1 < 22 and abc < abcd.
		if (string1IsAtOrBeyondEnd) return -1;
		// string2 ended first, so string1 is the longer one, e.g. "abcd" > "abc".
		return +1;
	}
}
