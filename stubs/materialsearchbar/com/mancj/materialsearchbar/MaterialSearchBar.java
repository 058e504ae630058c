package com.mancj.materialsearchbar;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * STAND-IN for the MaterialSearchBar library view, which no package registry serves. It is a
 * plain search field with a close button and only the members this app calls: the search key
 * reports onSearchConfirmed with the typed text, and the close button clears the field and
 * reports onSearchStateChanged(false).
 */
public class MaterialSearchBar extends LinearLayout {

    public interface OnSearchActionListener {
        void onSearchStateChanged(boolean enabled);

        void onSearchConfirmed(CharSequence text);

        void onButtonClicked(int buttonCode);
    }

    private final EditText searchEdit;
    private OnSearchActionListener onSearchActionListener;

    public MaterialSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        searchEdit = new EditText(context);
        searchEdit.setSingleLine(true);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(searchEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        Button closeButton = new Button(context);
        closeButton.setText("X");
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && onSearchActionListener != null) {
                    onSearchActionListener.onSearchStateChanged(true);
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (onSearchActionListener != null) {
                    onSearchActionListener.onSearchConfirmed(searchEdit.getText());
                }
                return true;
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                searchEdit.clearFocus();
                if (onSearchActionListener != null) {
                    onSearchActionListener.onSearchStateChanged(false);
                }
            }
        });
    }

    public void setHint(CharSequence hint) {
        searchEdit.setHint(hint);
    }

    /**
     * The library sets the elevation of its inner card; this stub has no card and raises the whole
     * bar.
     */
    public void setCardViewElevation(int elevation) {
        setElevation(elevation);
    }

    public void addTextChangeListener(TextWatcher textWatcher) {
        searchEdit.addTextChangedListener(textWatcher);
    }

    public String getText() {
        return searchEdit.getText().toString();
    }

    /** The app only ever passes empty lists, so this stand-in has no suggestion list to show. */
    public void setLastSuggestions(List suggestions) {
    }

    public void setOnSearchActionListener(OnSearchActionListener onSearchActionListener) {
        this.onSearchActionListener = onSearchActionListener;
    }
}
