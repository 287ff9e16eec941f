package com.stfalcon.chatkit.messages;

/** Stand-in for ChatKit's holder configuration; the stand-in adapter has one plain row layout. */
public class MessageHolders {
}
