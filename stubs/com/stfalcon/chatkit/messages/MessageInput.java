// Stand-in for the ChatKit library (not served here): the chat's input row, an attachments
// button, the text field and a send button. Send hands the text to the InputListener and clears
// the field when the listener took it.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import com.valterel.kahunas.R;

public class MessageInput extends LinearLayout {

    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {
        void onAddAttachments();
    }

    protected EditText messageInput;
    protected Button messageSendButton;
    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Always visible here; ChatKit hides this button unless the layout sets
        // showAttachmentButton.
        Button attachmentButton = new Button(context);
        attachmentButton.setText("+");
        attachmentButton.setOnClickListener(v -> {
            if (attachmentsListener != null) attachmentsListener.onAddAttachments();
        });
        messageInput = new EditText(context);
        messageInput.setId(R.id.messageInput);
        messageInput.setHint("Message");
        messageSendButton = new Button(context);
        messageSendButton.setId(R.id.messageSendButton);
        messageSendButton.setText("Send");
        // Send works even with an empty field, handing onSubmit empty text; ChatKit keeps the
        // button disabled until text is typed.
        messageSendButton.setOnClickListener(v -> {
            if (inputListener != null && inputListener.onSubmit(messageInput.getText())) messageInput.setText("");
        });
        addView(attachmentButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(messageInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(messageSendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getInputEditText() {
        return messageInput;
    }

    public Button getButton() {
        return messageSendButton;
    }

    public void setInputListener(InputListener listener) {
        inputListener = listener;
    }

    public void setAttachmentsListener(AttachmentsListener listener) {
        attachmentsListener = listener;
    }
}
