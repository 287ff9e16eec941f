package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for ChatKit's input: a text field and a send button. Send hands non-blank text to the
 * InputListener and clears the field when it returns true.
 */
public class MessageInput extends LinearLayout {

    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    private final EditText messageInput;
    private final Button messageSendButton;
    private InputListener inputListener;

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        messageInput = new EditText(context);
        messageSendButton = new Button(context);
        messageSendButton.setText("Send");
        messageSendButton.setOnClickListener(view -> {
            CharSequence text = messageInput.getText();
            if (text.toString().trim().length() > 0 && inputListener != null && inputListener.onSubmit(text)) {
                messageInput.setText("");
            }
        });
        addView(messageInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(messageSendButton);
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public EditText getInputEditText() {
        return messageInput;
    }

    /**
     * ChatKit's MessageInput returns an ImageButton here, not a Button.
     */
    public Button getButton() {
        return messageSendButton;
    }
}
