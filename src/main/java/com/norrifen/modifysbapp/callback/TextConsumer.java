/*
 * Single-method callback that receives a string; subclasses define the handling.
 */
package com.norrifen.modifysbapp.callback;

public abstract class TextConsumer {
    public abstract void accept(String text);
}
