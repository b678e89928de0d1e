// Stand-in for the ChatKit library (not served here): which holder class and row layout show a
// message, by direction (incoming / outgoing) and content (registered types, image, text).
package com.stfalcon.chatkit.messages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.ArrayList;
import java.util.List;

public class MessageHolders {

    /** Tells whether a message holds content of a registered type. */
    public interface ContentChecker<M extends IMessage> {
        boolean hasContentFor(M message, byte type);
    }

    private static final class Config {
        final Class<? extends BaseMessageViewHolder<?>> holder;
        final int layout;
        final Object payload;

        Config(Class<? extends BaseMessageViewHolder<?>> holder, int layout, Object payload) {
            this.holder = holder;
            this.layout = layout;
            this.payload = payload;
        }
    }

    // View type = index in configs; incoming and outgoing of a kind sit side by side.
    private final List<Config> configs = new ArrayList<>();
    private final List<Byte> types = new ArrayList<>();
    private ContentChecker<IMessage> checker;

    public MessageHolders() {
        // These four slots start empty, so binding a text or image row whose setter was never
        // called makes create fail on a null config; ChatKit instead fills them with its own
        // default holders and layouts.
        for (int i = 0; i < 4; i++) configs.add(null); // text in, text out, image in, image out
    }

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder<?>> holder, int layout, Object payload) {
        configs.set(0, new Config(holder, layout, payload));
        return this;
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder<?>> holder, int layout, Object payload) {
        configs.set(1, new Config(holder, layout, payload));
        return this;
    }

    public MessageHolders setIncomingImageConfig(Class<? extends BaseMessageViewHolder<?>> holder, int layout, Object payload) {
        configs.set(2, new Config(holder, layout, payload));
        return this;
    }

    public MessageHolders setOutcomingImageConfig(Class<? extends BaseMessageViewHolder<?>> holder, int layout, Object payload) {
        configs.set(3, new Config(holder, layout, payload));
        return this;
    }

    @SuppressWarnings("unchecked")
    public <M extends IMessage> MessageHolders registerContentType(
            byte type, Class<? extends BaseMessageViewHolder<?>> incomingHolder, Object incomingPayload, int incomingLayout,
            Class<? extends BaseMessageViewHolder<?>> outcomingHolder, Object outcomingPayload, int outcomingLayout,
            ContentChecker<M> contentChecker) {
        types.add(type);
        configs.add(new Config(incomingHolder, incomingLayout, incomingPayload));
        configs.add(new Config(outcomingHolder, outcomingLayout, outcomingPayload));
        checker = (ContentChecker<IMessage>) contentChecker;
        return this;
    }

    int viewTypeOf(IMessage message, boolean outgoing) {
        int out = outgoing ? 1 : 0;
        for (int i = 0; i < types.size(); i++) {
            if (checker.hasContentFor(message, types.get(i))) return 4 + 2 * i + out;
        }
        if (message instanceof MessageContentType.Image) {
            String url = ((MessageContentType.Image) message).getImageUrl();
            if (url != null && !url.isEmpty()) return 2 + out;
        }
        return out;
    }

    BaseMessageViewHolder<?> create(ViewGroup parent, int viewType) {
        Config config = configs.get(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(config.layout, parent, false);
        try {
            try {
                return config.holder.getConstructor(View.class, Object.class).newInstance(view, config.payload);
            } catch (NoSuchMethodException e) {
                return config.holder.getConstructor(View.class).newInstance(view);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't make " + config.holder, e);
        }
    }

    // Row views are looked up by their id names, as the library's layouts name them.
    @SuppressWarnings("unchecked")
    static <V extends View> V find(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        return id == 0 ? null : (V) root.findViewById(id);
    }

    public abstract static class BaseMessageViewHolder<M extends IMessage> extends RecyclerView.ViewHolder {
        protected Object payload;
        ImageLoader imageLoader;

        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
            this.payload = payload;
        }

        public abstract void onBind(M message);
    }

    /** Shows the text (messageText) and the author's avatar (messageUserAvatar). */
    public static class IncomingTextMessageViewHolder<M extends IMessage> extends BaseMessageViewHolder<M> {
        protected TextView text;
        protected ImageView userAvatar;

        public IncomingTextMessageViewHolder(View itemView) {
            this(itemView, null);
        }

        public IncomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            text = find(itemView, "messageText");
            userAvatar = find(itemView, "messageUserAvatar");
        }

        @Override
        public void onBind(M message) {
            if (text != null) text.setText(message.getText());
            loadAvatar(this, userAvatar, message);
        }
    }

    /** Shows the picture (image) and the author's avatar (messageUserAvatar). */
    public static class IncomingImageMessageViewHolder<M extends MessageContentType.Image> extends BaseMessageViewHolder<M> {
        protected ImageView image;
        protected ImageView userAvatar;

        public IncomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            image = find(itemView, "image");
            userAvatar = find(itemView, "messageUserAvatar");
        }

        @Override
        public void onBind(M message) {
            if (image != null && imageLoader != null) imageLoader.loadImage(image, message.getImageUrl(), payload);
            loadAvatar(this, userAvatar, message);
        }
    }

    private static void loadAvatar(BaseMessageViewHolder<?> holder, ImageView avatar, IMessage message) {
        if (avatar != null && holder.imageLoader != null && message.getUser() != null) {
            holder.imageLoader.loadImage(avatar, message.getUser().getAvatar(), holder.payload);
        }
    }
}
