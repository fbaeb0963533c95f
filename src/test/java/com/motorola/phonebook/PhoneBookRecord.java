package com.motorola.phonebook;

/**
 * Test fixture: with this class on the class path the MIDlet takes the test VM for a phone of that
 * vendor, whose soft keys are -21 and -22.
 */
public class PhoneBookRecord {
}
