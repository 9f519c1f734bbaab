/*
 * Same single-string callback shape as TextConsumer, declared as a separate type.
 */
package com.norrifen.modifysbapp.callback;

public abstract class TextReceiver {
    public abstract void accept(String text);
}
