package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** Stand-in for ChatKit's message list: a list showing its adapter's messages, oldest at the top. */
public class MessagesList extends ListView {

    public MessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStackFromBottom(true);
    }

    public void setAdapter(MessagesListAdapter<?> adapter) {
        super.setAdapter(adapter);
    }
}
