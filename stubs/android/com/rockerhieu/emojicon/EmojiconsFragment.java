/*
 * Stand-in for Emojicon (com.rockerhieu.emojicon), which no package registry serves: the emoji
 * keyboard. A support Fragment built in code (no layout file): an EmojiconGridFragment grid above a
 * backspace key. Emoji taps reach the nearest enclosing fragment, else the activity, implementing
 * EmojiconGridFragment.OnEmojiconClickedListener; backspace taps the one implementing
 * OnEmojiconBackspaceClickedListener. The static input and backspace edit an EditText the way
 * typing would: input puts the emoji at the cursor (replacing a selection), backspace deletes the
 * selection or else the one character (code point) before the cursor.
 */
package com.rockerhieu.emojicon;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconsFragment extends Fragment implements View.OnClickListener {

    /** Receives taps on the backspace key. */
    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    /** Id of the frame holding the grid, fixed so a restored grid fragment finds it again. */
    private static final int GRID_CONTAINER_ID = 0x00E30001;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        FrameLayout gridContainer = new FrameLayout(inflater.getContext());
        gridContainer.setId(GRID_CONTAINER_ID);
        root.addView(gridContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        TextView backspace = new TextView(inflater.getContext());
        backspace.setText("\u232B");
        backspace.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        backspace.setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                inflater.getContext().getResources().getDisplayMetrics());
        backspace.setPadding(pad, pad / 2, pad, pad / 2);
        backspace.setClickable(true);
        backspace.setOnClickListener(this);
        LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        keyParams.gravity = Gravity.END;
        root.addView(backspace, keyParams);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentById(GRID_CONTAINER_ID) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(GRID_CONTAINER_ID, new EmojiconGridFragment())
                    .commit();
        }
    }

    @Override
    public void onClick(View v) {
        OnEmojiconBackspaceClickedListener listener =
                findListener(this, OnEmojiconBackspaceClickedListener.class);
        if (listener != null) {
            listener.onEmojiconBackspaceClicked(v);
        }
    }

    /** Inserts the emoji at the cursor of editText, replacing the selected text if any. */
    public static void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        String emoji = emojicon.getEmoji();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0 || end < 0) {
            editText.append(emoji);
            return;
        }
        int from = Math.min(start, end);
        int to = Math.max(start, end);
        editText.getText().replace(from, to, emoji, 0, emoji.length());
        editText.setSelection(Math.min(from + emoji.length(), editText.length()));
    }

    /**
     * Deletes like the delete key: the selected text, or else the character (code point) before
     * the cursor. Nothing happens at the start of the text or without a cursor.
     */
    public static void backspace(EditText editText) {
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0 || end < 0) {
            return;
        }
        int from = Math.min(start, end);
        int to = Math.max(start, end);
        if (from == to) {
            if (to == 0) {
                return;
            }
            from = to - Character.charCount(Character.codePointBefore(text, to));
        }
        text.delete(from, to);
    }

    /**
     * The nearest enclosing fragment of fragment, else its activity, that implements type; null
     * when none does.
     */
    static <T> T findListener(Fragment fragment, Class<T> type) {
        for (Fragment parent = fragment.getParentFragment(); parent != null;
                parent = parent.getParentFragment()) {
            if (type.isInstance(parent)) {
                return type.cast(parent);
            }
        }
        Activity activity = fragment.getActivity();
        return type.isInstance(activity) ? type.cast(activity) : null;
    }
}
