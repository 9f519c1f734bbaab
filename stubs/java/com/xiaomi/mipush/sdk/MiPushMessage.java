/*
 * Stand-in for Xiaomi push's MiPushMessage (outside push SDK): the message a push carries, handed
 * to the app's screens as the Serializable extra "key_message". The app reads its content.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
