/*
 * Declares an empty class that has no fields and no methods.
 */
package com.evbevex.user;

public class PersonalDataFragment {
}
