/*
 * Declares an empty public class with no declared members.
 */
package com.norrifen.modifysbapp.fragment.shaobing;

public class PlaceholderStub {}
